/*
 * Turns each incoming Firebase data message into a local notification. onMessageReceived reads the
 * title and body entries from the message's data map and passes them to the top-level
 * createNotification. That function makes sure a notification channel exists on Android O and
 * later, then posts the notification.
 */
package peldator.viqaya.activewing.Utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Both data keys must be present. A message that lacks either title or body throws here,
        // before any notification is made.
        Log.e("notification_data",remoteMessage.data["body"]!!)
        createNotification(this, remoteMessage.data["title"]!!,remoteMessage.data["body"]!!)
    }
}

fun createNotification(context: Context, title: String, body: String) {
    val channelId = "101"
    var alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    var notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Notification"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The channel is registered on every call. Registering an ID that already exists does
            // not add a second channel. This ID must match the one given to the builder, or the
            // notification has no channel on Android O and later.
            val channel = NotificationChannel(channelId, name, importance)
            channel.enableLights(true)
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

    // Create the notification
    var builder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
        .setContentTitle(title)
        .setAutoCancel(true)
        .setSound(alarmSound)
        .setContentText(body)
        .setWhen(System.currentTimeMillis())
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .build()
    // Because the ID is fixed at 1, each new notification replaces the previous one rather than
    // stacking.
    notificationManager.notify(1, builder)

}
