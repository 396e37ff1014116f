/*
 * Retrofit declarations for the video feed, single-video detail and editing, comments, likes and
 * the upload handshake. Three listing methods share the videos/ path and differ only in their
 * query parameters. An upload runs as initUpload followed by completeUpload, which posts the video
 * metadata as form fields.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.Comment
import io.belvivia.inet.model.LikeStatus
import io.belvivia.inet.model.UploadInfo
import io.belvivia.inet.model.Video
import io.belvivia.inet.model.VideoPatch
import io.reactivex.Completable
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VideoEndpoint {

    @GET("videos/")
    fun loadVideos(@Query("page") page: Int,
                   @Query("size") size: Int): Observable<Result<List<Video>>>

    /**
     * Uses the same path as loadVideos. Adding catName and filter lets the server narrow the page
     * to one category.
     */
    @GET("videos/")
    fun loadVideosByCategory(@Query("page") page: Int,
                             @Query("size") size: Int,
                             @Query("catName") category: String,
                             @Query("filter") filter: String):
            Observable<Result<List<Video>>>

    /**
     * Kotlin callers that omit filter send "user". The default is filled in before the proxied
     * call, so Retrofit always sees a value.
     */
    @GET("videos/")
    fun loadVideosByOwner(@Query("userId") ownerId: String,
                          @Query("page") page: Int,
                          @Query("size") size: Int,
                          @Query("filter") filter: String = "user"):
            Observable<Result<List<Video>>>

    @POST("videos/upload-url")
    fun initUpload(): Observable<UploadInfo>

    /**
     * Form-encoded POST. Retrofit omits any nullable field passed as null (uploadId, title,
     * description) from the body rather than sending it empty. categoryId is sent as its decimal
     * text.
     */
    @FormUrlEncoded
    @POST("videos/upload/complete")
    fun completeUpload(@Field("uploadId") uploadId: String?,
                       @Field("title") title: String?,
                       @Field("description") description: String?,
                       @Field("categoryId") categoryId: Long,
                       @Field("channelId") channelId: String,
                       @Field("inputTags") inputTags: String,
                       @Field("metaKeywords") metaKeywords: String,
                       @Field("videoUrl") videoUrl: String,
                       @Field("privacyId") privacyId: String): Observable<ResponseBody>

    @GET("videos/{id}")
    fun get(@Path("id") videoId: String): Observable<Video>

    /**
     * Sends a VideoPatch body with PATCH and emits the Video the server returns.
     */
    @PATCH("videos/{id}")
    fun patch(@Path("id") videoId: String, @Body videoPatch: VideoPatch): Observable<Video>

    @DELETE("videos/{id}")
    fun deleteVideo(@Path("id") videoId: String): Completable

    @GET("videos/recommended")
    fun getRecommendedVideos(): Observable<List<Video>>

    @GET("videos/{id}/related")
    fun getRelatedVideos(@Path("id") videoId: String): Observable<List<Video>>

    @GET("videos/{id}/comments")
    fun getVideoComments(@Path("id") videoId: String,
                         @Query("page") page: Int,
                         @Query("size") size: Int): Observable<Result<List<Comment>>>

    @POST("videos/{id}/comments")
    fun addComment(@Path("id") videoId: String, @Body comment: Comment): Observable<Comment>

    /**
     * Reading a like and setting one share the same path and are told apart by GET versus POST.
     * like reports only completion or failure.
     */
    @GET("videos/{id}/like")
    fun getVideoLikeStatus(@Path("id") videoId: String): Observable<LikeStatus>

    @POST("videos/{id}/like")
    fun like(@Path("id") videoId: String): Completable

}
