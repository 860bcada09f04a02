/*
 * Lets a screen expose its Baidu MapView to code that needs the map.
 */
package com.ixtavio.vehiclemanager.view.activity.tag;

import com.baidu.mapapi.map.MapView;

public interface IMapActivity {
    MapView obtainMap();
}
