// Stand-in for Google Play services' Api (the key handed to GoogleApiClient.Builder.addApi): Play
// services and Google's servers are not available under Robolectric.
package com.google.android.gms.common.api;

public final class Api {
}
