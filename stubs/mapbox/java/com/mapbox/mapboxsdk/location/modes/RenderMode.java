// Stand-in for the Mapbox Maps SDK's location render modes.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    public static final int COMPASS = 1;

    private RenderMode() {
    }
}
