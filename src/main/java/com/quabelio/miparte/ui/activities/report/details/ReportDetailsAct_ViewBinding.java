/*
 * Looks up the report-details screen's views by resource id, stores each in a field of
 * ReportDetailsAct, and sets every one of those fields back to null on unbind. The one-argument
 * constructor passes the window's decor view to the two-argument one as the search root, so
 * binding has to happen after the layout is set. Otherwise every optional lookup finds nothing.
 * Each lookup is optional, so a layout without a given id leaves that field null instead of
 * failing. The binding is single-use: unbind may be called only once.
 */
package com.quabelio.miparte.ui.activities.report.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.quabelio.miparte.utils.MyGridView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ReportDetailsAct_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which relies on a null value to detect a second call.
   */
  private ReportDetailsAct target;

  @UiThread
  public ReportDetailsAct_ViewBinding(ReportDetailsAct target) {
    // The decor view is the root of the whole window, so any id in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailsAct_ViewBinding(ReportDetailsAct target, View source) {
    this.target = target;

    // Unlike the other lookups this one has no type check and no field-named error. A view of the
    // wrong class shows up only as a ClassCastException when the result is assigned to the field.
    target.mainLayout = source.findViewById(R.id.mainLayout);
    // findOptionalViewAsType returns null when the id is absent. It throws IllegalStateException,
    // using the quoted field description, when the view exists but is not of the given class.
    target.chipReport = Utils.findOptionalViewAsType(source, R.id.chipReport, "field 'chipReport'", Chip.class);
    target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.lvSchedule = Utils.findOptionalViewAsType(source, R.id.lvSchedule, "field 'lvSchedule'", LinearLayout.class);
    target.chipTime = Utils.findOptionalViewAsType(source, R.id.chipTime, "field 'chipTime'", Chip.class);
    // The field and id names differ here: tvTitle and tvSubTitle read R.id.tvWorkTitle and
    // R.id.tvWorkSubTitle. Renaming either id in the layout must be matched here.
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tvWorkTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findOptionalViewAsType(source, R.id.tvWorkSubTitle, "field 'tvSubTitle'", TextView.class);
    target.tvVehicle = Utils.findOptionalViewAsType(source, R.id.tvVehicle, "field 'tvVehicle'", TextView.class);
    target.tvtrips = Utils.findOptionalViewAsType(source, R.id.tvTrips, "field 'tvtrips'", TextView.class);
    target.tvTask = Utils.findOptionalViewAsType(source, R.id.tvTask, "field 'tvTask'", TextView.class);
    target.lyAccessories = Utils.findOptionalViewAsType(source, R.id.lyAccessories, "field 'lyAccessories'", LinearLayout.class);
    target.gChipsBis = Utils.findOptionalViewAsType(source, R.id.gChipsBis, "field 'gChipsBis'", ChipGroup.class);
    target.tvAccessoriesBis = Utils.findOptionalViewAsType(source, R.id.tvAccessoriesBis, "field 'tvAccessoriesBis'", TextView.class);
    target.lyObservations = Utils.findOptionalViewAsType(source, R.id.lyObservations, "field 'lyObservations'", LinearLayout.class);
    target.tvObservations = Utils.findOptionalViewAsType(source, R.id.tvObservations, "field 'tvObservations'", TextView.class);
    target.lyImage = Utils.findOptionalViewAsType(source, R.id.lyImage, "field 'lyImage'", LinearLayout.class);
    // The view with id gvList must be a MyGridView instance, or the type check throws.
    target.gvList = Utils.findOptionalViewAsType(source, R.id.gvList, "field 'gvList'", MyGridView.class);
    target.ivImage = Utils.findOptionalViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvOperator = Utils.findOptionalViewAsType(source, R.id.tvOperator, "field 'tvOperator'", TextView.class);
    target.lyVehicle = Utils.findOptionalViewAsType(source, R.id.lyVehicle, "field 'lyVehicle'", LinearLayout.class);
    target.tvMachine = Utils.findOptionalViewAsType(source, R.id.tvMachine, "field 'tvMachine'", TextView.class);
    target.gChips = Utils.findOptionalViewAsType(source, R.id.gChips, "field 'gChips'", ChipGroup.class);
    target.tvAccessories = Utils.findOptionalViewAsType(source, R.id.tvAccessories, "field 'tvAccessories'", TextView.class);
    target.lyMachine = Utils.findOptionalViewAsType(source, R.id.lyMachine, "field 'lyMachine'", LinearLayout.class);
    target.loadingSpinner = Utils.findOptionalViewAsType(source, R.id.loadingSpinner, "field 'loadingSpinner'", MaterialProgressBar.class);
    target.fabMain = Utils.findOptionalViewAsType(source, R.id.fabMain, "field 'fabMain'", ExtendedFloatingActionButton.class);
    target.fabSub1 = Utils.findOptionalViewAsType(source, R.id.fabSub1, "field 'fabSub1'", ExtendedFloatingActionButton.class);
    target.fabSub2 = Utils.findOptionalViewAsType(source, R.id.fabSub2, "field 'fabSub2'", ExtendedFloatingActionButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so a repeated call sees null
    // and throws instead of nulling fields twice.
    ReportDetailsAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference keeps the activity from holding its views after unbind. Each
    // field bound in the constructor has a matching line here, so adding a binding needs both
    // edits.
    target.mainLayout = null;
    target.chipReport = null;
    target.tvDate = null;
    target.lvSchedule = null;
    target.chipTime = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.tvVehicle = null;
    target.tvtrips = null;
    target.tvTask = null;
    target.lyAccessories = null;
    target.gChipsBis = null;
    target.tvAccessoriesBis = null;
    target.lyObservations = null;
    target.tvObservations = null;
    target.lyImage = null;
    target.gvList = null;
    target.ivImage = null;
    target.tvOperator = null;
    target.lyVehicle = null;
    target.tvMachine = null;
    target.gChips = null;
    target.tvAccessories = null;
    target.lyMachine = null;
    target.loadingSpinner = null;
    target.fabMain = null;
    target.fabSub1 = null;
    target.fabSub2 = null;
  }
}
