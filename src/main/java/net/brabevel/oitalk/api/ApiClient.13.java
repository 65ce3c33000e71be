package net.brabevel.oitalk.api;

import android.content.ContentValues;
import android.text.TextUtils;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.InvitaionTarget;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.ContactsBodyData;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.chat.api.ChatSend;
import net.brabevel.oitalk.database.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Read once when the class is first loaded, so every URL built here uses the server address
     * from that moment. A later change to Consts.getServerUrl() does not reach this field.
     */
    private static String serverUrl = Consts.getServerUrl();

    private APIInterface apiInterface;
    private Retrofit retrofit;

    /**
     * Wraps a ContentValues that holds query or form fields for getRequest and multipartRequest.
     * Adding the same key twice keeps only the last value. Keys have no guaranteed order.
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

    public void secessionParty(final String userId, final String partyId, final String groupId, Callbacks.Callback3 callback) {
        String server = serverUrl + "/accounts/" + groupId + "/from-party";

        JSONObject data = new JSONObject();
        try {
            data.put("party_id", partyId);
        } catch (JSONException e) {
        }

        // A DELETE that carries a JSON body. groupId goes in the path and partyId goes in the
        // body.
        String params = data.toString();
        SecessionPartyListener listener = new SecessionPartyListener(this, userId, partyId, callback, groupId);
        deleteRequest(server, Api.ErrorResult.class, params, listener);
    }

    // 인증 메일 발송
    public void sendAuthCodeToEmail(String email, final Callbacks.Callback2 listener) {

        JSONObject data = new JSONObject();
        try {
            data.put("lan", DeviceUtil.getLan(App.getAppContext()));
            data.put("target", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<Api.AuthCodeInfo> call = apiInterface.postAuthCodeEmail(createRequestBodyForJson(data));
        enqueueCall(call, new ApiCallback<Api.AuthCodeInfo>() {
            @Override
            public void onSuccess(Api.AuthCodeInfo authCodeInfo) {
                if (listener != null) {
                    // On success the second argument is the auth code, or "" when the response has
                    // no data. On error it is the integer resultCode, so receivers must check the
                    // first argument before reading the second.
                    listener.onDone(0, (authCodeInfo.data != null) ? authCodeInfo.data.auth_code : "");
                }
            }

            @Override
            public void onError(int resultCode, String message) {
                if (listener != null) {
                    listener.onDone(-1, resultCode);
                }
            }
        });
    }

    public long sendChatFile(final String userId,
                             final String userName,
                             final String roomId,
                             final long req_no,
                             final boolean bomb,
                             final String file,
                             final String videoPath,
                             final String thumb,
                             final String emoticon) {
        JSONObject data = new JSONObject();
        try {
            int[] orgSize;
            // The original size comes from file when it is non-empty, and from videoPath
            // otherwise. The thumbnail size always comes from thumb.
            if (!TextUtils.isEmpty(file)) {
                orgSize = getMediaSize(file);
            } else {
                orgSize = getMediaSize(videoPath);
            }
            int[] thumbSize = getMediaSize(thumb);
            data.put("req_no", req_no);
            data.put("bomb", bomb);
            data.put("width", orgSize[0]);
            data.put("height", orgSize[1]);
            data.put("thumb_width", thumbSize[0]);
            data.put("thumb_height", thumbSize[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params params = new Params();
        params.add("data", data.toString());
        // The return value is always -1.
        return -1;
    }

    public void sendChatMessage(final String userId,
                                final String userName,
                                final String roomId,
                                final long req_no,
                                final String message,
                                final String emoticon,
                                final boolean bomb,
                                final _Map map,
                                final Callbacks.Callback3 callback) {
        final String server = serverUrl + "/chatrooms/" + roomId + "/chat";
        JSONObject data = new JSONObject();
        try {
            data.put("req_no", req_no);
            data.put("msg", message);
            // An empty emoticon is omitted rather than sent as "". The map object is added only
            // when map is non-null.
            if (!TextUtils.isEmpty(emoticon)) {
                data.put("emoticon", emoticon);
            }
            data.put("bomb", bomb);
            if (map != null) {
                JSONObject jmap = new JSONObject();
                jmap.put("center", map.center);
                jmap.put("zoom", map.getZoom());
                jmap.put("address", map.address);
                jmap.put("static_url", map.static_url);
                data.put("map", jmap);
            }
        } catch (JSONException e) {
        }

        String postData = data.toString();
        Debug.trace("@@@@@@@@@@@ sendChatMessage data = " + postData);
        ChatSend.send(server, userName, roomId, userId, req_no, postData, Api.ChatIdInfo.class, new ChatSend.Callback() {

            @Override
            public void onSendComplete(long reqNo, String groupId, String userId, String roomId, Result response) {

                // A null response yields null data, yet the callback still gets result code 0.
                // Only the first row of the response is read.
                final Api.ChatIdInfo.Data chatidInfo = (response != null) ? (Api.ChatIdInfo.Data) ((Api.ChatIdInfo) response).getRows().get(0) : null;

                if (callback != null) {
                    // Success passes the parsed chat id data and a null third argument.
                    callback.onDone(0, chatidInfo, null);
                }
            }

            @Override
            public void onSendCanceled(long reqNo, String groupId, String userId, String roomId) {
                if (callback != null) {
                    // Cancellation and failure both report -1 as the first argument. A third
                    // argument of -1 marks a cancel, while a failure carries the server's
                    // errorCode there instead.
                    callback.onDone(-1, reqNo, -1);
                }
            }

            @Override
            public void onSendProgress(long reqNo, String groupId, String userId, String roomId, float progress) {

            }

            @Override
            public void onSendError(long reqNo, String userName, String groupId, String roomId, int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onDone(-1, reqNo, errorCode);
                }
            }
        });
    }

    public void sendConfirmPartyInvitation(final String targetUserId,
                                           final String senderUserId,
                                           final String invitationId,
                                           final Callbacks.Callback3 callback) {
        String server = serverUrl + "/parties/" + targetUserId + "/users";
        JSONObject data = new JSONObject();
        try {
            // senderUserId is sent as group_id and only when non-empty. targetUserId fills the
            // /parties/{id} path segment.
            if (!TextUtils.isEmpty(senderUserId)) {
                data.put("group_id", senderUserId);
            }
            data.put("invitation_id", invitationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = data.toString();
        ReAuthConfirmPartyInvitationListener listener = new ReAuthConfirmPartyInvitationListener(this, callback, targetUserId, senderUserId, invitationId);
        postRequest(server, Api.ErrorResult.class, param, listener);
    }

    public void sendInvitations(final String targetUserId,
                                final String senderUserId,
                                final List<InvitaionTarget> targets,
                                final Callbacks.Callback3 callback) {
        String server = serverUrl + "/invitations";

        JSONObject data = new JSONObject();
        try {
            // targetUserId is sent as group_id and senderUserId as party_id.
            if (!TextUtils.isEmpty(targetUserId)) {
                data.put("group_id", targetUserId);
            }
            data.put("party_id", senderUserId);

            // The target array is left out when the list is null or empty, not sent as an empty
            // array.
            if (targets != null && targets.size() > 0) {
                JSONArray jtargets = new JSONArray();
                for (InvitaionTarget target : targets) {
                    JSONObject jtarget = new JSONObject();
                    jtarget.put("inv_type", target.inv_type);
                    jtarget.put("value", target.value);
                    jtargets.put(jtarget);
                }
                data.put("target", jtargets);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        SendInvitationsListener listener = new SendInvitationsListener(this, callback, targetUserId, senderUserId, targets);
        postRequest(server, Api.ErrorResult.class, params, listener);
    }

    public void setBadges(String targetUserId,
                          String targetGroupId,
                          String targetPartyId,
                          String invId,
                          final Callbacks.Callback3 callback) {
        String server = serverUrl + "/accounts/" + targetUserId + "/badges";

        JSONObject data = new JSONObject();
        try {
            data.put("group_id", targetGroupId);
            // party_id is optional here, while group_id and type are always put. A null group_id
            // still drops out of the body, because put(name, null) removes the key.
            if (!TextUtils.isEmpty(targetPartyId)) {
                data.put("party_id", targetPartyId);
            }
            data.put("type", invId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        BadgesListener listener = new BadgesListener(this, callback, targetUserId, targetGroupId, targetPartyId, invId);
        putRequest(server, Api.ErrorResult.class, params, listener);
    }

    // Shop Code Check
    public void shopCodeCheck(String groupCode, String mobile, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/code";

        Params params = new Params();
        // Each lookup key is added only when non-empty. With both empty the GET goes out with no
        // query fields.
        if (!TextUtils.isEmpty(groupCode)) {
            params.add("group_code", groupCode);
        }
        if (!TextUtils.isEmpty(mobile)) {
            params.add("mobi_e164", mobile);
        }
        ShopCodeCheckListener listener = new ShopCodeCheckListener(this, callback, groupCode, mobile);
        getRequest(server, Api.ShopCodeCheck.class, params, listener);
    }

    public void syncCategories(String groupId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/categories";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        // If the stored date is older than Consts.EXPIRED_SYNC_DAY days, an empty sync date is
        // sent instead. The listener still gets the original syncDt along with the expired flag,
        // so it can tell the two cases apart.
        String useSyncDt = (expired) ? "" : syncDt;
        Params params = new Params();
        params.add("category_sync_dt", useSyncDt);

        CategoriesListener listener = new CategoriesListener(this, callback, expired, groupId, syncDt);
        getRequest(server, Api.Categories.class, params, listener);
    }

    public void syncChatrooms(String groupId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/chatrooms/recent";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String useSyncDt = (expired) ? "" : syncDt;
        ApiClient.Params params = new ApiClient.Params();
        params.add("group_id", groupId);
        // The chatroom list always asks for version 0 of the response format.
        params.add("ver", Integer.toString(0));
        params.add("sync_dt", useSyncDt);

        ChatroomListResponseListener listener = new ChatroomListResponseListener(this, expired, groupId, callback, syncDt);
        getRequest(server, Api.ChatroomList.class, params, listener);
    }

    // 연락처 동기화
    public void syncContact(String groupId, Map<String, String> contacts, String syncDt, boolean reSend, Callbacks.Callback3 callback) {
        String server = serverUrl + "/accounts/" + groupId + "/contacts/multi";
        // Sent through postRequest. syncContacts below sends the same version and fields through
        // the Retrofit interface instead.
        String version = "v2";
        JSONObject data = new JSONObject();
        try {
            data.put("ver", version);
            data.put("contacts", mapToJson(contacts));
            data.put("sync_dt", syncDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        AccountContactSyncListener listener = new AccountContactSyncListener(this, reSend, callback, groupId, contacts, syncDt);
        postRequest(server, Api.AccountContactInfo.class, params, listener);
    }

    public void syncContacts(String groupId, final Map<String, String> contacts, String syncDt, final boolean reSend, final Callbacks.Callback2 listener) {
        String version = "v2";
        Call<Api.AccountContactInfo> call = apiInterface.postContacts(groupId, new ContactsBodyData(version, contacts, syncDt));
        enqueueCall(call, new ApiCallback<Api.AccountContactInfo>() {
            @Override
            public void onSuccess(Api.AccountContactInfo accountContactInfo) {
                // With data present, the repository saves it and is handed the listener to report
                // completion, which may be null. Without data, the listener is told 0, 0 directly
                // and nothing is saved.
                if (accountContactInfo.data != null) {
                    DataRepository.getInstance().saveAccountContactInfo(accountContactInfo.data, contacts, reSend, listener);

                }
                else {
                    if (listener != null) {
                        listener.onDone(0, 0);
                    }
                }

            }

            @Override
            public void onError(int resultCode, String message) {
                // Errors report -1 with the HTTP or API result code as the second argument.
                if (listener != null) {
                    listener.onDone(-1, resultCode);
                }

            }
        });

    }

    // 자유게시판 동기화
    public void syncFreeBoard(String groupId, String partyId, String timelineSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines";

        Params params = new Params();
        params.add("group_id", groupId);
        params.add("party_id", partyId);
        // Unlike syncTimeline, this sends timelineSyncDt as given, with no expiry check. It also
        // always adds group_id and party_id, even when they are empty.
        params.add("timeline_sync_dt", timelineSyncDt);
        FreeBoardSyncListener listener = new FreeBoardSyncListener(this, callback, groupId, partyId, timelineSyncDt);
        getRequest(server, Api.FreeBoardSync.class, params, listener);
    }

    // 그룹 정보 가져오기
    public void syncGetGroup(String groupId, final boolean withUsage, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId;

        Params params = new Params();
        // Sent as the literal strings "true"/"false", since Params holds only strings.
        params.add("with_usage", (withUsage) ? "true" : "false");
        GroupInfoResponseListener listener = new GroupInfoResponseListener(this, groupId, callback, withUsage);
        getRequest(server, Api.GetGroupInfo.class, params, listener);
    }

    public void syncGroupSenders(String groupId, final String stSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/senders";

        boolean expired = DateUtil.isOverDay(stSyncDt, Consts.EXPIRED_SYNC_DAY);
        String useSyncDt = (expired) ? "" : stSyncDt;
        Params params = new Params();
        params.add("sender_sync_dt", useSyncDt);
        // Sender sync always requests version "1" of the response format.
        params.add("ver", "1");

        GroupSendersSyncResponse listener = new GroupSendersSyncResponse(this, expired, groupId, callback, stSyncDt);
        getRequest(server, Api.GetGroupSenders.class, params, listener);
    }

    // 그룹 사용자 정보 가져오기
    public void syncGroupUsers(String groupId, final String stGroupSyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/users";

        Params params = new Params();
        params.add("group_sync_dt", stGroupSyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        SyncGroupUsersCallback listener = new SyncGroupUsersCallback(this, callback, groupId, stGroupSyncDt, stInvitationSyncDt);
        getRequest(server, Api.GroupUserInfos.class, params, listener);
    }

    // 그룹정보 가져오기
    public void syncGroups(final String stGroupSyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        // Same endpoint and parameters as syncGroupsSub. The two differ only in the listener that
        // handles the result.
        String server = serverUrl + "/groups";

        Params params = new Params();
        params.add("group_sync_dt", stGroupSyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        GroupSyncHandler listener = new GroupSyncHandler(this, callback, stGroupSyncDt, stInvitationSyncDt);
        getRequest(server, Api.GroupInfos.class, params, listener);
    }

    public void syncGroupsBanner(final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/banner";
        GroupsBannerListener listener = new GroupsBannerListener(this, callback);
        // Passing null params sends the GET with no query fields.
        getRequest(server, Api.GroupsInfo.class, null, listener);
    }

    public void syncGroupsRequestJoin(final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/enabled-request-join";

        SyncGroupsRequestJoinCallback listener = new SyncGroupsRequestJoinCallback(this, callback);
        getRequest(server, Api.GroupsInfo.class, null, listener);
    }

    public void syncGroupsSub(String stGroupSyncDt, String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups";

        Params params = new Params();
        params.add("group_sync_dt", stGroupSyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        BackgroundDoneListener listener = new BackgroundDoneListener(this, callback, stGroupSyncDt, stInvitationSyncDt);
        getRequest(server, Api.GroupInfos.class, params, listener);
    }

    public void syncMessage(final String msgId, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/messages/" + msgId;

        MessageListener listener = new MessageListener(this, callback, msgId);
        getRequest(server, Api.getMessage.class, null, listener);
    }

    // 공지사항 동기화
    public void syncNotice(String groupId, String partyId, String syncDt, String messageSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/notices";

        String stNoticeSyncDt = "";
        String stMessageSyncDt = "";
        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        if (expired) {
            // Expiry clears both dates together. A stale notice date also discards the message
            // date, even if that one is recent. The "" initial values above are always
            // overwritten.
            stNoticeSyncDt = stMessageSyncDt = "";
        } else {
            stNoticeSyncDt = syncDt;
            stMessageSyncDt = messageSyncDt;
        }
        Params params = new Params();
        if (!TextUtils.isEmpty(groupId)) {
            params.add("group_id", groupId);
        }
        params.add("party_id", partyId);
        params.add("notice_sync_dt", stNoticeSyncDt);
        params.add("message_sync_dt", stMessageSyncDt);
        NoticeSyncListener listener = new NoticeSyncListener(this, expired, groupId, partyId, callback, syncDt, messageSyncDt);
        getRequest(server, Api.NoticeSync.class, params, listener);
    }

    // 통화 로그 동기화
    public void syncOicallLog(String mobile, String startDt, String endDt, final int offset, final int limit, final boolean onlySucc, final Callbacks.Callback3 callback) {
        // mobile fills the path segment where other group endpoints put a group id.
        String server = serverUrl + "/groups/" + mobile + "/users/oicall-log";
        Params params = new Params();
        params.add("start_dt", startDt);
        params.add("end_dt", endDt);
        // offset and limit page the log. For example, offset 20 with limit 20 asks for the third
        // page of 20 entries.
        params.add("offset", String.valueOf(offset));
        params.add("limit", String.valueOf(limit));
        params.add("only_succ", (onlySucc) ? "true" : "false");
        SyncOicallLogListener listener = new SyncOicallLogListener(this, mobile, callback, startDt, endDt, offset, limit, onlySucc);
        getRequest(server, Api.GetOicallLog.class, params, listener);
    }

    public void syncOnlyGroupUser(String userId, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/users/" + userId;
        SyncOnlyGroupUserCallback listener = new SyncOnlyGroupUserCallback(this, callback, userId);
        getRequest(server, Api.GroupUserInfo.class, null, listener);
    }

    // 파트 사용자 정보 가져오기
    public void syncPartyUsers(String partyId, String groupId, String stPartyUserSyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/parties/" + partyId + "/users";

        Params params = new Params();
        params.add("group_id", groupId);
        params.add("party_user_sync_dt", stPartyUserSyncDt);
        // Only null skips invitation_sync_dt. An empty string is still sent as an empty parameter.
        if (stInvitationSyncDt != null) {
            params.add("invitation_sync_dt", stInvitationSyncDt);
        }
        SyncPartyUsersCallback listener = new SyncPartyUsersCallback(this, callback, partyId, groupId, stPartyUserSyncDt, stInvitationSyncDt);
        getRequest(server, Api.PartyUserInfos.class, params, listener);
    }

    // 파트정보 가져오기
    public void syncPartys(String groupId, String stPartySyncDt, final String stInvitationSyncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/groups/" + groupId + "/parties";

        Params params = new Params();
        params.add("party_sync_dt", stPartySyncDt);
        params.add("invitation_sync_dt", stInvitationSyncDt);

        SyncPartysCallback listener = new SyncPartysCallback(this, callback, groupId, stPartySyncDt, stInvitationSyncDt);
        getRequest(server, Api.PartyInfos.class, params, listener);
    }

    public void syncSchedule(String groupId, String partyId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/schedules";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String stScheduleSyncDt = (expired) ? "" : syncDt;
        Params params = new Params();
        params.add("group_id", groupId);
        params.add("party_id", partyId);
        params.add("schedule_sync_dt", stScheduleSyncDt);

        ScheduleSyncListener listener = new ScheduleSyncListener(this, expired, groupId, partyId, callback, syncDt);
        getRequest(server, Api.ScheduleSync.class, params, listener);
    }

    // 피드 조회 (타임라인 동기화)
    public void syncTimeline(String groupId, String partyId, String syncDt, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines";

        boolean expired = DateUtil.isOverDay(syncDt, Consts.EXPIRED_SYNC_DAY);
        String useSyncDt = (expired) ? "" : syncDt;
        Params params = new Params();
        // Empty ids are left out of the query entirely rather than sent as empty values. The sync
        // date is always sent, and may be "" after expiry.
        if (!TextUtils.isEmpty(groupId))
            params.add("group_id", groupId);
        if (!TextUtils.isEmpty(partyId))
            params.add("party_id", partyId);
        params.add("timeline_sync_dt", useSyncDt);

        TimelineSyncListener listener = new TimelineSyncListener(this, expired, groupId, partyId, callback, syncDt);
        getRequest(server, Api.FreeBoardSync.class, params, listener);
    }

    // 자유게시판에 타임라인 댓글 파일 등록
    public void timelineCommentFileAdd(String strategicCode, String partyId, String timelineId, String replyId, String commentId, String orgPath, String thumbPath, String multipartFiledName, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/replies/comments/" + commentId + "/files";
        JSONObject jparams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(orgPath)) {
                // Width and height are sent only for paths that are non-empty. Each comes from
                // ImageUtil.getBitmapOfSize as [width, height].
                int[] orgSize = ImageUtil.getBitmapOfSize(orgPath);
                jparams.put("width", orgSize[0]);
                jparams.put("height", orgSize[1]);
            }
            if (!TextUtils.isEmpty(thumbPath)) {
                int[] thumbSize = ImageUtil.getBitmapOfSize(thumbPath);
                jparams.put("thumb_width", thumbSize[0]);
                jparams.put("thumb_height", thumbSize[1]);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", jparams.toString());

        // FileData is built even when orgPath or thumbPath is empty. The JSON above simply lacks
        // size fields for a missing file.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(orgPath, thumbPath, multipartFiledName);

        TimelineReplyCommentFileListener listener = new TimelineReplyCommentFileListener(this, strategicCode, partyId, timelineId, replyId, commentId, orgPath, thumbPath, callback, multipartFiledName);
        // The nulls are the unused slots of multipartRequest. Only the data field and the files
        // are sent.
        multipartRequest(server, Api.NoticeReplyFileinfo.class, null, params, null, fileData, null, listener);
    }

    public void timelineImportant(String timelineId, boolean important, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/" + timelineId + "/important";

        JSONObject data = new JSONObject();
        try {
            data.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        TimelineImportantListener listener = new TimelineImportantListener(this, callback, important, timelineId);
        // A PUT whose body holds only the important flag. The listener is given the same flag and
        // timelineId.
        putRequest(server, Api.ErrorResult.class, params, listener);
    }

    public void timelineModify(String timelineId, String title, Content content, boolean opened, boolean important, List<_Map> maps, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/" + timelineId;

        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("important", important);

            final JSONObject jobjContent = new JSONObject();
            // content is added only when non-null, and then with both type and body. maps is added
            // only when non-null, and an empty list is still sent as an empty array.
            if (content != null) {
                jobjContent.put("type", content.type);
                jobjContent.put("body", content.body);
                data.put("content", jobjContent);
            }
            data.put("opened", opened);
            if (maps != null) {
                JSONArray aryMaps = mapsArrayToJson(maps);
                data.put("maps", aryMaps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        // The listener receives every original argument along with the result.
        TimelineModifyCallback listener = new TimelineModifyCallback(this, timelineId, callback, title, content, important, opened, maps);
        putRequest(server, Api.timelineModify.class, params, listener);
    }

    public void timelineReplies(long req_no,
                                String strategicCode,
                                String message,
                                String emoticon,
                                List<_Map> maps,
                                String orgPath,
                                String thumbPath,
                                String multipartFiledName,
                                final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/" + strategicCode + "/replies";

        JSONObject data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(message)) {
                data.put("text", message);
            }
            if (!TextUtils.isEmpty(emoticon)) {
                data.put("emoticon", emoticon);
            }
            if (maps != null) {
                JSONArray aryMaps = new JSONArray(maps);
                data.put("maps", aryMaps);
            }
            if (!TextUtils.isEmpty(orgPath)) {
                int[] orgSize = ImageUtil.getBitmapOfSize(orgPath);
                data.put("width", orgSize[0]);
                data.put("height", orgSize[1]);
            }
            if (!TextUtils.isEmpty(thumbPath)) {
                int[] thumbSize = ImageUtil.getBitmapOfSize(thumbPath);
                data.put("thumb_width", thumbSize[0]);
                data.put("thumb_height", thumbSize[1]);
            }
            // A req_no of 0 means none, so the field is omitted.
            if (req_no != 0) {
                data.put("req_no", req_no);
            }
        } catch (JSONException e) {
        }

        Params params = new Params();
        params.add("data", data.toString());

        // The reply fields go as a single JSON string under the "data" form field, next to the
        // files.
        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(orgPath, thumbPath, multipartFiledName);

        TimelineRepliesCallback listener = new TimelineRepliesCallback(this, strategicCode, callback, req_no, message, emoticon, maps, orgPath, thumbPath, multipartFiledName);
        multipartRequest(server, Api.FreeBoardReplyGet.class, null, params, null, fileData, null, listener);
    }

    public void timelineReplyCommentModify(String commentId, String text, String emoticon, final Callbacks.Callback3 callback) {
        String server = serverUrl + "/timelines/replies/comments/" + commentId;

        JSONObject data = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key. A null text or emoticon therefore
            // drops that field from the body instead of sending JSON null.
            data.put("text", text);
            data.put("emoticon", emoticon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = data.toString();
        TimelineReplyCommentModifyListener listener = new TimelineReplyCommentModifyListener(this, callback, commentId, text, emoticon);
        // The response is parsed as Api.FreeBoardReplyGet, the same type timelineReplies uses.
        putRequest(server, Api.FreeBoardReplyGet.class, params, listener);
    }


}
