/*
 * Builds a PagedList from a Retrofit RxJava2 Result, taking total from the X-Total-Pages header
 * and the items from the response body.
 */
package com.github.landetra.mushtudroid.adapter.model

import retrofit2.adapter.rxjava2.Result

data class PagedList<T>(val total: Int, val list: List<T>) {
    companion object Factory {
        fun <T> fromResult(result: Result<List<T>>): PagedList<T> {
            // A failed or absent response gives total 0 and an empty list; a header that is not an
            // integer makes toInt throw.
            val totalPages = if (result.response()?.isSuccessful != true || result.response()?.headers() == null)
                0
            else
                result.response()?.headers()?.get("X-Total-Pages")?.toInt() ?:0

            val list = if (result.response()?.isSuccessful != true )
                emptyList<T>()
            else
                result.response()?.body() ?: emptyList()

            return PagedList<T>(totalPages, list)
        }
    }
}
