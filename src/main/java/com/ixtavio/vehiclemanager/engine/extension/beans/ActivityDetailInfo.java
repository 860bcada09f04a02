/*
 * Holds one activity's full detail: id, title, description, introduction, link and a list of
 * ActivityPhoto items. Serializing it as a whole also writes the list and its ActivityPhoto
 * elements.
 */
package com.ixtavio.vehiclemanager.engine.extension.beans;

import java.io.Serializable;
import java.util.List;

public class ActivityDetailInfo implements Serializable {
    private String id;
    private String title;
    private String description;
    private String introduction;
    private String url;
    /**
     * The same list reference is stored and returned, so changes made to it by the caller show up
     * here. It is null until set.
     */
    private List<ActivityPhoto> activityPhotos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ActivityPhoto> getActivityPhotos() {
        return activityPhotos;
    }

    public void setActivityPhotos(List<ActivityPhoto> activityPhotos) {
        this.activityPhotos = activityPhotos;
    }
}
