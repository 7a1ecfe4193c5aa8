/*
 * Drives the main screen's report list. getData fills the shared AppCtrl lookup lists (clients
 * with their works, vehicles, machines and accessories) through parallel Parse queries. A Timer
 * task polls every 500 ms until all five success flags are set, and then populateList fetches the
 * user's unsent reports and builds the RecyclerView adapter. A failed lookup calls loadFailed
 * instead. updateList patches AppCtrl.instance.mListReports after one report is deleted, added or
 * edited, and redraws the list on the UI thread. The remaining methods run the floating action
 * button menu, which either opens a report screen directly or slides sub buttons out and back.
 */
package com.quabelio.miparte.ui.activities.main

import android.content.Intent
import android.util.Log
import android.view.View

import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.ReportRvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.parse.ParseQueries
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.report.ReportAct
import com.quabelio.miparte.ui.activities.report.ReportActMdl
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsActMdl
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser

import java.util.Timer
import java.util.TimerTask

class MainActCtrl(val view: MainAct, val model: MainActMdl) : BaseActCtrl(view, model) {

    /**
     * One Timer backs both the polling task in getData and the delayed hide in closeFABMenu, so
     * tasks from both run one after another on its single background thread.
     */
    val timer = Timer()
    /**
     * Set by checkData when all data is in and by loadFailed. The polling task reads it to skip
     * checkData and cancel itself, and getData clears it before scheduling a new task.
     */
    var isTimerPaused = false

    /**
     * Keeps getData from starting a second load while one is pending. checkData clears it after
     * populateList has been started, and loadFailed when a lookup query fails.
     */
    var loading = false
    /**
     * Each flag is set by the matching query callback on success, and checkData waits for all
     * five. getData clears them; a failed query leaves its flag false and ends the load.
     */
    var bClient = false
    var bWork = false
    var bVehicle = false
    var bMachine = false
    var bAccessory = false
    /** Work queries still running; bWork waits for the last one. */
    var pendingWorks = 0
    /**
     * True while the sub buttons are slid out. openFABMenu sets it, closeFABMenu clears it, and
     * fabMenuController uses it to choose between them.
     */
    private var isFABOpen = false

    /**
     * Stores the logged-in Parse user in the model when the controller is built, before any other
     * method of it can run.
     */
    init {
        getCurrentParseUser()

    }

