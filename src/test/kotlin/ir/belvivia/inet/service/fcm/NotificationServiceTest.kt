/*
 * Hands each RemoteMessage to onMessageReceived of a newly set-up NotificationService, then reads
 * back the notification posted under id 1 from the shadowed NotificationManager, along with the
 * intent saved in its content PendingIntent. One test checks two messages. A message with a uri
 * data entry and a notification payload must show the payload's title, text and app color and open
 * a view intent on that uri. A data-only title/body message must open MainActivity. The other test
 * checks that the manifest routes messaging events to the service.
 */
package ir.belvivia.inet.service.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import ir.belvivia.inet.AppTestCase
import ir.belvivia.inet.R
import ir.belvivia.inet.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationServiceTest : AppTestCase() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun receive(message: RemoteMessage): Pair<Notification, Intent> {
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(message)
        // The lookup is always by id 1, so the second receive in a test passes only if the service
        // posts that message under the same id, replacing the first.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        return notification to shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun messagesGiveTheirNotificationAndIntent() {
        val (withUri, viewIntent) = receive(RemoteMessage(mapOf("uri" to "http://videos.example/v/1"), RemoteMessage.Notification("ویدیوی تازه", "ببینید")))
        assertEquals("ویدیوی تازه", withUri.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("ببینید", withUri.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(ContextCompat.getColor(app, R.color.app_white_op100), withUri.color)
        assertEquals(Intent.ACTION_VIEW, viewIntent.action)
        assertEquals("http://videos.example/v/1", viewIntent.dataString)

        val (plain, mainIntent) = receive(RemoteMessage(mapOf("title" to "خبر", "body" to "متن"), null))
        assertEquals("خبر", plain.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("متن", plain.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, mainIntent.component?.className)
    }

    @Test
    fun manifestRegistersTheServiceForMessagingEvents() {
        // setPackage limits the query to this app's own manifest entries.
        val services = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertTrue(services.any { it.serviceInfo.name == NotificationService::class.java.name })
    }
}
