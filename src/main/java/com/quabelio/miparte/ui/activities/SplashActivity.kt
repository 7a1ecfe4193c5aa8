/*
 * Shows the splash layout and decides where a launch goes: a logged-out user reaches the login
 * screen after one second, a logged-in user reaches the main screen, and a launch whose intent
 * carries OPEN_REPORT and reportId first reloads the shared lists on AppCtrl and then opens that
 * report's details. getData clears those lists and starts four Parse queries plus one work query
 * per kept client, and each successful callback sets its flag. A Timer calls checkData every 500
 * ms until all flags are true, and then the polling is paused. checkData and loadFailed share
 * isTimerPaused, and onDestroy cancels the timer.
 */
package com.quabelio.miparte.ui.activities

import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.general.SharedPrefMngr
import com.quabelio.miparte.parse.ParseQueries
import com.quabelio.miparte.ui.activities.login.LoginAct
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsActMdl
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseUser
import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {
    /**
     * Read from the OPEN_REPORT extra in isLoged; it decides whether the report path is taken.
     */
    private var openReport: Boolean = false

    /**
     * Copied from the reportId extra; navigateToReport compares it with the objectIds in
     * mListReports.
     */
    private var openReportId: String? = null

    /**
     * Set by onPause, so only a resume that follows a pause can send a logged-in user to the main
     * screen from onResume.
     */
    private var started: Boolean = false

    /**
     * One Timer per activity; getData schedules the polling task on it and onDestroy cancels it.
     */
    val timer = Timer()

    /**
     * Each flag is set only when its query succeeds; checkData waits until all five are true, and
     * a failed query sends the user to the main screen.
     */
    var bAccessory: Boolean = false
    var bClient: Boolean = false
    var bMachine: Boolean = false
    var bVehicle: Boolean = false
    var bWork: Boolean = false
    /** Work queries still running; bWork waits for the last one. */
    var pendingWorks = 0
    /**
     * When true the task still fires every 500 ms but skips checkData; checkData and loadFailed
     * both set it.
     */
    var isTimerPaused: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splash_screen)

        AppCtrl.instance.mActivity = this
        isLoged()
    }

    override fun onResume() {
        super.onResume()
        // Only reached after the activity was paused once; the first resume after onCreate skips
        // this, and so does a logged-out user, whom the delayed login still takes.
        if (started && ParseUser.getCurrentUser() != null) {
            navigateToMain()
        }
    }

    override fun onPause() {
        super.onPause()
        started = true
    }

    private fun isLoged() {
        // With no user, after 1000 ms refrescaPanic runs, the login screen opens and the splash
        // finishes; no data is loaded.
        if (ParseUser.getCurrentUser() == null) {
            Handler().postDelayed({
                AppCtrl.instance.refrescaPanic()
                LoginAct.navigate(this@SplashActivity)
                finish()
            }, 1000)
        } else {
            // The report path needs both OPEN_REPORT set to true and a reportId extra; if either
            // is missing, the main screen opens.
            openReport = intent.getBooleanExtra("OPEN_REPORT", false)
            if (openReport && intent.hasExtra("reportId")) {
                openReportId = intent.getStringExtra("reportId")
                getData(true)
            } else {
                navigateToMain()
            }
            // Runs on both logged-in paths, after openReportId has already taken its value.
            intent.removeExtra("reportId")
        }
    }

    private fun navigateToMain() {
        // The 1000 ms delay comes first, then the current user is refetched in the background
        // before the main screen opens.
        Handler().postDelayed({
            // The callback does not look at item or e, so the session token and objectId are
            // stored and the main screen opens whether or not the fetch worked.
            ParseUser.getCurrentUser().fetchInBackground<ParseObject> { item, e ->
                SharedPrefMngr.SESSIONTOKEN = ParseUser.getCurrentUser().sessionToken
                SharedPrefMngr.UUID = ParseUser.getCurrentUser().objectId

                AppCtrl.instance.refrescaPanic()
                AppCtrl.instance.refrescaLegal()

                MainAct.navigate(this@SplashActivity)
                finish()
            }
        }, 1000)
    }

    /**
     * Opens the details of the report named by openReportId, or the login screen when no user is
     * logged in.
     */
    private fun navigateToReport() {
        if (ParseUser.getCurrentUser() != null) {
            try {
                var id = -1
                // Linear scan in which the last match wins and -1 stays when nothing matches; for
                // objectIds [a, b, c] and openReportId b, id becomes 1. mListReports is not among
                // the lists getData refills, so it is searched as it stands.
                for (i in 0 until AppCtrl.instance.mListReports.size) {
                    val reportObject = AppCtrl.instance.mListReports[i]
                    if (reportObject.objectId == openReportId) {
                        id = i
                    }
                }

                ReportDetailsAct.navigate(this@SplashActivity, ReportDetailsActMdl(id))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            LoginAct.navigate(this@SplashActivity)
        }
    }

    /**
     * notif is only passed on to checkData, where true leads to the report and false to the main
     * screen.
     */
    fun getData(notif: Boolean) {
        val app = AppCtrl.instance
        app.mListVehicles.clear()
        app.mListAccesories.clear()
        app.mListMachines.clear()
        app.mListClients.clear()
        app.mListWorks.clear()
        // Needs a logged-in user whose project field holds a ParseObject; otherwise the cast
        // throws before any query starts.
        app.mProject = ParseUser.getCurrentUser().get("project") as ParseObject

        // A client is kept when isBanned is missing or false, it is added only if mListClients
        // does not already contain it, and each kept client starts its own work query.
        ParseQueries.clientQuery.findInBackground(object : FindCallback<ParseObject> {
            override fun done(objects: List<ParseObject>?, e: ParseException?) {
                if (e == null) {
                    for (item in objects!!) {
                        try {
                            // A non-Boolean isBanned makes the cast throw; the empty catch then
                            // skips only that client, and no work query is started for it.
                            if (item.get("isBanned") != null) {
                                val isBanned: Boolean = item.get("isBanned") as Boolean
                                if (!isBanned) {
                                    if (!app.mListClients.contains(item))
                                        app.mListClients.add(item)

                                    // Counted before the query starts, so the count cannot reach
                                    // zero while a started query is still out.
                                    pendingWorks++
                                    ParseQueries.getWorkQuery_client(item).findInBackground(object : FindCallback<ParseObject> {
                                        override fun done(objects: List<ParseObject>?, e: ParseException?) {
                                            if (e == null) {
                                                for (item in objects!!) {
                                                    try {
                                                        if (item.get("isBanned") != null) {
                                                            val isBanned: Boolean = item.get("isBanned") as Boolean
                                                            if (!isBanned) {
                                                                if (!app.mListWorks.contains(item))
                                                                    app.mListWorks.add(item)
                                                            }
                                                        } else {
                                                            if (!app.mListWorks.contains(item))
                                                                app.mListWorks.add(item)
                                                        }
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                            } else {
                                                e.printStackTrace()
                                            }
                                            // Runs after a failed work query too, so one failure
                                            // still counts down; that client's works are just
                                            // absent. With three kept clients the count goes 3, 2,
                                            // 1, 0 and only the last callback sets bWork.
                                            if (--pendingWorks == 0) bWork = true
                                        }
                                    })
                                }
                            } else {
                                if (!app.mListClients.contains(item))
                                    app.mListClients.add(item)
                                // A client with no isBanned is kept, and so are its works.
                                pendingWorks++
                                ParseQueries.getWorkQuery_client(item).findInBackground(object : FindCallback<ParseObject> {
                                    override fun done(objects: List<ParseObject>?, e: ParseException?) {
                                        if (e == null) {
                                            for (item in objects!!) {
                                                try {
                                                    if (item.get("isBanned") != null) {
                                                        val isBanned: Boolean = item.get("isBanned") as Boolean
                                                        if (!isBanned) {
                                                            if (!app.mListWorks.contains(item))
                                                                app.mListWorks.add(item)
                                                        }
                                                    } else {
                                                        if (!app.mListWorks.contains(item))
                                                            app.mListWorks.add(item)
                                                    }
                                                } catch (e: Exception) {
                                                }
                                            }
                                        } else {
                                            e.printStackTrace()
                                        }
                                        if (--pendingWorks == 0) bWork = true
                                    }
                                })
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // The works are in once the last client's work query is back.
                    bClient = true
                    // When no client started a work query the count is 0, and this is the only
                    // place bWork becomes true; otherwise it is false here until the last work
                    // callback.
                    bWork = pendingWorks == 0
                    Log.d("Clients and works", "checkData()")
                } else {
                    e.printStackTrace()
                    // bClient stays false on this path, so checkData can never pass and loadFailed
                    // is the only way out.
                    loadFailed()
                }
            }
        })

        // Same filter as the clients: vehicles whose isBanned is missing or false are added once
        // to mListVehicles.
        ParseQueries.vehicleQuery.findInBackground(object : FindCallback<ParseObject> {
            override fun done(objects: List<ParseObject>?, e: ParseException?) {
                if (e == null) {
                    for (item in objects!!) {
                        try {
                            if (item.get("isBanned") != null) {
                                val isBanned: Boolean = item.get("isBanned") as Boolean
                                if (!isBanned) {
                                    if (!app.mListVehicles.contains(item)) {
                                        app.mListVehicles.add(item)
                                    }
                                }
                            } else {
                                if (!app.mListVehicles.contains(item))
                                    app.mListVehicles.add(item)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    bVehicle = true
                    Log.d("Vehicles", "checkData()")
                } else {
                    e.printStackTrace()
                    loadFailed()
                }
            }
        })

        // Machines go through the same filter into mListMachines and set bMachine.
        ParseQueries.machineQuery.findInBackground(object : FindCallback<ParseObject> {
            override fun done(objects: List<ParseObject>?, e: ParseException?) {
                if (e == null) {
                    for (item in objects!!) {
                        try {
                            if (item.get("isBanned") != null) {
                                val isBanned: Boolean = item.get("isBanned") as Boolean
                                if (!isBanned) {
                                    if (!app.mListMachines.contains(item))
                                        app.mListMachines.add(item)
                                }
                            } else {
                                if (!app.mListMachines.contains(item))
                                    app.mListMachines.add(item)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    bMachine = true
                    Log.d("Machine", "checkData()")
                } else {
                    e.printStackTrace()
                    loadFailed()
                }
            }
        })

        // Accessories go through the same filter into mListAccesories and set bAccessory.
        ParseQueries.accesoryQuery.findInBackground(object : FindCallback<ParseObject> {
            override fun done(objects: List<ParseObject>?, e: ParseException?) {
                if (e == null) {
                    for (item in objects!!) {
                        try {
                            if (item.get("isBanned") != null) {
                                val isBanned: Boolean = item.get("isBanned") as Boolean
                                if (!isBanned) {
                                    if (!app.mListAccesories.contains(item))
                                        app.mListAccesories.add(item)
                                }
                            } else {
                                if (!app.mListAccesories.contains(item))
                                    app.mListAccesories.add(item)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    bAccessory = true
                    Log.d("Accessory", "checkData()")
                } else {
                    e.printStackTrace()
                    loadFailed()
                }
            }
        })

        // Polls the flags rather than having each callback check them; the callbacks run in any
        // order.
        val task = object : TimerTask() {
            override fun run() {//Run in background
                if (!isTimerPaused)
                    checkData(notif)
            }
        }

        // Cleared before scheduling, so a loadFailed that ran earlier does not keep the new task
        // from checking.
        isTimerPaused = false
        // First run at once, then every 500 ms until the timer is cancelled; pausing only makes
        // the task skip its work.
        timer.schedule(task, 0, 500)
    }

    private fun checkData(notif: Boolean) {
        // All five flags must be true; one failed query leaves its flag false and the condition
        // never holds.
        if (bClient && bWork && bVehicle && bMachine && bAccessory) {
            if (notif) {
                navigateToReport()
            } else {
                navigateToMain()
            }
            // Set after the navigation call, so the following ticks skip checkData and navigation
            // happens only once from here.
            isTimerPaused = true
        }
    }

    /** A failed query stops the polling once, and the main screen opens instead. */
    private fun loadFailed() {
        // Several queries can fail; only the first failure, and none after checkData has already
        // paused the polling, opens the main screen.
        if (!isTimerPaused) {
            isTimerPaused = true
            navigateToMain()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its task does not keep running after the activity is gone.
        timer.cancel()
    }
}
