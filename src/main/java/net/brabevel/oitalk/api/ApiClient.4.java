package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.http.HttpExecutor;
import net.brabevel.oitalk.database.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    private VolleyHttpExecutor volleyExecutor;
    private HttpExecutor httpExecutor;

    private Retrofit retrofit;
    private APIInterface apiInterface;

    Context context;

    /**
     * Read once when the class is initialised; later changes to the configured server URL are not
     * seen by URLs built here.
     */
    private static String serverUrl = Consts.getServerUrl();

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
     * ok false means errCode and errMsg describe the failure; result holds the rows parsed into
     * the response class.
     */
    public interface OnResponseListener {
        void onDone(boolean ok, List<?> result, int errCode, String errMsg);
    }

    /**
     * The local comment is removed only after the server answers. Error -10002 is handled like
     * success: the local copy is still deleted and the callback gets 0, the same as a normal
     * delete. Every other error reports -1 with the code and leaves local data untouched.
     */
    public void deleteNoticeReplyComment(final String noticeId, final String commentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteNoticeReplyComment(commentId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The int passed back by the repository is ignored; the caller always receives (0,
                // null).
                DataRepository.getInstance().deleteNoticeReplyComment(noticeId, commentId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteNoticeReplyComment(noticeId, commentId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    /**
     * conf_slip is left out when null, so the request then carries an empty JSON object.
     */
    public void deleteOidriverCancel(String confSlip, Callbacks.Callback2 callback) {
        JSONObject body = new JSONObject();
        try {
            if (confSlip != null) {
                body.put("conf_slip", confSlip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.deleteOidriverCancel(createRequestBodyForJson(body)), new ApiCallback<Api.OidriverCallLogInfo>() {

            @Override
            public void onSuccess(Api.OidriverCallLogInfo result) {
                // When the server returns data, its row is saved locally before the callback
                // receives that same row. Without data the callback still reports success, with a
                // null payload.
                if (result.data != null) {
                    DataRepository.getInstance().saveOidriverCallLog(result.data.row, (d, p) -> notifyInfo(callback, result, d, p));
                } else {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifyInfo(Callbacks.Callback2 callback, Api.OidriverCallLogInfo result, int d, Object p) {

                if (callback != null) {
                    callback.onDone(0, result.data.row);
                }
            }
        });

    }

    /**
     * Volley-based counterpart of deleteOidriverCancel; the listener also keeps confSlip.
     */
    public void deleteOidriverRequest(String confSlip, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/oidriver-cancel";
        JSONObject body = new JSONObject();
        try {
            body.put("conf_slip", confSlip);
        } catch (JSONException ignored) {

        }
        OidriverCallLogListener2 listener = new OidriverCallLogListener2(this, callback, confSlip);
        deleteRequest(url, Api.OidriverCallLogInfo.class, body.toString(), listener);
    }

    public void deleteParty(String groupId, String userId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/parties/" + userId;
        DeletePartyListener listener = new DeletePartyListener(this, groupId, userId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void deletePartyUser(String partyId, List<String> userIds, Callbacks.Callback3 callback) {
        String url = serverUrl + "/parties/" + partyId + "/users/multi";
        JSONObject body = new JSONObject();
        try {
            body.put("party_user_ids", new JSONArray(userIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeletePartyUsersListener listener = new DeletePartyUsersListener(this, callback, userIds, partyId);
        deleteRequest(url, Api.ErrorResult.class, body.toString(), listener);
    }

    public void deleteReply(String replyId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/replys/" + replyId;
        DeleteReplyListener listener = new DeleteReplyListener(this, callback, replyId);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    /**
     * Dispatches by board type value: 0 notice, 1 schedule, 2 timeline. Any other value matches no
     * case, so nothing is sent and the callback is never invoked.
     */
    public void deleteReplyComment(String boardType, String boardId, String commentId, Callbacks.Callback2 callback) {
        switch (Board.getTypeValue(boardType)) {
            case 0:
                getInstance().deleteNoticeReplyComment(boardId, commentId, callback);
                break;
            case 1:
                getInstance().deleteScheduleReplyComment(boardId, commentId, callback);
                break;
            case 2:
                getInstance().deleteTimelineReplyComment(boardId, commentId, callback);
                break;
        }
    }

    /**
     * Every Volley delete goes through here with method code 3 and no headers or params; body may
     * be null for deletes that are addressed only by the URL.
     */
    public void deleteRequest(final String url, final Class<?> responseClass, final String body, final OnResponseListener listener) {
        httpExecute(url, 3, responseClass, null, null, body, listener);
    }

    /**
     * Retrofit variant. After the server succeeds, the caller's callback is passed straight to the
     * repository, so the caller is notified by the local group delete, not here.
     */
    public void deleteRequestJoin(final String groupId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteRequestJoin(groupId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteGroup(groupId, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }
        });
    }

    public void deleteRequestJoin(String groupId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + groupId + "/request-join";
        GroupDeleteHandler handler = new GroupDeleteHandler(this, callback, groupId);
        deleteRequest(url, Api.ErrorResult.class, null, handler);
    }

    public void deleteSchedule(String groupId, String partyId, String scheduleId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/" + scheduleId;
        DeleteScheduleListener listener = new DeleteScheduleListener(this, groupId, partyId, scheduleId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void deleteScheduleFile(String fileId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/" + fileId;
        ScheduleFileDeleteListener scheduleFileDeleteListener = new ScheduleFileDeleteListener(this, callback, fileId);
        deleteRequest(url, Api.ErrorResult.class, null, scheduleFileDeleteListener);
    }

    public void deleteScheduleFiles(String scheduleId, List<String> fileIds, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/" + scheduleId + "/files";
        JSONObject body = new JSONObject();
        try {
            body.put("file_ids", new JSONArray(fileIds));
        } catch (JSONException ignored) {

        }
        deleteRequest(url, Api.ErrorResult.class, body.toString(), new ScheduleFilesDeleteListener(this, callback, scheduleId, fileIds));
    }

    /**
     * Same contract as deleteNoticeReplyComment: -10002 still deletes locally and reports 0. The
     * else-if gives the same result as the early return used in the sibling methods.
     */
    public void deleteScheduleReply(final String groupId, final String partyId, final String scheduleId, final String replyId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteScheduleReply(replyId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteScheduleReply(groupId, partyId, scheduleId, replyId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteScheduleReply(groupId, partyId, scheduleId, replyId, (d) -> notifyRetrySuccess(callback, d));
                } else if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    public void deleteScheduleReply(String replyId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/schedules/replys/" + replyId;
        DeleteScheduleReplyCallback deleteScheduleReplyCallback = new DeleteScheduleReplyCallback(this, replyId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, deleteScheduleReplyCallback);
    }

    /**
     * Same -10002 rule as the other reply-comment deletes. The local delete is keyed by replyId
     * and commentId, while the server call needs only commentId.
     */
    public void deleteScheduleReplyComment(final String replyId, final String commentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteScheduleReplyComment(commentId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteScheduleReplyComment(replyId, commentId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteScheduleReplyComment(replyId, commentId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    public void deleteTimeline(String groupId, String partyId, String timelineId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + timelineId;
        DeleteTimelineListener deleteTimelineListener = new DeleteTimelineListener(this, groupId, partyId, timelineId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, deleteTimelineListener);
    }

    /**
     * Like deleteRequestJoin, a successful server delete hands the callback to the repository's
     * local timeline delete.
     */
    public void deleteTimeline(final String groupId, final String timelineId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteTimeline(timelineId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteTimeline(groupId, timelineId, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }
        });
    }

    public void deleteTimelineFile(String fileId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + fileId;
        TimelineFileDeleteListener timelineFileDeleteListener = new TimelineFileDeleteListener(this, callback, fileId);
        deleteRequest(url, Api.ErrorResult.class, null, timelineFileDeleteListener);
    }

    public void deleteTimelineFiles(String timelineId, List<String> fileIds, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + timelineId + "/files";
        JSONObject body = new JSONObject();
        try {
            body.put("file_ids", new JSONArray(fileIds));
        } catch (JSONException ignored) {

        }
        deleteRequest(url, Api.ErrorResult.class, body.toString(), new TimelineFileDeleteListener2(this, callback, timelineId, fileIds));
    }

    /**
     * Same -10002 rule as deleteScheduleReply; groupId, partyId and timelineId are used only for
     * the local delete.
     */
    public void deleteTimelineReply(final String groupId, final String partyId, final String timelineId, final String replyId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteTimelineReply(replyId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteTimelineReply(groupId, partyId, timelineId, replyId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteTimelineReply(groupId, partyId, timelineId, replyId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    public void deleteTimelineReply(final String timelineId, final String replyId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/replys/" + replyId;
        TimelineReplyDeleteListener timelineReplyDeleteListener = new TimelineReplyDeleteListener(this, replyId, callback, timelineId);
        deleteRequest(url, Api.ErrorResult.class, null, timelineReplyDeleteListener);
    }

    /**
     * Same -10002 rule as the other reply-comment deletes.
     */
    public void deleteTimelineReplyComment(final String replyId, final String commentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteTimelineReplyComment(commentId), new ApiCallback<Api.ErrorResult>() {

            @Override
            public void onSuccess(Api.ErrorResult result) {
                DataRepository.getInstance().deleteTimelineReplyComment(replyId, commentId, (d) -> notifySuccess(callback, d));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (errCode == -10002) {
                    DataRepository.getInstance().deleteTimelineReplyComment(replyId, commentId, (d) -> notifyRetrySuccess(callback, d));
                    return;
                }
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }

            private void notifySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            private void notifyRetrySuccess(Callbacks.Callback2 callback, int a) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }
        });
    }

    /**
     * The code is sent both in the path and, when non-empty, as group_code in the body. The JSON
     * goes as a single multipart form field named "data", not as a raw body. Null departments or
     * etc0 are omitted.
     */
    public void doAddShop(String barcode, List<String> departments, String etc0, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/codes/" + barcode + "/users";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(barcode)) {
                json.put("group_code", barcode);
            }
            if (departments != null) {
                json.put("departments", new JSONArray(departments));
            }
            if (etc0 != null) {
                json.put("etc0", etc0);
            }
        } catch (JSONException ignored) {
        }
        // Params keeps one value per key, so a second add with the same key replaces the first.
        Params param = new Params();
        param.add("data", json.toString());
        GroupUserListener2 groupUserListener2 = new GroupUserListener2(this, callback, barcode, departments, etc0);
        multipartRequest(url, Api.GroupUserInfo.class, null, param, null, null, null, groupUserListener2);
    }

    /**
     * PUT with no body; the group id travels only in the URL. doRejectCheck follows the same
     * pattern.
     */
    public void doAgreeCheck(String groupId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/users/" + groupId + "/agree";
        AgreeCheckCallback agreeCheckCallback = new AgreeCheckCallback(this, callback, groupId);
        putRequest(url, Api.ErrorResult.class, null, agreeCheckCallback);
    }

    /**
     * POSTs the E.164 number and reports the parsed account states through the listener.
     */
    public void doCheckAccountState(String mobi_e164, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/state";
        JSONObject json = new JSONObject();
        try {
            json.put("mobi_e164", mobi_e164);
        } catch (JSONException ignored) {
        }
        AccountStateListener accountStateListener = new AccountStateListener(this, callback, mobi_e164);
        postRequest(url, Api.AccountStates.class, json.toString(), accountStateListener);
    }

    /**
     * Sends the device details from DeviceUtil along with the email, phone and auth code. A JSON
     * error is only logged, and the possibly incomplete body is still sent.
     */
    public void doCleansing(String email, String mobi_phone, String auth_code, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/mobi";
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("mobi_phone", mobi_phone);
            json.put("auth_code", auth_code);
            json.put("device", DeviceUtil.getDeviceInfos(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CleansingListener cleansingListener = new CleansingListener(this, callback, email, mobi_phone, auth_code);
        putRequest(url, Api.ErrorResult.class, json.toString(), cleansingListener);
    }

    /**
     * Re-authenticates with the stored account id and client secret. Any non-zero outcome is
     * turned into -1 with code -7 and its message, so callers see one uniform failure whatever
     * reauth reported.
     */
    public void doReAuth(Callbacks.Callback3 callback) {
        reauth(App.getAccountId(), PreferenceUtil.getInstance(getContext()).getClientSecret(), new Callbacks.Callback3() {
            @Override
            public void onDone(int key, Object result, Object a) {
                if (callback != null) {
                    if (key == 0) {
                        callback.onDone(key, result, a);
                    } else {
                        callback.onDone(-1, -7, ApiErrorCode.getErrorMessage(-7));
                    }
                }
            }
        });
    }

    public void doRejectCheck(String groupId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/users/" + groupId + "/reject";
        RejectCheckListener rejectCheckListener = new RejectCheckListener(this, callback, groupId);
        putRequest(url, Api.ErrorResult.class, null, rejectCheckListener);
    }

    public void emailCertification(String email, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/authcode/email";
        JSONObject json = new JSONObject();
        try {
            json.put("lan", App.getLan());
            json.put("target", email);
        } catch (JSONException ignored) {
        }
        // The callback runs once for each returned row; if the server returns no rows, it is never
        // called. Success passes an empty string as the third argument.
        postRequest(url, Api.AuthCodeInfo.class, json.toString(), new OnResponseListener() {

            @Override
            public void onDone(boolean ok, List<?> result, int errCode, String errMsg) {
                if (ok) {
                    for (int i = 0; i < result.size(); i++) {
                        Api.AuthCodeInfo.Data data = (Api.AuthCodeInfo.Data) result.get(i);
                        if (callback != null) {
                            callback.onDone(toResultCode(ok), data, "");
                        }
                    }
                } else if (callback != null) {
                    callback.onDone(toResultCode(ok), errCode, errMsg);
                }
            }
        });
    }

    /**
     * Blocking variant: call.execute() runs on the calling thread and waits for the response.
     * Returns null on any failure, on an IOException, or when the body is empty. Only a non-null
     * list is saved through the repository.
     */
    public List<Emoticon> emoticons(List<String> tags) {
        JSONObject body = new JSONObject();
        try {
            body.put("tags", new JSONArray(tags));
        } catch (JSONException ignored) {
        }
        Call<Api.EmoticonInfos> call = apiInterface.postEmoticons(createRequestBodyForJson(body));
        List<Emoticon> result = null;
        try {
            Response<Api.EmoticonInfos> response = call.execute();
            if (response != null && response.isSuccessful()) {
                if (response.body() != null) {
                    Api.EmoticonInfos data = response.body();
                    result = data.data;
                }
            } else {
                Result errorResult = response.errorBody() != null ? ErrorUtils.parseError(response) : null;
                int errCode = errorResult != null ? errorResult.getErrCode() : -1;
                // on -7 the token is refreshed and the request retried once
                if (errCode == -7) {
                    // A retry needs call.clone() because a Retrofit Call can be executed only
                    // once. If refreshToken() returns a negative value, no retry is made and null
                    // is returned.
                    if (refreshToken() >= 0) {
                        Call<Api.EmoticonInfos> clone = call.clone();
                        response = clone.execute();
                        if (response != null && response.isSuccessful()) {
                            if (response.body() != null) {
                                Api.EmoticonInfos data = response.body();
                                result = data.data;
                            }
                        } else {
                            // The error code from the retry is recomputed but not returned;
                            // callers only see a null list.
                            errorResult = response.errorBody() != null ? ErrorUtils.parseError(response) : null;
                            errCode = errorResult != null ? errorResult.getErrCode() : -1;
                        }
                    }
                }
            }
            if (result != null) {
                DataRepository.getInstance().saveEmoticons(tags, result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asynchronous variant. On success, saving and notifying the caller are left to the
     * repository, which receives result.data as it is, even when null.
     */
    public void emoticons(List<String> tags, Callbacks.Callback2 callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("tags", new JSONArray(tags));
        } catch (JSONException e) {
        }
        enqueueCall(apiInterface.postEmoticons(createRequestBodyForJson(body)), new ApiCallback<Api.EmoticonInfos>() {
            @Override
            public void onSuccess(Api.EmoticonInfos result) {
                DataRepository.getInstance().saveEmoticons(tags, result.data, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback == null) {
                    return;
                }
                callback.onDone(-1, errCode);
            }
        });
    }

    /**
     * Forwards the outcome to the listener first and only then raises the app-wide network-error
     * or server-notice signal. A null result from the executor becomes error code 1 with an empty
     * message, so neither signal fires for it. The header argument is not forwarded; the executor
     * always receives null.
     */
    public void execute(String uri, int method, int timeout, final Class<?> clazz, Map<String, String> header, Params params, String body, final OnResponseListener listener) {
        volleyExecutor.execute(uri, method, timeout, clazz, null, params, body, new VolleyHttpExecutor.Callback() {
            @Override
            public void onNetworkError(Result result) {
                if (listener != null) {
                    if (result == null) {
                        result = new Api.ErrorResult();
                        result.setError(1, "");
                    }
                    listener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
                // Code 0 triggers the network-error signal and code 2 forwards the error object as
                // a server notice; every other code is only reported to the listener.
                if (result.getErrCode() == 0) {
                    sendNetworkError();
                } else if (result.getErrCode() == 2) {
                    sendServerNotice(result.getErrObj());
                }
            }

            @Override
            public void onResult(boolean ok, Result result) {
                if (listener != null) {
                    // On a completed request the listener gets the parsed rows together with the
                    // error code and message, whether or not ok is true.
                    listener.onDone(ok, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
            }
        });
    }

    public void execute(String uri, int method, final Class<?> clazz, Map<String, String> header, Params params, String body, final OnResponseListener listener) {
        volleyExecutor.execute(uri, method, clazz, null, params, body, new VolleyHttpExecutor.Callback() {
            @Override
            public void onNetworkError(Result result) {
                if (listener != null) {
                    if (result == null) {
                        result = new Api.ErrorResult();
                        result.setError(1, "");
                    }
                    listener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
                if (result.getErrCode() == 0) {
                    sendNetworkError();
                } else if (result.getErrCode() == 2) {
                    sendServerNotice(result.getErrObj());
                }
            }

            @Override
            public void onResult(boolean ok, Result result) {
                if (listener != null) {
                    listener.onDone(ok, result.getRows(), result.getErrCode(), result.getErrMsg());
                }
            }
        });
    }

    /**
     * group_id and type are added only when non-empty, but ver is always "0", party carries the
     * force flag, and members is always included, even when key is null.
     */
    public void findChatroom(String groupId, boolean force, String key, String type, Callbacks.Callback2 callback) {
        Map<String, String> args = new HashMap<>();
        if (!Utils.isEmpty(groupId)) {
            args.put("group_id", groupId);
        }
        if (!Utils.isEmpty(type)) {
            args.put("type", type);
        }
        args.put("ver", Integer.toString(0));
        args.put("party", Boolean.toString(force));
        args.put("members", key);
        enqueueCall(apiInterface.getFindChatroom(args), new ApiCallback<Api.Chatrooms>() {

            @Override
            public void onSuccess(Api.Chatrooms result) {
                if (callback != null) {
                    callback.onDone(0, result.data);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, errCode);
                }
            }
        });
    }
}
