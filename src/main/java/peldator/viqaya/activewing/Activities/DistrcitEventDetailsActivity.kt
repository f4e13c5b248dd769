package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.io.IOException

import kotlinx.android.synthetic.main.activity_distrcit_event_details.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.Adapters.SubEventDistrictAdapter
import peldator.viqaya.activewing.DataModel.SubEventModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.CustomDialogs
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Shows one district event with its sub-events. Each sub-event row opens its registered members
 * and its attended and unattended members.
 */
class DistrcitEventDetailsActivity : AppCompatActivity() {
    /**
     * The adapter's backing list, filled in place when the details arrive.
     */
    var subEventlist = ArrayList<SubEventModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_distrcit_event_details)
        txt_headername.text = "Event Details"
        img_back.setOnClickListener { onBackPressed() }
        recycler_subevents.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_subevents.adapter = SubEventDistrictAdapter(subEventlist)
        getEventDetails(intent.getStringExtra("event_id")!!)
    }

    fun getEventDetails(event_id: String) {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("event_id", event_id)
            .build()
        val request = Request.Builder()
            .url(Urls.VIEW_EVENT_DETAILS)
            .post(formBody)
            .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(recycler_subevents, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("event_detail_resp", resp)
                    try {
                        val json = JSONObject(resp)
                        if (json.getString("resp") == "1") {
                            txt_eventname.text = json.getString("event_name")
                            txt_desc.text = json.getString("event_desc")
                            txt_date.text = "Event Date : " + json.getString("e_date")
                            txt_time.text = "Event Time : " + json.getString("e_time")
                            txt_score.text = "Score : " + json.getString("score")
                            Picasso.get().load(json.getString("image"))
                                .placeholder(R.drawable.image_placeholder)
                                .into(img_event)
                            val array = json.getJSONArray("data")
                            for (i in 0 until array.length()) {
                                val se = array.getJSONObject(i)
                                subEventlist.add(
                                    SubEventModel(se.getString("sub_event_id"), se.getString("event_id"),
                                        se.getString("sub_event_name"), se.getString("event_desc"),
                                        se.getString("e_date"), se.getString("e_time"), se.getString("score"), "")
                                )
                            }
                            recycler_subevents.adapter!!.notifyDataSetChanged()
                        } else {
                            showAlert("SORRY", json.getString("error"))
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
