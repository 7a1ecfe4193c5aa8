/*
 * Controller that binds ReportAct to its ReportActMdl; its activity-result override only passes
 * the call on to BaseActCtrl.
 */
package com.quabelio.miparte.ui.activities.report

import android.content.Intent
import com.quabelio.miparte.ui.activities.BaseActCtrl

class ReportActCtrl(val view: ReportAct, val model: ReportActMdl) : BaseActCtrl(view, model) {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
