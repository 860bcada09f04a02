/*
 * Thrown by MapManager.getMapCenter when no map is current.
 */
package com.ixtavio.vehiclemanager.view.map;

public class MapNotInitializedException extends RuntimeException {
	MapNotInitializedException() {
		super("Please initialize map before use");
	}
}
