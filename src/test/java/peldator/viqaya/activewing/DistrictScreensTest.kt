/*
 * Checks the district screens reached from event rows, from the members tab and from the
 * attendance tab. Each test starts with one upcoming event, id 7, and a chain of clicks leads to
 * the screen under test. The steps are: event row, then event details and its sub-event list, then
 * the registered or attended member screens. The tests check the ids sent in each form and the
 * text shown. The helpers wait for lists to fill and check that each click starts the expected
 * activity before building it from that intent.
 */
package peldator.viqaya.activewing

import android.app.Activity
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
import peldator.viqaya.activewing.Activities.DistrcitEventDetailsActivity
import peldator.viqaya.activewing.Activities.DistrictAttendedunattendedmembersActivity
import peldator.viqaya.activewing.Activities.DistrictEventRegisterdMembersActivity
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.Activities.MemberDetailsActivity
import peldator.viqaya.activewing.Activities.ViewRegisterdMembersineventActivity
import peldator.viqaya.activewing.Fragments.AttendanceFragment

@RunWith(RobolectricTestRunner::class)
class DistrictScreensTest {
    @Before
    fun setUp() {
        // Registers Picasso's provider so event images can be loaded during the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        TestServer.reset("district")
        // The single event carries id 7, which must come back as event_id in every later request.
        TestServer.answer("list_event", list("""{"event_id":"7","event_name":"Camp","event_desc":"Hills","e_date":"2030-01-01",
            "score":"10","image":"http://localhost:9/e.png","flag":"upcoming"}"""))
    }

    /**
     * Wraps the given JSON objects in a resp 1 reply as its data array. For example, list(a, b)
     * gives data:[a,b].
     */
    private fun list(vararg items: String) = """{"resp":"1","error":"ok","data":[${items.joinToString(",")}]}"""

    private fun home() = TestServer.openHome(DistrictMainActivity::class.java)

    private fun text(parent: Activity, id: Int) = parent.findViewById<TextView>(id).text.toString()

    /**
     * Waits until the list has at least one item, then returns the view of its first row.
     */
    private fun firstRow(recycler: RecyclerView): View {
        TestServer.idleUntil { (recycler.adapter?.itemCount ?: 0) > 0 }
        return TestServer.row(recycler, 0)
    }

    /**
     * Takes the intent the from activity last started, checks it targets cls, and builds that
     * activity from it so its extras arrive.
     */
    private fun <T : Activity> start(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }


    /**
     * Sets up the event details reply with one sub-event, id 3, then opens the details screen from
     * the first event row.
     */
    private fun eventDetails(): DistrcitEventDetailsActivity {
        TestServer.answer("view_event_detail", """{"resp":"1","error":"ok","event_id":"7","event_name":"Camp",
            "event_desc":"Hills","e_date":"2030-01-01","e_time":"08:00","score":"10","reg_close":"2029-12-30",
            "image":"http://localhost:9/e.png","scope":"district","data":[{"sub_event_id":"3","event_id":"7",
            "sub_event_name":"Run","event_desc":"5 km","e_date":"2030-01-01","e_time":"09:00","score":"4"}]}""")
        val home = home()
        firstRow(home.findViewById(R.id.recycler_event)).performClick()
        return start(home, DistrcitEventDetailsActivity::class.java)
    }

    /**
     * Goes through event details to the attended/unattended screen of sub-event 3.
     */
    private fun attendedScreen(): DistrictAttendedunattendedmembersActivity {
        val details = eventDetails()
        firstRow(details.findViewById(R.id.recycler_subevents)).findViewById<View>(R.id.btn_viewatmemebers).performClick()
        return start(details, DistrictAttendedunattendedmembersActivity::class.java)
    }

    @Test
    fun eventRowShowsDetailsAndSubEventsWhoseButtonsOpenMemberScreens() {
        val details = eventDetails()
        // The details request carries the id of the event row that was tapped.
        assertEquals("7", TestServer.request("view_event_detail")["event_id"])
        val row = firstRow(details.findViewById(R.id.recycler_subevents))
        assertEquals(listOf("Camp", "Hills", "Event Date : 2030-01-01", "Event Time : 08:00", "Score : 10"),
            listOf(R.id.txt_eventname, R.id.txt_desc, R.id.txt_date, R.id.txt_time, R.id.txt_score).map { text(details, it) })
        assertEquals("Run", row.findViewById<TextView>(R.id.txt_subeventname).text.toString())
        // Both sub-event buttons must pass event 7 and sub-event 3 on to their screens.
        for ((button, screen) in listOf(R.id.btn_viewregmembers to DistrictEventRegisterdMembersActivity::class.java,
                R.id.btn_viewatmemebers to DistrictAttendedunattendedmembersActivity::class.java)) {
            row.findViewById<View>(button).performClick()
            val intent = shadowOf(details).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(listOf("7", "3"), listOf(intent.getStringExtra("event_id"), intent.getStringExtra("sub_event_id")))
        }
    }

