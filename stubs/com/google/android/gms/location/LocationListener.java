// Stand-in for Google Play services' LocationListener: Play services and Google's servers are not
// available under Robolectric.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
