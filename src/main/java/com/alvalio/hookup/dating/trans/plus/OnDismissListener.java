/*
 * Callback interface for dismissal, receiving the DialogPlus that was dismissed.
 */
package com.alvalio.hookup.dating.trans.plus;

public interface OnDismissListener {
    void onDismiss(DialogPlus dialog);
}
