/*
 * Callbacks through which sending a chat reports its stages: pending, upload progress, compression
 * progress, success with the server's chat data, and error.
 */
package net.brabevel.oitalk.api;

import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._Map;

public interface OnChatSendListener {
  void onPending(Chat chat);
  void onProgress(String type, long jobId, float per, long trace, int no);
  void onCompress(String origPath, long jobId, float per, int no);
  void onSuccess(String type, String chatId, long jobId, long createAt, Api.ChatID.Data data, _Map pending_id);
  void onError(String type, String chatId, long jobId, long trace, int no);
}
