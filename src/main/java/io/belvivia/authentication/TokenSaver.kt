/*
 * Saves each AccessToken an Observable emits through TokenManager, with the current time as the
 * expiry reference.
 */
package io.belvivia.authentication

import io.belvivia.authentication.model.AccessToken
import io.reactivex.functions.Consumer
import java.util.Date

class TokenSaver(private val manager: TokenManager): Consumer<Any> {
    override fun accept(t: Any){
        manager.saveTokenInStore((t as AccessToken), Date().time)
    }
}
