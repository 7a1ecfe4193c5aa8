/*
 * Screen model sent as JSON; the pad reads none of its fields.
 */
package com.quabelio.miparte.ui.activities.signaturePad

data class SignaturePadActMdl(val item: Any? = null)
