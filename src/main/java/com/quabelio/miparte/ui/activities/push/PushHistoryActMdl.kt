/*
 * Holds a mutable list of ParseObject items plus a loaded flag, defaulting to empty and false.
 */
package com.quabelio.miparte.ui.activities.push

import com.parse.ParseObject

data class PushHistoryActMdl(var itemList: ArrayList<ParseObject> = ArrayList(), var loaded: Boolean = false)
