/*
 * Looks up five views of a MatchFragment by id in the source view and stores them in the
 * fragment's fields. Later, unbind nulls those same fields, so the fragment stops referencing that
 * view tree.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.R;

public class MatchFragment_ViewBinding implements Unbinder {
  private MatchFragment target;

  public MatchFragment_ViewBinding(MatchFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the stated class,
    // so construction stops at the first absent or mistyped view.
    target.filter = Utils.findRequiredViewAsType(source, R.id.filter, "field 'filter'", ImageView.class);
    target.liked = Utils.findRequiredViewAsType(source, R.id.liked, "field 'liked'", ImageView.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.like_tabs, "field 'mTablayout'", TabLayout.class);
    target.new_like = Utils.findRequiredViewAsType(source, R.id.new_like, "field 'new_like'", TextView.class);
    target.pop = Utils.findRequiredViewAsType(source, R.id.pop, "field 'pop'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filter = null;
    target.liked = null;
    target.mTablayout = null;
    target.new_like = null;
    target.pop = null;
  }
}
