/*
 * Shows upcoming and attended events as two tabs that share one RecyclerView. Upcoming events load
 * as soon as the view is created. Tapping a tab header empties the other tab's list, swaps the
 * header colours and sends a fresh request. Each request posts the stored auth and token as a form
 * through OkHttp and shows a progress dialog. On the UI thread, the JSON field "resp" then decides
 * whether a new adapter is installed, an alert is shown through showAlert or, for attended events,
 * the user is logged out.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException

import peldator.viqaya.activewing.Activities.RegisterActivity
import peldator.viqaya.activewing.Adapters.AttendedEventAdapter
import peldator.viqaya.activewing.Adapters.EventAdapter
import peldator.viqaya.activewing.DataModel.AttendedEventModel
import peldator.viqaya.activewing.DataModel.EventModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class EventFragment : Fragment() {

    /**
     * Backing list for EventAdapter, held by reference. Clearing it and calling
     * notifyDataSetChanged on that adapter empties the visible rows without a network call.
     */
    var upcominglist = ArrayList<EventModel>()
    /**
     * Backing list for AttendedEventAdapter, emptied and refilled the same way by
     * getAttendedEvents and the upcoming tab's click handler.
     */
    var attendedlist = ArrayList<AttendedEventModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_event, container, false)
        // The tab listeners capture this inflated view, not requireView(), because the fragment's
        // view is not set until onCreateView returns.
        initonclick(view)


        // The !! makes onCreateView throw a NullPointerException if either stored value is null.
        val auth = SharedPrefrenceApp(activity as Context).auth!!
        val token = SharedPrefrenceApp(activity as Context).token!!
        // The callback's requireView() calls are safe here, because OkHttp answers on a background
        // thread and runOnUiThread posts the work, so it runs after onCreateView has returned.
        getEvents(auth,token,view)



        return view
    }

    fun initonclick(v: View) {
        v.findViewById<TextView>(R.id.txt_upcomingevent).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // Before any adapter is set, adapter!! throws; the catch swallows this so the
                // colours are still switched and the request still goes out.
                try {

                    attendedlist.clear()
                    v.findViewById<RecyclerView>(R.id.recycler_event).adapter!!.notifyDataSetChanged()

                }catch (e:Exception){

                }
                // The selected tab gets a white background with primary-coloured text, and the
                // other tab is the inverse.
                v.findViewById<LinearLayout>(R.id.ln_upcoming).setBackgroundColor(resources.getColor(R.color.colorWhite))
                v.findViewById<TextView>(R.id.txt_upcomingevent).setTextColor(resources.getColor(R.color.colorPrimary))
                v.findViewById<LinearLayout>(R.id.ln_attendedcoming).setBackgroundColor(
                    resources.getColor(R.color.colorPrimary))
                v.findViewById<TextView>(R.id.txt_attendedevent).setTextColor(resources.getColor(R.color.colorWhite))
                // Credentials are read again on each tap, so values changed since the view was
                // created are used.
                val auth = SharedPrefrenceApp(activity as Context).auth!!
                val token = SharedPrefrenceApp(activity as Context).token!!
                getEvents(auth,token,v)

            }

        })

        v.findViewById<TextView>(R.id.txt_attendedevent).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                try {

                    upcominglist.clear()
                    // Notifies whichever adapter is installed; if it is still the EventAdapter,
                    // the upcoming rows disappear right away.
                    v.findViewById<RecyclerView>(R.id.recycler_event).adapter!!.notifyDataSetChanged()


                }catch (e:Exception){

                }
                v.findViewById<LinearLayout>(R.id.ln_attendedcoming).setBackgroundColor(resources.getColor(R.color.colorWhite))
                v.findViewById<TextView>(R.id.txt_attendedevent).setTextColor(resources.getColor(R.color.colorPrimary))
                v.findViewById<LinearLayout>(R.id.ln_upcoming).setBackgroundColor(
                    resources.getColor(R.color.colorPrimary))
                v.findViewById<TextView>(R.id.txt_upcomingevent).setTextColor(resources.getColor(R.color.colorWhite))

                // getAttendedEvents reads the credentials itself instead of taking them as
                // arguments.
                getAttendedEvents(v)


            }

        })
    }

    /**
     * Loads upcoming events into upcominglist and, when "resp" is "1", installs a fresh
     * EventAdapter; v is used only as the Snackbar anchor.
     */
    fun getEvents(auth: String, token: String,v:View) {
        val pd = ProgressDialog(activity as Context)
        pd.setMessage("Loading...")
        pd.show()

        // Set after show(), so back presses and outside taps cannot close the dialog; only the
        // callbacks dismiss it.
        pd.setCancelable(false)

       // Clearing before the request means a reload replaces the rows instead of appending to
       // them.
       upcominglist.clear()

        // A new client is built for every call, so no connection pool is shared between requests.
        val client = OkHttpClient()

        val formBody: RequestBody = FormBody.Builder()
            .add("auth", auth)
            .add("token", token)
            .build()

        val request: Request = Request.Builder()
            .url(Urls.EVENT_LIST)
            .post(formBody)
            .build()


        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp runs callbacks on a background thread, so the dialog and views are
                // touched only inside runOnUiThread. A fragment that is no longer attached has no
                // activity, and the answer is dropped.
                activity?.runOnUiThread {
                    pd.dismiss()
                    Snackbar.make(v, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body on the OkHttp thread, so the UI thread only
                // receives the finished text.
                val str_response = response.body!!.string()
                activity?.runOnUiThread {
                    pd.dismiss()
                    Log.e("event_resp", str_response)


                    try {
                        // Text that is not JSON, or a missing "resp" key, throws here and ends in
                        // the catch's Snackbar.
                        val jobt = JSONObject(str_response)

                        if (jobt.getString("resp") == "1") {

                            val jsonArray = jobt.getJSONArray("data")

                            // Each entry must carry all ten keys. For example, if the second of
                            // three entries lacks "image", one model stays in the list, the catch
                            // fires and no new adapter is set.
                            for (i in 0 until jsonArray.length()) {
                                val jbt = jsonArray.getJSONObject(i)

                                upcominglist.add(EventModel(jbt.getString("event_id"),
                                jbt.getString("event_name"),jbt.getString("event_desc"),jbt.getString("e_date"),
                                jbt.getString("e_time"),jbt.getString("score"),jbt.getString("scope"),
                                    jbt.getString("scope_sp"),jbt.getString("image"),jbt.getString("reg_close")))

                            }


                            // The layout manager is replaced on every successful load, which
                            // resets the scroll position to the top.
                            val mLayoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
                            requireView().findViewById<RecyclerView>(R.id.recycler_event).layoutManager = mLayoutManager
                            val dividerItemDecoration = DividerItemDecoration(
                                requireView().findViewById<RecyclerView>(R.id.recycler_event).context,
                                mLayoutManager.orientation
                            )
                            // Added once, as both tabs reload into the same RecyclerView.
                            if (requireView().findViewById<RecyclerView>(R.id.recycler_event).itemDecorationCount == 0)
                                requireView().findViewById<RecyclerView>(R.id.recycler_event).addItemDecoration(dividerItemDecoration)
                            // A new adapter wraps the same shared list each time, so the earlier
                            // adapter of either type is dropped.
                            requireView().findViewById<RecyclerView>(R.id.recycler_event).adapter =
                                EventAdapter(
                               upcominglist)

                        }
                        else if (jobt.getString("resp") == "105") {

                            // Type "1" only closes the dialog on OK; showAlert logs out only for
                            // type "3".
                            showAlert(
                                "SORRY", "NO Data Found","1"
                            )

                        }

                        else {
                            showAlert(
                                "SORRY", "Internal Error","1"
                            )
                        }
                    } catch (e: Exception) {
                        Snackbar.make(v, "Internal Error", Snackbar.LENGTH_SHORT).show()

                    }



                }
            }
        })




    }

    /**
     * Loads attended events into attendedlist. Unlike getEvents, the progress dialog here stays
     * cancelable.
     */
    fun getAttendedEvents(v: View) {

        // The first clear empties the list before the request goes out.
        attendedlist.clear()
        val pd = ProgressDialog(activity as Context)
        pd.setMessage("Loading...")
        pd.show()

        val client = OkHttpClient()

        val formBody: RequestBody = FormBody.Builder()
            .add("auth",SharedPrefrenceApp(activity as Context).auth!!)
            .add("token",SharedPrefrenceApp(activity as Context).token!!)
            .build()

        val request: Request = Request.Builder()
            .url(Urls.ATTENDED_EVENT)
            .post(formBody)
            .build()


        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    pd.dismiss()
                    Snackbar.make(v, "Try Again", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val str_response = response.body!!.string()
                activity?.runOnUiThread {

                    pd.dismiss()
                    Log.e("attended_resp", str_response)



                    try {
                        val jobt = JSONObject(str_response)

                        if (jobt.getString("resp") == "1") {

                            val jsonArray = jobt.getJSONArray("data")
                            // Cleared again here: the dialog can be cancelled and the tab tapped
                            // again, and each answer replaces the list instead of adding to it.
                            attendedlist.clear()

                            for (i in 0 until jsonArray.length()) {
                                val jbt = jsonArray.getJSONObject(i)

                                // sub_flag is read with getBoolean, which accepts a JSON boolean
                                // or the strings "true" or "false". The last constructor argument
                                // is always an empty string here.
                                attendedlist.add(AttendedEventModel(jbt.getString("event_id"),
                                    jbt.getString("event_name"),jbt.getString("event_desc"),jbt.getString("e_date"),
                                    jbt.getString("score"),jbt.getString("image"),jbt.getBoolean("sub_flag"),
                                    jbt.getString("sub_event_id"),jbt.getString("sub_event_name"),
                                    jbt.getString("sub_event_score"),""))

                            }


                            // Same view setup as getEvents: new layout manager, one divider at
                            // most, and a fresh adapter over the shared list.
                            val mLayoutManager =
                                LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
                            requireView().findViewById<RecyclerView>(R.id.recycler_event)
                                .layoutManager = mLayoutManager
                            val dividerItemDecoration = DividerItemDecoration(
                                requireView().findViewById<RecyclerView>(R.id.recycler_event).context,
                                mLayoutManager.orientation
                            )
                            if (requireView().findViewById<RecyclerView>(R.id.recycler_event).itemDecorationCount == 0)
                                requireView().findViewById<RecyclerView>(R.id.recycler_event)
                                    .addItemDecoration(dividerItemDecoration)
                            requireView().findViewById<RecyclerView>(R.id.recycler_event)
                                .adapter = AttendedEventAdapter(attendedlist)


                        }
                        else if (jobt.getString("resp") == "105") {

                            showAlert(
                                "SORRY", "No Data Found","1"
                            )

                        }
                        else if (jobt.getString("resp") == "104") {


                            // A "104" answer clears the logged-in flag, opens RegisterActivity and
                            // finishes the host activity without showing any dialog.
                            SharedPrefrenceApp(activity as Context).loggedIn = false
                            startActivity(
                                Intent(
                                    activity,
                                    RegisterActivity::class.java
                                )
                            )
                            // activity is non-null here, since this block only runs through
                            // activity?.runOnUiThread, but that is checked only when the block is
                            // posted.
                            activity!!.finish()

                        }

                        else {
                            showAlert(
                                "SORRY", "Try Again","1"
                            )
                        }
                    } catch (e: Exception) {
                        // Unlike getEvents, parse errors here show a dialog instead of a Snackbar.
                        showAlert(
                            "SORRY", "Internal Error","1"
                        )

                    }

                }
            }
        })




    }


    /**
     * Builds a one-button dialog. Only type "3" logs the user out on OK; every caller in this
     * class passes "1", so their dialogs just close.
     */
    fun showAlert(title: String, message: String, type: String) {
        val alertDialog = AlertDialog.Builder(activity as Context)

// Setting Dialog Title
        alertDialog.setTitle(title)
// Setting Dialog Message
        alertDialog.setMessage(message)
// Setting Positive "OK" Button
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which ->

            if (type == "3") {


                // Same logout sequence as the "104" branch of getAttendedEvents: clear the flag,
                // open RegisterActivity, then finish the activity.
                SharedPrefrenceApp(activity as Context).loggedIn = false
                startActivity(
                    Intent(
                        activity,
                        RegisterActivity::class.java
                    )
                )

                activity!!.finish()

            }

            // Reached for every type, including after the logout sequence, so the dialog is always
            // closed once OK is pressed.
            dialog.dismiss()
        }

// Showing Alert Message
        alertDialog.show()
    }








}
