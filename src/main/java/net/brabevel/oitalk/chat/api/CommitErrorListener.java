/*
 * Handles a failed commit request the way AddFileErrorListener handles a failed add, and also
 * marks the chat message failed in the database on every final failure. An invalid token triggers
 * reauthentication instead. CommitRetryCallback then uses the saved group, room, chat id, req_no
 * and id list to repeat the identical commit.
 */
package net.brabevel.oitalk.chat.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.ApiErrorHelper;
import net.brabevel.oitalk.api.VolleyHttpExecutor;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.database.DBManager;

class CommitErrorListener implements Response.ErrorListener {
    final ChatCollagePhotos photos;
    final String    groupId;
    final String    roomId;
    final String    chatId;
    final long      reqNo;
    final List      ids;
    final Callbacks.Callback2     responseCallback;

    CommitErrorListener(ChatCollagePhotos photos, String gid, String rid, String cid, long req_no, List ids, Callbacks.Callback2 callback) {
        this.photos = photos;
        this.groupId = gid;
        this.roomId = rid;
        this.chatId = cid;
        this.reqNo = req_no;
        this.ids = ids;
        this.responseCallback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!ApiErrorHelper.isNetworkProblem(error)) {
            Result result = VolleyHttpExecutor.parseVolleyError(error);
            // The database is not marked failed here because the retry may still succeed;
            // CommitRetryCallback marks it if reauthentication does not succeed.
            if (result.isInvalidToken()) {
                photos.reauthenticate(new CommitRetryCallback(this, result));
            }
            else {
                DBManager.getInstance().updateChatMessageFail(groupId, roomId, reqNo);

                if (responseCallback != null) {
                    responseCallback.onDone(Callbacks.FAIL, result);
                }
            }
        }
        else {
            DBManager.getInstance().updateChatMessageFail(groupId, roomId, reqNo);

            // A network failure passes null, since no server Result could be parsed.
            if (responseCallback != null) {
                responseCallback.onDone(Callbacks.FAIL, null);
            }
        }
    }
}
