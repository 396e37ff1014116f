/*
 * Retrofit declarations for looking up, creating and editing channels, for toggling subscriptions,
 * and for uploading logo or banner images. Subscribe and unsubscribe use the same subscription
 * path and differ only by POST versus DELETE, while a GET on that path reads the current status.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.ResourceUri
import io.belvivia.inet.model.SubscriptionStatus
import io.belvivia.inet.model.UploadCompletion
import io.belvivia.inet.model.UploadInfo
import io.belvivia.inet.model.Video
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelEndpoint {

    @GET("users/{userId}/channels")
    fun getUserChannels(@Path("userId") userId: String): Observable<List<Channel>>

    @GET("users/me/channels")
    fun getMyChannels(): Observable<List<Channel>>

    @GET("channels/{id}")
    fun getChannel(@Path("id") channelId: String): Observable<Channel>

    /**
     * Wrapped in Result so the caller receives the raw response, such as headers and status, and
     * network errors arrive as values instead of stream errors. Page and size select the slice.
     */
    @GET("channels/{id}/videos")
    fun getChannelVideos(@Path("id") channelId: String,
                         @Query("page") page: Int,
                         @Query("size") size: Int): Observable<Result<List<Video>>>

    @POST("channels/")
    fun create(@Body channel: Channel): Observable<Channel>

    @PUT("channels/{id}")
    fun updateChannel(@Path("id") id: String, @Body channel: Channel): Observable<Channel>

    @POST("channels/{id}/subscription")
    fun subscribe(@Path("id") id: String): Completable

    @DELETE("channels/{id}/subscription")
    fun unsubscribe(@Path("id") id: String): Completable

    @GET("channels/officials")
    fun getOfficialChannels(@Query("page") page: Int,
                            @Query("size") size: Int): Observable<Result<List<Channel>>>

    @GET("channels/{id}/subscription")
    fun getChannelSubscriptionStatus(@Path("id") channelId: String?): Observable<SubscriptionStatus>

    /**
     * First step of an image upload: it requests upload details for a file name. One of the
     * finalize calls below then reports completion for the logo or the banner of a given channel.
     */
    @GET("channels/upload-url")
    fun initChannelPicsUpload(@Query("filename") filename: String): Observable<UploadInfo>

    @POST("channels/{id}/logo/upload-complete")
    fun finalizeChannelLogoUpload(@Path("id") id: String,
                                  @Body uploadCompletion: UploadCompletion): Observable<ResourceUri>

    @POST("channels/{id}/banner/upload-complete")
    fun finalizeChannelBannerUpload(@Path("id") id: String,
                                    @Body uploadCompletion: UploadCompletion): Observable<ResourceUri>
}
