/*
 * Declares the callbacks that an article detail view sends to its host. These cover taps and long
 * presses on the article, its images, map, profiles, comments and replies, plus requests for URL
 * previews and file downloads.
 */
package net.brabevel.oitalk.board.base;

import android.view.View;

import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.group.main.data.GDInfo;

public interface OnArticleDetailEventListener {
    void onClickShare();
    void onClickImage(String url, String name);
    void onClickMap(_Map map);
    void onClickGood(boolean isGood);
    void onClickProfile(String profile_id, String account_id, String name);
    void getEmotiocn(String symbol);
    void onClickWriteComment(View view, String article_id);
    void onClickCommentImage(String article_id, String url);
    void onClickReplyImage(String comment_id, String url);
    /**
     * Unlike the event methods, this and findUserName ask the host for data by profile and account
     * id and return it.
     */
    String findUserThumbUrl(String profile_id, String account_id);
    String findUserName(String profile_id, String account_id);
    void onLongClickCommentItem(View view, String _id, String name);
    void onLongClickReplyItem(View view, String comment_id);
    void onClickBirthdaySave();
    void getUrlPreview(String url, String title, String description);
    void findUrlPreview(String url, String title, String description);
    void onClickReply(View view);
    void onClickGoodMoreList();
    GDInfo getGroupInfo();
    void onClickTargetDepts();
    void onClickMoreMenu();
    void onDownloadFile(String url);
}
