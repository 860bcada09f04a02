/*
 * Sends each account operation to the server as a Volley GET. The URL is a fixed host plus the
 * path and query built by the matching require object, and the outcome goes back through that
 * object's callback. Most methods share one shape: read the JSON success flag, then pass either
 * parsed data or the server's msg text to the callback, and report network errors with failure
 * values. List calls walk the rows array and let the require object turn each element into a bean.
 * Each request is queued through doRequest from BaseRequest.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.SchoolInfo;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest extends BaseRequest {

    /**
     * 获取手机验证码
     *
     * @param require
     */
    public void getMobileVerifyCode(final GetVerifyCodeRequire require) {
        // A GET with a null body carries everything in the URL, so require.uri() must already
        // contain the encoded query parameters.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = false;
                        // Unlike the other calls, this one reads the flag directly and ignores any
                        // msg. A missing key leaves success false, and a non-boolean value makes
                        // getBoolean throw.
                        try {
                            if (response.has("success") && response.getBoolean("success")) {
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Placed in finally so the callback fires once even when getBoolean
                            // throws JSONException.
                            require.onGetVerifyCode(success);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are reported the same way as a server refusal:
                        // just false, with no detail.
                        require.onGetVerifyCode(false);
                    }
                });
        // This only queues the request. The listeners run later, so the require object must stay
        // usable until one of its callbacks has fired.
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 注册用户
     *
     * @param require
     */
    public void register(final RegisterRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The defaults passed here are false for a missing success flag and an
                        // empty string for a missing msg.
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        String message = JsonHelper.getStringValue(response, "msg", "");
                        require.onRegister(isSuccess, message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the other failure paths, this one passes the Volley error text to
                        // the callback, and that text may be null.
                        require.onRegister(false, error.getMessage());
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 用户登录
     *
     * @param require
     */
    public void login(final LoginRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            // On success the whole response object goes to require.parse and the
                            // message is empty. On failure the result is null and the server's msg
                            // is passed instead.
                            require.onLogin(require.parse(response), "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onLogin(null, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null message marks a request that got no usable JSON reply. A server
                        // rejection instead carries the msg text or an empty string.
                        require.onLogin(null, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 获取用户信息
     *
     * @param require
     */
    public void getUserInfo(final GetUserInfoRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            // Same split as login: the parsed object with an empty message, or
                            // null with the server text.
                            require.onGetUserInfo(require.parse(response), "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onGetUserInfo(null, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Null for both arguments tells the caller that the server never answered
                        // with JSON.
                        require.onGetUserInfo(null, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 更新用户信息
     *
     * @param require
     */
    public void updateUserInfo(final UpdateUserInfoRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The update calls from here on share one contract. Success gives true and
                        // an empty message, a rejection gives false and the server's msg, and a
                        // network error gives false and a null message.
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onUpdateUserInfo(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdateUserInfo(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onUpdateUserInfo(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 修改用户密码
     *
     * @param require
     */
    public void updatePassword(final UpdatePasswordRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onUpdatePassword(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdatePassword(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onUpdatePassword(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 修改用户密码验证码
     *
     * @param require
     */
    public void updatePasswordVerify(final UpdatePasswordVerifyRequire require) {
        // This call and updatePassword are independent requests; nothing here makes the
        // verification step run before the password change.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onUpdatePasswordVerify(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdatePasswordVerify(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onUpdatePasswordVerify(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 修改用户手机号
     *
     * @param require
     */
    public void updatePhone(final UpdatePhoneRequire require) {
        // The phone number and any code it needs travel only in the URL built by
        // UpdatePhoneRequire.uri(), because the request body is null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onUpdatePhone(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdatePhone(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onUpdatePhone(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 修改用户手机号
     *
     * @param require
     */
    public void updatePhoneVerify(final UpdatePhoneVerifyRequire require) {
        // This call is separate from updatePhone, and the order of the two is left to the caller.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onUpdatePhoneVerify(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdatePhoneVerify(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onUpdatePhoneVerify(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 修改用户头像
     *
     * @param require
     */
    public void updateFace(final UpdateFaceRequire require) {
        // No image data is attached. The request carries only what UpdateFaceRequire.uri() writes
        // into the URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onUpdateFace(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdateFace(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onUpdateFace(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 添加用户认证信息
     *
     * @param require
     */
    public void addUserPhoto(final AddUserPhotoRequire require) {
        // The photos go as strings encoded into the query by AddUserPhotoRequire.uri(); this
        // request sends no image bytes.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            require.onAddUserPhoto(true, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onAddUserPhoto(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onAddUserPhoto(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 获取用户消费记录
     *
     * @param require
     */
    public void getConsumeInfos(final GetConsumeLogRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            // total is taken as the server reports it rather than counted from the
                            // rows, and it defaults to 0.
                            int total = JsonHelper.getIntValue(response, "total", 0);
                            List<ConsumeInfo> infos = new ArrayList<ConsumeInfo>();
                            // A missing rows array gives null and skips the loop. A successful
                            // reply without rows therefore yields an empty list, not a failure.
                            JSONArray infosArray = JsonHelper.getJsonArray(response, "rows", null);
                            if (infosArray != null) {
                                int length = infosArray.length();
                                for (int i = 0; i < length; ++i) {
                                    JSONObject jsonObject = JsonHelper.getJsonObject(infosArray, i, null);
                                    // Elements for which getJsonObject returns null are skipped,
                                    // so the list can be shorter than rows.
                                    if (jsonObject != null) {
                                        infos.add(require.parse(jsonObject));
                                    }
                                }
                            }
                            // The list is built fully before the callback, so the caller receives
                            // every parsed entry at once.
                            require.onGetConsumeInfo(infos, total, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            // On failure the list is null and total is 0, so callers must check
                            // the list for null, not for emptiness.
                            require.onGetConsumeInfo(null, 0, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onGetConsumeInfo(null, 0, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 获取用户消息记录
     *
     * @param require
     */
    public void getMessageInfos(final GetMessageRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            int total = JsonHelper.getIntValue(response, "total", 0);
                            List<MessageInfo> infos = new ArrayList<MessageInfo>();
                            JSONArray infosArray = JsonHelper.getJsonArray(response, "rows", null);
                            if (infosArray != null) {
                                int length = infosArray.length();
                                for (int i = 0; i < length; ++i) {
                                    JSONObject jsonObject = JsonHelper.getJsonObject(infosArray, i, null);
                                    if (jsonObject != null) {
                                        // Each row is turned into a MessageInfo by
                                        // GetMessageRequire.parse, so the parsing rules for
                                        // messages live in the require object.
                                        infos.add(require.parse(jsonObject));
                                    }
                                }
                            }
                            require.onGetMessageInfo(infos, total, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onGetMessageInfo(null, 0, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onGetMessageInfo(null, 0, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 获取所有学校数据
     *
     * @param require
     */
    public void getSchool(final GetSchoolRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            // The school list carries no total; only the rows are read.
                            List<SchoolInfo> schoolInfos = new ArrayList<SchoolInfo>();
                            JSONArray schoolInfosArray = JsonHelper.getJsonArray(response, "rows", null);
                            if (schoolInfosArray != null) {
                                int length = schoolInfosArray.length();
                                for (int i = 0; i < length; ++i) {
                                    JSONObject jsonObject = JsonHelper.getJsonObject(schoolInfosArray, i, null);
                                    if (jsonObject != null) {
                                        SchoolInfo info = require.parse(jsonObject);
                                        schoolInfos.add(info);
                                    }
                                }
                            }
                            // Even an empty list is passed as non-null on success, which separates
                            // it from the null list that failure paths send.
                            require.onGetSchool(schoolInfos, "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onGetSchool(null, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onGetSchool(null, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }

    /**
     * 长租申请
     *
     * @param require
     */
    public void updateUserLongRent(final LongRentRequire require) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = JsonHelper.getBooleanValue(response, "success", false);
                        if (isSuccess) {
                            // Success passes whatever require.parse derives from the response
                            // rather than a fixed true, so a successful request can still report
                            // false.
                            require.onUpdateUserLongRent(require.parse(response), "");
                        } else {
                            String message = JsonHelper.getStringValue(response, "msg", "");
                            require.onUpdateUserLongRent(false, message);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As with the other calls, a transport error yields false with a null
                        // message.
                        require.onUpdateUserLongRent(false, null);
                    }
                });
        this.doRequest(jsonObjectRequest);
    }
}
