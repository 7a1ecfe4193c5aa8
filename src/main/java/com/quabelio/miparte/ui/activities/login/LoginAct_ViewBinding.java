/*
 * Fills LoginAct's progress bar, username and password input layouts, text fields and login button
 * from a root view, and nulls them again in unbind. Each lookup is optional: a view id missing
 * from the layout leaves its field null rather than failing, so LoginAct must null-check any field
 * whose view may be absent. A second unbind throws instead of silently passing.
 */
package com.quabelio.miparte.ui.activities.login;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class LoginAct_ViewBinding implements Unbinder {
  private LoginAct target;

  @UiThread
  public LoginAct_ViewBinding(LoginAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginAct_ViewBinding(LoginAct target, View source) {
    this.target = target;

    target.mpbLoading = Utils.findOptionalViewAsType(source, R.id.mpbLoading, "field 'mpbLoading'", MaterialProgressBar.class);
    target.tiUsername = Utils.findOptionalViewAsType(source, R.id.tiUsername, "field 'tiUsername'", TextInputLayout.class);
    target.tiPassword = Utils.findOptionalViewAsType(source, R.id.tiPassword, "field 'tiPassword'", TextInputLayout.class);
    target.etUsername = Utils.findOptionalViewAsType(source, R.id.etUsername, "field 'etUsername'", TextInputEditText.class);
    target.etPassword = Utils.findOptionalViewAsType(source, R.id.etPassword, "field 'etPassword'", TextInputEditText.class);
    // Each lookup here is independent, keyed only by id, so their order doesn't matter. A view
    // found with the wrong class raises an IllegalStateException whose message names the field
    // from the quoted string.
    target.btnLogin = Utils.findOptionalViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
  }

  @Override
  public void unbind() {
    LoginAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mpbLoading = null;
    target.tiUsername = null;
    target.tiPassword = null;
    target.etUsername = null;
    target.etPassword = null;
    target.btnLogin = null;
  }
}
