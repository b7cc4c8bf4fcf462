package com.norvavo.pleasefix;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Tile provider whose tile url comes from a format taking the zoom, x and y, in that order.
 */
public abstract class MapTileProvider extends UrlTileProvider {

	private final String _urlFormat;

	public MapTileProvider(int width, int height, String urlFormat) {
		super(width, height);
		_urlFormat = urlFormat;
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		try {
			return new URL(String.format(Locale.US, _urlFormat, zoom, x, y));
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
