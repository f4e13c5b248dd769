/*
 * Checks the tabs of DistrictMainActivity. Each test starts the home as a district user, or
 * reopens it as a state user, with two events: one upcoming and one expired. Tab clicks load each
 * fragment into frame_container, and the test waits for the list that loads. It then checks which
 * of the three header icons show, the filters, and the dialogs and intents that row taps lead to.
 * Replies are set with TestServer.answer before the click that triggers the request, and the
 * requests sent are read back afterwards.
 */
package peldator.viqaya.activewing

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Activities.SendsmsActivity
import peldator.viqaya.activewing.Activities.WebViewActivity
import peldator.viqaya.activewing.Adapters.DistrictEventAdapterr
import peldator.viqaya.activewing.Adapters.DistrictMembersAdapter
import peldator.viqaya.activewing.Fragments.AttendanceFragment
import peldator.viqaya.activewing.Fragments.DistrictMembersFragment
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp

@RunWith(RobolectricTestRunner::class)
class DistrictHomeTest {
    /**
     * The home activity under test. It is set again by open and by tests that restart it.
     */
    private lateinit var a: DistrictMainActivity

    @Before
    fun open() = open("district")

    /**
     * Resets the server for the given user type, registers Picasso's provider so event images can
     * load, and opens the home with the two-event reply.
     */
    private fun open(userType: String) {
        TestServer.reset(userType)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The two flags, upcoming and expired, are what the sort filter in the events test relies
        // on.
        TestServer.answer("list_event", """{"resp":"1","error":"","data":[
            {"event_id":"e1","event_name":"Camp","event_desc":"","e_date":"2030-01-01","score":"5","image":"http://h/i","flag":"upcoming"},
            {"event_id":"e2","event_name":"Drill","event_desc":"","e_date":"2020-01-01","score":"5","image":"http://h/i","flag":"expired"}]}""")
        a = TestServer.openHome(DistrictMainActivity::class.java)
    }

    /**
     * Waits until the recycler with this id exists and holds exactly count items, then returns it.
     */
    private fun list(id: Int, count: Int): RecyclerView {
        TestServer.idleUntil { a.findViewById<RecyclerView>(id)?.adapter?.itemCount == count }
        return a.findViewById(id)
    }

    /**
     * Finds a view with the given id inside the first row of the recycler.
     */
    private fun row(r: RecyclerView, id: Int) = TestServer.row(r, 0).findViewById<View>(id)

    private fun click(id: Int) = a.findViewById<View>(id).performClick()

