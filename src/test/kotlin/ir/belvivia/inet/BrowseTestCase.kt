package ir.belvivia.inet

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.github.landetra.mushtudroid.adapter.BaseAdapter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import videohub.VideoHubServer
import java.io.File
import java.time.Duration

/** Helpers of the browse and channel tests: more seed data, lists, layout and snackbars. */
abstract class BrowseTestCase : AppTestCase() {

    /** Restarts the stand-in server on its seed data plus what [edit] adds; call before the app's first request. */
    fun reseed(edit: JsonObject.() -> Unit) {
        // The path is relative to the working directory of the test run.
        val seed = Gson().fromJson(File("stubs/server/seed.json").reader(), JsonObject::class.java).apply(edit)
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        // The old server is stopped first. The new one starts on a new address, so the property is
        // set again.
        server.stop()
        server = VideoHubServer(file)
        System.setProperty("inet.remote.address", server.start())
    }

    /** Adds [count] videos titled "[title] n", copies of v1 in another category or channel when given. */
    fun JsonObject.addVideos(count: Int, title: String, category: String = "ورزشی", channel: String = "c1") {
        val videos = getAsJsonArray("videos")
        // Copies take every field of v1 and override only id, title, category, channel and views.
        val v1 = videos[0].asJsonObject
        repeat(count) {
            videos.add(v1.deepCopy().apply {
                // Ids run x0 to x(count-1), so two calls add duplicate ids.
                addProperty("videoId", "x$it"); addProperty("title", "$title $it")
                addProperty("categoryName", category); addProperty("channelId", channel); addProperty("noViews", 1)
            })
        }
    }

    /** Adds [count] channels named "[name] n", official or owned by [owner]. */
    fun JsonObject.addChannels(count: Int, name: String, official: Boolean, owner: String = "u2") {
        repeat(count) {
            getAsJsonArray("channels").add(JsonObject().apply {
                // Ids run k0 to k(count-1), so two calls add duplicate ids.
                addProperty("id", "k$it"); addProperty("name", "$name $it"); addProperty("ownerId", owner)
                addProperty("isOfficial", official); addProperty("logoUrl", "files/logo-k$it.png")
            })
        }
    }

    /** A GET straight to the stand-in server, as an anonymous client. */
    fun get(path: String): JsonElement = Gson().fromJson(OkHttpClient().newCall(Request.Builder().url(address + path)
            .header("X-Tenant-Id", "inet").build()).execute().body()!!.string(), JsonElement::class.java)

    /** Lets the main looper run its frames, so views are measured and laid out. */
    fun frames() = repeat(3) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * The cast is unchecked, so a wrong T fails only where an item is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> items(recycler: RecyclerView): List<T> = (recycler.adapter as BaseAdapter<T, *>).dataCollection

    fun recycler(fragment: Fragment): RecyclerView =
            fragment.view!!.findViewById(com.github.landetra.mushtudroid.R.id.recyclerView)

    /** The item view at [position], scrolled into sight. */
    fun itemView(recycler: RecyclerView, position: Int): View {
        // Scrolled first, because a holder exists only for laid-out positions.
        recycler.scrollToPosition(position)
        frames()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Scrolls to the last item, as a user's fling would. */
    fun scrollToEnd(recycler: RecyclerView) {
        // An empty adapter makes this position -1.
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        frames()
    }

    /** Scrolls [scroll] to its very end; the listeners hear of it as they would on the next frame. */
    fun scrollToBottom(scroll: NestedScrollView) {
        // This lines the bottom of the child up with the bottom edge of the scroll view.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // dispatchOnScrollChanged is hidden, so it is reached by reflection to call the scroll
        // listeners a frame would.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
                .invoke(scroll.viewTreeObserver)
        idle(); frames()
    }

    /** The text of the snackbar shown in [activity], null when none is shown. */
    fun snackbarText(activity: Activity): String? =
            activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    fun snackbarAction(activity: Activity): View = activity.findViewById(android.support.design.R.id.snackbar_action)
}
