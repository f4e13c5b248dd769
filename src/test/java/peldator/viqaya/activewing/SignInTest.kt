/*
 * Tests sign-in on RegisterActivity. The tests cover the local check on an empty mobile number,
 * the mobile-then-OTP flow against user_reg and otp_validate that stores the returned auth and
 * token, and the redirect a signed-in state user gets at once. signOut runs after reset, so each
 * test starts at the mobile step unless it signs in again.
 */
package peldator.viqaya.activewing

import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import peldator.viqaya.activewing.Activities.MainActivity
import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Builds a new preferences object on each read, so the asserts see what the app wrote.
     */
    private val prefs get() = SharedPrefrenceApp(RuntimeEnvironment.getApplication())

    @Before
    fun signOut() {
        TestServer.reset("member")
        // reset signs the user in; only the loggedIn flag is undone, so auth a1 and token t1 stay.
        prefs.loggedIn = false
    }

    private fun submit(a: RegisterActivity, id: Int, text: String) {
        a.findViewById<EditText>(id).setText(text)
        a.findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun emptyMobileRefused() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        submit(a, R.id.edt_mobile, "")
        assertEquals("Enter Mobile Number", TestServer.alertMessage())
    }

    @Test
    fun mobileThenOtpOpensMemberHome() {
        TestServer.answer("user_reg", """{"resp":"1","error":"OTP sent"}""")
        TestServer.answer("otp_validate", """{"resp":"0","error":"Wrong OTP"}""")
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        submit(a, R.id.edt_mobile, "9876543210")
        // The loading dialog uses the custom layout with txt_description, and it is checked while
        // the request is still in flight.
        assertEquals("Please Wait...", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_description).text.toString())
        assertEquals("9876543210", TestServer.request("user_reg")["mobile"])
        // The OTP section appears only after user_reg has answered.
        TestServer.idleUntil { a.findViewById<View>(R.id.ln_otp).visibility == View.VISIBLE }

        submit(a, R.id.edt_otp, "0000")
        // A wrong OTP shows the server's error, posts the same mobile number again, and leaves the
        // user signed out.
        assertEquals("Wrong OTP", TestServer.alertMessage())
        assertEquals("9876543210", TestServer.request("otp_validate")["mobile"])
        assertEquals(false, prefs.loggedIn)

        // A member type in the answer leads to MainActivity, and the returned auth and token
        // replace a1 and t1.
        TestServer.answer("otp_validate", """{"resp":"1","auth":"A9","token":"T9","type":"member","district":"Kollam","error":"OK"}""")
        submit(a, R.id.edt_otp, "1234")
        assertEquals("1234", TestServer.request("otp_validate")["otp"])
        TestServer.idleUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(listOf("A9", "T9", true), listOf(prefs.auth, prefs.token, prefs.loggedIn))
    }

    @Test
    fun signedInStateUserGoesToDistrictHome() {
        // reset leaves the user signed in as state type, and building the screen starts
        // DistrictMainActivity straight away.
        TestServer.reset("state")
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        assertEquals(DistrictMainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
