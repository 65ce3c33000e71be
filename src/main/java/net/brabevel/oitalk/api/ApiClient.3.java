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
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountState;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.retrofit.APIInterface;
import net.brabevel.oitalk.api.retrofit.ApiCallback;
import net.brabevel.oitalk.api.retrofit.data.CleansingData;
import net.brabevel.oitalk.api.volley.MultiPartRequest;
import net.brabevel.oitalk.database.AccountBlockDB;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Read once when the class loads, so a later change to the value in Consts does not reach this
     * client.
     */
    private static String serverUrl = Consts.getServerUrl();

    Context context;
    private APIInterface apiInterface;

    /**
     * Form fields for a request. Adding a key that is already present replaces its earlier value.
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

    public interface OnResponseListener {
        void onDone(boolean succeed, List<?> dataList, int errcode, String message);
    }

    /**
     * The callback receives toResultCode(succeed) along with the server's errcode and message,
     * whether or not the call succeeded.
     */
    public void authcode(String target, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/authcode/email";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lan", App.getLan());
            jsonObj.put("target", target);
        } catch (JSONException e) {}

        postRequest(url, Api.AuthCodeInfo.class, jsonObj.toString(), new OnResponseListener() {
            @Override
            public void onDone(boolean succeed, List<?> dataList, int errcode, String message) {
                if (succeed) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Account data = (Account) dataList.get(i);
                    }
                }
                if (callback != null) {
                    callback.onDone(toResultCode(succeed), errcode, message);
                }
            }
        });
    }

    /**
     * This overload goes through apiInterface and reports 0 with null on success, or -1 with the
     * server errcode. The Callback3 overload below builds the URL itself and leaves the result to
     * ChatRoomRenameListener.
     */
    public void chatRoomRename(String chatroomId, String chatroomName, final Callbacks.Callback2 callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", chatroomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putChatroomRename(chatroomId, createRequestBodyForJson(data)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void chatRoomRename(String chatroomId, String chatroomName, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + chatroomId;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", chatroomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequest(url, Api.ErrorResult.class, jsonObj.toString(), new ChatRoomRenameListener(this, callback, chatroomId, chatroomName));
    }

    /**
     * The callback's second argument is a Boolean on success and the errcode on failure, so
     * callers must check the first argument before casting.
     */
    public void checkAccountState(String mobi_e164, final Callbacks.Callback2 callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mobi_e164", mobi_e164);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.postAccountsState(createRequestBodyForJson(data)), new ApiCallback<Api.AccountStates>() {
            @Override
            public void onSuccess(Api.AccountStates response) {
                AccountState accountState = response.data;
                if (accountState != null) {
                    Debug.trace("######### joined = " + accountState.joined);
                }

                if (callback != null) {
                    // Missing data counts as not joined and still reports 0.
                    callback.onDone(0, accountState != null && accountState.joined);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * The device id from preferences is sent together with the device info, so the server can tell
     * which device issued the cleanup.
     */
    public void cleansing(String removed_gids, String removed_cids, String removed_bids, final Callbacks.Callback2 callback) {
        String didInfo = PreferenceUtil.getInstance().getDeviceId();
        CleansingData data = new CleansingData(removed_gids, removed_cids, removed_bids, DeviceUtil.getDeviceInfos(App.getAppContext(), didInfo));

        enqueueCall(apiInterface.putCleansing(data), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    // Success passes an empty string, not null.
                    callback.onDone(0, "");
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * type and group_id are always put. org.json drops a key whose value is null, so a null
     * group_id leaves it out of the body.
     */
    public void clearBadges(String contact_id, String group_id, String party_id, String type, final Callbacks.Callback2 callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("group_id", group_id);
            // party_id is sent only when it is non-empty.
            if (!TextUtils.isEmpty(party_id)) {
                jsonObj.put("party_id", party_id);
            }
            jsonObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.putBadges(contact_id, createRequestBodyForJson(jsonObj)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    callback.onDone(0, 0);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * The board type picks the path prefix: 0 is notices, 1 is schedules, 2 is timelines.
     */
    public void commentFileDelete(String boardId, String fileId, String commentId, final Callbacks.Callback3 callback) {
        String url = serverUrl;
        int type = Board.getTypeValue(boardId);
        if (type == 0) {
            url += "/notices/replies/comments/files/" + fileId;
        }
        else if (type == 1) {
            url += "/schedules/replies/comments/files/" + fileId;
        }
        else if (type == 2) {
            url += "/timelines/replies/comments/files/" + fileId;
        }
        else {
            // For any other board type, nothing is sent and the callback is never invoked.
            return;
        }

        DeleteReplyCommentFileListener listener = new DeleteReplyCommentFileListener(this, type, commentId, callback, boardId, fileId);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    /**
     * bombFlag is not part of the request. It is applied only to the local copy that gets saved.
     */
    public void createChatroom(String group_id, String name, String type, List<String> members, final boolean bombFlag, final Callbacks.Callback2 callback) {
        JSONObject root = new JSONObject();
        try {
            // group_id and name are left out when empty, while type and members are always sent.
            if (!Utils.isEmpty(group_id))
                root.put("group_id", group_id);
            if (!Utils.isEmpty(name))
                root.put("name", name);
            root.put("type", type);

            JSONArray members_json = new JSONArray(members);
            root.put("members", members_json);
        } catch (JSONException e) {
        }

        enqueueCall(apiInterface.postChatroom(createRequestBodyForJson(root)), new ApiCallback<Api.ChatroomInfo>() {
            @Override
            public void onSuccess(Api.ChatroomInfo response) {
                Chatroom chatroomInfo = response.data;
                // Without chatroom data nothing is saved, and the caller still gets 0 with null.
                if (chatroomInfo == null) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }

                // Set before saving so the stored chatroom keeps the flag. The repository then
                // invokes the callback.
                chatroomInfo.bombFlag = bombFlag;
                DataRepository.getInstance().saveChatroom(response.data, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback!= null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * The JSON fields travel as the multipart text part "data", and the file is attached
     * separately. GroupResultHandler keeps every argument so it can reissue the request.
     */
    public void createGroup(String name, String description, String pattern_name, String filePath, String originFileName, String mimeType, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("desc", description);

            if (!TextUtils.isEmpty(pattern_name)) {
                jsonObj.put("pattern_name", pattern_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params params = new Params();
        // A single "data" field holds the whole JSON string, so the server has to parse it as one
        // value.
        params.add("data", jsonObj.toString());

        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(filePath, originFileName, mimeType);
        GroupResultHandler resultHandler = new GroupResultHandler(this, callback, name, description, filePath, pattern_name, originFileName, mimeType);
        multipartRequest(url, Api.GroupInfo.class, null, params, null, fileData, null, resultHandler);
    }

    /**
     * Same multipart layout as createGroup. The optional JSON keys are added only when their
     * source argument is non-empty.
     */
    public void createParty(String group_id, String name, String desc, String pattern_name, String filePath, String originFileName, String mimeType, Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + group_id + "/parties";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("desc", desc);

            if (!TextUtils.isEmpty(pattern_name)) {
                jsonObj.put("pattern_name", pattern_name);
            }

            if (!TextUtils.isEmpty(filePath)) {
                int[] size = ImageUtil.getBitmapOfSize(filePath);
                jsonObj.put("width", size[0]);
                jsonObj.put("height", size[1]);
            }

            if (!TextUtils.isEmpty(originFileName)) {
                int[] size = ImageUtil.getBitmapOfSize(originFileName);
                jsonObj.put("thumb_width", size[0]);
                jsonObj.put("thumb_height", size[1]);
            }

            if (!TextUtils.isEmpty(mimeType)) {
                jsonObj.put("size", FileUtil.getFileSize(mimeType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Params params = new Params();
        params.add("data", jsonObj.toString());

        MultiPartRequest.FileData fileData = new MultiPartRequest.FileData(filePath, originFileName, mimeType);
        CreatePartyListener resultHandler = new CreatePartyListener(this, callback, group_id, name, desc, pattern_name, filePath, originFileName, mimeType);
        multipartRequest(url, Api.PartyInfo.class, null, params, null, fileData, null, resultHandler);
    }

    /**
     * The Retrofit variant sends the body {"ver":2} with the delete and reports 0 or -1.
     */
    public void deleteAccount(String id, final Callbacks.Callback2 callback) {
        JSONObject root = new JSONObject();
        try {
            root.put("ver", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        enqueueCall(apiInterface.deleteAccount(id, createRequestBodyForJson(root)), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    /**
     * Sends the same {"ver":2} body as the Callback2 overload, through the string-URL delete
     * helper.
     */
    public void deleteAccount(String id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/accounts/" + id;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ver", 2);
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new DeleteAccountListener(this, callback, id));
    }

    /**
     * The local block row is removed and the block type in contacts is cleared before any reply.
     * With getFlag set, the caller waits until the block list and the contacts have both been
     * refetched.
     */
    public void deleteAccountBlock(String id, String block_type, final boolean getFlag, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteAccountBlocks(id), new ApiCallback<Api.ErrorResult>() {
            // The block-list result is not inspected. Contacts are synced from their stored sync
            // date, and the caller then always gets 0 with null.
            void syncThenFinish(Callbacks.Callback2 callback, int errcode, Object response) {
                String id = MyAccount.getInstance().getId();
                syncContacts(id, new HashMap<String, String>(), AccountContactDB.getInstance().getSyncDate(), false, (i, o) -> {
                    if (callback != null) callback.onDone(0, null);
                });
            }

            @Override
            public void onSuccess(Api.ErrorResult response) {
                AccountBlockDB.getInstance().delete(id);
                String blockType = block_type;
                AccountContactDB.getInstance().updateBlockType(MyAccount.getInstance().getId(), blockType, "");
                // Without getFlag, the caller gets 0 right after the local update and no refetch
                // happens.
                if (!getFlag) {
                    if (callback != null) {
                        callback.onDone(0, null);
                    }
                    return;
                }

                // Refetches blocks from the stored block sync date, with arguments 0 and 1000. The
                // contact sync runs only after this returns.
                getAccountBlocks(0, 1000, AccountBlockDB.getInstance().getSyncDate(), (i, o) -> syncThenFinish(callback, i, o));
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteAptInvite(String group_id, String invite_id, final boolean getFlag, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteAptInvite(invite_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the invitation locally and owns the callback.
                DataRepository.getInstance().deleteAptInvitation(group_id, invite_id, getFlag, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteChat(String chatroom_id, String chat_type, String chat_id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteChat(chat_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the chat locally and owns the callback.
                DataRepository.getInstance().deleteChat(chatroom_id, chat_type, chat_id, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteChatMessage(String chatId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/chat/" + chatId;
        deleteRequest(url, Api.ErrorResult.class, null, new ChatMessageDeleteListener(this, callback, chatId));
    }

    public void deleteChatNotice(String chatroomId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + chatroomId + "/notice";
        deleteRequest(url, Api.ErrorResult.class, null, new ChatNoticeDeleteListener(this, callback, chatroomId));
    }

    public void deleteChatroom(String group_id, String chatroom_id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteChatroom(chatroom_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the chatroom locally and owns the callback.
                DataRepository.getInstance().deleteChatroom(group_id, chatroom_id, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                // For errcode -3 or -8, the local chatroom is still deleted, and only after that
                // does the caller get -1 with the server code.
                if (errcode == -3 || errcode == -8) {
                    DataRepository.getInstance().deleteChatroom(group_id, chatroom_id, (i, o) -> {
                        if (callback != null) {
                            callback.onDone(-1, errcode);
                        }
                    });
                }
            }
        });
    }

    public void deleteChatroom(String chatroom_id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms/" + chatroom_id;
        deleteRequest(url, Api.ErrorResult.class, null, new DeleteChatroomListener(this, callback, chatroom_id));
    }

    /**
     * All ids go in one request body as the "ids" array.
     */
    public void deleteChatrooms(List<String> ids, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/chatrooms";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ids", new JSONArray(ids));
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new DeleteChatroomsListener(this, callback, ids));
    }

    public void deleteGoodNotice(String id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGoodNotice(id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // Both the notice's good flag and the current account's good row are removed
                // locally before the caller is told.
                ArticleDB.getInstance().updateNoticeGood(id, false);
                ArticleDB.getInstance().deleteNoticeGood(id, MyAccount.getInstance().getId());
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGoodSchedule(String id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGoodSchedule(id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // Unlike the notice and timeline variants, nothing is changed locally here.
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGoodTimeline(String id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGoodTimeline(id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // Only the timeline's good flag is cleared locally.
                ArticleDB.getInstance().updateTimelineGood(id, false);
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGroup(String group_id, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteGroup(group_id), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the group locally and owns the callback.
                DataRepository.getInstance().deleteGroup(group_id, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteGroup(String group_id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/groups/" + group_id;
        deleteRequest(url, Api.ErrorResult.class, null, new DeleteGroupResponseHandler(this, callback, group_id));
    }

    /**
     * group_id is optional. party_id is always put, so a null party_id leaves the key out.
     */
    public void deleteInvitations(String group_id, String party_id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/invitations";

        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(group_id)) {
                jsonObj.put("group_id", group_id);
            }
            jsonObj.put("party_id", party_id);
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new InvitationDeleteListener(this, callback, group_id, party_id));
    }

    public void deleteInvitations(String id, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/invitations/" + id;
        deleteRequest(url, Api.ErrorResult.class, null, new DeleteInvitationsListener(this, callback, id));
    }

    /**
     * The listener receives boardId and chatroomId as well as noticeId for its follow-up handling.
     */
    public void deleteNotice(String boardId, String chatroomId, final String noticeId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId;
        NoticeDeleteListener listener = new NoticeDeleteListener(this, boardId, chatroomId, noticeId, callback);
        deleteRequest(url, Api.ErrorResult.class, null, listener);
    }

    public void deleteNotice(String boardId, String noticeId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteNotice(noticeId), new ApiCallback<Api.ErrorResult>() {
            @Override
            public void onSuccess(Api.ErrorResult response) {
                // On success the repository removes the notice locally and owns the callback.
                DataRepository.getInstance().deleteNotice(boardId, noticeId, callback);
            }

            @Override
            public void onError(int errcode, String message) {
                if (callback != null) {
                    callback.onDone(-1, errcode);
                }
            }
        });
    }

    public void deleteNoticeFile(String fileId, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/files/" + fileId;
        deleteRequest(url, Api.ErrorResult.class, null, new ReauthRetryListener(this, callback, fileId));
    }

    /**
     * All file ids go in one request body as "file_ids".
     */
    public void deleteNoticeFiles(String noticeId, List<String> files, final Callbacks.Callback3 callback) {
        String url = serverUrl + "/notices/" + noticeId + "/files";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("file_ids", new JSONArray(files));
        } catch (JSONException e) {}

        deleteRequest(url, Api.ErrorResult.class, jsonObj.toString(), new NoticeFilesDeleteListener(this, callback, noticeId, files));
    }

    /**
     * The request is keyed by commentId only. noticeId and replyId are used just for the local
     * delete.
     */
    public void deleteNoticeReply(String boardId, String noticeId, String replyId, String commentId, final Callbacks.Callback2 callback) {
        enqueueCall(apiInterface.deleteNoticeReply(commentId), new ApiCallback<Api.ErrorResult>() {
            // Whatever code the repository passes, the caller gets 0 with null.
            void notifyDone(Callbacks.Callback2 callback, int errcode) {
                if (callback != null) {
                    callback.onDone(0, null);
                }
            }

            @Override
            public void onSuccess(Api.ErrorResult response) {
                DataRepository.getInstance().deleteNoticeReply(boardId, noticeId, replyId, commentId, i -> notifyDone(callback, i));
            }

            @Override
            public void onError(int errcode, String message) {
                // Errcode -10002 is handled like success: the local reply is still deleted and the
                // caller gets 0. Every other error reports -1 with the code.
                if (errcode == -10002) {
                    DataRepository.getInstance().deleteNoticeReply(boardId, noticeId, replyId, commentId, i -> notifyDone(callback, i));
                }
                else {
                    if (callback != null) {
                        callback.onDone(-1, errcode);
                    }
                }
            }
        });
    }
}
