/*
 * Mutable main-screen state: an optional Parse user, fetched Parse objects, a loaded flag and
 * report type names.
 */
package com.quabelio.miparte.ui.activities.main

import com.parse.ParseObject
import com.parse.ParseUser

data class MainActMdl(
        var user: ParseUser? = null,
        var itemList: ArrayList<ParseObject> = arrayListOf(),
        var loaded:Boolean = false,
        var reportTypes: ArrayList<String> = arrayListOf()
)
