/*
 * Connects a PushRvAdapter.ViewHolder to its row view. The constructor fills tvDate and tvBody by
 * id and leaves a field null if the row has no such view. unbind clears both fields and the held
 * holder, so calling it a second time throws IllegalStateException.
 */
package com.quabelio.miparte.adapters

import android.view.View
import android.widget.TextView
import androidx.annotation.UiThread
import butterknife.Unbinder
import butterknife.internal.Utils
import com.quabelio.miparte.R

class `PushRvAdapter$ViewHolder_ViewBinding` @UiThread constructor(target: PushRvAdapter.ViewHolder, source: View) : Unbinder {
    private var target: PushRvAdapter.ViewHolder? = null

    init {
        this.target = target

        target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView::class.java)
        target.tvBody = Utils.findOptionalViewAsType(source, R.id.tvBody, "field 'tvBody'", TextView::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        target.tvDate = null
        target.tvBody = null

        this.target = null
    }
}
