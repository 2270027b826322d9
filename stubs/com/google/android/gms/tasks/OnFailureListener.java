// Stand-in for Google Play services' OnFailureListener: Play services and Google's servers are not
// available under Robolectric.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
