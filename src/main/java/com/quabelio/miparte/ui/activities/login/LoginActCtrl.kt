/*
 * Signs the user in through Parse and picks the next screen. loginUser stores the session token
 * and object id and checks for a signature file. doLogin then links the installation to the user,
 * compares legal versions, and opens the legal, main or signature screen, finishing the login
 * screen. Failed and banned logins go back to the view's error methods.
 */
package com.quabelio.miparte.ui.activities.login

import android.content.Intent
import android.view.View
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.general.SharedPrefMngr
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.parse.ParseQueries
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.legal.LegalAct
import com.quabelio.miparte.ui.activities.legal.LegalActMdl
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.signature.SignatureAct
import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.LogInCallback
import com.parse.ParseFile
import com.parse.ParseInstallation
import com.parse.ParseUser
import java.util.Timer
import timber.log.Timber

class LoginActCtrl (val view: LoginAct, val model: LoginActMdl): BaseActCtrl(view, model) {
    private val gson = Gson()

    val timer: Timer = Timer()

    var bClient = false
    var bWork = false
    var bAccessory = false
    var bVehicle = false
    var bMachine = false



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


    }

    fun onLoginClick() {
        loginUser(view.etUsername?.text.toString(),view.etPassword?.text.toString())
    }

    private fun loginUser(user:String, pass:String) {
        Timber.d("\nloginUser() { \nUser: %s \n}", user)
        // Set directly rather than toggled, so the later toggle in doLogin, loginError or
        // bannedError hides it.
        view.mpbLoading?.visibility = View.VISIBLE
        ParseUser.logInInBackground(user, pass, LogInCallback { user, e ->
            if (user != null) {
                Timber.d("parseLogin() -> Ok")
                // Stored before any routing, so the following screens can read the session.
                SharedPrefMngr.SESSIONTOKEN = user.sessionToken
                SharedPrefMngr.UUID = user.objectId

                var hasSignature = false
                // A missing or non-file signature makes the cast throw, which leaves hasSignature
                // false.
                try {
                    val userSignature = user["signature"] as ParseFile
                    hasSignature = true
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                doLogin(user, hasSignature, user["isBanned"] as Boolean)

            } else {
                // Login failed. Look at the ParseException to see what happened.
                Timber.d("parseLogin() -> NoOk")
                e.printStackTrace()
                view.loginError()
            }
        })
    }

    private fun doLogin(user:ParseUser, signature:Boolean, banned: Boolean){
        if (!banned) {
            // This toggle hides the spinner that loginUser made visible.
            view.hideOrShowLoadingSpinner()
            val current = ParseInstallation.getCurrentInstallation()
            current.put("user", user)
            current.saveInBackground()
            ParseQueries.legalQuery.getFirstInBackground(GetCallback { legal, e ->
                if (legal != null) {
                    val lastLegalVersion = legal["version"] as Int

                    // Stays -1 when the user has no readable legalVersion, so any published
                    // version of 0 or more sends the user to LegalAct.
                    var userLegalVersion = -1
                    try {
                        userLegalVersion = ParseUser.getCurrentUser()["legalVersion"] as Int
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                    // Example: with latest 3 and user 2, LegalAct opens with (signature, true) and
                    // the legal record is cached. With user 3, the main screen opens if a
                    // signature exists, otherwise the signature screen. Each branch finishes this
                    // activity.
                    if (userLegalVersion < lastLegalVersion) {
                        LegalAct.navigate(view, LegalActMdl(signature, true))
                        AppCtrl.instance.lastLegal = legal
                        view.finish()
                    } else {
                        if (signature) {
                            MainAct.navigate(view)
                            view.finish()
                        } else {
                            SignatureAct.navigate(view)
                            view.finish()
                        }
                    }
                } else {
                    // A null legal record hands the query error to ParseErrorHandler, and the
                    // login screen stays open.
                    ParseErrorHandler.handleParseError(e, view)
                }
            })
        }else{
            view.bannedError()
        }
    }
}
