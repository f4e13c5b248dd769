/*
 * Loads the district questions from the server into a RecyclerView, and wires the activity's add
 * button to open the screen for asking a new question. onCreateView inflates the layout, keeps it
 * in v and attaches the click handler. onResume then passes that view to getQuestions, so the list
 * is fetched again each time the fragment resumes, including on return from the add screen.
 * getQuestions posts the stored auth and token. Its callback turns a resp of "1" into rows, a resp
 * of "105" into an alert with the server's error text, and a parse failure into a generic alert.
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
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import peldator.viqaya.activewing.Activities.AddQuestionDistrictActivity
import peldator.viqaya.activewing.Activities.DistrictMainActivity
import peldator.viqaya.activewing.Adapters.DistrictQuestionAdapter
import peldator.viqaya.activewing.DataModel.DistirictQuestionModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls

class DistrictQuestionFragment : Fragment() {

    /**
     * Root view kept from onCreateView; onResume dereferences it with !!, so it must be set before
     * the fragment resumes.
     */
    var v: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_district_question, container, false)
        initOnclick(v!!)


        return v
    }

    fun initOnclick(v: View) {
        // imageview_add is a static field on DistrictMainActivity, so that activity must have
        // assigned it before this view is created, or the !! throws.
        DistrictMainActivity.imageview_add!!.setOnClickListener {
            startActivity(Intent(activity!!, AddQuestionDistrictActivity::class.java))
        }
    }

    fun getQuestions(v: View) {
        val progressDialog = ProgressDialog(activity!!)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        // The dialog cannot be cancelled, so only the dismiss calls in onFailure or onResponse
        // close it.
        progressDialog.setCancelable(false)

        // A new list is built on each call, so a reload replaces the rows instead of appending to
        // the old ones.
        var questionalList = ArrayList<DistirictQuestionModel>()
        val client = OkHttpClient()
        // auth and token are both read with !!, so a missing stored value throws before any
        // request is sent.
        val mFromBody = FormBody.Builder().add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!).build()
        client.newCall(
            Request.Builder().url(Urls.LIST_ASKED_QUESTION)
                .post(mFromBody)
                .build()
        )
            .enqueue(object : Callback {
                // On a network failure a short Try Again Snackbar is anchored on the RecyclerView,
                // then the dialog is closed.
                override fun onFailure(call: Call, e: IOException) {
                    activity?.runOnUiThread {
                        Snackbar.make(
                            v.findViewById(R.id.recycler_dist_quest),
                            "Try Again", Snackbar.LENGTH_SHORT
                        )
                            .show()
                        progressDialog.dismiss()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body can be read only once, so the text is kept in resp and reused for
                    // logging and parsing.
                    val resp = response.body!!.string()
                    // OkHttp calls back on a background thread. Parsing and all view, dialog and
                    // Snackbar work are posted to the UI thread, and are dropped if the fragment
                    // has lost its activity.
                    activity?.runOnUiThread {
                        progressDialog.dismiss()
                        Log.e("question_resp", resp)
                        val data: JSONObject
                        try {
                            data = JSONObject(resp)
                            val rsp = data.getString("resp")
                            // resp is compared as a string; any value other than "1" or "105" only
                            // closes the dialog and leaves the list as it was.
                            if (rsp == "1") {
                                val array = data.getJSONArray("data")
                                for (i in 0 until array.length()) {
                                    // This data shadows the outer response object and holds the
                                    // i-th question entry. For example, an array of 3 objects
                                    // gives 3 models, and each object needs ques_id, question and
                                    // flag or the catch below runs.
                                    val data = array.getJSONObject(i)
                                    var id = data.getString("ques_id")
                                    var question = data.getString("question")
                                    var flag = data.getString("flag")
                                    questionalList.add(
                                        DistirictQuestionModel(id, question, flag)
                                    )
                                }

                                val mLayoutManager = LinearLayoutManager(
                                    activity!!,
                                    LinearLayoutManager.VERTICAL, false
                                )
                                val dividerItemDecoration = DividerItemDecoration(
                                    activity!!,
                                    mLayoutManager.orientation
                                )
                                // The layout manager and adapter are replaced on each successful
                                // load, so the RecyclerView shows only the latest response.
                                v.findViewById<RecyclerView>(R.id.recycler_dist_quest).layoutManager =
                                    mLayoutManager
                                // Added once, so reloads on resume do not stack dividers.
                                if (v.findViewById<RecyclerView>(R.id.recycler_dist_quest).itemDecorationCount == 0)
                                    v.findViewById<RecyclerView>(R.id.recycler_dist_quest).addItemDecoration(
                                        dividerItemDecoration
                                    )
                                v.findViewById<RecyclerView>(R.id.recycler_dist_quest).adapter =
                                    DistrictQuestionAdapter(questionalList)
                            } else if (rsp.equals("105")) {
                                var alert = data.getString("error")
                                showAlert("SORRY", alert)
                            }
                        } catch (e: Exception) {
                            // Covers invalid JSON and any absent key, because getString and
                            // getJSONArray throw when a key is missing.
                            showAlert("SORRY", "Internal Error")
                        }
                    }

                }
            })
    }

    /**
     * Used by both the "105" case and the catch; it needs an attached activity because of
     * activity!!.
     */
    fun showAlert(title: String, messaage: String) {
        val alertDialog = AlertDialog.Builder(
            activity!!
        )
        alertDialog.setTitle(title)
        alertDialog.setMessage(messaage)
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreateView makes the list refresh after returning from
        // AddQuestionDistrictActivity.
        getQuestions(v!!)
    }


}
