package ir.belvivia.inet

import android.os.Looper
import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import ir.belvivia.inet.persistance.SecuredStorage
import ir.belvivia.inet.persistance.Storage
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import videohub.VideoHubServer
import java.net.InetAddress

/**
 * Runs the app (InetApplication from the manifest) against the stand-in server, with the address
 * setting pointing at it; the workers' io work runs in place so a test only idles the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestCase {
    lateinit var server: VideoHubServer
    /**
     * The address is read on every use, because front() and reseed change the property after
     * start.
     */
    val address: String get() = System.getProperty("inet.remote.address")
    private val fronts = mutableListOf<MockWebServer>()

    @Before
    fun startServer() {
        // Set before the app subscribes anything, so io work runs on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server = VideoHubServer()
        System.setProperty("inet.remote.address", server.start())
    }

    @After
    fun stopServer() {
        // Fronts forward to the server, so they are shut down before it.
        fronts.forEach { it.shutdown() }
        server.stop()
        System.clearProperty("inet.remote.address")
        // Without this reset, the trampoline handler would stay set for later tests in the same
        // JVM.
        RxJavaPlugins.reset()
    }

    /**
     * Points the app at a front before the stand-in server: the requests that [refuses] picks are
     * answered with [answer] (a dropped connection unless given), the rest go on to the stand-in.
     * Call before the app's first request.
     */
    fun front(answer: () -> MockResponse = { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) },
              refuses: (RecordedRequest) -> Boolean) {
        val front = MockWebServer()
        front.dispatcher = object : Dispatcher() {
            // Requests not refused are answered in process by the server itself, as if sent to it
            // directly.
            override fun dispatch(request: RecordedRequest): MockResponse =
                    if (refuses(request)) answer() else server.dispatch(request)
        }
        // Port 0 lets the system pick a free port.
        front.start(InetAddress.getByName("127.0.0.1"), 0)
        fronts += front
        // From here the app's requests reach the front. Set after the app's first request, this
        // would leave earlier clients on the old address.
        System.setProperty("inet.remote.address", front.url("/").toString())
    }

    fun idle() {
        // Several passes catch main-thread work posted by what an earlier pass delivered.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Signs a user in as the login page and WebViewLoginActivity would, and stores the user. */
    fun signIn(username: String = "u1") {
        // This is the same secured storage the app reads, so the app starts signed in.
        val store = SecuredStorage(RuntimeEnvironment.getApplication())
        val tokenManager = TokenManager(AuthenticationClient.Factory.create(address), store)
        val redirect = "http://api.example/app-login-code"
        val url = address + "uaa/oauth/authorize?response_type=code&client_id=android&redirect_uri=$redirect&username=$username"
        val response = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute()
        tokenManager.loginWithCode(response.header("Location")!!.substringAfter("?code="), redirect).blockingFirst()
        val client = InetClient.Factory.create(address, "inet", tokenManager)
        // The user is stored ahead of time, so the app's screens find a current user without
        // asking the server.
        Storage(RuntimeEnvironment.getApplication()).setCurrentUser(client.currentUser().blockingFirst())
    }
}
