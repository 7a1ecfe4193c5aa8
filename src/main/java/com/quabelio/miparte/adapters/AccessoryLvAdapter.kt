/*
 * Backs a checkable, searchable list of accessory records, each row showing the record's name,
 * model and brand beside a checkbox. getView inflates a fresh row and stores its position in a
 * shared field. initialize and populate then fill that row from the filtered list, tick rows whose
 * record is in checkedItems and connect the checkbox to the callback. getFilter replaces the
 * filtered list that getItem and getCount read, so a position passed to the callback indexes that
 * filtered list, not dataSource.
 */
package com.quabelio.miparte.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import butterknife.BindView

import com.quabelio.miparte.R
import com.parse.ParseObject

@Suppress("DEPRECATION")
class AccessoryLvAdapter(context: Context, dataSource: List<ParseObject>, checkedItems:List<ParseObject>, private val callback: AccessoryAdapterCallback):BaseAdapter(), Filterable {

    private val dataSource = dataSource
    private val checkedItems = checkedItems
    private var mCallback: AccessoryAdapterCallback? = null
    /**
     * Position of the row currently being built. getView sets it before calling initialize, and
     * populate and setListeners read it, so those helpers only give correct results inside a
     * getView call.
     */
    private var position = 0

    /**
     * The full list that the filter searches. The filtered list starts as this same list, so every
     * record is shown until a search runs.
     */
    private var mItemsModelsList = this.dataSource
    private var mItemsModelListFiltered = this.mItemsModelsList

    /**
     * These view fields are filled by findViewById in initialize and refer only to the row built
     * most recently.
     */
    @BindView(R.id.cbAccessoryName)
    @kotlin.jvm.JvmField
    var cbAccessoryName: CheckBox? = null

    @BindView(R.id.tvAccessoryName)
    @kotlin.jvm.JvmField
    var tvAccessoryName: TextView? = null

    @BindView(R.id.tvAccessoryModel)
    @kotlin.jvm.JvmField
    var tvAccessoryModel: TextView? = null

    @BindView(R.id.tvAccessoryBrand)
    @kotlin.jvm.JvmField
    var tvAccessoryBrand: TextView? = null

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    interface AccessoryAdapterCallback{
        fun onItemClicked(position: Int, checked:Boolean)
    }

    /**
     * Inflates a new row on every call and ignores convertView. The position field must be set
     * before initialize, because populate reads it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rootView: View = inflater.inflate(R.layout.view_accessory_item, parent, false)
        this.position = position
        mCallback = callback
        initialize(rootView)
        return rootView
    }

    private fun initialize(rootView: View){
        cbAccessoryName = rootView.findViewById(R.id.cbAccessoryName)
        tvAccessoryName = rootView.findViewById(R.id.tvAccessoryName)
        tvAccessoryModel = rootView.findViewById(R.id.tvAccessoryModel)
        tvAccessoryBrand = rootView.findViewById(R.id.tvAccessoryBrand)
        populate(rootView)
    }

    private fun populate(rootView: View){
        val item = getItem(position)
        try {
            // A field whose value is not a String makes its cast throw. The empty catch then skips
            // the remaining text and visibility steps for that row.
            tvAccessoryName?.text = item.get("name") as String? ?: ""
            tvAccessoryModel?.text = item.get("model") as String? ?: ""
            tvAccessoryBrand?.text = item.get("brand") as String? ?: ""
            if (tvAccessoryModel?.text == ""){ tvAccessoryModel?.visibility = View.GONE }
            if (tvAccessoryBrand?.text ?: "" == ""){ tvAccessoryBrand?.visibility = View.GONE }
        } catch (ex: Exception){}
        // The checkbox is ticked before setListeners attaches its listener, so ticking it here
        // does not report a click to the callback.
        if (checkedItems.contains(item)){  cbAccessoryName?.isChecked = true }

        setListeners(rootView)
    }

    private fun setListeners(rootView: View){
        // The field is overwritten by later getView calls, so keep this row's position
        val itemPosition = position
        cbAccessoryName?.setOnCheckedChangeListener{_, isChecked ->
            mCallback?.onItemClicked(itemPosition, isChecked)
        }
    }

    override fun getItem(position: Int): ParseObject { return mItemsModelListFiltered[position] }

    override fun getCount(): Int { return mItemsModelListFiltered.size }

    override fun getItemId(position: Int): Long { return position.toLong() }

    override fun getFilter(): Filter {
        return object : Filter() {
            @SuppressLint("DefaultLocale")
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                // An empty query restores the full list, which also undoes any earlier narrowed
                // search.
                if (charSequence.isEmpty()) {
                    filterResults.count = mItemsModelsList.size
                    filterResults.values = mItemsModelsList
                } else {
                    val itemList = ArrayList<ParseObject>()
                    val searchStr = charSequence.toString().toLowerCase()
                    for (item in mItemsModelsList) {
                        // Matches a case-insensitive substring of the name, brand or model. For
                        // example, "dr" matches the brand "Drill Co". A missing field is turned
                        // into the text null before matching.
                        if ("${item["name"]}".toLowerCase().contains(searchStr)
                                || "${item["brand"]}".toLowerCase().contains(searchStr)
                                || "${item["model"]}".toLowerCase().contains(searchStr)) {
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
                    // Replaces the list that getItem and getCount read, then redraws. If the cast
                    // or notify throws, the exception is dropped and the previous list stays.
                    mItemsModelListFiltered = results.values as List<ParseObject>
                    notifyDataSetChanged()
                } catch (ex: Exception){}
            }
        }
    }
}
