/*
 * Builds an SMS to send and lets the user choose who receives it. onCreate starts the district and
 * event fetches at once, and picker dialogs fill the form from the lists those fetches fill. The
 * target picker sets a code from "1" to "4" and shows either the district row or the event row;
 * picking an event clears the sub-event and fetches that event's sub-events. The send button
 * checks the fields the chosen target needs and a message of 1 to 160 characters, then posts every
 * field. District replies are parsed here on the main thread, while event, sub-event and send
 * replies go to separate callback classes that are given this activity and a progress dialog.
 */
package peldator.viqaya.activewing.Activities

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.io.IOException

import kotlinx.android.synthetic.main.activity_sendsms.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import peldator.viqaya.activewing.DataModel.EventModel
import peldator.viqaya.activewing.DataModel.SubEventModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class SendsmsActivity : AppCompatActivity() {
    /**
     * Filled only by getDistrcitList and read by showDistrictAlert. It is appended to and never
     * cleared, so it relies on the single fetch made in onCreate.
     */
    var districts_list: ArrayList<String> = ArrayList()
    /**
     * showEventAlert maps the tapped row index straight onto this list, so row order and list
     * order must match.
     */
    var eventlist:ArrayList<EventModel> = ArrayList()
    /**
     * Stays empty until an event is picked. It is posted as event_id for every target, including
     * "1" and "2".
     */
    var selectedEventid:String=""
    var subEventlist:ArrayList<SubEventModel> = ArrayList()
    /**
     * "0" stands for no sub-event chosen. It is reset to "0" each time the event changes.
     */
    var selectedSubEventId = "0"
    /**
     * Stays empty until the target picker sets it, and it is only ever set together with
     * edt_target's text.
     */
    var target = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sendsms)
        getDistrcitList();
        getEvents()
        initVIews()
        initonClick()
    }

    fun initVIews() {
        txt_headername.text = "Send SMS"

    }

    fun initonClick() {
        img_back.setOnClickListener { onBackPressed() }
        edt_target.setOnClickListener {
            showTargetAlert()
        }
        edt_district.setOnClickListener {
            showDistrictAlert()
        }
        edt_event.setOnClickListener {

            showEventAlert()
        }
        edt_subevent.setOnClickListener {
            showSubEventAlert()
        }


        // Each target rule shows one alert and returns early. The message check after them applies
        // to every target. For example, target "3" with an event but no sub-event gives "Select
        // Sub Event".
        btn_sendsms.setOnClickListener(View.OnClickListener {

            //validations

            if(edt_target.text.toString().length == 0){
                showAlert("ERROR", "Select Target")
                return@OnClickListener
            }

            if (target=="1") {
                if (edt_message.text.toString().length == 0) {
                    showAlert("ERROR", "Enter Message")
                    return@OnClickListener
                }
            }
            if (target=="2"){
                if (edt_district.text.toString().length == 0){
                    showAlert("ERROR", "Select District")
                    return@OnClickListener
                }
            }
            if (target=="3") {
                // `or` evaluates both sides, which is harmless here because both sides are plain
                // reads. Target "4" goes through the identical check below.
                if ((edt_event.text.toString().length == 0) or (edt_subevent.text.toString().length == 0)) {
                    if (edt_event.text.toString().length == 0) {
                        showAlert("ERROR", "Select Event")
                        return@OnClickListener
                    } else {
                        showAlert("ERROR", "Select Sub Event")
                        return@OnClickListener
                    }
                }
            }
            if (target=="4"){
                if ((edt_event.text.toString().length == 0) or (edt_subevent.text.toString().length == 0)){
                    if (edt_event.text.toString().length == 0){
                        showAlert("ERROR", "Select Event")
                        return@OnClickListener
                    } else {
                        showAlert("ERROR", "Select Sub Event")
                        return@OnClickListener
                    }
                }
            }

            // Length counts UTF-16 chars, so 160 letters pass and 161 letters give the
            // maximum-count alert.
            if (edt_message.text.toString().length == 0){
                showAlert("ERROR", "Enter Message")
            } else if (edt_message.text.toString().length > 160) {
                showAlert("ERROR", "Maximum Message Character Count Is 160")
            } else{

                // Hiding the district row does not clear its text, so a district picked under
                // target "2" is still posted after switching to "1".
                sendSms(target, edt_message.text.toString(), edt_district.text.toString(),selectedEventid,selectedSubEventId)
            }

        })
    }

    /**
     * The choice is matched by its label text, and the final else catches the fourth label. A new
     * label added without a new branch would therefore map to target "4".
     */
    fun showTargetAlert() {
        val builderSingle = AlertDialog.Builder(this)
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)

        arrayAdapter.add("All")
        arrayAdapter.add("District Wise")
        arrayAdapter.add("Members Registered for Program")
        arrayAdapter.add("Members Attended for program")


        // target codes: 1 all, 2 district, 3 registered members, 4 attended members
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            if (arrayAdapter.getItem(which) =="All"){
                ln_district.visibility = View.GONE
                ln_event.visibility = View.GONE
                target = "1"

            } else if (arrayAdapter.getItem(which) =="District Wise"){
                ln_district.visibility = View.VISIBLE
                ln_event.visibility = View.GONE
                target = "2"
            } else if (arrayAdapter.getItem(which) =="Members Registered for Program"){
                ln_district.visibility = View.GONE
                ln_event.visibility = View.VISIBLE
                target = "3"

            } else {
                ln_district.visibility = View.GONE
                ln_event.visibility = View.VISIBLE
                target = "4"
            }
            // The send check treats a non-empty edt_target as "target chosen", and this is the
            // only place that fills it.
            edt_target.setText(arrayAdapter.getItem(which))
            dialog.dismiss()
        }
        builderSingle.show()
    }

    /**
     * The `!!` on auth and token throws a NullPointerException here, on the calling thread, if
     * either preference is missing.
     */
    fun getDistrcitList() {
        val client = OkHttpClient()
        val requestBody = FormBody.Builder()
                .add("auth", SharedPrefrenceApp(this).auth!!)
                .add("token", SharedPrefrenceApp(this).token!!)

                .build()
        val request: Request = Request.Builder()
                .url(Urls.DISTRICT_LIST)
                .post(requestBody)
                .build()

        client.newCall(request).enqueue(object : Callback {
            // A failed fetch leaves districts_list empty, and says so.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { showAlert("SORRY", "Try Again") }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The whole body is read as a string regardless of HTTP status, so an error page
                // falls into the JSON catch below.
                val res = response.body!!.string()
                Log.e("district_list_resp", res)
                // The list is filled on the main thread, where the picker reads it. Bad JSON
                // keeps any items already added, and shows an alert.
                runOnUiThread {
                    try {
                        val main = JSONObject(res)
                        val data = main.getJSONArray("data")
                        for (i in 0 until data.length()) {
                            // Each array entry is stored via toString, so an entry that is a JSON
                            // object is stored as its JSON text.
                            districts_list.add(data[i].toString())
                        }
                    } catch (e: Exception) {
                        showAlert("SORRY", "Internal Error")
                    }
                }
            }
        })
    }

    /**
     * Built from whatever districts_list holds at tap time, so the dialog is empty if the fetch
     * has not finished or has failed.
     */
    fun showDistrictAlert( ) {
        val builderSingle = android.app.AlertDialog.Builder(this)
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
        for (i in 0 until districts_list.size) {
            arrayAdapter.add(districts_list.get(i))
        }
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            edt_district.setText(arrayAdapter.getItem(which))
        }
        builderSingle.show()

    }
    /**
     * The progress dialog cannot be cancelled by the user, so it stays up until EventsCallback's
     * code closes it. EventsFailureRunnable, for example, dismisses it through callback.dialog.
     */
    fun getEvents() {
        val mydialog = ProgressDialog(this)
        mydialog.setMessage("Please Wait...")
        mydialog.setCancelable(false)
        mydialog.show()
        // Clearing before the request keeps stale events out of the picker while the new reply is
        // pending.
        eventlist.clear()
        val client = OkHttpClient()
        val requestBody = FormBody.Builder()
                .add("auth", SharedPrefrenceApp(this).auth!!)
                .add("token", SharedPrefrenceApp(this).token!!)
                .build()
        val request: Request = Request.Builder()
                .url(Urls.EVENT_LIST_DROPDOWN)
                .post(requestBody)
                .build()
        client.newCall(request).enqueue(EventsCallback(this, mydialog))
    }

    /**
     * Uses the platform android.app.AlertDialog, unlike the target picker, which uses the androidx
     * one.
     */
    fun showAlert(title: String, message: String) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK", ShowAlertListener())
        builder.show()
    }

    fun showEventAlert( ) {
        val builderSingle = android.app.AlertDialog.Builder(this)
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)
        for (i in 0 until eventlist.size) {
            arrayAdapter.add(eventlist.get(i).event_name)
        }
        // `which` indexes eventlist directly, and the id, not the name, is what gets posted later.
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            edt_event.setText(eventlist.get(which).event_name)
            selectedEventid =eventlist.get(which).event_id
            // Sub-events belong to one event, so the old choice is wiped and "0" restored before
            // the new list is fetched.
            edt_subevent.setText("")
            selectedSubEventId = "0"
            getSubevent(selectedEventid)

        }
        builderSingle.show()
    }

    /**
     * While getSubevent's request is pending, subEventlist has just been cleared, so this dialog
     * shows no rows.
     */
    fun showSubEventAlert( ) {
        val builderSingle = android.app.AlertDialog.Builder(this)
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)


        for (i in 0 until subEventlist.size) {
            arrayAdapter.add(subEventlist.get(i).sub_event_name)
        }
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            edt_subevent.setText(subEventlist.get(which).sub_event_name)
            // The sub-event's id is what sendSms posts, and its name is only displayed.
            selectedSubEventId = subEventlist.get(which).id


        }
        builderSingle.show()

    }

    /**
     * Clears subEventlist before the request, so sub-events of the previous event are never
     * offered for the new one.
     */
    fun getSubevent(event_id: String) {
        val mydialog = ProgressDialog(this)
        mydialog.setMessage("Please Wait...")
        mydialog.setCancelable(false)
        mydialog.show()
        subEventlist.clear()
        val client = OkHttpClient()
        val requestBody = FormBody.Builder()
                .add("auth", SharedPrefrenceApp(this).auth!!)
                .add("token", SharedPrefrenceApp(this).token!!)
                .add("event_id", event_id)
                .build()
        val request: Request = Request.Builder()
                .url(Urls.SUB_EVENT_LIST_DROPDOWN)
                .post(requestBody)
                .build()

        client.newCall(request).enqueue(SubEventsCallback(this, mydialog))

    }
    /**
     * Every field is posted whatever the target, so unused ones arrive as "" or "0" (for example
     * district "" and sub_event_id "0" for target "1").
     */
    fun sendSms(target: String, message: String, district: String, event_id:String, sub_event_id:String) {
        val mydialog = ProgressDialog(this)
        mydialog.setMessage("Please Wait...")
        // The dialog is shown before setCancelable(false) runs, and it is handed to
        // SendSmsCallback, which holds the only reference left for closing it.
        mydialog.show()
        mydialog.setCancelable(false)
        val client = OkHttpClient()
        val requestBody = FormBody.Builder()
                .add("auth", SharedPrefrenceApp(this).auth!!)
                .add("token", SharedPrefrenceApp(this).token!!)
                .add("target", target)
                .add("message", message)
                .add("district",district)
                .add("event_id",event_id)
                .add("sub_event_id",sub_event_id)
                .build()
        val request: Request = Request.Builder()
                .url(Urls.SEND_SMS)
                .post(requestBody)
                .build()
        client.newCall(request).enqueue(SendSmsCallback(this, mydialog))
    }
}
