/*
 * Keeps the auth tokens and their expiry in a private SharedPreferences file, implementing
 * TokenStore. Every method is synchronized on the instance, and writes use commit, so each change
 * is stored before the call returns.
 */
package ir.belvivia.inet.persistance

import android.content.Context
import android.content.SharedPreferences

import io.belvivia.authentication.TokenStore

class SecuredStorage constructor(context: Context) : TokenStore {
    private val preferences: SharedPreferences = context.getSharedPreferences("pref_secured_data", Context.MODE_PRIVATE)

    @Synchronized
    override fun removeToken() {
        preferences.edit().also {
            it.remove("access_token")
            it.remove("refresh_token")
            // Both expiry keys are removed along with the tokens, so expirationTime() falls back
            // to 0 afterwards.
            it.remove("token_expiration_time")
            it.remove("expires_in")
            it.commit()
        }
    }

    @Synchronized
    override fun saveOrUpdateToken(accessToken: String?, refreshToken: String?, expiresIn: Long, expirationTime: Long) {
        preferences.edit().also {
            it.putString("access_token", accessToken)
            it.putString("refresh_token", refreshToken)
            it.putLong("expires_in", expiresIn)
            it.putLong("token_expiration_time", expirationTime)
            it.commit()
        }
    }

    @Synchronized
    override fun accessToken(): String = preferences.getString("access_token", "")!!

    @Synchronized
    override fun refreshToken(): String = preferences.getString("refresh_token", "")!!

    @Synchronized
    override fun expirationTime(): Long = preferences.getLong("token_expiration_time", 0L)

    @Synchronized
    override fun tokenExist(): Boolean = !preferences.getString("access_token", "").isNullOrBlank()
}
