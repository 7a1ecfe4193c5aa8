package com.quabelio.miparte.ui.activities.signaturePad

import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseActCtrl

class SignaturePadActCtrl(val view: SignaturePadAct, val model: SignaturePadActMdl) : BaseActCtrl(view, model) {

    /** An empty pad keeps nothing. */
    fun onKeepClick() {
        val pad = view.signPad!!
        if (!pad.isEmpty) {
            AppCtrl.instance.tempBitmap = pad.signatureBitmap
        }
        view.finish()
    }
}
