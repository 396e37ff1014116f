/*
 * Tests TokenManager against the server through the base class's clients. The tests cover three
 * cases: a code exchange that stores a token and creates a missing user, a refresh of an expired
 * token before an InetClient call, and a refused refresh that empties the store.
 */
package io.belvivia.authentication

import io.belvivia.VideoHubTestCase
import io.belvivia.inet.model.User
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class TokenManagerTest : VideoHubTestCase() {

    @Test
    fun signInWithCodeStoresTheTokenAndANewUserIsCreated() {
        // as WebViewLoginActivity joins it: the code exchange, then the user, created on a 404
        val user = tokenManager.loginWithCode(authorizationCode("newcomer"), redirectUri).flatMap {
            // Only a 404 from currentUser turns into createUser. Any other error is passed on
            // unchanged.
            client.currentUser().onErrorResumeNext(Function { error: Throwable ->
                if (error is HttpException && error.code() == 404) client.createUser(User()) else Observable.error(error)
            })
        }.blockingFirst()
        assertTrue(store.tokenExist())
        // The stored expiry must lie more than 3,000,000 ms, that is 50 minutes, in the future.
        assertTrue(store.expirationTime() > System.currentTimeMillis() + 3_000_000)
        assertEquals(user.id, client.currentUser().blockingFirst().id)
    }

    @Test
    fun anExpiredTokenIsRefreshedBeforeTheCall() {
        // With a lifetime of 0, the token is stored already expired. Raising it to 3600 before the
        // call gives the refreshed token a future expiry.
        server.tokenLifetimeSeconds = 0
        signIn()
        val expired = store.accessToken()
        server.tokenLifetimeSeconds = 3600
        assertEquals("سارا", client.currentUser().blockingFirst().name)
        assertNotEquals(expired, store.accessToken())
        assertTrue(store.expirationTime() > System.currentTimeMillis())
    }

    @Test
    fun aRefusedRefreshClearsTheStoreAndTheCallGoesAnonymous() {
        // A token the server does not refresh. The call then fails with 401 and the store is left
        // without a token.
        store.saveOrUpdateToken("stale", "revoked", 3600, 0)
        val error = runCatching { client.currentUser().blockingFirst() }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        assertFalse(store.tokenExist())
    }
}
