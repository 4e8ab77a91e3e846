/*
 * Callback that a BaseActivity calls for a registered request code returning RESULT_OK.
 */
package com.alvalio.hookup.dating.trans.Base;

import android.content.Intent;

public interface OnActivityResultCallback {
	public void onActivityResult(int requestCode, int resultCode, Intent intent);
}
