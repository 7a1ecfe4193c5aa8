/*
 * Holds a report type string, an editing flag and an index that defaults to -1.
 */
package com.quabelio.miparte.ui.activities.report

data class ReportActMdl(var type: String, var isEditing: Boolean = false, var index: Int = -1)
