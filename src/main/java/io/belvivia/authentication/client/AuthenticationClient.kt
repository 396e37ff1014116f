/*
 * Provides the token calls by forwarding them to a Retrofit endpoint built from
 * EmailAuthenticationEndpoint over an HttpClient. The factory adds an OkHttp interceptor that puts
 * client credentials and a tenant header on every request, so callers pass only the form fields.
 */
package io.belvivia.authentication.client

import io.belvivia.authentication.endpoint.EmailAuthenticationEndpoint
import io.belvivia.authentication.endpoint.SmsAuthenticationEndpoint
import io.belvivia.authentication.model.AccessToken
import io.belvivia.commons.HttpClient
import io.belvivia.commons.RetrofitHttpClient
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class AuthenticationClient private constructor(httpClient:HttpClient): EmailAuthenticationEndpoint, SmsAuthenticationEndpoint {
    /**
     * Built once at construction, and both calls below go through it.
     */
    private val emailDelegate: EmailAuthenticationEndpoint = httpClient.endpoint(EmailAuthenticationEndpoint::class.java)
    private val smsDelegate: SmsAuthenticationEndpoint = httpClient.endpoint(SmsAuthenticationEndpoint::class.java)


    @FormUrlEncoded
    @POST("uaa/oauth/token")
    override fun authenticateWithCode(@Field("code") code: String, @Field("redirect_uri") redirectUri: String, @Field("grant_type") grant: String, @Field("response_type") responseType: String): Observable<AccessToken> {
        return emailDelegate.authenticateWithCode(code, redirectUri, grant, responseType)
    }

    /**
     * Returns a Single, so TokenManager can blockingGet one response while it holds its
     * synchronized lock.
     */
    @FormUrlEncoded
    @POST("uaa/oauth/token")
    override fun authenticateWithRefreshToken(@Field("refresh_token") refreshToken: String, @Field("grant_type") grant: String): Single<AccessToken> {
        return emailDelegate.authenticateWithRefreshToken(refreshToken, grant)
    }

    /**
     * Takes the server's base address; the interceptor is added to the builder before
     * RetrofitHttpClient receives it.
     */
    companion object Factory {
        // The app's tenant, and the public client id its authorize URL names (no secret).
        fun create(address: String) = AuthenticationClient(RetrofitHttpClient(
                OkHttpClient.Builder().addInterceptor(RequestInterceptor("inet", "android", "")), address))
    }
}
