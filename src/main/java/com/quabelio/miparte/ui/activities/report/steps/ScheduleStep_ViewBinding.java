/*
 * Binds the schedule step's date text, chip group, two add buttons and work chip into
 * ScheduleStep, searching only beneath the given root, and sets them back to null on unbind.
 */
package com.quabelio.miparte.ui.activities.report.steps;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class ScheduleStep_ViewBinding implements Unbinder {
  private ScheduleStep target;

  @UiThread
  public ScheduleStep_ViewBinding(ScheduleStep target, View source) {
    this.target = target;

    // R.id.tvDate and R.id.gChips are also looked up by the report-details binding. Since the
    // search starts at source, each screen gets the view from its own layout.
    target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.gChips = Utils.findOptionalViewAsType(source, R.id.gChips, "field 'gChips'", ChipGroup.class);
    target.btnAddHour = Utils.findOptionalViewAsType(source, R.id.btnAddHour, "field 'btnAddHour'", Button.class);
    target.btnAddWork = Utils.findOptionalViewAsType(source, R.id.btnAddWork, "field 'btnAddWork'", Button.class);
    target.chipWork = Utils.findOptionalViewAsType(source, R.id.chipWork, "field 'chipWork'", Chip.class);
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, because target is already null after the first call.
    ScheduleStep target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.gChips = null;
    target.btnAddHour = null;
    target.btnAddWork = null;
    target.chipWork = null;
  }
}
