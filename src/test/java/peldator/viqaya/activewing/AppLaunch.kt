package peldator.viqaya.activewing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Starts the app signed out, as a device would, against the server of -Dviqaya.base_url, and prints the
 * sign-in screen; with -Dmobile=... it posts the number and prints the screen again. Not a *Test, so
 * only run by hand (see README).
 */
@RunWith(RobolectricTestRunner::class)
class AppLaunch {
    @Test
    fun start() {
        SharedPrefrenceApp(RuntimeEnvironment.getApplication()).loggedIn = false
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        println("== Sign-in screen, server ${Urls.BASE_URL}")
        print(a.window.decorView)
        val mobile = System.getProperty("mobile") ?: return
        a.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        a.findViewById<View>(R.id.btn_submit).performClick()
        val loading = ShadowDialog.getLatestDialog()
        val end = System.currentTimeMillis() + 10000
        while (loading.isShowing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("== After posting $mobile")
        print(a.window.decorView)
        ShadowDialog.getLatestDialog().takeIf { it !== loading && it.isShowing }?.let { print(it.window!!.decorView) }
    }

    /** Prints the texts and hints of the visible views. */
    private fun print(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) println("${v.javaClass.simpleName}: ${v.text}" + if (v.hint != null) " (hint: ${v.hint})" else "")
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i))
    }
}
