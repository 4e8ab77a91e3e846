/*
 * Binds a SearchFragment's tab layout and three other views from the source view, then nulls them
 * in unbind. The target field doubles as the flag that unbind has already run.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    // Unlike the other fragment bindings, this tab layout is found under connections_tabs, not
    // like_tabs.
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.connections_tabs, "field 'mTablayout'", TabLayout.class);
    target.to_complete = Utils.findRequiredViewAsType(source, R.id.to_complete, "field 'to_complete'", RelativeLayout.class);
    target.go = Utils.findRequiredViewAsType(source, R.id.go, "field 'go'", TextView.class);
    // close is typed as a LinearLayout, so a different view class at this id makes the lookup
    // throw.
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTablayout = null;
    target.to_complete = null;
    target.go = null;
    target.close = null;
  }
}
