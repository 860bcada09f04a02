/*
 * Turns a vehicle's numeric type into a short display label, using the same 1 to 10 numbering that
 * VehicleInfo.getIcon uses for marker images.
 */
package com.ixtavio.vehiclemanager.utils;

import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;

public class VehicleTypeUtils {

    public static String getTypeText(VehicleInfo vehicleInfo) {
        String typeName;
        // Types 1 to 10 give the letters A to J in order, each with the same suffix; for example,
        // type 4 gives the D label. Any other value, including 0, yields an empty string, and a
        // null argument fails on getType.
        switch (vehicleInfo.getType()) {
            case 1:
                typeName = "A型";
                break;
            case 2:
                typeName = "B型";
                break;
            case 3:
                typeName = "C型";
                break;
            case 4:
                typeName = "D型";
                break;
            case 5:
                typeName = "E型";
                break;
            case 6:
                typeName = "F型";
                break;
            case 7:
                typeName = "G型";
                break;
            case 8:
                typeName = "H型";
                break;
            case 9:
                typeName = "I型";
                break;
            case 10:
                typeName = "J型";
                break;
            default:
                typeName = "";
                break;
        }
        return typeName;
    }

}
