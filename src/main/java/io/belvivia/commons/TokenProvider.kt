/*
 * Supplies access tokens through an Observable and declares a nested unchecked exception.
 */
package io.belvivia.commons

import io.reactivex.Observable

interface TokenProvider {
    fun getAccessToken(): Observable<String>

    class LoginRequiredException : RuntimeException()
}
