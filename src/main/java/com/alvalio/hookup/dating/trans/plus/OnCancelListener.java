/*
 * Callback interface for cancelling, receiving the DialogPlus that was cancelled.
 */
package com.alvalio.hookup.dating.trans.plus;

public interface OnCancelListener {
    void onCancel(DialogPlus dialog);
}
