package com.quabelio.miparte.ui.activities.legal

import android.content.Intent
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.signature.SignatureAct
import com.google.gson.Gson
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser

/**
 * Controller Legal Activity
 * This class is instantiated when the view has been created.
 */

class LegalActCtrl(val view:LegalAct, val model: LegalActMdl): BaseActCtrl(view, model) {

    private val gson = Gson()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called from the accept button
     * Updates user
     * Go To Main Act or Signature Act
     */
    fun onAcceptClick(){

        val user = ParseUser.getCurrentUser()

        // Set by getLastLegal(), so accepting relies on that query having succeeded first.
        val lastLegal = AppCtrl.instance.lastLegal!!

        user.put("legalVersion", lastLegal.getInt("version"))

        // Navigation runs only once the accepted version is saved; signature must be non-null here.
        user.saveInBackground { e ->
            if (e != null) {
                ParseErrorHandler.handleParseError(e, view)
                return@saveInBackground
            }

            if (model.signature!!){

                MainAct.navigate(view)
                view.finish()
            }else{
                SignatureAct.navigate(view)
                view.finish()
            }
        }
    }

    /**
     * Erases all data and restarts the app
     */
    fun onRejectClick(){

        // Finishing here keeps this screen off the back stack after the restart.
        AppCtrl.instance.eraseAllAndRestart(view)
        view.finish()
    }

    fun getLastLegal(){

        val query = ParseQuery.getQuery<ParseObject>("BV_Legal")
        query.whereExists("publishDate")
        // The highest version among records that have a publishDate.
        query.orderByDescending("version")
        query.getFirstInBackground { legal, e ->

            if (e == null) {

                AppCtrl.instance.lastLegal = legal

                val page = legal.getParseObject("page")!!

                val url = "https://legalpages.example/" + "page/"+ page.objectId +"?lang=es"

                view.webView!!.loadUrl(url)
            } else {
                ParseErrorHandler.handleParseError(e, view)
            }
        }
    }
}
