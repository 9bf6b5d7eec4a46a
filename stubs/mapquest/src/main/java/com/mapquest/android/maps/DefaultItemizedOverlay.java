/*
 * Stand-in for the MapQuest marker overlay: it keeps its items (the marker is not drawn).
 * onTap(index, map) focuses an item and tells the tap listener, as a tap on its marker would.
 */
package com.mapquest.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DefaultItemizedOverlay extends Overlay {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private OverlayTapListener tapListener;
	private int lastFocusedIndex = -1;

	public DefaultItemizedOverlay(Drawable marker) {
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public void setTapListener(OverlayTapListener listener) {
		tapListener = listener;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	public void onTap(int index, MapView mapView) {
		lastFocusedIndex = index;
		if (tapListener != null) {
			tapListener.onTap(items.get(index).getPoint(), mapView);
		}
	}
}
