/*
 * Fills and clears HistoryAct's view fields: the constructors look each view up by id in the given
 * root, and unbind sets them back to null once.
 */
package com.quabelio.miparte.ui.activities.history;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Binds HistoryAct's loading bar, list and empty-state views. The layout is not required to
 * contain any of them.
 */
public final class HistoryAct_ViewBinding implements Unbinder {
  private HistoryAct target;

  @UiThread
  public HistoryAct_ViewBinding(HistoryAct target) {
    // Without a given root, views are looked up in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryAct_ViewBinding(HistoryAct target, View source) {
    this.target = target;

    // Optional lookups leave a field null when its id is missing, instead of throwing; a view of
    // another type still fails the cast.
    target.mpbLoading = Utils.findOptionalViewAsType(source, R.id.mpbLoading, "field 'mpbLoading'", MaterialProgressBar.class);
    target.rvList = Utils.findOptionalViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.lyEmpty = Utils.findOptionalViewAsType(source, R.id.lyEmpty, "field 'lyEmpty'", RelativeLayout.class);
    target.tvEmpty = Utils.findOptionalViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryAct target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mpbLoading = null;
    target.rvList = null;
    target.lyEmpty = null;
    target.tvEmpty = null;
  }
}
