// Stand-in for Google Play services' OnSuccessListener: Play services and Google's servers are not
// available under Robolectric.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
