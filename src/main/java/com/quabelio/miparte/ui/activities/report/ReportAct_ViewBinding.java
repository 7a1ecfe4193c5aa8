/*
 * Finds ReportAct's progress bar and vertical stepper form under a root view, assigns them to its
 * fields, and clears both in unbind, which can run only once.
 */
package com.quabelio.miparte.ui.activities.report;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ReportAct_ViewBinding implements Unbinder {
  private ReportAct target;

  @UiThread
  public ReportAct_ViewBinding(ReportAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportAct_ViewBinding(ReportAct target, View source) {
    this.target = target;

    target.mpbLoading = Utils.findOptionalViewAsType(source, R.id.mpbLoading, "field 'mpbLoading'", MaterialProgressBar.class);
    // The layout id stepper_form is spelled differently from the field stepperForm. In error
    // messages, the quoted string names the field, not the id.
    target.stepperForm = Utils.findOptionalViewAsType(source, R.id.stepper_form, "field 'stepperForm'", VerticalStepperFormView.class);
  }

  @Override
  public void unbind() {
    ReportAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mpbLoading = null;
    target.stepperForm = null;
  }
}
