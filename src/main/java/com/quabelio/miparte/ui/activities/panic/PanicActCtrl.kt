/*
 * Controller for PanicAct holding its view and model; it adds no behaviour of its own, and
 * onActivityResult only forwards to BaseActCtrl.
 */
package com.quabelio.miparte.ui.activities.panic

import android.content.Intent
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.google.gson.Gson

class PanicActCtrl(
        val view: PanicAct,
        val model: PanicActMdl
): BaseActCtrl(view, model){

    private val gson = Gson()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
    }
}
