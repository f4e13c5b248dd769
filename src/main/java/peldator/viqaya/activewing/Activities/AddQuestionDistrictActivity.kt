package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.activity_add_question_district.*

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

class AddQuestionDistrictActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_question_district)
        initonClick()
    }

    fun initonClick() {
        txt_headername.text = "Ask Question"
        img_back.setOnClickListener { onBackPressed() }
        btn_ask.setOnClickListener {
            if (edt_question.text.toString().isEmpty()) {
                showAlert("SORRY", "Enter Question")
            } else {
                askQuestion(edt_question.text.toString())
            }
        }
    }

    fun askQuestion(question: String) {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val formBody =
            FormBody.Builder().add("auth", SharedPrefrenceApp(this).auth!!).add("token", SharedPrefrenceApp(this).token!!)
                .add("question", question)
                .build()
        val request = Request.Builder()
            .url(Urls.ASK_QUESTION)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(btn_ask, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val newresponse = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("ask_question_resp", newresponse)
                    try {
                        val json_resp = JSONObject(newresponse)
                        if (json_resp.getString("resp") == "1") {
                            showAlert("SUCCESS", json_resp.getString("error"))
                            // Cleared only on success, so the user can retry after a refusal.
                            edt_question.text.clear()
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
