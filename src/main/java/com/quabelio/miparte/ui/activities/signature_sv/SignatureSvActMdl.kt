package com.quabelio.miparte.ui.activities.signature_sv

/**
 * index is the report's position in AppCtrl.instance.mListReports.
 */
data class SignatureSvActMdl(var index: Int)
