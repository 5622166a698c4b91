// Stand-in for the Mapbox Maps SDK's VectorSource (no tiles are fetched).
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

public class VectorSource extends Source {

    private final TileSet tileSet;

    public VectorSource(String id, TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }

    @NonNull
    public TileSet getTileSet() {
        return tileSet;
    }
}
