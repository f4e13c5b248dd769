/*
 * Tests the member home, MainActivity, against TestServer. open() answers event_list and waits
 * through openHome until the first tab has loaded. Each test then clicks tabs, sets the answer for
 * each tab's action first, and reads the first row of the tab's list through row(). row() lays out
 * the RecyclerView so the row's view holder exists. The tests cover the upcoming and attended
 * lists, notifications, questions, a resp 104 answer that signs the user out, late answers to tabs
 * already left, and the profile with logout.
 */
package peldator.viqaya.activewing

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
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
import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Adapters.AttendedEventAdapter
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp

@RunWith(RobolectricTestRunner::class)
class MemberHomeTest {
    private lateinit var a: MainActivity

    @Before
    fun open() {
        TestServer.reset("member")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        TestServer.answer("event_list", """{"resp":"1","error":"","data":[{"event_id":"e1","event_name":"Camp","event_desc":"",
            "e_date":"2030-01-01","e_time":"10:00","score":"5","scope":"state","scope_sp":"","image":"http://h/i","reg_close":"2029-12-30"}]}""")
        a = TestServer.openHome(MainActivity::class.java)
    }

    /** The first row of the list, once the list shows one row. */
    private fun row(id: Int): View {
        // An itemCount of 1 means the answer has reached the adapter; TestServer.row then measures
        // the list at 1080 by 1920 so row 0 gets bound.
        TestServer.idleUntil { a.findViewById<RecyclerView>(id)?.adapter?.itemCount == 1 }
        return TestServer.row(a.findViewById(id), 0)
    }

    /**
     * Null-safe, so a missing view makes the assert fail on null rather than throw.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)?.text?.toString()

    private fun click(id: Int) = a.findViewById<View>(id).performClick()

    private fun assertSignedOut() {
        // After a session end or a logout, the home finishes, starts RegisterActivity and clears
        // loggedIn; all three are checked.
        TestServer.idleUntil { a.isFinishing }
        assertEquals(RegisterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(false, SharedPrefrenceApp(a).loggedIn)
    }

    @Test
    fun upcomingEventOpensDetail() {
        val row = row(R.id.recycler_event)
        assertEquals("Camp", text(row, R.id.txt_eventname))
        row.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, intent.component!!.className)
        // The row click passes the event id and the purpose "upcoming" as intent extras.
        assertEquals("e1" to "upcoming", intent.getStringExtra("event_id") to intent.getStringExtra("purpose"))
    }

    @Test
    fun attendedEventsThenSessionEnd() {
        // sub_flag true makes the row show the sub-event's name ("Day 1") in txt_subevent.
        TestServer.answer("completed_tasks", """{"resp":"1","error":"","data":[{"event_id":"e2","event_name":"Drill","event_desc":"","e_date":"2020-01-01",
            "score":"5","image":"http://h/i","sub_flag":true,"sub_event_id":"s1","sub_event_name":"Day 1","sub_event_score":"3"}]}""")
        click(R.id.txt_attendedevent)
        // The upcoming adapter also holds one row, so the test waits for the adapter type to
        // change before reading the row.
        TestServer.idleUntil { a.findViewById<RecyclerView>(R.id.recycler_event).adapter is AttendedEventAdapter }
        assertEquals("Day 1", text(row(R.id.recycler_event), R.id.txt_subevent))

        // resp 104 on the second load of this tab must sign the user out.
        TestServer.answer("completed_tasks", """{"resp":"104","error":"Session expired"}""")
        click(R.id.txt_attendedevent)
        assertSignedOut()
    }

    @Test
    fun tabsLeftBeforeTheirAnswersDropThem() {
        // The list ends back on the events tab, so the arrived condition (events list with one
        // row) can hold once the held answers are let through.
        val tabs = listOf(R.id.txt_attendedevent, R.id.tab_events, R.id.tab_notifications, R.id.tab_questions, R.id.tab_profile, R.id.tab_events)
        val thrown = TestServer.thrownByLateAnswers(a, tabs) { a.findViewById<RecyclerView>(R.id.recycler_event)?.adapter?.itemCount == 1 }
        // An empty list means no OkHttp thread threw when answers arrived for screens already
        // left.
        assertEquals(listOf<Throwable>(), thrown)
    }

    @Test
    fun notificationsAndQuestions() {
        TestServer.answer("notifications", """{"resp":"1","error":"","data":[{"not_id":"n1","title":"Meet","description":"At six"}]}""")
        click(R.id.tab_notifications)
        assertEquals("Meet", text(row(R.id.recycler_noti), R.id.txt_title))

        // The answer field holds the string "null", as an unanswered question does.
        TestServer.answer("question", """{"resp":"1","error":"","data":[{"ques_id":"q1","ques":"Why?","answer":"null"}]}""")
        click(R.id.tab_questions)
        assertEquals("Why?", text(row(R.id.recycler_question), R.id.txt_question))
    }

    @Test
    fun profileAndLogout() {
        TestServer.answer("get_member_data", """{"resp":"1","error":"","name":"Anu","memb":"M1","image":"http://h/i","viq":"V1","score":"9",
            "mob":"9876543210","blood":"O+","dob":"2000-01-01","adrs":"Home","unit":"U","unit_id":"U1","cluster":"C","zone":"Z","dist":"Kollam","state":"Kerala"}""")
        click(R.id.tab_profile)
        // Profile fields are searched in the whole window, since they are not rows of a list.
        val screen = a.window.decorView
        TestServer.idleUntil { text(screen, R.id.txt_name) == "Anu" }
        // The membership number shows with the "Viqaya No: " prefix; mobile, district and state
        // show as given.
        assertEquals(listOf("Viqaya No: V1", "9876543210", "Kollam", "Kerala"),
            listOf(R.id.txt_membershipno, R.id.txt_mobile, R.id.txt_district, R.id.txt_state).map { text(screen, it) })

        // Logout asks for confirmation first; the positive button of that dialog is clicked on the
        // next line.
        click(R.id.txt_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertSignedOut()
    }
}
