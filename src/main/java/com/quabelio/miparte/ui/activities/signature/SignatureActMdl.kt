/*
 * Screen model sent as JSON; SignatureAct reads none of its fields.
 */
package com.quabelio.miparte.ui.activities.signature

data class SignatureActMdl(val item: Any? = null)
