/*
 * Gives one object that answers every call of the ten endpoint interfaces it implements. It
 * forwards each call to a proxy of the matching interface, and each proxy is built once from the
 * HttpClient the client was created with. Each override carries its own Retrofit annotations but
 * only passes its arguments unchanged to the proxy, so the request actually sent is whatever that
 * proxy makes. Instances come from the Factory companion, which wraps either a ready HttpClient or
 * an OkHttp builder with a RequestInterceptor for a tenant and token provider. File uploads run
 * through readFileObservable, PartialUploadFunction and ChunkEndPairFunction, and
 * PartialUploadFunction calls back into this client's partialUpload for each chunk.
 */
package io.belvivia.inet.client

import io.belvivia.commons.HttpClient
import io.belvivia.commons.RetrofitHttpClient
import io.belvivia.commons.TokenProvider
import io.belvivia.inet.endpoint.AdsBannerEndpoint
import io.belvivia.inet.endpoint.AppVersionEndpoint
import io.belvivia.inet.endpoint.CategoryEndpoint
import io.belvivia.inet.endpoint.ChannelEndpoint
import io.belvivia.inet.endpoint.MonetizationEndpoint
import io.belvivia.inet.endpoint.SearchEndpoint
import io.belvivia.inet.endpoint.UploadEndpoint
import io.belvivia.inet.endpoint.UserEndpoint
import io.belvivia.inet.endpoint.VideoEndpoint
import io.belvivia.inet.endpoint.VideoViewEndpoint
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Comment
import io.belvivia.inet.model.FileDetails
import io.belvivia.inet.model.UploadCompletion
import io.belvivia.inet.model.User
import io.belvivia.inet.model.VideoPatch
import io.belvivia.inet.utils.readFileObservable
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Implementing all ten endpoint interfaces lets callers hold one object, so any abstract method
 * added to one of those interfaces needs a forwarding override here or this class stops compiling.
 */
