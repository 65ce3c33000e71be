package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.text.TextUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.GroupUserDatas;
import net.brabevel.oitalk.chat.api.GetChatMessage;
import net.brabevel.oitalk.database.DataRepository;
import net.brabevel.oitalk.database.OicallDB;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {



    /**
     * This is a thin wrapper over ContentValues; adding a key that already exists replaces its
     * earlier value.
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
     * This is read once when the class loads. A later change in what Consts.getServerUrl() returns
     * is not seen by the URL-built requests below.
     */
    private static String serverUrl;
    static {
        serverUrl = Consts.getServerUrl();
    }

    /**
     * The Callback3 overloads build URLs from serverUrl and go through getRequest with listener
     * objects. The Callback2 overloads go through apiInterface and enqueueCall.
     */
    private VolleyHttpExecutor volleyExecutor;
    private APIInterface apiInterface;

    public void getChatMessage(String group_id, String room_id, String chat_id, final Callbacks.Callback3 callback) {

        final String url = serverUrl + "/chatrooms/chat/" + chat_id;

        Params params = new Params();
        params.add("group_id", group_id);
        params.add("room_id", room_id);
        params.add("chat_id", chat_id);

        GetChatMessage.send(url, "", params, Api.ChatInfo.class, new GetChatMessage.Callback() {
            @Override
            public void onSendProgress(float progress) {

            }

            @Override
            public void onSendComplete(Result result) {
                Chat chat = null;
                Api.ChatInfo chatInfo = (Api.ChatInfo)result;
                if(chatInfo != null) {
                    // The first row is taken as the requested message. chat stays null when the
                    // result itself is null.
                    chat = (Chat) chatInfo.getRows().get(0);
                }

                // Completion always reports code 0, even when chat is null, so callers must
                // null-check the chat. Errors report (-1, errorcode, message) and a cancel reports
                // (-1, -1, "").
                if(callback != null) callback.onDone(0, chat, (String)null);
            }

            @Override
            public void onSendError(int errorcode, String errorMessage) {
                if(callback != null) {
                    callback.onDone(-1, errorcode, errorMessage);
                }
            }

            @Override
            public void onSendCanceled() {
                if(callback != null) {
                    callback.onDone(-1, -1, "");
                }
            }
        });
    }

    public void getChatMessages(String group_id, String room_id, String last_id, String sync_dt, boolean includeOwner, String jsonData, Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + room_id + "/chat";
        boolean isOver = DateUtil.isOverDay(sync_dt, Consts.EXPIRED_SYNC_DAY);
        String syncDt = sync_dt;
        String lastId = last_id;
        // If sync_dt is older than Consts.EXPIRED_SYNC_DAY, both the sync date and last_id are
        // cleared so the request asks for everything. The listener still receives the original
        // last_id and sync_dt together with isOver.
        if(isOver) {
            syncDt = "";
            lastId = "";
        }

        Params params = new Params();
        if(!TextUtils.isEmpty(null))
            params.add("ver", null);

        params.add("last_id", lastId);
        params.add("sync_dt", syncDt);

        ChatMessagesListener responseListener = new ChatMessagesListener(this, isOver, group_id, room_id, includeOwner,
                jsonData, callback, last_id, sync_dt);

        getRequest(url, Api.ChatInfos.class, params, responseListener);
    }

    public void getChatReadState(String chatId, boolean withMemberInfo, final Callbacks.Callback2 callback) {
        Map<String, String> opts = new HashMap<>();
        // The flag is sent as the literal string "true" or "false".
        opts.put("with_member_info", withMemberInfo ? "true" : "false");
        Call<Api.ChatReadStateInfo> call = apiInterface.chatReadState(chatId, opts);
        enqueueCall(call, new ApiCallback<Api.ChatReadStateInfo>() {
            @Override
            public void onSuccess(Api.ChatReadStateInfo readState) {
                if(callback == null) return;
                callback.onDone(0, readState.data);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    public void getChatroomMembers(String groupId, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" +
                groupId + "/members";

        ChatroomMembersListener responseListener =
                new ChatroomMembersListener(this, callback, groupId);

        getRequest(url, Api.ChatroomMemberInfos.class, null, responseListener);
    }

    public void getChatroomPropMulti(String groupId, String propName, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" +
                groupId + "/prop";

        Params params = new Params();
        params.add("names", propName);

        ChatroomsResponseHandler responseListener =
                new ChatroomsResponseHandler(this, callback, groupId, propName);

        getRequest(url, Api.ChatroomInfo.class, params, responseListener);
    }

    public void getChatroomProperty(String groupId, final String propName, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" +
                groupId + "/prop/" + propName;

        ChatroomPropertyListener responseListener =
                new ChatroomPropertyListener(this, callback, groupId, propName);

        getRequest(url, Api.ChatroomInfo.class, null, responseListener);
    }

    public void getChatroomPropertys(String groupId, String propName, final Callbacks.Callback2 callback) {

        Map<String, String> opts = new HashMap<>();
        opts.put("names", propName);
        Call<Api.ChatroomInfo> call = apiInterface.getChatroomPropertys(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.ChatroomInfo >() {
            @Override
            public void onSuccess(Api.ChatroomInfo chatroomInfo) {
                if(callback != null) callback.onDone(0, chatroomInfo.data);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    /**
     * This variant puts names into the URL query string itself and passes null params, while the
     * Callback2 overload sends it through the Retrofit options map.
     */
    public void getChatroomPropertys(String groupId, String propName, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/chatrooms/" + groupId + "/prop?names=" + propName;

        ChatroomListener responseListener =
                new ChatroomListener(this, callback, groupId, propName);

        getRequest(url, Api.ChatroomInfo.class, null, responseListener);
    }

    public void getChatrooms(String groupId, String sync_dt, final Callbacks.Callback2 callback) {
        // A sync date more than 180 days old is cleared so the request is not incremental.
        // childOver carries that decision on to saveChatrooms.
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true)
            sync_dt = "";
        // These final copies let the anonymous callback capture the values.
        final boolean childOver = isOver;
        Map<String, String> options = new HashMap<>();
        final String _groupId = groupId;
        options.put("group_id",_groupId);
        options.put("ver", Integer.toString(0));
        options.put("sync_dt", sync_dt);

        Call<Api.ChatroomInfos> call = apiInterface.getChatrooms(options);
        enqueueCall(call, new ApiCallback<Api.ChatroomInfos >() {

            // This ignores the code and object the repository passes back. It always reports 0
            // with the chat rooms as received from the server.
            private static void sendChatrooms(Callbacks.Callback2 callback, Api.ChatroomInfos.Data data, int code, Object obj) {
                if(callback != null) callback.onDone(0, data.chat_rooms);
            }

            @Override
            public void onSuccess(Api.ChatroomInfos chatroomInfos) {
                if(chatroomInfos.data != null) {
                    Api.ChatroomInfos.Data data = chatroomInfos.data;
                    DataRepository.getInstance().saveChatrooms(_groupId, data, childOver,
                            (code, obj) -> sendChatrooms(callback, data, code, obj));
                } else {
                    if(callback == null) return;
                    // A response without data still counts as success and is reported as (0, 0).
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getChats(String groupId, String roomId, String last_id, String sync_dt, boolean includeOwner, String mention_users, final Callbacks.Callback2 callback) {
        // This passes a null ver, so no "ver" option is sent.
        getChats(groupId, roomId, last_id, sync_dt, null, includeOwner, mention_users, callback);
    }

    public void getChats(String groupId, final String roomId, String last_id, String sync_dt, String ver, boolean includeOwner, String mention_users, final Callbacks.Callback2 callback) {
        // This is the same 180-day reset as in getChatrooms; childOver goes on to saveChats.
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true)
            sync_dt = "";
        final boolean childOver = isOver;
        Map<String, String> options = new HashMap<>();
        final String _groupId = groupId;
        final boolean _includeOwner = includeOwner;
        final String _mention_users = mention_users;
        if(!Utils.isEmpty(ver))
            options.put("ver", ver);
        options.put("last_id", last_id);
        options.put("sync_dt", sync_dt);

        Call<Api.ChatInfos> call = apiInterface.getChats(roomId, options);
        enqueueCall(call, new ApiCallback<Api.ChatInfos >() {

            @Override
            public void onSuccess(Api.ChatInfos chatInfos) {
                // chatInfos.data is passed on without a null check. saveChats gets the caller's
                // callback and is the one that reports completion.
                DataRepository.getInstance().saveChats(_groupId, roomId, _includeOwner, _mention_users, chatInfos.data, childOver, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    /**
     * Every call builds a new OkHttpClient and Retrofit, so keep the returned instance instead of
     * calling this per request. Every request passes through addTokenHeader and has 30-second
     * connect, read and write timeouts. When Utils.isEmpty(baseUrl) holds, Config.getServerUrl()
     * is used, which is a different source from the serverUrl field read from Consts.
     */
    public synchronized Retrofit getClient(String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(chain -> addTokenHeader(chain))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Utils.isEmpty(baseUrl) ? Config.getServerUrl() : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    public void getDepartmentNames(String groupId, String sync_dt, final Callbacks.Callback2 callback) {
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true) {
            sync_dt = "";
        }
        final boolean childOver = isOver;
        Map<String, String> opts = new HashMap<>();
        // The department endpoints name their sync date department_sync_dt.
        opts.put("department_sync_dt", sync_dt);

        Call<Api.DepartmentNameListInfo> call = apiInterface.getDepartmentNames(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.DepartmentNameListInfo >() {

            @Override
            public void onSuccess(Api.DepartmentNameListInfo result) {
                // Missing data is reported here as (0, 0), while getDepartments reports (0, null),
                // so each caller must handle its own form.
                if(result.data == null) {
                    if(callback != null) callback.onDone(0, 0);
                    return;
                }
                DataRepository.getInstance().saveDepartmentNames(groupId, result.data.rows,
                        result.data.sync_dt, childOver, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getDepartments(String groupId, String sync_dt, final Callbacks.Callback2 callback) {
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        if(isOver == true) {
            sync_dt = "";
        }
        final boolean childOver = isOver;
        Map<String, String> opts = new HashMap<>();
        opts.put("department_sync_dt", sync_dt);

        Call<Api.DepartmentListInfo> call = apiInterface.getDepartments(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.DepartmentListInfo >() {
            private static void sendDepartments(Callbacks.Callback2 callback, Api.DepartmentListInfo info, int code, Object obj) {
                if(callback == null) return;
                callback.onDone(0, info.data);
            }

            @Override
            public void onSuccess(Api.DepartmentListInfo departmentListInfo) {
                if(departmentListInfo.data == null) {
                    if(callback != null) callback.onDone(0, null);
                    return;
                }
                Api.DepartmentListInfo.Data data = departmentListInfo.data;
                // After saving, the callback gets the server's data, not whatever the repository
                // passes to its completion.
                DataRepository.getInstance().saveDepartments(groupId, data.departments, data.group_user_count, data.sync_dt,
                        childOver, (code, o) -> sendDepartments(callback, departmentListInfo, code, o));
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getEmployeeAndOidriverAreas(String employeePhoneCode, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/oidriver_areas/by_employee_phone";

        // With a null phone code, no params object is sent at all rather than an empty value.
        Params params = null;
        if(employeePhoneCode != null) {
            params = new Params();
            params.add("employee_phone_e164_or_code", employeePhoneCode);
        }

        EmployeeAreasResponse responseListener =
                new EmployeeAreasResponse(this, callback, employeePhoneCode);

        getRequest(url, Api.EmployeeAndOidriverAreasInfo.class, params, responseListener);
    }

    public void getFreeBoardReply(String freeBoardReplyId, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/timelines/" +
                        "replys/" + freeBoardReplyId;

        FreeBoardReplyListener responseListener =
                new FreeBoardReplyListener(this, callback, freeBoardReplyId);

        getRequest(url, Api.FreeBoardReplyGet.class, null, responseListener);
    }

    public void getFreeBoardReplyList(String freeBoardId, String groupId, String sync_dt, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/timelines/" +
                freeBoardId + "/replys";

        Params params = new Params();
        params.add("party_id", groupId);
        params.add("timeline_sync_dt", sync_dt);

        FreeBoardReplyListListener responseListener =
                new FreeBoardReplyListListener(this, callback, freeBoardId, groupId, sync_dt);

        getRequest(url, Api.FreeBoardReplyListGet.class, params, responseListener);
    }

    public void getGoogleMapsStaticUrl(String latlong, float zoom, final Callbacks.Callback2 callback) {
        // A JSONException is only printed. The request still goes out with whatever fields were
        // put before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("center", latlong);
            json.put("zoom", zoom);
            json.put("lan", DeviceUtil.getLan(App.getAppContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<Api.StaticUrlInfo> call = apiInterface.postGoogleMapsStaticUrl(createRequestBodyForJson(json));
        enqueueCall(call, new ApiCallback<Api.StaticUrlInfo>() {
            @Override
            public void onSuccess(Api.StaticUrlInfo staticUrlInfo) {
                if(staticUrlInfo.data != null) {
                    Debug.trace("******* static url = " + staticUrlInfo.data.url);
                }
                if(callback == null) return;
                // A missing data block yields an empty URL with code 0, not an error.
                callback.onDone(0, staticUrlInfo.data != null ? staticUrlInfo.data.url : "");
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    public void getGroup(String groupId, final Callbacks.Callback2 callback) {
        Call<Api.GroupInfo> call = apiInterface.getGroup(groupId);
        enqueueCall(call, new ApiCallback<Api.GroupInfo >() {
            @Override
            public void onSuccess(Api.GroupInfo group) {
                DataRepository.getInstance().saveGroup(group.data, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroup(String groupId, Callbacks.Callback3 callback) {
        final String url = serverUrl + "/groups/" + groupId;

        GroupInfoFetchListener responseListener =
                new GroupInfoFetchListener(this, callback, groupId);

        Params params = new Params();
        // This overload always sends with_usage=false.
        params.add("with_usage", "false");

        getRequest(url, Api.GetGroupInfo.class, params, responseListener);
    }

    public void getGroup(String groupId, boolean withUsage, final Callbacks.Callback2 callback) {
        // Group data is never requested through this overload.
        getGroup(groupId, withUsage, false, callback);
    }

    public void getGroup(String groupId, boolean withUsage, boolean withGroupData, final Callbacks.Callback2 callback) {
        Map<String,String> opts = new HashMap<>();
        opts.put("with_usage", Boolean.toString(withUsage));
        opts.put("with_group_data", Boolean.toString(withGroupData));
        Call<Api.GroupInfo> call = apiInterface.getGroup(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupInfo>() {
            @Override
            public void onSuccess(Api.GroupInfo groupInfo) {
                DataRepository.getInstance().saveGroup(groupInfo.data, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroupNews(String groupId, final String sync_dt, final Callbacks.Callback2 callback) {
        Map<String, String> opts = new HashMap<>();
        // Both getGroupNews overloads send dont_init_badge=true along with the caller's
        // news_sync_dt, which is not subject to any age reset.
        opts.put("dont_init_badge", "true");
        opts.put("news_sync_dt", sync_dt);
        Call<Api.NewsInfo> call = apiInterface.getGroupNews(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.NewsInfo>() {
            @Override
            public void onSuccess(Api.NewsInfo newsInfo) {
                if(newsInfo.data != null) {
                    DataRepository.getInstance().saveNews(groupId, newsInfo.data, callback);
                }
                else {
                    if(callback == null) return;
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    public void getGroupNews(String groupId, final String sync_dt, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/groups/" + groupId + "/news";
        Params params = new Params();
        params.add("dont_init_badge", "true");
        params.add("news_sync_dt", sync_dt);

        PartyNewsListener2 responseListener =
                new PartyNewsListener2(this, groupId, callback, sync_dt);

        getRequest(url, Api.GroupNews.class, params, responseListener);
    }

    public void getGroupSenders(String groupId, Callbacks.Callback2 callback) {
        // The sync date comes from the local OicallDB, not from the caller. If it is more than 180
        // days old it is dropped, and isOver is handed on to saveGroupSenders. This endpoint is
        // queried with ver=1, whereas getChatrooms sends 0.
        final String sync_dt = OicallDB.getInstance().getGroupOicallSenderSyncDate(groupId);
        boolean isOver = DateUtil.isOverDay(sync_dt, 180);
        final String _sync_dt = isOver ? "" : sync_dt;
        Map<String, String> opts = new HashMap<>();
        opts.put("sender_sync_dt", _sync_dt);
        opts.put("ver", "1");

        Call<Api.GroupSenderInfos> call = apiInterface.getGroupSenders(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupSenderInfos >() {
            @Override
            public void onSuccess(Api.GroupSenderInfos list) {
                DataRepository.getInstance().saveGroupSenders(groupId, list.data, isOver, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if (callback == null) return;
                callback.onDone(-1, error);
            }
        });
    }

    /**
     * This is a blocking lookup of one user: call.execute() runs on the calling thread, so it must
     * not be called from the Android main thread. It returns null when the request fails, throws
     * IOException, or lists no users. Note that it goes through ApiClient.getInstance() rather
     * than this instance's apiInterface.
     */
    public GroupUser getGroupUser(String groupId, String userId) {
        List<String> users = new ArrayList<>();
        users.add(userId);
        Call<Api.GroupUsers> call = ApiClient.getInstance().getApiInterface()
                .postGroupUsersInfoMulti(groupId, new GroupUserDatas(users));

        GroupUser groupUser = null;

        try {
            retrofit2.Response<Api.GroupUsers> response = call.execute();

            if(response != null && !response.isSuccessful()) {
                Result errResult = null;

                if(response.errorBody() != null)
                    errResult = ErrorUtils.parseError(response);

                int errCode = errResult != null ? errResult.getErrCode() : -1;
                // Only error code -7 leads to a refresh and retry. Any other failed response, or
                // one whose error body cannot be parsed (code -1), returns null without retrying.
                if(errCode == -7) {
                    // refresh token and retry
                    if(refreshToken() < 0) return null;
                    // A Retrofit Call can be executed only once, so the retry after the token
                    // refresh runs on a clone. It is retried a single time; if the retry fails or
                    // comes back empty, null is returned.
                    response = call.clone().execute();

                    if(response != null && response.isSuccessful()) {
                        List<GroupUser> result = response.body() != null ? response.body().data.group_users : null;
                        if(result != null && !result.isEmpty())
                            groupUser = result.get(0);
                    }
                }

                return groupUser;
            }

            // This is reached only for a successful response. Only the body is null-checked; its
            // data field is dereferenced directly.
            List<GroupUser> result = response.body() != null ? response.body().data.group_users : null;
            if(result == null || result.isEmpty())
                return groupUser;

            groupUser = result.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return groupUser;
    }

    public void getGroupUser(String groupId, Boolean withExtendCar, Boolean withParkingSms, final Callbacks.Callback2 callback) {
        // A null Boolean leaves its key out of the query entirely instead of sending false.
        Map<String, Boolean> opts = new HashMap<>();
        if(withExtendCar != null)
            opts.put("with_extend_car", withExtendCar);
        if(withParkingSms != null)
            opts.put("with_parking_sms", withParkingSms);
        Call<Api.GroupUserInfo> call = apiInterface.getGroupUser(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupUserInfo >() {
            private static void sendGroupUser(Callbacks.Callback2 callback, Api.GroupUserInfo groupUserInfo, int code, Object obj) {
                if(callback == null) return;
                callback.onDone(0, groupUserInfo.data);
            }

            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if(groupUserInfo.data == null) {
                    if(callback != null) callback.onDone(0, null);
                    return;
                }

                DataRepository.getInstance().saveGroupUser(groupUserInfo.data,
                        (code, obj) -> sendGroupUser(callback, groupUserInfo, code, obj));
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroupUser(String groupId, Callbacks.Callback2 callback) {
        Call<Api.GroupUserInfo> call = apiInterface.getGroupUser(groupId);
        enqueueCall(call, new ApiCallback<Api.GroupUserInfo >() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if(groupUserInfo.data == null) {
                    if(callback != null) callback.onDone(0, null);
                    return;
                }

                DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
            }

            @Override
            public void onError(int error, String errMsg) {
                if(callback != null) callback.onDone(-1, error);
            }
        });
    }

    public void getGroupUser(String groupId, boolean withExtendCar, final Callbacks.Callback2 callback) {
        // withParkingSms is passed as null, so it is left out of the query.
        getGroupUser(groupId, withExtendCar, (Boolean)null, callback);
    }

    public void getGroupUser(String groupId, boolean withExtendCar, final Callbacks.Callback3 callback) {
        final String url = serverUrl + "/groups/users/" + groupId;

        GroupUserListener responseListener =
                new GroupUserListener(this, callback, groupId, withExtendCar);

        Params params = new Params();
        // Unlike the Callback2 overloads, this one always sends with_extend_car, even when it is
        // false.
        params.add("with_extend_car", withExtendCar ? "true" : "false");

        getRequest(url, Api.GroupUserInfo.class, params, responseListener);
    }

    public void getGroupUsers(String groupId, int offset, int limit, String group_user_sync_dt, final Callbacks.Callback2 callback) {
        Map<String,String> opts = new HashMap<>();
        opts.put("offset", String.valueOf(offset));
        opts.put("limit", String.valueOf(limit));
        // This sync date is sent as given, without the 180-day reset the other sync calls apply.
        // Offset and limit go as decimal strings, e.g. offset 40 and limit 20 become "40" and
        // "20".
        opts.put("group_user_sync_dt", group_user_sync_dt);
        Call<Api.GroupUsers> call = apiInterface.getGroupUsers(groupId, opts);
        enqueueCall(call, new ApiCallback<Api.GroupUsers>() {
            private static void sendGroupUsers(Callbacks.Callback2 callback, Api.GroupUsers groupUsers, int code, Object obj) {
                if(callback == null) return;
                callback.onDone(0, groupUsers.data);
            }

            @Override
            public void onSuccess(Api.GroupUsers groupUsers) {
                DataRepository.getInstance().saveGroupUsers(groupId, groupUsers.data,
                        (code, obj) -> sendGroupUsers(callback, groupUsers, code, obj));
            }

            @Override
            public void onError(int error, String errMsg) {
                if (callback == null) return;
                callback.onDone(-1, error);
            }
        });

    }

}
