/*
 * Fetches sent pushes from Parse for PushHistoryAct and hands them to a PushRvAdapter.
 * populateList clears the model's list and runs the push query newest first in the background. On
 * success the callback fills the list, shows or hides the empty layout, flips the spinner, marks
 * the model loaded and installs a new adapter. On failure it flips the spinner and passes the
 * error to ParseErrorHandler.
 */
package com.quabelio.miparte.ui.activities.push

import android.content.Intent
import android.util.Log
import com.quabelio.miparte.adapters.PushRvAdapter
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.parse.ParseQueries
import com.quabelio.miparte.ui.activities.BaseActCtrl
import com.google.gson.Gson
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject

class PushHistoryActCtrl(
        val view: PushHistoryAct,
        val model: PushHistoryActMdl
): BaseActCtrl(view, model){

    private val gson = Gson()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun populateList(){
        // The list is cleared before the query, so a repeated call does not append a second copy
        // of the earlier results.
        model.itemList.clear()

        val pushQuery = ParseQueries.pushQuery
        pushQuery.orderByDescending("createdAt")
        pushQuery.findInBackground(object: FindCallback<ParseObject>{
            override fun done(objects: List<ParseObject>?, e: ParseException?) {
                if (e == null) {

                    for (obj in objects!!) {
                        Log.d(".getPushQuery()", obj.toString())
                        model.itemList.add(obj)
                    }

                    if (model.itemList.size > 0) {
                        view.hideEmptyLayout()
                    } else {
                        view.showEmptyLayout()
                    }
                    // The success and error paths each call this exactly once, so the spinner
                    // flips once per load.
                    view.hideOrShowLoadingSpinner()

                    model.loaded = true

                    // A new adapter is built on every load, and its click listener does nothing,
                    // so tapping a row has no effect.
                    view.rvList?.adapter = PushRvAdapter(
                            view.application,
                            model.itemList,
                            object : PushRvAdapter.rvOnItemClickListener {
                                override fun onItemClick(item: ParseObject, position: Int) {

                                }
                            }
                    )
                } else {
                    view.hideOrShowLoadingSpinner()
                    ParseErrorHandler.handleParseError(e, view)
                    e.printStackTrace()
                }
            }
        }
        )
    }
}
