/*
 * Drives SendsmsActivity as a district user. setUp answers the district, event and sub-event lists
 * and the send_sms.php post. The tests then open the target, event and sub-event fields and pick
 * entries from the list dialogs those fields show. The first test walks through the checks in the
 * order the screen reports them and ends with the form that is sent. The second checks that
 * picking another event clears the sub-event already chosen.
 */
package peldator.viqaya.activewing

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import peldator.viqaya.activewing.Activities.SendsmsActivity
import peldator.viqaya.activewing.TestServer.alertMessage
import peldator.viqaya.activewing.TestServer.pickItem

@RunWith(RobolectricTestRunner::class)
class SendsmsActivityTest {
    @Before
    fun setUp() {
        // A district user, signed in with auth a1 and token t1.
        TestServer.reset("district")
        TestServer.answer("get_dist_list", """{"resp":"1","data":["Thrissur","Palakkad"]}""")
        TestServer.answer("list_event_slim", """{"resp":"1","data":[{"event_id":"7","event_name":"Camp"}]}""")
        TestServer.answer("list_sub_event_slim", """{"resp":"1","data":[{"sub_event_id":"3","event_id":"7","event_name":"Day 1"}]}""")
        // Keyed by file name, since TestServer.action falls back to the last path segment when
        // there is no i parameter.
        TestServer.answer("send_sms.php", """{"resp":"1","error":"SMS sent to 2 members"}""")
    }

    @Test
    fun validatesInOrderThenSendsPickedEventAndSubEvent() {
        val activity = Robolectric.buildActivity(SendsmsActivity::class.java).setup().get()
        // The event list loads asynchronously, so the test waits for it before picking an event.
        TestServer.idleUntil { activity.eventlist.size == 1 }
        val send = activity.findViewById<Button>(R.id.btn_sendsms)
        send.performClick()
        assertEquals("Select Target", alertMessage())

        activity.findViewById<EditText>(R.id.edt_target).performClick()
        // With target item 1 picked, the screen asks for a district, as the next alert shows.
        pickItem(1)
        send.performClick()
        assertEquals("Select District", alertMessage())

        activity.findViewById<EditText>(R.id.edt_target).performClick()
        // Target item 2 is posted below as target "3" with an empty district, and it needs an
        // event and a sub-event instead.
        pickItem(2)
        activity.findViewById<EditText>(R.id.edt_event).performClick()
        pickItem(0)
        // Picking an event requests its sub-events, and the test waits for them before picking
        // one.
        TestServer.idleUntil { activity.subEventlist.size == 1 }
        send.performClick()
        assertEquals("Select Sub Event", alertMessage())

        activity.findViewById<EditText>(R.id.edt_subevent).performClick()
        pickItem(0)
        val message = activity.findViewById<EditText>(R.id.edt_message)
        // 161 characters, one over the 160 limit the alert names.
        message.setText("x".repeat(161))
        send.performClick()
        assertEquals("Maximum Message Character Count Is 160", alertMessage())

        message.setText("Camp starts at six")
        send.performClick()
        val sent = TestServer.request("send_sms.php")
        // The whole form as posted: target, message, empty district, and the picked event and
        // sub-event ids.
        assertEquals(mapOf("auth" to "a1", "token" to "t1", "target" to "3", "message" to "Camp starts at six",
            "district" to "", "event_id" to "7", "sub_event_id" to "3"), sent)
        assertEquals("SMS sent to 2 members", alertMessage())
    }

    @Test
    fun pickingAnotherEventDropsTheEarlierSubEvent() {
        TestServer.answer("list_event_slim", """{"resp":"1","data":[{"event_id":"7","event_name":"Camp"},{"event_id":"8","event_name":"Drill"}]}""")
        val activity = Robolectric.buildActivity(SendsmsActivity::class.java).setup().get()
        TestServer.idleUntil { activity.eventlist.size == 2 }
        activity.findViewById<EditText>(R.id.edt_target).performClick()
        pickItem(2)
        activity.findViewById<EditText>(R.id.edt_event).performClick()
        pickItem(0)
        // The first pick requests sub-events for event 7.
        assertEquals("7", TestServer.request("list_sub_event_slim")["event_id"])
        TestServer.idleUntil { activity.subEventlist.size == 1 }
        activity.findViewById<EditText>(R.id.edt_subevent).performClick()
        pickItem(0)

        activity.findViewById<EditText>(R.id.edt_event).performClick()
        pickItem(1)
        assertEquals("8", TestServer.request("list_sub_event_slim")["event_id"])
        // After the new pick requests event 8's sub-events, the sub-event field is blank and the
        // selected id is back to "0", so sending asks for a sub-event again.
        assertEquals("" to "0", activity.findViewById<EditText>(R.id.edt_subevent).text.toString() to activity.selectedSubEventId)
        activity.findViewById<Button>(R.id.btn_sendsms).performClick()
        assertEquals("Select Sub Event", alertMessage())
    }
}
