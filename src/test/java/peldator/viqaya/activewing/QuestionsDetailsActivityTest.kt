/*
 * Reaches QuestionsDetailsActivity from the member home's Questions tab, then checks how the
 * screen shows an existing answer and how it submits a new one. event_list is answered with resp
 * 105, so the home's first tab finishes with no events. openQuestion waits for that request and
 * for the loading dialog to close before clicking the tab, then builds the question screen from
 * the intent the row click started.
 */
package peldator.viqaya.activewing

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Activities.MainActivity
import peldator.viqaya.activewing.Activities.QuestionsDetailsActivity

@RunWith(RobolectricTestRunner::class)
class QuestionsDetailsActivityTest {
    @Before
    fun setUp() {
        TestServer.reset("member")
        // resp 105 carries no data, so the events tab loads nothing and gets out of the way
        // quickly.
        TestServer.answer("event_list", """{"resp":"105","error":"No events"}""")
    }

    /** Member home, Questions tab, first row clicked; the screen it starts. */
    private fun openQuestion(answer: String): QuestionsDetailsActivity {
        // The answer is set before the home is built; passing "null" gives the unanswered case.
        TestServer.answer("question", """{"resp":"1","error":"","data":[{"ques_id":"3","ques":"Why?","answer":"$answer"}]}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the home has asked for events, so the loaded() check below is not satisfied
        // before any loading dialog appears.
        TestServer.request("event_list")
        TestServer.idleUntil { TestServer.loaded() }
        main.findViewById<View>(R.id.tab_questions).performClick()
        TestServer.idleUntil {
            main.findViewById<RecyclerView>(R.id.recycler_question)?.findViewHolderForAdapterPosition(0) != null
        }
        main.findViewById<RecyclerView>(R.id.recycler_question).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(QuestionsDetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun existingAnswerShownAndNewOneSubmitted() {
        val screen = openQuestion("Because")
        assertEquals("Why?", screen.findViewById<TextView>(R.id.txt_question).text.toString())
        val field = screen.findViewById<EditText>(R.id.edt_answer)
        assertEquals("Because", field.text.toString())

        TestServer.answer("answer", """{"resp":"1","error":"Answer saved"}""")
        field.setText("For good")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        // The question id from the clicked row ("3") and the typed text are posted with the stored
        // credentials.
        assertEquals(mapOf("auth" to "a1", "token" to "t1", "ques_id" to "3", "answer" to "For good"),
            TestServer.request("answer"))
        TestServer.idleUntil { TestServer.loaded() }
        assertEquals("Answer saved", TestServer.alertMessage())
    }

    @Test
    fun unansweredQuestionStartsEmptyAndEmptyAnswerIsRefused() {
        val screen = openQuestion("null")
        // The string "null" from the server shows as an empty field.
        assertEquals("", screen.findViewById<EditText>(R.id.edt_answer).text.toString())
        screen.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("Enter Answer", TestServer.alertMessage())
        // Drains every request that arrives within 300 ms of the last one. The loop ends on the
        // first empty wait, and any answer request among them fails the test.
        while (true) {
            val request = TestServer.server.takeRequest(300, TimeUnit.MILLISECONDS) ?: break
            assertNotEquals("answer", TestServer.action(request))
        }
    }
}
