/*
 * Binds the vehicle step's trips field, add-vehicle button and vehicle chip into VehicleStep from
 * the given root, and sets them back to null on unbind.
 */
package com.quabelio.miparte.ui.activities.report.steps;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.google.android.material.chip.Chip;

public final class VehicleStep_ViewBinding implements Unbinder {
  private VehicleStep target;

  @UiThread
  public VehicleStep_ViewBinding(VehicleStep target, View source) {
    this.target = target;

    // The etTrips view must be an EditText or a subclass of it, or binding throws
    // IllegalStateException. If the id is absent, the field is left null.
    target.etTrips = Utils.findOptionalViewAsType(source, R.id.etTrips, "field 'etTrips'", EditText.class);
    target.btnAddVehicle = Utils.findOptionalViewAsType(source, R.id.btnAddVehicle, "field 'btnAddVehicle'", Button.class);
    target.chipVehicle = Utils.findOptionalViewAsType(source, R.id.chipVehicle, "field 'chipVehicle'", Chip.class);
  }

  @Override
  public void unbind() {
    // Once target is cleared, any further unbind call throws.
    VehicleStep target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTrips = null;
    target.btnAddVehicle = null;
    target.chipVehicle = null;
  }
}
