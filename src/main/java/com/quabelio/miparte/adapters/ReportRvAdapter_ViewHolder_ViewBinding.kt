/*
 * Connects a ReportRvAdapter.ViewHolder to its row view. The constructor fills all seven view
 * fields by id, and each lookup gives null when the row has no view with that id. The fields
 * tvTitle and tvSubTitle are filled from the tvWorkTitle and tvWorkSubTitle ids. unbind sets every
 * field and the held holder to null. A second call to unbind finds no holder and throws
 * IllegalStateException. The constructor is marked to run on the UI thread.
 */
package com.quabelio.miparte.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import com.quabelio.miparte.R
import com.google.android.material.chip.Chip

class `ReportRvAdapter$ViewHolder_ViewBinding` @UiThread constructor(target: ReportRvAdapter.ViewHolder, source: View) : Unbinder {
    private var target: ReportRvAdapter.ViewHolder? = null

    init {
        this.target = target

        target.chipReport = Utils.findOptionalViewAsType(source, R.id.chipReport, "field 'chipReport'", Chip::class.java)
        target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView::class.java)
        target.lvSchedule = Utils.findOptionalViewAsType(source, R.id.lvSchedule, "field 'lvSchedule'", LinearLayout::class.java)
        target.chipTime = Utils.findOptionalViewAsType(source, R.id.chipTime, "field 'chipTime'", Chip::class.java)
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tvWorkTitle, "field 'tvTitle'", TextView::class.java)
        target.tvSubTitle = Utils.findOptionalViewAsType(source, R.id.tvWorkSubTitle, "field 'tvSubTitle'", TextView::class.java)
        target.tvTask = Utils.findOptionalViewAsType(source, R.id.tvTask, "field 'tvTask'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        target.chipReport = null
        target.tvDate = null
        target.lvSchedule = null
        target.chipTime = null
        target.tvTitle = null
        target.tvSubTitle = null
        target.tvTask = null


        this.target = null
    }
}
