// Stand-in for the Mapbox Maps SDK's TileSet.
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

public class TileSet {

    private final String tilejson;
    private final String[] tiles;

    public TileSet(@NonNull String tilejson, String... tiles) {
        this.tilejson = tilejson;
        this.tiles = tiles;
    }

    public String getTilejson() {
        return tilejson;
    }

    public String[] getTiles() {
        return tiles;
    }
}
