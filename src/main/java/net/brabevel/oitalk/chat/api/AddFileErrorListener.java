/*
 * Turns a failed chat-file add request into one of three outcomes. Network problems and ordinary
 * server errors go to the stored callback as FAIL. An invalid token starts reauthentication and
 * hands off to AddFileRetryCallback, which reads this listener's saved arguments to repeat the
 * same addFile call.
 */
package net.brabevel.oitalk.chat.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.ApiErrorHelper;
import net.brabevel.oitalk.api.VolleyHttpExecutor;
import net.brabevel.oitalk.api.model.Result;
import net.brabevel.oitalk.api.model._File;

class AddFileErrorListener implements Response.ErrorListener {
    /**
     * These fields keep the arguments of the failed addFile call, so AddFileRetryCallback can
     * replay it unchanged.
     */
    final ChatCollagePhotos     photos;
    final String    roomId;
    final String    chatId;
    final _File     chatFile;
    final Callbacks.Callback2     responseCallback;

    AddFileErrorListener(ChatCollagePhotos photos, String rid, String cid, _File file, Callbacks.Callback2 callback) {
        this.photos = photos;
        this.roomId = rid;
        this.chatId = cid;
        this.chatFile = file;
        this.responseCallback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!ApiErrorHelper.isNetworkProblem(error)) {
            Result result = VolleyHttpExecutor.parseVolleyError(error);
            if (result.isInvalidToken()) {
                photos.reauthenticate(new AddFileRetryCallback(this, result));
            }
            else if (responseCallback != null) {
                responseCallback.onDone(Callbacks.FAIL, result);
            }
        }
        else if (responseCallback != null) {
            // A network failure yields no parsed Result, so the callback receives null.
            responseCallback.onDone(Callbacks.FAIL, null);
        }
    }
}
