/*
 * Requests one activity by id, turns the reply into an ActivityDetailInfo with its photo list and
 * delivers it through onGetActivityDetailInfo. ActivityRequest.getActivity uses uri() for the path
 * and calls parse on the whole reply object once it reports success.
 */
package com.ixtavio.vehiclemanager.engine.server.activity;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityDetailInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityPhoto;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetActivityRequire {
    private static final String FUNCTION_URL = "/api/GetActivity.aspx";

    private String id;

    public GetActivityRequire() {
        super();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * id is appended without encoding, so a null id gives "?Id=null".
     */
    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?Id=");
        sb.append(id);

        return sb.toString();
    }

    public ActivityDetailInfo parse(String host, JSONObject json) {
        ActivityDetailInfo activityDetailInfo = new ActivityDetailInfo();

        activityDetailInfo.setId(JsonHelper.getStringValue(json, "Id", ""));
        activityDetailInfo.setTitle(JsonHelper.getStringValue(json, "Title", ""));
        activityDetailInfo.setDescription(JsonHelper.getStringValue(json, "Description", ""));
        activityDetailInfo.setIntroduction(JsonHelper.getStringValue(json, "Introduction", ""));
        activityDetailInfo.setUrl(JsonHelper.getStringValue(json, "Url", ""));

        // The photo list is set before the loop, so callers get an empty list, never null, when
        // "ActivityPhoto" is absent or holds no readable objects.
        activityDetailInfo.setActivityPhotos(new ArrayList<ActivityPhoto>());

        JSONArray jsonArray = JsonHelper.getJsonArray(json, "ActivityPhoto", null);
        int len = jsonArray == null ? 0 : jsonArray.length();

        for (int i = 0; i < len; i++) {
            JSONObject photoObject = JsonHelper.getJsonObject(jsonArray, i, null);
            // Entries the helper cannot read as objects are skipped.
            if (photoObject != null) {
                ActivityPhoto photo = new ActivityPhoto();

                photo.setId(JsonHelper.getStringValue(photoObject, "Id", ""));
                // Relative photo paths are made absolute: each ".." becomes host.
                photo.setImageUrl(JsonHelper.getStringValue(photoObject, "ImageUrl", "").replace("..", host));

                // Adds through the getter, relying on it returning the list set above.
                activityDetailInfo.getActivityPhotos().add(photo);
            }
        }

        return activityDetailInfo;
    }

    /**
     * activityDetailInfo is null on failure. errorStr is empty on success, the server message on a
     * reported failure and null on a transport error.
     */
    public abstract void onGetActivityDetailInfo(ActivityDetailInfo activityDetailInfo, String errorStr);
}
