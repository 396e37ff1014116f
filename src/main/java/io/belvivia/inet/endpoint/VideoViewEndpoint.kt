/*
 * Posts a form-encoded view event to a URL chosen per call, carrying the video id, fingerprint,
 * send count, user id and a mobile flag. The result is only completion or error.
 */
package io.belvivia.inet.endpoint

import io.reactivex.Completable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface VideoViewEndpoint {

        @FormUrlEncoded
        @POST
        fun sendViewEvent(@Field("id") videoId: String,
                          @Field("fingerprint") fingerPrint: Long,
                          @Field("sendCount") sendCount: Int,
                          @Field("userId") userId: String,
                          @Field("isMobile") isMobile: Boolean,
                          @Url() url: String
        ): Completable
    }
