/*
 * Adds a Basic Authorization header and an X-Tenant-Id header to each outgoing OkHttp request,
 * then passes it on down the chain.
 */
package io.belvivia.authentication.client

import android.util.Base64
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class RequestInterceptor(private val tenant:String, private val clientId:String, private val clientSecret:String) : Interceptor {
    /**
     * Computed once as the Base64 of the UTF-8 bytes of clientId:clientSecret; NO_WRAP keeps line
     * breaks out of the header value.
     */
    private val authHeader = "Basic " + Base64.encodeToString("$clientId:$clientSecret".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    private val credentials = "CLIENT_ID:CLIENT_SECRET"
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response? {
        Log.d(javaClass.simpleName,"Intercepting request.")
        // If the chain is null, every step is skipped and the response is null.
        val originalRequest = chain?.request()
        // Request customization: add request headers
        val requestBuilder = originalRequest?.newBuilder()?.header("Authorization", authHeader)?.header("X-Tenant-Id",tenant)

        val request = requestBuilder?.build()
        return chain?.proceed(request)
    }
}
