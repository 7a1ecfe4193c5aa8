/*
 * Test helpers that drive forms the way a user would, by taps, typed text and touch strokes. Every
 * lookup goes through `shownViews`, so views on hidden stepper steps or in collapsed sections
 * never match, even when several steps share an id or a button label. The dialog helpers take
 * `ShadowDialog.getLatestDialog()` right after the click that opens a dialog. A helper must
 * therefore run before any other dialog appears, or it acts on the wrong one.
 */
package com.quabelio.miparte

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** Finds views the way a user sees them: only among the shown ones. */
object FormDriver {

    /**
     * Depth-first, parent before children, in child order. A view that is INVISIBLE or GONE cuts
     * off its whole subtree, even children that are themselves VISIBLE. `first` in the callers
     * therefore returns the outermost, earliest shown match.
     */
    fun shownViews(root: View): List<View> =
            if (root.visibility != View.VISIBLE) emptyList()
            else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownViews(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Throws NoSuchElementException when no shown view has the id. The cast is unchecked because
     * of type erasure, so a wrong `T` only fails where the result is used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> shown(root: View, id: Int): T = shownViews(root).first { it.id == id } as T

    /**
     * The label must match in full. Each step can have its own "Continuar", but only the current
     * step's button is shown, so that is the one found.
     */
    fun button(root: View, text: String): Button =
            shownViews(root).filterIsInstance<Button>().first { it.text.toString() == text }

    /**
     * Any TextView subclass counts, so Buttons and EditTexts with that text also match.
     */
    fun hasText(root: View, text: String) = shownViews(root).any { it is TextView && it.text.toString() == text }

    /** Picks a time in the time dialog that opens from the given field. */
    fun pickTime(field: TextView, hour: Int, minute: Int) {
        field.performClick()
        // The click on the field opens the picker, so the latest dialog is that picker.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        // `updateTime` only moves the picker. The positive button delivers the time to the field's
        // listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Opens the time range dialog and sets both ends; the dialog is left open. */
    fun timeRange(form: View, from: Pair<Int, Int>, to: Pair<Int, Int>): Dialog {
        // The dialog is returned open, so the caller either presses its Continue or dismisses it
        // to test an invalid range.
        shown<Button>(form, R.id.btnAddHour).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Each end has its own field and picker. For example, `8 to 0` and `12 to 30` give the
        // range 08:00–12:30.
        pickTime(dialog.findViewById(R.id.tvFromPicker), from.first, from.second)
        pickTime(dialog.findViewById(R.id.tvToPicker), to.first, to.second)
        return dialog
    }

    /** Opens a bottom sheet list and taps its row. */
    fun pickRow(form: View, buttonId: Int, row: Int): Dialog {
        shown<Button>(form, buttonId).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // All bottom sheets driven here share the `lvWorks` list id.
        val list = sheet.findViewById<ListView>(R.id.lvWorks)
        // A fresh row view from the adapter stands in for the tapped row. The position and the id
        // passed are both `row`.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        return sheet
    }

    /** Ticks accessories in the accessory sheet and closes it. */
    fun tickAccessories(form: View, vararg rows: Int) {
        shown<Button>(form, R.id.btnAddAccessory).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<ListView>(R.id.lvWorks)
        // Rows are tapped in the given order, so a row listed twice is tapped twice.
        for (row in rows) list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        sheet.findViewById<Button>(R.id.btnClose).performClick()
    }

    /** Draws a stroke on the pad and keeps it. */
    fun drawSignature(pad: SignaturePadAct) {
        val view = pad.signPad!!
        // All events share down time `t`. The ten moves run from (25,19) at t+20 to (160,100) at
        // t+200, and the up event at t+240 lands on that last point.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        for (i in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10f + i * 15, 10f + i * 9, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 160f, 100f, 0))
        pad.findViewById<View>(R.id.btnContinue).performClick()
        // The pad finishes only once Continue accepts the stroke, so this fails if the drawing was
        // not taken.
        assertTrue(pad.isFinishing)
    }
}