    /**
     * Adds nothing to the base handling; results from the report screens go straight to
     * BaseActCtrl.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun getCurrentParseUser() {
        model.user = ParseUser.getCurrentUser()
    }

    //region FAB Menu Controller
    fun fabMenuController() {
        // With reportTypes = ["vehicle"], the button opens the vehicle report directly. With
        // ["ALL"], or with two or more types, it toggles the sub menu instead.
        if ((model.reportTypes.size == 1) and !model.reportTypes.contains("ALL")) {
            // A single type other than these three strings matches no branch, so the tap does
            // nothing.
            when (model.reportTypes[0]) {
                "machine" -> ReportAct.navigate(view, ReportActMdl("machine"))
                "worker" -> ReportAct.navigate(view, ReportActMdl("worker"))
                "vehicle" -> ReportAct.navigate(view, ReportActMdl("vehicle"))
            }
        } else {
            if (!isFABOpen)
                openFABMenu()
            else
                closeFABMenu()
        }
    }

    fun subMenuController(type: Int) {
        // Maps the sub button index to a report type: 0 is machine, 1 is vehicle and 2 is worker.
        // Any other value does nothing.
        when (type) {
            1 -> ReportAct.navigate(view, ReportActMdl("vehicle"))
            2 -> ReportAct.navigate(view, ReportActMdl("worker"))
            0 -> ReportAct.navigate(view, ReportActMdl("machine"))
        }
    }


    fun openFABMenu() {
        isFABOpen = true
        view.showFABMenu()
        // Counts the visible sub buttons already placed, so a hidden one leaves no gap. Each
        // visible button rises by standard_55, standard_105 or standard_155, depending on its
        // place among the visible ones.
        var cont = 0
        if (view.fabSub1?.visibility == View.VISIBLE) {
            view.fabSub1!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_55)).duration = 250
            ++cont
        }
        if (view.fabSub2?.visibility == View.VISIBLE) {
            // Each visible sub button is stacked one step above the previous one
            when (cont) {
                0 -> {
                    view.fabSub2!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_55)).duration = 250
                }
                1 -> {
                    view.fabSub2!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_105)).duration = 250
                }
                2 -> {
                    view.fabSub2!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_155)).duration = 250
                }
            }
            ++cont
        }
        // Example: with fabSub1 hidden and fabSub2 and fabSub3 visible, cont is 1 here, so fabSub2
        // sits at standard_55 and fabSub3 at standard_105.
        if (view.fabSub3?.visibility == View.VISIBLE) {
            when (cont) {
                0 -> {
                    view.fabSub3!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_55)).duration = 250
                }
                1 -> {
                    view.fabSub3!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_105)).duration = 250
                }
                2 -> {
                    view.fabSub3!!.animate().translationY(-view.resources.getDimension(R.dimen.standard_155)).duration = 250
                }
            }
        }

    }

    fun closeFABMenu() {
        isFABOpen = false
        // The main button is made unclickable here, and nothing in this method turns it back on.
        // The 250 ms delay below equals the slide-back animation, so hideFABMenu runs once the
        // buttons are back in place.
        this.view.fabMain?.isClickable = false
        // All three sub buttons are dereferenced with !! whatever their visibility, so each must
        // exist in the layout whenever the menu is closed.
        view.fabSub1!!.animate().translationY(0f).duration = 250
        view.fabSub2!!.animate().translationY(0f).duration = 250
        view.fabSub3!!.animate().translationY(0f).duration = 250

        // Uses the controller's timer, and its task runs on a background thread, not the UI thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                view.hideFABMenu()
            }
        }, 250)

    }
    //endregion

    fun getData() {
        // A second call while a load is pending is ignored. The guard is cleared only by checkData
        // or loadFailed.
        if (!loading) {
            loading = true
            // Flags and the work counter are reset so that values left from a previous load can't
            // satisfy checkData early.
            bClient = false; bWork = false; bVehicle = false; bMachine = false; bAccessory = false; pendingWorks = 0
            val global = AppCtrl.instance
            // The five lookup lists are emptied before refilling. Within one load, duplicates are
            // skipped by the contains checks.
            global.mListVehicles.clear()
            global.mListAccesories.clear()
            global.mListMachines.clear()
            global.mListClients.clear()
            global.mListWorks.clear()
            // Traemos nuestro objeto projectos de los campos del usuario.
            global.mProject = ParseUser.getCurrentUser().get("project") as ParseObject
            // The four lookup queries start together, and their callbacks may finish in any order.
            // Only the client callback starts further queries, one for each client it keeps.
            ParseQueries.clientQuery.findInBackground(object : FindCallback<ParseObject> {
                override fun done(list: List<ParseObject>?, exception: ParseException?) {
                    if (exception == null) {
                        // A successful result is taken as non-null. A client is kept when isBanned
                        // is false or missing and skipped when it is true. A non-Boolean isBanned
                        // throws in the cast, and the catch below drops that client without
                        // starting its work query.
                        for (obj in list!!) {
                            Log.d("HEEEY client", obj.get("name").toString() + "")
                            try {
                                if (obj.get("isBanned") != null) {
                                    if (!(obj.get("isBanned") as Boolean)) {
                                        if (!global.mListClients.contains(obj)) {
                                            global.mListClients.add(obj)
                                        }
                                        // Counted before the query is started, so pendingWorks
                                        // covers every work query fired. Example: clients with
                                        // isBanned false, true and missing keep two clients, so
                                        // pendingWorks reaches 2 and bWork turns true only when
                                        // the second work query returns.
                                        pendingWorks++
                                        ParseQueries.getWorkQuery_client(obj).findInBackground(object : FindCallback<ParseObject> {
                                            override fun done(list: List<ParseObject>?, exception: ParseException?) {
                                                if (exception == null) {
                                                    for (work in list!!) {
                                                        // Logs the client's name, not the work's, for each
                                                        // work row.
                                                        Log.d("HEEEY work", obj.get("name").toString() + "")
                                                        try {
                                                            // Works follow the same isBanned rule as clients.
                                                            // The contains check keeps a work that comes back
                                                            // for two clients from being listed twice.
                                                            if (work.get("isBanned") != null) {
                                                                if (!(work.get("isBanned") as Boolean)) {
                                                                    if (!global.mListWorks.contains(work)) {
                                                                        global.mListWorks.add(work)
                                                                    }
                                                                }
                                                            } else {
                                                                if (!global.mListWorks.contains(work)) {
                                                                    global.mListWorks.add(work)
                                                                }
                                                            }
                                                        } catch (ex: Exception) {
                                                        }

                                                    }

                                                } else {
                                                    exception.printStackTrace()
                                                }
                                                // Runs after both success and failure, so a failed
                                                // work query is only printed and does not end the
                                                // load, unlike a failed lookup query.
                                                if (--pendingWorks == 0) bWork = true
                                            }

                                        })


                                    }
                                } else {
                                    if (!global.mListClients.contains(obj)) {
                                        global.mListClients.add(obj)
                                    }
                                    // Same work lookup as above, for a client that has no isBanned
                                    // field.
                                    pendingWorks++
                                    ParseQueries.getWorkQuery_client(obj).findInBackground(object : FindCallback<ParseObject> {
                                        override fun done(list: List<ParseObject>?, exception: ParseException?) {
                                            if (exception == null) {
                                                for (work in list!!) {
                                                    Log.d("HEEEY work", obj.get("name").toString() + "")
                                                    try {
                                                        if (work.get("isBanned") != null) {
                                                            if (!(work.get("isBanned") as Boolean)) {
                                                                if (!global.mListWorks.contains(work)) {
                                                                    global.mListWorks.add(work)
                                                                }
                                                            }
                                                        } else {
                                                            if (!global.mListWorks.contains(work)) {
                                                                global.mListWorks.add(work)
                                                            }
                                                        }
                                                    } catch (ex: Exception) {
                                                    }

                                                }

                                            } else {
                                                exception.printStackTrace()
                                            }
                                            if (--pendingWorks == 0) bWork = true
                                        }

                                    })
                                }
                            } catch (ex: Exception) {
                            }

                        }

                        // bWork is also decided here because, with no kept clients, no work
                        // callback ever runs; pendingWorks = 0 then counts the works as loaded.
                        bClient = true
                        // The works are in once the last client's work query is back.
                        bWork = pendingWorks == 0
                        Log.d("Clients and works", "checkData()")
                    } else {
                        // Only a failed client query is reported to the user through
                        // ParseErrorHandler. The other lookups just print the stack trace before
                        // calling loadFailed.
                        ParseErrorHandler.handleParseError(exception, view)
                        exception.printStackTrace()
                        loadFailed()
                    }
                }
            })
            // Vehicles, machines and accessories use the same isBanned rule as clients. They start
            // no further queries, so each flag is set right after its loop.
            ParseQueries.vehicleQuery.findInBackground(object : FindCallback<ParseObject> {
                override fun done(list: List<ParseObject>?, exception: ParseException?) {
                    if (exception == null) {

                        for (vehicle in list!!) {
                            try {
                                if (vehicle.get("isBanned") != null) {
                                    if (!(vehicle.get("isBanned") as Boolean)) {
                                        if (!global.mListVehicles.contains(vehicle)) {
                                            global.mListVehicles.add(vehicle)
                                        }
                                    }
                                } else {
                                    if (!global.mListVehicles.contains(vehicle)) {
                                        global.mListVehicles.add(vehicle)
                                    }
                                }
                            } catch (ex: Exception) {
                            }

                        }
                        bVehicle = true
                        Log.d("Vehicles", "checkData()")
                    } else {
                        exception.printStackTrace()
                        loadFailed()
                    }
                }
            })
            ParseQueries.machineQuery.findInBackground(object : FindCallback<ParseObject> {
                override fun done(list: List<ParseObject>?, exception: ParseException?) {
                    if (exception == null) {
                        for (machine in list!!) {
                            try {
                                if (machine.get("isBanned") != null) {
                                    if (!(machine.get("isBanned") as Boolean)) {
                                        if (!global.mListMachines.contains(machine)) {
                                            global.mListMachines.add(machine)
                                        }
                                    }
                                } else {
                                    if (!global.mListMachines.contains(machine)) {
                                        global.mListMachines.add(machine)
                                    }
                                }
                            } catch (ex: Exception) {
                            }

                        }

                        bMachine = true
                        Log.d("Machine", "checkData()")
                    } else {
                        exception.printStackTrace()
                        loadFailed()
                    }
                }
            })
            ParseQueries.accesoryQuery.findInBackground(object : FindCallback<ParseObject> {
                override fun done(list: List<ParseObject>?, exception: ParseException?) {
                    if (exception == null) {
                        for (accessory in list!!) {
                            try {
                                if (accessory.get("isBanned") != null) {
                                    if (!(accessory.get("isBanned") as Boolean)) {
                                        if (!global.mListAccesories.contains(accessory)) {
                                            global.mListAccesories.add(accessory)
                                        }
                                    }
                                } else {
                                    if (!global.mListAccesories.contains(accessory)) {
                                        global.mListAccesories.add(accessory)
                                    }
                                }
                            } catch (ex: Exception) {
                            }

                        }
                        bAccessory = true
                        Log.d("Accessory", "checkData()")
                    } else {
                        exception.printStackTrace()
                        loadFailed()
                    }
                }
            })

            // Polls until every query above has finished, then loads the reports
            val task = object : TimerTask() {
                // Scheduled below with no delay and a 500 ms period. Once paused, the task cancels
                // itself, so a later getData doesn't wake it again.
                override fun run() {
                    if (!isTimerPaused)
                        checkData()
                    // Checked again after checkData, so the run that finds all data loaded also
                    // cancels the task, and populateList is started only once per load.
                    if (isTimerPaused)
                        cancel()
                }
            }
            // Cleared before scheduling; if it were still true from a previous load, the new task
            // would cancel itself on its first run without checking any data.
            isTimerPaused = false
            // The first run is immediate, then one follows every 500 ms on the timer's thread
            // until checkData or loadFailed sets the pause flag.
            timer.schedule(task, 0, 500)


        }
    }


    /**
     * The update value selects the change. -1 removes the report with the same objectId, 1 inserts
     * it at the top if it is not already listed, and any other value replaces the matching entry
     * or removes it if it is now banned. Only the insert uses contains; the other two cases match
     * by objectId.
     */
    fun updateList(report: ParseObject, update: Int) {
        when (update) {
            -1 -> {
                val objectId = report.objectId
                var ii = 0
                while (ii < AppCtrl.instance.mListReports.size) {
                    if (objectId == AppCtrl.instance.mListReports[ii].objectId) {
                        AppCtrl.instance.mListReports.removeAt(ii)
                        // After a removal, model.itemList gets a new ArrayList copy of the shared
                        // list. The redraw is posted with runOnUiThread so the RecyclerView is
                        // touched only on the UI thread.
                        model.itemList = ArrayList(AppCtrl.instance.mListReports)
                        view.runOnUiThread(object : Runnable {
                            override fun run() {
                                view.adapter?.notifyDataSetChanged()
                                view.rvList?.invalidate()
                            }
                        })
                    }
                    ii++
                }
            }
            1 -> {
                if (!AppCtrl.instance.mListReports.contains(report)) {
                    // Index 0 puts the new report first, in line with the descending order that
                    // populateList requests. model.itemList is not reassigned in this branch.
                    AppCtrl.instance.mListReports.add(0, report)
                    view.runOnUiThread(object : Runnable {
                        override fun run() {
                            view.adapter?.notifyDataSetChanged()
                            view.rvList?.invalidate()
                        }
                    })
                }
            }
            else -> {
                val objectId = report.objectId
                var ii = 0
                while (ii < AppCtrl.instance.mListReports.size) {
                    if (objectId == AppCtrl.instance.mListReports[ii].objectId) {

                        // Same isBanned rule as the loads: missing or false keeps the edited
                        // report, and true removes it. Example: an entry edited to isBanned = true
                        // is dropped instead of replaced.
                        var notBanned = false
                        if (report.get("isBanned") != null) {
                            notBanned = !(report.get("isBanned") as Boolean)
                        } else {
                            notBanned = true
                        }
                        if (notBanned) {
                            AppCtrl.instance.mListReports[ii] = report
                        } else {
                            AppCtrl.instance.mListReports.removeAt(ii)
                        }



                        model.itemList = ArrayList(AppCtrl.instance.mListReports)


                        view.runOnUiThread(object : Runnable {
                            override fun run() {
                                view.adapter?.notifyDataSetChanged()
                                view.rvList?.invalidate()
                            }
                        })
                    }
                    ii++
                }
            }
        }

    }

