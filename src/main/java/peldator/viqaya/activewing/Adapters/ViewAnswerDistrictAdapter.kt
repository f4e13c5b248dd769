/*
 * Shows DistrictAnswerModel entries read-only in a RecyclerView. Each row holds the answer text,
 * who answered, the VIQ number, and the unit, cluster, zone and district, each with its own label.
 * Unlike the question and sub-event adapters, it keeps no context and sets no click listeners.
 * getItemCount reports the size of the list passed in, so changes to that list appear only after
 * the adapter is notified.
 */
package peldator.viqaya.activewing.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import peldator.viqaya.activewing.DataModel.DistrictAnswerModel
import peldator.viqaya.activewing.R

class ViewAnswerDistrictAdapter(var list: ArrayList<DistrictAnswerModel>) : RecyclerView.Adapter<ViewAnswerDistrictAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_row_view_answer,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
          // The answer is shown without a label; every other field is prefixed with its label.
          holder.txt_answer.text = list[position].answer
          holder.txt_answerdby.text = "Answered By : "+list[position].name
          holder.txt_viq.text = "VIQ Number : "+list[position].viq
          holder.txt_unit.text = "Unit : "+list[position].unit
          holder.txt_cluster.text = "Cluster : "+list[position].cluster
          holder.txt_zone.text = "Zone : "+list[position].zone
          holder.txt_district.text = "District : "+list[position].district

    }

    /**
     * Finds all seven TextViews once, when the row is inflated, so binding only sets their text.
     */
    class ViewHolder(   item:View) : RecyclerView.ViewHolder(item)
    {
        var txt_answer : TextView
        var txt_answerdby : TextView
        var txt_viq : TextView
        var txt_unit : TextView
        var txt_cluster : TextView
        var txt_zone : TextView
        var txt_district : TextView

        init {
            txt_answer = item.findViewById(R.id.txt_answer)
            txt_answerdby = item.findViewById(R.id.txt_answerdby)
            txt_viq = item.findViewById(R.id.txt_viq)
            txt_unit = item.findViewById(R.id.txt_unit)
            txt_cluster = item.findViewById(R.id.txt_cluster)
            txt_zone = item.findViewById(R.id.txt_zone)
            txt_district = item.findViewById(R.id.txt_district)
        }
    }
}
