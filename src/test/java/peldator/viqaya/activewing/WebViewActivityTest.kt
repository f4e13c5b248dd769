/*
 * Opens WebViewActivity with a title and URL in its intent extras, then checks the header text and
 * the URL the WebView loaded. The second test hands the WebView's download listener a file type no
 * app handles and expects a toast that says so.
 */
package peldator.viqaya.activewing

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import peldator.viqaya.activewing.Activities.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun showsTitleAndLoadsUrl() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "Help").putExtra("url", "http://localhost/help.html")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("Help", activity.findViewById<TextView>(R.id.txt_headername).text.toString())
        // lastLoadedUrl is the URL most recently passed to loadUrl.
        assertEquals("http://localhost/help.html", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun downloadThatNoAppOpensIsToldOf() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "Help").putExtra("url", "http://localhost/help.html")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Makes startActivity throw when no activity resolves the intent, which is the case the
        // screen must report.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(activity.findViewById<WebView>(R.id.webview)).downloadListener
            .onDownloadStart("http://localhost/file.xyz", "", "", "application/x-xyz", 1L)
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast())
    }
}
