/*
 * Holds the screen's optional item, passed as JSON through the intent extra.
 */
package com.quabelio.miparte.ui.activities.userpannel

data class UserPannelActMdl(val item: Any? = null)
