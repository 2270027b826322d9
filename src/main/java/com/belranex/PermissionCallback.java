/*
 * Callback run when the user denies the usage access dialog.
 */
package com.belranex;

public interface PermissionCallback {
    void onDenied();
}
