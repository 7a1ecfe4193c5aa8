/*
 * Turns a failed Parse call into one reaction: it logs the error, then either restarts at login or
 * shows the error's message.
 */
package com.quabelio.miparte.parse

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.quabelio.miparte.general.AppCtrl
import com.parse.ParseException

/**
 * Shared answer to a failed Parse call: an expired session starts again at login, any other error
 * is shown to the user. A null error (no result) is only logged.
 */
object ParseErrorHandler {

    @JvmStatic
    fun handleParseError(e: ParseException?, context: Context) {
        if (e == null) {
            Log.w("ParseErrorHandler", "no result")
            return
        }
        Log.w("ParseErrorHandler", "code ${e.code}: ${e.message}")
        // An expired session can restart only from an Activity; from another Context it falls
        // through to the toast.
        if (e.code == ParseException.INVALID_SESSION_TOKEN && context is Activity) {
            AppCtrl.instance.eraseAllAndRestart(context)
        } else {
            Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
        }
    }
}
