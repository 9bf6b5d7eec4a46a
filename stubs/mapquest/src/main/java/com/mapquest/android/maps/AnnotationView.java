/*
 * Stand-in for the MapQuest annotation popup: a text view on the map that shows the tapped
 * item's title and snippet.
 */
package com.mapquest.android.maps;

import android.view.View;
import android.widget.TextView;

public class AnnotationView extends TextView {
	private OverlayItem item;

	public AnnotationView(MapView map) {
		super(map.getContext());
		setVisibility(View.GONE);
		map.addView(this);
	}

	public void showAnnotationView(OverlayItem item) {
		this.item = item;
		setText(item.getTitle() + "\n" + item.getSnippet());
		setVisibility(View.VISIBLE);
	}

	public OverlayItem getOverlayItem() {
		return item;
	}
}
