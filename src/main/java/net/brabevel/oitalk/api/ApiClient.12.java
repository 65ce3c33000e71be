package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import java.util.HashMap;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;

public class ApiClient {

    private static final int readTimeout = 30;
    private static final int connectTimeout = 30;
    /**
     * Read once when the class initializes. A server URL that changes later is not picked up by
     * this field.
     */
    private static String serverUrl = Consts.getServerUrl();

    Context context;
    private APIInterface apiInterface;

    public interface OnResponseListener {
        void onDone(boolean result, List<?> resultData, int status, String status_display);
    }

    public void replyScheduleComment(long req_no, String comment_id, String text, String emoticon, List<_Map> maps, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/" + comment_id + "/comments";

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text))
                json.put("text", text);

            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);

            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }

            // Dimensions are read from the files on disk. width/height come from resized_path and
            // thumb_width/thumb_height from thumb_path. Index 0 is the width and index 1 the
            // height.
            int[] size;
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

            // A req_no of 0 means none, and the field is left out. The listener still receives the
            // raw value.
            if (req_no != 0)
                json.put("req_no", req_no);
        } catch (JSONException ignored) {
        }

        // All JSON fields travel as a single string part named "data" next to the file parts. A
        // JSONException above leaves only the fields put before it.
        Params params = new Params();
        params.add("data", json.toString());

        // Either path may be empty. The dimension fields for an empty path are then left out
        // above.
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        // The listener receives every argument of this call along with cb.
        ScheduleCommentReplyResponse response = new ScheduleCommentReplyResponse(this, cb, req_no, comment_id, text, emoticon, maps, resized_path, thumb_path, content_type);
        multipartRequest(url, Api.ScheduleReplys.class, null, params, null, data, null, response);

    }

    public void replyTimelineComment(long req_no, String comment_id, String text, String emoticon, List<_Map> maps, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/timelines/replies/" + comment_id + "/comments";
        JSONObject json = new JSONObject();
        try {

            if (!TextUtils.isEmpty(text))
                json.put("text", text);

            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);

            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }

            int[] size;
            // Same size rules as replyScheduleComment: dimension fields only for non-empty paths.
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

            if (req_no != 0)
                json.put("req_no", req_no);
        } catch (JSONException ignored) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        TimelineReplyListener timelineReplyListener = new TimelineReplyListener(this, cb, req_no, comment_id, text, emoticon, maps, resized_path, thumb_path, content_type);
        multipartRequest(url, Api.FreeBoardReplyGet.class, null, params, null, data, null, timelineReplyListener);
    }

    public void report(String groupId, String account_id, String name, String room_id, List<String> chat_ids, boolean isStopOiCall, Callbacks.Callback2 cb) {
        JSONObject json = new JSONObject();
        try {
            json.put("account_id", account_id);
            json.put("name", name);
            if (!Utils.isEmpty(room_id))
                json.put("room_id", room_id);
            // chat_ids is sent only when the list is non-empty, and room_id only when it is not
            // empty.
            if (chat_ids != null && !chat_ids.isEmpty()) {
                JSONArray ids = new JSONArray(chat_ids);
                json.put("chat_ids", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueCall(apiInterface.postAccusations(createRequestBodyForJson(json)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult result) {
                // The local repository is updated only after the server accepts the accusation. cb
                // fires once, at the very end of whichever chain runs.
                DataRepository.getInstance().report(groupId, room_id, (i, o) -> {
                    // Without isStopOiCall the chain ends here and the block and contact syncs are
                    // skipped.
                    if (!isStopOiCall) {
                        if (cb != null) cb.onDone(0, null);
                        return;
                    }
                    // contacts 동기화 (차단리스트에 추가된 연락처가 있으면 클라이언트에 반영 필요)
                    ApiClient.this.getAccountBlocks(0, 1000, AccountBlockDB.getInstance().getSyncDate(), (i1, o1) -> {
                        // Contacts sync from their own last sync date with an empty map. cb
                        // reports 0 whether or not either sync succeeded.
                        syncContacts(MyAccount.getInstance().getId(), new HashMap<>(), AccountContactDB.getInstance().getSyncDate(), false, (i11, o11) -> {
                            if (cb == null) return;
                            cb.onDone(0, null);
                        });
                    });
                });
            }

            @Override
            public void onError(int code, String error) {
                if(cb == null) return;
                // On failure, cb gets -1 with the error code as its result, not a message.
                cb.onDone(-1, code);
            }
        });
    }

    /**
     * Report Exception Report Server
     */
    public void reportError(String exceptionStackTrace, Callbacks.Callback0 cb) {
        String url = serverUrl + "/error";
        JSONObject json = new JSONObject();
        try {
            // The stack trace is capped by getMaxByteString at 5120, so large traces are cut
            // before sending.
            json.put("error", getMaxByteString(exceptionStackTrace, 5120));
            json.put("device", DeviceUtil.getDeviceInfo(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, Api.ErrorReportResult.class, json.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean result, List<?> resultData, int resultCode, String msg) {
                // A failed error report is only logged. It is never retried or passed on to cb.
                if (!result) {
                    Debug.error("#### report error fail. " + msg + "(" + resultCode + ")");
                }
                // cb runs on success and on failure alike, so callers cannot tell the two apart.
                if (cb != null) cb.onDone();
            }
        });
    }

    public void requestJoin(String groupId, String email, String name, Birthday birth, int sex, Home home, String recommender_id, String recommender_name, String primary, String thumb, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/groups/" + groupId + "/request-join";

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email))
                json.put("email", email);

            if (!TextUtils.isEmpty(name))
                json.put("name", name);

            if (birth != null) {
                JSONObject jsonBirth = new JSONObject();
                // luna is always sent. year, month and day are each left out when empty.
                jsonBirth.put("luna", birth.luna);
                if (!TextUtils.isEmpty(birth.year))
                    jsonBirth.put("year", birth.year);
                if (!TextUtils.isEmpty(birth.month))
                    jsonBirth.put("month", birth.month);
                if (!TextUtils.isEmpty(birth.day))
                    jsonBirth.put("day", birth.day);
                json.put("birthday", jsonBirth);
            }
            // sex is always sent, even when no other profile field is.
            json.put("sex", sex);

            if (home != null) {
                JSONObject jsonHome = new JSONObject();
                // post_code is always sent with home. addr is only sent when not empty.
                jsonHome.put("post_code", home.post_code);
                if (!TextUtils.isEmpty(home.addr))
                    jsonHome.put("addr", home.addr);
                json.put("home", jsonHome);
            }
            // Recommender fields are independent. Either can be sent without the other.
            if (!TextUtils.isEmpty(recommender_id))
                json.put("recommender_id", recommender_id);
            if (!TextUtils.isEmpty(recommender_name))
                json.put("recommender_name", recommender_name);

            int[] size;
            if (!TextUtils.isEmpty(primary)) {
                size = ImageUtil.getBitmapOfSize(primary);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb)) {
                size = ImageUtil.getBitmapOfSize(thumb);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

        } catch (JSONException ignored) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        MultiPartRequest.FileData data = new MultiPartRequest.FileData(primary, thumb, content_type);

        // The listener receives every argument, including both image paths.
        JoinRequestRetry response = new JoinRequestRetry(this, cb, groupId, email, name, birth, sex, home, recommender_id, recommender_name, primary, thumb, content_type);
        multipartRequest(url, Api.ErrorResult.class, null, params, null, data, null, response);
    }

    // 원콜 - Thinkall 전화 사용 등록
    public void requestThinkCall(String nickName, String phoneNumber, boolean isEntered, Callbacks.Callback2 cb) {
        Context context = App.getAppContext();
        // A non-empty nickname switches the request to "v2" and adds real_name, trimmed. Without
        // one, "v1" is sent with no real_name.
        boolean isNickNameRequested = !Utils.isEmpty(nickName);
        JSONObject json = new JSONObject();
        try {
            json.put("ver", isNickNameRequested ? "v2" : "v1");
            if (isNickNameRequested)
                json.put("real_name", nickName.trim());
            json.put("mobi_e164", phoneNumber);
            json.put("mobi_key", DeviceUtil.getMobiKey(context));
            json.put("lan", DeviceUtil.getLan(context));
            // for_join carries isEntered unchanged.
            json.put("for_join", isEntered);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = createRequestBodyForJson(json);
        enqueueCall(apiInterface.postThinkCall(body), new ApiCallback<Api.ThinkCallInfo>() {
            @Override
            public void onSuccess(Api.ThinkCallInfo data) {
                if (cb == null) return;
                // Success hands data.data to cb with status 0. Errors below pass -1 and the
                // numeric code.
                cb.onDone(0, data.data);
            }

            @Override
            public void onError(int code, String status_display) {
                if (cb == null) return;
                cb.onDone(-1, code);
            }
        });
    }

    // 원톡 - 가상 전화 사용 등록
    public void requestParkingPhoneCall(String phoneNumber, Callbacks.Callback2 cb) {
        JSONObject json = new JSONObject();
        try {
            // The phone number goes in the path, so the body holds only oicall_mode 1.
            // requestOiCall sends the same body through postRequest.
            json.put("oicall_mode", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = createRequestBodyForJson(json);
        enqueueCall(apiInterface.postOicallLogsRequest(phoneNumber, body), new ApiCallback<Api.OicallRequest>() {
            @Override
            public void onSuccess(Api.OicallRequest result) {
                if (cb == null) return;
                cb.onDone(0, result.data);
            }

            @Override
            public void onError(int code, String status_display) {
                if (cb == null) return;
                cb.onDone(-1, code);
            }
        });
    }

    public void requestOiCall(final String phone_number, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/oicall-logs/" + phone_number + "/oicall-request";

        JSONObject json = new JSONObject();
        try {
            // The body holds only oicall_mode 1. The phone number goes in the URL path.
            json.put("oicall_mode", 1);
        } catch (JSONException ignored) {
        }

        postRequest(url, Api.oiCallLog.class, json.toString(), new OiCallRequestListener(this, cb, phone_number));
    }

    public void requestOiCallUsageHistory(final String phone_number, final String tran_id, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/oicall-logs/caller";
        Params params = new Params();

        if (!TextUtils.isEmpty(tran_id)) {
            params.add("tran_id", tran_id);
        } else {
            final String result = "";
            final String msg = "empty tran id";
            cb.onDone(toResultCode(false), result, msg);
        }

        String tran_id_end = DBManager.getInstance().getTranId(false);
        // The end tran id from DBManager only decides whether putEndTranId runs. Its result is
        // ignored.
        if (!TextUtils.isEmpty(tran_id_end))
            putEndTranId(phone_number, tran_id, new Callbacks.Callback3() {
                @Override
                public void onDone(int statusCode, Object result, Object msg) {
                    // do nothing
                }
            });

        // The query carries tran_id only when it was non-empty.
        getRequest(url, Api.oiCallLogSub.class, params, new OiCallUsageHandler(this, phone_number, cb, tran_id));
    }

    public void requestOiCallUsageHistoryReceiver(final String account_id, final String phone, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/calls/receiver";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(phone))
                json.put("delegator_phone_e164", phone);

            if (!TextUtils.isEmpty(account_id))
                json.put("account_id", account_id);
        } catch (JSONException ignored) {
        }
        // Both fields are optional, so the body can be an empty JSON object when phone and
        // account_id are both empty.
        postRequest(url, Api.oiCallLogReceiver.class, json.toString(), new OiCallUsageHistoryListener(this, cb, account_id, phone));
    }

    public void scheduleCommentFileAdd(String groupId, String requestId, String account_id, String name, String req_reply_id, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        // The target is the reply comment's id, and the other ids are only handed to the listener.
        String url = serverUrl + "/schedules/replies/comments/" + req_reply_id + "/files";

        JSONObject json = new JSONObject();
        try {
            int[] size;
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        ReplyCommentFileListener fileListener = new ReplyCommentFileListener(this, groupId, requestId, account_id, name, req_reply_id, resized_path, thumb_path, cb, content_type);
        multipartRequest(url, Api.NoticeReplyFileinfo.class, null, params, null, data, null, fileListener);
    }

    public void scheduleFileAdd(String groupId, String account_id, String requestId, String resized, String thumb, String image_path, String content_type, boolean doneAllSchedule, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + requestId + "/files";

        boolean isB2C = Group.isB2C(groupId);

        // Video인 경우 사이즈 얻어오기 위해서  image_path을 사용. b2c가 아닌 경우에 한한다.
        JSONObject json = new JSONObject();
        try {
            int[] size;
            // The B2C branch reads the size from resized only and leaves size null when resized is
            // empty. Other groups prefer image_path, which can be a video, and fall back to
            // resized when image_path is empty.
            if (isB2C) {
                size = TextUtils.isEmpty(resized) ? null : getMediaSize(resized);
            } else {
                size = TextUtils.isEmpty(image_path) ? getMediaSize(resized) : getMediaSize(image_path);
            }
            // width and height are always sent. They become 0 when no size was found, for example
            // a B2C upload with an empty resized path.
            json.put("width", size != null ? size[0] : 0);
            json.put("height", size != null ? size[1] : 0);
            if (!TextUtils.isEmpty(thumb)) {
                size = ImageUtil.getBitmapOfSize(thumb);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
            // done_all is always sent, alongside the file.
            json.put("done_all", doneAllSchedule);
        } catch (JSONException ignored) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        String primary = resized;
        // For non-B2C groups whose image_path is a video, the primary part is blanked. Only the
        // thumbnail and the original file at image_path are uploaded then.
        if (!isB2C && !TextUtils.isEmpty(image_path) && FileUtil.isVideoFile(image_path))
            primary = "";
        // The third FileData argument here is image_path, where the other upload methods pass
        // content_type. content_type still reaches the listener.
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(primary, thumb, image_path);

        ScheduleFileListener scheduleFileListener = new ScheduleFileListener(this, groupId, account_id, requestId, content_type, isB2C, thumb, image_path, resized, cb, doneAllSchedule);
        multipartRequest(url, Api.ScheduleFileInfos.class, null, params, null, data, null, scheduleFileListener);

    }

    /**
     * 중요 일정 지정/해제 API
     */
    public void scheduleImportant(String id, final boolean important, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + id + "/important";

        JSONObject json = new JSONObject();
        try {
            json.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener gets the id and flag so it can act on them once the call finishes.
        putRequest(url, Api.ErrorResult.class, json.toString(), new ScheduleImportantListener(this, cb, important, id));
    }

    public void scheduleModify(String id, String title, Content content, boolean important, boolean priority, String start_date, String end_date, List<_Map> maps, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + id;

        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("start_dt", start_date);
            json.put("end_dt", end_date);
            json.put("important", important);
            json.put("allday", priority);
            // The content object is attached only when content is non-null. title, dates,
            // important and allday are always put.
            JSONObject contentObj = new JSONObject();
            if (content != null) {
                contentObj.put("type", content.type);
                contentObj.put("body", content.body);

                json.put("content", contentObj);
            }
            if (maps != null) {
                // The maps here go through mapsArrayToJson. The reply methods wrap the list with
                // new JSONArray(maps) instead.
                JSONArray array = mapsArrayToJson(maps);
                json.put("maps", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener receives every edited field along with the id.
        ScheduleResponseListener listener = new ScheduleResponseListener(this, id, cb, title, content, important, priority, start_date, end_date, maps);

        putRequest(url, Api.ScheduleModify.class, json.toString(), listener);
    }

    // [start] Schedule 댓글 Function
    public void scheduleReplies(long req_no, String card_id, String text, String emoticon, List<_Map> maps, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/" + card_id + "/replies";
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(text))
                json.put("text", text);
            if (!TextUtils.isEmpty(emoticon))
                json.put("emoticon", emoticon);
            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }

            int[] size;
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }
            if (req_no != 0)
                json.put("req_no", req_no);
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", json.toString());

        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        ScheduleRepliesCallback repliesCallback = new ScheduleRepliesCallback(this, cb, req_no, card_id, text, emoticon, maps, resized_path, thumb_path, content_type);
        multipartRequest(url, Api.ScheduleReplys.class, null, params, null, data, null, repliesCallback);

    }

    public void scheduleReplyCommentModify(String comment_id, String text, String emoticon, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/comments/" + comment_id;
        JSONObject json = new JSONObject();
        try {
            // text and emoticon are put unconditionally, unlike the reply-create methods that skip
            // empty values.
            json.put("text", text);
            json.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReplyCommentModifyListener listener = new ReplyCommentModifyListener(this, cb, comment_id, text, emoticon);
        putRequest(url, Api.ScheduleReplys.class, json.toString(), listener);
    }

    public void scheduleReplyFileAdd(String groupId, String requestId, String account_id, String reply_id, String resized_path, String thumb_path, String content_type, Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/" + reply_id + "/files";
        JSONObject json = new JSONObject();
        try {
            int[] size;
            // Dimension fields appear only for non-empty paths. With both paths empty, "data" is
            // an empty object.
            if (!TextUtils.isEmpty(resized_path)) {
                size = ImageUtil.getBitmapOfSize(resized_path);
                json.put("width", size[0]);
                json.put("height", size[1]);
            }
            if (!TextUtils.isEmpty(thumb_path)) {
                size = ImageUtil.getBitmapOfSize(thumb_path);
                json.put("thumb_width", size[0]);
                json.put("thumb_height", size[1]);
            }

        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", json.toString());
        MultiPartRequest.FileData data = new MultiPartRequest.FileData(resized_path, thumb_path, content_type);

        ReplyFileAddListener listener = new ReplyFileAddListener(this, groupId, requestId, account_id, reply_id, resized_path, thumb_path, cb, content_type);
        multipartRequest(url, Api.ScheduleReplyFileinfo.class, null, params, null, data, null, listener);
    }

    public void scheduleReplyModify(String id, String text, String emoticon, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/schedules/replies/" + id;
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
            json.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleReplyListener listener = new ScheduleReplyListener(this, cb, id, text, emoticon);
        putRequest(url, Api.ScheduleReplys.class, json.toString(), listener);
    }

    public void scheduleReplyWrite(String card_id, String text, List<_Map> maps, final Callbacks.Callback3 cb) {
        // Unlike scheduleReplies, this posts plain JSON to "/replys" with no files or dimensions.
        String url = serverUrl + "/schedules/" + card_id + "/replys";
        JSONObject json = new JSONObject();
        try {
            json.put("text", text);
            if (maps != null) {
                JSONArray array = new JSONArray(maps);
                json.put("maps", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ScheduleReplyResponseHandler handler = new ScheduleReplyResponseHandler(this, cb, card_id, text, maps);

        postRequest(url, Api.ScheduleReplys.class, json.toString(), handler);
    }

    public void secessionGroup(final String groupId, final Callbacks.Callback3 cb) {
        String url = serverUrl + "/groups/" + groupId + "/users/me";
        // "users/me" targets the signed-in account. No body is sent.
        deleteRequest(url, Api.ErrorResult.class, null, new SecessionGroupListener(this, groupId, cb));
    }

    /**
     * OnResponseListener params base Class
     */
    public static class Params {
        private ContentValues values;

        public Params() {
            values = new ContentValues();
        }

        /**
         * Adding a key that is already present replaces its earlier value.
         */
        public void add(String key, String value) {
            values.put(key, value);
        }

        public ContentValues items() {
            return values;
        }
    }

}
