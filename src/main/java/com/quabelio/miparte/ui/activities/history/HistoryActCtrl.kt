/*
 * Loads the user's sent reports from Parse and pushes them into the history screen. populateList
 * resets the model's list and the app-wide history list, then starts an asynchronous query. Its
 * callback refills both lists, switches the empty layout and spinner, and attaches the list
 * adapter.
 */
package com.quabelio.miparte.ui.activities.history

import android.content.Intent
import com.quabelio.miparte.adapters.ReportRvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsActMdl
import com.google.gson.Gson
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser

class HistoryActCtrl(val view: HistoryAct,
                            val model: HistoryActMdl)  : BaseActCtrl(view, model) {

    private val gson = Gson()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun populateList() {

        // Both lists are cleared first, so a repeated call does not append duplicates to either.
        model.itemList.clear()
        AppCtrl.getInstance().mListReportsHistory.clear()

        // The query matches Report rows owned by the logged-in user and flagged sended. The
        // client, work, vehicle, machine and accessories objects come in the same response, and
        // results are sorted newest date first.
        val query = ParseQuery.getQuery<ParseObject>("Report")
        query.whereEqualTo("user", ParseUser.getCurrentUser())
        query.whereEqualTo("sended", true)

        query.include("client")
        query.include("work")
        query.include("vehicle")
        query.include("machine")
        query.include("accessories")

        query.orderByDescending("date")

        query.findInBackground(object : FindCallback<ParseObject> {
            override fun done(objects: List<ParseObject>?, e: ParseException?) {
                if (e == null) {
                    // Each report goes into both lists in query order, so a given position names
                    // the same report in each.
                    for (report in objects!!) {
                        model.itemList.add(report)
                        AppCtrl.getInstance().mListReportsHistory.add(report)
                    }
                    if (model.itemList.size > 0) {
                        view.hideEmptyLayout()
                    } else {
                        view.showEmptyLayout()
                    }
                    // Each branch toggles the spinner exactly once per load.
                    view.hideOrShowLoadingSpinner()
                    model.loaded = true
                    view.rvList?.adapter = ReportRvAdapter(view.application, model.itemList, object : ReportRvAdapter.rvOnItemClickListener {
                        override fun onItemClick(item: ParseObject, position: Int) {
                            // Only the clicked position is passed on, not the item itself.
                            ReportDetailsAct.navigate(view, ReportDetailsActMdl(position, false, true))
                        }
                    })
                } else {
                    view.hideOrShowLoadingSpinner()

                    ParseErrorHandler.handleParseError(e, view)
                }
            }
        })

    }




}
