/*
 * Runs InetClient calls against the seeded server, each test following one path a user takes:
 * paged video listing, comments, likes and subscriptions after signIn, search, categories, user
 * and channel edits, a chunked upload that is resumed, and view and settlement reports with the
 * update check. Paged replies go through Page.fromResult, and its !! fails the test on null.
 */
package io.belvivia.inet.client

import io.belvivia.VideoHubTestCase
import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Comment
import io.belvivia.inet.model.ContactInfo
import io.belvivia.inet.model.FileDetails
import io.belvivia.inet.model.Page
import io.belvivia.inet.model.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Random

class InetClientTest : VideoHubTestCase() {

    @Test
    fun videosAreListedByPageAndFetchedOneByOne() {
        // With a page size of 2 and three seeded videos, there are 2 pages: page 1 holds v1 and
        // v2, and page 2 holds v3.
        val first = Page.fromResult(client.loadVideos(1, 2).blockingFirst())!!
        val second = Page.fromResult(client.loadVideos(2, 2).blockingFirst())!!
        assertEquals(2, first.totalPages)
        assertEquals(listOf("v1", "v2", "v3"), (first.content + second.content).map { it.id })
        val video = client.get("v3").blockingFirst()
        assertEquals("آموزش گیتار", video.title)
        // The video URL is resolved against the client's address, here address +
        // "files/video-v3.mp4".
        assertEquals(System.getProperty("inet.remote.address") + "files/video-v3.mp4", video.videoUrl)
        assertEquals("آشپزخانه علی", video.channel!!.name)
    }

    @Test
    fun theSignedInUserCommentsLikesAndSubscribes() {
        signIn()
        client.addComment("v3", Comment().apply { text = "عالی بود" }).blockingFirst()
        val comments = Page.fromResult(client.getVideoComments("v3", 1, 10).blockingFirst())!!.content
        // Each comment is paired with its author's name, which comes from the user signed in by
        // signIn.
        assertEquals(listOf("عالی بود" to "سارا"), comments.map { it.text to it.user!!.name })

        // like and subscribe are Completables, so blockingAwait waits for them without expecting
        // an item.
        client.like("v3").blockingAwait()
        assertTrue(client.getVideoLikeStatus("v3").blockingFirst().isLiked)
        assertEquals(1L, client.get("v3").blockingFirst().likesCount)

        client.subscribe("c2").blockingAwait()
        assertTrue(client.getChannelSubscriptionStatus("c2").blockingFirst().isSubscribed)
        // "u1" is signIn's default user, so the new subscription appears in that user's list.
        assertEquals(listOf("c2"), Page.fromResult(client.getUserSubscriptions("u1", 1, 10).blockingFirst())!!.content.map { it.id })
        client.unsubscribe("c2").blockingAwait()
        assertFalse(client.getChannelSubscriptionStatus("c2").blockingFirst().isSubscribed)
    }

    @Test
    fun searchFindsVideosAndChannels() {
        assertEquals(listOf("v3"), Page.fromResult(client.searchVideos("گیتار", 1, 10).blockingFirst())!!.content.map { it.id })
        assertEquals(listOf("c1"), Page.fromResult(client.searchChannels("ورزش", 1, 10).blockingFirst())!!.content.map { it.id })
    }

    @Test
    fun categoriesAndOfficialChannels() {
        assertEquals(listOf("ورزشی", "موسیقی", "آموزشی", "طنز"), client.getCategories().blockingFirst().map { it.name })
        assertEquals(listOf("c1"), Page.fromResult(client.getOfficialChannels(1, 10).blockingFirst())!!.content.map { it.id })
    }

    @Test
    fun theUserIsReadAndUpdated() {
        signIn()
        val user = client.currentUser().blockingFirst()
        assertEquals("instagram.com/sara", user.contactInfo!!.instagramAddress)
        client.updateUser(User().apply { id = user.id; name = "سارا رضایی"; contactInfo = ContactInfo() }).blockingFirst()
        assertEquals("سارا رضایی", client.currentUser().blockingFirst().name)
    }

    @Test
    fun aChannelIsCreatedAndUpdated() {
        signIn()
        val created = client.create(Channel().apply { name = "سفر"; description = "سفرنامه" }).blockingFirst()
        // The signed-in user's channels list the seeded c1 first, then the new one.
        assertEquals(listOf("c1", created.id), client.getMyChannels().blockingFirst().map { it.id })
        client.updateChannel(created.id, Channel().apply { name = "سفر و گردش"; description = "سفرنامه" }).blockingFirst()
        assertEquals("سفر و گردش", client.getChannel(created.id).blockingFirst().name)
    }

    @Test
    fun aVideoIsUploadedInChunksAndResumed() {
        signIn()
        // The fixed seed of 1 makes the 120,000 bytes the same on every run.
        val bytes = ByteArray(120_000).also { Random(1).nextBytes(it) }
        val file = File.createTempFile("clip", ".mp4").apply { writeBytes(bytes); deleteOnExit() }
        // Each uploadFile call gets its own stream, because the first call reads from the stream
        // it was given.
        fun details() = FileDetails(file.inputStream(), "landetra.mp4", file.length(), "video/mp4")
        val info = client.initUpload().blockingFirst()
        // The upload is completed with its metadata before any byte is sent. The category is
        // checked against that metadata at the end.
        client.completeUpload(info.id, "سفر", "", 1, "c1", "", "", "", "").blockingFirst()

        // the first chunk goes out, then the upload stops; UploadService resumes from what was sent
        val sent = client.uploadFile(details(), info.url!!).blockingFirst()
        // The first emission is (sent, total). blockingFirst takes only that emission and then
        // disposes, which stops the upload after 50,000 bytes.
        assertEquals(50_000L to 120_000L, sent)
        // Resuming at offset 50,000 sends the remaining 70,000 bytes, and the last emission
        // reports 120,000 of 120,000.
        assertEquals(120_000L to 120_000L, client.uploadFile(details(), sent.first, info.url!!).blockingLast())
        // The server holds exactly the file's bytes, so no chunk was lost or sent twice.
        assertArrayEquals(bytes, server.uploadedBytes(info.id))
        // The uploaded video is fetched under "v" followed by the upload id.
        assertEquals("ورزشی", client.get("v" + info.id).blockingFirst().categoryName)
    }

    @Test
    fun viewsAreCountedPaidOnSettlementAndTheUpdateCheckFollowsTheServer() {
        signIn()
        // The view event goes to the server's viewEventUrl instead of the client's address.
        client.sendViewEvent("v2", 42L, 1, "u1", true, server.viewEventUrl).blockingAwait()
        assertEquals(listOf(41L to 410L), client.getAdvertisedVideos().blockingFirst().filter { it.videoId == "v2" }.map { it.unpaidAds to it.settlementPrice })
        client.settlementRequest().blockingAwait()
        // After the settlement request there is one settlement of 1610, and v2's unpaid ads drop
        // to 0.
        assertEquals(listOf(1610), client.getSettlements().blockingFirst().map { it.value })
        assertEquals(0L, client.getAdvertisedVideos().blockingFirst().sumOf { it.unpaidAds })

        server.stableVersionCode = 10
        // With the server's stable version set to 10, a client at version 9 is told 10.
        assertEquals(10, client.checkForceUpdate(9, "googlePlay", "1.0.8.gp", "ir.belvivia.inet").blockingFirst().stableVersionCode)
    }
}
