/*
 * Callback that BaseActivity calls after every requested permission is granted.
 */
package com.alvalio.hookup.dating.trans.Base;

public interface OnRequestPermissionCallBack {
	public void onPermissionReqeusted(int rquestCode);
}
