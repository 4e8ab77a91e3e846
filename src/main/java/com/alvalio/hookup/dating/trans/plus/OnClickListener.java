/*
 * Callback interface for a click, receiving the DialogPlus and clicked view.
 */
package com.alvalio.hookup.dating.trans.plus;

import android.view.View;

public interface OnClickListener {
    void onClick(DialogPlus dialog, View view);
}
