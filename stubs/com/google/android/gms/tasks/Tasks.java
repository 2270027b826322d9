// Stand-in for Google Play services' Tasks: Play services and Google's servers are not available
// under Robolectric.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    /** A task that has already completed successfully with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}
