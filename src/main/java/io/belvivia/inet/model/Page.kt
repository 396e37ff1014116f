/*
 * A page of list items plus the total page count.
 */
package io.belvivia.inet.model

import retrofit2.Response
import retrofit2.adapter.rxjava2.Result

class Page<T>(
    val content: Collection<T>,
    val totalPages: Int) {
    companion object Factory {
        /**
         * Null when there is no response or its status is not successful. A null body becomes an
         * empty list. An X-Total-Pages value of "7" gives totalPages 7, and a missing header gives
         * 0.
         */
        fun <T> fromResult(result: Result<List<T>>): Page<T>? =
                if (result.response()?.isSuccessful == true) {
                    Page(result.response()?.body() ?: emptyList(),
                            result.response()?.headers()?.get("X-Total-Pages")?.let(Integer::parseInt) ?: 0)
                } else null
    }
}
