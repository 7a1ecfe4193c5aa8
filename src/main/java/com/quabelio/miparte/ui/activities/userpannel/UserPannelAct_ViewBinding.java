/*
 * Attaches the user panel's name and username texts, the card shown when there is no signature,
 * the signature image and a loading spinner to the activity's fields. These are found under the
 * decor view unless another root is passed, and are cleared on unbind. Calling unbind twice
 * throws.
 */
package com.quabelio.miparte.ui.activities.userpannel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class UserPannelAct_ViewBinding implements Unbinder {
  private UserPannelAct target;

  @UiThread
  public UserPannelAct_ViewBinding(UserPannelAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPannelAct_ViewBinding(UserPannelAct target, View source) {
    this.target = target;

    // Optional lookup: any id absent from the layout leaves its field null rather than failing the
    // binding.
    target.tvName = Utils.findOptionalViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvUsername = Utils.findOptionalViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
    target.lyNoSignature = Utils.findOptionalViewAsType(source, R.id.lyNoSignature, "field 'lyNoSignature'", CardView.class);
    target.ivSignature = Utils.findOptionalViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    target.loadingSpinner = Utils.findOptionalViewAsType(source, R.id.loadingSpinner, "field 'loadingSpinner'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    UserPannelAct target = this.target;
    // Throws if this binding was already unbound, since the target was nulled then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvUsername = null;
    target.lyNoSignature = null;
    target.ivSignature = null;
    target.loadingSpinner = null;
  }
}
