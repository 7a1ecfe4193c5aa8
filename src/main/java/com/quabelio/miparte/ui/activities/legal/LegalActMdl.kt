/*
 * Sent as Gson JSON; signature must be set before accept runs.
 */
package com.quabelio.miparte.ui.activities.legal

data class LegalActMdl(var signature: Boolean? = null, var isNewLegal: Boolean = false)
