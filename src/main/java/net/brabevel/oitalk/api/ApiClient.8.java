package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model.State;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper;
import net.brabevel.oitalk.api.volley.http.HttpExecutor;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DataRepository;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests go out through three paths: Retrofit calls via enqueueCall, Volley multipart via
 * volleyExecutor, and plain HTTP via httpExecutor. Every method returns at once and reports only
 * through its callback. Callback2 callers get onDone(0, payload) on success and onDone(-1,
 * errCode) on error.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ApiClient
{
    // Read once when the class is initialised, so a later change to the server URL in Consts is
    // not seen here.
    private static String serverUrl = Consts.getServerUrl();
    private APIInterface apiInterface;
    private HttpExecutor httpExecutor;
    private VolleyHttpExecutor volleyExecutor;
    private static ApiClient instance = null;

    public void getSchedule(String accountId, String groupId, String scheduleId, String userId, Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/schedules/" + scheduleId;
        OnResponseListener listener = new GetScheduleListener(this, userId, accountId, groupId, scheduleId, callback);
        getRequest(url, Api.getSchedule.class, null, listener);
    }

    public void getSchedules(final String talkId, final String groupId, String syncDt, final Callbacks.Callback2 callback)
    {
        // A sync date older than 180 days is cleared so the server sends everything again.
        // finalIsOver tells the repository that the stored rows are being replaced rather than
        // merged.
        boolean isOver = DateUtil.isOverDay(syncDt, 180);
        if (isOver) syncDt = "";
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(talkId)) {
            map.put("group_id", talkId);
        }
        // party_id and schedule_sync_dt are always sent, even when empty. group_id is only sent
        // when talkId is non-empty.
        map.put("party_id", groupId);
        map.put("schedule_sync_dt", syncDt);
        final boolean finalIsOver = isOver;
        enqueueCall(apiInterface.getSchedules(map), new ApiCallback<Api.ScheduleInfos>() {
            @Override
            public void onSuccess(Api.ScheduleInfos data) {
                DataRepository.getInstance().saveSchedules(talkId, groupId, finalIsOver, data.data, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getShopCode(String groupCode, String phone, String synDt, final Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(groupCode)) {
            map.put("group_code", groupCode);
        }
        if (!Utils.isEmpty(phone)) {
            map.put("mobi_e164", phone);
        }
        if (!Utils.isEmpty(synDt)) {
            map.put("inviter", synDt);
        }
        enqueueCall(apiInterface.getShopCode(map), new ApiCallback<Api.ShopCodeInfo>() {
            @Override
            public void onSuccess(Api.ShopCodeInfo data) {
                // A missing body or data gives the callback (0, null) rather than failing.
                if (callback != null) callback.onDone(0, data != null && data.data != null ? data.data.row : null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getTalks(final String groupId, final String partyId, final String accountId, String lastId, String syncDt, final Callbacks.Callback2 callback) {
        boolean isOver = DateUtil.isOverDay(syncDt, 180);
        if (isOver) syncDt = "";
        // isInit is read after the expiry check has cleared syncDt, so an empty date and a date
        // older than 180 days both count as an initial load.
        final boolean isInit = Utils.isEmpty(syncDt);
        final boolean finalIsOver = isOver;

        String ver = "";
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(ver)) {
            map.put("ver", ver);
        }
        map.put("last_id", lastId);
        map.put("sync_dt", syncDt);

        enqueueCall(apiInterface.getChats(partyId, map), new ApiCallback<Api.ChatInfos>() {
            @Override
            public void onSuccess(Api.ChatInfos data) {
                DataRepository.getInstance().saveNotiTalk(groupId, partyId, accountId, data.data, finalIsOver, isInit, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getThinkCallSate(String messageId, final Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tranId", messageId);
        enqueueCall(apiInterface.getThinkCallState(map), new ApiCallback<Api.ThinkCallState>() {
            @Override
            public void onSuccess(Api.ThinkCallState data) {
                State state = data.data;
                if (callback != null) callback.onDone(0, state);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void getTimeline(String accountId, String groupId, String timelineId, String synDt, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/timelines/" + timelineId;
        OnResponseListener listener = new TimelineListener(this, synDt, accountId, groupId, timelineId, callback);
        getRequest(url, Api.getTimeline.class, null, listener);
    }

    public void getTimelines(final String talkId, final String groupId, String syncDt, final Callbacks.Callback2 callback) {
        // isInit is taken before an expired syncDt is cleared, so a date older than 180 days
        // counts as expired but not as initial. getTalks takes it after clearing, so there an
        // expired date counts as both.
        boolean isInit = Utils.isEmpty(syncDt);
        final boolean isInitial = isInit;
        boolean isOver = DateUtil.isOverDay(syncDt, 180);
        if (isOver) syncDt = "";
        final boolean finalIsOver = isOver;
        HashMap<String, String> map = new HashMap<>();
        if (!Utils.isEmpty(talkId)) {
            map.put("group_id", talkId);
        }
        // Unlike getSchedules, party_id is left out when groupId is empty.
        if (!Utils.isEmpty(groupId)) {
            map.put("party_id", groupId);
        }
        map.put("timeline_sync_dt", syncDt);

        enqueueCall(apiInterface.getTimelines(map), new ApiCallback<Api.TimelineInfos>() {
            @Override
            public void onSuccess(Api.TimelineInfos data) {
                DataRepository.getInstance().saveTimelines(talkId, groupId, isInitial, finalIsOver, data.data, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void groupOiCallRequest(String groupId, String e164, Receiver receiver, final Callbacks.Callback3 callback) {

        String url = serverUrl + "/" + "groups/" + groupId + "/oicall-request";
        // The OI call mode is read at request time and the same value goes to the listener, so the
        // response is handled with the mode that was actually sent.
        int type = DBManager.getInstance().getOicallMode();
        JSONObject data = new JSONObject();
        try {
            data.put("oicall_mode", type);
            data.put("delegator_phone_e164", e164);
            JSONObject oiCallReceiver = new JSONObject();
            // With a null receiver the "receiver" object is left out. name is only added when
            // non-empty, and phone_e164 is always added.
            if (receiver != null) {
                if (!TextUtils.isEmpty(receiver.name))
                    oiCallReceiver.put("name", receiver.name);
                oiCallReceiver.put("phone_e164", receiver.phone_e164);
                data.put("receiver", oiCallReceiver);
            }
        } catch (JSONException e) {
        }


        // A JSONException is swallowed, so the body holds whatever fields were put before it.
        String body = data.toString();
        OnResponseListener listener = new GroupOiCallListener(this, type, receiver, callback, groupId, e164);
        postRequest(url, Api.oiCallLog.class, body, listener);

    }

    public void groupOpen(String groupId, String accountId, String memo, String certi, String certi2, String certi3,
                          String groupSyncDt, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/groups/" + groupId + "/open";
        // The cutoff here is Consts.EXPIRED_SYNC_DAY, not the 180 days the list calls use.
        final boolean isInitialize = DateUtil.isOverDay(groupSyncDt, Consts.EXPIRED_SYNC_DAY);
        // an expired sync date requests the full group user list
        String userSyncDt = isInitialize ? "" : groupSyncDt;

        Params params = new Params();
        // Version "3" is sent on every group open.
        params.add("ver", "3");
        if (!TextUtils.isEmpty(groupId)) {
            params.add("group_id", groupId);
        }
        // group_user_sync_dt is always sent. It is empty when the group sync date has expired,
        // which asks for the full user list.
        params.add("group_user_sync_dt", userSyncDt);

        OnResponseListener listener = new GroupOpenListener(this, isInitialize, groupId, callback, accountId, memo, certi, certi2, certi3, groupSyncDt);
        getRequest(url, Api.GroupOpenInfos.class, params, listener);
    }

    public void initBadges(String accountId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.putBadgesInit(accountId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult data) {
                if (callback != null) callback.onDone(0, null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    // Same endpoint as the Callback2 overload, but it goes through putRequest and
    // BadgesInitListener instead of Retrofit. The callback type picks the path.
    public void initBadges(String accountId, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/" + accountId + "/badges/init";

        OnResponseListener listener = new BadgesInitListener(this, callback, accountId);
        putRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void join(String number, String name, String email, String birthday, String grade, String photo, String thumb, String fileName, String countryIso, final Callbacks.Callback2 callback) {
        Map<String, RequestBody> data = new HashMap<>();
        RequestBody body = buildProfileBody(number, name, email, birthday, grade, photo, thumb, fileName, countryIso);
        data.put("data", body);

        List<MultipartBody.Part> parts = buildPhotoParts(photo, thumb, fileName);

        enqueueCall(apiInterface.postJoin(data, parts), new ApiCallback<Api.JoinInfo>() {

            @Override
            public void onSuccess(Api.JoinInfo data) {
                // With no account in the reply, the callback gets (0, null) and the join flag and
                // event point are not stored.
                if(data.data == null) {
                    if (callback != null) callback.onDone(0, null);
                    return;
                }
                // The join flag and event point are stored before the account save starts, so they
                // are set even if the save later fails.
                PreferenceUtil.getInstance().setJoin(true);
                PreferenceUtil.getInstance().setEventPoint(data.data.event_point);
                DataRepository.getInstance().saveAccount(data.data.account, callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure the photo and thumbnail files are deleted, so the caller must not
                // reuse them. On success they are left in place.
                FileUtil.deletes(photo, thumb);
                if (callback != null) callback.onDone(-1, errCode);
            }
        });
    }

    public void multipartExecute(final String url, int requestType, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener)
    {
        try {
            volleyExecutor.execute(url, requestType, responseClass, null, params, method, data,
                    new ProgressHttpEntityWrapper.ProgressCallback() {
                        public void progress(float progress, long totalSize) {
                            if (listener != null) listener.onProgress(progress, totalSize);
                        }
                    },
                    new VolleyHttpExecutor.Callback() {
                        @Override
                        public void onResult(boolean success, Result result) {
                            if (responseListener != null) {
                                responseListener.onDone(success, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                        }

                        @Override
                        public void onNetworkError(Result result) {
                            // A network failure can come with no result. It is replaced with error
                            // code 1 so the listener still gets exactly one onDone(false, ...).
                            if (result == null) {
                                result = new Api.ErrorResult();
                                result.setError(1, "");
                            }
                            if (responseListener != null)
                            {
                                responseListener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                            if (result.getErrCode() == 0) {
                                sendNetworkError();
                            } else if (result.getErrCode() == 2) {
                                sendServerNotice(result.getErrObj());
                            }
                        }
                    }
            );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void multipartExecute(final String url, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener) {
        // Request type 1 is the default for multipart calls that do not give one.
        multipartExecute(url, 1, responseClass, headers, params, method, data, listener, responseListener);
    }

    // Alias of multipartExecute with the default request type.
    public void multipartRequest(final String url, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener) {
        multipartExecute(url, responseClass, headers, params, method, data, listener, responseListener);
    }

    public void multipartRequest(final String url, int requestType, Class<?> responseClass, Map<String, String> headers, final Params params, String method, final MultiPartRequest.FileData data, final OnProgressListener listener, final OnResponseListener responseListener) {
        multipartExecute(url, requestType, responseClass, headers, params, method, data, listener, responseListener);
    }

    public void noticeCommentFileAdd(final String talkId, final String groupId, final String accountId, String replyId, final String commentId, final String mediaPath, final String thumPath, final String thumbPath, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/replies/comments/" + commentId + "/files";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mediaPath)) {
                // Only mediaPath and thumPath are measured. thumbPath is passed through as the
                // third file without being measured.
                int[] l = ImageUtil.getBitmapOfSize(mediaPath);
                json.put("width", l[0]);
                json.put("height", l[1]);
            }

            if (!TextUtils.isEmpty(thumPath)) {
                int[] l = ImageUtil.getBitmapOfSize(thumPath);
                json.put("thumb_width", l[0]);
                json.put("thumb_height", l[1]);
            }
        } catch (JSONException localJSONException) {
        }
        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(mediaPath, thumPath, thumbPath);
        OnResponseListener listener = new NoticeCommentFileListener(this, talkId, groupId, accountId, replyId, commentId, mediaPath, thumPath, callback, thumbPath);

        multipartRequest(url, Api.NoticeReplyFileinfo.class, null, params, null, data, null, listener);
    }

    public void noticeFileAdd(final String groupId, final String accountId, String noticeId, final String mediaPath, final String thumbPath, final String filePath, final String path, final boolean isContinued, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/" + noticeId + "/files";
        boolean isB2C = Group.isB2C(groupId);
        JSONObject json = new JSONObject();
        try {
            int[] l = null;
            if (isB2C) {
                if (!TextUtils.isEmpty(mediaPath))
                    l = getMediaSize(mediaPath);
            } else
            {
                // A non-B2C notice measures filePath when there is one and falls back to
                // mediaPath.
                if (!TextUtils.isEmpty(filePath)) {
                    l = getMediaSize(filePath);
                } else {
                    l = getMediaSize(mediaPath);
                }
            }

            // l stays null for a B2C notice with no mediaPath, and then width and height are sent
            // as 0.
            json.put("width", l != null ? l[0] : 0);
            json.put("height", l != null ? l[1] : 0);

            if (!TextUtils.isEmpty(thumbPath)) {
                int[] size = ImageUtil.getBitmapOfSize(thumbPath);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

            // done_all carries isContinued straight to the server.
            json.put("done_all", isContinued);
        } catch (JSONException localJSONException) {
        }

        Params params = new Params();
        params.add("data", json.toString());
        // a video file of a non-B2C group is sent without the media file
        String uploadFile = !isB2C && !TextUtils.isEmpty(filePath) && FileUtil.isVideoFile(filePath) ? "" : mediaPath;
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(uploadFile, thumbPath, filePath);
        OnResponseListener listener = new NoticeFileAddResponse(this, groupId, accountId, noticeId, path, isB2C, thumbPath, filePath, mediaPath, callback, isContinued);

        multipartRequest(url, Api.NoticeFileInfos.class, null, params, null, data, null, listener);
    }

    public void noticeGoodCancel(String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/goods";
        OnResponseListener listener = new NoticeGoodCancelListener(this, noticeId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void noticeGoodPrecess(String accountId, String accountName, String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/goods";
        OnResponseListener listener = new NoticeGoodAddListener(this, noticeId, accountId, accountName, callback);
        postRequest(url, Api.NoticeGood.class, null, listener);
    }

    // Same POST as the overload above. This one carries no account id or name to the listener.
    public void noticeGoodPrecess(String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/goods";
        OnResponseListener listener = new AddedIndexListener(this, callback, noticeId);
        postRequest(url, Api.NoticeGood.class, null, listener);
    }

    public void noticeImportant(String noticeId, boolean isImportant, final Callbacks.Callback3 callback) {
        final boolean finalIsImportant = isImportant;
        String url = serverUrl + "/notices/" + noticeId + "/important";
        JSONObject json = new JSONObject();
        try {
            json.put("important", isImportant);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();

        ReAuthForwardListener l = new ReAuthForwardListener(this, callback, finalIsImportant, noticeId);
        putRequest(url, Api.ErrorResult.class, body, l);
    }

    public void noticeMapAdd(String noticeId, String center, int zoom, String mapType, String placeSearch, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/maps";
        JSONObject json = new JSONObject();
        try {
            json.put("center", center);
            json.put("zoom", zoom);
            json.put("mapType", mapType);
            json.put("place_search", placeSearch);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = json.toString();
        OnResponseListener l = new NoticesListener(this, callback, noticeId, center, zoom, mapType, placeSearch);
        postRequest(url, Api.Notices.class, body, l);
    }

    public void noticeModify(String noticeId, String title,
                             Content content, boolean isOpened, boolean isImportant,
                             List<_Map> _maps, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/" + noticeId;
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("important", isImportant);

            JSONObject contentJson = new JSONObject();
            // content is sent only when non-null. title, important and opened are always sent.
            if (content != null) {
                contentJson.put("type", content.type);
                contentJson.put("body", content.body);

                json.put("content", contentJson);
            }

            json.put("opened", isOpened);

            // With a null list "maps" is left out and the stored maps stay as they are. An empty
            // list sends an empty array.
            if (_maps != null)
                json.put("maps", mapsArrayToJson(_maps));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = json.toString();
        OnResponseListener l = new NoticeModifyListener(this,
                noticeId,
                callback,
                title,
                content,
                isOpened,
                isImportant,
                _maps);

        putRequest(url, Api.NoticeModify.class, body, l);
    }

    public void noticeReplies(long reqNo,
                              String id,
                              String text,
                              String emoticon,
                              List<_Map> maps,
                              String mediaPath,
                              String thumbPath,
                              String fileName, final Callbacks.Callback3 callback)
    {
        String url = serverUrl + "/notices/" + id + "/replies";
        JSONObject json = new JSONObject();
        try {
            // text and emoticon are only sent when non-empty, so a reply can carry just a file or
            // maps.
            if (!TextUtils.isEmpty(text))
                json.put("text", text);

            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);

            if (maps != null)
                json.put("maps", new JSONArray(maps));

            if (!TextUtils.isEmpty(mediaPath)) {
                int[] size = ImageUtil.getBitmapOfSize(mediaPath);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }

            // A reqNo of 0 means none, and req_no is then left out of the body.
            if (reqNo != 0)
                json.put("req_no", reqNo);

            if (!TextUtils.isEmpty(thumbPath)) {
                int[] size = ImageUtil.getBitmapOfSize(thumbPath);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
        } catch (JSONException e) {
        }
        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(mediaPath, thumbPath, fileName);
        OnResponseListener l = new NoticeReplyListener3(this, callback, reqNo, id, text, emoticon, maps, mediaPath, thumbPath, fileName);
        multipartRequest(url, Api.NoiceReply.class, null, params, null, data, null, l);
    }

    public void noticeReplyCommentModify(String commentId, String comment, String emoticon, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/replies/comments/" + commentId;
        JSONObject json = new JSONObject();
        try {
            json.put("text", comment);
            json.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        OnResponseListener l = new NoticeReplyResponseHandler(this, callback, commentId, comment, emoticon);
        putRequest(url, Api.NoiceReply.class, data, l);
    }

    public void httpExecute(String url,
                            int method,
                            Class<?> responseClass,
                            Map<String, String> headers,
                            HttpExecutor.Params data,
                            String jsonData,
                            final OnResponseListener responseListener) {

        httpExecutor.execute(url, data, jsonData, responseClass, method,
                new HttpExecutor.Callback() {
                    public void onResult(boolean success, Result result) {
                        if (success) {
                            if (responseListener != null) {
                                responseListener.onDone(success, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                        } else {
                            // A failure with no result is replaced with error code 1. That is
                            // neither 0 nor 2, so the listener is told but no broadcast is sent.
                            if (result == null) {
                                result = new Api.ErrorResult();
                                result.setError(1, "");
                            }
                            if (responseListener != null) {
                                responseListener.onDone(false, result.getRows(), result.getErrCode(), result.getErrMsg());
                            }
                            if (result.getErrCode() == 0) {
                                sendNetworkError();
                            } else if (result.getErrCode() == 2) {
                                sendServerNotice(result.getErrObj());
                            }
                        }
                    }
                },
                null);
    }

    public interface OnResponseListener {
        /**
         * rows and errCode come from the Result. On failure success is false and errCode is the
         * server's code, or 1 when no result arrived.
         */
        void onDone(boolean success, List<?> rows, int errCode, String errMsg);
    }

    public interface OnProgressListener {
        void onProgress(float progress, long totalSize);
    }

    // Backed by ContentValues, so a second add with the same key replaces the first value.
    public static class Params {
        private ContentValues values = new ContentValues();

        public void add(String key, String value) {
            this.values.put(key, value);
        }

        public ContentValues items() {
            return this.values;
        }
    }
}
