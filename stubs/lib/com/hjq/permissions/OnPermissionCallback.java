// Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves: only the
// members this app calls.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of XXPermissions.request: onGranted with the granted permissions (all: every one asked for
 * was granted), then, if some were refused, onDenied with those (never: at least one may not be asked
 * for again, i.e. Android would no longer show its dialog).
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
