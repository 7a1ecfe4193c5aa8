/*
 * Validates the supervisor's input and writes it on the chosen report in AppCtrl.mListReports.
 */
package com.quabelio.miparte.ui.activities.signature_sv

import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadActCtrl

class SignatureSvActCtrl(val view: SignatureSvAct, val model: SignatureSvActMdl) : BaseActCtrl(view, model) {

    /** Needs a name and a drawn signature; saves both on the report at model.index. */
    fun onContinueClick() {
        val name = view.etSvName?.text.toString().trim()
        val bitmap = AppCtrl.instance.tempBitmap
        // The name is checked first, so with a blank name the pad is not opened even when no
        // drawing exists.
        if (name.isEmpty()) {
            view.etSvName?.error = view.getString(R.string.field_required)
            return
        }
        if (bitmap == null) {
            SignaturePadAct.navigate(view)
            return
        }
        // model.index must be a position in mListReports when continue is pressed.
        val report = AppCtrl.instance.mListReports[model.index]
        report.put("svName", name)
        report.put("svSignature", SignaturePadActCtrl.pngFile("sv_signature_", bitmap))
        view.btnContinue?.isEnabled = false
        // The button comes back on either reply; on success the screen is finishing anyway, and on
        // failure the drawing and name stay for a retry.
        report.saveInBackground { e ->
            view.btnContinue?.isEnabled = true
            if (e == null) {
                AppCtrl.instance.tempBitmap = null
                view.finish()
            } else {
                ParseErrorHandler.handleParseError(e, view)
            }
        }
    }
}
