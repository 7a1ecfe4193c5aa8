/*
 * Binds PushHistoryAct's loading bar, list, empty-state layout and its text from a root view, then
 * nulls them in unbind. The lookups are optional: an id absent from the layout leaves the field
 * null. A view of an unexpected class throws an IllegalStateException whose message uses the
 * quoted field name.
 */
package com.quabelio.miparte.ui.activities.push;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class PushHistoryAct_ViewBinding implements Unbinder {
  private PushHistoryAct target;

  @UiThread
  public PushHistoryAct_ViewBinding(PushHistoryAct target) {
    // Defaults the search root to the window's decor view, which covers the whole content view
    // once it is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushHistoryAct_ViewBinding(PushHistoryAct target, View source) {
    this.target = target;

    target.mpbLoading = Utils.findOptionalViewAsType(source, R.id.mpbLoading, "field 'mpbLoading'", MaterialProgressBar.class);
    target.rvList = Utils.findOptionalViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.lyEmpty = Utils.findOptionalViewAsType(source, R.id.lyEmpty, "field 'lyEmpty'", RelativeLayout.class);
    target.tvEmpty = Utils.findOptionalViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    PushHistoryAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mpbLoading = null;
    target.rvList = null;
    target.lyEmpty = null;
    target.tvEmpty = null;
  }
}
