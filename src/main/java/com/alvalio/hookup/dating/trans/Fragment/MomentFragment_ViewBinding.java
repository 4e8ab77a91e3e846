/*
 * Fills four view fields of a MomentFragment from the source view and clears them in unbind, which
 * throws if called after an earlier unbind.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.R;

public class MomentFragment_ViewBinding implements Unbinder {
  private MomentFragment target;

  public MomentFragment_ViewBinding(MomentFragment target, View source) {
    this.target = target;

    target.image_post = Utils.findRequiredViewAsType(source, R.id.image_post, "field 'image_post'", ImageView.class);
    target.image_message = Utils.findRequiredViewAsType(source, R.id.image_message, "field 'image_message'", ImageView.class);
    // mTablayout here uses the same like_tabs id as the like and match bindings, so this layout
    // must also contain a TabLayout with that id.
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.like_tabs, "field 'mTablayout'", TabLayout.class);
    target.new_message_num = Utils.findRequiredViewAsType(source, R.id.new_message_num, "field 'new_message_num'", TextView.class);
  }

  @Override
  public void unbind() {
    MomentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.image_post = null;
    target.image_message = null;
    target.mTablayout = null;
    target.new_message_num = null;
  }
}
