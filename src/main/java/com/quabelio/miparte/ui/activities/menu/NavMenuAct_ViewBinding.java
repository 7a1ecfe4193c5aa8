/*
 * Wires NavMenuAct's close button, seven menu buttons and version label from a root view into its
 * fields, and sets them back to null in unbind. The single-argument constructor searches the
 * activity's decor view, so it has to be called after the menu layout is inflated. The
 * two-argument constructor lets a caller pass any other root. A missing id leaves its field null,
 * while a view of the wrong class throws.
 */
package com.quabelio.miparte.ui.activities.menu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

public final class NavMenuAct_ViewBinding implements Unbinder {
  private NavMenuAct target;

  @UiThread
  public NavMenuAct_ViewBinding(NavMenuAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavMenuAct_ViewBinding(NavMenuAct target, View source) {
    this.target = target;

    target.ibClose = Utils.findOptionalViewAsType(source, R.id.ibClose, "field 'ibClose'", ImageButton.class);
    target.btnReports = Utils.findOptionalViewAsType(source, R.id.btnReports, "field 'btnReports'", Button.class);
    target.btnHistorial = Utils.findOptionalViewAsType(source, R.id.btnHistorial, "field 'btnHistorial'", Button.class);
    target.btnPush = Utils.findOptionalViewAsType(source, R.id.btnPush, "field 'btnPush'", Button.class);
    target.btnProfile = Utils.findOptionalViewAsType(source, R.id.btnProfile, "field 'btnProfile'", Button.class);
    target.btnLicences = Utils.findOptionalViewAsType(source, R.id.btnLicences, "field 'btnLicences'", Button.class);
    target.btnTerms = Utils.findOptionalViewAsType(source, R.id.btnTerms, "field 'btnTerms'", Button.class);
    target.btnLogout = Utils.findOptionalViewAsType(source, R.id.btnLogout, "field 'btnLogout'", Button.class);
    target.tvVersion = Utils.findOptionalViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    NavMenuAct target = this.target;
    // A null target marks a binding that has already been unbound, so calling unbind twice is an
    // error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the activity's references to these views once unbind runs.
    target.ibClose = null;
    target.btnReports = null;
    target.btnHistorial = null;
    target.btnPush = null;
    target.btnProfile = null;
    target.btnLicences = null;
    target.btnTerms = null;
    target.btnLogout = null;
    target.tvVersion = null;
  }
}
