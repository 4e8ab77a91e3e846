/*
 * Callback for permission results; onDenied does nothing by default.
 */
package com.alvalio.hookup.dating.trans.Missions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }

}
