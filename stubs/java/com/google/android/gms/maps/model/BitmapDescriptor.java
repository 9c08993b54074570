// Stand-in for the Google Maps Android API (a renderer, not available here): a marker image,
// a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable resource of the image, 0 when it is a bitmap. */
	public int getResourceId() {
		return resourceId;
	}
}
