/*
 * Implements HttpClient with Retrofit, configured once at construction and shared by every
 * endpoint proxy it creates.
 */
package io.belvivia.commons

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitHttpClient(okHttpClient: OkHttpClient.Builder, baseUrl: String) : HttpClient {

    private val retrofit: Retrofit = Retrofit.Builder()
        .client(okHttpClient.build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create())
        )
        .baseUrl(baseUrl)
        .build()

    override fun <E> endpoint(javaClass: Class<E>): E {
        // Retrofit builds a dynamic proxy for the interface on each call.
        return retrofit.create(javaClass)
    }
}
