/*
 * Lists events in a RecyclerView. Each row shows an image loaded with Picasso, labelled date,
 * time, score and registration-close text, the event name and which committee hosts it. Tapping a
 * row opens EventDetailActivity for that event.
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

import peldator.viqaya.activewing.Activities.EventDetailActivity
import peldator.viqaya.activewing.DataModel.EventModel
import peldator.viqaya.activewing.R

class EventAdapter(var list: ArrayList<EventModel>) :
    RecyclerView.Adapter<EventAdapter.ViewHolder>() {
    /**
     * Captured in onCreateViewHolder; it supplies the placeholder drawable and starts the detail
     * screen.
     */
    var ctx:Context?=null
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
            var txt_date=item.findViewById<TextView>(R.id.txt_date)
            var txt_time=item.findViewById<TextView>(R.id.txt_time)
            var txt_score=item.findViewById<TextView>(R.id.txt_score)
            var txt_closedate=item.findViewById<TextView>(R.id.txt_closedate)
            var txt_hosted=item.findViewById<TextView>(R.id.txt_hosted)
            var img=item.findViewById<ImageView>(R.id.img)
            var txt_title=item.findViewById<TextView>(R.id.txt_eventname)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventAdapter.ViewHolder {
        var v= LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_event,parent,false)
        ctx=parent.context
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
            return list.size
    }

    override fun onBindViewHolder(holder: EventAdapter.ViewHolder, position: Int) {
            // Picasso shows the placeholder drawable in the row's ImageView until image_ loads.
            Picasso.get().load(list[position].image_).placeholder(ctx!!.resources.getDrawable(R.drawable.image_placeholder)).into(holder.img)
            holder.txt_date.setText("Date :"+list[position].e_date)
            holder.txt_time.setText("Time :"+list[position].e_time)
            holder.txt_score.setText("Score :"+list[position].score)
            holder.txt_closedate.setText("Registration Close :"+list[position].reg_close)
            // Only the exact value "state" gets the state label. Any other scope, including an
            // empty or null one, shows as hosted by the district committee.
            if (list[position].scope=="state"){
                holder.txt_hosted.setText("Hosted By State Committee")
            }
            else{
                holder.txt_hosted.setText("Hosted By District Committee")
            }
            holder.txt_title.setText(list[position].event_name)
        holder.itemView.setOnClickListener {
            // Passes the event id and the purpose "upcoming" as extras for EventDetailActivity to
            // read.
            ctx!!.startActivity(Intent(ctx, EventDetailActivity::class.java).putExtra("event_id",list[position].event_id).putExtra("purpose","upcoming"))
        }
    }

}
