/*
 * Wires twenty views of a MineFragment, found by id under the source view, into the fragment's
 * fields, and undoes that in unbind. The constructor is the only place the fields are set. Unbind
 * reads target and nulls it first, then clears the same twenty fields, so a second unbind throws
 * instead of running again.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; once it is null, the binding is spent.
   */
  private MineFragment target;

  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // The lookups run in order, and each throws if its id is absent under source or the view's
    // class does not match. A layout missing one id therefore leaves the fields before it set and
    // those after it untouched.
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", LinearLayout.class);
    target.edit_message = Utils.findRequiredViewAsType(source, R.id.edit_message, "field 'edit_message'", RelativeLayout.class);
    // image_head is typed as the app's RoundImageView, so the layout element with this id must be
    // that class or a subclass of it.
    target.image_head = Utils.findRequiredViewAsType(source, R.id.image_head, "field 'image_head'", RoundImageView.class);
    target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);
    target.nike_name = Utils.findRequiredViewAsType(source, R.id.nike_name, "field 'nike_name'", TextView.class);
    target.is_vip = Utils.findRequiredViewAsType(source, R.id.is_vip, "field 'is_vip'", ImageView.class);
    target.verified = Utils.findRequiredViewAsType(source, R.id.verified, "field 'verified'", ImageView.class);
    target.verified_img = Utils.findRequiredViewAsType(source, R.id.verified_img, "field 'verified_img'", ImageView.class);
    target.follow_num = Utils.findRequiredViewAsType(source, R.id.follow_num, "field 'follow_num'", TextView.class);
    target.follower_num = Utils.findRequiredViewAsType(source, R.id.follower_num, "field 'follower_num'", TextView.class);
    target.verified_tv = Utils.findRequiredViewAsType(source, R.id.verified_tv, "field 'verified_tv'", TextView.class);
    target.follower = Utils.findRequiredViewAsType(source, R.id.follower, "field 'follower'", TextView.class);
    target.following = Utils.findRequiredViewAsType(source, R.id.following, "field 'following'", TextView.class);
    target.get_vip_show = Utils.findRequiredViewAsType(source, R.id.get_vip_show, "field 'get_vip_show'", RelativeLayout.class);
    target.get_vip = Utils.findRequiredViewAsType(source, R.id.get_vip, "field 'get_vip'", TextView.class);
    target.moment_btn = Utils.findRequiredViewAsType(source, R.id.moment_btn, "field 'moment_btn'", LinearLayout.class);
    target.verification_btn = Utils.findRequiredViewAsType(source, R.id.verification_btn, "field 'verification_btn'", LinearLayout.class);
    target.coins_btn = Utils.findRequiredViewAsType(source, R.id.coins_btn, "field 'coins_btn'", LinearLayout.class);
    target.privacy_btn = Utils.findRequiredViewAsType(source, R.id.privacy_btn, "field 'privacy_btn'", LinearLayout.class);
    target.setting_btn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'setting_btn'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this field before the views makes any later unbind call fail at the check above.
    this.target = null;

    // Nulling each view field drops the fragment's references to the source hierarchy. This list
    // must mirror the constructor's, or a field left set would keep that hierarchy reachable.
    target.edit = null;
    target.edit_message = null;
    target.image_head = null;
    target.progress_tv = null;
    target.nike_name = null;
    target.is_vip = null;
    target.verified = null;
    target.verified_img = null;
    target.follow_num = null;
    target.follower_num = null;
    target.verified_tv = null;
    target.follower = null;
    target.following = null;
    target.get_vip_show = null;
    target.get_vip = null;
    target.moment_btn = null;
    target.verification_btn = null;
    target.coins_btn = null;
    target.privacy_btn = null;
    target.setting_btn = null;
  }
}
