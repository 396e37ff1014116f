/*
 * Retrofit declaration that fetches the list of banner ads as an Observable.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.AdsBanner
import io.reactivex.Observable
import retrofit2.http.GET

interface AdsBannerEndpoint {

    @GET("mobile-banner-ad/")
    fun getAdsBanners(): Observable<List<AdsBanner>>

}
