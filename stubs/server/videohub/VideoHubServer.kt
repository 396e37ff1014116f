// Stand-in for the video-hub server the app talks to (its REST API, the OAuth token endpoint and
// the upload and view-event hosts): an in-memory server on 127.0.0.1 over OkHttp's MockWebServer,
// started from stubs/server/seed.json and the app's categories asset. Test code only.
package videohub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID

class VideoHubServer(seed: File = File("stubs/server/seed.json"),
                     categories: File = File("src/main/assets/categories.json"),
                     private val files: File = File("stubs/server/files")) : Dispatcher() {
    private class HttpError(val code: Int) : Exception()
    private class Token(val userId: String, val expiresAt: Long)
    private class Upload(val ownerId: String, val data: Buffer = Buffer())

    private val gson = Gson()
    private val server = MockWebServer()
    private val seedData = seed.reader().use { gson.fromJson(it, JsonObject::class.java) }
    private val categoryList = categories.reader().use { gson.fromJson(it, JsonArray::class.java) }
    private val users = LinkedHashMap<String, JsonObject>()
    private val channels = LinkedHashMap<String, JsonObject>()
    private val videos = LinkedHashMap<String, JsonObject>()
    private val comments = HashMap<String, MutableList<JsonObject>>()
    private val likes = HashMap<String, MutableSet<String>>()             // video id -> user ids
    private val subscriptions = HashMap<String, MutableSet<String>>()     // channel id -> user ids
    private val viewers = HashMap<String, MutableSet<String>>()           // video id -> fingerprints
    private val paidViews = HashMap<String, Long>()                       // video id -> settled views
    private val settlements = HashMap<String, MutableList<JsonObject>>()  // user id -> requests
    private val uploads = HashMap<String, Upload>()
    private val accounts = HashMap<String, String>()                      // user name -> user id
    private val codes = HashMap<String, Pair<String, String>>()           // code -> user id, redirect uri
    private val accessTokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, String>()                 // refresh token -> user id
    private var base = ""

    /** The version the update check announces, and the lowest version that may keep running. */
    @Volatile var stableVersionCode = 9
    @Volatile var minimumVersionCode = 0
    /** Lifetime of the access tokens issued from now on. */
    @Volatile var tokenLifetimeSeconds = 3600L
    /** Each view is paid this much once settled. */
    val pricePerView = 10L
    val viewEventUrl get() = base + "events/view"
    /** The view events received, each as its form. */
    val viewEvents = ArrayList<Map<String, String>>()

    init {
        seedData.getAsJsonArray("users").forEach { val u = it.asJsonObject; users[u.str("id")!!] = u; accounts[u.str("id")!!] = u.str("id")!! }
        seedData.getAsJsonArray("channels").forEach { val c = it.asJsonObject; channels[c.str("id")!!] = c }
        seedData.getAsJsonArray("videos").forEach {
            val v = it.asJsonObject
            videos[v.str("videoId")!!] = v
            viewers[v.str("videoId")!!] = (1..v.get("noViews").asLong).map { n -> "seed$n" }.toMutableSet()
        }
    }

    /** Starts on 127.0.0.1 (on the given port, else a free one) and returns the base address, ending in '/'. */
    fun start(port: Int = 0): String {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), port)
        base = server.url("/").toString()
        return base
    }

    fun stop() = server.shutdown()

    /** The bytes received for an upload so far (null for an unknown upload). */
    @Synchronized fun uploadedBytes(uploadId: String): ByteArray? = uploads[uploadId]?.data?.clone()?.readByteArray()

    @Synchronized override fun dispatch(request: RecordedRequest): MockResponse = try {
        route(request)
    } catch (e: HttpError) {
        MockResponse().setResponseCode(e.code)
    } catch (e: RuntimeException) {  // a malformed request
        MockResponse().setResponseCode(400)
    }

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl
        val s = url.pathSegments().filter { it.isNotEmpty() }
        fun at(route: String): Boolean {
            val p = route.split(" ", "/")
            return p[0] == r.method && p.size - 1 == s.size && s.indices.all { p[it + 1] == "*" || p[it + 1] == s[it] }
        }
        if (at("POST uaa oauth token")) return token(r)
        if (at("GET uaa oauth authorize")) return authorize(url)
        if (at("GET files *")) return file(s[1], r.getHeader("Range"))
        if (at("POST upload *")) return partialUpload(s[1], r)
        val me = currentUser(r)
        fun me() = me ?: throw HttpError(401)
        val form by lazy { form(r) }
        val page = (url.queryParameter("page") ?: "1").toInt()
        val size = (url.queryParameter("size") ?: "10").toInt()
        fun id(segment: String) = if (segment == "me") me() else segment
        return when {
            at("POST events view") -> { viewEvents.add(form); viewers.getOrPut(form["id"] ?: "") { HashSet() }.add(form["fingerprint"] ?: ""); ok() }
            r.getHeader("X-Tenant-Id") != "inet" -> throw HttpError(400)
            at("GET mobile-banner-ad") -> ok(seedData.getAsJsonArray("banners").map { absolute(it.asJsonObject.deepCopy()) })
            at("GET app update") -> ok(obj("versionCode" to stableVersionCode, "dlLink" to base + "files/app.apk",
                    "force" to (url.queryParameter("versionCode")!!.toInt() < minimumVersionCode)))
            at("GET categories") -> ok(categoryList.map { absolute(it.asJsonObject.deepCopy()) })
            at("GET users * channels") -> ok(channels.values.filter { it.str("ownerId") == id(s[1]) }.map { channelView(it, me) })
            at("GET channels officials") -> paged(channels.values.filter { it.get("isOfficial").asBoolean }.map { channelView(it, me) }, page, size)
            at("GET channels upload-url") -> ok(newUpload(me()))
            at("GET channels *") -> ok(channelView(channel(s[1]), me))
            at("GET channels * videos") -> paged(videos.values.filter { it.str("channelId") == s[1] }.map { videoView(it, me) }, page, size)
            at("POST channels") -> ok(channelView(saveChannel(obj("id" to "c" + UUID.randomUUID(), "ownerId" to me(), "isOfficial" to false), body(r)), me))
            at("PUT channels *") -> ok(channelView(saveChannel(owned(channel(s[1]), me()), body(r)), me))
            at("GET channels * subscription") -> ok(obj("isSubscribed" to (me in subscribers(channel(s[1]).str("id")!!))))
            at("POST channels * subscription") -> { subscribers(channel(s[1]).str("id")!!).add(me()); ok() }
            at("DELETE channels * subscription") -> { subscribers(channel(s[1]).str("id")!!).remove(me()); ok() }
            at("POST channels * logo upload-complete") -> ok(obj("uri" to setPicture(owned(channel(s[1]), me()), "logoUrl", body(r))))
            at("POST channels * banner upload-complete") -> ok(obj("uri" to setPicture(owned(channel(s[1]), me()), "bannerUrl", body(r))))
            at("GET monetization viewCount") -> ok(videos.values.filter { it.str("ownerId") == me() }.map {
                val id = it.str("videoId")!!
                val views = views(id)
                val paid = paidViews[id] ?: 0
                obj("videoId" to id, "videoImage" to absolute(it.str("image")), "videoTitle" to it.str("title"), "noAdViewed" to views,
                        "settlementPrice" to (views - paid) * pricePerView, "noAdViewedPaid" to paid, "noAdViewedNotPaid" to views - paid)
            })
            at("GET monetization listFactor") -> ok(settlements[me()] ?: emptyList<JsonObject>())
            at("GET monetization settlement") -> {
                val own = videos.values.filter { it.str("ownerId") == me() }.map { it.str("videoId")!! }
                val total = own.sumOf { views(it) - (paidViews[it] ?: 0) } * pricePerView
                if (total == 0L) throw HttpError(400)
                own.forEach { paidViews[it] = views(it) }
                settlements.getOrPut(me()) { ArrayList() }.add(obj("totalValue" to total, "requestDate" to Date().time, "settled" to false))
                ok()
            }
            at("GET search result channel") -> paged(channels.values.filter { matches(it, url, "name", "description") }.map { channelView(it, me) }, page, size)
            at("GET search result video") -> paged(videos.values.filter { matches(it, url, "title", "description") }.map { videoView(it, me) }, page, size)
            at("GET users *") -> ok(absolute(users[id(s[1])]?.deepCopy() ?: throw HttpError(404)))
            at("POST users") -> ok(absolute(saveUser(me(), body(r)).deepCopy()))
            at("PUT users me") -> ok(absolute(saveUser(me(), body(r)).deepCopy()))
            at("GET users * subscriptions") -> paged(channels.values.filter { id(s[1]) in subscribers(it.str("id")!!) }.map { channelView(it, me) }, page, size)
            at("GET users * likes") -> paged(videos.values.filter { id(s[1]) in likers(it.str("videoId")!!) }.map { videoView(it, me) }, page, size)
            at("GET videos") -> paged(videos.values.filter { v ->
                url.queryParameter("userId").let { it == null || v.str("ownerId") == id(it) } &&
                        url.queryParameter("catName").let { it == null || v.str("categoryName") == it }
            }.map { videoView(it, me) }, page, size)
            at("POST videos upload-url") -> ok(newUpload(me()))
            at("POST videos upload complete") -> ok(videoView(completeUpload(me(), form), me))
            at("GET videos recommended") -> ok(videos.values.sortedByDescending { views(it.str("videoId")!!) }.take(10).map { videoView(it, me) })
            at("GET videos *") -> ok(videoView(video(s[1]), me))
            at("PATCH videos *") -> ok(videoView(patchVideo(owned(video(s[1]), me()), body(r)), me))
            at("DELETE videos *") -> { videos.remove(owned(video(s[1]), me()).str("videoId")); ok() }
            at("GET videos * related") -> video(s[1]).let { v ->
                ok(videos.values.filter { it !== v && it.str("categoryName") == v.str("categoryName") }.map { videoView(it, me) })
            }
            at("GET videos * comments") -> paged(comments[video(s[1]).str("videoId")].orEmpty().reversed(), page, size)
            at("POST videos * comments") -> {
                val comment = obj("id" to "m" + UUID.randomUUID(), "content" to body(r).str("content"),
                        "prettyDate" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()), "user" to absolute(users[me()]!!.deepCopy()))
                comments.getOrPut(video(s[1]).str("videoId")!!) { ArrayList() }.add(comment)
                ok(comment)
            }
            at("GET videos * like") -> ok(obj("isLiked" to (me in likers(video(s[1]).str("videoId")!!))))
            // There is no unlike call: a second like is refused.
            at("POST videos * like") -> { if (!likers(video(s[1]).str("videoId")!!).add(me())) throw HttpError(403); ok() }
            else -> throw HttpError(404)
        }
    }

    // OAuth

    private fun authorize(url: HttpUrl): MockResponse {
        // The sign-in page itself is not rebuilt: the named user (a new account when unknown) signs in.
        if (url.queryParameter("client_id") != "android" || url.queryParameter("response_type") != "code") throw HttpError(400)
        val redirect = url.queryParameter("redirect_uri")!!
        val userId = accounts.getOrPut(url.queryParameter("username") ?: "u1") { "u" + UUID.randomUUID() }
        val code = UUID.randomUUID().toString()
        codes[code] = userId to redirect
        // An OAuth 2.0 authorization server must copy any state parameter from the request into
        // this redirect, but here state is dropped, so a client that checks it will not find it.
        return MockResponse().setResponseCode(302).setHeader("Location", "$redirect?code=$code")
    }

    private fun token(r: RecordedRequest): MockResponse {
        val client = "Basic " + Base64.getEncoder().encodeToString("android:".toByteArray())
        if (r.getHeader("Authorization") != client || r.getHeader("X-Tenant-Id") != "inet") throw HttpError(401)
        val form = form(r)
        // A bad, reused or mismatched code or refresh token gives 401 with an empty body here,
        // whereas OAuth 2.0 answers 400 with a JSON error of invalid_grant. An unknown grant_type
        // likewise gets a bare 400 rather than the unsupported_grant_type error.
        val userId = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"])?.takeIf { it.second == form["redirect_uri"] }?.first
            "refresh_token" -> refreshTokens.remove(form["refresh_token"])
            else -> throw HttpError(400)
        } ?: throw HttpError(401)
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Token(userId, Date().time + tokenLifetimeSeconds * 1000)
        refreshTokens[refresh] = userId
        // OAuth 2.0 token responses must also carry Cache-Control: no-store, which this one does
        // not set.
        return ok(obj("access_token" to access, "refresh_token" to refresh, "expires_in" to tokenLifetimeSeconds, "token_type" to "bearer"))
    }

    /** The signed-in user, null when anonymous; a bad or expired bearer token is refused. */
    private fun currentUser(r: RecordedRequest): String? {
        val header = r.getHeader("Authorization") ?: return null
        val token = accessTokens[header.removePrefix("Bearer ")] ?: throw HttpError(401)
        if (token.expiresAt <= Date().time) throw HttpError(401)
        return token.userId
    }

    // State

    private fun channel(id: String) = channels[id] ?: throw HttpError(404)
    private fun video(id: String) = videos[id] ?: throw HttpError(404)
    private fun owned(o: JsonObject, me: String) = if (o.str("ownerId") == me) o else throw HttpError(403)
    private fun subscribers(channelId: String) = subscriptions.getOrPut(channelId) { HashSet() }
    private fun likers(videoId: String) = likes.getOrPut(videoId) { HashSet() }
    private fun views(videoId: String) = viewers[videoId]?.size?.toLong() ?: 0L

    private fun saveUser(id: String, body: JsonObject): JsonObject {
        val user = users.getOrPut(id) { obj("id" to id) }
        listOf("name", "aboutMe", "contactInfo", "image").forEach { k -> body.get(k)?.let { user.add(k, it) } }
        return user
    }

    private fun saveChannel(channel: JsonObject, body: JsonObject): JsonObject {
        listOf("name", "description", "socialInfo").forEach { k -> body.get(k)?.let { channel.add(k, it) } }
        body.str("logoUploadId")?.takeIf { it in uploads }?.let { channel.addProperty("logoUrl", "files/$it") }
        channels[channel.str("id")!!] = channel
        return channel
    }

    private fun setPicture(channel: JsonObject, key: String, body: JsonObject): String {
        val uploadId = body.str("uploadId")?.takeIf { it in uploads } ?: throw HttpError(400)
        channel.addProperty(key, "files/$uploadId")
        return base + "files/$uploadId"
    }

    /**
     * An uploaded file, else one the seed names (kept in [files]), as a file server gives it: whole
     * with its length, or the asked range ("bytes=a-" or "bytes=a-b") with 206 and Content-Range.
     */
    private fun file(name: String, range: String?): MockResponse {
        val bytes = uploadedBytes(name)
                ?: File(files, name).takeIf { it.isFile }?.readBytes() ?: throw HttpError(404)
        val asked = range?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it)?.groupValues }
                ?: return MockResponse().setBody(Buffer().write(bytes))
        val start = asked[1].toInt()
        val end = minOf(asked[2].toIntOrNull() ?: Int.MAX_VALUE, bytes.size - 1)
        if (start > end) return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
        return MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $start-$end/${bytes.size}")
                .setBody(Buffer().write(bytes, start, end - start + 1))
    }

    private fun newUpload(me: String): JsonObject {
        val id = UUID.randomUUID().toString()
        uploads[id] = Upload(me)
        return obj("url" to base + "upload/$id", "uploadId" to id, "shardId" to 1)
    }

    /**
     * Chunks arrive in order; each one's Content-Range starts where the file so far ends, or before
     * it when a resumed upload sends again a chunk that arrived as it was paused: the chunk then
     * replaces what the file holds from its start on.
     */
    private fun partialUpload(uploadId: String, r: RecordedRequest): MockResponse {
        val upload = uploads[uploadId] ?: throw HttpError(404)
        currentUser(r)?.takeIf { it == upload.ownerId } ?: throw HttpError(401)
        val range = Regex("bytes (\\d+)-(\\d+)/(\\d+)").matchEntire(r.getHeader("Content-Range") ?: "")?.groupValues
                ?: throw HttpError(400)
        val (start, end) = range[1].toLong() to range[2].toLong()
        if (start > upload.data.size() || end - start + 1 != r.bodySize || end >= range[3].toLong()) throw HttpError(416)
        val kept = Buffer().also { upload.data.copyTo(it, 0, start) }
        upload.data.clear()
        upload.data.writeAll(kept)
        upload.data.writeAll(r.body)
        return ok(obj("received" to upload.data.size()))
    }

    private fun completeUpload(me: String, form: Map<String, String>): JsonObject {
        val uploadId = form["uploadId"]?.takeIf { uploads[it]?.ownerId == me } ?: throw HttpError(400)
        val channelId = form["channelId"]?.takeIf { it.isNotEmpty() }?.let { owned(channel(it), me).str("id") }
        val category = categoryList.map { it.asJsonObject }.firstOrNull { it.str("id") == form["categoryId"] }
        val video = obj("videoId" to "v" + uploadId, "title" to form["title"], "description" to form["description"],
                "channelId" to channelId, "ownerId" to me, "categoryName" to category?.str("display_name"),
                "videoUrl" to "files/$uploadId", "duration" to "00:00")
        video.add("tags", gson.toJsonTree(form["inputTags"].orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }))
        videos[video.str("videoId")!!] = video
        return video
    }

    private fun patchVideo(video: JsonObject, body: JsonObject): JsonObject {
        body.str("channelId")?.let { owned(channel(it), video.str("ownerId")!!) }
        listOf("channelId", "title", "description", "categoryName").forEach { k -> body.get(k)?.let { video.add(k, it) } }
        return video
    }

    // Views of the stored objects, as the client reads them

    private fun channelView(c: JsonObject, me: String?) = absolute(c.deepCopy()).apply {
        val id = c.str("id")!!
        addProperty("isSubscribed", me in subscribers(id))
        addProperty("followersCount", subscribers(id).size)
        addProperty("videosCount", videos.values.count { it.str("channelId") == id })
    }

    private fun videoView(v: JsonObject, me: String?) = absolute(v.deepCopy()).apply {
        val id = v.str("videoId")!!
        val channel = v.str("channelId")?.let { channels[it] }
        val owner = users[v.str("ownerId")]
        addProperty("noViews", views(id))
        addProperty("noLikes", likers(id).size)
        addProperty("isLiked", me in likers(id))
        if (channel != null) {
            add("channelDto", channelView(channel, me))
            addProperty("channelName", channel.str("name"))
            addProperty("channelLogoUrl", absolute(channel.str("logoUrl")))
            addProperty("channelIsOfficial", channel.get("isOfficial").asBoolean)
        }
        if (owner != null) {
            add("userDto", absolute(owner.deepCopy()))
            addProperty("ownerDisplayName", owner.str("name"))
            addProperty("ownerImage", absolute(owner.str("image")))
        }
    }

    // Helpers

    private fun matches(o: JsonObject, url: HttpUrl, vararg keys: String): Boolean {
        val q = url.queryParameter("q").orEmpty().lowercase()
        return keys.any { o.str(it)?.lowercase()?.contains(q) == true }
    }

    private fun absolute(path: String?) = if (path == null || path.startsWith("http")) path else base + path

    private fun absolute(o: JsonObject): JsonObject {
        for ((k, v) in o.entrySet().toList())
            if (k in setOf("image", "logoUrl", "bannerUrl", "coverUrl", "videoUrl", "bannerImage", "navigateUrl", "mobileImageUrl"))
                o.addProperty(k, absolute(v.asString))
        return o
    }

    private fun paged(all: List<JsonObject>, page: Int, size: Int) =
            ok(all.drop((page - 1) * size).take(size)).setHeader("X-Total-Pages", (all.size + size - 1) / size)

    private fun ok(body: Any? = null) = MockResponse().setHeader("Content-Type", "application/json")
            .setBody(if (body == null) "" else gson.toJson(body))

    private fun body(r: RecordedRequest) = gson.fromJson(r.body.readUtf8(), JsonObject::class.java) ?: JsonObject()

    private fun form(r: RecordedRequest) = r.body.readUtf8().split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs).filterValues { it != null }).asJsonObject

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
}
