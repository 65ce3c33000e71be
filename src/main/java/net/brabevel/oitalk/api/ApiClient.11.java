package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.volley.Request;

import java.io.IOException;
import java.util.List;

import net.brabevel.common.util.Callbacks.Callback2;
import net.brabevel.common.util.Callbacks.Callback3;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.data.SenderData;
import net.brabevel.oitalk.api.data.TranIdData;
import net.brabevel.oitalk.api.model.AccessToken;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.CarData;
import net.brabevel.oitalk.api.retrofit.data.DoNotPushData;
import net.brabevel.oitalk.api.retrofit.data.ParkingPhoneData;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.NotiTalkDB;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {

    /**
     * success marks the outcome, items holds the parsed response objects, and code and msg carry
     * the status and error text.
     */
    public interface OnResponseListener {
        void onDone(boolean success, List<?> items, int code, String msg);
    }

    /**
     * Form fields are collected in a ContentValues, so adding an existing key replaces its value.
     */
    public static class Params {
        private ContentValues values = new ContentValues();

        public void add(String key, String value) {
            values.put(key, value);
        }

        public ContentValues items() {
            return values;
        }
    }

    /**
     * The server URL is read once, when the class loads.
     */
    private static String serverUrl = Consts.getServerUrl();

    private Retrofit retrofit;
    private APIInterface apiInterface;
    private VolleyHttpExecutor volleyExecutor;

    public void putOicallBegin(final String accountId, final String tranId, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putOicallBegin(accountId, new TranIdData(tranId));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The transaction id is recorded locally only after the server accepts the begin
                // call.
                GroupDB.getInstance().insertTranId(accountId, tranId);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    // Throughout this class, Callback2 receives 0 with a payload on success, and
                    // -1 with the HTTP status code on error.
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOicallEnd(final String accountId, final String tranId, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putOicallEnd(accountId, new TranIdData(tranId));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The local record is removed by account alone, so any tranId stored for this
                // account is cleared.
                GroupDB.getInstance().deleteTranId(accountId);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOicallSender(final String oicallId, final String tranId, final String e164OrCode, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putOicallSender(oicallId, new SenderData(tranId, e164OrCode));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    // This success result reports (0, 0), while most sibling calls report (0,
                    // null).
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOidriver(final String accountId, final boolean enabled, final String number, final String platNo, final Boolean force, final Start start, final Callback2 callback) {
        Call<Api.OidriverInfo> call;
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            // A null number is sent as an explicit JSON null, an empty string leaves the key out
            // entirely, and any other value is sent as is.
            if (number == null || !Utils.isEmpty(number)) {
                json.put("employee_mobi_e164_or_code", number == null ? JSONObject.NULL : number);
            }
            if (platNo != null) {
                json.put("name", platNo.trim());
            }
            if (force != null) {
                json.put("force", force);
            }
            // Unlike the Callback3 overload, "start" is always written here, even when start is
            // null.
            json.put("start", startToJson(start));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        call = apiInterface.putOidriver(accountId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.OidriverInfo>() {
            @Override
            public void onSuccess(Api.OidriverInfo result) {
                if (result.data != null) {
                    // When the server returns a row, the callback is handed to the repository and
                    // fires from there, not here.
                    DataRepository.getInstance().updateOidriver(result.data.row, enabled, callback);
                } else if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putOidriver(final String accountId, final boolean enabled, final String number, final String platNo, final Boolean force, final Start start, final Callback3 callback) {
        String params = serverUrl + "/accounts/" + accountId + "/oidriver";
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            // The same three-way rule applies here: null sends JSON null, empty omits the key, and
            // anything else is sent.
            if (number == null || !TextUtils.isEmpty(number)) {
                json.put("employee_mobi_e164_or_code", number == null ? JSONObject.NULL : number);
            }
            if (platNo != null) {
                json.put("name", platNo.trim());
            }
            if (force != null) {
                json.put("force", force);
            }
            // In this overload a null start omits the key, so the body can carry only "enabled".
            if (start != null) {
                json.put("start", startToJson(start));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        OidriverInfoListener listener = new OidriverInfoListener(this, enabled, callback, accountId, number, platNo, force, start);
        putRequest(params, Api.OidriverInfoResult.class, body, listener);
    }

    public void putOidriverCallers(final String accountId, final String area, final Boolean delStart, final Start start, final Callback3 callback) {
        // Fields passed as null are left out of the body.
        String params = serverUrl + "/accounts/" + accountId + "/oidriver-callers";
        JSONObject json = new JSONObject();
        try {
            if (area != null) {
                json.put("area", area);
            }
            if (delStart != null) {
                json.put("del_start", delStart);
            }
            if (start != null) {
                json.put("start", startToJson(start));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        OidriverInfoListener2 listener = new OidriverInfoListener2(this, callback, accountId, area, delStart, start);
        putRequest(params, Api.OidriverInfoResult.class, body, listener);
    }

    public void putParkingPhone(String accountId, boolean enabled, List<CarData> cars, final Callback2 callback) {
        // The leading constant and flag are passed unchanged on every call. Only enabled and cars
        // vary.
        Call<Api.ParkingPhoneInfo> call = apiInterface.putParkingPhone(accountId, new ParkingPhoneData(3, true, enabled, cars));
        enqueueCall(call, new ApiCallback<Api.ParkingPhoneInfo>() {
            @Override
            public void onSuccess(Api.ParkingPhoneInfo result) {
                // Without a group_user the call reports success with null and saves nothing
                // locally.
                if (result.data.group_user == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }
                // The callback fires once the save finishes, whatever error the save reports, and
                // it carries the server's group_user.
                DataRepository.getInstance().saveParkingPhone(result.data.group_user, result.data.extend_cars, (error, results) -> {
                    if (callback != null) {
                        callback.onDone(0, result.data.group_user);
                    }
                });
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putPartiesPush(final String accountId, final String partyId, final DoNotPush doNotPush, final Callback2 callback) {
        // accountId is not sent to the server. It is used only for the local update after success.
        Call<Api.ErrorResult> call = apiInterface.putPartiesPush(partyId, new DoNotPushData(doNotPush));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The repository completes the callback on success, so no onDone call is made
                // here.
                DataRepository.getInstance().updatePartyDoNotPush(accountId, doNotPush, callback);
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putPollsDo(String pollId, List<String> items, final Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            // This overload sends "ver" 4, while the Callback3 overload sends 2.
            json.put("ver", 4);
            json.put("item_ids", new JSONArray(items));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.DoPollResult> call = apiInterface.putPollsDo(pollId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.DoPollResult>() {
            @Override
            public void onSuccess(Api.DoPollResult result) {
                if (callback != null) {
                    callback.onDone(0, result.data);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putPollsDo(String pollId, List<String> items, final Callback3 callback) {
        String params = serverUrl + "/polls/" + pollId + "/do";
        JSONObject json = new JSONObject();
        try {
            // This overload sends "ver" 2, while the Callback2 overload sends 4.
            json.put("ver", 2);
            json.put("item_ids", new JSONArray(items));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        PollsDoListener listener = new PollsDoListener(this, callback, pollId, items);
        putRequest(params, Api.DoPollResult.class, body, listener);
    }

    /**
     * Every PUT goes through execute() with this listener.
     */
    public void putRequest(String url, Class<?> type, String body, OnResponseListener callback) {
        execute(url, Request.Method.PUT, type, null, null, body, callback);
    }

    public void putScheduleImportant(String scheduleId, final boolean important, final Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.putScheduleImportant(scheduleId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    // The callback echoes the requested value rather than anything read from the
                    // response.
                    callback.onDone(0, important);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putTimelineImportant(String timelineId, final boolean important, final Callback2 callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.putTimelineImportant(timelineId, createRequestBodyForJson(obj));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    callback.onDone(0, important);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void putTimelineOpen(String timelineId, final boolean opened, final Callback2 callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.putTimelineOpen(timelineId, createRequestBodyForJson(obj));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback != null) {
                    callback.onDone(0, opened);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void readAll(String accountId, final List<String> types, final Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("types", new JSONArray(types));
        } catch (JSONException e) {
        }
        Call<Api.ErrorResult> call = apiInterface.putReadAll(accountId, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // Badges for the given types are summed from the local store and taken off the
                // room unread count. For example, with 10 unread and badges of 3 and 2, the count
                // becomes 5. Nothing here clamps the result at zero.
                int dm = 0;
                for (String type : types) {
                    dm += NotiTalkDB.getInstance().getBadge(accountId, type);
                }
                int roomUnread = ChatroomDB.getInstance().getRoomUnread(accountId);
                ChatroomDB.getInstance().updateRoomUnread(accountId, roomUnread - dm);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void readAll(final String accountId, final Callback2 callback) {
        Call<Api.ErrorResult> call = apiInterface.putReadAll(accountId);
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // Reading everything sets the local room unread count to 0, and the repository
                // completes the callback.
                DataRepository.getInstance().updateRoomUnread(accountId, 0, callback);
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void reauth(String account_id, String clientSecret, final Callback3 callback) {
        String url = serverUrl + "/auth/refresh";
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_id", account_id);
            obj.put("client_secret", clientSecret);
            obj.put("device", DeviceUtil.getDeviceInfos(getContext()));
        } catch (JSONException e) {
        }
        postRequest(url, Api.AccessTokenInfo.class, obj.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> items, int statusCode, final String error) {
                AccessToken data = null;
                // AccessToken 저장하기
                if (success) {
                    // Only the last item is kept. An empty list leaves data null, so nothing is
                    // saved, but the callback still reports success.
                    for (int i = 0; i < items.size(); i++) {
                        data = (AccessToken) items.get(i);
                    }
                    if (data != null) {
                        PreferenceUtil.getInstance(getContext()).putAccessToken(data.token, data.client_secret);
                    }
                }
                if (callback != null) {
                    // On failure the second argument is the HTTP status code. On success it is the
                    // AccessToken, which may be null.
                    callback.onDone(toResultCode(success), !success ? statusCode : data, error);
                }
            }
        });
    }

    /**
     * This is a blocking call through call.execute(), so it must not run on the main thread, where
     * Android rejects network I/O. It returns 0 on success, the server's error code on a failed
     * response, and -1 on an IOException.
     */
    public int refreshToken() {
        int reuslt = -1;

        JSONObject json = new JSONObject();
        try {
            json.put("account_id", PreferenceUtil.getInstance().getAccountId());
            json.put("client_secret", PreferenceUtil.getInstance().getClientSecret());
            json.put("device", DeviceUtil.getDeviceInfos(App.context(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = createRequestBodyForJson(json);
        Call<Api.AccessTokenInfo> call = apiInterface.postAuthRefresh(body);
        try {
            Response<Api.AccessTokenInfo> response = call.execute();
            if(response.body() == null || !response.body().success()) {
                Result errorResult = null;
                if(response.errorBody() != null) {
                    errorResult = ErrorUtils.parseError(response);
                }
                Result result = null;
                if(response.body() != null) {
                    result = response.body();
                }
                // The error body's code takes precedence over the code in a body that reports
                // failure.
                reuslt = errorResult != null ? errorResult.getErrCode() : result.getErrCode();
                if(errorResult != null) {
                    errorResult.getErrMsg();
                } else {
                    result.getErrMsg();
                }
                return reuslt;
            } else {
                // 토큰 갱신
                Api.AccessTokenInfo result = response.body();
                // A successful response without data still returns 0, and no token is stored.
                if (result != null && result.data != null) {
                    AccessToken data = result.data;
                    PreferenceUtil.getInstance().putAccessToken(data.token, data.client_secret);
                }
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reuslt;
    }

    /**
     * This is the asynchronous form of the token refresh. On success it stores the new token pair
     * before calling back with (0, 0).
     */
    public void refreshToken(String account_id, String clientSecret, final Callback2 callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_id", account_id);
            obj.put("client_secret", clientSecret);
            obj.put("device", DeviceUtil.getDeviceInfos(App.getAppContext(), PreferenceUtil.getInstance().getDeviceId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.AccessTokenInfo> call = apiInterface.postAuthRefresh(createRequestBodyForJson(obj));
        enqueueCall(call, new ApiCallback<Api.AccessTokenInfo>() {
            @Override
            public void onSuccess(Api.AccessTokenInfo result) {
                AccessToken data = result.data;
                if (data != null) {
                    PreferenceUtil.getInstance().putAccessToken(data.token, data.client_secret);
                }
                if (callback != null) {
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback != null) {
                    callback.onDone(-1, statusCode);
                }
            }
        });
    }

    public void registerParkingSms(String id, String name, String phoneE164, String carNum, String arsYn, Callback2 callback) {
        JSONObject json = new JSONObject();

        try {
            if (name != null) {
                // Text fields are trimmed before sending, and null fields are omitted.
                json.put("name", name.trim());
            }
            if (phoneE164 != null) {
                json.put("phone_e164", phoneE164.trim());
            }
            if (carNum != null) {
                json.put("car_num", carNum.trim());
            }
            // Unlike the other fields, this key is always written. org.json drops a key put with a
            // null value, so a null arsYn still ends up leaving it out.
            json.put("ars_yn", arsYn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.ErrorResult> call = apiInterface.postParkingSms(id, createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                if (callback == null) {
                    return;
                }
                callback.onDone(0, null);
            }

            @Override
            public void onError(int statusCode, final String error) {
                if (callback == null) {
                    return;
                }
                callback.onDone(-1, statusCode);
            }

        });
    }

    public void replyFileDelete(String type, String replyFileId, Callback3 callback) {
        String params = null;
        int typeValue = Board.getTypeValue(type);
        // Only type values 0, 1 and 2 map to an endpoint. Any other type returns without a request
        // and without calling the callback.
        switch (typeValue) {
            case 0: {
                params = serverUrl + "/notices/replies/files/" + replyFileId;
                break;
            }
            case 1: {
                params = serverUrl + "/schedules/replies/files/" + replyFileId;
                break;
            }
            case 2: {
                params = serverUrl + "/timelines/replies/files/" + replyFileId;
                break;
            }
            default: {
                return;
            }
        }
        ReplyFileDeleteListener listener = new ReplyFileDeleteListener(this, typeValue, replyFileId, callback, type);
        deleteRequest(params, Api.ErrorResult.class, null, listener);
    }

    public void replyNoticeComment(long reqNo, String replyId,
                                   String text, String emoticon,
                                   List<_Map> maps,
                                   String originalFile, String thumbnailFile, String fileName,
                                   Callback3 callback) {

        String params = serverUrl + "/notices/replies/" + replyId + "/comments";

        // 넣을 데이터가 없으면 아예 뺀다.
        JSONObject dataJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text)) {
                dataJson.put("text", text);
            }
            if (!TextUtils.isEmpty(emoticon)) {
                dataJson.put("emoticon", emoticon);
            }
            if (maps != null) {
                dataJson.put("maps", new JSONArray(maps));
            }
            if (!TextUtils.isEmpty(originalFile)) {
                // This reads the image size from the local file on the calling thread. Index 0 is
                // the width and index 1 is the height.
                int[] imageWH = ImageUtil.getBitmapOfSize(originalFile);
                dataJson.put("width", imageWH[0]);
                dataJson.put("height", imageWH[1]);
            }
            if (!TextUtils.isEmpty(thumbnailFile)) {
                int[] imageWH = ImageUtil.getBitmapOfSize(thumbnailFile);
                dataJson.put("thumb_width", imageWH[0]);
                dataJson.put("thumb_height", imageWH[1]);
            }
            if (reqNo != 0) {
                dataJson.put("req_no", reqNo);
            }
        } catch (JSONException e) {
        }

        Params ps = new Params();
        // The JSON travels as a single "data" form field, while the files go as separate multipart
        // parts.
        ps.add("data", dataJson.toString());

        MultiPartRequest.FileData fd = new MultiPartRequest.FileData(originalFile, thumbnailFile, fileName);

        // The listener receives every argument of this call along with the callback.
        ListResponseRetryListener listener = new ListResponseRetryListener(this, callback, reqNo, replyId, text, emoticon, maps, originalFile, thumbnailFile, fileName);
        multipartRequest(params, Api.NoiceReply.class, null, ps, null, fd, null, listener);

    }

}
