/*
 * An opaque handle wrapping the Overlay that removeOverlayItem takes back.
 */
package com.ixtavio.vehiclemanager.view.map;

import com.baidu.mapapi.map.Overlay;

public class OverlayKey {
	Overlay overlay;

	OverlayKey(Overlay ol) {
		overlay = ol;
	}
}
