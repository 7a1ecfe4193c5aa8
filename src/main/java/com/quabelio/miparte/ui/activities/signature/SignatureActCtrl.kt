package com.quabelio.miparte.ui.activities.signature

import android.graphics.Bitmap
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.main.MainAct
import com.parse.ParseFile
import com.parse.ParseUser
import java.io.ByteArrayOutputStream

class SignatureActCtrl(val view: SignatureAct, val model: SignatureActMdl) : BaseActCtrl(view, model) {

    fun onDeleteClick() {
        AppCtrl.instance.tempBitmap = null
        view.showSignature()
    }

    /** Uploads the drawn signature as the user's "signature" file, then opens the main screen. */
    fun onContinueClick() {
        val bitmap = AppCtrl.instance.tempBitmap ?: return
        view.btnContinue?.isEnabled = false
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val user = ParseUser.getCurrentUser()
        user.put("signature", ParseFile("signature_" + System.currentTimeMillis() + ".png", stream.toByteArray()))
        user.saveInBackground { e ->
            if (e == null) {
                AppCtrl.instance.tempBitmap = null
                goToMain()
            } else {
                view.btnContinue?.isEnabled = true
                ParseErrorHandler.handleParseError(e, view)
            }
        }
    }

    fun goToMain() {
        MainAct.navigate(view)
        view.finish()
    }
}
