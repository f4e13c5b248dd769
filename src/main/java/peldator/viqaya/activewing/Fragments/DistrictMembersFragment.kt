/*
 * Shows members fetched from the server in a searchable list that can be narrowed to one district.
 * onCreateView binds the recycler to sorted_list, wires the search field and district button, then
 * starts two independent POST requests, one for members and one for district names. list keeps the
 * full server result. sorted_list is the copy the adapter shows, rebuilt from list whenever the
 * search text or district choice changes. filter_district carries the chosen district between the
 * dialog and the text filter, and response handling, filtering and list changes all run on the
 * main thread.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import kotlinx.android.synthetic.main.fragment_district_members.view.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Adapters.DistrictMembersAdapter
import peldator.viqaya.activewing.DataModel.MembersModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

/**
 * Both requests send the auth and token saved in SharedPrefrenceApp; a missing value makes the !!
 * throw while the request is being built.
 */
class DistrictMembersFragment : Fragment() {

    /**
     * Full member set from the last successful members response; it is never filtered and is the
     * only source sortedList and the district dialog rebuild from.
     */
    var list = ArrayList<MembersModel>()
    /**
     * The same instance is handed to DistrictMembersAdapter in initViews, so it is cleared and
     * refilled in place and never reassigned; assigning a new list would leave the adapter showing
     * the old one.
     */
    var sorted_list = ArrayList<MembersModel>()
    /**
     * Filled by getDistrcitList; until that response arrives, or if it fails, the filter dialog
     * offers only "ALL".
     */
    var districts_list = ArrayList<String>()

