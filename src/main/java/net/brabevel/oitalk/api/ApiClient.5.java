package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.data.AccountDatas;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.api.volley.http.HttpExecutor;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.ApartmentSOSDB;
import net.brabevel.oitalk.database.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Both base URLs are read once when the class loads, and every request URL below is built from
     * these values.
     */
    private static String serverUrl = Consts.getServerUrl();
    private static String fidoServerUrl = Consts.getFidoServerUrl();

    /**
     * Named request parameters backed by ContentValues; adding the same name twice keeps only the
     * last value.
     */
    static public class Params {
        private ContentValues values;

        public Params() {
            values = new ContentValues();
        }

        public void add(String name, String value) {
            values.put(name, value);
        }

        public ContentValues items() {
            return values;
        }


    }

    Context context;
    private Retrofit retrofit;
    private APIInterface apiInterface;
    private HttpExecutor httpExecutor;
    private VolleyHttpExecutor volleyExecutor;

    public void findChatroom(String group_id, boolean inc_party_chat, String inc_chatrooms, String type, Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/find";

        Params params = new Params();
        // group_id and type are sent only when not empty. ver is always 0, and party is always
        // sent as "true" or "false".
        if (!TextUtils.isEmpty(group_id)) params.add("group_id", group_id);
        params.add("ver", Integer.toString(0));

        if (!TextUtils.isEmpty(type)) params.add("type", type);
        params.add("party", inc_party_chat ? "true" : "false");
        params.add("members", inc_chatrooms);


        getRequest(url, Api.Chatrooms.class, params,
                new ChatroomListResponse(this, callback, group_id, inc_party_chat, inc_chatrooms, type));

    }


    public void findEmail(String real_name, String mobi_e164, Callbacks.Callback2 callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null name is sent as an empty string and other names are trimmed. The Callback3
            // overload below sends real_name unchanged.
            jsonObject.put("real_name", (real_name == null) ? "" : real_name.trim());
            // Android's JSONObject.put removes the key when the value is null, so a null number is
            // left out of the body.
            jsonObject.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.Emails> call = apiInterface.postAccountsEmail(createRequestBodyForJson(jsonObject));
        ApiCallback<Api.Emails> data = new ApiCallback<Api.Emails>() {
            @Override
            public void onSuccess(Api.Emails response) {
                // data may be null; the callback then gets a null account list with code 0.
                Api.Emails.Data data = response.data;
                if (callback != null)
                    callback.onDone(0, (data != null) ? data.accounts : null);
            }

            @Override
            public void onError(int code, String reason) {
                // Errors report -1 with the server code as the second argument.
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.Emails> cb = data;
        call.enqueue(cb);
    }

    public void findEmail(String real_name, String mobi_e164, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/email";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("real_name", real_name);
            jsonObject.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
        }

        postRequest(url, Api.Emails.class, jsonObject.toString(),
                new FindEmailCallback(this, callback, real_name, mobi_e164));
    }

    public void findEmailByCode(String code_id, String auth_call_tran_id, String mobi_e164, Callbacks.Callback2 callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth_call_tran_id", auth_call_tran_id);
            jsonObject.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.Emails> call = apiInterface.postAccountsEmailCodes(code_id, createRequestBodyForJson(jsonObject));
        call.enqueue(new ApiCallback<Api.Emails>() {
            @Override
            public void onSuccess(Api.Emails response) {
                // Same result shape as findEmail: 0 with the account list, or -1 with the error
                // code.
                Api.Emails.Data data = response.data;
                if (callback != null)
                    callback.onDone(0, (data != null) ? data.accounts : null);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        });
    }

    public void fiodTransactionSend(String transactionId, String auth_result, Callbacks.Callback3 callback) {
        // Posts straight to the FIDO server URL with no path added, not to serverUrl.
        String url = fidoServerUrl;

        JSONObject jsonObject = new JSONObject();

        try {
            // Empty values are left out of the body entirely instead of being sent as empty
            // strings.
            if (!TextUtils.isEmpty(transactionId)) jsonObject.put("tranId", transactionId);
            if (!TextUtils.isEmpty(auth_result)) jsonObject.put("authResult", auth_result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest(url, Api.SendFidoResult.class, jsonObject.toString(), new TransactionIdListener(this, callback, transactionId, auth_result));
    }

    public void freeBoardFileAdd(String group_id, String account_id, String timeline_id, String file, String thumbnail, String orig_file, String filename, boolean is_last, Callbacks.Callback3 callback) {

        String url = serverUrl + "/timelines/" + timeline_id + "/files";
        // Whether the group is B2C decides which file gives the reported size and whether the
        // preview file is uploaded.
        boolean isB2C = Group.isB2C(group_id);

        JSONObject jsonObject = new JSONObject();
        try {
            int whs[];

            // B2C reads the size only from file; if file is empty, width and height go out as 0.
            if (isB2C) {

                if (TextUtils.isEmpty(file)) {
                    whs = null;
                } else {
                    whs = getMediaSize(file);
                }
            } else {
                // For other groups the original file is preferred for size, with file as the
                // fallback.
                if (!TextUtils.isEmpty(orig_file)) {
                    whs = getMediaSize(orig_file);
                } else {
                    whs = getMediaSize(file);
                }
            }
            // A missing size is sent as 0 rather than leaving the keys out.
            jsonObject.put("width", whs != null ? whs[0] : 0);
            jsonObject.put("height", whs != null ? whs[1] : 0);

            if (!TextUtils.isEmpty(thumbnail)) {
                int[] w_h = ImageUtil.getBitmapOfSize(thumbnail);
                jsonObject.put("thumb_width", w_h[0]);
                jsonObject.put("thumb_height", w_h[1]);
            }
            // is_last goes to the server as done_all, and is also handed to the save handler.
            jsonObject.put("done_all", is_last);
        } catch (JSONException e) {
        }

        Params params = new Params();
        // The size JSON travels as a multipart form field named "data", not as the request body.
        params.add("data", jsonObject.toString());


        Debug.trace("+++++ json data = " + jsonObject.toString());

        String previewPath = file;
        if (!isB2C && !TextUtils.isEmpty(orig_file) && FileUtil.isVideoFile(orig_file)) { // B2B 그룹의 비디오 파일이면 file 경로를 보내지 않는다
            previewPath = "";
        }
        // The third slot carries orig_file here, while freeBoardReplyFileAdd passes filename in
        // the same position.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(previewPath, thumbnail, orig_file);
        TimelineFileSaveHandler listener = new TimelineFileSaveHandler(this,
                group_id, account_id, timeline_id, filename, isB2C, thumbnail, orig_file, file, callback, is_last);
        multipartRequest(url, Api.FreeBoardFileInfos.class, null, params, null, fileData, null, listener);
    }

    public void freeBoardMapAdd(String timelineId, String center, int zoom, String map_type, String place_search,
                                Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/" + timelineId + "/maps";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("center", center);
            jsonObject.put("zoom", zoom);
            jsonObject.put("mapType", map_type);
            jsonObject.put("place_search", place_search);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String body = jsonObject.toString();

        // The listener keeps the original map arguments alongside the callback.
        FreeBoardEditListener listener = new FreeBoardEditListener(this, callback, timelineId, center, zoom, map_type, place_search);

        postRequest(url, Api.FreeBoardEdit.class, body, listener);
    }

    public void freeBoardReplyFileAdd(String group_id, String account_id, String timeline_id, String reply_id,
                                      String file, String thumbnail, String filename,
                                      Callbacks.Callback3 callback) {

        String url = serverUrl + "/timelines/replies/" + reply_id + "/files";

        JSONObject jsonObject = new JSONObject();
        try {
            // Width, height and thumbnail size keys are only included for paths that are not
            // empty; nothing defaults them to 0.
            if (!TextUtils.isEmpty(file)) {
                int[] xy = ImageUtil.getBitmapOfSize(file);
                jsonObject.put("width", xy[0]);
                jsonObject.put("height", xy[1]);
            }
            if (!TextUtils.isEmpty(thumbnail)) {
                int[] xy = ImageUtil.getBitmapOfSize(thumbnail);
                jsonObject.put("thumb_width", xy[0]);
                jsonObject.put("thumb_height", xy[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", jsonObject.toString());
        // The reply upload sends file, thumbnail and filename together with the "data" field.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(file, thumbnail, filename);
        ReplyFileResponseListener listener = new ReplyFileResponseListener(this,
                file, thumbnail, callback, group_id, account_id, timeline_id, reply_id, filename);

        multipartRequest(url, Api.TimelineReplyFileinfo.class, null, params, null, fileData, null, listener);
    }

    public void freeBoardReplyMapAdd(String freeBoard_reply_id, String center, int zoom, String map_type, String place_search,
                                     Callbacks.Callback3 callback) {
        String url = serverUrl + "/timelines/replys/" + freeBoard_reply_id + "/maps";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("center", center);
            jsonObject.put("zoom", zoom);
            jsonObject.put("mapType", map_type);
            jsonObject.put("place_search", place_search);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String body = jsonObject.toString();

        // Same body as freeBoardMapAdd, posted to the reply's map path.
        FreeBoardReplyMapAddCallback listener = new FreeBoardReplyMapAddCallback(this, callback, freeBoard_reply_id, center, zoom, map_type, place_search);
        postRequest(url, Api.FreeBoardTimelineReply.class, body, listener);
    }

    /**
     * Blocking call: Retrofit's execute() runs on the calling thread, so this must be called off
     * the Android main thread. It returns null on any failure, including an IOException.
     */
    public Account getAccount(String id) {
        Call<Api.AccountInfo> call = apiInterface.getAccount(id);
        Response<Api.AccountInfo> response = null;
        try {
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                return (response.body() != null) ? response.body().data : null;
            } else {
                Result error = null;
                if (response.errorBody() != null) {
                    error = ErrorUtils.parseError(response);
                }
                int errCode = (error != null) ? error.getErrCode() : -1;
                // -7 triggers a token refresh and one retry. A Retrofit Call can be executed only
                // once, so the retry goes through clone(). If the refresh returns a negative
                // value, this returns null without retrying.
                if (errCode == -7) {
                    int n = refreshToken();
                    if (n < 0) return null;
                    response = call.clone().execute();
                    if (response != null && response.isSuccessful()) {
                        Account info = (response.body() != null) ? response.body().data : null;
                        if (info != null) {
                            // Only the retried response is written to AccountDB here; a first-try
                            // success returns without storing.
                            AccountDB.getInstance().add(info, true);
                        }
                        return info;
                    } else {
                        error = null;
                        if (response.errorBody() != null) {
                            error = ErrorUtils.parseError(response);
                        }
                        errCode = (error != null) ? error.getErrCode() : -1;
                        // On the retry path, -3 records the id as unknown, the same as on the
                        // first try below.
                        if (errCode == -3) {  // 존재하지 않는 사용자 id
                            AccountDB.getInstance().insertUnknownId(id, true);
                        }
                    }

                } else if (errCode == -3) {  // 존재하지 않는 사용자 id
                    AccountDB.getInstance().insertUnknownId(id, true);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void getAccount(String id, Callbacks.Callback2 callback) {
        Call<Api.AccountInfo> call = apiInterface.getAccount(id);

        ApiCallback<Api.AccountInfo> data = new ApiCallback<Api.AccountInfo>() {

            @Override
            public void onSuccess(Api.AccountInfo response) {
                Account info = response.data;
                if (info != null) {
                    // A non-null account is saved first, and saveAccount reports to the callback.
                    // A response with no data reports (0, 0).
                    DataRepository.getInstance().saveAccount(info, callback);
                } else {
                    if (callback != null)
                        callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int code, String reason) {
                // -3 marks the id as unknown, and the callback still gets the error.
                if (code == -3) {  // 존재하지 않는 사용자 id
                    AccountDB.getInstance().insertUnknownId(id, false);
                }
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.AccountInfo> cb = data;
        enqueueCall(call, cb);
    }

    public void getAccount(String id, Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/" + id;
        // The Callback3 variant goes through getRequest with no query parameters.
        getRequest(url, Api.AccountInfo.class, null, new AccountListener(this, callback, id));
    }

    public void getAccountBlocks(int offset, int limit, String sync_dt, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));
        map.put("sync_dt", sync_dt);

        Call<Api.AccountBlocksResult> call = apiInterface.getAccountBlocks(map);
        ApiCallback<Api.AccountBlocksResult> data = new ApiCallback<Api.AccountBlocksResult>() {
            // extra is unboxed straight to boolean, so saveAccountBlocks must pass a non-null
            // Boolean. false means more rows remain and asks for the next page; true ends paging
            // and reports success once.
            private void continueSync(int _limit, String sync_dt, Callbacks.Callback2 callback, int off, Object extra) {
                if (!(Boolean) extra) {
                    // The next page starts at the offset handed back by saveAccountBlocks plus the
                    // limit, e.g. offset 0 and limit 50 give 50, then 100. Recursion ends only
                    // when extra is true.
                    getAccountBlocks(off + _limit, _limit, sync_dt, callback);
                    return;
                }
                if (callback == null) return;
                callback.onDone(0, null);
            }

            @Override
            public void onSuccess(Api.AccountBlocksResult response) {
                // The lambda's offset parameter shadows the method's offset; continueSync gets the
                // value that saveAccountBlocks hands back.
                DataRepository.getInstance().saveAccountBlocks(offset, response.data, (offset, extra) -> {
                    continueSync(limit, sync_dt, callback, offset, extra);
                });
            }

            @Override
            public void onError(int code, String reason) {
                // An error ends paging at whichever page failed; rows saved from earlier pages
                // stay saved.
                if (callback == null) return;
                callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.AccountBlocksResult> cb = data;
        enqueueCall(call, cb);
    }

    public void getAccountInfoMulti(HashSet<String> accountIds, Callbacks.Callback2  callback) {
        // The id set is copied into a list for the request; the set itself is handed to
        // saveAccounts.
        Call<Api.AccountInfos> call = apiInterface.postAccountInfoMulti(
                new AccountDatas("2", new ArrayList<>(accountIds), ""));


        enqueueCall(call, new ApiCallback<Api.AccountInfos>() {
            @Override
            public void onSuccess(Api.AccountInfos response) {
                List<Account> accounts = (response.data != null) ? response.data.accounts : null;
                if (accounts != null)
                    DataRepository.getInstance().saveAccounts(accounts, accountIds, callback);
            }

            @Override
            public void onError(int code, String reason) {
            }

        });

    }

    public void getAccounts(List<String> accountIds, Callbacks.Callback3 callback) {

        String url = serverUrl + "/accounts/info/multi";

        // Empty ids and the literal strings "null" and "NULL" are dropped before the request.
        List<String> ids = new ArrayList<>();
        for (String id : accountIds) {
            if (TextUtils.isEmpty(id)) continue;
            if (id.equals("null") || id.equals("NULL")) continue;
            ids.add(id);
        }
        // With nothing left to ask for, the callback gets (0, null, null) at once and no request
        // is sent.
        if (ids.isEmpty()) {
            if (callback != null)
                callback.onDone(0, null, null);

            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account_ids", new JSONArray(ids));
            jsonObject.put("ver", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback receives both the caller's list and the filtered list, so results can be
        // matched against either.
        GetAccount.send(url, 1, jsonObject.toString(), null,
                ids, Api.AccountInfos.class, new GetAccountsCallback(this, callback, accountIds, ids));
    }



    public void getAdss(String group_id, int offset, int limit, String category, boolean important, boolean except_all_zone, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        map.put("offset", "" + offset);
        map.put("lmit", "" + limit);
        map.put("category", category);
        map.put("only_important", important ? "true" : "false");
        map.put("except_all_zone", except_all_zone ? "true" : "false");

        Call<Api.AdsListResult> call = apiInterface.getAdss(map);
        ApiCallback<Api.AdsListResult> data = new ApiCallback<Api.AdsListResult>() {
            @Override
            public void onSuccess(Api.AdsListResult response) {
                if (callback != null)
                    callback.onDone(0, null);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.AdsListResult> cb = data;
        enqueueCall(call, cb);
    }

    public void getApartmentSOSs(String group_id, String occupation, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        map.put("category", occupation);

        Call<Api.ApartmentSOSListResult> call = apiInterface.getApartmentSOSs(map);
        ApiCallback<Api.ApartmentSOSListResult> data = new ApiCallback<Api.ApartmentSOSListResult>() {
            private static void showRows(List rows, Callbacks.Callback2 callback, int code) {
                // Cached rows count as success. With no cached rows, the server's error code is
                // reported as -1.
                if (!rows.isEmpty()) {
                    if (callback != null)
                        callback.onDone(0, rows);

                } else { // 기존 데이터가 없을때 에러처리해준다
                    if (callback != null)
                        callback.onDone(-1, code);
                }
            }

            // Reads the cached rows on the disk IO executor, then hands them to the callback on
            // the main thread.
            private static void loadFromCache(String group_id, String occupation, Callbacks.Callback2 callback, int code) {
                List rows = ApartmentSOSDB.getInstance().gets(group_id, occupation);
                AppExecutors.getInstance().getMainThreadExecutor().execute(() -> {
                    showRows(rows, callback, code);
                });
            }

            @Override
            public void onSuccess(Api.ApartmentSOSListResult response) {
                // rows may be null here when the response has no data; saveApartmentSOSs receives
                // it as is.
                List<ApartmentSOS> rows = (response != null && response.data != null) ? response.data.rows : null;
                DataRepository.getInstance().saveApartmentSOSs(group_id, occupation, rows, callback);

            }

            @Override
            public void onError(int code, String reason) { // 실패하면 저장된 데이터를 불러온다
                // The database read is moved to the disk IO executor so it does not run on the
                // thread that delivers the error.
                AppExecutors.getInstance().getDiskIOExecutor().execute(() -> {
                    loadFromCache(group_id, occupation, callback, code);
                });
            }
        };
        final ApiCallback<Api.ApartmentSOSListResult> cb = data;
        enqueueCall(call, cb);
    }

    public APIInterface getApiInterface() {
        return apiInterface;
    }

    public void getAptMoreInfoBadge(String group_id, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        Call<Api.AptMoreInfoBadge> call = apiInterface.getAptMoreInfoBadge(map);
        ApiCallback<Api.AptMoreInfoBadge> cb = new ApiCallback<Api.AptMoreInfoBadge>() {
            @Override
            public void onSuccess(Api.AptMoreInfoBadge response) {
                if (callback != null)
                    callback.onDone(0, response.data != null && response.data.badge);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        enqueueCall(call, cb);
    }

    /**
     * Blocking, like getAccount(String): it must run off the main thread, and it returns null on
     * every failure path. The account id comes from MyAccount, not from a parameter.
     */
    public Api.Badges.Data getBadges(String oidriver_caller) {

        HashMap<String, String> map = new HashMap<>();
        map.put("ver", "1");

        if (!Utils.isEmpty(oidriver_caller))
            map.put("oidriver_caller_id", oidriver_caller);

        Call<Api.Badges> call = apiInterface.getBadges(MyAccount.getInstance().getId(), map);
        Response<Api.Badges> response = null;
        try {
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                return (response.body() != null) ? response.body().data : null;

            } else {
                Result error = null;
                if (response.errorBody() != null) {
                    error = ErrorUtils.parseError(response);
                }
                int errCode = (error != null) ? error.getErrCode() : -1;
                // Only -7 gets a token refresh and a single retry through clone(); any other error
                // code returns null straight away.
                if (errCode == -7) {
                    int n = refreshToken();
                    if (n < 0) return null;
                    response = call.clone().execute();
                    if (response != null && response.isSuccessful()) {
                        return (response.body() != null) ? response.body().data : null;
                    } else {
                        error = null;
                        if (response.errorBody() != null) {
                            error = ErrorUtils.parseError(response);
                        }
                        if (error != null) {
                            error.getErrCode();
                        }
                    }
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getBadges(String account_id, String oidriver_caller_id, Callbacks.Callback3 callback) {

        String url = serverUrl + "/accounts/" + account_id + "/badges";

        Params params = new Params();
        // ver is always 1; oidriver_caller_id is added only when not empty.
        params.add("ver", "1");

        if (!TextUtils.isEmpty(oidriver_caller_id))
            params.add("oidriver_caller_id", oidriver_caller_id);

        getRequest(url, Api.Badges.class, params, new BadgesListener2(this, callback, account_id, oidriver_caller_id));
    }

    public void getBoardList(String group_id, String board_sync_dt, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + group_id + "/boards";

        Params params = new Params();
        params.add("board_sync_dt", board_sync_dt);

        getRequest(url, Api.Boards.class, params, new BoardListListener(this, group_id, board_sync_dt, callback));
    }

    public void getBoards(String group_id, String sync_dt, Callbacks.Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("board_sync_dt", sync_dt);


        Call<Api.BoardInfos> call = apiInterface.getBoards(group_id, map);
        enqueueCall(call, new ApiCallback<Api.BoardInfos>() {
            @Override
            public void onSuccess(Api.BoardInfos response) {
                // An empty sync date is passed to saveBoards as true, so it can tell a full list
                // from an incremental one.
                DataRepository.getInstance().saveBoards(group_id, response.data, Utils.isEmpty(sync_dt), callback);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);

            }
        });

    }

    public void getByEmployeePhone(String employee_phone_e164_or_code, Callbacks.Callback2 callback) {

        HashMap<String, String> map = null;
        // With a null argument the map stays null and no query entry is built.
        if (employee_phone_e164_or_code != null) {
            map = new HashMap<>();
            map.put("employee_phone_e164_or_code", employee_phone_e164_or_code);
        }

        Call<Api.EmployeeAndOidriverAreasInfo> call = apiInterface.getByEmployeePhone(map);
        ApiCallback<Api.EmployeeAndOidriverAreasInfo> cb = new ApiCallback<Api.EmployeeAndOidriverAreasInfo>() {
            @Override
            public void onSuccess(Api.EmployeeAndOidriverAreasInfo response) {
                if (callback != null)
                    callback.onDone(0, response.data);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        enqueueCall(call, cb);
    }

    public void getCategories(String group_id, String sync_dt, Callbacks.Callback2 callback) {
        // When isOverDay reports sync_dt past the 180 limit, an empty category_sync_dt is sent,
        // and saveCategories is told through is_sync_data.
        boolean is_sync_data = DateUtil.isOverDay(sync_dt, 180);
        sync_dt = is_sync_data ? "" : sync_dt;

        HashMap<String, String> map = new HashMap<>();
        map.put("category_sync_dt", sync_dt);

        Call<Api.CategoryInfos> call = apiInterface.getCategories(group_id, map);
        ApiCallback<Api.CategoryInfos> data = new ApiCallback<Api.CategoryInfos>() {
            @Override
            public void onSuccess(Api.CategoryInfos response) {
                DataRepository.getInstance().saveCategories(group_id, "", is_sync_data, response.data, callback);
            }

            @Override
            public void onError(int code, String reason) {
                if (callback != null)
                    callback.onDone(-1, code);
            }
        };
        final ApiCallback<Api.CategoryInfos> cb = data;
        enqueueCall(call, cb);
    }

}
