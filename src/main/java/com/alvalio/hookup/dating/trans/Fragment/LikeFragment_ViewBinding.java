/*
 * Binds the LikeFragment's tab layout from a given root view in the constructor and clears it in
 * unbind, which may run only once per binding instance.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.R;

public class LikeFragment_ViewBinding implements Unbinder {
  private LikeFragment target;

  public LikeFragment_ViewBinding(LikeFragment target, View source) {
    this.target = target;

    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.like_tabs, "field 'mTablayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    LikeFragment target = this.target;
    // A second unbind call lands here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTablayout = null;
  }
}
