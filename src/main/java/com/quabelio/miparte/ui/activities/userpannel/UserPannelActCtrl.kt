/*
 * Handles the profile screen's actions: each click handler opens another screen. updateSignature
 * turns the bitmap waiting in AppCtrl.instance.tempBitmap into a PNG ParseFile and saves it on the
 * current user. The view's spinner toggle is flipped before the save, and the callback flips it
 * back.
 */
package com.quabelio.miparte.ui.activities.userpannel

import android.graphics.Bitmap
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.history.HistoryAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.google.gson.Gson
import com.parse.ParseFile
import com.parse.ParseUser
import com.parse.SaveCallback
import java.io.ByteArrayOutputStream

class UserPannelActCtrl(val view: UserPannelAct, val model: UserPannelActMdl) : BaseActCtrl(view, model) {

    private val gson = Gson()

    fun updateSignature() {
        view.hideOrShowLoadingSpinner()
        val parseUser = ParseUser.getCurrentUser()
        // A timestamped name, such as signature_1700000000000.png, gives each upload its own file
        // name.
        val filename = "signature_" + System.currentTimeMillis() + ".png"
        val byteArrayOutputStream = ByteArrayOutputStream()
        val bitmap = AppCtrl.instance.tempBitmap
        // Cleared before the asynchronous save so a resume during the upload finds nothing to
        // send; the callback puts it back on failure.
        AppCtrl.instance.tempBitmap = null
        // With no bitmap the stream stays empty and a zero-byte file is stored; quality 100 has no
        // effect on PNG, which is lossless.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val data = byteArrayOutputStream.toByteArray()
        parseUser.put("signature", ParseFile(filename, data))
        // populate() in the callback reloads the stored file and flips the spinner shown above. A
        // failed save is shown, drops the unsaved file from the user and keeps the bitmap, so the
        // next resume uploads it again.
        parseUser.saveInBackground(SaveCallback {
            if (it != null) {
                parseUser.revert("signature")
                AppCtrl.instance.tempBitmap = bitmap
                view.hideOrShowLoadingSpinner()
                ParseErrorHandler.handleParseError(it, view)
                return@SaveCallback
            }
            // Shows the new image at once, before populate reloads it from the saved file's URL.
            view.ivSignature?.setImageBitmap(bitmap)
            AppCtrl.instance.tempBitmap = null
            view.populate()
        })
    }

    fun onAddSignatureClick() { SignaturePadAct.navigate(view) }

    fun onSignatureClick() { SignaturePadAct.navigate(view) }

    fun onHistoryClick() { HistoryAct.navigate(view) }

}
