// Stands in for Google Maps' com.google.android.gms.maps.model.TileProvider: where a tile overlay's
// tiles come from.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
