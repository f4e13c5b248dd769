/*
 * Shows a web page whose address and header title arrive as intent extras. Link navigation stays
 * inside the WebView, while file downloads are passed to another app. MyBrowser makes each clicked
 * link load in the same view, and the back arrow leaves the screen.
 */
package peldator.viqaya.activewing.Activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_web_view.*

import peldator.viqaya.activewing.R

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initViews()
        initonClick()
    }

    fun initViews() {
        txt_headername.text = intent.getStringExtra("title")
        webview.webViewClient = MyBrowser()
        webview.settings.loadsImagesAutomatically = true
        // JavaScript is switched on for every page loaded in this view, including links followed
        // through MyBrowser.
        webview.settings.javaScriptEnabled = true
        webview.loadUrl(intent.getStringExtra("url"))

        // A download goes to whichever app handles ACTION_VIEW. If none can, a message says so.
        webview.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            // Downloads are handed to an external app
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No app can open this file", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun initonClick() {
        img_back.setOnClickListener { onBackPressed() }
    }

    /**
     * Declared as a nested, not inner, class, so it has no reference to the activity and works
     * only through the WebView passed in.
     */
    private class MyBrowser : WebViewClient() {

        /**
         * Loading the URL itself and returning true keeps the page in this WebView instead of
         * opening an external browser.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

}