    fun populateList() {
        val global = AppCtrl.instance
        // Fetches the current user's reports whose sended field is false. The include calls bring
        // the pointed-to client, work, vehicle, machine and accessories objects back in the same
        // response.
        val query = ParseQuery.getQuery<ParseObject>("Report")

        query.orderByDescending("createdAt")

        query.whereEqualTo("user", ParseUser.getCurrentUser())
        query.whereEqualTo("sended", false)
        query.include("client")
        query.include("work")
        query.include("vehicle")
        query.include("machine")
        query.include("accessories")
        query.orderByDescending("date")

        query.findInBackground(object : FindCallback<ParseObject> {

            override fun done(result: List<ParseObject>?, e: ParseException?) {
                if (e == null) {
                    // Cleared here on the UI thread, not on the timer thread, so the list shown
                    // never empties under the adapter before the new one is set.
                    global.mListReports.clear()
                    // Banned reports are left out by the same isBanned rule, and a non-Boolean
                    // value drops the report through the empty catch.
                    for (obj in result!!) {
                        try {
                            if (obj.get("isBanned") != null) {
                                if (!(obj.get("isBanned") as Boolean)) {
                                    global.mListReports.add(obj)
                                }
                            } else {
                                global.mListReports.add(obj)
                            }
                        } catch (ex: Exception) {
                        }

                    }
                    // model.itemList becomes the shared list itself, not a copy, so later changes
                    // that updateList makes to mListReports are visible through it.
                    model.itemList = global.mListReports

                    if (model.itemList.size > 0) {
                        view.hideEmptyLayout()
                    } else {
                        view.showEmptyLayout()
                    }
                    view.srlMain?.isRefreshing = false
                    view.mpbLoading?.visibility = View.GONE
                    // model.loaded is set only on success. The failure branch just stops the
                    // spinners and keeps the previous list and adapter.
                    model.loaded = true
                    // A new adapter is built on every load over model.itemList. A click passes the
                    // row position, which the details screen receives in ReportDetailsActMdl.
                    view.adapter = ReportRvAdapter(
                            view.application, model.itemList,
                            object : ReportRvAdapter.rvOnItemClickListener {
                                override fun onItemClick(item: ParseObject, position: Int) {
                                    ReportDetailsAct.navigate(view, ReportDetailsActMdl((position)))
                                }
                            })
                    view.rvList?.adapter = view.adapter

                } else {
                    view.srlMain?.isRefreshing = false
                    view.mpbLoading?.visibility = View.GONE
                }
            }
        }
        )

    }

    /**
     * Runs on the timer thread every 500 ms. Once all five flags are true, it starts the report
     * load, releases the loading guard and pauses polling.
     */
    private fun checkData() {
        if (bClient and bWork and bVehicle and bMachine and bAccessory) {
            // loading is released right after populateList starts, before its reports arrive, so
            // getData may begin a new load while that query is still running.
            populateList()
            loading = false
            isTimerPaused = true
        }
    }

    /**
     * A failed lookup query ends the load: polling stops, the spinners too, and the next getData
     * may start again.
     */
    private fun loadFailed() {
        isTimerPaused = true
        loading = false
        view.srlMain?.isRefreshing = false
        view.mpbLoading?.visibility = View.GONE
    }

}
