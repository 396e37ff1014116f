/*
 * Before each test, a fresh VideoHubServer is started and its address is published through the
 * "inet.remote.address" system property. SecuredStorage, TokenManager and InetClient are then
 * built from that address. After the test, the server is stopped and the property is cleared.
 * Subclasses sign in through authorizationCode, which reads the code from the authorize endpoint's
 * redirect, and signIn, which exchanges that code through TokenManager.
 */
package io.belvivia

import android.app.Application
import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient
import ir.belvivia.inet.persistance.SecuredStorage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import videohub.VideoHubServer

/**
 * Starts the stand-in server and joins the clients as AndroidModule does, with the address setting
 * pointing at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class VideoHubTestCase {
    lateinit var server: VideoHubServer
    lateinit var store: SecuredStorage
    lateinit var tokenManager: TokenManager
    lateinit var client: InetClient
    val redirectUri = "http://api.example/app-login-code"

    @Before
    fun startServer() {
        server = VideoHubServer()
        System.setProperty("inet.remote.address", server.start())
        val address = System.getProperty("inet.remote.address")
        store = SecuredStorage(RuntimeEnvironment.getApplication())
        tokenManager = TokenManager(AuthenticationClient.Factory.create(address), store)
        client = InetClient.Factory.create(address, "inet", tokenManager)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("inet.remote.address")
    }

    /** What the login page hands the WebView: the code in the redirect. */
    fun authorizationCode(username: String): String {
        val url = System.getProperty("inet.remote.address") +
                "uaa/oauth/authorize?response_type=code&client_id=android&redirect_uri=$redirectUri&username=$username"
        // Redirects are not followed, so the 3xx Location header can be read instead of requesting
        // the redirect_uri host.
        val response = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute()
        // substringAfter returns the whole header when "?code=" is missing, and a missing header
        // fails with !!.
        return response.header("Location")!!.substringAfter("?code=")
    }

    fun signIn(username: String = "u1") {
        // blockingFirst waits for the exchange to finish, so the token is already stored when the
        // test goes on.
        tokenManager.loginWithCode(authorizationCode(username), redirectUri).blockingFirst()
    }
}
