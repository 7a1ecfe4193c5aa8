/*
 * Holds a list index that defaults to 0, plus snackbar and fromHistory flags that default to
 * false.
 */
package com.quabelio.miparte.ui.activities.report.details

data class ReportDetailsActMdl(var index: Int = 0, var snackbar: Boolean = false, var fromHistory: Boolean = false)
