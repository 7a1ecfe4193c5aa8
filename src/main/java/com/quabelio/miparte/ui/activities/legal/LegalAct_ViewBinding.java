/*
 * Looks up the legal screen's web view, accept and reject buttons and button row under a root
 * view, stores them in the LegalAct fields, and clears them in unbind. The lookups run once, in
 * the constructor, so binding has to happen after the activity's layout is set. Unbind may run
 * only once.
 */
package com.quabelio.miparte.ui.activities.legal;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

public final class LegalAct_ViewBinding implements Unbinder {
  private LegalAct target;

  @UiThread
  public LegalAct_ViewBinding(LegalAct target) {
    // With no root given, the window's decor view is searched, so the content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LegalAct_ViewBinding(LegalAct target, View source) {
    this.target = target;

    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.btnAccept = Utils.findOptionalViewAsType(source, R.id.btnAccept, "field 'btnAccept'", Button.class);
    target.btnReject = Utils.findOptionalViewAsType(source, R.id.btnReject, "field 'btnReject'", Button.class);
    target.lyButtons = Utils.findOptionalViewAsType(source, R.id.lyButtons, "field 'lyButtons'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LegalAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnAccept = null;
    target.btnReject = null;
    target.lyButtons = null;
  }
}
