// Stand-in for Firebase's InstanceIdResult: Play services and Google's servers are not available
// under Robolectric.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
