/*
 * Keeps a drawn signature for the screen below, and turns a bitmap into a PNG ParseFile for
 * upload.
 */
package com.quabelio.miparte.ui.activities.signaturePad

import android.graphics.Bitmap
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.parse.ParseFile
import java.io.ByteArrayOutputStream

class SignaturePadActCtrl(val view: SignaturePadAct, val model: SignaturePadActMdl) : BaseActCtrl(view, model) {

    /** An empty pad keeps nothing. */
    fun onKeepClick() {
        val pad = view.signPad!!
        if (!pad.isEmpty) {
            AppCtrl.instance.tempBitmap = pad.signatureBitmap
        }
        // The screen closes either way, so keeping an empty pad leaves any earlier drawing in
        // tempBitmap.
        view.finish()
    }

    companion object {
        /** A kept signature as a PNG file named prefix + time, ready to save on a ParseObject. */
        fun pngFile(prefix: String, bitmap: Bitmap): ParseFile {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            // The millisecond time makes the names differ, e.g. prefix "signature_" and time
            // 1700000000000 give signature_1700000000000.png.
            return ParseFile(prefix + System.currentTimeMillis() + ".png", stream.toByteArray())
        }
    }
}
