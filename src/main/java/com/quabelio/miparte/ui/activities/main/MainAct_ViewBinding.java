/*
 * Binds MainAct's loading bar, list, empty-state layout, one main and three sub floating action
 * buttons, swipe-refresh container, shadow overlay and main layout, and releases them all in
 * unbind. The lookups happen once, in the constructor, against the given root or the window decor
 * view. Nine fields use the optional, type-checked lookup; mainLayout alone is fetched with a
 * plain findViewById.
 */
package com.quabelio.miparte.ui.activities.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabelio.miparte.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class MainAct_ViewBinding implements Unbinder {
  private MainAct target;

  @UiThread
  public MainAct_ViewBinding(MainAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainAct_ViewBinding(MainAct target, View source) {
    this.target = target;

    target.mpbLoading = Utils.findOptionalViewAsType(source, R.id.mpbLoading, "field 'mpbLoading'", MaterialProgressBar.class);
    target.rvList = Utils.findOptionalViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.lyEmpty = Utils.findOptionalViewAsType(source, R.id.lyEmpty, "field 'lyEmpty'", RelativeLayout.class);
    target.fabMain = Utils.findOptionalViewAsType(source, R.id.fabMain, "field 'fabMain'", ExtendedFloatingActionButton.class);
    target.fabSub1 = Utils.findOptionalViewAsType(source, R.id.fabSub1, "field 'fabSub1'", ExtendedFloatingActionButton.class);
    target.fabSub2 = Utils.findOptionalViewAsType(source, R.id.fabSub2, "field 'fabSub2'", ExtendedFloatingActionButton.class);
    target.fabSub3 = Utils.findOptionalViewAsType(source, R.id.fabSub3, "field 'fabSub3'", ExtendedFloatingActionButton.class);
    target.srlMain = Utils.findOptionalViewAsType(source, R.id.srlMain, "field 'srlMain'", SwipeRefreshLayout.class);
    target.lyShadow = Utils.findOptionalViewAsType(source, R.id.lyShadow, "field 'lyShadow'", FrameLayout.class);
    // Unlike the lines above, this lookup passes no field description and does no explicit type
    // check. findViewById returns null if the id is missing, and the result is cast to the field's
    // declared type on assignment.
    target.mainLayout = source.findViewById(R.id.mainLayout);
  }

  @Override
  public void unbind() {
    MainAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeated unbind hits the check above and throws, rather than
    // clearing an already cleared activity.
    this.target = null;

    target.mpbLoading = null;
    target.rvList = null;
    target.lyEmpty = null;
    target.fabMain = null;
    target.fabSub1 = null;
    target.fabSub2 = null;
    target.fabSub3 = null;
    target.srlMain = null;
    target.lyShadow = null;
    target.mainLayout = null;
  }
}
