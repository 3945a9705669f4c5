// Stand-in for Google Play services (com.google.android.gms.common.api), which cannot be had here: not the real
// library. The app only declares a field of this type and never connects one.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
