/*
 * Checks the questions tab of the district home and the screens it leads to. The setup opens the
 * home with no events, waits for the "No Data Found" alert, then switches to questions with two
 * rows. One row has flag 1 (active) and the other flag 0 (inactive). The tests press the row
 * buttons and check the requests sent and the text of each row. They also open the answers screen
 * and the ask-question screen. The alert text shown after each reply works as the signal that the
 * reply has been handled.
 */
package peldator.viqaya.activewing

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import peldator.viqaya.activewing.Activities.AddQuestionDistrictActivity
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.Activities.ViewAnswerDistrictActivity

@RunWith(RobolectricTestRunner::class)
class DistrictQuestionsTest {
    /**
     * Reopened for each test by the setup. Both AddQuestion and the answers screen are started
     * from it.
     */
    lateinit var home: DistrictMainActivity
    lateinit var recycler: RecyclerView

    @Before
    fun openQuestionsTab() {
        TestServer.reset("district")
        TestServer.answer("list_event", """{"resp":"105","error":"No events"}""")
        TestServer.answer("list_questions", """{"resp":"1","error":"ok","data":[
            {"ques_id":"7","question":"Who leads?","flag":"1"},{"ques_id":"8","question":"When to meet?","flag":"0"}]}""")
        // Builds the home directly, so the events request goes out at start and is answered with
        // resp 105.
        home = Robolectric.buildActivity(DistrictMainActivity::class.java).setup().get()
        // Waits for the empty-events alert so that reply is handled before the tab is switched.
        waitAlert("No Data Found")
        home.findViewById<View>(R.id.tab_questions).performClick()
        // The recycler only exists once the questions fragment is shown, so the test waits for it
        // and for both rows.
        TestServer.idleUntil { home.findViewById<RecyclerView?>(R.id.recycler_dist_quest)?.adapter?.itemCount == 2 }
        recycler = home.findViewById(R.id.recycler_dist_quest)
    }

    /**
     * Polls until the latest dialog is showing and its message equals the given text.
     */
    private fun waitAlert(message: String) = TestServer.idleUntil {
        val d = ShadowDialog.getLatestDialog()
        d != null && d.isShowing && d.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
    }

    /**
     * Reads row i of whichever list recycler currently points to.
     */
    private fun row(i: Int) = TestServer.row(recycler, i)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun rowsShowQuestionAndState() {
        // Flag "1" shows as "Status : Active" with a Deactivate button. Flag "0" shows as Inactive
        // with Activate.
        assertEquals("Who leads?", text(row(0), R.id.txt_question))
        assertEquals("Status : Active", text(row(0), R.id.txt_status))
        assertEquals("Deactivate", text(row(0), R.id.btn_status))
        assertEquals("When to meet?", text(row(1), R.id.txt_question))
        assertEquals("Status : Inactive", text(row(1), R.id.txt_status))
        assertEquals("Activate", text(row(1), R.id.btn_status))
    }

    @Test
    fun activateAndDeactivateTurnTheRow() {
        TestServer.answer("activate_question", """{"resp":"1","error":"Question activated"}""")
        TestServer.answer("deactivate_question", """{"resp":"1","error":"Question deactivated"}""")
        // Row 1 is inactive, so its button sends activate_question with ques_id 8 and then flips
        // the row to Active.
        row(1).findViewById<Button>(R.id.btn_status).performClick()
        assertEquals("8", TestServer.request("activate_question")["ques_id"])
        waitAlert("Question activated")
        // The same row now offers Deactivate, which shows the adapter updates the row in place.
        assertEquals("Deactivate", text(row(1), R.id.btn_status))
        assertEquals("Status : Active", text(row(1), R.id.txt_status))

        row(0).findViewById<Button>(R.id.btn_status).performClick()
        assertEquals("7", TestServer.request("deactivate_question")["ques_id"])
        waitAlert("Question deactivated")
        assertEquals("Activate", text(row(0), R.id.btn_status))
        assertEquals("Status : Inactive", text(row(0), R.id.txt_status))
    }

    @Test
    fun deleteConfirmedRemovesTheRow() {
        TestServer.answer("delete_question", """{"resp":"1","error":"Question deleted"}""")
        // Tapping delete on row 0 opens a confirmation, and the positive button goes ahead.
        row(0).findViewById<View>(R.id.img_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the click handler so delete_question is sent before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("7", TestServer.request("delete_question")["ques_id"])
        waitAlert("Question deleted")
        // Only question 8 is left, so row 0 now shows "When to meet?".
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals("When to meet?", text(row(0), R.id.txt_question))
    }

    @Test
    fun tapOnRowListsItsAnswers() {
        TestServer.answer("view_answers_a_quest", """{"resp":"1","error":"ok","data":[{"answer":"On Sunday","viq":"VIQ12",
            "name":"Ravi","unit":"U1","cluster":"C1","zone":"Z1","district":"Kollam"}]}""")
        // Tapping row 1 opens the answers screen for question 8, with its text as the header.
        row(1).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ViewAnswerDistrictActivity::class.java.name, intent.component!!.className)
        val answers = Robolectric.buildActivity(ViewAnswerDistrictActivity::class.java, intent).setup().get()
        assertEquals("8", TestServer.request("view_answers_a_quest")["ques_id"])
        assertEquals("When to meet?", text(answers.findViewById(android.R.id.content), R.id.txt_headername))
        // recycler is pointed at the answers list so row reads answers from here on.
        recycler = answers.findViewById(R.id.recycler_answers)
        TestServer.idleUntil { recycler.adapter!!.itemCount == 1 }
        assertEquals("On Sunday", text(row(0), R.id.txt_answer))
        assertEquals("Answered By : Ravi", text(row(0), R.id.txt_answerdby))
    }

    @Test
    fun noAnswersShowsNoDataFound() {
        TestServer.answer("view_answers_a_quest", """{"resp":"105","error":"No answers"}""")
        row(0).performClick()
        // With a resp 105 reply, the answers screen shows the same "No Data Found" alert.
        Robolectric.buildActivity(ViewAnswerDistrictActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        waitAlert("No Data Found")
    }

    private fun openAsk(): AddQuestionDistrictActivity {
        // The add icon is read from a static field on DistrictMainActivity. On the questions tab
        // it starts AddQuestionDistrictActivity.
        DistrictMainActivity.imageview_add!!.performClick()
        val intent: Intent = shadowOf(home).nextStartedActivity
        assertEquals(AddQuestionDistrictActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AddQuestionDistrictActivity::class.java, intent).setup().get()
    }

    @Test
    fun emptyQuestionIsRefused() {
        val ask = openAsk()
        // With an empty field, the alert shows and no ask_questions request is made.
        ask.findViewById<Button>(R.id.btn_ask).performClick()
        assertEquals("Enter Question", TestServer.alertMessage())
    }

    @Test
    fun sentQuestionIsPostedAndFieldCleared() {
        TestServer.answer("ask_questions", """{"resp":"1","error":"Question added"}""")
        val ask = openAsk()
        ask.findViewById<EditText>(R.id.edt_question).setText("Where is the camp?")
        ask.findViewById<Button>(R.id.btn_ask).performClick()
        assertEquals("Where is the camp?", TestServer.request("ask_questions")["question"])
        waitAlert("Question added")
        // After the reply, the question field is emptied.
        assertEquals("", ask.findViewById<EditText>(R.id.edt_question).text.toString())
    }
}
