/*
 * Hands MyFirebaseMessagingService a data-only push message and checks that the notification it
 * posts with id 1 takes its title and text from the message's title and body keys.
 */
package peldator.viqaya.activewing

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import peldator.viqaya.activewing.Utils.MyFirebaseMessagingService

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    @Test
    fun pushMessagePostsNotification() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Title and body are sent as data entries, not as a notification payload, so the service
        // must read them from the data map.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("title", "Meeting").addData("body", "At six").build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Looks up the notification by id 1; if the service posted under another id, this lookup
        // would find nothing and the test would fail.
        val notification = shadowOf(manager).getNotification(1)
        assertEquals("Meeting", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("At six", notification.extras.getString(Notification.EXTRA_TEXT))
    }
}
