/*
 * Shows work entries, each a map of strings with "title" and "subTitle" keys, as list rows and
 * filters them by subtitle. getView records the row position in a field, initialize binds the
 * row's two TextViews, and populate fills them from the entry at that position, so the three steps
 * run in order for each row. getCount and getItem use only the filtered list. The Filter rebuilds
 * that list from the full list and swaps it in when results are published.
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

import kotlin.jvm.JvmField

class WorkLvAdapter(context: Context, private val dataSource: List<HashMap<String, String>>) : BaseAdapter(), Filterable {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var position: Int = 0
    /**
     * Visible subset backing getCount and getItem; replaced in publishResults.
     */
    private var mItemsModelListFiltered: List<HashMap<String, String>>
    /**
     * Full list kept unchanged so each new query starts from every entry.
     */
    private var mItemsModelsList: List<HashMap<String, String>>
    @BindView(R.id.tvWorkTitle) @JvmField var tvTitle: TextView? = null
    @BindView(R.id.tvWorkSubTitle) @JvmField var tvSubTitle: TextView? = null

    init {
        mItemsModelsList = dataSource
        mItemsModelListFiltered = dataSource
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A fresh row is inflated on every call; convertView is not reused.
        val rootView = inflater.inflate(R.layout.view_work_item, parent, false)
        this.position = position
        initialize(rootView)
        return rootView
    }

    private fun initialize(rootView: View) {
        tvTitle = rootView.findViewById(R.id.tvWorkTitle)
        tvSubTitle = rootView.findViewById(R.id.tvWorkSubTitle)
        populate(rootView)
    }

    private fun populate(rootView: View) {
        val item = getItem(position)
        // A map without "title" or "subTitle" passes null to the TextView.
        if (tvTitle != null) tvTitle?.text = item["title"]
        if (tvSubTitle != null) tvSubTitle?.text = item["subTitle"]
    }

    override fun getItem(position: Int): HashMap<String, String> {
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
                // An empty query restores the whole list.
                if (constraint.isEmpty()) {
                    filterResults.count = mItemsModelsList.size
                    filterResults.values = mItemsModelsList
                } else {
                    val filteredList = ArrayList<HashMap<String, String>>()
                    val charString = constraint.toString().toLowerCase()
                    for (m in mItemsModelsList) {
                        // Only the subtitle is matched, case-insensitively, so "rep" matches
                        // "Repair"; every entry must hold a "subTitle" key, since the non-null
                        // assertion throws otherwise.
                        if (m["subTitle"]!!.toLowerCase().contains(charString)) {
                            Log.d("performFiltering()", "Item added -> ${m["subTitle"]}")
                            filteredList.add(m)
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
                    // Runs on the UI thread after filtering; assigning the new list and notifying
                    // makes the ListView redraw with the matching entries.
                    mItemsModelListFiltered = results.values as List<HashMap<String, String>>
                    notifyDataSetChanged()
                } catch (e: Exception) {

                }
            }
        }
    }
}
