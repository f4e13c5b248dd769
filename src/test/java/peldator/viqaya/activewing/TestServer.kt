package peldator.viqaya.activewing

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp

/**
 * One MockWebServer for the whole test run: Urls reads the base URL once, so the property is set
 * before the app's code first touches Urls. Each test gives the answers of the actions it calls.
 */
object TestServer {
    private val answers = HashMap<String, String>()
    val server = MockWebServer()
    /** While set, every answer waits for it, as on a slow line. */
    @Volatile private var gate: CountDownLatch? = null

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                gate?.await(5, TimeUnit.SECONDS)
                val body = synchronized(answers) { answers[action(request)] }
                return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
            }
        }
        server.start()
        System.setProperty("viqaya.base_url", server.url("/_APP/").toString())
    }

    /** The api.php action, or the file name for send_sms.php and the menus. */
    fun action(request: RecordedRequest): String =
        request.requestUrl!!.queryParameter("i") ?: request.requestUrl!!.pathSegments.last()

    /** Forgets earlier answers and requests, and signs in a user of the given type. */
    fun reset(userType: String) {
        synchronized(answers) { answers.clear() }
        while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) { }
        val prefs = SharedPrefrenceApp(RuntimeEnvironment.getApplication())
        prefs.auth = "a1"
        prefs.token = "t1"
        prefs.userType = userType
        prefs.loggedIn = true
    }

    fun answer(action: String, body: String) {
        synchronized(answers) { answers[action] = body }
    }

    /** Waits for the next request of that action and returns its form fields. */
    fun request(action: String): Map<String, String> {
        while (true) {
            val request = server.takeRequest(5, TimeUnit.SECONDS) ?: fail("no request for $action") as Nothing
            if (action(request) == action) {
                return request.body.readUtf8().split("&").filter { it.contains("=") }.associate {
                    val (k, v) = it.split("=", limit = 2)
                    java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, as OkHttp answers arrive on its own threads. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(10)
        }
    }

    /** The message of the latest dialog that shows one, once it is showing. */
    fun alertMessage(): String {
        idleUntil { message(ShadowDialog.getLatestDialog()) != null }
        return message(ShadowDialog.getLatestDialog())!!
    }

    /** A member as the server lists him, with every key that the app reads. */
    fun member(id: String, name: String, dist: String = "Dist") = """{"viq_id":"$id","viq":"VQ$id","name":"$name",
        "dob":"2000-01-02","adrs":"Street","mob":"98$id","blood":"O+","unit_id":"1","unit_reg":"U1","unit":"North",
        "cluster":"C","zone":"Z","dist":"$dist","state":"Kerala","score":"5"}"""

    /** A row of the list, once the list is laid out as on a screen. */
    fun row(recycler: RecyclerView, position: Int): View {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Clicks an item of the latest list dialog, android.app or AppCompat. */
    fun pickItem(position: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val list = (dialog as? android.app.AlertDialog)?.listView ?: (dialog as androidx.appcompat.app.AlertDialog).listView
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Clicks each of the home's tabs while the server holds its answers back, lets them through once
     * the screens that asked are left, and returns what OkHttp's threads threw on them.
     */
    fun thrownByLateAnswers(home: Activity, tabs: List<Int>, arrived: () -> Boolean): List<Throwable> {
        val thrown = Collections.synchronizedList(ArrayList<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown.add(e) }
        val latch = CountDownLatch(1)
        gate = latch
        try {
            for (tab in tabs) {
                home.findViewById<View>(tab).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
            latch.countDown()
            idleUntil(arrived)
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            gate = null
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        return ArrayList(thrown)
    }

    /** Builds a home and waits until its first tab has loaded, as a user does before switching tabs. */
    fun <T : Activity> openHome(cls: Class<T>): T =
        Robolectric.buildActivity(cls).setup().get().also { idleUntil { loaded() } }

    /** Whether the latest dialog is no loading one (a ProgressDialog, or CustomDialogs' layout) still showing. */
    fun loaded(): Boolean = ShadowDialog.getLatestDialog().let { it == null || !it.isShowing || !isLoading(it) }

    private fun isLoading(dialog: Dialog) =
        dialog is android.app.ProgressDialog || dialog.findViewById<View>(R.id.txt_description) != null

    private fun message(dialog: Dialog?): String? =
        if (dialog == null || !dialog.isShowing || isLoading(dialog)) null
        else dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
