// Stand-in for Google Play services maps' Polyline (not served): a line on the stand-in map.
// getPoints() hands out a copy, so a changed list takes effect only through setPoints().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final float width;
    private final int color;
    private List<LatLng> points = new ArrayList<>();

    /**
     * Made by the map, which passes the list of its lines.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
