/*
 * Finds the signature screen's name input, signature image, its two alternative containers, delete
 * button and continue button by id and assigns them to the activity's fields. Unbind nulls them
 * again, so the activity must not touch them afterwards. With no root view given, the search
 * starts at the window's decor view.
 */
package com.quabelio.miparte.ui.activities.signature_sv;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

public final class SignatureSvAct_ViewBinding implements Unbinder {
  /**
   * Becomes null after the first unbind, so the guard there can reject a repeat call.
   */
  private SignatureSvAct target;

  @UiThread
  public SignatureSvAct_ViewBinding(SignatureSvAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureSvAct_ViewBinding(SignatureSvAct target, View source) {
    this.target = target;

    // Optional lookup: a missing id leaves the field null, while a view of another class throws
    // with the field name in its message.
    target.etSvName = Utils.findOptionalViewAsType(source, R.id.etSvName, "field 'etSvName'", EditText.class);
    target.ivSignature = Utils.findOptionalViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    target.lySignature = Utils.findOptionalViewAsType(source, R.id.lySignature, "field 'lySignature'", RelativeLayout.class);
    target.lyNoSignature = Utils.findOptionalViewAsType(source, R.id.lyNoSignature, "field 'lyNoSignature'", CardView.class);
    target.ibDelete = Utils.findOptionalViewAsType(source, R.id.ibDelete, "field 'ibDelete'", ImageButton.class);
    target.btnContinue = Utils.findOptionalViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
  }

  @Override
  public void unbind() {
    SignatureSvAct target = this.target;
    // Rejects a repeated unbind, so teardown must call this only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSvName = null;
    target.ivSignature = null;
    target.lySignature = null;
    target.lyNoSignature = null;
    target.ibDelete = null;
    target.btnContinue = null;
  }
}