    /**
     * An empty string means no district filter. Choosing "North" in the dialog sets it to "North",
     * and choosing "ALL" resets it to "".
     */
    var filter_district = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_district_members, container, false)

        // permitAll lifts the thread policy's checks on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }

        // initViews must run before getMembers, because the members callback calls
        // notifyDataSetChanged through adapter!!, which initViews sets.
        initViews(v)

        initonClick(v)

        // The two requests run in parallel, and neither response waits for the other.
        getMembers(v)

        getDistrcitList()

        return v
    }

    fun initViews(v: View) {

        // only state users can filter by district
        Log.e("role", SharedPrefrenceApp(activity!!).userType)
        // Only an exact match with "state" shows the button; any other user type hides it, so
        // those users never open the district dialog.
        if (SharedPrefrenceApp(activity!!).userType == "state") {

            v.img_sortbydist.visibility = View.VISIBLE

        } else {

            v.img_sortbydist.visibility = View.GONE
        }

        val recycler = v.recycler_members
        val manager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        recycler.layoutManager = manager
        val dividerItemDecoration = DividerItemDecoration(v.recycler_members.context, manager.orientation)
        v.recycler_members.addItemDecoration(dividerItemDecoration)
        // The adapter holds sorted_list itself, which is why every filter path clears and refills
        // that list and then notifies the adapter.
        v.recycler_members.adapter = DistrictMembersAdapter(sorted_list)

    }

    fun initonClick(v: View) {

        // onTextChanged gets the whole current text, so each keystroke reruns the filter over all
        // of list rather than narrowing the previous result.
        v.findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                sortedList(s.toString(), v)
            }
        })

        v.findViewById<ImageView>(R.id.img_sortbydist).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the fragment's root view rather than the clicked view, because the
                // dialog's click handler needs it to reach recycler_members.
                showDistrictFilterAlert(v)
            }
        })
    }


    /**
     * Shows a blocking progress dialog, empties both lists, posts the saved credentials and, on
     * success, fills list and copies every member into sorted_list. That copy ignores
     * filter_district and the search text; they apply again only on the next search edit or
     * district choice.
     */
    fun getMembers(v: View) {

        val progressDialog = ProgressDialog(activity!!)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        progressDialog.setCancelable(false)

        // Both lists are emptied before the request goes out, so a failed request leaves them
        // empty rather than showing earlier data.
        list.clear()
        sorted_list.clear()

        //http client request
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!)

        val request = Request.Builder()
            .url(Urls.VIEW_ALL_MEMBERS)
            .post(formBody.build()).build()

        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // OkHttp callbacks arrive on a background thread, so UI work is posted to the main
                // thread. If the fragment has been detached by the time the call ends, it has no
                // activity and nothing is posted.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        progressDialog.dismiss()
                        Snackbar.make(v, "Try Again", Snackbar.LENGTH_SHORT).show()
                    }

                })
            }

            override fun onResponse(call: Call, response: Response) {

                // The body is read in the callback, on OkHttp's background thread, so the blocking
                // read happens off the main thread; only the finished string is passed to the UI
                // block. A null body makes the !! throw here.
                val responseData = response.body!!.string()
                activity?.runOnUiThread {

                    progressDialog.dismiss()
                    Log.e("resp_district_members", responseData)

                    try {

                        val jsonObj = JSONObject(responseData)
                        // Codes handled: "1" loads data, "105" shows the server's error text,
                        // "104" ends the session, and anything else shows a generic error.
                        // Malformed JSON or a missing key lands in the catch below.
                        when {

                            jsonObj.getString("resp") == "1" -> {

                                val jsonArr = jsonObj.getJSONArray("data");

                                // Each element must carry all fifteen keys. getString throws
                                // JSONException on a missing one, which stops the loop and leaves
                                // list partly filled, with sorted_list still empty and the catch
                                // showing "Internal Error".
                                for (i in 0 until jsonArr.length()) {
                                    val jsonObj = jsonArr.getJSONObject(i)

                                    val viq_id = jsonObj.getString("viq_id")
                                    val viq = jsonObj.getString("viq")
                                    val name = jsonObj.getString("name")
                                    val dob = jsonObj.getString("dob")
                                    val adrs = jsonObj.getString("adrs")
                                    val mob = jsonObj.getString("mob")
                                    val blood = jsonObj.getString("blood")
                                    val unit_id = jsonObj.getString("unit_id")
                                    val unit_reg = jsonObj.getString("unit_reg")
                                    val unit = jsonObj.getString("unit")
                                    val cluster = jsonObj.getString("cluster")
                                    val zone = jsonObj.getString("zone")
                                    val dist = jsonObj.getString("dist")
                                    val state = jsonObj.getString("state")
                                    val score = jsonObj.getString("score")

                                    list.add(
                                        MembersModel(
                                            viq_id,
                                            viq,
                                            name,
                                            dob,
                                            adrs,
                                            mob,
                                            blood,
                                            unit_id,
                                            unit_reg,
                                            unit,
                                            cluster,
                                            zone,
                                            dist,
                                            state,
                                            score
                                        )
                                    )
                                }

                                // Each member is copied into a new MembersModel, so sorted_list
                                // and list hold separate objects with the same values.
                                for (i in 0 until list.size) {
                                    sorted_list.add(
                                        MembersModel(
                                            list[i].viq_id,
                                            list[i].viq,
                                            list[i].name,
                                            list[i].dob,
                                            list[i].adrs,
                                            list[i].mob,
                                            list[i].blood,
                                            list[i].unit_id,
                                            list[i].unit_reg,
                                            list[i].unit,
                                            list[i].cluster,
                                            list[i].zone,
                                            list[i].dist,
                                            list[i].state,
                                            list[i].score
                                        )
                                    )
                                }

                                // The adapter!! depends on initViews having run; the adapter
                                // already holds sorted_list, so a notify is enough to redraw.
                                v.recycler_members.adapter!!.notifyDataSetChanged()
                            }
                            jsonObj.getString("resp") ==  "105" -> {
                                // Type "1" only closes the alert; showAlert starts the relogin
                                // flow only for "3".
                                showAlert("SORRY", jsonObj.getString("error"), "1")
                            }
                            jsonObj.getString("resp") ==  "104" -> {
                                // session no longer valid: log out and register again
                                SharedPrefrenceApp(activity!!).loggedIn = false
                                startActivity(Intent(activity!!, RegisterActivity::class.java))
                                // Finishing the host activity after starting RegisterActivity
                                // keeps the user from returning to this screen with the invalid
                                // session.
                                activity!!.finish()
                            }
                            else -> {
                                showAlert("SORRY", "Internal Error", "1")
                            }
                        }

                    } catch (e: Exception) {
                        showAlert("SORRY", "Internal Error", "1")
                    }

                }

            }

        })


    }

    /**
     * Keeps a member when the keyword is empty or appears in its name or viq, ignoring case, and
     * when filter_district is empty or equals its dist exactly. With keyword "ra", a member named
     * "Rahul" matches because "rahul" contains "ra"; with filter "North", a dist of "north" does
     * not match, since the district check is case-sensitive.
     */
    fun sortedList(keyword: String, v: View) {

        sorted_list.clear()

        // An empty keyword skips the text test entirely, so clearing the search field restores
        // every member allowed by the district filter.
        if (keyword.equals("")) {

            for (i in 0 until list.size) {
                if (filter_district.equals("")) {
                    sorted_list.add(
                        MembersModel(
                            list[i].viq_id,
                            list[i].viq,
                            list[i].name,
                            list[i].dob,
                            list[i].adrs,
                            list[i].mob,
                            list[i].blood,
                            list[i].unit_id,
                            list[i].unit_reg,
                            list[i].unit,
                            list[i].cluster,
                            list[i].zone,
                            list[i].dist,
                            list[i].state,
                            list[i].score
                        )
                    )
                } else {
                    if (list[i].dist == filter_district)
                        sorted_list.add(
                            MembersModel(
                                list[i].viq_id,
                                list[i].viq,
                                list[i].name,
                                list[i].dob,
                                list[i].adrs,
                                list[i].mob,
                                list[i].blood,
                                list[i].unit_id,
                                list[i].unit_reg,
                                list[i].unit,
                                list[i].cluster,
                                list[i].zone,
                                list[i].dist,
                                list[i].state,
                                list[i].score
                            )
                        )
                }

            }

        } else {

            for (i in 0 until list.size) {

                // toLowerCase with no argument uses the device's default locale on both sides of
                // the comparison.
                if (list[i].name.toLowerCase().contains(keyword.toLowerCase()) || list[i].viq.toLowerCase().contains(
                        keyword.toLowerCase()
                    )) {
                    if (filter_district.equals("")) {
                        sorted_list.add(
                            MembersModel(
                                list[i].viq_id,
                                list[i].viq,
                                list[i].name,
                                list[i].dob,
                                list[i].adrs,
                                list[i].mob,
                                list[i].blood,
                                list[i].unit_id,
                                list[i].unit_reg,
                                list[i].unit,
                                list[i].cluster,
                                list[i].zone,
                                list[i].dist,
                                list[i].state,
                                list[i].score
                            )
                        )
                    } else {
                        if (list[i].dist == filter_district)
                            sorted_list.add(
                                MembersModel(
                                    list[i].viq_id,
                                    list[i].viq,
                                    list[i].name,
                                    list[i].dob,
                                    list[i].adrs,
                                    list[i].mob,
                                    list[i].blood,
                                    list[i].unit_id,
                                    list[i].unit_reg,
                                    list[i].unit,
                                    list[i].cluster,
                                    list[i].zone,
                                    list[i].dist,
                                    list[i].state,
                                    list[i].score
                                )
                            )
                    }
                }
            }
        }

        // Notified once after the whole rebuild rather than per item, so the recycler redraws from
        // the finished list.
        v.recycler_members.adapter!!.notifyDataSetChanged()

    }

    /**
     * type "3" logs the user out and opens RegisterActivity when OK is pressed; every other value
     * only closes the dialog. All calls in this class pass "1".
     */
    fun showAlert(title: String, message: String, type: String) {

        val alertDialogBuilder = android.app.AlertDialog.Builder(activity)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setPositiveButton(
            "OK"
        ) { dialog, which ->

            if (type == "3") {
                //user relogin
                SharedPrefrenceApp(activity!!).loggedIn = false;
                startActivity(Intent(activity!!, RegisterActivity::class.java));
                activity!!.finish();
            }

            dialog.dismiss()

        }

        // Show the Alert Dialog box
        alertDialogBuilder.show()

    }

    /**
     * Fills districts_list for the filter dialog. Failures are ignored. The list is replaced on the
     * main thread, where the dialog reads it, so a repeated call does not add the districts again.
     */
    fun getDistrcitList() {

        // A new OkHttpClient is built for this call, as in getMembers, rather than being shared.
        val client = OkHttpClient();
        val formBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!)
        val request = Request.Builder()
            .url(Urls.DISTRICT_LIST)
            .post(formBody.build()).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {

                // Read on the background thread for the same reason as in getMembers; a null body
                // makes the !! throw inside the callback.
                val responseData = response.body!!.string()
                Log.e("district_list_resp", responseData)

                activity?.runOnUiThread {
                    try {

                        // Expects {"data": [...]}. If the key is missing or not an array, this
                        // throws before the clear below, so the earlier districts stay in place.
                        val jsonArr = JSONObject(responseData).getJSONArray("data");

                        districts_list.clear()
                        for (i in 0 until jsonArr.length()) {
                            // Each element is stored as its toString text, so a non-string entry
                            // is added as its JSON text.
                            districts_list.add(jsonArr.get(i).toString())
                        }

                    } catch (e: Exception) {

                    }
                }
            }
        })

    }

    /**
     * Builds a single-choice list with "ALL" at position 0 followed by districts_list in order.
     * The click index "which" is a position in this adapter, so 0 always means "ALL" and position
     * n maps to districts_list[n - 1].
     */
    fun showDistrictFilterAlert(v: View) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(activity!!, android.R.layout.select_dialog_singlechoice)
        adapter.add("ALL")
        for (i in 0 until districts_list.size) {
            adapter.add(districts_list.get(i))
        }

        builder.setAdapter(adapter) { dialog, which ->

            sorted_list.clear()

            // The match is by text, so a district whose name is exactly "ALL" would also clear the
            // filter.
            if (adapter.getItem(which).equals("ALL")) {

                // Resetting to "" makes later searches run across every district again.
                filter_district = ""

                for (i in 0 until list.size) {

                    sorted_list.add(
                        MembersModel(
                            list[i].viq_id,
                            list[i].viq,
                            list[i].name,
                            list[i].dob,
                            list[i].adrs,
                            list[i].mob,
                            list[i].blood,
                            list[i].unit_id,
                            list[i].unit_reg,
                            list[i].unit,
                            list[i].cluster,
                            list[i].zone,
                            list[i].dist,
                            list[i].state,
                            list[i].score
                        )
                    )
                }

            } else {

                // Stored so that later typing in the search field keeps only members of this
                // district.
                filter_district = adapter.getItem(which).toString()

                // This pass checks only the district. Any text already in the search field is not
                // applied until it is edited again.
                for (i in 0 until list.size) {

                    // Exact, case-sensitive comparison of the member's dist with the chosen name.
                    if (list[i].dist == adapter.getItem(which)) {
                        sorted_list.add(
                            MembersModel(
                                list[i].viq_id,
                                list[i].viq,
                                list[i].name,
                                list[i].dob,
                                list[i].adrs,
                                list[i].mob,
                                list[i].blood,
                                list[i].unit_id,
                                list[i].unit_reg,
                                list[i].unit,
                                list[i].cluster,
                                list[i].zone,
                                list[i].dist,
                                list[i].state,
                                list[i].score
                            )
                        )
                    }
                }

            }
            // Same in-place refresh as in sortedList; the dialog closes on its own after a list
            // item is picked.
            v.recycler_members.adapter!!.notifyDataSetChanged()

        }

        // The items come from districts_list as it is at this moment, so districts that arrive
        // while the dialog is open do not appear until it is opened again.
        builder.show()

    }
}
