/*
 * Shows a list of QuestionModel entries in a RecyclerView, one row per question with its text and
 * either the stored answer or a not-answered message. onCreateViewHolder inflates the row and
 * stores the parent's context in ctx. The row click handler later uses that context to open
 * QuestionsDetailsActivity, passing the question's id, text and answer as extras. Binding always
 * follows creation, so ctx is set before any row can be tapped.
 */
package peldator.viqaya.activewing.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import peldator.viqaya.activewing.Activities.QuestionsDetailsActivity
import peldator.viqaya.activewing.DataModel.QuestionModel
import peldator.viqaya.activewing.R

class QuestionAdapter(var list: ArrayList<QuestionModel>) : RecyclerView.Adapter<QuestionAdapter.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder call; the click handler's !! depends on that call
     * having run.
     */
    var ctx : Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyler_row_questions,parent,false)
        ctx = parent.context
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txt_question.text = list[position].ques

        // The answer is compared with the literal text "null", not Kotlin null, so an answer
        // stored as that string gets the not-answered message.
        if(list[position].answer!="null")
        holder.txt_answer.text = "Your answer : "+list[position].answer
        else
            holder.txt_answer.text = "You have not answered yet"

        // The listener is set again on every bind, so a recycled row opens the item it is showing
        // now; the answer extra is passed unchanged, including the "null" text.
        holder.itemView.setOnClickListener {
            ctx!!.startActivity(Intent(ctx,
                    QuestionsDetailsActivity::class.java)
                    .putExtra("id",list[position].ques_id)
                    .putExtra("question",list[position].ques)
                    .putExtra("answer",list[position].answer))
        }

    }

    /**
     * Looks up both TextViews once per inflated row, so later binds skip the view-tree search.
     */
    class ViewHolder(   item:View) : RecyclerView.ViewHolder(item)
    {
        var txt_question : TextView
        var txt_answer : TextView

        init {
            txt_question = item.findViewById(R.id.txt_question)
            txt_answer = item.findViewById(R.id.txt_answer)
        }
    }
}
