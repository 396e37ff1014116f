/*
 * Retrofit declarations for advertised-video view counts and the settlement list, plus a
 * settlement request sent as a GET that reports only completion or error.
 */
package io.belvivia.inet.endpoint

import io.belvivia.inet.model.AdvertisedVideo
import io.belvivia.inet.model.Settlement
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.GET

interface MonetizationEndpoint {

    @GET("monetization/viewCount/")
    fun getAdvertisedVideos(): Observable<List<AdvertisedVideo>>

    @GET("monetization/listFactor/")
    fun getSettlements(): Observable<List<Settlement>>

    @GET("monetization/settlement/")
    fun settlementRequest(): Completable

}
