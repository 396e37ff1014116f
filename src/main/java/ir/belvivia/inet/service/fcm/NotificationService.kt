/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification. onMessageReceived
 * takes the title and body from the notification payload when there is one, and otherwise passes
 * only the data map. displayNotification then builds the tap intent and posts a notification only
 * when some title is available.
 */
package ir.belvivia.inet.service.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ir.belvivia.inet.R
import ir.belvivia.inet.screens.main.MainActivity

@Suppress("DEPRECATION")
class NotificationService : FirebaseMessagingService() {

    /**
     * Every notification is posted under this one id, so a new message replaces the one still
     * shown instead of stacking.
     */
    private val defaultNotificationId = 1

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        if (message?.notification != null) {
            val title = message.notification!!.title
            val body = message.notification!!.body
            val extra = message.data
            displayNotification(title, body, extra)
        } else if (message?.data != null) {
            val extra = message.data
            displayNotification(null, null, extra)
        }
        Log.d(javaClass.simpleName, "message received from FCM")
    }

    private fun displayNotification(title: String?, body: String?, extra: MutableMap<String, String>) {
        val intent = Intent()
        // A "uri" data entry makes a tap open that URI with ACTION_VIEW; without it, a tap opens
        // MainActivity.
        if (extra["uri"] != null) {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(extra["uri"])
        } else { // start main activity in default
            intent.setClass(this, MainActivity::class.java)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        // A message with neither a notification title nor a "title" data entry posts nothing; for
        // example, data holding only "uri" is dropped.
        if (title != null || extra["title"] != null) {
            val channelId = getString(R.string.default_notification_channel_id)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_inet_launcher)
                .setColor(resources.getColor(R.color.app_white_op100))
                .setColorized(true)
                .setContentTitle(title ?: extra["title"])
                .setContentText(body ?: extra["body"])
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from Android O on, and creating one again with the same id and
            // values changes nothing, so doing it per message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, "General", NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(channel)
            }

            notificationManager.notify(defaultNotificationId, notificationBuilder.build())
        }
    }
}