class InetClient private constructor(private val httpClient: HttpClient) :
    AdsBannerEndpoint,
    AppVersionEndpoint,
    CategoryEndpoint,
    ChannelEndpoint,
    MonetizationEndpoint,
    SearchEndpoint,
    UploadEndpoint,
    UserEndpoint,
    VideoEndpoint,
    VideoViewEndpoint {

    /**
     * Each proxy is requested from httpClient once, during construction, and reused by every later
     * call. None of these initializers reads another, so their order has no effect.
     */
    private val categoryEndpoint = httpClient.endpoint(CategoryEndpoint::class.java)
    private val channelEndpoint = httpClient.endpoint(ChannelEndpoint::class.java)
    private val monetizationEndpoint = httpClient.endpoint(MonetizationEndpoint::class.java)
    private val searchEndpoint = httpClient.endpoint(SearchEndpoint::class.java)
    private val userEndpoint = httpClient.endpoint(UserEndpoint::class.java)
    private val videoEndpoint = httpClient.endpoint(VideoEndpoint::class.java)
    private val videoViewEndpoint = httpClient.endpoint(VideoViewEndpoint::class.java)
    private val adsBannerEndpoint = httpClient.endpoint(AdsBannerEndpoint::class.java)
    private val uploadEndpoint = httpClient.endpoint(UploadEndpoint::class.java)
    private val appVersionEndpoint = httpClient.endpoint(AppVersionEndpoint::class.java)

    /**
     * The constructor is private, so outside this class these two functions are the only way to
     * get an instance. Callers write InetClient.create(...) and never name Factory.
     */
    companion object Factory {
        fun create(httpClient: HttpClient) = InetClient(httpClient)

        // Hands the OkHttp builder itself, not a built client, to RetrofitHttpClient together with
        // the base address. The RequestInterceptor is added first, so it is already in place when
        // RetrofitHttpClient receives the builder.
        fun create(address: String, tenant: String, tokenProvider: TokenProvider) = create(RetrofitHttpClient(
                OkHttpClient.Builder().addInterceptor(RequestInterceptor(tenant, tokenProvider)), address))
    }

    // Uploads the file chunk by chunk, emitting (bytes sent, total size) after each chunk.
    fun uploadFile(fileDetail: FileDetails, url: String) = uploadFile(fileDetail, 0, url)

    // Resumes the upload at byte startIndex of the file.
    fun uploadFile(fileDetail: FileDetails, startIndex: Long, url: String): Observable<Pair<Long, Long>> {
        // Reads the stream from startIndex as FileChunks, uploads each one through
        // PartialUploadFunction, and turns each uploaded chunk into (end + 1, file size). For a
        // 1000-byte file sent as chunks 0-499 and 500-999, it emits (500, 1000) and (1000, 1000).
        // The first value is the next byte to send, so passing it back as startIndex resumes after
        // that chunk. flatMap merges the per-chunk uploads, so pairs arrive in the order the
        // uploads finish, and an error from any chunk ends the whole observable.
        return fileDetail.stream.readFileObservable(startIndex)
                .flatMap(PartialUploadFunction(this, url, fileDetail))
                .map(ChunkEndPairFunction(fileDetail))
    }

    /**
     * Like every override from here on, this only forwards its arguments to the matching proxy and
     * returns that proxy's result unchanged.
     */
    @POST("videos/{id}/comments")
    override fun addComment(@Path("id") videoId: String, @Body comment: Comment) =
            videoEndpoint.addComment(videoId, comment)

    @GET("app/update")
    override fun checkForceUpdate(@Query("versionCode") versionCode: Int,
                                  @Query("flavor") flavor: String,
                                  @Query("versionName") versionName: String,
                                  @Query("applicationId") appId: String) =
            appVersionEndpoint.checkForceUpdate(versionCode, flavor, versionName, appId)

    /**
     * Only uploadId, title and description may be null here, and they are handed on as null;
     * categoryId and the other strings must be present.
     */
    @FormUrlEncoded
    @POST("videos/upload/complete")
    override fun completeUpload(@Field("uploadId") uploadId: String?,
                       @Field("title") title: String?,
                       @Field("description") description: String?,
                       @Field("categoryId") categoryId: Long,
                       @Field("channelId") channelId: String,
                       @Field("inputTags") inputTags: String,
                       @Field("metaKeywords") metaKeywords: String,
                       @Field("videoUrl") videoUrl: String,
                       @Field("privacyId") privacyId: String) =
            videoEndpoint.completeUpload(uploadId,
                                         title,
                                         description,
                                         categoryId,
                                         channelId,
                                         inputTags,
                                         metaKeywords,
                                         videoUrl,
                                         privacyId)

    /**
     * This create overrides a ChannelEndpoint method and lives on the instance, so it never
     * clashes with the Factory create functions on the companion. instance.create(channel) calls
     * the endpoint, while InetClient.create(...) builds a client.
     */
    @POST("channels/")
    override fun create(@Body channel: Channel) =
            channelEndpoint.create(channel)

    @POST("users/")
    override fun createUser(@Body user: User) =
            userEndpoint.createUser(user)

    @GET("users/me")
    override fun currentUser() =
            userEndpoint.currentUser()

    @DELETE("videos/{id}")
    override fun deleteVideo(@Path("id") id: String) =
            videoEndpoint.deleteVideo(id)

    /**
     * The banner and logo finalize calls differ only in the proxy method they reach; both take the
     * channel id and an UploadCompletion.
     */
    @POST("channels/{id}/banner/upload-complete")
    override fun finalizeChannelBannerUpload(@Path("id") channelId: String,
                                             @Body uploadCompletion: UploadCompletion) =
            channelEndpoint.finalizeChannelBannerUpload(channelId, uploadCompletion)

    @POST("channels/{id}/logo/upload-complete")
    override fun finalizeChannelLogoUpload(@Path("id") channelId: String,
                                           @Body uploadCompletion: UploadCompletion) =
            channelEndpoint.finalizeChannelLogoUpload(channelId, uploadCompletion)

    @GET("videos/{id}")
    override fun get(@Path("id") videoId: String) =
            videoEndpoint.get(videoId)

    @GET("mobile-banner-ad/")
    override fun getAdsBanners() =
            adsBannerEndpoint.getAdsBanners()

    @GET("monetization/viewCount/")
    override fun getAdvertisedVideos() =
            monetizationEndpoint.getAdvertisedVideos()

    @GET("categories/")
    override fun getCategories() =
            categoryEndpoint.getCategories()

    @GET("channels/{id}")
    override fun getChannel(@Path("id") channelId: String) =
            channelEndpoint.getChannel(channelId)

    /**
     * Unlike the other channel calls, channelId is nullable here, and a null is passed on to the
     * proxy as is.
     */
    @GET("channels/{id}/subscription")
    override fun getChannelSubscriptionStatus(@Path("id") channelId: String?) =
            channelEndpoint.getChannelSubscriptionStatus(channelId)

    /**
     * pageNum and pageSize are forwarded without range checks, as in every paged call in this
     * class.
     */
    @GET("channels/{id}/videos")
    override fun getChannelVideos(@Path("id") channelId: String, @Query("page") pageNum: Int, @Query("size") pageSize: Int) =
            channelEndpoint.getChannelVideos(channelId, pageNum, pageSize)

    @GET("users/me/channels")
    override fun getMyChannels() =
            channelEndpoint.getMyChannels()

    @GET("channels/officials")
    override fun getOfficialChannels(@Query("page") pageNum: Int, @Query("size") pageSize: Int) =
            channelEndpoint.getOfficialChannels(pageNum, pageSize)

    @GET("videos/recommended")
    override fun getRecommendedVideos() =
            videoEndpoint.getRecommendedVideos()

    @GET("videos/{id}/related")
    override fun getRelatedVideos(@Path("id") videoId: String) =
            videoEndpoint.getRelatedVideos(videoId)

    @GET("monetization/listFactor/")
    override fun getSettlements() =
            monetizationEndpoint.getSettlements()

    @GET("users/{userId}/channels")
    override fun getUserChannels(@Path("userId") userId: String) =
            channelEndpoint.getUserChannels(userId)

    @GET("users/{userId}/likes")
    override fun getUserLikedVideos(@Path("userId") userId: String, @Query("page") pageNumber: Int, @Query("size") pageSize: Int) =
            userEndpoint.getUserLikedVideos(userId, pageNumber, pageSize)

    @GET("users/{userId}/subscriptions")
    override fun getUserSubscriptions(@Path("userId") userId: String, @Query("page") pageNum: Int, @Query("size") pageSize: Int) =
            userEndpoint.getUserSubscriptions(userId, pageNum, pageSize)

    @GET("videos/{id}/comments")
    override fun getVideoComments(@Path("id") videoId: String, @Query("page") pageNum: Int, @Query("size") pageSize: Int) =
            videoEndpoint.getVideoComments(videoId, pageNum, pageSize)

    @GET("videos/{id}/like")
    override fun getVideoLikeStatus(@Path("id") videoId: String) =
            videoEndpoint.getVideoLikeStatus(videoId)

    /**
     * initChannelPicsUpload is declared as a GET with the file name as a query, while initUpload
     * for videos is a POST with no arguments.
     */
    @GET("channels/upload-url")
    override fun initChannelPicsUpload(@Query("filename") filename: String) =
            channelEndpoint.initChannelPicsUpload(filename)

    @POST("videos/upload-url")
    override fun initUpload() =
            videoEndpoint.initUpload()

    @POST("videos/{id}/like")
    override fun like(@Path("id") videoId: String) =
            videoEndpoint.like(videoId)

    /**
     * loadVideos, loadVideosByCategory and loadVideosByOwner share the path videos/ and differ
     * only in the query parameters they declare, so each forwards to its own proxy method.
     */
    @GET("videos/")
    override fun loadVideos(@Query("page") pageNum: Int, @Query("size") pageSize: Int) =
            videoEndpoint.loadVideos(pageNum, pageSize)

    @GET("videos/")
    override fun loadVideosByCategory(@Query("page") pageNum: Int, @Query("size") pageSize: Int, @Query("catName") categoryName: String, @Query("filter") filter: String) =
            videoEndpoint.loadVideosByCategory(pageNum, pageSize, categoryName, filter)

    @GET("videos/")
    override fun loadVideosByOwner(@Query("userId") ownerId: String, @Query("page") pageNum: Int, @Query("size") pageSize: Int, @Query("filter") filter: String) =
            videoEndpoint.loadVideosByOwner(ownerId, pageNum, pageSize, filter)

    @POST
    override fun partialUpload(@Url url: String, @Body body: RequestBody, @Header("Content-Disposition") disposition: String, @Header("Content-Range") contentRange: String) =
            uploadEndpoint.partialUpload(url, body, disposition, contentRange)

    /**
     * patch sends a VideoPatch with PATCH, while updateChannel and updateUser send whole objects
     * with PUT.
     */
    @PATCH("videos/{id}")
    override fun patch(@Path("id") videoId: String,
                       @Body patchedVideo: VideoPatch) =
            videoEndpoint.patch(videoId, patchedVideo)

    @GET("search/result/channel")
    override fun searchChannels(@Query("q") query: String, @Query("page") page: Int, @Query("size") size: Int) =
            searchEndpoint.searchChannels(query, page, size)

    @GET("search/result/video")
    override fun searchVideos(@Query("q") query: String, @Query("page") page: Int, @Query("size") size: Int) =
            searchEndpoint.searchVideos(query, page, size)

    @FormUrlEncoded
    @POST
    override fun sendViewEvent(@Field("id") videoId: String,
                               @Field("fingerprint") fingerPrint: Long,
                               @Field("sendCount") sendCount: Int,
                               @Field("userId") userId: String,
                               @Field("isMobile") isMobile: Boolean,
                               @Url url: String) =
            videoViewEndpoint.sendViewEvent(videoId,
                                            fingerPrint,
                                            sendCount,
                                            userId,
                                            isMobile,
                                            url)

    @GET("monetization/settlement/")
    override fun settlementRequest() =
            monetizationEndpoint.settlementRequest()

    /**
     * subscribe and unsubscribe declare the same path and differ only in POST versus DELETE.
     */
    @POST("channels/{id}/subscription")
    override fun subscribe(@Path("id") channelId: String) =
            channelEndpoint.subscribe(channelId)

    @DELETE("channels/{id}/subscription")
    override fun unsubscribe(@Path("id") channelId: String) =
            channelEndpoint.unsubscribe(channelId)

    @PUT("channels/{id}")
    override fun updateChannel(@Path("id") channelId: String, @Body channel: Channel) =
            channelEndpoint.updateChannel(channelId, channel)

    @PUT("users/me")
    override fun updateUser(@Body user: User) =
            userEndpoint.updateUser(user)
}
