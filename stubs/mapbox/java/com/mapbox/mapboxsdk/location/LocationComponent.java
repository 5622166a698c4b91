// Stand-in for the Mapbox Maps SDK's LocationComponent: keeps its settings and the last location forced into it.
package com.mapbox.mapboxsdk.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LocationComponent {

    private LocationComponentActivationOptions activationOptions;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;
    private Location lastLocation;

    public LocationComponent() {
    }

    public void activateLocationComponent(@NonNull LocationComponentActivationOptions options) {
        this.activationOptions = options;
    }

    public boolean isLocationComponentActivated() {
        return activationOptions != null;
    }

    /**
     * Activation is never checked here; Mapbox throws LocationComponentNotInitializedException
     * when the component has not been activated.
     */
    public void setLocationComponentEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void forceLocationUpdate(@Nullable Location location) {
        this.lastLocation = location;
    }

    @Nullable
    public Location getLastKnownLocation() {
        return lastLocation;
    }
}
