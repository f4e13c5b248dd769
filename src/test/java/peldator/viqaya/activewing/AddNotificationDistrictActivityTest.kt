/*
 * Checks the district screen for adding a notification. The test starts from the notifications tab
 * of the district home and follows the add icon into AddNotificationDistrictActivity. It checks
 * three things there: an empty title is refused, the date picker fills the date field, and the
 * send request carries the typed fields and clears the form. The home screen is set up with empty
 * event and notification lists, so only the send_notifications reply matters.
 */
package peldator.viqaya.activewing

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Activities.AddNotificationDistrictActivity
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.TestServer.alertMessage

@RunWith(RobolectricTestRunner::class)
class AddNotificationDistrictActivityTest {
    @Test
    fun refusesEmptyTitleThenSendsAndClears() {
        // The home screen loads events on start, so list_event gets a resp 105 reply here to let
        // it open with an empty list.
        TestServer.reset("district")
        TestServer.answer("list_event", """{"resp":"105","error":"No events"}""")
        TestServer.answer("list_notifications", """{"resp":"105","error":"No notifications"}""")
        TestServer.answer("send_notifications", """{"resp":"1","error":"Notification sent"}""")
        val home = TestServer.openHome(DistrictMainActivity::class.java)
        home.findViewById<TextView>(R.id.tab_notifications).performClick()
        // The tab switch posts work to the main looper, and the add icon only acts after that work
        // has run.
        shadowOf(home.mainLooper).idle()
        home.findViewById<ImageView>(R.id.imageview_add).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(AddNotificationDistrictActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(AddNotificationDistrictActivity::class.java, intent).setup().get()

        // Nothing has been typed yet, so the click shows the "Enter Title" alert instead of
        // sending.
        activity.findViewById<Button>(R.id.btn_sendnoti).performClick()
        assertEquals("Enter Title", alertMessage())

        val title = activity.findViewById<EditText>(R.id.edt_not_title)
        val date = activity.findViewById<EditText>(R.id.edt_not_date)
        title.setText("Meeting")
        activity.findViewById<EditText>(R.id.edt_not_description).setText("Hall at six")
        date.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at zero, so (2027, 0, 15) is 15 January 2027. The field shows it
        // as 15-01-2027 and the request sends it as 2027-01-15.
        picker.updateDate(2027, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the positive-button callback run before the field text is read.
        shadowOf(activity.mainLooper).idle()
        assertEquals("15-01-2027", date.text.toString())

        activity.findViewById<Button>(R.id.btn_sendnoti).performClick()
        val sent = TestServer.request("send_notifications")
        assertEquals("Meeting", sent["title"])
        assertEquals("Hall at six", sent["desc"])
        assertEquals("2027-01-15", sent["expiry"])
        assertEquals("Notification sent", alertMessage())
        // After a successful send, the title and date fields are both emptied.
        assertEquals("", title.text.toString())
        assertEquals("", date.text.toString())
    }
}
