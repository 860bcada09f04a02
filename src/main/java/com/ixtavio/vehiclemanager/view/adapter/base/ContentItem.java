/*
 * Exposes a row's root view so adapters can attach and tag it.
 */
package com.ixtavio.vehiclemanager.view.adapter.base;

import android.view.View;

public interface ContentItem {
    View getView();
}
