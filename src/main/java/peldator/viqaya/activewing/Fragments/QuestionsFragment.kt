/*
 * Fetches the list of questions from the server and shows them in a RecyclerView when the
 * fragment's view is created. onCreateView inflates the layout and hands it to getQuestions, which
 * shows a blocking progress dialog, posts the stored auth and token values as a form to the
 * questions endpoint, and waits asynchronously. The callback parses the JSON reply into
 * QuestionModel objects, picks an alert for error codes, and then sets up the RecyclerView with a
 * vertical layout, a divider and a QuestionAdapter. showAlert supplies every message dialog.
 */
package peldator.viqaya.activewing.Fragments

import android.app.AlertDialog
import android.app.ProgressDialog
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
import peldator.viqaya.activewing.Adapters.QuestionAdapter
import peldator.viqaya.activewing.DataModel.QuestionModel
import peldator.viqaya.activewing.R
import peldator.viqaya.activewing.Utils.SharedPrefrenceApp
import peldator.viqaya.activewing.Utils.Urls.GET_QUESTIONS
import java.io.IOException

class QuestionsFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_questions, container, false)
        // The request starts before the view is returned, so the callback may finish after the
        // view is attached; it works on the inflated view passed in here rather than on the
        // fragment's view property.
        getQuestions(view)
        return view
    }

    fun getQuestions(v:View) {
        val progress = ProgressDialog(activity!!)
        progress.setMessage("Loading...")
        progress.show()
        progress.setCancelable(false)
        // This list is filled only inside the response callback. Because the adapter receives it
        // after the status check, an error reply hands the adapter an empty list.
        val questions = ArrayList<QuestionModel>()

        val client = OkHttpClient()
        // Both credentials are read from shared preferences at call time. If nothing was stored,
        // the getters fall back to an empty string, which is sent as is.
        val body = FormBody.Builder()
            .add("auth", SharedPrefrenceApp(activity!!).auth!!)
            .add("token", SharedPrefrenceApp(activity!!).token!!)
            .build()

        val request = Request.Builder()
            .url(GET_QUESTIONS)
            .post(body).build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // OkHttp runs callbacks on a background thread, so dialog and Snackbar work is
                    // posted to the main thread, unless the fragment has lost its activity.
                    activity?.runOnUiThread {
                        progress.dismiss()
                        Snackbar.make(v,"Try Again", Snackbar.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read here on the background thread, since string() does blocking
                    // I/O and can be consumed only once; only the resulting text is passed to the
                    // UI thread.
                    val resp = response.body!!.string()
                    activity?.runOnUiThread {
                        progress.dismiss()
                        Log.e("questions_resp", resp)
                        try {
                            val jsonObject = JSONObject(resp)
                            // The resp field acts as a status: "1" means data follows, "105" means
                            // no data, and anything else is reported as an internal error. For
                            // example, a reply of {"resp":"105"} shows the No Data Found alert and
                            // then still sets up an empty list.
                            if (jsonObject.getString("resp") == "1") {
                                val dataArray = jsonObject.getJSONArray("data")
                                for (i in 0 until dataArray.length()) {
                                    val data = dataArray.getJSONObject(i)
                                    questions.add(
                                        QuestionModel(
                                            data.getString("ques_id"),
                                            data.getString("ques"),
                                            data.getString("answer")
                                        )
                                    )
                                }
                            } else {
                                if (jsonObject.getString("resp") == "105") {
                                    showAlert("SORRY", "No Data Found")
                                } else {
                                    showAlert("SORRY", "Internal Error")
                                }
                            }

                            // The RecyclerView setup runs for every reply that parses, success or
                            // not, so the list shown is always replaced with whatever was
                            // collected.
                            val layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
                            v.findViewById<RecyclerView>(R.id.recycler_question).layoutManager = layoutManager
                            val dividerItemDecoration = DividerItemDecoration(v.findViewById<RecyclerView>(R.id.recycler_question).context,
                                layoutManager.orientation)
                            v.findViewById<RecyclerView>(R.id.recycler_question).addItemDecoration(dividerItemDecoration)
                            v.findViewById<RecyclerView>(R.id.recycler_question).adapter = QuestionAdapter(questions)

                        } catch (e: Exception) {
                            // Any JSON error lands here, such as a body that is not JSON or a
                            // missing field. Questions parsed before the error are not shown,
                            // because the adapter is never set.
                            showAlert("SORRY", "Internal Error")
                        }

                    }
                }

            })
    }


    /**
     * Builds a one-button dialog on the fragment's activity; the OK button only dismisses it and
     * triggers nothing further.
     */
    fun showAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
        builder.show()
    }

}
