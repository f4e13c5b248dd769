/*
 * Shows the members registered for one event and sub-event, and lets the operator mark each one as
 * attended. onCreate takes both ids from the intent, attaches RegisteredMembersAttendanceAdapter
 * over the shared list with a callback into markAttendance, and loads the members. Both the list
 * request and the attendance request post auth, token and the two ids, and the attendance request
 * adds the member's viq_id. Marking attendance only reports the server's reply; it does not change
 * the list.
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

import kotlinx.android.synthetic.main.activity_view_registerd_membersinevent.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.Adapters.RegisteredMembersAttendanceAdapter
import peldator.viqaya.activewing.DataModel.MembersModel
import peldator.viqaya.activewing.DataModel.membersFrom
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.CustomDialogs
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Lists the members registered for the event and sub-event picked on the attendance tab; each
 * row's button marks that member as attended.
 */
class ViewRegisterdMembersineventActivity : AppCompatActivity() {
    /**
     * Held by the adapter from onCreate on, so getRegisteredMembers adds to it in place.
     */
    var list = ArrayList<MembersModel>()
    /**
     * Both ids come from required extras in onCreate and are sent unchanged with every request
     * this screen makes.
     */
    var event_id = ""
    var sub_event_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_registerd_membersinevent)
        event_id = intent.getStringExtra("event_id")!!
        sub_event_id = intent.getStringExtra("sub_event_id")!!
        txt_headername.text = "Attendance"
        img_back.setOnClickListener { onBackPressed() }
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_members.layoutManager = manager
        recycler_members.addItemDecoration(DividerItemDecoration(this, manager.orientation))
        // The lambda passes on only the tapped member's viq_id, so markAttendance sees nothing
        // else from the row.
        recycler_members.adapter = RegisteredMembersAttendanceAdapter(list) { markAttendance(it.viq_id) }
        // Runs after the adapter is set, because the response handler calls
        // recycler_members.adapter!!.
        getRegisteredMembers()
    }

    fun getRegisteredMembers() {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("event_id", event_id)
            .add("sub_event_id", sub_event_id)
            .build()
        val request = Request.Builder()
            .url(Urls.VIEW_REGISTERED_MEMBERS_IN_EVENT)
            .post(formBody)
            .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(recycler_members, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("registered_members_resp", resp)
                    try {
                        val json = JSONObject(resp)
                        if (json.getString("resp") == "1") {
                            // Whatever membersFrom returns for the data array is added after the
                            // current entries; a missing data array makes getJSONArray throw into
                            // the catch.
                            list.addAll(membersFrom(json.getJSONArray("data")))
                            recycler_members.adapter!!.notifyDataSetChanged()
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

    /**
     * Sends one attendance mark. Repeated taps send repeated requests, each with its own progress
     * dialog, and success leaves the list unchanged.
     */
    fun markAttendance(viq_id: String) {
        val progressDialog = Dialog(this)
        CustomDialogs(this, progressDialog).LoadingProgressDialog("Loading...")
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("event_id", event_id)
            .add("sub_event_id", sub_event_id)
            .add("viq_id", viq_id)
            .build()
        val request = Request.Builder()
            .url(Urls.ATTENDANCE)
            .post(formBody)
            .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    progressDialog.dismiss()
                    Snackbar.make(recycler_members, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                runOnUiThread {
                    progressDialog.dismiss()
                    Log.e("attendance_resp", resp)
                    try {
                        val json = JSONObject(resp)
                        // As in the other requests, the text for both outcomes comes from the
                        // "error" field.
                        if (json.getString("resp") == "1") {
                            showAlert("SUCCESS", json.getString("error"))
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
