/*
 * Retrofit interface for two form-encoded POSTs to the same token path, which differ only in the
 * grant fields they send.
 */
package io.belvivia.authentication.endpoint

import io.belvivia.authentication.model.AccessToken
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface EmailAuthenticationEndpoint {

    /**
     * Exchanges an authorization code; TokenManager passes authorization_code and code as the
     * grant and response types.
     */
    @POST("uaa/oauth/token")
    @FormUrlEncoded
    fun authenticateWithCode(@Field("code") code: String, @Field("redirect_uri") redirectUri: String, @Field("grant_type") grant: String, @Field("response_type") responseType: String): Observable<AccessToken>

    @POST("uaa/oauth/token")
    @FormUrlEncoded
    fun authenticateWithRefreshToken(@Field("refresh_token") refreshToken: String, @Field("grant_type") grant: String): Single<AccessToken>
}
