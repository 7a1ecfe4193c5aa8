/*
 * Lists work reports stored as Parse objects, showing each report's kind, date, time slots with
 * their total duration, client and work names, and description, and passes taps to a listener. The
 * adapter only hands each item and the listener to ViewHolder.bindItems, which finds its views
 * again, fills them and sets a new click listener on every bind. Two storage layouts are handled:
 * slots with "from"/"to" plus a report-level "minutes" total, or slots with "desc" whose own
 * "minutes" are summed here.
 */
package com.quabelio.miparte.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.google.android.material.chip.Chip
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class ReportRvAdapter(context: Context, dataSource: List<ParseObject>, callback: ReportRvAdapter.rvOnItemClickListener) : RecyclerView.Adapter<ReportRvAdapter.ViewHolder>() {

    private val dataSource: List<ParseObject>
    private val callback: ReportRvAdapter.rvOnItemClickListener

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

        @BindView(R.id.chipReport)
        @JvmField
        var chipReport: Chip? = null
        @BindView(R.id.tvDate)
        @JvmField
        var tvDate: TextView? = null
        @BindView(R.id.lvSchedule)
        @JvmField
        var lvSchedule: LinearLayout? = null
        @BindView(R.id.chipTime)
        @JvmField
        var chipTime: Chip? = null
        @BindView(R.id.tvWorkTitle)
        @JvmField
        var tvTitle: TextView? = null
        @BindView(R.id.tvWorkSubTitle)
        @JvmField
        var tvSubTitle: TextView? = null
        @BindView(R.id.tvTask)
        @JvmField
        var tvTask: TextView? = null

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
            chipReport = rootView.findViewById(R.id.chipReport)
            tvDate = rootView.findViewById(R.id.tvDate)
            lvSchedule = rootView.findViewById(R.id.lvSchedule)
            chipTime = rootView.findViewById(R.id.chipTime)
            tvTitle = rootView.findViewById(R.id.tvWorkTitle)
            tvSubTitle = rootView.findViewById(R.id.tvWorkSubTitle)
            tvTask = rootView.findViewById(R.id.tvTask)
        }

        private fun populate(rootView: View, item: ParseObject) {
            chipReport?.isClickable = false
            chipTime?.isClickable = false

            // The value is turned into a string first, so a missing type becomes "null" and, like
            // any other unknown value, is shown as a worker report.
            when("${item["type"]}") {
                "machine" -> chipReport?.text = AppCtrl.instance.getString(R.string.report_machine)
                "vehicle" -> chipReport?.text = AppCtrl.instance.getString(R.string.report_vehicle)
                else -> chipReport?.text = AppCtrl.instance.getString(R.string.report_worker)
            }

            // Dates are parsed first as "yyyy-MM-dd", then as "dd/MM/yyyy", and both are shown as
            // "d MMM yyyy". If the second parse also fails, the date is left empty.
            try {
                val dateFormat =  SimpleDateFormat("yyyy-MM-dd")
                val date = dateFormat.parse("${item["date"]}")

                dateFormat.applyPattern("d MMM yyyy")
                tvDate?.text = dateFormat.format(date)
            } catch (e: Exception) {
                val dateFormat =  SimpleDateFormat("dd/MM/yyyy")
                // This overload returns null instead of throwing when the text does not match,
                // which is why the result is checked before formatting.
                val date = dateFormat.parse("${item["date"]}", ParsePosition(0))

                dateFormat.applyPattern("d MMM yyyy")
                tvDate?.text = if (date != null) dateFormat.format(date) else ""
                Log.v("Exception", e.localizedMessage)
            }

            var totalMins = 0
            // Every report must hold a "times" list of maps; if the value is missing, this cast
            // throws and the whole bind fails.
            val list: ArrayList<HashMap<String, Any>> =  item["times"] as ArrayList<HashMap<String, Any>>
            // The holder is reused for other reports, so schedule rows from the previous bind are
            // removed first; without this step they would pile up.
            lvSchedule?.removeAllViews()
            var row: View

            try {
                Log.d("ReportRvAdapter", "New times format")
                // If "minutes" is missing or is not an Int, the cast throws and the total stays 0,
                // leaving the slots to add their own minutes.
                totalMins = item["minutes"] as Int
            } catch (e: Exception) {
                Log.d("ReportRvAdapter", "Old times format")
            }


            for(i in 0 until list.size) {
                row = LayoutInflater.from(chipReport?.context).inflate(R.layout.view_schedule_item, null)

                try {
                    Log.d("ReportRvAdapter", "New times format")
                    // A slot without a String "from" or "to" makes a cast throw, which sends it to
                    // the older layout: its "desc" is shown and its "minutes" are added to the
                    // total. Newer slots add nothing here.
                    row.findViewById<TextView>(R.id.itemSchedule).setText("${list.get(i).get("from") as String} - ${list.get(i).get("to") as String}")
                } catch (e: Exception) {
                    Log.d("ReportRvAdapter", "Old times format")
                    row.findViewById<TextView>(R.id.itemSchedule).setText(list.get(i).get("desc") as String)
                    totalMins += list.get(i).get("minutes") as Int
                }
                lvSchedule?.addView(row)
            }
            // For example, 135 minutes gives hours 2 and mins 15, so the chip reads "2h 15m(s)".
            // 120 minutes gives "2h", 45 gives " 45m(s)" with a leading space, and 0 leaves the
            // chip empty.
            val mins = totalMins % 60
            val hours = totalMins / 60

            var chipText = if (hours >= 1) "${hours}h" else ""
            chipText += if (mins >= 1) " ${mins}m(s)" else ""

            chipTime?.text = chipText

            // Both pointers must be present; a null "client" or "work" makes these casts throw.
            val client: ParseObject = item["client"] as ParseObject
            val work: ParseObject = item["work"] as ParseObject

            // Client and work are pointers that may need fetching; their names are written when
            // each fetch completes, if the row still shows this report, and are empty if it failed.
            rootView.tag = item
            // Each callback holds this bind's item, so comparing it with the tag stops a slow
            // fetch from writing into a row that has since been bound to another report. A missing
            // name is shown as the text "null".
            client.fetchIfNeededInBackground(object : GetCallback<ParseObject> {
                override fun done(obj: ParseObject?, e: ParseException?) {
                    if (rootView.tag == item) tvTitle?.text = if (e == null) "${client.get("name")}" else ""
                }
            })
            work.fetchIfNeededInBackground(object : GetCallback<ParseObject> {
                override fun done(obj: ParseObject?, e: ParseException?) {
                    if (rootView.tag == item) tvSubTitle?.text = if (e == null) "${work.get("name")}" else ""
                }
            })

            // A missing description is shown as the text "null", because the string template turns
            // null into that word.
            tvTask?.text = "${item["description"]}"
        }

        fun setListeners(rootView: View) {

        }
    }

    /**
     * Interface para comunicar el Fragment al Adapter de RV
     */
    interface rvOnItemClickListener {
        fun onItemClick(item: ParseObject, position: Int)
    }

}
