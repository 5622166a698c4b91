// Stand-in for the Mapbox Maps SDK's UiSettings: keeps the compass settings.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean compassEnabled;
    private int compassGravity;

    UiSettings() {
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassGravity(int gravity) {
        this.compassGravity = gravity;
    }

    public int getCompassGravity() {
        return compassGravity;
    }
}
