/*
 * Shows a list of Parse vehicle records as list rows and narrows them by a text query. getView
 * stores the requested position in a field. initialize then looks up the new row's three TextViews
 * into the shared fields, and populate reads the record at that stored position, so these steps
 * must run in that order for each row. The full list and the filtered list both start as the
 * constructor's list. getCount and getItem read only the filtered list, which the Filter replaces
 * when results are published.
 */
package com.quabelio.miparte.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import butterknife.BindView

import com.quabelio.miparte.R
import com.parse.ParseObject

import kotlin.jvm.JvmField

class VehicleLvAdapter(context: Context, private val dataSource: List<ParseObject>) : BaseAdapter(), Filterable {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var position: Int = 0
    /**
     * Visible subset that getCount, getItem and populate index into; publishResults reassigns it
     * after each query.
     */
    private var mItemsModelListFiltered: List<ParseObject>
    /**
     * Unfiltered source that every query is matched against, so clearing the query brings all rows
     * back.
     */
    private var mItemsModelsList: List<ParseObject>
    @BindView(R.id.tvVehicleName) @JvmField var tvVehicleName: TextView? = null
    @BindView(R.id.tvVehicleId) @JvmField var tvVehicleId: TextView? = null
    @BindView(R.id.tvVehicleInfo) @JvmField var tvVehicleInfo: TextView? = null

    init {
        mItemsModelsList = dataSource
        mItemsModelListFiltered = dataSource
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Each call inflates a new row and never reuses convertView, so the bound TextView fields
        // always point at the most recently built row.
        val rootView = inflater.inflate(R.layout.view_vehicle_item, parent, false)
        this.position = position
        initialize(rootView)
        return rootView
    }

    private fun initialize(rootView: View) {
        tvVehicleName = rootView.findViewById(R.id.tvVehicleName)
        tvVehicleId = rootView.findViewById(R.id.tvVehicleId)
        tvVehicleInfo = rootView.findViewById(R.id.tvVehicleInfo)
        populate(rootView)
    }

    private fun populate(rootView: View) {
        val parteItem = getItem(position)
        try {
            // Missing fields become empty strings; a field holding a non-String value fails the
            // cast and lands in the empty catch, leaving the remaining text unset.
            if (tvVehicleName != null) tvVehicleName?.text = parteItem.get("name") as String? ?: ""
            if (tvVehicleId != null) tvVehicleId?.text = parteItem.get("plate") as String? ?: ""
            if (tvVehicleInfo != null) tvVehicleInfo?.text = parteItem.get("brand") as String? ?: ""
            // An empty plate or brand hides that TextView, e.g. a record with no plate shows only
            // its name and brand line.
            if (tvVehicleId?.text == "") tvVehicleId!!.visibility = View.GONE
            if (tvVehicleInfo?.text == "") tvVehicleInfo!!.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    override fun getItem(position: Int): ParseObject {
        return mItemsModelListFiltered[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mItemsModelListFiltered.size
    }

    private fun setListeners(rootView: View) {}

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                // An empty query returns the unfiltered list itself, so getCount goes back to the
                // full size.
                if (constraint.isEmpty()) {
                    filterResults.count = mItemsModelsList.size
                    filterResults.values = mItemsModelsList
                } else {
                    val filteredList = ArrayList<ParseObject>()
                    // Lowercasing both the query and each field makes the match case-insensitive:
                    // the query "FoR" matches brand "Ford".
                    val charString = constraint.toString().toLowerCase()
                    for (p in mItemsModelsList) {
                        // Each field is turned into text through a string template, and a record
                        // is kept if its name, brand or plate contains the query.
                        if ("${p["name"]}".toLowerCase().contains(charString)
                                || "${p["brand"]}".toLowerCase().contains(charString)
                                || "${p["plate"]}".toLowerCase().contains(charString)) {
                            Log.d("performFiltering()", "Item added -> ${p["name"]}")
                            filteredList.add(p)
                        }
                        filterResults.count = filteredList.size
                        filterResults.values = filteredList
                    }
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                try {
                    Log.d("publishResults()", "notifyDataSetChanged()")
                    // Filter calls this on the UI thread after performFiltering; swapping the list
                    // and notifying makes the ListView ask getCount and getView again.
                    mItemsModelListFiltered = results.values as List<ParseObject>
                    notifyDataSetChanged()
                } catch (e: Exception) {

                }
            }
        }
    }
}
