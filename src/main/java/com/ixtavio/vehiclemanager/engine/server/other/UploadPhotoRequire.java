/*
 * Describes a photo upload: the file to send, a bare path with no query string, and the callbacks
 * that OtherRequest.updatePhoto uses for progress and for the final URL.
 */
package com.ixtavio.vehiclemanager.engine.server.other;

import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * 上传图片
 */

public abstract class UploadPhotoRequire {
    private static final String FUNCTION_URL = "/api/UploadPhoto.aspx";
    private File photoFile;

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public String uri() {
        return FUNCTION_URL;
    }

    /**
     * Example: the host plus a Photo value of /p/1.jpg gives host/p/1.jpg; a missing Photo leaves
     * only the host.
     */
    public String parse(String host, JSONObject j) {
        return host + JsonHelper.getStringValue(j, "Photo", "");
    }

    public abstract void onUploadPhoto(String url, String des);
    public abstract void onUpdateProgress(int percent);
}
