/*
 * Shows a grid of bitmaps, each item having its own delete button. getView inflates a fresh item
 * and stores its position in a shared field. initialize and populate then show the bitmap and hide
 * the delete button when delete is false. They also attach a click listener that passes the item's
 * position and root view to the callback.
 */
package com.quabelio.miparte.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton

import butterknife.BindView

import com.quabelio.miparte.R
import com.quabelio.miparte.utils.GridViewItem

class CustomImageGvAdapter(context: Context, dataSource:List<Bitmap>, delete:Boolean, private val callback: CustomImageGvAdapterCallback): BaseAdapter(){

    private val dataSource = dataSource
    private val delete = delete
    private var mCallback: CustomImageGvAdapterCallback? = null
    /**
     * Position of the item being built. getView sets it before initialize, because populate and
     * setListeners read it.
     */
    private var position = 0

    @BindView(R.id.ivImage)
    @kotlin.jvm.JvmField
    var ivImage: GridViewItem? = null

    @BindView(R.id.ibDelete)
    @kotlin.jvm.JvmField
    var ibDelete: ImageButton? = null

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    interface CustomImageGvAdapterCallback{
        fun onItemClicked(position: Int, rootView:View)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rootView: View = inflater.inflate(R.layout.view_custom_imageview_item, parent, false)
        this.position = position
        mCallback = callback
        initialize(rootView)
        return rootView
    }

    private fun initialize(rootView: View){
        ivImage = rootView.findViewById(R.id.ivImage)
        ibDelete = rootView.findViewById(R.id.ibDelete)
        populate(rootView)
    }

    private fun populate(rootView: View){
        val item = getItem(position)
        ivImage?.setImageBitmap(item)
        // The button is only hidden here and never made visible again. This is enough because each
        // getView call inflates a new item.
        if (!delete){ ibDelete?.visibility = View.GONE }
        // Tagging the root view with its position lets whoever receives rootView in the callback
        // recover its index.
        rootView.tag = position
        setListeners(rootView)
    }

    private fun setListeners(rootView: View){
        // The field is overwritten by later getView calls, so keep this item's position
        val itemPosition = position
        rootView.findViewById<ImageButton>(R.id.ibDelete)?.setOnClickListener { mCallback?.onItemClicked(itemPosition, rootView) }
    }

    /**
     * Reads dataSource directly, with no filtering, so positions match the list the caller passed
     * in.
     */
    override fun getItem(position: Int): Bitmap { return dataSource[position] }

    override fun getCount(): Int { return dataSource.size }

    override fun getItemId(position: Int): Long { return position.toLong() }

}
