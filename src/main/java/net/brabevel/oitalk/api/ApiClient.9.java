package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import java.util.HashMap;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.api.model.Sec;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model.Target;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.ExchangeDatas;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.oiphone.CallingService;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Read once when the class loads, so a server URL changed later through Consts is not picked
     * up by any request built here.
     */
    private static String serverUrl = Consts.getServerUrl();
    /**
     * Holds the receiver name only while a call screen is being started; postOicallRequest resets
     * it to "" on every path through its mode-0 branch.
     */
    public static String OICALL_SEND_NAME = "";

    private static ApiClient instance = null;
    Context context;
    private VolleyHttpExecutor volleyExecutor;

    private APIInterface apiInterface;

    /**
     * Collects request parameters. Adding an existing key replaces its earlier value, because
     * ContentValues.put overwrites.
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
     * success and resultType report the outcome of one request; list holds parsed rows and may be
     * empty.
     */
    public interface OnResponseListener {
        void onDone(boolean success, List<?> list, int resultType, String resultMessage);
    }


    /**
     * The "data" part carries image sizes only for the paths that are non-empty. With only a
     * thumbnail path, it holds just thumb_width and thumb_height.
     */
    public void noticeReplyFileAdd(final String group_id, final String party_id, final String notice_id, final String comment_id, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replies/" + comment_id + "/files";
        JSONObject datauriJobj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(orgFilePath)) {
                // Index 0 is sent as the width and index 1 as the height.
                int[] sizes = ImageUtil.getBitmapOfSize(orgFilePath);
                datauriJobj.put("width", sizes[0]);
                datauriJobj.put("height", sizes[1]);
            }
            if (!TextUtils.isEmpty(thumFilePath)) {
                int[] sizes = ImageUtil.getBitmapOfSize(thumFilePath);
                datauriJobj.put("thumb_width", sizes[0]);
                datauriJobj.put("thumb_height", sizes[1]);
            }
        } catch (JSONException e) {
        }
        ApiClient.Params param = new ApiClient.Params();
        param.add("data", datauriJobj.toString());
        // Both paths go into the file part even when one is empty; only the size metadata above is
        // conditional.
        MultiPartRequest.FileData fdata = new MultiPartRequest.FileData(orgFilePath, thumFilePath, filename);
        NoticeReplyFileUpload listener3 = new NoticeReplyFileUpload(this, group_id, party_id, notice_id, comment_id, orgFilePath, thumFilePath, listener, filename);
        multipartRequest(urlString, Api.NoticeReplyFileinfo.class, null, param, null, fdata, null, listener3);
    }

    public void noticeReplyGoodPrecess(final String notice_comment_id, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replys/" + notice_comment_id + "/goods";
        NoticeReplyGoodListener restListener = new NoticeReplyGoodListener(this, listener, notice_comment_id);
        // The request has no body; the comment id in the URL is all the server gets.
        postRequest(urlString, Api.NoticeReplyGood.class, null, restListener);
    }

    public void noticeReplyMapAdd(final String comment_id, final String center, final int zoom, final String map_type, final String place_search, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replys/" + comment_id + "/maps";
        JSONObject obj = new JSONObject();
        try {
            obj.put("center", center);
            obj.put("zoom", zoom);
            obj.put("mapType", map_type);
            obj.put("place_search", place_search);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeReplyListener4 restListener = new NoticeReplyListener4(this, listener, comment_id, center, zoom, map_type, place_search);
        postRequest(urlString, Api.NoiceReply.class, body, restListener);
    }

    public void noticeReplyModify(final String notice_comment_id, final String text, final String emoticon, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/replies/" + notice_comment_id;
        JSONObject obj = new JSONObject();
        try {
            obj.put("text", text);
            obj.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeReplyListener restListener = new NoticeReplyListener(this, listener, notice_comment_id, text, emoticon);
        putRequest(urlString, Api.NoiceReply.class, body, restListener);
    }

    public void noticeReplyWrite(final String notice_id, final String text, final List<_Map> maps, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/" + notice_id + "/replys";

        JSONObject obj = new JSONObject();
        try {
            obj.put("text", text);
            if (maps != null) {
                obj.put("maps", new JSONArray(maps));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeReplyListener2 restListener = new NoticeReplyListener2(this, listener, notice_id, text, maps);
        postRequest(urlString, Api.NoiceReply.class, body, restListener);
    }

    public void noticeShare(final String notice_id, final boolean opened, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices/" + notice_id + "/open";

        JSONObject obj = new JSONObject();
        try {
            obj.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeShareListener restListener = new NoticeShareListener(this, listener, opened, notice_id);
        putRequest(urlString, Api.ErrorResult.class, body, restListener);
    }


    /**
     * Empty ids and a zero req_no are left out of the body, not sent as blanks, so 0 cannot be
     * used as a real request number.
     */
    public void noticeWrite(String group_id, String party_id, String category_id, Sec sec, String title, Content content, List<_Map> maps, Target target, boolean have_file, boolean opened, long req_no, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/notices";
        JSONObject obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(group_id)) {
                obj.put("group_id", group_id);
            }
            if (!TextUtils.isEmpty(party_id)) {
                obj.put("party_id", party_id);
            }
            if (!TextUtils.isEmpty(category_id)) {
                obj.put("category_id", category_id);
            }
            // JSONObject.put with a null value removes the key, so a null title produces a body
            // with no "title" at all.
            obj.put("title", title);
            if (req_no != 0) {
                obj.put("req_no", req_no);
            }

            // Built even when sec is null but attached only when sec is present; the same holds
            // for content and target below.
            JSONObject arg = new JSONObject();
            if (sec != null) {
                arg.put("type", sec.type);
                arg.put("pw", sec.pw);
                obj.put("sec", arg);
            }

            JSONObject content_arg = new JSONObject();
            if (content != null) {
                content_arg.put("type", content.type);
                content_arg.put("body", content.body);
                obj.put("content", content_arg);
            }

            if (maps != null) {
                obj.put("maps", mapsArrayToJson(maps));
            }

            // A target whose two lists are both null is still sent, as an empty "target" object.
            JSONObject target_arg = new JSONObject();
            if (target != null) {
                if (target.departments != null) {
                    target_arg.put("departments", new JSONArray(target.departments));
                }
                if (target.group_user_ids != null) {
                    target_arg.put("group_user_ids", new JSONArray(target.group_user_ids));
                }
                obj.put("target", target_arg);
            }
            // The two flags are always sent, unlike the optional fields above.
            obj.put("have_file", have_file);
            obj.put("opened", opened);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        NoticeWriteResponseHandler restListener = new NoticeWriteResponseHandler(this, listener, group_id, party_id, category_id, sec, title, content, maps, target, have_file, opened, req_no);
        postRequest(urlString, Api.Notices.class, body, restListener);
    }

    public void oicallSender(final String groupId, final String userId, final String phone_number_e164, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/groups/users/" + groupId + "/oicall-sender";
        JSONObject oicallObject = new JSONObject();
        try {
            JSONObject senderObject = new JSONObject();
            senderObject.put("type", userId);
            senderObject.put("pre_reg_phone_e164", phone_number_e164);
            oicallObject.put("sender", senderObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = oicallObject.toString();
        OicallSenderListener restListener = new OicallSenderListener(this, listener, groupId, userId, phone_number_e164);
        putRequest(urlString, Api.ErrorResult.class, body, restListener);
    }

    /**
     * The listener is called only after saveOpenGroup finishes, so callers see the group data once
     * it is stored locally.
     */
    public void openGroup(final String group_id, String group_user_sync_dt, Callbacks.Callback2 listener) {
        HashMap<String, String> options = new HashMap<>();
        options.put("group_id", group_id);
        // Sent as the string "3", not as a number.
        options.put("ver", "3");
        // A sync date older than 180 days is sent as empty
        boolean isOverDay = DateUtil.isOverDay(group_user_sync_dt, 180);
        options.put("group_user_sync_dt", isOverDay ? "" : group_user_sync_dt);
        enqueueCall(apiInterface.openGroup(group_id, options), new ApiCallback<Api.GroupOpenInfos>() {
            @Override
            public void onSuccess(Api.GroupOpenInfos r) {
                DataRepository.getInstance().saveOpenGroup(group_id, r.data, (resultType, result) -> notifyDone(listener, r, resultType, result));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }

            // Ignores resultType and result from the save and always reports 0 with the server
            // data.
            private static void notifyDone(Callbacks.Callback2 listener, Api.GroupOpenInfos r, int resultType, Object result) {
                if (listener != null) {
                    listener.onDone(0, r.data);
                }
            }
        });
    }

    /**
     * "enabled" is always true here. Calling this turns the feature on and only the force flag and
     * the car list vary.
     */
    public void parkingPhoneSettings(final String group_id, boolean force, List<Car> cars, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/groups/users/" + group_id + "/parking-phone";

        JSONObject obj = new JSONObject();
        try {
            obj.put("ver", 2);
            obj.put("enabled", true);
            obj.put("force", force);

            // With null cars the key is left out; an empty list still sends an empty "cars" array.
            if (cars != null) {
                obj.put("cars", carsToJson(cars));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = obj.toString();

        ParkingPhoneSettingsResponse restListener = new ParkingPhoneSettingsResponse(this, group_id, listener, force, cars);
        putRequest(urlString, Api.ParkingPhone.class, body, restListener);
    }

    /**
     * GET request whose options travel as parameters. group_id is skipped when empty, but every
     * sync date is always added, null included.
     */
    public void partyOpen(final String party_id, final String group_id, String notice_sync_dt, String schedule_sync_dt, String timeline_sync_dt, String party_user_sync_dt, String invitation_sync_dt, final Callbacks.Callback3 listener) {
        String urlString = serverUrl + "/parties/" + party_id + "/open";

        ApiClient.Params param = new ApiClient.Params();
        if (!TextUtils.isEmpty(group_id)) {
            param.add("group_id", group_id);
        }
        param.add("notice_sync_dt", notice_sync_dt);
        param.add("schedule_sync_dt", schedule_sync_dt);
        param.add("timeline_sync_dt", timeline_sync_dt);
        param.add("party_user_sync_dt", party_user_sync_dt);
        param.add("invitation_sync_dt", invitation_sync_dt);
        PartyOpenHandler restListener = new PartyOpenHandler(this, group_id, party_id, listener, notice_sync_dt, schedule_sync_dt, timeline_sync_dt, party_user_sync_dt, invitation_sync_dt);
        getRequest(urlString, Api.PartyOpenInfos.class, param, restListener);
    }

    /**
     * Retrofit path. When the response has no data, it reports success with null and stores
     * nothing.
     */
    public void postExchanges(final int exchange_value, Bank bank, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postExchanges(new ExchangeDatas("caller", exchange_value, bank)), new ApiCallback<Api.ExchangeInfo>() {
            @Override
            public void onSuccess(Api.ExchangeInfo r) {
                if (r.data == null) {
                    if (listener != null) {
                        listener.onDone(0, null);
                    }
                    return;
                }

                DataRepository.getInstance().saveExchange(r.data.row, (resultType, result) -> notifyDone(listener, r, resultType, result));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }

            // Reads r.data.row, which onSuccess has already checked for a null data object.
            private static void notifyDone(Callbacks.Callback2 listener, Api.ExchangeInfo r, int resultType, Object result) {
                if (listener != null) {
                    listener.onDone(0, r.data.row);
                }
            }
        });
    }

    /**
     * bank must be non-null. Its fields are read outside any null check, and a
     * NullPointerException is not caught by the JSONException handler.
     */
    public void postExchanges(final int exchange_value, Bank bank, final Callbacks.Callback3 listener) {
        String url = serverUrl + "/accounts/exchanges";
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "caller");
            obj.put("value", exchange_value);
            JSONObject bankobj = new JSONObject();
            bankobj.put("num", bank.num);
            bankobj.put("name", bank.name);
            bankobj.put("account_name", bank.account_name);
            obj.put("bank", bankobj);
        } catch (JSONException e) {
        }

        ExchangeListener restListener = new ExchangeListener(this, listener, exchange_value, bank);
        postRequest(url, Api.ExchangeInfo.class, obj.toString(), restListener);
    }

    /**
     * On success the notice is marked liked in the local database and a like row for the current
     * account is added, before the listener runs.
     */
    public void postGoodNotice(String group_id, final String notice_id, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postGoodNotice(notice_id), new ApiCallback<Api.GoodInfo>() {
            @Override
            public void onSuccess(Api.GoodInfo r) {
                ArticleDB.getInstance().updateNoticeGood(notice_id, true);
                ArticleDB.getInstance().insertNoticeGood(group_id, "", notice_id, MyAccount.getInstance().getId(), "");
                if (listener != null) {
                    // When the response has no data, 0 is reported as the added index.
                    listener.onDone(0, r.data != null ? r.data.addedIndex : 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Unlike the notice and timeline variants, nothing is written to the local database here.
     */
    public void postGoodSchedule(final String schedule_id, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postGoodSchedule(schedule_id), new ApiCallback<Api.GoodInfo>() {
            @Override
            public void onSuccess(Api.GoodInfo r) {
                if (listener != null) {
                    listener.onDone(0, r.data != null ? r.data.addedIndex : 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Only the like flag is updated locally; no like row is inserted, unlike postGoodNotice.
     */
    public void postGoodTimeline(String group_id, final String timeline_id, final Callbacks.Callback2 listener) {
        enqueueCall(apiInterface.postGoodTimeline(timeline_id), new ApiCallback<Api.GoodInfo>() {
            @Override
            public void onSuccess(Api.GoodInfo r) {
                ArticleDB.getInstance().updateTimelineGood(timeline_id, true);
                if (listener != null) {
                    listener.onDone(0, r.data != null ? r.data.addedIndex : 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * zoom is a float here, while noticeReplyMapAdd sends an int.
     */
    public void postGoogleMapsStaticUrl(final String center, final float zoom, final Callbacks.Callback3 listener) {
        String url = serverUrl + "/maps/static-url";

        JSONObject obj = new JSONObject();
        try {
            obj.put("center", center);
            obj.put("zoom", zoom);
            obj.put("lan", DeviceUtil.getLan(App.context()));
        } catch (JSONException e) {
        }

        StaticUrlListener restListener = new StaticUrlListener(this, listener, center, zoom);
        postRequest(url, Api.StaticUrlInfo.class, obj.toString(), restListener);
    }

    /**
     * Multipart request. The JSON goes in the "data" part and the photos go in separate file parts
     * built from the same paths.
     */
    public void postNoticeComment(final String group_id, final String party_id, final String notice_id, long req_no, String text, String emoticon, List<_Map> maps, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback2 listener) {
        HashMap<String, RequestBody> requestMap = new HashMap<>();
        requestMap.put("data", buildTimelineBody(req_no, text, emoticon, maps, orgFilePath, thumFilePath, filename));
        List<MultipartBody.Part> files = buildPhotoParts(orgFilePath, thumFilePath, filename);

        enqueueCall(apiInterface.postNoticeComment(notice_id, requestMap, files), new ApiCallback<Api.NoticeReplyInfo>() {
            @Override
            public void onSuccess(Api.NoticeReplyInfo r) {
                // The listener is passed to DataRepository, which calls it once the comments are
                // saved; no direct success callback is made here.
                DataRepository.getInstance().saveNoticeComments(group_id, party_id, r.data, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    public void postOicallRequest(final String groupId, final String accountId, final Receiver receiver, final Callbacks.Callback2 listener) {
        // The mode is read once before the request and captured, so the success branch uses the
        // mode that was sent, even if it changes meanwhile.
        int oicallMode = OicallDB.getInstance().getOicallMode();
        JSONObject obj = new JSONObject();
        try {
            obj.put("oicall_mode", oicallMode);
            // Only a null accountId is skipped; an empty string is still sent.
            if (accountId != null) {
                obj.put("delegator_phone_e164", accountId);
            }
            if (receiver != null) {
                JSONObject jRcv = new JSONObject();
                if (!Utils.isEmpty(receiver.name)) {
                    jRcv.put("name", receiver.name);
                }
                // phone_e164 is always put, while name is skipped when empty.
                jRcv.put("phone_e164", receiver.phone_e164);
                obj.put("receiver", jRcv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postOicallRequest(groupId, createRequestBodyForJson(obj)), new ApiCallback<Api.OicallRequest>() {
            @Override
            public void onSuccess(Api.OicallRequest r) {
                // Only mode 0 starts the calling screen; other modes just report the response.
                if (oicallMode == 0) {
                    // Falls back to the localized "unknown" label when the receiver has no name.
                    OICALL_SEND_NAME = !TextUtils.isEmpty(receiver.name) ? receiver.name : App.context().getString(R.string.label_unknown);
                    // The calling screen is shown over other apps, so it needs the overlay permission
                    if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(App.context())) {
                        Debug.trace("##### ApiClient statService {");
                        Intent intent = new Intent(App.context(), CallingService.class);
                        intent.putExtra("sender_name", OICALL_SEND_NAME);
                        // Cleared right after it is copied into the intent, so the name travels
                        // with the intent and not through this static field.
                        OICALL_SEND_NAME = "";
                        // On API 26 and later, a service started this way must call
                        // startForeground soon after it starts, or the system stops it.
                        ContextCompat.startForegroundService(context, intent);
                        Debug.trace("##### ApiClient statService }");
                    } else {
                        // Without the permission no screen is shown, but the listener below still
                        // gets success.
                        OICALL_SEND_NAME = "";
                    }
                }

                if (listener != null) {
                    listener.onDone(0, r.data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Retrofit path. A null area or start is left out of the body, not sent as null.
     */
    public void postOidriverRequest(final String area, Start start, final Callbacks.Callback2 listener) {
        JSONObject obj = new JSONObject();
        try {
            if (area != null) {
                obj.put("area", area);
            }
            if (start != null) {
                JSONObject jstart = startToJson(start);
                obj.put("start", jstart);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postOidriverRequest(createRequestBodyForJson(obj)), new ApiCallback<Api.OidriverCallLogInfo>() {
            @Override
            public void onSuccess(Api.OidriverCallLogInfo r) {
                if (listener != null) {
                    // Reports null instead of failing when the response has no data.
                    listener.onDone(0, r.data != null ? r.data.row : null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    // Every error except -4907 is reported as -100036
                    listener.onDone(-1, errorCode != -4907 ? -100036 : errorCode);
                }
            }
        });
    }

    /**
     * Volley path to the same endpoint as the Callback2 overload. Errors here go to
     * OidriverPostListener and not through the -100036 mapping.
     */
    public void postOidriverRequest(final String area, Start start, final Callbacks.Callback3 listener) {
        String url = serverUrl + "/accounts/oidriver-request";
        JSONObject obj = new JSONObject();
        try {
            if (area != null) {
                obj.put("area", area);
            }
            if (start != null) {
                obj.put("start", startToJson(start));
            }
        } catch (JSONException e) {
        }

        OidriverPostListener restListener = new OidriverPostListener(this, listener, area, start);
        postRequest(url, Api.OidriverCallLogInfo.class, obj.toString(), restListener);
    }

    /**
     * tag and account_id are always put, but a null one is dropped by JSONObject.put. The optional
     * ids are skipped when empty.
     */
    public void postPoint(final String tag, final String account_id, String ref_id, String group_id, String target_account_id, final Callbacks.Callback2 listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", tag);
            obj.put("account_id", account_id);
            if (!Utils.isEmpty(ref_id)) {
                obj.put("ref_id", ref_id);
            }
            if (!Utils.isEmpty(group_id)) {
                obj.put("group_id", group_id);
            }
            if (!Utils.isEmpty(target_account_id)) {
                obj.put("target_account_id", target_account_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postPoint(createRequestBodyForJson(obj)), new ApiCallback<Api.PointInfo>() {
            @Override
            public void onSuccess(Api.PointInfo r) {
                if (listener != null) {
                    listener.onDone(0, r.data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    public void postRequest(String url, Class<?> responseType, String body, final OnResponseListener listener) {
        // Method 1 is POST
        execute(url, 1, responseType, null, null, body, listener);
    }

    /**
     * Same request shape as postNoticeComment. The server response is saved as schedule comments
     * before the listener is called.
     */
    public void postScheduleComment(final String group_id, final String party_id, final String schedule_id, long req_no, String text, String emoticon, List<_Map> maps, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback2 listener) {
        HashMap<String, RequestBody> requestMap = new HashMap<>();
        requestMap.put("data", buildTimelineBody(req_no, text, emoticon, maps, orgFilePath, thumFilePath, filename));

        List<MultipartBody.Part> files = buildPhotoParts(orgFilePath, thumFilePath, filename);

        enqueueCall(apiInterface.postScheduleComment(schedule_id, requestMap, files), new ApiCallback<Api.ScheduleReplyInfo>() {
            @Override
            public void onSuccess(Api.ScheduleReplyInfo r) {
                DataRepository.getInstance().saveScheduleComments(group_id, party_id, r.data, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

    /**
     * Builds the same body as postScheduleComment but posts it to a different endpoint and saves
     * the result as schedule replies.
     */
    public void postScheduleReplies(final String group_id, final String party_id, final String schedule_id, long req_no, String text, String emoticon, List<_Map> maps, String orgFilePath, String thumFilePath, final String filename, final Callbacks.Callback2 listener) {
        HashMap<String, RequestBody> requestMap = new HashMap<>();
        requestMap.put("data", buildTimelineBody(req_no, text, emoticon, maps, orgFilePath, thumFilePath, filename));

        List<MultipartBody.Part> files = buildPhotoParts(orgFilePath, thumFilePath, filename);

        enqueueCall(apiInterface.postScheduleReplies(schedule_id, requestMap, files), new ApiCallback<Api.ScheduleReplyInfo>() {
            @Override
            public void onSuccess(Api.ScheduleReplyInfo r) {
                DataRepository.getInstance().saveScheduleReplies(group_id, party_id, r.data, listener);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onDone(-1, errorCode);
                }
            }
        });
    }

}
