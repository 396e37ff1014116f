/*
 * Maps an emitted AccessToken to its token string; a null token throws.
 */
package io.belvivia.authentication

import io.belvivia.authentication.model.AccessToken
import io.reactivex.functions.Function

object  AccessTokenMapper:Function<Any,Any>{
    override fun apply(t: Any): Any {
        return (t as AccessToken).token!!
    }
}
