/*
 * Runs a two-button floating action menu and sends the report. fabMenuController switches between
 * opening and closing the menu. Opening shows the menu and slides both sub buttons up. Closing
 * slides them back and hides the menu 250 ms later. The first sub button opens SignatureSvAct for
 * the report at model.index. The second sends that report from AppCtrl's shared list, but only if
 * the current Parse user has a signature file; otherwise a dialog leads to SignatureAct. A
 * successful save sends a broadcast to MainAct's receiver and closes the screen.
 */
package com.quabelio.miparte.ui.activities.report.details

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.signature.SignatureAct
import com.quabelio.miparte.ui.activities.signature_sv.SignatureSvAct
import com.quabelio.miparte.ui.activities.signature_sv.SignatureSvActMdl
import com.google.gson.Gson
import com.parse.ParseFile
import com.parse.ParseUser
import java.util.Timer
import java.util.TimerTask

class ReportDetailsActCtrl(val view: ReportDetailsAct, val model: ReportDetailsActMdl) : BaseActCtrl(view, model) {

    /**
     * Flipped at the start of each open and close, so the next toggle takes the other branch.
     */
    private var isFABOpen: Boolean = false
    private val gson = Gson()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun fabMenuController(){
        if(!isFABOpen){
            openFABMenu()
        }else{
            closeFABMenu()
        }
    }


    private fun openFABMenu(){
        isFABOpen = true

        view.showFABMenu()
        // A negative translationY moves a button up; sub 2 moves by standard_105, farther than sub
        // 1 by standard_55.
        view.fabSub1?.animate()!!.translationY(-view.resources.getDimension(R.dimen.standard_55)).setDuration(250)
        view.fabSub2?.animate()!!.translationY(-view.resources.getDimension(R.dimen.standard_105)).setDuration(250)
    }

    /**
     * One Timer is shared by every close, and each close schedules another one-shot task on it.
     */
    private val timer = Timer()

    private fun closeFABMenu(){
        isFABOpen = false
        view.fabMain?.isClickable =false
        view.fabSub1?.animate()!!.translationY(0f).setDuration(250)
        view.fabSub2?.animate()!!.translationY(0f).setDuration(250)

        // Hiding waits for the 250 ms slide back to end. The controller's one java.util.Timer runs
        // this on its own thread, not the UI thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                view.hideFABMenu()
            }
        }, 250)

    }

    fun onSub1Click(){
        // The signature screen gets the same report index that this screen shows.
        SignatureSvAct.navigate(view, SignatureSvActMdl(model.index))
    }

    fun onSub2Click(){

        if(checkIfHasSign()){
            sendReport()
        }else{
            MaterialDialog(view).show {
                title(R.string.no_sign_header)
                message(R.string.no_sign_body)
                positiveButton(R.string.add_sign)
                // Inside show {}, the receiver is the dialog, so the controller's view must be
                // named explicitly.
                positiveButton { SignatureAct.navigate(this@ReportDetailsActCtrl.view)}
                negativeButton(R.string.cancel)
                negativeButton { dismiss() }
            }
        }
    }

    /**
     * A null current user also throws here and so yields false.
     */
    private fun checkIfHasSign(): Boolean {
        var currentUser = ParseUser.getCurrentUser()
        return try{

            // The cast fails when the user has no stored signature file
            (currentUser.get("signature") as ParseFile)
            true
        }catch (e: Exception){
            false
        }
    }


    private fun sendReport() {
        // model.index must be a valid position in AppCtrl's shared list, and the flag is set on
        // that shared object.
        val obj = AppCtrl.instance.mListReports[model.index]
        obj.put("sended", true)
        // The broadcast and finish run only from the save callback, and only on success; a failure
        // is shown and the report stays unsent.
        obj.saveInBackground {
            if (it != null) {
                // Reverting drops the unsaved flag, so the object in the shared list does not look
                // sent after a failure.
                obj.revert("sended")
                ParseErrorHandler.handleParseError(it, view)
                return@saveInBackground
            }
            var intent = Intent()
            intent.action = MainAct.ReportEventReceiver.ACTION
            // The receiver registered for that action gets the string PUSHED under dataToPass.
            intent.putExtra("dataToPass", "PUSHED")
            view.sendBroadcast(intent)

            view.finish()
        }
    }

}
