/*
 * Starts the Parse client when the process starts and keeps one instance reachable through the
 * companion, so screens and controllers share its lists and fields without passing them around.
 * Screens register themselves in mActivity. refrescaPanic and refrescaLegal answer asynchronously
 * and navigate from whichever screen is registered when the reply comes. tempBitmap carries a
 * drawn signature from the pad to the screen that uploads it. eraseAllAndRestart clears the shared
 * state before logging out.
 */
package com.quabelio.miparte.general

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner

import com.quabelio.miparte.R
import com.quabelio.miparte.parse.ParseQueries
import com.quabelio.miparte.ui.activities.SplashActivity
import com.quabelio.miparte.ui.activities.legal.LegalAct
import com.quabelio.miparte.ui.activities.legal.LegalActMdl
import com.quabelio.miparte.ui.activities.panic.PanicAct
import com.quabelio.miparte.ui.activities.panic.PanicActMdl
import com.parse.Parse
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.livequery.ParseLiveQueryClient

import org.json.JSONArray

import java.net.URI

/**
 * The application: sets Parse up from res/values/settings.xml and holds the state the screens
 * share (the current screen, the project's catalogues, the loaded reports, the report being filed).
 */
class AppCtrl : Application() {

    /**
     * app is set only in onCreate, so reading instance or getInstance before the Application is
     * created throws UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var app: AppCtrl

        val instance: AppCtrl
            /**
             * Renaming the getter keeps its JVM name apart from getInstance below, which would
             * otherwise have the same signature.
             */
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): AppCtrl = app
    }

    /**
     * This is the screen that refrescaPanic and refrescaLegal navigate from; while it is null,
     * their replies open nothing.
     */
    var mActivity: AppCompatActivity? = null
    var mProject: ParseObject? = null
    /**
     * These lists are val and are cleared in place, so references to them held elsewhere stay
     * valid after eraseAllAndRestart.
     */
    val mListClients = ArrayList<ParseObject>()
    val mListWorks = ArrayList<ParseObject>()
    val mListVehicles = ArrayList<ParseObject>()
    val mListMachines = ArrayList<ParseObject>()
    val mListAccesories = ArrayList<ParseObject>()
    val mListReports = ArrayList<ParseObject>()
    val mListReportsHistory = ArrayList<ParseObject>()
    val mListFileImages = ArrayList<ParseFile>()
    /**
     * Set by refrescaLegal just before it opens the legal screen.
     */
    var lastLegal: ParseObject? = null
    /**
     * A drawn signature waiting to be uploaded; null means none is drawn.
     */
    var tempBitmap: Bitmap? = null
    var panicShowing = false
    var wasInBackground = false

    /** The time ranges of the report being filed, as ScheduleStep wrote them. */
    private var mTimes: JSONArray? = null
    private var liveQueryClient: ParseLiveQueryClient? = null

    /**
     * app is assigned before anything else so the instance is usable for the rest of startup.
     */
    override fun onCreate() {
        super.onCreate()
        app = this
        Parse.initialize(Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; below it, notifications need none.
            val channel = NotificationChannel("MIPARTE_APP_BV", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener())
    }

    fun getTimes(): JSONArray? = mTimes

    fun setTimes(times: JSONArray) {
        mTimes = times
    }

    /**
     * The first call builds the client from the live-query URL with the same app id and client key
     * as Parse; later calls return that client.
     */
    fun getLiveQueryClient(): ParseLiveQueryClient {
        return liveQueryClient ?: ParseLiveQueryClient(URI(getString(R.string.parse_live_query_url)),
                getString(R.string.parse_app_id), getString(R.string.parse_client_key)).also { liveQueryClient = it }
    }

    /** Opens PanicAct on the url of the android BV_Panic row, when there is one. */
    fun refrescaPanic() {
        ParseQueries.panicQuery.getFirstInBackground { panic, e ->
            val activity = mActivity
            // mActivity is read when the reply arrives, not when the query starts. A missing row
            // comes back as an error, so nothing opens.
            if (e == null && !panicShowing && activity != null) {
                PanicAct.navigate(activity, PanicActMdl(panic.getString("url")))
            }
        }
    }

    /** Sends a logged-in user whose legalVersion is below the latest BV_Legal to the legal screen. */
    fun refrescaLegal() {
        val user = ParseUser.getCurrentUser() ?: return
        ParseQueries.legalQuery.getFirstInBackground { legal, e ->
            val activity = mActivity
            // A missing or non-Int legalVersion counts as -1, so such a user is sent to terms of
            // any version 0 or above; with 1 stored and a latest version of 1, nothing opens.
            val userVersion = user["legalVersion"] as? Int ?: -1
            if (e == null && activity != null && userVersion < legal.getInt("version")) {
                lastLegal = legal
                LegalAct.navigate(activity, LegalActMdl(user["signature"] != null, true))
            }
        }
    }

    /** Logs out, forgets every stored value and list, and starts again at the splash screen. */
    fun eraseAllAndRestart(activity: Activity) {
        SharedPrefMngr.eraseAll(activity)
        for (list in listOf(mListClients, mListWorks, mListVehicles, mListMachines, mListAccesories,
                mListReports, mListReportsHistory, mListFileImages)) list.clear()
        mProject = null
        lastLegal = null
        tempBitmap = null
        ParseUser.logOutInBackground {
            // The splash screen starts only after logout finishes; starting from the application
            // context needs NEW_TASK, and CLEAR_TASK drops the old back stack.
            startActivity(Intent(this, SplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
