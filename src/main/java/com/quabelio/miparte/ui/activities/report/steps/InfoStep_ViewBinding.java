/*
 * Binds five views of the InfoStep layout into InfoStep fields and sets them back to null in
 * unbind. The only constructor takes the root view from the caller, and lookups search only
 * beneath it. A missing id leaves its field null, and a second unbind throws.
 */
package com.quabelio.miparte.ui.activities.report.steps;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.quabelio.miparte.utils.MyGridView;

public final class InfoStep_ViewBinding implements Unbinder {
  private InfoStep target;

  @UiThread
  public InfoStep_ViewBinding(InfoStep target, View source) {
    this.target = target;

    // etTask and gvList reuse ids that other bindings also look up. Because each search starts at
    // source, each layout resolves its own view.
    target.etTask = Utils.findOptionalViewAsType(source, R.id.etTask, "field 'etTask'", EditText.class);
    target.ibAdd = Utils.findOptionalViewAsType(source, R.id.ibAdd, "field 'ibAdd'", ImageButton.class);
    target.gvList = Utils.findOptionalViewAsType(source, R.id.gvList, "field 'gvList'", MyGridView.class);
    target.lyImage = Utils.findOptionalViewAsType(source, R.id.lyImage, "field 'lyImage'", LinearLayout.class);
    target.cvAccessories = Utils.findOptionalViewAsType(source, R.id.cvAccessories, "field 'cvAccessories'", CardView.class);
  }

  @Override
  public void unbind() {
    // Clearing target before the fields makes any later call fail here.
    InfoStep target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTask = null;
    target.ibAdd = null;
    target.gvList = null;
    target.lyImage = null;
    target.cvAccessories = null;
  }
}
