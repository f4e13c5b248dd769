/*
 * Drives the event detail screen the way a member reaches it: the home list loads a canned
 * event_list answer, its first row is clicked, and the intent that click started is used to build
 * EventDetailActivity, which then asks for event_details. Each test sets the event_details answer
 * before calling openDetail, because openDetail waits until the screen shows the event name. The
 * tests then check the shown fields, the register button's label and visibility, and the
 * event_handle requests the button sends. The shared event fragment goes into both the list and
 * the detail answers, so both screens read the same values.
 */
package peldator.viqaya.activewing

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Activities.EventDetailActivity
import peldator.viqaya.activewing.Activities.MainActivity

@RunWith(RobolectricTestRunner::class)
class EventDetailActivityTest {
    /**
     * No answer is ever given for this path, so the dispatcher returns 404 for it; the first test
     * expects the placeholder drawable in the image view.
     */
    private val image = TestServer.server.url("/img.png").toString()
    /**
     * Keys without the surrounding braces, so each answer wraps them in its own object with extra
     * keys such as scope, registered or sub_flag.
     */
    private val event = """"event_id":"7","event_name":"Camp","event_desc":"Clean up","e_date":"2030-01-02",
        "e_time":"10:00","score":"5","reg_close":"2030-01-01","image":"$image""""

    @Before
    fun setUp() {
        // Signs in as a member with auth a1 and token t1, which is why the request bodies below
        // carry those values.
        TestServer.reset("member")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        TestServer.answer("event_list", """{"resp":"1","error":"","data":[{$event,"scope":"state","scope_sp":"state"}]}""")
    }

    /** Member home, optionally the Attended tab, first row clicked; the detail screen it starts, loaded. */
    private fun openDetail(attended: Boolean = false): EventDetailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_event)
        // The list answer comes back on an OkHttp thread, so the main looper is run until the
        // first row is bound.
        TestServer.idleUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        if (attended) {
            main.findViewById<View>(R.id.txt_attendedevent).performClick()
            // The Attended tab swaps the adapter, and the old list already has a row, so the wait
            // checks the adapter's class as well. Without that, the click below could hit the
            // upcoming row.
            TestServer.idleUntil { recycler.adapter?.javaClass?.simpleName == "AttendedEventAdapter" &&
                recycler.findViewHolderForAdapterPosition(0) != null }
        }
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent the row click started; building the detail screen with it passes on its
        // extras, such as the event id.
        val intent: Intent = shadowOf(main).nextStartedActivity
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java, intent).setup().get()
        // The event id from the clicked row ("7") must reach the event_details request.
        assertEquals("7", TestServer.request("event_details")["event_id"])
        TestServer.idleUntil { text(detail, R.id.txt_eventname) == "Camp" }
        return detail
    }

    private fun text(a: EventDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Waits for the loading dialog to close, then reads the alert and dismisses it. A dismissed
     * dialog gives no message, so the next alert() cannot return this one again.
     */
    private fun alert(): String {
        TestServer.idleUntil { TestServer.loaded() }
        return TestServer.alertMessage().also { ShadowDialog.getLatestDialog().dismiss() }
    }

    @Test
    fun upcomingEventShownThenRegisteredAndCancelled() {
        TestServer.answer("event_details", """{"resp":"1","error":"Camp",$event,"registered":"0"}""")
        val detail = openDetail()
        assertEquals(listOf("Clean up", "Date :2030-01-02", "Time :10:00", "Score :5", "Registration Close :2030-01-01"),
            listOf(R.id.txt_description, R.id.txt_date, R.id.txt_time, R.id.txt_score, R.id.txt_closedate).map { text(detail, it) })
        // Compares the drawable's source resource id, which is the placeholder because the image
        // URL gets a 404.
        assertEquals(R.drawable.image_placeholder,
            shadowOf(detail.findViewById<ImageView>(R.id.img_event).drawable).createdFromResId)
        val button = detail.findViewById<Button>(R.id.btn_register)
        assertEquals("Register", button.text.toString())

        TestServer.answer("event_handle", """{"resp":"1","error":"Registered"}""")
        // Registering sends action "register" with the stored credentials, and on resp 1 the label
        // flips to Cancel.
        button.performClick()
        assertEquals(mapOf("auth" to "a1", "token" to "t1", "event_id" to "7", "action" to "register"),
            TestServer.request("event_handle"))
        assertEquals("Registered", alert())
        assertEquals("Cancel", button.text.toString())

        TestServer.answer("event_handle", """{"resp":"1","error":"Cancelled"}""")
        // The same button now sends action "cancel", and on success the label flips back to
        // Register.
        button.performClick()
        assertEquals("cancel", TestServer.request("event_handle")["action"])
        assertEquals("Cancelled", alert())
        assertEquals("Register", button.text.toString())
    }

    @Test
    fun registeredMemberIsOfferedCancel() {
        TestServer.answer("event_details", """{"resp":"1","error":"Camp",$event,"registered":"1"}""")
        assertEquals("Cancel", openDetail().findViewById<Button>(R.id.btn_register).text.toString())
    }

    @Test
    fun refusedRegistrationShownAndButtonKept() {
        TestServer.answer("event_details", """{"resp":"1","error":"Camp",$event,"registered":"0"}""")
        val button = openDetail().findViewById<Button>(R.id.btn_register)
        // resp 0 shows the server's error text and leaves the label at Register.
        TestServer.answer("event_handle", """{"resp":"0","error":"Registration closed"}""")
        button.performClick()
        assertEquals("Registration closed", alert())
        assertEquals("Register", button.text.toString())
    }

    @Test
    fun attendedEventOffersNoButton() {
        // The Attended tab's list comes from completed_tasks; sub_flag false gives a row with no
        // sub-event.
        TestServer.answer("completed_tasks", """{"resp":"1","error":"","data":[{$event,"sub_flag":false,
            "sub_event_id":"0","sub_event_name":"","sub_event_score":""}]}""")
        TestServer.answer("event_details", """{"resp":"1","error":"Camp",$event,"registered":"1"}""")
        // Opened from the Attended tab, the button is hidden even though the answer says
        // registered "1".
        assertEquals(View.GONE, openDetail(attended = true).findViewById<Button>(R.id.btn_register).visibility)
    }
}
