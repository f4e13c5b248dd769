/*
 * Lets the member read one question and submit an answer to it. onCreate reads the question id,
 * the question text and any earlier answer from the launching intent, and puts that answer in the
 * answer box. The submit button posts a non-empty answer, with the stored auth and token, to the
 * answer endpoint. The reply arrives on an OkHttp worker thread and is passed to the UI thread,
 * which closes the progress dialog and shows the server's message in an alert.
 */
package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.activity_questions_details.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.CustomDialogs
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Shows one question with the member's answer, which he can write or replace and submit.
 */
class QuestionsDetailsActivity : AppCompatActivity() {

    /**
     * Set from the "id" extra in onCreate before any submit can run; submitAnswer sends it as
     * ques_id.
     */
    var ques_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions_details)
        // The !! makes a launch without an "id" extra throw here, before the screen can be used.
        ques_id = intent.getStringExtra("id")!!
        txt_headername.text = "Question"
        img_back.setOnClickListener { onBackPressed() }
        txt_question.text = intent.getStringExtra("question")
        // The list sends the text "null" when the member has not answered yet.
        val answer = intent.getStringExtra("answer")
        if (answer != "null") {
            edt_answer.setText(answer)
        }
        btn_submit.setOnClickListener {
            // Only an empty box is refused; text made only of spaces passes this check and is sent
            // as it is.
            if (edt_answer.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter Answer")
            } else {
                submitAnswer(edt_answer.text.toString())
            }
        }
    }

    fun submitAnswer(answer: String) {
        val progressDialog = Dialog(this)
        // Both callbacks below dismiss this dialog on the UI thread once the request ends.
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("ques_id", ques_id)
            .add("answer", answer)
            .build()
        val request = Request.Builder()
            .url(Urls.ANSWER_QUESTIONS)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(btn_submit, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the worker thread, because string() does network I/O;
                // only the finished text is handed to runOnUiThread.
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("answer_resp", resp)
                    try {
                        val json_resp = JSONObject(resp)
                        // Success and refusal both take their text from the "error" field, and
                        // only the alert title differs; a missing field or a body that is not JSON
                        // ends in the catch.
                        if (json_resp.getString("resp") == "1") {
                            showAlert("SUCCESS", json_resp.getString("error"))
                        } else {
                            showAlert("SORRY", json_resp.getString("error"))
                        }
                    } catch (e: Exception) {
                        showAlert("SORRY", "Internal Error")
                    }
                }
            }
        })
    }

    fun showAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }
}
