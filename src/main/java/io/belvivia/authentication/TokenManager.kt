package io.belvivia.authentication

import android.util.Log
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.authentication.model.AccessToken
import io.belvivia.commons.TokenProvider
import io.reactivex.Observable
import retrofit2.HttpException
import java.util.Date

/**
 * Implements TokenProvider by serving the stored access token and refreshing it through the
 * refresh-token grant once it has expired.
 */
class TokenManager(val authenticationClient: AuthenticationClient,
                   private val tokenStore: TokenStore):TokenProvider{

    override fun getAccessToken(): Observable<String> {
        // Nothing runs until subscription, so every subscriber re-checks the store and may trigger
        // its own refresh.
        return Observable.create { emitter ->
            if(!tokenStore.tokenExist()) {
                emitter.onError(TokenProvider.LoginRequiredException())
            }else if (tokenStore.expirationTime() > Date().time) {
                emitter.onNext(tokenStore.accessToken())
                emitter.onComplete()
            } else {
                Log.d(javaClass.simpleName, "Access token expired. Trying to refresh.")

                try {
                    val token = getNewToken(tokenStore.accessToken())
                    emitter.onNext(token)
                    emitter.onComplete()
                } catch (e: HttpException){
                    // Only a 401 clears the store; other HTTP errors keep the token but still
                    // require a new login.
                    if (e.code() == 401 ) {
                        // The refresh was rejected, so the stored token is dropped.
                        tokenStore.removeToken()
                    }
                    emitter.onError(TokenProvider.LoginRequiredException())
                } catch (ex:Exception){
                    emitter.onError(ex)
                }
            }
        }
    }

    /**
     * Exchanges an authorization code for a token, stores it and emits the access token.
     */
    fun loginWithCode(code: String, redirectUri: String): Observable<Any> =
            authenticationClient.authenticateWithCode(code, redirectUri, "authorization_code", "code")
                    .doOnNext(TokenSaver(this))
                    .map(AccessTokenMapper)

    /**
     * saves token in store.
     * @param accessToken token to save
     * @param refTime set time as reference for token expiration.
     *                expiration time will be set using reference time and accessToken's expire_in parameter.
     */
    internal fun saveTokenInStore(accessToken:AccessToken, refTime:Long){
        // expiresIn is in seconds: expiresIn 3600 with refTime 1000 stores an expiry of 3601000
        // ms.
        tokenStore.saveOrUpdateToken(accessToken.token, accessToken.refreshToken, accessToken.expiresIn, accessToken.expiresIn*1000 + refTime)
    }

    /**
     * Synchronized so concurrent refreshes run one at a time; the first replaces the token and
     * later callers reuse it.
     */
    @Synchronized @Throws(Exception::class)
    internal fun getNewToken(myToken:String):String {
        val storedToken = tokenStore.accessToken()
        // Refreshes only if the store still holds the caller's expired token; otherwise another
        // thread already refreshed it.
        if (storedToken == myToken) {
            // The reference time is taken before the network call, so the stored expiry errs early
            // rather than late.
            val refTime = Date().time
            // Blocks the calling thread until the token endpoint answers; its errors reach
            // getAccessToken's handlers.
            val accessToken = authenticationClient.authenticateWithRefreshToken(tokenStore.refreshToken(), "refresh_token").blockingGet()
            saveTokenInStore(accessToken, refTime)
        }
        return tokenStore.accessToken()
    }
}
