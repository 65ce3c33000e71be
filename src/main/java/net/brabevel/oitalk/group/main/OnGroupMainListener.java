/*
 * Declares the callbacks that a group main screen's host implements, so other components can reach
 * shared state and hand requests back to it. The getters return the host's Handler, its current
 * GDInfo, a tab check and a group user membership check. GroupModel calls getGDInfo on every
 * access, so the implementer owns the GDInfo instance that GroupModel sees. The remaining methods
 * ask the host to act: badge sync, delivery of group user ids, and opening chats, profiles,
 * boards, notices, timelines, schedules, maps, files, links and a share dialog.
 */
package net.brabevel.oitalk.group.main;

import android.os.Handler;

import java.util.List;

import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.group.main.data.GDInfo;

public interface OnGroupMainListener {
    void onSyncBadges();
    void onGetGroupUsers(String msgId, List<String> userIds);
    Handler getHandler();
    /**
     * GroupModel treats a null return as no group and falls back to its fixed defaults, so this
     * should return the instance the screen is currently showing.
     */
    GDInfo getGDInfo();
    boolean isCurrentTab(int tab);
    boolean isExistGroupUser(String serverId, String userId);
    void startChatroomRenameActivity(String serverId, String groupId,
                                     String chatroomId, List<String> userIds, boolean providerChat, boolean showConnectGroupMenu, String actionTitle);
    void startChatActivity(String serverId, String chatroomId,
                           String chatroomName, List<String> invitedUserIds, boolean newChat, boolean searchMessage, boolean openWithInviteDialog);
    void openFile(_File file);
    void startUrlLinked(String url);

    void startProfileActivity(String groupId, String partyId, String accountId, String groupUserId, boolean isGuest);
    void startTimelineListActivity(String groupId, final BoardItem item);
    void startTimelineDetailActivity(String groupId, String id, boolean isAdmin);
    void startIndividualDetailMessage(String groupId, String id, String accountId);
    void startNoticeBoardDetailActivity(String groupId, String id, String accountId, boolean isAdmin);
    void startWriteNoticeActivity(String groupId, String id, boolean isAdmin, boolean isModify, String modifyTopic, String modifyContent);
    void startWriteTimelineActivity(String id, String accountId, String modifyTopic, String modifyContent);
    void startMapDetailsActivity(String groupId, _Map item);

    void startScheduleDetailActivity(String groupId, String id, boolean isAdmin);
    void startWriteScheduleActivity(String groupId, String partyId, boolean canAllSchedule, boolean isModify, boolean allDay, long currentTime);

    void startImportantTimelineListActivity(String groupId, int type, boolean isEdit, String title);
    void startImportantNoticeListActivity(String groupId, String accountId, String id, String title, boolean isEdit, boolean pin);
    void startModifyBoardActivity(String groupId, String accountId, String id, String title, String description);


    void showSharedListDlg(final Notice notice, final Timeline timeline, final Board board, final String type);
}
