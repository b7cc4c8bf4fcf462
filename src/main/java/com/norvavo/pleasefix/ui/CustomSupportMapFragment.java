package com.norvavo.pleasefix.ui;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.norvavo.pleasefix.MapBoxTileProvider;
import com.norvavo.pleasefix.location.LocationConstants;

/**
 * Map of the NDMC area: MapBox tiles, the area's outline, and the camera on its centre.
 */
public class CustomSupportMapFragment extends SupportMapFragment {

	private static final float NDMC_ZOOM_LEVEL = 12;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GoogleMap map = getMap();
		// The map is null while Google Play services is not available.
		if (map != null) {
			map.addTileOverlay(new TileOverlayOptions().tileProvider(new MapBoxTileProvider()));
			map.addPolygon(LocationConstants.ndmcAreaPolygonOptions);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationConstants.ndmcCenter, NDMC_ZOOM_LEVEL));
		}
	}
}
