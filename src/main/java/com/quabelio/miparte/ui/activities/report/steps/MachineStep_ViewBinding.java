/*
 * Binds the machine step's chip, chip group and two add buttons into MachineStep, starting from a
 * caller-supplied root view. The fields are set back to null on unbind, which may run once.
 */
package com.quabelio.miparte.ui.activities.report.steps;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class MachineStep_ViewBinding implements Unbinder {
  private MachineStep target;

  @UiThread
  public MachineStep_ViewBinding(MachineStep target, View source) {
    this.target = target;

    // Any of these four fields may be null if the layout lacks the id. A view of the wrong class
    // throws IllegalStateException naming the field.
    target.chipMachine = Utils.findOptionalViewAsType(source, R.id.chipMachine, "field 'chipMachine'", Chip.class);
    target.gChips = Utils.findOptionalViewAsType(source, R.id.gChips, "field 'gChips'", ChipGroup.class);
    target.btnAddMachine = Utils.findOptionalViewAsType(source, R.id.btnAddMachine, "field 'btnAddMachine'", Button.class);
    target.btnAddAccessory = Utils.findOptionalViewAsType(source, R.id.btnAddAccessory, "field 'btnAddAccessory'", Button.class);
  }

  @Override
  public void unbind() {
    // A second call finds target null and throws.
    MachineStep target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chipMachine = null;
    target.gChips = null;
    target.btnAddMachine = null;
    target.btnAddAccessory = null;
  }
}
