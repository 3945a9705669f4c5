// Stand-in for Google Play services maps (com.google.android.gms.maps), which needs Play services and cannot be
// had here: not the real library, only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
