/*
 * Performs the action for a clicked position of the menu built by showMoreMenu. The menu leaves
 * out entries by role, so one position means different actions, and each case works out the action
 * again from the admin flag, ownership and the group's open-article setting. Important and share
 * changes show a progress dialog and hand off to callbacks that sync and refresh; delete, share
 * confirm and edit open dialogs or screens.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.text.TextUtils;
import android.widget.Toast;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.dialog.ListDlg;

class MoreMenuItemClickListener implements ListDlg.OnItemClickListener {
    final TimelineAllListFragment fragment;
    /**
     * Group admin flag from showMoreMenu; department admin status is not kept here.
     */
    final boolean admin;
    /**
     * True when the current account created the timeline.
     */
    final boolean isOwn;
    final String groupId;
    final Timeline timeline;
    /**
     * Current important state; position 0 sends its negation.
     */
    final boolean important;
    final String groupName;

    MoreMenuItemClickListener(TimelineAllListFragment fragment, boolean admin, boolean isOwn, String groupId, Timeline timeline, boolean important, String groupName) {
        this.fragment = fragment;
        this.admin = admin;
        this.isOwn = isOwn;
        this.groupId = groupId;
        this.timeline = timeline;
        this.important = important;
        this.groupName = groupName;
    }

    @Override
    public void onItemClick(int position) {
        // Traced layouts by position: admin author with open articles gives 0 important, 1 copy, 2
        // share, 3 edit, 4 delete; admin author without them gives 0 important, 1 copy, 2 edit, 3
        // delete; non-admin author with open articles gives 0 important, 1 share, 2 edit, 3
        // delete; without them 0 important, 1 edit, 2 delete; group admin on another's timeline
        // gives 0 important, 1 delete.
        switch (position) {
            default:
                break;
            case 0: // 중요 상태변환
                // The sync date is read before the request is sent, and the callback syncs from it
                // after a successful change.
                if (admin || isOwn) {

                    int progressId = App.showProgress(fragment.getLifecycleActivity());
                    String syncDate = fragment.getGroupSyncDate(this.groupId);
                    fragment.setTimelineImportant(timeline._id, !important, new ImportantToggleCallback(this, syncDate, progressId));

                } else {
                    // Without admin rights or ownership, position 0 copies the body to the
                    // clipboard, or shows a toast when content is null or its body is empty.
                    if (timeline.content != null && !TextUtils.isEmpty(timeline.content.body)) {
                        CommonUtil.setClipBoard(fragment.getContext(), timeline.content.body);
                    }
                    else {
                        Toast.makeText(fragment.getLifecycleActivity(), fragment.getLifecycleActivity().getString(R.string.toast_text_content_body_empty), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:
                // Position 1 is delete for a non-author, copy for an admin author, and for any
                // other author share when open articles are in use, else edit.
                if (!isOwn) {
                    fragment.showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
                }
                else if (admin) {
                    if (timeline.content != null && !TextUtils.isEmpty(timeline.content.body)) {
                        CommonUtil.setClipBoard(fragment.getContext(), timeline.content.body);
                    }
                    else {
                        Toast.makeText(fragment.getLifecycleActivity(), fragment.getLifecycleActivity().getString(R.string.toast_text_content_body_empty), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // An unopened timeline goes through the share confirm dialog; an opened one is
                    // unshared at once with share set to false.
                    if (!fragment.isNotUseOpenArticle()) {
                        if (!timeline.opened) {
                            fragment.showShareConfirmPopup(groupId, timeline._id);
                        } else {
                            int progressId = App.showProgress(fragment.getLifecycleActivity());
                            String syncDate = fragment.getGroupSyncDate(this.groupId);
                            fragment.shareTimeline(timeline._id, false, new ShareToggleCallback(this, syncDate, progressId));
                        }
                        // Returns so the share branch never falls through to edit.
                        return;
                    }

                    fragment.openEditBoard(groupId, groupName, timeline._id, timeline.board_id);
                }
                break;
            case 2:
                // Position 2: an admin with open articles toggles sharing, an admin without them
                // falls through to edit; a non-admin in a group without open articles deletes, any
                // other non-admin edits.
                if (admin) {
                    if (!fragment.isNotUseOpenArticle()) {
                        if (!timeline.opened) {
                            fragment.showShareConfirmPopup(groupId, timeline._id);
                        } else {
                            int progressId = App.showProgress(fragment.getLifecycleActivity());
                            String syncDate = fragment.getGroupSyncDate(this.groupId);
                            fragment.shareTimeline(timeline._id, false, new ShareOpenedCallback(this, syncDate, progressId));
                        }
                        return;
                    }
                } else if (fragment.isNotUseOpenArticle()) {
                    fragment.showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
                    return;
                }

                fragment.openEditBoard(groupId, groupName, timeline._id, timeline.board_id);
                break;
            case 3:
                // Position 3 is edit only for an admin author in a group that uses open articles;
                // every other combination deletes.
                if (!admin || fragment.isNotUseOpenArticle() || !isOwn) {
                    fragment.showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
                } else {
                    fragment.openEditBoard(groupId, groupName, timeline._id, timeline.board_id);
                }
                break;
            // Position 4 appears only in the layout of an admin author with open articles.
            case 4: // 삭제
                fragment.showConfirmDeleteTimelineDlg(timeline.group_id, timeline.party_id, timeline._id);
                break;
        }
    }
}
