/*
 * Finds PanicAct's single web view under a root view and stores it in the activity's webView
 * field, or stores null if the layout lacks that id. The field is cleared on unbind.
 */
package com.quabelio.miparte.ui.activities.panic;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

public final class PanicAct_ViewBinding implements Unbinder {
  private PanicAct target;

  @UiThread
  public PanicAct_ViewBinding(PanicAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PanicAct_ViewBinding(PanicAct target, View source) {
    this.target = target;

    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PanicAct target = this.target;
    // Throws when unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
