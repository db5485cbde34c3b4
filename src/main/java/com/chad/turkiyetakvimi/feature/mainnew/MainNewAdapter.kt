/*
 * Holds the rows in its own list; clear and addAll change it without notifying, so callers must
 * call notifyDataSetChanged afterwards.
 */
package com.chad.turkiyetakvimi.feature.mainnew

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.turkiyetakvimi.R
import com.chad.turkiyetakvimi.helper.Utils
import com.chad.turkiyetakvimi.models.EventAlarm

/** Rows of the month's built-in days and notes: the day on its colour, then the name. */
class MainNewAdapter(private val context: Context) : RecyclerView.Adapter<MainNewAdapter.ViewHolder>() {
    private val items = ArrayList<EventAlarm>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDay: TextView = view.findViewById(R.id.tvDay)
        val tvName: TextView = view.findViewById(R.id.tvName)
    }

    fun clear() = items.clear()

    fun addAll(data: List<EventAlarm>) = items.addAll(data)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_event, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // An id of -1 marks a built-in entry, whose name must split into at least five parts:
        // 5:0:y:off:X shows day 5 and name X on red, while any value but off gives dark blue.
        val color = if (item.id == -1L) {
            // A built-in entry keeps its date only in name: "day:month:year:on|off:name".
            val parts = item.name!!.split(":")
            holder.tvDay.text = parts[0]
            holder.tvName.text = parts[4]
            if (parts[3] == "off") R.color.red else R.color.darkblue
        } else {
            holder.tvDay.text = item.day.toString()
            holder.tvName.text = item.name
            // A null or 0 colorIndex falls back to the day, and colorDate takes it modulo six: day
            // 14 gives 14 % 6 = 2, the third note colour.
            val colorIndex = item.colorIndex ?: 0
            Utils.colorDate(if (colorIndex == 0) item.day else colorIndex)
        }
        // Both branches yield a colour resource, resolved to a colour value here.
        holder.tvDay.setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