    @Test
    fun tabsListAttendedAndUnattendedMembers() {
        // One attended and two unattended members, so the tab switch can be seen in the row count.
        TestServer.answer("view_attended_mem", list(TestServer.member("11", "Anu")))
        TestServer.answer("view_unattended_mem", list(TestServer.member("12", "Binu"), TestServer.member("13", "Chinnu")))
        val screen = attendedScreen()
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler_members)
        assertEquals("Anu", firstRow(recycler).findViewById<TextView>(R.id.txt_name).text.toString())
        val form = TestServer.request("view_attended_mem")
        assertEquals(listOf("7", "3"), listOf(form["event_id"], form["sub_event_id"]))
        screen.findViewById<View>(R.id.tab_unattended).performClick()
        // Switching to the unattended tab fills the same recycler with the other reply, so Binu is
        // now first and the count is 2.
        assertEquals("Binu", firstRow(recycler).findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals(2, recycler.adapter!!.itemCount)
        assertEquals("3", TestServer.request("view_unattended_mem")["sub_event_id"])
    }

    @Test
    fun noUnattendedMemberShowsServerErrorAndEmptyList() {
        TestServer.answer("view_attended_mem", list(TestServer.member("11", "Anu")))
        // A resp 105 reply for unattended members should show its error text.
        TestServer.answer("view_unattended_mem", """{"resp":"105","error":"Everyone attended"}""")
        val screen = attendedScreen()
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler_members)
        firstRow(recycler)
        screen.findViewById<View>(R.id.tab_unattended).performClick()
        assertEquals("Everyone attended", TestServer.alertMessage())
        // The list is emptied, so Anu from the attended tab does not stay on screen.
        assertEquals(0, recycler.adapter!!.itemCount)
    }

    @Test
    fun membersRowOpensMemberDetails() {
        TestServer.answer("members", list(TestServer.member("11", "Anu")))
        // substring(1) drops the opening brace of the member object, so its fields join the
        // resp/error object as one flat reply.
        TestServer.answer("member_data", """{"resp":"1","error":"ok",""" + TestServer.member("11", "Anu").substring(1))
        val home = home()
        home.findViewById<View>(R.id.tab_members).performClick()
        // The members recycler only exists after the tab's fragment is shown.
        TestServer.idleUntil { home.findViewById<View>(R.id.recycler_members) != null }
        firstRow(home.findViewById(R.id.recycler_members)).performClick()
        val details = start(home, MemberDetailsActivity::class.java)
        assertEquals("11", TestServer.request("member_data")["viq_id"])
        TestServer.idleUntil { text(details, R.id.txt_name) == "Anu" }
        assertEquals(listOf("Mobile : 9811", "Unit : North", "State : Kerala"),
            listOf(R.id.txt_mobile, R.id.txt_unit, R.id.txt_state).map { text(details, it) })
    }

    @Test
    fun attendanceTabListsRegisteredAndMarksOneAttended() {
        TestServer.answer("list_event_slim", list("""{"event_id":"7","event_name":"Camp"}"""))
        TestServer.answer("list_sub_event_slim", list("""{"sub_event_id":"3","event_id":"7","event_name":"Run"}"""))
        TestServer.answer("view_mem_event", list(TestServer.member("11", "Anu")))
        TestServer.answer("attendance", """{"resp":"1","error":"Attendance marked"}""")
        val home = home()
        home.findViewById<View>(R.id.tab_attendance).performClick()
        // The fragment and its event list load after the tab click, so the test waits until events
        // are present before picking one.
        TestServer.idleUntil {
            (home.supportFragmentManager.findFragmentById(R.id.frame_container) as? AttendanceFragment)?.eventlist?.isNotEmpty() == true
        }
        val fragment = home.supportFragmentManager.findFragmentById(R.id.frame_container) as AttendanceFragment
        home.findViewById<View>(R.id.edt_event).performClick()
        TestServer.pickItem(0)
        // The sub-event list loads after the event pick, and the picker can only offer it once it
        // has loaded.
        TestServer.idleUntil { fragment.subEventlist.isNotEmpty() }
        home.findViewById<View>(R.id.edt_subevent).performClick()
        TestServer.pickItem(0)
        home.findViewById<View>(R.id.btn_viewmem).performClick()
        val screen = start(home, ViewRegisterdMembersineventActivity::class.java)
        val row = firstRow(screen.findViewById(R.id.recycler_members))
        assertEquals("Anu", row.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("3", TestServer.request("view_mem_event")["sub_event_id"])
        // Marking a member as attended posts event 7, sub-event 3 and that member's viq_id.
        row.findViewById<View>(R.id.btn_attended).performClick()
        // auth and token are left out, so only the attendance fields are compared.
        assertEquals(mapOf("event_id" to "7", "sub_event_id" to "3", "viq_id" to "11"),
            TestServer.request("attendance").filterKeys { it != "auth" && it != "token" })
        assertEquals("Attendance marked", TestServer.alertMessage())
    }
}
