/*
 * Lets the user pick an event and then one of its sub-events from lists fetched from the server,
 * then opens the registered-members screen for that pair. onCreateView starts the event fetch, and
 * choosing an event in its dialog resets the sub-event choice and starts a second fetch for that
 * event's sub-events. Both fetches post the stored auth and token as form data through OkHttp, run
 * asynchronously, and fill the shared lists back on the UI thread. The view-members button sends
 * whatever ids are selected when it is pressed, so an empty event id or sub-event "0" goes out if
 * nothing was picked.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.Activities.ViewRegisterdMembersineventActivity
import peldator.viqaya.activewing.DataModel.EventModel
import peldator.viqaya.activewing.DataModel.SubEventModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class AttendanceFragment : Fragment() {
    /**
     * Filled only by getEvents, in server order, so a row index in the event picker is also an
     * index into this list.
     */
    var eventlist = ArrayList<EventModel>()
    /**
     * Stays empty until an event is chosen in showEventAlert.
     */
    var selectedEventid = ""
    /**
     * Cleared and refilled by getSubevent each time a new event is chosen.
     */
    var subEventlist = ArrayList<SubEventModel>()

    /**
     * "0" means no sub-event chosen; it is reset to "0" whenever a different event is picked.
     */
    var selectedSubEventId = "0"


    override fun onCreateView( inflater: LayoutInflater,
                               container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        // The request only starts here; its callback is posted to the main thread and so runs
        // after this method has returned the inflated view that requireView later finds.
        getEvents()
        var v=inflater.inflate(R.layout.fragment_attendance, container, false)
        initonClick(v)
        return v
    }
    fun initonClick(v:View){
        v.findViewById<EditText>(R.id.edt_event).setOnClickListener(View.OnClickListener {
            showEventAlert(v)
        })
        v.findViewById<EditText>(R.id.edt_subevent).setOnClickListener(View.OnClickListener {
            showSubEventAlert(v)
        })
        v.findViewById<Button>(R.id.btn_viewmem).setOnClickListener(View.OnClickListener {
            // The extras are read when the button is clicked, so the latest selections are sent.
            startActivity(Intent(requireActivity(),ViewRegisterdMembersineventActivity::class.java)
                .putExtra("event_id",selectedEventid)
                .putExtra("sub_event_id",selectedSubEventId))
        })
    }
    /**
     * Shows a non-cancelable progress dialog, empties eventlist, then posts auth and token; either
     * callback dismisses the dialog.
     */
    fun getEvents() {
        val dialog= ProgressDialog(activity)
        dialog.setMessage("Please Wait...")
        dialog.setCancelable(false)
        dialog.show()
        eventlist.clear()
        // Both values are force-unwrapped, so a missing stored auth or token throws here before
        // any request is sent.
        val at=SharedPrefrenceApp(requireActivity()).auth!!
        val tk=SharedPrefrenceApp(requireActivity()).token!!
        val client = OkHttpClient()
        val formBody: RequestBody = FormBody.Builder()
            .add("auth", at)
            .add("token", tk)
            .build()
        val request = Request.Builder().url(Urls.EVENT_LIST_DROPDOWN).post(formBody).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp calls back on a background thread, so UI work is posted to the main
                // thread and skipped when the fragment has no activity.
                activity?.runOnUiThread {
                    dialog.dismiss()
                    Snackbar.make(
                        requireView().findViewById<ScrollView>(R.id.ln9663),
                        "Try Again",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on the background thread before switching, since string() reads
                // the whole response.
                val resp = response.body!!.string()
                activity?.runOnUiThread {
                    dialog.dismiss()
                    Log.e("event_list_resp",resp)
                    try {
                        val jsonObject = JSONObject(resp)
                        // Only resp "1" fills the list; any other code leaves it empty and shows
                        // nothing to the user.
                        if (jsonObject.getString("resp").equals("1")) {
                            val array = jsonObject.getJSONArray("data")
                            for (i in 0 until array.length()) {
                                val json = array.getJSONObject(i)
                                // Only the id and name are taken from each item; every other
                                // EventModel value is left as an empty string.
                                eventlist.add(
                                    EventModel(
                                        json.getString("event_id"),
                                        json.getString("event_name"),
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Any parse failure, such as a missing "data" array or key, shows a
                        // generic alert; items added before the failure stay in the list.
                        showAlert("SORRY","Internal Error")
                    }
                }
            }
        })
    }
    fun showAlert(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(requireActivity())
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }
    /**
     * The picker is built from eventlist as it is now, so it has no rows if the fetch has not
     * finished or failed.
     */
    fun showEventAlert(v: View) {
        val builderSingle = AlertDialog.Builder(requireActivity())
        val arrayAdapter = ArrayAdapter<String>(
            requireActivity(), android.R.layout.select_dialog_item
        )
        for (pp in eventlist.indices) {
            arrayAdapter.add(eventlist[pp].event_name)
        }
        // The adapter rows were added in list order, so which is the matching index into
        // eventlist.
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            v.findViewById<EditText>(R.id.edt_event).setText(eventlist[which].event_name)
            selectedEventid=eventlist[which].event_id
            // Clearing the sub-event text and id before the new fetch keeps a sub-event of the
            // previous event from being sent with the new event id.
            v.findViewById<EditText>(R.id.edt_subevent).setText("")
            selectedSubEventId="0"
            getSubevent(selectedEventid)

        }
        builderSingle.show()

    }

    /**
     * Rows come from subEventlist as last filled by getSubevent for the selected event.
     */
    fun showSubEventAlert(v: View) {
        val builderSingle = AlertDialog.Builder(requireActivity())
        val arrayAdapter = ArrayAdapter<String>(
            requireActivity(), android.R.layout.select_dialog_item
        )
        for (pp in subEventlist.indices) {
            arrayAdapter.add(subEventlist[pp].sub_event_name)
        }
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            v.findViewById<EditText>(R.id.edt_subevent)
                .setText(subEventlist[which].sub_event_name)
            selectedSubEventId=subEventlist[which].id
        }
        builderSingle.show()

    }
    /**
     * Works like getEvents but also posts event_id and shows or hides the ln_subevent container
     * depending on the result.
     */
    fun getSubevent(event_id:String) {
        val dialog=ProgressDialog(activity)
        dialog.setMessage("Please Wait...")
        dialog.setCancelable(false)
        dialog.show()
        subEventlist.clear()
        val at=SharedPrefrenceApp(requireActivity()).auth!!
        val tk=SharedPrefrenceApp(requireActivity()).token!!
        val okHttpClient = OkHttpClient()
        val formBody: RequestBody = FormBody.Builder()
            .add("auth", at)
            .add("token", tk)
            .add("event_id", event_id)
            .build()
        val request = Request.Builder().url(Urls.SUB_EVENT_LIST_DROPDOWN).post(formBody).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    dialog.dismiss()
                    Snackbar.make(
                        requireView().findViewById<ScrollView>(R.id.ln9663),
                        "Try Again",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val resp = response.body!!.string()
                activity?.runOnUiThread {
                    dialog.dismiss()
                    Log.e("resp_subevent_list",resp)
                    try {
                        val jsonObject = JSONObject(resp)
                        // A resp of "105" hides the container; any other code is expected to carry
                        // a "data" array.
                        if (!jsonObject.getString("resp").equals("105")){
                           val array = jsonObject.getJSONArray("data")
                           // For example, a data array with two items shows the container and adds
                           // two entries, while an empty array hides it.
                           if (array.length()>0){
                               requireView().findViewById<LinearLayout>(R.id.ln_subevent).visibility=View.VISIBLE
                               for (i in 0 until array.length()) {
                                   val json_se = array.getJSONObject(i)
                                   subEventlist.add(
                                       SubEventModel(
                                           json_se.getString("sub_event_id"),
                                           json_se.getString("event_id"),
                                           json_se.getString("event_name"),
                                           "",
                                           "",
                                           "",
                                           "",
                                           ""
                                       )
                                   )
                               }
                           }else{
                               requireView().findViewById<LinearLayout>(R.id.ln_subevent).visibility=View.GONE

                           }
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.ln_subevent).visibility=View.GONE
                        }
                    } catch (e: Exception) {
                        // The stack trace goes to the log and a generic alert is shown; entries
                        // parsed before the error remain in subEventlist.
                        e.printStackTrace()
                        showAlert("SORRY","Internal Error")
                    }
                }
            }
        })
    }


}
