// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: Play services and Google's servers
// are not available under Robolectric. Callers read nothing from it.
package com.google.firebase.dynamiclinks;

public class PendingDynamicLinkData {
}
