/*
 * Connects nineteen views of a SignUpFirstFragment, looked up by id under the source view, to its
 * fields, and releases them in unbind. The constructor sets the fields in the order shown, and any
 * missing or mistyped id throws partway through. Unbind may run once, guarded by the target field,
 * and clears exactly the nineteen fields the constructor set.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvalio.hookup.dating.trans.R;

public class SignUpFirstFragment_ViewBinding implements Unbinder {
  private SignUpFirstFragment target;

  public SignUpFirstFragment_ViewBinding(SignUpFirstFragment target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    // bt1 to bt7 and ibt1 to ibt7 are two parallel runs of seven text views each. Each field is
    // matched to the id of the same name.
    target.bt1 = Utils.findRequiredViewAsType(source, R.id.bt1, "field 'bt1'", TextView.class);
    target.bt2 = Utils.findRequiredViewAsType(source, R.id.bt2, "field 'bt2'", TextView.class);
    target.bt3 = Utils.findRequiredViewAsType(source, R.id.bt3, "field 'bt3'", TextView.class);
    target.bt4 = Utils.findRequiredViewAsType(source, R.id.bt4, "field 'bt4'", TextView.class);
    target.bt5 = Utils.findRequiredViewAsType(source, R.id.bt5, "field 'bt5'", TextView.class);
    target.bt6 = Utils.findRequiredViewAsType(source, R.id.bt6, "field 'bt6'", TextView.class);
    target.bt7 = Utils.findRequiredViewAsType(source, R.id.bt7, "field 'bt7'", TextView.class);
    target.ibt1 = Utils.findRequiredViewAsType(source, R.id.ibt1, "field 'ibt1'", TextView.class);
    target.ibt2 = Utils.findRequiredViewAsType(source, R.id.ibt2, "field 'ibt2'", TextView.class);
    target.ibt3 = Utils.findRequiredViewAsType(source, R.id.ibt3, "field 'ibt3'", TextView.class);
    target.ibt4 = Utils.findRequiredViewAsType(source, R.id.ibt4, "field 'ibt4'", TextView.class);
    target.ibt5 = Utils.findRequiredViewAsType(source, R.id.ibt5, "field 'ibt5'", TextView.class);
    target.ibt6 = Utils.findRequiredViewAsType(source, R.id.ibt6, "field 'ibt6'", TextView.class);
    target.ibt7 = Utils.findRequiredViewAsType(source, R.id.ibt7, "field 'ibt7'", TextView.class);
    // next, login_to and page are bound after the numbered views, so a layout lacking any bt or
    // ibt id fails before these are set.
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", TextView.class);
    target.login_to = Utils.findRequiredViewAsType(source, R.id.login_to, "field 'login_to'", LinearLayout.class);
    target.page = Utils.findRequiredViewAsType(source, R.id.page, "field 'page'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SignUpFirstFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first makes a repeated unbind hit the exception above instead of
    // clearing the fields again.
    this.target = null;

    // Every field bound in the constructor is nulled here, so the fragment keeps no references to
    // the views found under source.
    target.back = null;
    target.num = null;
    target.bt1 = null;
    target.bt2 = null;
    target.bt3 = null;
    target.bt4 = null;
    target.bt5 = null;
    target.bt6 = null;
    target.bt7 = null;
    target.ibt1 = null;
    target.ibt2 = null;
    target.ibt3 = null;
    target.ibt4 = null;
    target.ibt5 = null;
    target.ibt6 = null;
    target.ibt7 = null;
    target.next = null;
    target.login_to = null;
    target.page = null;
  }
}
