/*
 * Splash screen that either routes straight to login or the main screen, or, when launched to open
 * a report for a logged-in user, first loads that user's project data and then opens the report's
 * details. getData starts four project-scoped Parse queries plus one Work query per kept client;
 * each success callback fills a list in AppCtrl and raises a completion flag. A Timer polls
 * checkData every 500 ms until all five flags are set, then opens the report and pauses the
 * polling. Any failed top-level query calls loadFailed, which pauses the polling and falls back to
 * navigateToMain. The flags and the pause switch are shared between the query callbacks and the
 * timer thread, and the timer is cancelled in onDestroy.
 */
package com.quabelio.miparte.ui.activities

import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.general.SharedPrefMngr
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.login.LoginAct
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsActMdl
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import java.util.Timer
import java.util.TimerTask

class SplashActivityOld : AppCompatActivity() {

    /**
     * Polling timer scheduled once by getData; onDestroy cancels it, which also ends its
     * background thread.
     */
    val timer = Timer()
    /**
     * Becomes true once the report has been opened or a load has failed; the TimerTask keeps
     * firing but skips checkData while it is true.
     */
    var isTimerPaused = false

    /**
     * Completion flags, one per data set. Each is set only on its query's success path (bWork by
     * the last Work callback, or at once when no client is kept), and checkData waits for all
     * five.
     */
    var bClient = false
    var bWork = false
    /** Work queries still running; bWork waits for the last one. */
    var pendingWorks = 0
    var bVehicle = false
    var bMachine = false
    var bAccessory = false

    /**
     * Read from the OPEN_REPORT extra in onCreate, where it only chooses between getData and
     * navigateToMain.
     */
    private var openReport = false
    private var openReportId: String? = null
    /**
     * Turns true on the first onPause, so every later onResume runs navigateToMain again.
     */
    private var started: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        AppCtrl.instance.mActivity = this
        openReport = intent.getBooleanExtra("OPEN_REPORT", false)
        // Both extras and a logged-in user are required; otherwise it takes the normal login or
        // main route.
        if (openReport && intent.hasExtra("reportId") && ParseUser.getCurrentUser() != null) {
            openReportId = intent.getStringExtra("reportId")
            getData()
        } else {
            navigateToMain()
        }

