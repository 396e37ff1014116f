/*
 * Retrofit declarations for the signed-in user's profile (read, create, update) and for another
 * user's paged subscriptions and liked videos, each keyed by user id.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.User
import io.belvivia.inet.model.Video
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserEndpoint {

    @GET("users/me")
    fun currentUser(): Observable<User>

    @POST("users/")
    fun createUser(@Body user: User): Observable<User>

    @PUT("users/me")
    fun updateUser(@Body user: User): Observable<User>

    /**
     * Paged lists use Result so the caller can read response headers and handle failed responses
     * without the Observable erroring. Page and size are sent as query parameters.
     */
    @GET("users/{userId}/subscriptions")
    fun getUserSubscriptions(@Path("userId") userId: String,
                             @Query("page") page: Int,
                             @Query("size") size: Int): Observable<Result<List<Channel>>>

    @GET("users/{userId}/likes")
    fun getUserLikedVideos(@Path("userId") userId: String,
                           @Query("page") page: Int,
                           @Query("size") size: Int):
            Observable<Result<List<Video>>>
}
