// Stand-in for Google Play services' OnCompleteListener: Play services and Google's servers are not
// available under Robolectric.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
