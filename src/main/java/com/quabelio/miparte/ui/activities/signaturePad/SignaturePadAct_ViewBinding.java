/*
 * Binds the signature pad view from the activity's layout into its signPad field and clears it
 * again on unbind. With no root given, the search runs from the window's decor view. A second
 * unbind throws IllegalStateException.
 */
package com.quabelio.miparte.ui.activities.signaturePad;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

public final class SignaturePadAct_ViewBinding implements Unbinder {
  private SignaturePadAct target;

  @UiThread
  public SignaturePadAct_ViewBinding(SignaturePadAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignaturePadAct_ViewBinding(SignaturePadAct target, View source) {
    this.target = target;

    // The lookup is optional, so signPad stays null if the layout has no signature_pad id.
    target.signPad = Utils.findOptionalViewAsType(source, R.id.signature_pad, "field 'signPad'", SignaturePad.class);
  }

  @Override
  public void unbind() {
    SignaturePadAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signPad = null;
  }
}
