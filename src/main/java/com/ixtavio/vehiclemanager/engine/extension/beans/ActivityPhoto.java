/*
 * Pairs a photo id with its image link; being Serializable, it is written out inside a serialized
 * ActivityDetailInfo's photo list.
 */
package com.ixtavio.vehiclemanager.engine.extension.beans;

import java.io.Serializable;

public class ActivityPhoto implements Serializable {
    private String id;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
