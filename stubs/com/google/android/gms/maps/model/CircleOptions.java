// Stand-in for Google Play services maps' CircleOptions (not served): the code only passes it
// through to GoogleMap.addCircle, so it holds no settings.
package com.google.android.gms.maps.model;

public final class CircleOptions {
}
