/*
 * Model sent to the navigation menu as JSON, holding one optional untyped item.
 */
package com.quabelio.miparte.ui.activities.menu

data class NavMenuActMdl(
        var item: Any? = null
)
