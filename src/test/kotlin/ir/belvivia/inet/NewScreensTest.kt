package ir.belvivia.inet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.github.landetra.mushtudroid.fragment.ListFragment
import io.belvivia.authentication.TokenManager
import io.belvivia.authentication.client.AuthenticationClient
import io.belvivia.inet.client.InetClient
import io.belvivia.inet.model.Channel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import ir.belvivia.inet.persistance.SecuredStorage
import ir.belvivia.inet.persistance.Storage
import ir.belvivia.inet.screens.base.EmptyFragment
import ir.belvivia.inet.screens.base.SecuredFragment
import ir.belvivia.inet.screens.category.CategorizedVideosActivity
import ir.belvivia.inet.screens.channel.ChannelActivity
import ir.belvivia.inet.screens.channel.EditChannelActivity
import ir.belvivia.inet.screens.play.VideoPlayActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import videohub.VideoHubServer

@RunWith(RobolectricTestRunner::class)
/**
 * The screens issue 8 adds, against the stand-in server: the video page, the sign-in gate, the
 * channel page, a category's videos and creating a channel.
 */
class NewScreensTest {
    lateinit var server: VideoHubServer

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server = VideoHubServer()
        System.setProperty("inet.remote.address", server.start())
    }

    @After
    fun tearDown() {
        server.stop()
        RxJavaPlugins.reset()
    }

    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun signIn() {
        val address = System.getProperty("inet.remote.address")
        val store = SecuredStorage(RuntimeEnvironment.getApplication())
        val tm = TokenManager(AuthenticationClient.Factory.create(address), store)
        val redirect = "http://api.example/app-login-code"
        val url = address + "uaa/oauth/authorize?response_type=code&client_id=android&redirect_uri=$redirect&username=u1"
        val resp = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute()
        tm.loginWithCode(resp.header("Location")!!.substringAfter("?code="), redirect).blockingFirst()
        val client = InetClient.Factory.create(address, "inet", tm)
        Storage(RuntimeEnvironment.getApplication()).setCurrentUser(client.currentUser().blockingFirst())
    }

    @Test
    fun videoPlayLoadsAndBinds() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java).putExtra("video_id", "v1")
        val activity = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        idle()
        assertEquals("گل‌های هفته", activity.findViewById<TextView>(R.id.txtVideoTitle)!!.text.toString())
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("player_fragment"))
        // the related videos and the comments pages
        assertEquals(2, activity.supportFragmentManager.fragments.filterIsInstance<ListFragment<*>>().size)
        activity.findViewById<View>(R.id.btnVideoDetailsToggle)!!.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.videoDetailsLayout)!!.visibility)
    }

    @Test
    fun likeAndFollowSignedIn() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java).putExtra("video_id", "v3")
        val activity = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        idle()
        activity.findViewById<View>(R.id.btnLike)!!.performClick()
        idle()
        assertEquals("1", activity.findViewById<TextView>(R.id.txtVideoLikes)!!.text.toString())
        activity.findViewById<View>(R.id.btnFollow)!!.performClick()
        idle()
        assertTrue(activity.video!!.channel!!.isSubscribed)
        assertEquals(activity.getString(R.string.txt_btn_unsubscribe), (activity.findViewById<TextView>(R.id.btnFollow))!!.text.toString())
    }

    @Test
    fun securedFragmentGate() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SecuredFragment.newInstance(EmptyFragment()), "s").commitNow()
        val secured = host.supportFragmentManager.findFragmentByTag("s")!!
        assertEquals(View.VISIBLE, secured.view!!.findViewById<View>(R.id.loginLayout)!!.visibility)
        signIn()
        host.sendBroadcast(Intent("ir.belvivia.inet.LOGEDIN"))
        idle()
        assertEquals(View.GONE, secured.view!!.findViewById<View>(R.id.loginLayout)!!.visibility)
        assertTrue(secured.childFragmentManager.findFragmentByTag("secured_content") is EmptyFragment)
    }

    @Test
    fun channelPage() {
        val ch = Robolectric.buildActivity(ChannelActivity::class.java,
                Intent().putExtra("channel_id", "c1").putExtra("channel_name", "ورزش امروز")).setup().get()
        idle()
        assertEquals("ورزش امروز", ch.title)
        assertEquals("ورزش امروز", ch.findViewById<TextView>(R.id.txtChannelName)!!.text.toString())
    }

    @Test
    fun categorizedVideos() {
        val cat = Robolectric.buildActivity(CategorizedVideosActivity::class.java, Intent().putExtra("category_name", "ورزشی")).setup().get()
        idle()
        val list = cat.supportFragmentManager.findFragmentByTag("categorized_videos_fragment") as ListFragment<*>
        val rv = list.view!!.findViewById<RecyclerView>(com.github.landetra.mushtudroid.R.id.recyclerView)!!
        assertEquals(2, rv.adapter!!.itemCount)
    }

    @Test
    fun createChannel() {
        signIn()
        val controller = Robolectric.buildActivity(EditChannelActivity::class.java, Intent()).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.txtInputChannelName)!!.setText("کانال تازه")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        idle()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("کانال تازه", (result.getSerializableExtra("channel_object") as Channel).name)
    }
}