    /** Which of imageview_add, img_sort, img_Options show. */
    private fun icons() = listOf(R.id.imageview_add, R.id.img_sort, R.id.img_Options).map { a.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * The latest dialog is cast to AlertDialog, so this is only used where the last dialog shown
     * is a confirmation.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Chooses an entry in the list dialog that is currently open.
     */
    private fun pick(index: Int) = TestServer.pickItem(index)

    /**
     * Returns the fragment currently shown in frame_container, which the tab clicks replace.
     */
    private fun fragment() = a.supportFragmentManager.findFragmentById(R.id.frame_container)

    @Test
    fun eventsFilteredByUpcomingAndExpired() {
        val events = list(R.id.recycler_event, 2).adapter as DistrictEventAdapterr
        // On the events tab, only img_sort shows.
        assertEquals(listOf(false, true, false), icons())
        click(R.id.img_sort)
        // Index 1 keeps upcoming events, so only Camp is left. Index 2 below keeps expired events,
        // so only Drill is left.
        pick(1)
        assertEquals(listOf("Camp"), events.list.map { it.event_name })
        click(R.id.img_sort)
        pick(2)
        assertEquals(listOf("Drill"), events.list.map { it.event_name })
    }

    @Test
    fun sortBeforeAnyEventsShowsNoneFound() {
        // Restarts the home, the one opened by @Before included, with no events, to check the
        // message the sort gives when the list is empty.
        TestServer.reset("district")
        TestServer.answer("list_event", """{"resp":"105","error":"No events"}""")
        a = TestServer.openHome(DistrictMainActivity::class.java)
        assertEquals("No Data Found", TestServer.alertMessage())
        click(R.id.img_sort)
        pick(1)
        assertEquals("No Upcoming Event Found", TestServer.alertMessage())
    }

    @Test
    fun tabsLeftBeforeTheirAnswersDropThem() {
        val tabs = listOf(R.id.tab_members, R.id.tab_notifications, R.id.tab_questions, R.id.tab_attendance, R.id.tab_profile, R.id.tab_events)
        // Switches through every tab and back to events before the earlier replies arrive, then
        // expects no throwable to be collected from those late replies.
        val thrown = TestServer.thrownByLateAnswers(a, tabs) { a.findViewById<RecyclerView>(R.id.recycler_event)?.adapter?.itemCount == 2 }
        assertEquals(listOf<Throwable>(), thrown)
    }

    @Test
    fun stateUserSearchesFiltersAndCallsMembers() {
        // Reopens the home as a state user, for whom the members tab shows only img_Options and
        // offers the district filter.
        open("state")
        TestServer.answer("members", """{"resp":"1","error":"","data":[${TestServer.member("1", "Anu", "Kollam")},${TestServer.member("2", "Biju", "Idukki")}]}""")
        TestServer.answer("get_dist_list", """{"resp":"1","error":"","data":["Kollam","Idukki"]}""")
        click(R.id.tab_members)
        val members = list(R.id.recycler_members, 2).adapter as DistrictMembersAdapter
        // For a state user on the members tab, only img_Options shows.
        assertEquals(listOf(false, false, true), icons())
        a.findViewById<EditText>(R.id.edt_search).setText("anu")
        assertEquals(listOf("Anu"), members.list.map { it.name })
        a.findViewById<EditText>(R.id.edt_search).setText("")
        // The search is cleared first so the district filter works on both members. The test also
        // waits for the district names to load, because the filter dialog lists them.
        TestServer.idleUntil { (fragment() as DistrictMembersFragment).districts_list.size == 2 }
        click(R.id.img_sortbydist)
        pick(2)
        assertEquals(listOf("Biju"), members.list.map { it.name })

        // CALL_PHONE is granted first, because the test expects the call row to start an
        // ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // After the Idukki filter only Biju's row is left, so the call goes to that member's
        // number.
        row(list(R.id.recycler_members, 1), R.id.ln_callnow).performClick()
        val call = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:982", call.action to call.data.toString())
    }

    @Test
    fun expiredSessionOnMembersSignsOut() {
        TestServer.answer("members", """{"resp":"104","error":"Session expired"}""")
        click(R.id.tab_members)
        // A resp 104 reply on the members tab should finish the home, start RegisterActivity and
        // clear the logged-in flag.
        TestServer.idleUntil { a.isFinishing }
        assertEquals(RegisterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(false, SharedPrefrenceApp(a).loggedIn)
    }

    @Test
    fun noMembersShowsServerMessage() {
        TestServer.answer("members", """{"resp":"105","error":"No members found"}""")
        click(R.id.tab_members)
        assertEquals("No members found", TestServer.alertMessage())
    }

    @Test
    fun notificationDeletedAndQuestionsListed() {
        TestServer.answer("list_notifications", """{"resp":"1","error":"","data":[{"not_id":"n1","title":"Meet","description":"","expiry":"2030-01-01"},
            {"not_id":"n2","title":"Rally","description":"","expiry":"2030-01-01"}]}""")
        TestServer.answer("delete_notifications", """{"resp":"1","error":"Deleted"}""")
        click(R.id.tab_notifications)
        val r = list(R.id.recycler_dist_not, 2)
        assertEquals(listOf(true, false, false), icons())
        // Deletes the first row (n1) and confirms it in the AlertDialog that opens.
        row(r, R.id.img_delete).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted click handler so the delete request is sent before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("n1", TestServer.request("delete_notifications")["not_id"])
        TestServer.idleUntil { r.adapter!!.itemCount == 1 }
        assertEquals("Deleted", TestServer.alertMessage())

        TestServer.answer("list_questions", """{"resp":"1","error":"","data":[{"ques_id":"q1","question":"Why?","flag":"1"}]}""")
        click(R.id.tab_questions)
        list(R.id.recycler_dist_quest, 1)
        assertEquals(listOf(true, false, false), icons())
    }

    @Test
    fun attendanceEventPickClearsEarlierSubEvent() {
        // Gives two events and one sub-event, so the test can pick an event, then a sub-event,
        // then a different event.
        TestServer.answer("list_event_slim", """{"resp":"1","error":"","data":[{"event_id":"e1","event_name":"Camp"},{"event_id":"e2","event_name":"Drill"}]}""")
        TestServer.answer("list_sub_event_slim", """{"resp":"1","error":"","data":[{"sub_event_id":"s1","event_id":"e1","event_name":"Day 1"}]}""")
        click(R.id.tab_attendance)
        TestServer.idleUntil { (fragment() as? AttendanceFragment)?.eventlist?.size == 2 }
        assertEquals(listOf(false, false, true), icons())
        click(R.id.edt_event)
        pick(0)
        // Choosing an event requests its sub-events with that event's id.
        assertEquals("e1", TestServer.request("list_sub_event_slim")["event_id"])
        TestServer.idleUntil { a.findViewById<View>(R.id.ln_subevent).visibility == View.VISIBLE }
        click(R.id.edt_subevent)
        pick(0)

        // The second event gets no sub-events (resp 105), so the sub-event row should hide.
        TestServer.answer("list_sub_event_slim", """{"resp":"105","error":"No sub-events"}""")
        click(R.id.edt_event)
        pick(1)
        TestServer.idleUntil { a.findViewById<View>(R.id.ln_subevent).visibility == View.GONE }
        // Picking another event empties the sub-event field chosen earlier.
        assertEquals("", a.findViewById<EditText>(R.id.edt_subevent).text.toString())
        click(R.id.btn_viewmem)
        val view = shadowOf(a).nextStartedActivity
        // With no sub-event chosen, "view members" sends sub_event_id "0" together with e2.
        assertEquals("e2" to "0", view.getStringExtra("event_id") to view.getStringExtra("sub_event_id"))
    }

    @Test
    fun menuOpensWebPageAndSms() {
        TestServer.answer("district.json", """[{"title":"Send SMS","url":"","isSms":true},{"title":"Help","url":"http://h/help.html","isSms":false}]""")
        // Opens the options menu twice and waits for the menu to load each time, picking Send SMS
        // first and then Help.
        for (item in 0..1) {
            click(R.id.img_Options)
            TestServer.idleUntil { TestServer.loaded() }
            pick(item)
        }
        // Drains requests from the mock server until the district.json one appears. If none comes
        // within 5 seconds, takeRequest returns null, which ends the sequence, and first throws.
        val menu = generateSequence { TestServer.server.takeRequest(5, TimeUnit.SECONDS) }.first { TestServer.action(it) == "district.json" }
        assertEquals("GET", menu.method)
        // nextStartedActivity gives back the latest started intent first, so Help, picked last,
        // comes before Send SMS.
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("Help" to "http://h/help.html", web.getStringExtra("title") to web.getStringExtra("url"))
        // The SMS entry has an empty url and isSms true, and it opens SendsmsActivity instead of a
        // web page.
        assertEquals(SendsmsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
