/*
 * Checks the list of members registered for a sub-event. The screen is opened with event_id 7 and
 * sub_event_id 3, and the test checks that both ids reach the view_mem_event request. The district
 * filter label is hidden for a district user. A state user sees the label and can narrow the list
 * to one district and then widen it again.
 */
package peldator.viqaya.activewing

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import peldator.viqaya.activewing.Activities.DistrictEventRegisterdMembersActivity
import peldator.viqaya.activewing.TestServer.pickItem

@RunWith(RobolectricTestRunner::class)
class DistrictEventRegisterdMembersActivityTest {
    /**
     * Builds the screen directly from an intent that carries the two ids the activity reads.
     */
    private fun open(): DistrictEventRegisterdMembersActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DistrictEventRegisterdMembersActivity::class.java)
            .putExtra("event_id", "7").putExtra("sub_event_id", "3")
        return Robolectric.buildActivity(DistrictEventRegisterdMembersActivity::class.java, intent).setup().get()
    }

    @Test
    fun districtUserHasNoDistrictFilter() {
        TestServer.reset("district")
        assertEquals(View.GONE, open().findViewById<TextView>(R.id.txt_sort65).visibility)
    }

    @Test
    fun listsMembersAndStateUserFiltersByDistrict() {
        TestServer.reset("state")
        // Sends three members across two districts, so a filter by district leaves fewer rows than
        // the full list.
        TestServer.answer("view_mem_event", """{"resp":"1","data":[${TestServer.member("1", "Arun", "Thrissur")},
            ${TestServer.member("2", "Biju", "Palakkad")},${TestServer.member("3", "Cyril", "Thrissur")}]}""")
        TestServer.answer("get_dist_list", """{"resp":"1","data":["Thrissur","Palakkad"]}""")
        val activity = open()
        val sent = TestServer.request("view_mem_event")
        assertEquals("7", sent["event_id"])
        assertEquals("3", sent["sub_event_id"])
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_registerd_members)
        // The members and the district names come from two separate replies, so the test waits
        // until both have loaded before it sorts.
        TestServer.idleUntil { recycler.adapter!!.itemCount == 3 && activity.districts_list.size == 2 }

        val sort = activity.findViewById<TextView>(R.id.txt_sort65)
        assertEquals(View.VISIBLE, sort.visibility)
        sort.performClick()
        // With districts ["Thrissur","Palakkad"], index 2 picks Palakkad, which leaves only Biju.
        pickItem(2)
        assertEquals(listOf("Biju"), activity.temp_list.map { it.name })
        sort.performClick()
        // Index 0 comes before the district names and brings back all three rows.
        pickItem(0)
        assertEquals(3, recycler.adapter!!.itemCount)
    }
}
