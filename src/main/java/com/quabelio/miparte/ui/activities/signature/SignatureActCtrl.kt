/*
 * Handles SignatureAct's clicks: deleting clears the shared drawing, continuing uploads it to the
 * current user, and goToMain leaves for the main screen.
 */
package com.quabelio.miparte.ui.activities.signature

import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadActCtrl
import com.parse.ParseUser

class SignatureActCtrl(val view: SignatureAct, val model: SignatureActMdl) : BaseActCtrl(view, model) {

    fun onDeleteClick() {
        AppCtrl.instance.tempBitmap = null
        view.showSignature()
    }

    /** Uploads the drawn signature as the user's "signature" file, then opens the main screen. */
    fun onContinueClick() {
        val bitmap = AppCtrl.instance.tempBitmap ?: return
        // Disabled while the save runs, so a second click cannot start another upload.
        view.btnContinue?.isEnabled = false
        val user = ParseUser.getCurrentUser()
        user.put("signature", SignaturePadActCtrl.pngFile("signature_", bitmap))
        user.saveInBackground { e ->
            if (e == null) {
                // Cleared only after success; on failure the drawing stays for another try.
                AppCtrl.instance.tempBitmap = null
                goToMain()
            } else {
                view.btnContinue?.isEnabled = true
                ParseErrorHandler.handleParseError(e, view)
            }
        }
    }

    fun goToMain() {
        // finish removes this screen, so back does not return to it.
        MainAct.navigate(view)
        view.finish()
    }
}
