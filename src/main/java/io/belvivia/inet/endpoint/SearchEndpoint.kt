/*
 * Retrofit declarations for paged channel and video search. Both send the query text as q along
 * with page and size, and both return Result so that HTTP failures arrive as values rather than
 * stream errors.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchEndpoint {

    @GET("search/result/channel")
    fun searchChannels (@Query("q") query: String,
                        @Query("page") page: Int,
                        @Query("size") size: Int)
            :Observable<Result<List<Channel>>>

    @GET("search/result/video")
    fun searchVideos (@Query("q") query: String,
                      @Query("page") page: Int,
                      @Query("size") size: Int)
            :Observable<Result<List<Video>>>
}
