/*
 * Handles the menu actions for NavMenuAct. Close and reports both just finish the menu. The
 * history, push, profile, licences and terms buttons start their screens on top of it. Logout
 * first empties the shared list caches held by AppCtrl.instance, then asks Parse to log out in the
 * background. Only inside that callback does it erase everything, restart and finish the menu.
 */
package com.quabelio.miparte.ui.activities.menu

import android.content.Intent

import androidx.core.content.ContextCompat

import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.history.HistoryAct
import com.quabelio.miparte.ui.activities.legal.LegalAct
import com.quabelio.miparte.ui.activities.push.PushHistoryAct
import com.quabelio.miparte.ui.activities.userpannel.UserPannelAct
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.gson.Gson
import com.parse.ParseUser

class NavMenuActCtrl(
        val view: NavMenuAct,
        val model: NavMenuActMdl
       ): BaseActCtrl(view, model) {

    private val gson = Gson()

    fun onCloseClick() {
        view.finish()
    }

    fun onReportsClick() {
        view.finish()
    }

    fun onHistorialClick() {
        HistoryAct.navigate(view)
    }

    fun onPushClick() {
        PushHistoryAct.navigate(view)
    }

    fun onProfileClick() {
        UserPannelAct.navigate(view)
    }

    fun onLicencesClick() {
        // Opens the Play Services open-source licenses list through an explicit intent with no
        // options bundle.
        ContextCompat.startActivity(view, Intent(view, OssLicensesMenuActivity::class.java), null)
    }

    fun onTermsClick() {
        LegalAct.navigate(view)
    }

    fun onLogoutClick() {
        AppCtrl.instance.mListReports.clear()
        AppCtrl.instance.mListAccesories.clear()
        AppCtrl.instance.mListMachines.clear()
        AppCtrl.instance.mListWorks.clear()
        AppCtrl.instance.mListClients.clear()
        AppCtrl.instance.mListReports.clear()
        AppCtrl.instance.mListFileImages.clear()
        AppCtrl.instance.mListReportsHistory.clear()
        AppCtrl.instance.mListVehicles.clear()
        // The lambda ignores the callback's error argument, so the erase, restart and finish
        // happen however the logout ends.
        ParseUser.logOutInBackground {
            AppCtrl.instance.eraseAllAndRestart(view)
            view.finish()
        }
    }



}
