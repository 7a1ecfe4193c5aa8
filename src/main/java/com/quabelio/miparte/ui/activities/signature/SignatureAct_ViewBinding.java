/*
 * Looks up each view of the signature screen by id under a root view and stores it in the matching
 * activity field, then clears those fields on unbind. The one-argument constructor uses the
 * activity window's decor view as that root, so it must run after the activity's content view is
 * set. Unbind may be called only once per binding.
 */
package com.quabelio.miparte.ui.activities.signature;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

public final class SignatureAct_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards, which is how a repeated unbind
   * is detected.
   */
  private SignatureAct target;

  @UiThread
  public SignatureAct_ViewBinding(SignatureAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureAct_ViewBinding(SignatureAct target, View source) {
    this.target = target;

    // Each lookup is optional: if the layout has no view with this id, the field stays null
    // instead of failing, so code using it must handle null. A view of the wrong class throws,
    // naming the quoted field.
    target.tvName = Utils.findOptionalViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ibDelete = Utils.findOptionalViewAsType(source, R.id.ibDelete, "field 'ibDelete'", ImageButton.class);
    target.ivSignature = Utils.findOptionalViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    target.lySignature = Utils.findOptionalViewAsType(source, R.id.lySignature, "field 'lySignature'", RelativeLayout.class);
    target.lyNoSignature = Utils.findOptionalViewAsType(source, R.id.lyNoSignature, "field 'lyNoSignature'", CardView.class);
    target.btnContinue = Utils.findOptionalViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
    target.btnNotNow = Utils.findOptionalViewAsType(source, R.id.btnNotNow, "field 'btnNotNow'", Button.class);
  }

  @Override
  public void unbind() {
    SignatureAct target = this.target;
    // A second unbind throws here, because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ibDelete = null;
    target.ivSignature = null;
    target.lySignature = null;
    target.lyNoSignature = null;
    target.btnContinue = null;
    target.btnNotNow = null;
  }
}
