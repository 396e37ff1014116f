/*
 * Adds a JSON content type, the tenant id and, when a token is available, a bearer Authorization
 * header to each request it intercepts, then forwards the rebuilt request down the chain.
 */
package io.belvivia.inet.client

import android.util.Log
import io.belvivia.commons.TokenProvider
import okhttp3.Interceptor
import okhttp3.Response

class RequestInterceptor(
    private val tenant: String,
    private val tokenProvider: TokenProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response? {
        Log.d(javaClass.simpleName, "Intercepting request.")
        val original = chain?.request()
        var token: String? = null
        try {
            // blockingFirst blocks the thread running this call until the first token arrives. A
            // LoginRequiredException or any other failure leaves token null, and the request still
            // goes out without authorization.
            token = tokenProvider.getAccessToken().blockingFirst()
        } catch (e: TokenProvider.LoginRequiredException) {
            Log.d(javaClass.simpleName, "token does not exist. sending request without authorization header.")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestBuilder = original?.newBuilder()
            ?.header("Content-Type", "application/json")
            ?.header("X-Tenant-Id", tenant)
        if (!token.isNullOrEmpty()) {
            requestBuilder?.header("Authorization", "Bearer $token")
            Log.d(javaClass.simpleName, "Authorization header updated.")
        }
        val request = requestBuilder?.build()
        return chain?.proceed(request)
    }
}
