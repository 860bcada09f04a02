/*
 * Holds an activity summary for listing: id, title, image link, target link and introduction. Its
 * id accessors are getID and setID, while ActivityDetailInfo and ActivityPhoto use getId and
 * setId, so code copying between them must use the matching names.
 */
package com.ixtavio.vehiclemanager.engine.extension.beans;

import java.io.Serializable;

public class ActivityInfo implements Serializable {
    private String id;
    private String title;
    private String imageUrl;
    private String url;
    private String introduction;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
