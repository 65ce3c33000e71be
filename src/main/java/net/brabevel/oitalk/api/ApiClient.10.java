package net.brabevel.oitalk.api;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.InvitationAnswer;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.ChatroomPushData;
import net.brabevel.oitalk.api.retrofit.data.DoNotPushData;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.DataRepository;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Retrofit;

/**
 * Server base URLs are read from Consts once, when the class loads. Later changes in Consts do not
 * reach requests built here.
 */
public class ApiClient {
    private static String serverUrl = Consts.getServerUrl();
    private static String fbUrl = Consts.getFbUrl();
    private static String fidoServerUrl = Consts.getFidoServerUrl();
    private static ApiClient instance = null;
    private APIInterface apiInterface;
    private Retrofit retrofit;
    private VolleyHttpExecutor volleyExecutor;

    /**
     * Result channel for the older putRequest/postRequest path. On success, resultList holds the
     * parsed response objects. On failure, errCode and errMsg describe the error.
     */
    public interface OnResponseListener {
        void onDone(boolean success, List<?> resultList, int errCode, String errMsg);
    }

    /**
     * Posts a reply to a timeline entry, with an optional attached file. Callback convention used
     * throughout: onDone(0, ...) on success and onDone(-1, errcode) on failure.
     */
    public void postTimelineComment(String chatroomId, String accountId, String tlId, long endId, String userName, String msg, List<_Map> children, String filePath, String fileName, String contentType, Callbacks.Callback2 callback) {
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("data", buildTimelineBody(endId, userName, msg, children, filePath, fileName, contentType));
        // The same file arguments feed both the JSON body and the multipart photo parts, so the
        // body and the attachment describe the same file.
        enqueueCall(apiInterface.postTimelineComment(tlId, data, buildPhotoParts(filePath, fileName, contentType)), new ApiCallback<Api.TimelineReplyInfo>() {
            @Override
            public void onSuccess(Api.TimelineReplyInfo timelineReplyInfo) {
                // On success, the callback is handed to the repository and fires only after the
                // comments are saved locally.
                DataRepository.getInstance().saveTimelineComments(chatroomId, accountId, timelineReplyInfo.data, callback);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Requests a link preview for url and caches it locally on success.
     */
    public void postUrlPreview(String url, Callbacks.Callback3 callback) {
        String targetURL = serverUrl + "/graph";

        // Returns without invoking the callback when url is null or empty, so callers must not
        // wait on it in that case.
        if (TextUtils.isEmpty(url)) return;
        StringBuilder urlBuilder = new StringBuilder();
        if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
            urlBuilder.append("http://");
        }
        String encodedURL = urlBuilder.append(url).toString();
        String shortURL = encodedURL.replace("(", "");

        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("url", shortURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest(targetURL, Api.UrlPreviewInfo.class, bodyObj.toString(), new ApiClient.OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> resultList, int errCode, String errMsg) {
                if (success) {
                    Api.UrlPreviewInfo urlPreviewInfo = null;
                    // Only the last element of resultList is kept.
                    for (int i = 0; i < resultList.size(); i++) {
                        urlPreviewInfo = (Api.UrlPreviewInfo) resultList.get(i);
                    }

                    if ( urlPreviewInfo != null ) {
                        if ( urlPreviewInfo.data.error != null ) {
                            if (callback != null) {
                                callback.onDone(-1, urlPreviewInfo.data.error.status, urlPreviewInfo.data.error.message);
                            }
                        } else {
                            // The cache entry is keyed by the caller's original url, not the
                            // normalized one sent to the server. In the example above, the key is
                            // "example.com/a(b".
                            DBManager.getInstance().insertUrlPreview(url, urlPreviewInfo, false);
                            UrlPreview urlPreview = new UrlPreview(url, urlPreviewInfo, true);

                            if (callback != null) {
                                callback.onDone(0, urlPreview, "");
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A successful response with no parsed item is still reported as
                            // failure, with code 0 and an empty message.
                            callback.onDone(-1, 0, "");
                        }
                    }
                } else if ( ApiErrorCode.isErrInvalidToken(errCode) ) {
                    // 토큰이 유효하지 않은 경우 다시 요청한다
                    postUrlPreview(url, callback);
                } else {
                    // The invalid-token branch above re-issues the identical request with the same
                    // callback, so the caller sees only the outcome of the final attempt.
                    if (callback != null) {
                        callback.onDone(-1, errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * labelName must be non-null. "group" selects the /groups/users/ endpoint, and any other value
     * selects /parties/users/.
     */
    public void pushSettings(String labelName, String address, boolean doNotPushNotice, boolean doNotPushSchedule, boolean doNotPushMonitoring, boolean doNotPushNotiTalk, Callbacks.Callback3 callback) {
        boolean isGroup = labelName.equals("group");
        String targetURL = serverUrl + (isGroup ? "/groups/users/" : "/parties/users/") + address + "/push";

        JSONObject bodyObj = new JSONObject();
        try {
            JSONObject pushObj = new JSONObject();
            pushObj.put("notice", doNotPushNotice);
            pushObj.put("schedule", doNotPushSchedule);
            // The timeline flag is always sent as true, whatever the caller wants.
            pushObj.put("timeline", true);
            if (isGroup) {
                // notitalk is included only for groups. doNotPushMonitoring is never put in the
                // body; it goes only to the response handler.
                pushObj.put("notitalk", doNotPushNotiTalk);
                Debug.trace("**** api push notitalk = " + doNotPushNotiTalk);
            }
            bodyObj.put("do_not_push", pushObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String reqBody = bodyObj.toString();
        PushSettingsResponseHandler responseHandler = new PushSettingsResponseHandler(this, callback, labelName, address, doNotPushNotice, doNotPushSchedule, doNotPushMonitoring, doNotPushNotiTalk);

        putRequest(targetURL, Api.ErrorResult.class, reqBody, responseHandler);
    }

    /**
     * For group members, photoParts is null, so no photo parts are sent. Otherwise an empty list
     * is passed to accountToJson before the call is enqueued. The JSON must therefore be built
     * first, so that anything added to the list is included.
     */
    public void putAccount(@NonNull Account me, boolean isGroupMember, boolean isFontSet, Callbacks.Callback2 callback) {
        ArrayList<MultipartBody.Part> photoParts = isGroupMember ? null : new ArrayList<>();
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("data", createRequestBodyForJson(accountToJson(me, isGroupMember, isFontSet, photoParts)));

        enqueueCall(apiInterface.putAccount(me._id, data, photoParts), new ApiCallback<Api.AccountInfo>() {
            @Override
            public void onSuccess(Api.AccountInfo accountInfo) {
                if (accountInfo.data != null) {
                    DataRepository.getInstance().updateAccount(accountInfo.data, callback);
                } else if (callback != null) {
                    // A success response without data still reports success, with 0 as the
                    // payload.
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putAccountKeepAlive(String acctId, Callbacks.Callback3 callback) {
        String targetUrl = serverUrl + "/accounts/" + acctId + "/keep_alive";
        // The keep-alive PUT carries no body.
        putRequest(targetUrl, Api.AccountKeepAlive.class, null, new AccountKeepAliveListener(this, callback, acctId));
    }

    public void putBeginTranId(String groudId, String tran_id, Callbacks.Callback3 callback) {
        String put_endUrl = serverUrl + "/groups/" + groudId + "/oicall-begin";
        JSONObject json = new JSONObject();
        try {
            json.put("tran_id", tran_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(put_endUrl, Api.ErrorResult.class, json.toString(), new TranIdSaveCallback(this, groudId, tran_id, callback));
    }

    public void putChatroomPush(String chatroomId, boolean doNotPush, Callbacks.Callback2 callback) {
        // true is sent as "on" and false as "off".
        ChatroomPushData requestBody = new ChatroomPushData(doNotPush ? "on" : "off");
        enqueueCall(apiInterface.putChatroomPush(chatroomId, requestBody), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                // The callback waits for the local push-alert update to finish. The repository's
                // result code is ignored, and success with the requested value is always reported.
                DataRepository.getInstance().updateChatroomPushAlert(chatroomId, doNotPush, (resCode, data) -> {
                    if (callback != null) {
                        callback.onDone(0, doNotPush);
                    }
                });
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putDoNotPushNotiTalk(String chatroomId, boolean doNotPushNotiTalk, Callbacks.Callback2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("do_not_push_notitalk", doNotPushNotiTalk);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putDoNotPushNotitalk(chatroomId, createRequestBodyForJson(json)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                ChatroomDB chatroomDB = ChatroomDB.getInstance();
                // The local chatroom flag is updated before the callback runs, so the callback
                // sees the stored value.
                chatroomDB.updateDoNotPushNotiTalk(chatroomId, doNotPushNotiTalk);

                if (callback != null) {
                    callback.onDone(0, doNotPushNotiTalk);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putDriver(String carNum, String groupUserId, Callbacks.Callback2 callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("car_num", carNum);
            bodyObj.put("group_user_id", groupUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putDriver(createRequestBodyForJson(bodyObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putEndTranId(String groupId, String tran_id, Callbacks.Callback3 callback) {
        String put_endUrl = serverUrl + "/groups/" + groupId + "/oicall-end";
        JSONObject json = new JSONObject();
        try {
            json.put("tran_id", tran_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(put_endUrl, Api.ErrorResult.class, json.toString(), new TranIdClearListener(this, callback, groupId, tran_id));
    }

    /**
     * The request is keyed by callerId. chatroomId is used only for the local update after
     * success.
     */
    public void putGroupPush(String chatroomId, String callerId, DoNotPush doNotPush, Callbacks.Callback2 callback) {
        DoNotPushData requestBody = new DoNotPushData(doNotPush);
        enqueueCall(apiInterface.putGroupPush(callerId, requestBody), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult publicErrorResult) {
                DataRepository.getInstance().updateGroupDoNotPush(chatroomId, doNotPush, callback);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Sends only the non-null fields. lan and nation are always sent, taken from the device.
     */
    public void putGroupUser(String groupUserId, String name, List<String> departments, String etc0, Callbacks.Callback2 callback) {
        Context context = App.getAppContext();

        HashMap<String, RequestBody> data = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("lan", DeviceUtil.getLan(context));
            obj.put("nation", DeviceUtil.getSimNation(context));
            if (name != null) obj.put("name", name);
            if (departments != null) obj.put("departments", new JSONArray(departments));
            if (etc0 != null) obj.put("etc0", etc0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("data", createRequestBodyForJson(obj));

        enqueueCall(apiInterface.putGroupUser(groupUserId, data), new ApiCallback<Api.GroupUserInfo>() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if (groupUserInfo.data == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                } else {
                    DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putGroupUser(GroupUser me, int accountLevel, boolean deletePhoto, boolean isFontSet, boolean marketingAgree, boolean marketingPush, Callbacks.Callback2 callback) {
        Context context = App.getAppContext();

        // deletePhoto gives a null part list, so no file is uploaded when the photo is being
        // removed.
        ArrayList<MultipartBody.Part> photoParts = deletePhoto ? null : new ArrayList<>();
        HashMap<String, RequestBody> data = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            // A null email is sent as an empty string, which differs from the other optional
            // fields. Those are left out when null.
            obj.put("email", me.email != null ? me.email : "");
            obj.put("lan", DeviceUtil.getLan(context));
            obj.put("nation", DeviceUtil.getSimNation(context));
            if (me.name != null) obj.put("name", me.name.trim());
            String nationalPhoneNumber = me.getNationalPhoneNumber(context);
            if (nationalPhoneNumber != null) obj.put("mobi_phone", nationalPhoneNumber);
            if (me.introduce != null) obj.put("introduce", me.introduce.trim());
            if (me.birthday != null) obj.put("birthday", birthdayToJson(me.birthday));
            // age_group is sent only when positive. sex is sent only when it is above -1.
            if (me.age_group > 0) obj.put("age_group", me.age_group);
            obj.put("marketing_agree", marketingAgree);
            obj.put("marketing_push", marketingPush);
            if (me.sex > -1) obj.put("sex", me.sex);
            // "home" may be written twice. If getAddress() is non-null, the object built below
            // replaces the one from me.home.addr, because a later put with the same key wins.
            if (me.home != null) obj.put("home", addressToJson(me.home.addr));
            obj.put("image_del", deletePhoto);
            if (me.departments != null) obj.put("departments", new JSONArray(me.departments));
            if (me.reg_no != null) obj.put("reg_no", me.reg_no);
            if (me.level != null) obj.put("level", me.level);
            if (me.etc0 != null) obj.put("etc0", me.etc0);
            if (me.etc1 != null) obj.put("etc1", me.etc1);
            if (me.etc2 != null) obj.put("etc2", me.etc2);
            if (me.getAddress() != null) {
                JSONObject addressObj = new JSONObject();
                addressObj.put("addr", me.getAddress());
                obj.put("home", addressObj);
            }

            // Photos are attached only when not deleting, isFontSet is true, and a photo is
            // present.
            if (!deletePhoto && isFontSet && me.photo != null) {
                putPhotoFiles(obj, photoParts, me.photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("data", createRequestBodyForJson(obj));

        enqueueCall(apiInterface.putGroupUser(me._id, data, photoParts), new ApiCallback<Api.GroupUserInfo>() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if (groupUserInfo.data == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                } else {
                    DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Same field rules as putGroupUser(GroupUser, ...), but the values come from explicit
     * arguments.
     */
    public void putGroupUserAgree(String groupUserId, String email, String name, String mobi_phone, String introduce,
                                  Birthday birthday, int sex, Photo photo, boolean deletePhoto, boolean isFontSet,
                                  List<String> departments, String address, String reg_no, String level,
                                  String etc0, String etc1, String etc2,
                                  Callbacks.Callback2 callback) {
        Context context = App.getAppContext();

        ArrayList<MultipartBody.Part> photoParts = deletePhoto ? null : new ArrayList<>();
        HashMap<String, RequestBody> data = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("email", email != null ? email : "");
            json.put("lan", DeviceUtil.getLan(context));
            json.put("nation", DeviceUtil.getSimNation(context));
            if (name != null) json.put("name", name);
            if (mobi_phone != null) json.put("mobi_phone", mobi_phone);
            if (introduce != null) json.put("introduce", introduce);
            // This birthday entry is overwritten by the one built below whenever birthday is
            // non-null.
            if (birthday != null) json.put("birthday", birthdayToJson(birthday));
            if (sex > -1) json.put("sex", sex);
            json.put("image_del", deletePhoto);
            if (departments != null) json.put("departments", new JSONArray(departments));
            if (reg_no != null) json.put("reg_no", reg_no);
            if (level != null) json.put("level", level);
            if (etc0 != null) json.put("etc0", etc0);
            if (etc1 != null) json.put("etc1", etc1);
            if (etc2 != null) json.put("etc2", etc2);

            // luna is always written. year, month and day are written only when non-empty.
            if (birthday != null) {
                JSONObject birtObj = new JSONObject();
                birtObj.put("luna", birthday.luna);
                if (!Utils.isEmpty(birthday.year)) birtObj.put("year", birthday.year);
                if (!Utils.isEmpty(birthday.month)) birtObj.put("month", birthday.month);
                if (!Utils.isEmpty(birthday.day)) birtObj.put("day", birthday.day);
                json.put("birthday", birtObj);
            }
            // This repeats the sex entry above with the same value, so the result does not change.
            if (sex > -1) json.put("sex", sex);
            if (address != null) {
                JSONObject addrObj = new JSONObject();
                addrObj.put("addr", address);
                json.put("home", addrObj);
            }

            if (!deletePhoto && isFontSet && photo != null) {
                putPhotoFiles(json, photoParts, photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.put("data", createRequestBodyForJson(json));

        enqueueCall(apiInterface.putGroupUserAgree(groupUserId, data, photoParts), new ApiCallback<Api.GroupUserInfo>() {
            @Override
            public void onSuccess(Api.GroupUserInfo groupUserInfo) {
                if (groupUserInfo.data == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                } else {
                    DataRepository.getInstance().saveGroupUser(groupUserInfo.data, callback);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putGroupUserReject(String groupId, String groupUserId, Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.putGroupUserReject(groupUserId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                // On success, the group is removed from local storage. The callback is handed to
                // the repository.
                DataRepository.getInstance().deleteGroup(groupId, callback);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(0, errcode);
                }
            }
        });
    }

    public void putInvitationsAnswer(String invitationId, String answer, Callbacks.Callback3 callback) {
        // Answers a single invitation.
        String inviteAnswerURL = serverUrl + "/invitations/" + invitationId + "/answer";
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(inviteAnswerURL, Api.InvitationAnswerInfo.class, bodyObj.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> resultList, int errCode, String errMsg) {
                if (success) {
                    Api.InvitationAnswerInfo.Data invitationInfo = null;
                    // Only the last element of resultList is passed on. The value is null when the
                    // list is empty.
                    for (int i = 0; i < resultList.size(); i++) {
                        invitationInfo = (Api.InvitationAnswerInfo.Data) resultList.get(i);
                    }

                    if (callback != null) {
                        callback.onDone(0, invitationInfo, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onDone(-1, errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * Answers several invitations in one request.
     */
    public void putInvitationsAnswer(List<InvitationAnswer> list, Callbacks.Callback3 callback) {
        String putUrl = serverUrl + "/invitations/answer";
        JSONObject putJson = new JSONObject();

        // A null or empty list leaves the body as "{}", and the request is still sent.
        if (list != null && list.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();

                for (InvitationAnswer invitationAnswer : list) {
                    JSONObject json = new JSONObject();
                    json.put("_id", invitationAnswer._id);
                    json.put("party_id", invitationAnswer.party_id);
                    json.put("answer", invitationAnswer.answer);

                    jsonArray.put(json);
                }

                putJson.put("invitations", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        putRequest(putUrl, Api.InvitationAnswerInfos.class, putJson.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean success, List<?> resultList, int errCode, String errMsg) {
                if (callback != null) {
                    // Only the success flag and the error details are passed on. Parsed results
                    // are discarded.
                    callback.onDone(toResultCode(success), errCode, errMsg);
                }
            }
        });
    }

    public void putNoticeImportant(String id, boolean important, Callbacks.Callback2 callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("important", important);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putNoticeImportant(id, createRequestBodyForJson(bodyObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                if (callback != null) {
                    // On success, the requested value is echoed back rather than anything read
                    // from the response.
                    callback.onDone(0, important);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void putNoticeOpen(String id, boolean read, Callbacks.Callback2 callback) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("opened", read);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putNoticeOpen(id, createRequestBodyForJson(bodyObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult errorResult) {
                if (callback != null) {
                    // On success, the requested read state is echoed back to the caller.
                    callback.onDone(0, read);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

}
