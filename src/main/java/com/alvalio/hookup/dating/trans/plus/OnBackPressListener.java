/*
 * Callback interface for a back press, receiving the DialogPlus concerned.
 */
package com.alvalio.hookup.dating.trans.plus;

public interface OnBackPressListener {
    void onBackPressed(DialogPlus dialog);
}
