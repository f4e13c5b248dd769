/*
 * Shows a district's events in a list, fetched with a form POST each time the fragment resumes,
 * and lets the user narrow the list through a sort icon that belongs to the host activity. The
 * fetch sends the stored auth and token, parses the reply on the UI thread into attendedlist,
 * copies it into recycler_list and attaches a new adapter over that copy. The three filters then
 * rebuild recycler_list in place from attendedlist and notify the adapter, so attendedlist stays
 * the full set and recycler_list holds only what is shown. onCreateView must set v before onResume
 * starts a fetch, and the fragment lifecycle calls them in that order.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.Adapters.DistrictEventAdapterr
import peldator.viqaya.activewing.DataModel.AttendedEventModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class DistrcitEventFragment : Fragment() {
    /**
     * Root view from onCreateView; onResume and the filters find the list through it, so they need
     * the view to be inflated already.
     */
    var v: View? = null
    /**
     * The list the adapter displays; the filters clear and refill this same object, so the adapter
     * sees their changes without being replaced.
     */
    var recycler_list: ArrayList<AttendedEventModel>? = ArrayList()
    /**
     * The full set from the last successful fetch, which the filters only read.
     */
    var attendedlist: ArrayList<AttendedEventModel>? = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_distrcit_event, container, false)
        initVIews(v!!)
        initonClick(v!!)

        return v
    }


    fun initVIews(v: View) {
        // Hides the host's options icon, reached through DistrictMainActivity itself rather than
        // an instance, while this fragment is shown.
        DistrictMainActivity.img_Options!!.visibility = View.GONE


    }

    fun getEvents(v: View) {
        // The dialog blocks the screen until one of the two callbacks dismisses it, and
        // setCancelable(false) stops the back key from closing it.
        val dialog = ProgressDialog(activity!!)
        dialog.setMessage("Loading...")
        dialog.show()
        dialog.setCancelable(false)
        val client = OkHttpClient()

        // Both the stored auth and the token are required: a null in either throws here, before
        // any request is sent.
        val formBody: RequestBody = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!)

            .build()

        val request: Request = Request.Builder()
            .url(Urls.GET_EVENT_LIST_DISTRICT)
            .post(formBody)
            .build()

        // enqueue runs the call on OkHttp's own thread, so both callbacks switch to the UI thread
        // before they touch the dialog or views.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        dialog.dismiss()
                        // A network failure only shows a short Snackbar, and the lists and adapter
                        // keep what they had.
                        var snackbar = Snackbar
                            .make(v, "Try Again", Snackbar.LENGTH_SHORT)
                        snackbar.show()
                    }
                })

            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, and is read here off the main thread.
                val jsonData = response.body!!.string()
                // A fragment left before the answer has no activity, and the answer is dropped.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        dialog.dismiss()
                        Log.e("attended_resp", jsonData)

                        try {
                            val jsonObject = JSONObject(jsonData)
                            // resp is compared as a string: "1" means success, "105" means no
                            // data, and any other code gives a generic retry alert.
                            if (jsonObject.getString("resp").equals("1")) {
                                // Fresh lists on each successful fetch, so a repeat fetch does not
                                // append to the previous results, and a failed one keeps the lists
                                // that the adapter and the filters share.
                                attendedlist = ArrayList()
                                recycler_list = ArrayList()
                                val result = jsonObject.getJSONArray("data")
                                // When data is empty, 0..-1 is an empty range, so both lists stay
                                // empty and an adapter over no rows is still attached.
                                for (i in 0..result.length() - 1) {
                                    val ob = result.getJSONObject(i)
                                    // Only the main event fields come from the reply; sub_flag is
                                    // set to false and the three sub fields to empty strings.
                                    attendedlist!!.add(
                                        AttendedEventModel(
                                            ob.getString("event_id"),
                                            ob.getString("event_name"),
                                            ob.getString("event_desc"),
                                            ob.getString("e_date"),
                                            ob.getString("score"),
                                            ob.getString("image"),
                                            false,
                                            "",
                                            "",
                                            "",
                                            ob.getString("flag")
                                        )


                                    )
                                }
                                // recycler_list gets new model objects with the same field values,
                                // so the shown list starts as the whole fetched set.
                                for (i in 0..attendedlist!!.size - 1) {
                                    recycler_list!!.add(
                                        AttendedEventModel(
                                            attendedlist!!.get(i).event_id,
                                            attendedlist!!.get(i).event_name,
                                            attendedlist!!.get(i).event_desc,
                                            attendedlist!!.get(i).e_date,
                                            attendedlist!!.get(i).score,
                                            attendedlist!!.get(i).image,
                                            attendedlist!!.get(i).sub_flag,
                                            attendedlist!!.get(i).sub_event_id,
                                            attendedlist!!.get(i).sub_event_name,
                                            attendedlist!!.get(i).sub_event_score,
                                            attendedlist!!.get(i).flag

                                        )
                                    )
                                }

                                // A new layout manager is set on each successful fetch and
                                // replaces the previous one.
                                val mLayoutManager =
                                    LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
                                v.findViewById<RecyclerView>(R.id.recycler_event).layoutManager =
                                    mLayoutManager
                                val dividerItemDecoration = DividerItemDecoration(
                                    v.findViewById<RecyclerView>(R.id.recycler_event).context,
                                    mLayoutManager.orientation
                                )
                                // Added once, so refetches on resume do not stack dividers.
                                if (v.findViewById<RecyclerView>(R.id.recycler_event).itemDecorationCount == 0)
                                    v.findViewById<RecyclerView>(R.id.recycler_event)
                                        .addItemDecoration(dividerItemDecoration)
                                // Before a successful fetch there is no adapter, and the filters
                                // work on the empty lists alone.
                                v.findViewById<RecyclerView>(R.id.recycler_event).adapter =
                                    DistrictEventAdapterr(recycler_list!!)


                            } else if (jsonObject.getString("resp").equals("105")) {
                                showAlert("SORRY", "No Data Found")

                            } else {
                                showAlert("SORRY", "Try Again")

                            }
                        } catch (e: Exception) {
                            // Any exception while parsing, such as a missing key or a body that is
                            // not JSON, ends here and shows Internal Error instead of crashing.
                            e.printStackTrace()
                            showAlert("SORRY", "Internal Error")
                        }

                    }
                })

            }
        })

    }

    /**
     * Builds a one-button alert on the current activity; the fetch callback and the filters call
     * it from the UI thread.
     */
    fun showAlert(title: String, message: String) {
        var builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
            "OK"
        ) { dialog, id -> dialog.dismiss() }


        val alert = builder.create()
        alert.show()
    }

    fun initonClick(v: View) {
        // setOnClickListener replaces any listener already on the shared sort icon, so the last
        // fragment to run this owns the button.
        DistrictMainActivity.img_sort!!.setOnClickListener {
            showFilterAlert()
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, including a return from another screen, so the list is reloaded
        // from the server each time it becomes visible.
        getEvents(v!!)
    }

    /**
     * The choice is matched by its label text, so the labels added here and those tested in the
     * click handler must stay the same; any row other than the first two falls through to the
     * expired filter.
     */
    fun showFilterAlert() {
        val builder = AlertDialog.Builder(activity!!)

        val arrayAdapter =
            ArrayAdapter<String>(activity!!, android.R.layout.select_dialog_item)
        arrayAdapter.add("All Events")
        arrayAdapter.add("Upcoming Events")
        arrayAdapter.add("Expired Events")

        builder.setAdapter(
            arrayAdapter
        ) { _, which ->
            if (arrayAdapter.getItem(which) == "All Events") {
                filterAllevents()

            } else if (arrayAdapter.getItem(which) == "Upcoming Events") {
                filterUpcoming()

            } else {

                filterExpired()
            }

        }
        builder.setNegativeButton(
            "Cancel"
        ) { dialog, w -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Keeps only events whose flag equals "upcoming" exactly; the match is case sensitive, so a
     * flag of "Upcoming" lands in the expired filter instead. The notify right after clearing
     * matters when nothing matches: the second notify is then skipped, and without the first the
     * adapter would not be told that its rows are gone.
     */
    fun filterUpcoming() {
        recycler_list!!.clear()
        v!!.findViewById<RecyclerView>(R.id.recycler_event).adapter?.notifyDataSetChanged()
        for (i in 0..attendedlist!!.size - 1) {
            if (attendedlist!!.get(i).flag.equals("upcoming")) {
                recycler_list!!.add(
                    AttendedEventModel(
                        attendedlist!!.get(i).event_id,
                        attendedlist!!.get(i).event_name,
                        attendedlist!!.get(i).event_desc,
                        attendedlist!!.get(i).e_date,
                        attendedlist!!.get(i).score,
                        attendedlist!!.get(i).image,
                        attendedlist!!.get(i).sub_flag,
                        attendedlist!!.get(i).sub_event_id,
                        attendedlist!!.get(i).sub_event_name,
                        attendedlist!!.get(i).sub_event_score,
                        attendedlist!!.get(i).flag

                    )
                )

            }
        }
        if (recycler_list!!.size > 0) {
            v!!.findViewById<RecyclerView>(R.id.recycler_event).adapter?.notifyDataSetChanged()

        } else {
            showAlert("SORRY", "No Upcoming Event Found")


        }
    }

    /**
     * With flags "upcoming", "expired" and "", the upcoming filter shows one row and this filter
     * shows the other two.
     */
    fun filterExpired() {
        recycler_list!!.clear()
        v!!.findViewById<RecyclerView>(R.id.recycler_event).adapter?.notifyDataSetChanged()
        for (i in 0..attendedlist!!.size - 1) {
            // every event not flagged "upcoming" counts as expired
            if (!attendedlist!!.get(i).flag.equals("upcoming")) {
                recycler_list!!.add(
                    AttendedEventModel(
                        attendedlist!!.get(i).event_id,
                        attendedlist!!.get(i).event_name,
                        attendedlist!!.get(i).event_desc,
                        attendedlist!!.get(i).e_date,
                        attendedlist!!.get(i).score,
                        attendedlist!!.get(i).image,
                        attendedlist!!.get(i).sub_flag,
                        attendedlist!!.get(i).sub_event_id,
                        attendedlist!!.get(i).sub_event_name,
                        attendedlist!!.get(i).sub_event_score,
                        attendedlist!!.get(i).flag

                    )
                )

            }
        }
        if (recycler_list!!.size > 0) {
            v!!.findViewById<RecyclerView>(R.id.recycler_event).adapter?.notifyDataSetChanged()

        } else {
            showAlert("SORRY", "No Expired Event Found")

        }
    }

    /**
     * Restores the full fetched set; it alerts only when the last successful fetch returned no
     * events or no fetch has succeeded yet.
     */
    fun filterAllevents() {
        recycler_list!!.clear()
        v!!.findViewById<RecyclerView>(R.id.recycler_event).adapter?.notifyDataSetChanged()
        for (i in 0..attendedlist!!.size - 1) {
            recycler_list!!.add(
                AttendedEventModel(
                    attendedlist!!.get(i).event_id,
                    attendedlist!!.get(i).event_name,
                    attendedlist!!.get(i).event_desc,
                    attendedlist!!.get(i).e_date,
                    attendedlist!!.get(i).score,
                    attendedlist!!.get(i).image,
                    attendedlist!!.get(i).sub_flag,
                    attendedlist!!.get(i).sub_event_id,
                    attendedlist!!.get(i).sub_event_name,
                    attendedlist!!.get(i).sub_event_score,
                    attendedlist!!.get(i).flag

                )
            )


        }
        if (recycler_list!!.size > 0) {
            v!!.findViewById<RecyclerView>(R.id.recycler_event).adapter?.notifyDataSetChanged()

        } else {
            showAlert("SORRY", "No  Event Found")

        }

    }
}
