/*
 * Carries the page URL for PanicAct and is passed between activities as JSON.
 */
package com.quabelio.miparte.ui.activities.panic

data class PanicActMdl(var url: String? = null)
