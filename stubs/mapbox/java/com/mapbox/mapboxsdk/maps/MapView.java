// Stand-in for the Mapbox Maps SDK's MapView: a plain view that hands out one MapboxMap; nothing is rendered.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);

    public MapView(@NonNull Context context) {
        super(context);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(@NonNull final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapboxMap));
    }

    /**
     * The lifecycle calls do nothing here; Mapbox's MapView uses them to start, pause and destroy
     * its renderer.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
