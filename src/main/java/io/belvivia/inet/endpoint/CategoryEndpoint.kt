/*
 * Retrofit declaration that fetches all video categories as one Observable list.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.VideoCategory
import io.reactivex.Observable
import retrofit2.http.GET

interface CategoryEndpoint {

    @GET("categories/")
    fun getCategories(): Observable<List<VideoCategory>>

}
