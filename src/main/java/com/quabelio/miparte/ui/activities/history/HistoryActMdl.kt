/*
 * Holds the fetched reports and whether the load has finished.
 */
package com.quabelio.miparte.ui.activities.history

import com.parse.ParseObject
import java.util.ArrayList

data class HistoryActMdl(var itemList: ArrayList<ParseObject> = ArrayList(),
                         var loaded: Boolean = false)
