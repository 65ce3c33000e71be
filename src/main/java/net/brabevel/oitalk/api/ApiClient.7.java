package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.text.TextUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Entry point for the server calls. Some methods go through the Retrofit interface and report to a
 * Callbacks.Callback2. Others build a URL from serverUrl and report to a Callbacks.Callback3
 * through an OnResponseListener.
 */
public class ApiClient {
    private VolleyHttpExecutor volleyExecutor;
    private Retrofit retrofit;
    private APIInterface apiInterface;

    /**
     * Read once when the class is loaded, so a later change to the value returned by
     * Consts.getServerUrl() does not reach URLs built here.
     */
    private static String serverUrl = Consts.getServerUrl();

    /**
     * Query parameters for the listener-based requests. Names are kept in a ContentValues.
     */
    static public class Params {
        private ContentValues values = new ContentValues();
        /**
         * Adding a name that is already present replaces the earlier value, so each name is sent
         * at most once.
         */
        public void add(String name, String value) {
            values.put(name, value);
        }
        public ContentValues items() {
            return values;
        }
    }

    public interface OnResponseListener {
        void onDone(boolean isSuccess, List<?> values, int rep, String errMsg);
    }

    /**
     * All getRequest overloads pass 0 as the second argument to execute. Only the idx overload
     * forwards a caller-chosen index.
     */
    public void getRequest(String urlSuff, Class<?> clazz, Params params, OnResponseListener cb) {
        execute(urlSuff, 0, clazz, null, params, null, cb);
    }

    public void getRequest(String urlSuff, Class<?> clazz, Params params, String logTag, OnResponseListener cb) {
        execute(urlSuff, 0, clazz, null, params, logTag, cb);
    }

    public void getRequest(String urlSuff, int idx, Class<?> clazz, Params params, OnResponseListener cb) {
        execute(urlSuff, 0, idx, clazz, null, params, null, cb);
    }

