/*
 * Loads the members registered for one event and sub-event and lets state-level users narrow the
 * list by district. onCreate binds the views first and then starts two independent background
 * POSTs, which may finish in either order. The members response goes to
 * RegisteredMembersResponseRunnable, which fills list (the full set) and temp_list (what the
 * RecyclerView shows), and the district names fill districts_list. The filter dialog rebuilds
 * temp_list from list and never changes list itself, and every list is touched only on the UI
 * thread.
 */
package peldator.viqaya.activewing.Activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

import kotlinx.android.synthetic.main.activity_district_event_registerd_members.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.Adapters.DistrictMembersAdapter
import peldator.viqaya.activewing.DataModel.MembersModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class DistrictEventRegisterdMembersActivity : AppCompatActivity() {

    /**
     * Every member parsed from the latest members response; the district filter only reads from
     * it.
     */
    var list = ArrayList<MembersModel>()
    /**
     * Backing list of the RecyclerView: it is cleared and refilled in place and never reassigned,
     * since it is the instance handed to the adapter in initViewws.
     */
    var temp_list = ArrayList<MembersModel>()
    /**
     * District names for the filter dialog; if the district call fails or does not parse, this
     * stays empty and the dialog offers only ALL.
     */
    var districts_list = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_district_event_registerd_members)
        initViewws()
        initonClick()
        val event_id= intent.getStringExtra("event_id")
        val sub_event_id=intent.getStringExtra("sub_event_id")

        getRegisterdMemebers(event_id,sub_event_id)
        getDistrcitList()
    }

    fun initViewws() {
        var sharedPrefrenceApp = SharedPrefrenceApp(this)
        // Only a stored user type of exactly "state" shows the filter button; equals is
        // case-sensitive, so "State" hides it.
        if (sharedPrefrenceApp.userType.equals("state")) {
            txt_sort65.visibility = View.VISIBLE
        } else {
            txt_sort65.visibility = View.GONE
        }
        txt_headername652.text = "Registered Members"
        var linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_registerd_members.layoutManager = linearLayoutManager
        var divider = DividerItemDecoration(
            recycler_registerd_members.context,
            linearLayoutManager.orientation
        )
        recycler_registerd_members.addItemDecoration(divider)
        // The adapter is bound before any request is sent, so later fills of temp_list need only
        // notifyDataSetChanged.
        recycler_registerd_members.adapter = DistrictMembersAdapter(temp_list)
    }

    fun initonClick() {
        img_back36.setOnClickListener {
            onBackPressed()
        }
        txt_sort65.setOnClickListener {
            showDistrictFilterAlert()
        }
    }

    fun getRegisterdMemebers(event_id:String,sub_event_id:String) {
        var progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading....")
        progressDialog.show()
        // Not cancelable, so the dialog stays up until one of the two runnables dismisses it.
        progressDialog.setCancelable(false)
        // Both lists are emptied before the request, so the response runnable appends to empty
        // lists rather than to an earlier load.
        list.clear()
        temp_list.clear()
        val client = OkHttpClient()
        // auth and token are read with !!, so a null stored value throws here before any request
        // is made.
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .add("event_id",event_id)
            .add("sub_event_id",sub_event_id)
            .build()
        val request = Request.Builder()
            .url(Urls.VIEW_REGISTERED_MEMBERS_IN_EVENT)
            .post(formBody)
            .build()
        // OkHttp calls back on its own thread, so both outcomes are posted with runOnUiThread,
        // where the dialog and views may be used.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                runOnUiThread(
                    RegisteredMembersResponseRunnable(
                        this@DistrictEventRegisterdMembersActivity,
                        progressDialog,
                        response
                    )
                )
            }

            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(
                    RegisteredMembersFailureRunnable(
                        this@DistrictEventRegisterdMembersActivity,
                        progressDialog
                    )
                )
            }
        })
    }

    /**
     * Also used by the response runnable for server errors and parse failures; OK only closes the
     * dialog.
     */
    fun showAlert(title: String, message: String) {
        var builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { _, _ -> }
        builder.show()
    }

    fun getDistrcitList() {
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(this).auth!!)
            .add("token", SharedPrefrenceApp(this).token!!)
            .build()
        val request = Request.Builder()
            .url(Urls.DISTRICT_LIST)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                // The body is read on OkHttp's thread; only the parsing and the list update move
                // to the UI thread.
                val resp = response.body!!.string()
                Log.e("district_list_resp", resp)
                // Filled on the UI thread, where the filter dialog reads it. Any parse error
                // leaves districts_list with only the entries added before the failure.
                runOnUiThread {
                    try {
                        var jsonObject = JSONObject(resp)
                        var jsonArray = jsonObject.getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            // Each element is stored through toString, so a non-string entry is
                            // kept as its JSON text.
                            districts_list.add(jsonArray.get(i).toString())
                        }
                    } catch (e: Exception) {

                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
            }

        })
    }

    /**
     * The dialog lists ALL first and then districts_list in order, so index 0 is ALL and index i +
     * 1 is districts_list[i]. Picking an item clears temp_list and refills it with copies taken
     * from list.
     */
    fun showDistrictFilterAlert() {
        var builder = AlertDialog.Builder(this)
        var mArrayAdapter =
            ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice).apply {
                add("ALL")
                for (i in 0 until districts_list.size) {
                    add(districts_list.get(i))
                }
            }
        builder.setAdapter(
            mArrayAdapter
        ) { _, which ->
            temp_list.clear()
            // ALL copies every member; for example, with 5 members loaded, temp_list ends up
            // holding 5 copies.
            if (mArrayAdapter.getItem(which) == "ALL") {
                for (i in 0 until list.size) {
                    temp_list.add(
                        MembersModel(
                            list.get(i).viq_id,
                            list.get(i).viq,
                            list.get(i).name,
                            list.get(i).dob,
                            list.get(i).adrs,
                            list.get(i).mob,
                            list.get(i).blood,
                            list.get(i).unit_id,
                            list.get(i).unit_reg,
                            list.get(i).unit,
                            list.get(i).cluster,
                            list.get(i).zone,
                            list.get(i).dist,
                            list.get(i).state,
                            list.get(i).score
                        )
                    )
                }
            } else {
                for (i in 0 until list.size) {
                    // Matching is case-insensitive and uses dist only: picking "North" keeps
                    // members whose dist is "north" or "NORTH", and an unmatched district leaves
                    // the view empty.
                    if (list.get(i).dist.toLowerCase() == mArrayAdapter.getItem(
                            which
                        ).toString().toLowerCase()
                    ) {
                        temp_list.add(
                            MembersModel(
                                list.get(i).viq_id,
                                list.get(i).viq,
                                list.get(i).name,
                                list.get(i).dob,
                                list.get(i).adrs,
                                list.get(i).mob,
                                list.get(i).blood,
                                list.get(i).unit_id,
                                list.get(i).unit_reg,
                                list.get(i).unit,
                                list.get(i).cluster,
                                list.get(i).zone,
                                list.get(i).dist,
                                list.get(i).state,
                                list.get(i).score
                            )
                        )
                    }
                }
            }
            // temp_list was cleared first, so a new choice replaces the previous filter's result
            // instead of adding to it.
            recycler_registerd_members.adapter!!.notifyDataSetChanged()
        }
        builder.show()
    }
}
