/*
 * Binds the task step's text field, accessories card, add-accessory button and chip group into
 * TaskStep from a caller-supplied root, and sets them back to null on unbind.
 */
package com.quabelio.miparte.ui.activities.report.steps;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.google.android.material.chip.ChipGroup;

public final class TaskStep_ViewBinding implements Unbinder {
  private TaskStep target;

  @UiThread
  public TaskStep_ViewBinding(TaskStep target, View source) {
    this.target = target;

    // etTask and cvAccessories share ids with InfoStep's binding. Only views under source are
    // searched, so the two steps don't interfere.
    target.etTask = Utils.findOptionalViewAsType(source, R.id.etTask, "field 'etTask'", EditText.class);
    target.cvAccessories = Utils.findOptionalViewAsType(source, R.id.cvAccessories, "field 'cvAccessories'", CardView.class);
    target.btnAddAccessory = Utils.findOptionalViewAsType(source, R.id.btnAddAccessory, "field 'btnAddAccessory'", Button.class);
    target.gChips = Utils.findOptionalViewAsType(source, R.id.gChips, "field 'gChips'", ChipGroup.class);
  }

  @Override
  public void unbind() {
    // The null check makes unbind single-use: a second call throws instead of silently succeeding.
    TaskStep target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTask = null;
    target.cvAccessories = null;
    target.btnAddAccessory = null;
    target.gChips = null;
  }
}