    /**
     * Sync of notices. When noticeSyncDt is empty, isAll tells the repository this is an initial
     * load. If the sync date is older than 180 days, an empty date is sent instead, so the server
     * returns everything.
     */
    public void getNotices(String groupId, final String partyId, String noticeSyncDt, final Callbacks.Callback2 callback) {
        final boolean isAll = Utils.isEmpty(noticeSyncDt);
        final boolean isOverDay = DateUtil.isOverDay(noticeSyncDt, 180);
        // Both sync keys below get this same value, so an expired date clears the message sync as
        // well as the notice sync.
        final String syncDt = isOverDay ? "" : noticeSyncDt;

        HashMap<String, String> params = new HashMap<String, String>();
        if (!Utils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        params.put("party_id", partyId);
        params.put("notice_sync_dt", syncDt);
        params.put("message_sync_dt", syncDt);
        // On success the repository saves the notices and invokes the callback. On failure the
        // callback gets -1 and the server result code.
        enqueueCall(apiInterface.getNotices(params), new ApiCallback<Api.NoticeInfos>() {
            @Override
            public void onSuccess(Api.NoticeInfos notices) {
                DataRepository.getInstance().saveNotices(groupId, partyId, isAll, isOverDay, notices.data, callback);
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * "ver" is always sent. "tranId" is added only when lastTranId is non-empty.
     */
    public void getNotice(String groupId, String partyId, String noticeId, int newVer, String lastTranId, String content, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/" + noticeId;

        final Params opts = new Params();
        opts.add("ver", Integer.toString(newVer));
        if (!TextUtils.isEmpty(lastTranId)) {
            opts.add("tranId", lastTranId);
        }
        OnResponseListener responseHandler = new NoticeResponseListener(this, content, partyId, noticeId, callback, groupId, newVer, lastTranId);
        getRequest(urlSuff, Api.NoticeGet.class, opts, responseHandler);
    }

    public void getListNoticeReply(String noticeId, String partyId, String noticeReplySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/" + noticeId + "/replys";

        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", noticeReplySyncDt);
        OnResponseListener responseHandler = new NoticeReplySyncListener(this, callback, noticeId, partyId, noticeReplySyncDt);
        getRequest(urlSuff, Api.NoticeReplySync.class, opts, responseHandler);
    }

    public void getListScheduleReply(String scheduleId, String partyId, String scheduleReplySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/schedules/" + scheduleId + "/replys";

        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", scheduleReplySyncDt);
        OnResponseListener responseHandler = new ScheduleReplysSyncResponseHandler(this, callback, scheduleId, partyId, scheduleReplySyncDt);
        getRequest(urlSuff, Api.ScheduleReplysSync.class, opts, responseHandler);
    }

    public void getListTimelineReply(String timelineId, String partyId, String timelineReplySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/timelines/" + timelineId + "/replys";

        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", timelineReplySyncDt);
        OnResponseListener responseHandler = new TimelineReplySyncListener(this, callback, timelineId, partyId, timelineReplySyncDt);
        getRequest(urlSuff, Api.TimelineReplySync.class, opts, responseHandler);
    }

    public void getNoticeReply(String noticeId, String partyId, String replySyncDt, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/" + noticeId + "/replys";
        final Params opts = new Params();
        opts.add("party_id", partyId);
        opts.add("notice_reply_sync_dt", replySyncDt);
        OnResponseListener responseHandler = new NoticeReplyListener(this, callback, noticeId, partyId, replySyncDt);
        getRequest(urlSuff, Api.NoticeReplyGet.class, opts, responseHandler);
    }

    public void getNoticeReply(String replyId, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/notices/replys/" + replyId;
        OnResponseListener responseHandler = new NoticeReplyGetResponse(this, callback, replyId);
        getRequest(urlSuff, Api.NoticeReplyGet.class, null, responseHandler);
    }

    public void getOidriverCallLog(String tranId, final Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/oidriver-call-logs/" + tranId;
        OnResponseListener responseHandler = new OidriverCallLogListener(this, callback, tranId);
        getRequest(urlStr, Api.OidriverCallLogInfo.class, null, responseHandler);
    }

    /**
     * Blocking call, because Call.execute runs on the calling thread. Do not call it from the
     * Android main thread. Returns the message body data, or null on any failure, including an
     * IOException.
     */
    public Message getMessage(String msgId) {
        Call<Api.getMessage> call = apiInterface.getMessage(msgId);
        try {
            retrofit2.Response<Api.getMessage> response = call.execute();
            if (response == null || !response.isSuccessful()) {
                Result err = null;
                if (response.errorBody() != null) {
                    err = ErrorUtils.parseError(response);
                }
                int errCode = err != null ? err.getErrCode() : -1;
                // An error code of -7 triggers one token refresh and a single retry. Any other
                // error code returns null without a retry.
                if (errCode == -7) {
                    //reissue token
                    if (refreshToken() >= 0) {
                        // A Retrofit Call can be executed only once, so the retry needs a fresh
                        // copy.
                        call = call.clone();
                        response = call.execute();
                        // If the retry fails, the parsed error code is not used further and the
                        // method falls through to return null.
                        if (response == null || !response.isSuccessful()) {
                            err = null;
                            if (response.errorBody() != null) {
                                err = ErrorUtils.parseError(response);
                            }
                            errCode = err != null ? err.getErrCode() : -1;
                        } else {
                            return response.body() != null ? response.body().data : null;
                        }
                    }
                }
            } else {
                return response.body() != null ? response.body().data : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous variant that fetches the message body through the listener path.
     */
    public void getMessage(String msgId, final Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/messages/" + msgId + "/body";
        OnResponseListener responseHandler = new MessageFetchHandler(this, callback, msgId);
        getRequest(urlSuff, Api.getMessage.class, null, responseHandler);
    }

    /**
     * offset is sent only when it is 0 or greater, and limit only when it is above 0. For example,
     * offset 0 with limit 0 sends "offset=0" and no "limit". "only_succ" is always sent as "true"
     * or "false".
     */
    public void getOicallLog(String partyId, String startDt, String endDt, int offset, int limit,  boolean onlySucc, Callbacks.Callback2 callback) {
               HashMap<String, String> params = new HashMap<String, String>();
                params.put("start_dt", startDt);
                params.put("end_dt", endDt);
                if (offset > -1) {
                    params.put("offset", String.valueOf(offset));
                }
                if (limit > 0) {
                    params.put("limit", String.valueOf(limit));
                }
                params.put("only_succ", String.valueOf(onlySucc));

                enqueueCall(apiInterface.getOicallLog(partyId, params), new ApiCallback<Api.OicallLogInfo>() {
                    @Override
                    public void onSuccess(Api.OicallLogInfo oicallLogInfo) {
                        DataRepository.getInstance().saveOicallLogs(partyId, oicallLogInfo.data, callback);
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    /**
     * Same offset and limit rules as getOicallLog, without the success-only filter.
     */
    public void getOidriverCallLogsCaller(String startDt, String endDt, int offset, int limit, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("start_dt", startDt);
                params.put("end_dt", endDt);
                if (offset > -1) {
                    params.put("offset", String.valueOf(offset));
                }
                if (limit > 0) {
                    params.put("limit", String.valueOf(limit));
                }
                enqueueCall(apiInterface.getOidriverCallLogsCaller(params), new ApiCallback<Api.OidriverCallLogsInfo>() {
                    @Override
                    public void onSuccess(Api.OidriverCallLogsInfo logsInfo) {
                        // When data is null, nothing is saved and the callback gets (0, ""). Other
                        // methods in this class report an empty success as (0, null) or (0, 0), so
                        // callers must not assume a single shape.
                        if (logsInfo.data != null) {
                            DataRepository.getInstance().saveOidriverCallLogsCaller(logsInfo.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    /**
     * Callback3 variant of the same query. The listener receives the original paging values.
     */
    public void getOidriverCallLogsCaller(String startDt, String endDt, int offset, int limit, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/oidriver-call-logs/caller";
        final Params opts = new Params();
        opts.add("start_dt", startDt);
        opts.add("end_dt", endDt);
        if (offset > -1) {
            opts.add("offset", String.valueOf(offset));
        }
        if (limit > 0) {
            opts.add("limit", String.valueOf(limit));
        }
        OnResponseListener responseHandler = new CallLogsResponseHandler(this, callback, startDt, endDt, offset, limit);
        getRequest(urlStr, Api.OidriverCallLogsInfo.class, opts, responseHandler);
    }

    public void getOidrivers(Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.getOidrivers(), new ApiCallback<Api.OidriverCallerInfo>() {
            @Override
            public void onSuccess(Api.OidriverCallerInfo oidriverCallerInfo) {
                // Null data ends with (0, null) and no save.
                if (oidriverCallerInfo.data != null) {
                    DataRepository.getInstance().saveOidrivers(oidriverCallerInfo.data, callback);
                } else {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                }
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    public void getOidrivers(Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/accounts/oidrivers";
        OnResponseListener responseHandler = new OidriverCallerListener(this, callback);
        getRequest(urlStr, Api.OidriverCallerInfo.class, null, responseHandler);
    }

    public void getOidriversInfo(Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getOidriversInfo(), new ApiCallback<Api.OidriversInfo>() {
                    @Override
                    public void onSuccess(Api.OidriversInfo oidriversInfo) {
                        if (oidriversInfo.data != null) {
                            DataRepository.getInstance().saveOidriversInfo(oidriversInfo.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, null);
                            }
                        }
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getOidriversInfo(Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/accounts/oidrivers/info";
        OnResponseListener responseHandler = new OidriversInfoListener(this, callback);
        getRequest(urlStr, Api.OidriversInfo.class, null, responseHandler);
    }

    /**
     * Unlike the Callback3 overload, accountIds are passed to GroupUserDatas unfiltered.
     */
    public void getGroupUsers(String groupId, List<String> accountIds, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.postGroupUsersInfoMulti(groupId, new GroupUserDatas(accountIds)), new ApiCallback<Api.GroupUsers>() {
            @Override
            public void onSuccess(Api.GroupUsers groupUsers) {
                DataRepository.getInstance().saveGroupUsers(groupId, groupUsers.data, callback);
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Empty account ids are dropped before the request is built.
     */
    public void getGroupUsers(String groupId, List<String> accountIds, Callbacks.Callback3 callback) {
        String urlSuff = serverUrl + "/groups/" + groupId + "/users/info/multi";

        List<String> ids = new ArrayList<>();
        for (String accountId : accountIds) {
            if (!TextUtils.isEmpty(accountId)) {
                ids.add(accountId);
            }
        }
        // When no usable id remains, no request is sent and the callback gets (0, null, null).
        if (ids.isEmpty()) {
            if (callback != null) {
                callback.onDone(0, null, null);
            }
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray(ids);
            jsonBody.put("account_ids", jsonArray);
        } catch (JSONException e){
            e.printStackTrace();
        }

        // The listener receives the unfiltered accountIds, not the filtered list that was sent.
        GetGroupUser.send(urlSuff, 1, groupId, jsonBody.toString(), null, Api.GroupUsers.class, new GroupUsersListener2(this, callback, groupId, accountIds));
    }

    /**
     * Fetches caller data for a finished call. What happens depends on whether DBManager still
     * holds a transaction id.
     */
    public void getOicallLogCaller(String callId, String callTranID, Callbacks.Callback2 callback) {
        // An empty transaction id fails at once with code -100039, and no request is made.
        if (Utils.isEmpty(callTranID)) {
            if (callback != null) {
                callback.onDone(-1, -100039);
            }
            return;
        }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tran_id", callTranID);
                    // With no stored transaction id, caller info is saved directly.
                    if (Utils.isEmpty(DBManager.getInstance().getTranId(false))) {
                        saveCallerInfo(callId, params, callback);
                    } else {
                        // Otherwise the call end is reported first, and its result and message are
                        // passed on when the usage is saved. The order matters because the save
                        // step receives that outcome.
                        putOicallEnd(callId, callTranID, (result, errMsg)->{
                            saveUsageWithCallback(callId, params, callback, result, errMsg);
                        });
                    }
    }

    /**
     * A JSON failure is only logged, and the request is still posted with whatever body was built.
     */
    public void getPartysInfo(List<String> partyIds, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/parties/info/multi";

        JSONObject jsonBody = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray(partyIds);
            jsonBody.put("party_ids", jsonArray);
        } catch (JSONException e){
            e.printStackTrace();
        }
        PartysListCallback responseHandler = new PartysListCallback(this, callback, partyIds);
        postRequest(urlStr, Api.Partys.class, jsonBody.toString(), responseHandler);
    }

    /**
     * Parameter-to-key mapping as written: api goes to "tag", tag to "ref_id" and value to
     * "group_id". api is skipped only when null, so an empty api string is still sent. tag and
     * value are skipped when empty.
     */
    public void getPoint(String api, String tag, String value, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                if (api != null) {
                    params.put("tag", api);
                }
                if (!Utils.isEmpty(tag)) {
                    params.put("ref_id", tag);
                }
                if (!Utils.isEmpty(value)) {
                    params.put("group_id", value);
                }
                enqueueCall(apiInterface.getPoint(params), new ApiCallback<Api.PointInfo>() {
                    @Override
                    public void onSuccess(Api.PointInfo pointInfo) {
                        // The point data is handed straight to the callback without being stored.
                        if (callback != null) {
                            callback.onDone(0, pointInfo.data);
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getPolls(String tag, Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getPolls(tag), new ApiCallback<Api.PollData>() {
                    @Override
                    public void onSuccess(Api.PollData pollData) {
                        if (callback != null) {
                            callback.onDone(0, pollData.data);
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    /**
     * Callback3 variant. The tag is placed directly in the URL path.
     */
    public void getPolls(String tag, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/polls/" + tag;
        OnResponseListener responseHandler = new PollFetchHandler(this, callback, tag);
        getRequest(urlStr, Api.PollData.class, null, responseHandler);
    }

    /**
     * "dont_init_badge" is always sent as "true".
     */
    public void getPartyNews(String groupId, String syncDt, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("dont_init_badge", "true");
                params.put("news_sync_dt", syncDt);
                enqueueCall(apiInterface.getPartiesNews(groupId, params), new ApiCallback<Api.NewsInfo>() {
                    @Override
                    public void onSuccess(Api.NewsInfo newsInfo) {
                        if (newsInfo.data != null) {
                            DataRepository.getInstance().saveNews(groupId, newsInfo.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, 0);
                            }
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getPartyNews(String groupId, String syncDt, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/groups/" + groupId + "/parties/news";
        final Params opts = new Params();
        opts.add("dont_init_badge", "true");
        opts.add("news_sync_dt", syncDt);
        PartyNewsListener responseHandler = new PartyNewsListener(this, groupId, callback, syncDt);
        getRequest(urlStr, Api.PartyNews.class, opts, responseHandler);

    }
    public void getParties(String groupId, String syncDt, String invitationSyncDt, Callbacks.Callback2 callback) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("party_sync_dt", syncDt);
                params.put("invitation_sync_dt", invitationSyncDt);
                enqueueCall(apiInterface.getParties(groupId, params), new ApiCallback<Api.PartyInfos>() {
                    @Override
                    public void onSuccess(Api.PartyInfos partyInfos) {
                        // Null data skips the save and reports (0, 0).
                        if (partyInfos.data != null) {
                            DataRepository.getInstance().saveParties(groupId, partyInfos.data, callback);
                        } else {
                            if (callback != null) {
                                callback.onDone(0, 0);
                            }
                        }
                    }
                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getParkingSmsList(String carNo, Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getParkingSmsList(carNo), new ApiCallback<Api.ParkingSmsListResult>() {
                    @Override
                    public void onSuccess(Api.ParkingSmsListResult parkingSmsListResult) {
                        DataRepository.getInstance().saveParkingSmsList(carNo, parkingSmsListResult.data, callback);
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getParkingSms(String sms_id, Callbacks.Callback2 callback) {
                enqueueCall(apiInterface.getParkingSms(sms_id), new ApiCallback<Api.ParkingSmsResult>() {
                    @Override
                    public void onSuccess(Api.ParkingSmsResult parkingSmsResult) {
                        DataRepository.getInstance().saveParkingSMS(parkingSmsResult.data.row, callback);
                    }

                    @Override
                    public void onError(int result, String errMsg) {
                        if (callback != null) {
                            callback.onDone(-1, result);
                        }
                    }
                });
    }

    public void getParkingPhone(String carNo, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.getParkingPhone(carNo), new ApiCallback<Api.CarsInfo>() {
            @Override
            public void onSuccess(Api.CarsInfo parkingPhoneResult) {
                DataRepository.getInstance().saveCarList(carNo, parkingPhoneResult.data, callback);
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Expiry here uses Consts.EXPIRED_SYNC_DAY, while the Callback2 overload uses a fixed 180
     * days. An expired date sends an empty sync date and marks the fetch as full.
     */
    public void getHolidayTables(String regionCode, String syncDt, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/holiday-tables";
        final Params opts = new Params();

        boolean isAll = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String querySyncDt = isAll ? "" : syncDt;

        if (!TextUtils.isEmpty(regionCode)) {
            opts.add("region_code", regionCode);
        }
        opts.add("holiday_table_sync_dt", querySyncDt);

        // The listener gets the caller's original syncDt, not the cleared query value.
        HolidayTablesListener responseHandler = new HolidayTablesListener(this, isAll, callback, regionCode, syncDt);
        getRequest(urlStr, Api.HolidayTables.class, opts, responseHandler);
    }

    /**
     * An expired sync date over 180 days is replaced by "" in the query. isAll goes to
     * saveHolidayTables so the save knows the response is a full set.
     */
    public void getHolidayTables(String regionCode, String syncDt, Callbacks.Callback2 callback) {
        boolean isAll = DateUtil.isOverDay(syncDt, 180);
        syncDt = isAll ? "" : syncDt;

        HashMap<String, String> params = new HashMap<String, String>();
        if (!Utils.isEmpty(regionCode)) {
            params.put("region_code", regionCode);
        }
        params.put("holiday_table_sync_dt", syncDt);

        enqueueCall(apiInterface.getHolidayTables(params), new ApiCallback<Api.HolidayTables>() {
            @Override
            public void onSuccess(Api.HolidayTables holidayTables) {
                if (holidayTables.data != null) {
                    DataRepository.getInstance().saveHolidayTables(holidayTables.data, isAll, callback);
                } else {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                }
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Null data skips the save and reports (0, 0).
     */
    public void getGroups(String groupSyncDt, String invitationSyncDt, Callbacks.Callback2 callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_sync_dt", groupSyncDt);
        params.put("invitation_sync_dt", invitationSyncDt);
        enqueueCall(apiInterface.getGroups(params), new ApiCallback<Api.GroupInfos>() {
            @Override
            public void onSuccess(Api.GroupInfos groupInfos) {
                if (groupInfos.data != null) {
                    DataRepository.getInstance().saveGroups(groupInfos.data, callback);
                } else {
                    if (callback != null) {
                        callback.onDone(0, 0);
                    }
                }
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    public void getInvitations(String invitationSyncDt, Callbacks.Callback3 callback) {
        String urlStr = serverUrl + "/invitations";
        OnResponseListener responseHandler = new InvitationsListener(this, invitationSyncDt, callback);
        getRequest(urlStr, Api.Invitations.class, null, responseHandler);
    }

    /**
     * accountId is not sent to the server. It is only used to key the saved departments.
     */
    public void getOwnDepartments(String accountId, String departmentId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.getOwnDepartments(departmentId), new ApiCallback<Api.OwnDepartmentListInfo>() {
            @Override
            public void onSuccess(Api.OwnDepartmentListInfo ownDepartmentListInfo) {
                // The callback runs after the save finishes, but it always reports success with
                // the response data. The save's own result and message are not passed on.
                DataRepository.getInstance().saveOwnDepartments(accountId, ownDepartmentListInfo.data, (result, errMsg)->{
                    if (callback != null) {
                        callback.onDone(0, ownDepartmentListInfo.data);
                    }
                });
            }

            @Override
            public void onError(int result, String errMsg) {
                if (callback != null) {
                    callback.onDone(-1, result);
                }
            }
        });
    }

    /**
     * Exposes the shared Retrofit instance, so other code can build services with the same
     * configuration.
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }
}
