/*
 * Shows attended-event records in recycler_row_attended_event rows, with the event name, the date,
 * an image loaded by Picasso and either a sub-event's name and score or the event's own score.
 * Tapping a row opens DistrcitEventDetailsActivity with only the event_id extra.
 * onCreateViewHolder must run before any click, because it stores the context in ctx and the click
 * handler starts the activity from that context.
 */
package peldator.viqaya.activewing.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import peldator.viqaya.activewing.Activities.DistrcitEventDetailsActivity
import peldator.viqaya.activewing.DataModel.AttendedEventModel
import peldator.viqaya.activewing.R

/**
 * Backed directly by list, whose size getItemCount reads on each call.
 */
class  DistrictEventAdapterr(var list : ArrayList<AttendedEventModel>) : RecyclerView.Adapter<DistrictEventAdapterr.ViewHolder>() {

    /**
     * Set from the parent view in onCreateViewHolder and stays null until then.
     */
    var  ctx : Context? = null
    class ViewHolder(item : View) : RecyclerView.ViewHolder(item){

        var txt_eventname = item.findViewById<TextView>(R.id.txt_eventname)
        var txt_subevent = item.findViewById<TextView>(R.id.txt_subevent)
        var txt_date = item.findViewById<TextView>(R.id.txt_date)
        var txt_score = item.findViewById<TextView>(R.id.txt_score)
        var img = item.findViewById<ImageView>(R.id.img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_attended_event,parent,false)
        ctx  = parent.context
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txt_eventname.text = list[position].event_name
        holder.txt_date.text = "Date : " +list[position].e_date
        // When sub_flag is not true, the sub-event view is set to GONE in the else branch, which
        // keeps a recycled row from showing stale sub-event text.
        if (list[position].sub_flag == true){
            holder.txt_subevent.visibility = View.VISIBLE
            holder.txt_subevent.text = list[position].sub_event_name
            holder.txt_score.text = "Score : " +list[position].sub_event_score
        }else{
            holder.txt_subevent.visibility = View.GONE
            holder.txt_score.text = "Score : " +list[position].score
        }
        // The image is fetched asynchronously, so the row can appear before the picture arrives.
        Picasso.get().load(list[position].image).into(holder.img)

        holder.itemView.setOnClickListener {
            // No purpose extra is added here, unlike the attended-event adapter; the intent
            // carries only event_id.
            ctx!!.startActivity(Intent(ctx,DistrcitEventDetailsActivity::class.java)
                .putExtra("event_id",list[position].event_id)
            )
        }


    }
}
