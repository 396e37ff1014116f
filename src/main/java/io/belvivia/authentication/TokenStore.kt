/*
 * Holds one stored token set: access and refresh strings, absolute expiry, presence, removal and
 * upsert.
 */
package io.belvivia.authentication

interface TokenStore {
    fun refreshToken(): String
    fun accessToken(): String

    fun expirationTime(): Long

    fun tokenExist(): Boolean

    fun removeToken()

    fun saveOrUpdateToken(accessToken: String?, refreshToken: String?, expiresIn: Long, expireTime:Long)
}
