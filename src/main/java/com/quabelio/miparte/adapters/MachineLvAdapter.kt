/*
 * Backs a searchable list of machine records, each row showing a name, a plate and a brand.
 * getView inflates a fresh row and stores its position in a shared field, and initialize and
 * populate then fill that row from the filtered list. The plate and brand lines are hidden when
 * they are empty. getFilter narrows the filtered list with a case-insensitive substring search
 * over name, brand and plate and publishes the result back, so getItem and getCount reflect the
 * latest search.
 */
package com.quabelio.miparte.adapters

import android.annotation.SuppressLint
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

class MachineLvAdapter(context: Context, dataSource: List<ParseObject>, ): BaseAdapter(), Filterable {

    private val dataSource = dataSource
    /**
     * Position of the row being built. getView sets it before initialize, and populate reads it.
     */
    private var position = 0

    /**
     * The unfiltered list that getFilter searches. The filtered list starts as this same list, so
     * every record is shown before any search.
     */
    private var mItemsModelsList = this.dataSource
    private var mItemsModelListFiltered = this.mItemsModelsList

    @BindView(R.id.tvMachineName)
    @kotlin.jvm.JvmField
    var tvMachineName: TextView? = null

    @BindView(R.id.tvMachineId)
    @kotlin.jvm.JvmField
    var tvMachineId: TextView? = null

    @BindView(R.id.tvMachineInfo)
    @kotlin.jvm.JvmField
    var tvMachineInfo: TextView? = null

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * A new row is inflated on every call and convertView is ignored. The view fields therefore
     * refer to this row only until the next call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rootView: View = inflater.inflate(R.layout.view_machine_item, parent, false)
        this.position = position
        initialize(rootView)
        return rootView
    }

    private fun initialize(rootView: View){
        tvMachineName = rootView.findViewById(R.id.tvMachineName)
        tvMachineId = rootView.findViewById(R.id.tvMachineId)
        tvMachineInfo = rootView.findViewById(R.id.tvMachineInfo)
        populate(rootView)
    }

    private fun populate(rootView: View){
        val item = getItem(position)
        try {
            // A field whose value is not a String makes its cast throw. The catch then skips the
            // remaining text and visibility steps for that row.
            tvMachineName?.text = item.get("name") as String? ?: ""
            tvMachineId?.text = item.get("plate") as String? ?: ""
            tvMachineInfo?.text = item.get("brand") as String? ?: ""
            // The plate goes in the id line and the brand in the info line. Each line is hidden
            // when empty, while the name line is always shown.
            if (tvMachineId?.text == ""){ tvMachineId?.visibility = View.GONE }
            if (tvMachineInfo?.text == ""){ tvMachineInfo?.visibility = View.GONE }
        } catch (ex: Exception){}
    }

    private fun setListeners(rootView: View){}

    override fun getItem(position: Int): ParseObject { return mItemsModelListFiltered[position] }

    override fun getCount(): Int { return mItemsModelListFiltered.size }

    override fun getItemId(position: Int): Long { return position.toLong() }

    override fun getFilter(): Filter {
        return object : Filter() {
            @SuppressLint("DefaultLocale")
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                // An empty query returns the full list, so clearing the search restores every row.
                if (charSequence.isEmpty()) {
                    filterResults.count = mItemsModelsList.size
                    filterResults.values = mItemsModelsList
                } else {
                    val itemList = ArrayList<ParseObject>()
                    val searchStr = charSequence.toString().toLowerCase()
                    for (item in mItemsModelsList) {
                        // For example, the query "ab1" matches the plate "AB123" because both are
                        // lowercased before comparing. An absent field becomes the text null
                        // before matching.
                        if ("${item["name"]}".toLowerCase().contains(searchStr)
                                || "${item["brand"]}".toLowerCase().contains(searchStr)
                                || "${item["plate"]}".toLowerCase().contains(searchStr)) {
                            Log.d("performFiltering()", "Item added -> " + item["name"])
                            itemList.add(item)
                        }
                        filterResults.count = itemList.size
                        filterResults.values = itemList
                    }
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                try {
                    Log.d("publishResults()", "notifyDataSetChanged()")
                    // Replaces the list that getItem and getCount read, then redraws. A failed
                    // cast or notify is swallowed and the previous list stays.
                    mItemsModelListFiltered = results.values as List<ParseObject>
                    notifyDataSetChanged()
                } catch (ex: Exception){}
            }
        }
    }
}
