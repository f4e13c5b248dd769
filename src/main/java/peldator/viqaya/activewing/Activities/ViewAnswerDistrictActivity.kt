/*
 * Shows every answer given to one question. onCreate sets up a vertical list backed by this
 * activity's own list, then requests the answers with the stored auth and token. On a successful
 * reply the rows are added to that same list and the adapter is told to redraw; any other reply
 * becomes an alert. The adapter keeps a reference to list, so the list must be changed in place
 * and not replaced.
 */
package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.activity_view_answer_district.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.Adapters.ViewAnswerDistrictAdapter
import peldator.viqaya.activewing.DataModel.DistrictAnswerModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.CustomDialogs
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Shows the answers given to one question. The extras carry ques_id and the question, which is
 * shown in the header.
 */
class ViewAnswerDistrictActivity : AppCompatActivity() {

    /**
     * Shared with ViewAnswerDistrictAdapter from onCreate on; getAnswers fills it and the adapter
     * reads it.
     */
    var list = ArrayList<DistrictAnswerModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_answer_district)
        txt_headername.text = intent.getStringExtra("question")
        img_back.setOnClickListener { onBackPressed() }
        // The divider takes its orientation from this manager, so the lines fall between the
        // vertical rows.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_answers.layoutManager = linearLayoutManager
        recycler_answers.addItemDecoration(DividerItemDecoration(this, linearLayoutManager.orientation))
        recycler_answers.adapter = ViewAnswerDistrictAdapter(list)
        // Called only after the adapter is attached, because the response handler uses
        // recycler_answers.adapter!!; the !! on the extra throws if ques_id is absent.
        getAnswers(intent.getStringExtra("ques_id")!!)
    }

    fun getAnswers(ques_id: String) {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("ques_id", ques_id)
            .build()
        val request = Request.Builder()
            .url(Urls.VIEW_ANSWER)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(recycler_answers, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Read on the worker thread; only the parsed result touches views, on the UI
                // thread.
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("view_answer_resp", resp)
                    try {
                        val jsonObject = JSONObject(resp)
                        // resp "1" fills the list, "105" shows a fixed No Data Found alert, and
                        // any other code shows the server's error text.
                        if (jsonObject.getString("resp") == "1") {
                            val array = jsonObject.getJSONArray("data")
                            for (i in 0 until array.length()) {
                                // Each row needs all seven keys. A missing key throws and sends
                                // the whole reply to the catch; rows added before it stay in the
                                // list, and notifyDataSetChanged is not called for them.
                                val obj = array.getJSONObject(i)
                                list.add(
                                    DistrictAnswerModel(
                                        obj.getString("answer"),
                                        obj.getString("viq"),
                                        obj.getString("name"),
                                        obj.getString("unit"),
                                        obj.getString("cluster"),
                                        obj.getString("zone"),
                                        obj.getString("district")
                                    )
                                )
                            }
                            // A single full refresh runs after the loop rather than one
                            // notification per row.
                            recycler_answers.adapter!!.notifyDataSetChanged()
                        } else if (jsonObject.getString("resp") == "105") {
                            showAlert("SORRY", "No Data Found")
                        } else {
                            showAlert("SORRY", jsonObject.getString("error"))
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
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        builder.show()
    }
}
