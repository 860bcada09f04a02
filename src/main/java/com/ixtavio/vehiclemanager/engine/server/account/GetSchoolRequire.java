/*
 * Describes the school-list request, which takes no parameters. uri() returns the bare endpoint
 * path, parse() maps one JSON entry's Id and Name to a SchoolInfo, and subclasses implement
 * onGetSchool to take the list and a message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import com.ixtavio.vehiclemanager.engine.account.beans.SchoolInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetSchoolRequire {
    private static final String FUNCTION_URL = "/api/GetSchool.aspx";

    /**
     * There is no query string, so the result is always /api/GetSchool.aspx.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        return buffer.toString();
    }

    public SchoolInfo parse(JSONObject jsonObject) {
        SchoolInfo schoolInfo = new SchoolInfo();
        // The school ID is read as a string, even though it comes from the JSON key Id.
        schoolInfo.setSchoolID(JsonHelper.getStringValue(jsonObject, "Id", ""));
        schoolInfo.setSchoolName(JsonHelper.getStringValue(jsonObject, "Name", ""));

        return schoolInfo;
    }

    public abstract void onGetSchool(List<SchoolInfo> schoolInfoList, String msg);
}