        // Dropped from the launch intent once its value is held in openReportId.
        intent.removeExtra("reportId")
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume after onCreate, which has already picked a route.
        if (started) {
            navigateToMain()
        }
    }

    override fun onPause() {
        super.onPause()
        started = true
    }

    private fun navigateToMain() {
        // Handler() binds to the current thread's looper, here the main thread, so the delayed
        // block runs there after one second.
        val handler = Handler()
        handler.postDelayed({
            if (ParseUser.getCurrentUser() == null) {
                AppCtrl.instance.refrescaPanic()
                LoginAct.navigate(this@SplashActivityOld)
                this@SplashActivityOld.finish()
            } else {

                // The user is refreshed from the server before its session token and object id are
                // cached; the callback does not look at its result or error arguments and goes on
                // to MainAct in either case.
                ParseUser.getCurrentUser().fetchInBackground<ParseObject> { _, _ ->
                    SharedPrefMngr.SESSIONTOKEN = ParseUser.getCurrentUser().sessionToken
                    SharedPrefMngr.UUID = ParseUser.getCurrentUser().objectId
                    AppCtrl.instance.refrescaPanic()
                    AppCtrl.instance.refrescaLegal()
                    MainAct.navigate(this@SplashActivityOld)
                    this@SplashActivityOld.finish()
                }
            }
        }, 1000L) // 1 segundos en milisegundos
    }

    /**
     * Called from checkData on the Timer's thread. It scans AppCtrl.instance.mListReports for
     * openReportId: with reports A, B, C and id B, index becomes 1. When several match the last
     * one wins, and when none match, -1 is passed on to ReportDetailsActMdl.
     */
    private fun navigateToReport() {
        Log.d("HEEEEEY", "navigateToReport()")
        if (ParseUser.getCurrentUser() != null) {
            try {
                var index: Int = -1
                (0 until AppCtrl.instance.mListReports.size).forEachIndexed { i, _ ->
                    Log.d(
                        "HEEEEEY",
                        AppCtrl.instance.mListReports[i].objectId.toString() + " // " + openReportId
                    )
                    if (AppCtrl.instance.mListReports[i].objectId == openReportId) {
                        Log.d("HEEEEEY", "GOTCHA! -> " + index)
                        index = i
                    }
                }
                Log.d("HEEEEEY", index.toString());
                ReportDetailsAct.navigate(this, ReportDetailsActMdl(index))
            } catch (e: Exception) {
                // Any exception from the scan or the navigation is only printed, and the splash
                // stays on screen.
                e.printStackTrace()
            }
        } else {
            // Without a user the login screen opens, and this activity is not finished here.
            LoginAct.navigate(this@SplashActivityOld)
        }
    }

    public fun getData() {
        val application = AppCtrl.instance // Referencia a tu aplicación

        // Limpia las listas en AppCtrl
        application.mListVehicles.clear()
        application.mListAccesories.clear()
        application.mListMachines.clear()
        application.mListClients.clear()
        application.mListWorks.clear()

        // The project pointer on the current user scopes all four queries; a missing or
        // non-ParseObject value throws on this cast before any query starts.
        application.mProject = ParseUser.getCurrentUser().get("project") as ParseObject
        var query = ParseQuery.getQuery<ParseObject>("Client")
        query.whereEqualTo("project", application.mProject)
        query.findInBackground { objects, e ->
            if (e == null) {
                for (obj in objects) {
                    try {
                        // Clients whose isBanned is unset or false are kept: for values null,
                        // false and true, the first two stay. A non-Boolean value throws in the
                        // cast, and the empty catch skips that client.
                        if (obj.get("isBanned") != null) {
                            if (!(obj.get("isBanned") as Boolean)) {
                                application.mListClients.add(obj)
                                // Raised before each Work query is sent. With three kept clients
                                // it reaches 3, and the third callback to return brings it to 0
                                // and sets bWork.
                                pendingWorks++
                                val workQuery = ParseQuery.getQuery<ParseObject>("Work")
                                workQuery.whereEqualTo("client", obj)
                                // include("client") returns each work with its client object
                                // filled in.
                                workQuery.include("client")
                                workQuery.findInBackground { works, e2 ->
                                    if (e2 == null) {
                                        for (work in works) {
                                            try {
                                                if (work.get("isBanned") != null) {
                                                    if (!(work.get("isBanned") as Boolean)) application.mListWorks.add(
                                                        work
                                                    )
                                                } else {
                                                    application.mListWorks.add(work)
                                                }
                                            } catch (ex: Exception) {
                                            }
                                        }
                                    } else {
                                        // A failed Work query still reaches the decrement below,
                                        // so it does not hold bWork back; that client's works are
                                        // simply absent.
                                        ParseErrorHandler.handleParseError(e2, this)
                                        e2.printStackTrace()
                                    }
                                    if (--pendingWorks == 0) bWork = true
                                }
                            }
                        } else {
                            // Same path as the kept-client branch above, for clients that have no
                            // isBanned field.
                            application.mListClients.add(obj)
                            pendingWorks++
                            val workQuery = ParseQuery.getQuery<ParseObject>("Work")
                            workQuery.whereEqualTo("client", obj)
                            workQuery.include("client")
                            workQuery.findInBackground { works, e2 ->
                                if (e2 == null) {
                                    for (work in works) {
                                        try {
                                            if (work.get("isBanned") != null) {
                                                if (!(work.get("isBanned") as Boolean)) application.mListWorks.add(
                                                    work
                                                )
                                            } else {
                                                application.mListWorks.add(work)
                                            }
                                        } catch (ex: Exception) {
                                        }
                                    }
                                } else {
                                    ParseErrorHandler.handleParseError(e2, this)
                                    e2.printStackTrace()
                                }
                                if (--pendingWorks == 0) bWork = true
                            }
                        }
                    } catch (ex: Exception) {
                    }
                }
                // Set after the loop, so every Work query has already been sent by the time
                // checkData can see the clients as done.
                bClient = true
                // The works are in once the last client's work query is back.
                bWork = pendingWorks == 0
                Log.d("Clients and works", "checkData()")
            } else {
                // On a failed query this flag stays false, so checkData never moves on to the
                // report: loadFailed stops the polling and takes the main route instead.
                ParseErrorHandler.handleParseError(e, this)
                e.printStackTrace()
                loadFailed()
            }
        }
        // Vehicles, machines and accessories use the same isBanned filter without nested queries,
        // and each sets its own flag.
        query = ParseQuery.getQuery("Vehicle")
        query.whereEqualTo("project", application.mProject)
        query.findInBackground { objects, e ->
            if (e == null) {
                for (obj in objects) {
                    try {
                        if (obj.get("isBanned") != null) {
                            if (!(obj.get("isBanned") as Boolean)) application.mListVehicles.add(
                                obj
                            )
                        } else {
                            application.mListVehicles.add(obj)
                        }
                    } catch (ex: Exception) {
                    }
                }
                bVehicle = true
                Log.d("Vehicles", "checkData()")
            } else {
                ParseErrorHandler.handleParseError(e, this)
                e.printStackTrace()
                loadFailed()
            }
        }
        query = ParseQuery.getQuery("Machine")
        query.whereEqualTo("project", application.mProject)
        query.findInBackground { objects, e ->
            if (e == null) {
                for (obj in objects) {
                    try {
                        if (obj.get("isBanned") != null) {
                            if (!(obj.get("isBanned") as Boolean)) application.mListMachines.add(
                                obj
                            )
                        } else {
                            application.mListMachines.add(obj)
                        }
                    } catch (ex: Exception) {
                    }
                }
                bMachine = true
                Log.d("Machine", "checkData()")
            } else {
                ParseErrorHandler.handleParseError(e, this)
                e.printStackTrace()
                loadFailed()
            }
        }
        query = ParseQuery.getQuery("Accessory")
        query.whereEqualTo("project", application.mProject)
        query.findInBackground { objects, e ->
            if (e == null) {
                for (obj in objects) {
                    try {
                        if (obj.get("isBanned") != null) {
                            if (!(obj.get("isBanned") as Boolean)) application.mListAccesories.add(
                                obj
                            )
                        } else {
                            application.mListAccesories.add(obj)
                        }
                    } catch (ex: Exception) {
                    }
                }
                bAccessory = true
                Log.d("Accessory", "checkData()")
            } else {
                ParseErrorHandler.handleParseError(e, this)
                e.printStackTrace()
                loadFailed()
            }
        }
        // Runs on the Timer's own thread, not the main thread, first immediately and then every
        // 500 ms.
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                if (!isTimerPaused) checkData()
            }
        }
        // Cleared so that polling is active for this load.
        isTimerPaused = false
        timer.schedule(timerTask, 0, 500)
    }

    private fun checkData() {
        // Nothing opens until all five sets are in. A failed query leaves its flag false, so this
        // check never passes, and only loadFailed ends the wait.
        if (bClient && bWork && bVehicle && bMachine && bAccessory) {
            navigateToReport()
            // Paused after navigateToReport returns, so later ticks skip checkData; the timer
            // itself keeps ticking until onDestroy.
            isTimerPaused = true
        }
    }

    /** A failed query stops the polling once, and the login or main route runs instead. */
    private fun loadFailed() {
        // Stops several failing queries from each sending the user to the main route, and ignores
        // failures that arrive after the report has already opened.
        if (!isTimerPaused) {
            isTimerPaused = true
            navigateToMain()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the polling thread so that checkData does not run after the activity is gone.
        timer.cancel()
    }
}
