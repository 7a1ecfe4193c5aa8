/*
 * Shows a list of Parse objects as rows with a formatted creation time and a text body, and
 * reports taps to a listener. The adapter holds only the list and the listener. RecyclerView asks
 * it for a holder per row, then onBindViewHolder passes each item and the listener to
 * ViewHolder.bindItems. On every bind, bindItems looks up the two text views again, fills them and
 * replaces the row's click listener, so a reused holder always reflects the item it was last bound
 * to.
 */
package com.quabelio.miparte.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.quabelio.miparte.R
import com.parse.ParseObject
import java.text.SimpleDateFormat
import java.util.Calendar

class PushRvAdapter(context: Context, dataSource: List<ParseObject>, callback: rvOnItemClickListener) : RecyclerView.Adapter<PushRvAdapter.ViewHolder>() {

    /**
     * The list is read by index on each bind and by size for the count, so it must not change
     * unless the adapter is notified.
     */
    private val dataSource: List<ParseObject>
    private val callback: PushRvAdapter.rvOnItemClickListener

    init {
        this.dataSource = dataSource
        this.callback = callback

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_report_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = this.dataSource[position]
        holder.bindItems(item, callback)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.tvDate)
        @JvmField
        var tvDate: TextView? = null

        @BindView(R.id.tvBody)
        @JvmField
        var tvBody: TextView? = null

        fun bindItems(item: ParseObject, callback: rvOnItemClickListener) {
            val rootView = itemView
            initialize(rootView)
            populate(rootView, item)
            setListeners(rootView)

            /**
             * On Item Click
             */
            itemView.setOnClickListener { callback.onItemClick(item, adapterPosition) }
        }

        private fun initialize(rootView: View) {
            tvDate = rootView.findViewById(R.id.tvDate)
            tvBody = rootView.findViewById(R.id.tvBody)

        }

        private fun populate(rootView: View, item: ParseObject) {
            // The creation time is passed on as milliseconds, and "HH" gives a 24-hour clock, so a
            // quarter past two in the afternoon shows as 14:15.
            tvDate?.text = getDate(item.getCreatedAt().getTime(), "d MMM yyyy HH:mm")
            // Every item must carry a String "text" value; a missing value makes this cast throw
            // during binding.
            tvBody?.text = item.get("text") as String
        }

        fun setListeners(rootView: View) {

        }

        /**
         * Formats an epoch-millisecond instant with the given SimpleDateFormat pattern, using the
         * device's default time zone and locale.
         */
        fun getDate(milliSeconds: Long, dateFormat: String): String {
            // Create a DateFormatter object for displaying date in specified format.
            val formatter = SimpleDateFormat(dateFormat)

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(milliSeconds)
            return formatter.format(calendar.getTime())
        }
    }

    /**
     * Interface para comunicar el Fragment al Adapter de RV
     */
    interface rvOnItemClickListener {
        /**
         * The position is adapterPosition read at the moment of the tap, which is
         * RecyclerView.NO_POSITION (-1) if the row has been removed but not yet laid out again.
         */
        fun onItemClick(item: ParseObject, position: Int)
    }

}
