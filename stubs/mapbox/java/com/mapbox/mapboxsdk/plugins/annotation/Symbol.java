// Stand-in for the Mapbox annotation plugin's Symbol.
package com.mapbox.mapboxsdk.plugins.annotation;

public class Symbol {

    private final long id;

    Symbol(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
