package peldator.viqaya.activewing.Adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import peldator.viqaya.activewing.DataModel.DistirictQuestionModel

class DistrictQuestionAdapter(var list: ArrayList<DistirictQuestionModel>) : RecyclerView.Adapter<DistrictQuestionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(View(parent.context))
    override fun getItemCount(): Int = list.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
