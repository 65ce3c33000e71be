/*
 * MainPresenter sits between a MainContract.View and a MainModel and registers itself as the
 * model's listener, so traffic runs both ways. Lifecycle calls and activity results go into the
 * model. Clicks are checked against model state, such as the selected group, its permissions and
 * its agreement status, and then become view navigation or error boxes. Model callbacks (sync,
 * errors, badges, QR lookups, driver requests) are pushed back to the view. After onDestroy the
 * view is null, so isFinished turns true and nearly every method returns early instead of touching
 * a torn-down view.
 */
package net.brabevel.oitalk;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.WIN_NAME;
import net.brabevel.oitalk.activity.base.ActivityRequestCodes;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.CordovaFragmentV2;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.settings.model.data.ServiceType;
import net.brabevel.oitalk.terms.data.TermsType;

/**
 * Implementing ActivityRequestCodes makes the REQ_CODE_* constants usable unqualified, as
 * onAddChatMemberResult does.
 */
public class MainPresenter implements MainContract.Presenter, MainContract.OnMainListener, ActivityRequestCodes {
    /**
     * Nulled in onDestroy. That null is what makes isFinished report true after teardown.
     */
    private MainContract.View view;
    /**
     * Never reassigned here. isFinished still treats a null model as finished, and the getters
     * guard against it.
     */
    private MainModel model;

    /**
     * Registering as the listener means model callbacks such as onSyncDone or onError arrive on
     * this object. The model must be non-null here, or the constructor throws.
     */
    public MainPresenter(MainContract.View view, MainModel model) {
        this.view = view;
        this.model = model;

        model.setListener(this);
    }

    /**
     * The model is uninitialised but its reference is kept. Dropping the view alone is enough for
     * every guarded method to become a no-op.
     */
    @Override
    public void onDestroy() {
        if (model != null) {
            model.uninit();
        }

        view = null;
    }

    @Override
    public boolean isFinished() {
        // Guard called at the top of almost every method, so nothing reaches the view or model
        // once either is gone.
        return this.model == null || this.view == null;
    }

    @Override
    public List<SectionedRecyclerViewAdapter.Section> getSections() {
        // Reads the field into a local before the null test. On a missing model the getters below
        // return null, 0 or false.
        MainModel model = this.model;
        return (model != null) ? model.getSections() : null;

    }

    @Override
    public List<Group> getGroups() {
        MainModel model = this.model;
        return (model != null) ? model.getItems() : null;
    }

    @Override
    public int getGroupCount() {
        MainModel model = this.model;
        return (model != null) ? model.getGroupCount() : 0;
    }

    @Override
    public boolean isNewsVisible() {
        MainModel model = this.model;
        return (model != null && model.isNewsVisible());
    }

    @Override
    public boolean isOicallEnable() {
        MainModel model = this.model;
        return (model != null) && model.isOicallEnable();
    }

    @Override
    public boolean isChangedOicall() {
        MainModel model = this.model;
        return model != null && model.isChangedOicall();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (isFinished()) return;

        model.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isFinished()) return;

        model.saveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isFinished()) return;

        model.restoreInstanceState(bundle);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;

        // Model initialisation starts from the intent given at start, not from the constructor.
        model.init(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) return;

        model.setProgressId(progressId);
    }

    @Override
    public void setAgreeResult(Intent intent) {
        if (isFinished()) return;

        model.setAgreeResult(intent);
    }

    /**
     * Only a BoardItem extra under "board_item" counts; a null or other type is dropped silently.
     * A valid item goes straight to clickWriteTimeline(BoardItem), skipping the board selection
     * popup.
     */
    @Override
    public void setBoardSelectionResult(Intent intent) {
        if (isFinished()) return;

        if (intent == null) return;

        Serializable boardItem = model.getIntentSerializableExtra(intent, "board_item");
        if (!(boardItem instanceof BoardItem)) return;

        clickWriteTimeline((BoardItem) boardItem);
    }

    /**
     * Same pattern as the board result: a Category under "category" leads directly to writing a
     * notice in that category.
     */
    @Override
    public void setCategorySelectionResult(Intent intent) {
        if (isFinished()) return;

        if (intent == null) return;

        Serializable category = model.getIntentSerializableExtra(intent, "category");
        if (!(category instanceof Category)) return;

        clickWriteNotice((Category) category);
    }

    /**
     * Acts only when the "agree" extra is true. The group from the intent becomes the selection,
     * and the window switches only if the model then reports a selected group.
     */
    @Override
    public void setGroupAgreeResult(Intent intent) {
        if (isFinished()) return;

        boolean isAgreeGroup = model.getIntentBoolean(intent, "agree");
        if (!isAgreeGroup) return;

        String groupId = model.getGroupId(intent);
        model.setSelectedGroupId(groupId);
        if (model.isSelectedGroup()) {
            view.onSwitchWindow(model.getSelectedGroupId(), model.getTabTag(intent));
        }
    }

    /**
     * A true "mode_change" means the user asked to go back from code input to scanning.
     */
    @Override
    public void setQrCodeInputResult(Intent intent) {
        if (isFinished()) return;

        boolean modeChange = model.getIntentBoolean(intent, "mode_change");
        if (!modeChange) return;

        view.onQrScanChanged(true);
    }

    /**
     * Two paths. With "mode_change" set, a CordovaFragmentV2 is first told the QR reader result
     * when seq_no is positive, and then code input opens. Otherwise the model stores the scan,
     * filling shopCode, code and inviter. NOR groups, departments and etc0 go to department/etc
     * selection with an empty nickname and a false flag, and every other kind goes to parking
     * registration.
     */
    @Override
    public void setQrScanResult(BaseFragmentV2 fragment, Intent intent) {
        if (isFinished()) return;

        if (model.getIntentBoolean(intent, "mode_change")) {
            int seqNo = model.getIntentInt(intent, "seq_no");
            String callbackName = model.getIntentStr(intent, "callback_name");

            if (fragment instanceof CordovaFragmentV2) {
                if (seqNo > 0) {
                    ((CordovaFragmentV2) fragment).resultQRCodeReader(seqNo, callbackName);
                }
            }

            view.startCodeInputActivity();
            return;
        }

        model.setQrScanResult(intent);

        if (model.isNorGroup()) {
            view.startDepartmentOrEtcSelectionActivity(model.shopCode, model.code, model.inviter, "", false);
        } else if (model.isDept() || model.isEtc0()) {
            view.startDepartmentOrEtcSelectionActivity(model.shopCode, model.code, model.inviter, "", false);
        } else {
            view.startParkingRegistrationActivity(model.shopCode, model.code, model.inviter);
        }
    }

    /**
     * An invitation selection wins over everything else. If not, an agreed group is selected and
     * shown, and a group not yet agreed opens the agreement popup, typed by whether it is NOR.
     */
    @Override
    public void onSelectedGroup(Intent intent) {
        if (isFinished()) return;

        boolean isInvitationSelect = model.getIntentBoolean(intent, "invitation_select");
        if (isInvitationSelect) {
            view.startGroupInvitationListActivity();
            return;
        }

        String groupId = model.getGroupId(intent);
        if (model.isAgree(groupId)) {
            model.setSelectedGroupId(groupId);
            if (model.isSelectedGroup()) {
                view.onSwitchWindow(model.getSelectedGroupId(), model.getTabTag(intent));
            }
        } else {
            view.startAgreePopupActivity(groupId, model.isNorType(groupId));
        }
    }

    @Override
    public void onSelectedChildTab(Intent intent) {
        if (isFinished()) return;

        view.onSelectedChildTab(intent);
    }

    @Override
    public void onRefresh() {
        if (isFinished()) return;

        // Refreshes whichever tab the model currently records.
        view.onRefreshWindow(model.getTabTag());
    }

    @Override
    public void refreshView() {
        if (isFinished()) return;

        view.onRefreshView();
    }

    @Override
    public void onMyHomeRefresh() {
        if (isFinished()) return;

        view.onRefreshMyHome();
    }

    @Override
    public void getBadges() {
        if (isFinished()) return;

        model.getBadges();
    }

    @Override
    public void openChart(Group group, String urlPath, int id) {
        if (isFinished()) return;

        view.startChart(group, urlPath, id);
    }

    @Override
    public void changedMyHome() {
        if (isFinished()) return;

        // An empty group id with the "chat" tag moves to the personal home tab; changedGroupHome
        // does the same for "group_home".
        view.onSwitchWindow("", "chat");
    }

    @Override
    public void changedGroupHome() {
        if (isFinished()) return;

        view.onSwitchWindow("", "group_home");
    }

    @Override
    public void clickHome() {
        if (isFinished()) return;

        // Group selection opens only when the model has at least one group.
        if (!model.isEmptyGroups()) {
            view.startGroupSelectionActivity();
        }
    }

    @Override
    public void clickMap(String groupId, _Map map) {
        if (isFinished()) return;

        view.startMapDetailsActivity(groupId, map);
    }

    @Override
    public void clickFile(_File f) {
        if (isFinished()) return;

        // Null files are ignored; the model decides what happens next for a real one.
        if (f != null) {
            model.checkDownloadFile(f);
        }
    }

    @Override
    public void clickArticleDetail(String category, String title, String url, String date, String chatBubbleId, boolean isChatBubble) {
        if (isFinished()) return;

        view.startArticleDetailActivity(category, title, url, date, chatBubbleId, isChatBubble);
    }

    @Override
    public void clickAptMore() {
        if (isFinished()) return;

        view.startAptMoreActivity(model.getSelectedGroupId());
    }

    @Override
    public void clickGroupProfile(String groupId, String userId, String groupName) {
        if (isFinished()) return;

        // The group must exist in the model because group.name is dereferenced. A missing group
        // user gives an empty user record id and a deleted flag of false.
        Group group = model.getGroup(groupId);
        GroupUser groupUser = model.getGroupUser(groupId, userId);

        view.startGroupProfileActivity(groupId, group.name, userId, (groupUser != null) ? groupUser._id : "", groupName, (groupUser != null) && groupUser.deleted, group.isGroupProfile());
    }

    @Override
    public void clickDeleteRequestJoin(String groupId) {
        if (isFinished()) return;

        // Progress starts before the request. onError stops it again through the model's progress
        // id.
        view.startProgress();
        model.deleteRequestJoin(groupId);
    }

    /**
     * Checks run in order. A group the user cannot see gives error -100092. With live chat
     * disabled, the user list opens with isLiveChat false. Otherwise the chat floating menu
     * appears.
     */
    @Override
    public void clickChat() {
        if (isFinished()) return;

        Group group = model.getSelectedGroup();
        if (group == null) return;

        if (model.isCanNotSee(group)) {
            view.showErrorBox(-100092);
        } else if (model.isDisableLiveChat(group)) {
            view.startGroupUserListActivity(group, model.getUserPolicyShownOrg(group), false);
        } else {
            view.openChatFloatingMenu();
        }
    }

    @Override
    public void clickChat(boolean isLiveChat) {
        if (isFinished()) return;

        Group group = model.getSelectedGroup();
        if (group == null) return;

        view.startGroupUserListActivity(group, model.getUserPolicyShownOrg(group), isLiveChat);
    }

    @Override
    public void clickNotiTalk(Chat chat) {
        if (isFinished()) return;

        if (chat != null) {
            view.startNotiTalkActivity(model.getSelectedGroupId(), chat.type);
        }
    }

    @Override
    public void clickSettings() {
        if (isFinished()) return;

        view.startSettingsActivity();
    }

    @Override
    public void clickOpenGroupList() {
        if (isFinished()) return;

        // Does nothing unless the model says the group list popup may be shown.
        if (model.isGroupListPopupVisible()) {
            view.startGroupSelectionPopupActivity(model.getSelectedGroupId());
        }
    }

    @Override
    public void clickNews() {
        if (isFinished()) return;

        view.startNewsActivity(model.getNewsUrl());
    }

    @Override
    public void clickQrcode() {
        if (isFinished()) return;

        view.startQRCodeScanActivity();
    }

    @Override
    public void clickGroupSettings() {
        if (isFinished()) return;

        view.startGroupSettingsActivity(model.getSelectedGroupId());
    }

    /**
     * With more than one representative the view shows a list. Otherwise the representative's
     * window name picks the screen: for example, a count of 1 with GUIDE opens the guide for that
     * representative's group id. A null name, or any name not listed, does nothing.
     */
    @Override
    public void clickOicall() {
        if (isFinished()) return;

        int count = model.getOicallRepresentativeCount();
        if (count > 1) {
            view.showOicallList();
            return;
        }

        WIN_NAME winName = model.getOicallRepresentativeWinName();
        if (winName == null) return;

        String groupId = model.getOicallRepresentativeGroupId();
        if (winName == WIN_NAME.REPRESENTATIVE_SETTINGS) {
            view.startRepresentativeOicallSettingsListActivity();
        } else if (winName == WIN_NAME.GUIDE) {
            view.startOicallGuideActivity(groupId);
        } else if (winName == WIN_NAME.AGREE) {
            view.startGroupUserAgreeActivity(groupId);
        } else if (winName == WIN_NAME.OI_PHONE) {
            view.startOiphoneActivity(groupId);
        } else if (winName == WIN_NAME.OI_CONTACT) {
            view.startOitalkContactInfoActivity(groupId);
        }
    }

    /**
     * Empty ids are ignored. A registered group opens only OI_PHONE or OI_CONTACT windows, and
     * other window names do nothing. An unregistered group gets the guide unless the check below
     * stops it.
     */
    @Override
    public void clickOicall(String groupId) {
        if (isFinished()) return;

        if (Utils.isEmpty(groupId)) return;

        if (model.isRegisteredOicall(groupId)) {
            WIN_NAME winName = model.getOicallWinName(groupId);
            if (winName == WIN_NAME.OI_PHONE) {
                view.startOiphoneActivity(groupId);
            } else if (winName == WIN_NAME.OI_CONTACT) {
                view.startOitalkContactInfoActivity(groupId);
            }
        } else {
            // Without any registered senders, show an error instead of the guide.
            if (model.isNoRegisterSenders(groupId)) {
                // Routed through onError so any running progress is also stopped before the error
                // box.
                onError(-100098);
                return;
            }

            view.startOicallGuideActivity(groupId);
        }
    }

    @Override
    public void clickImportantArticle(String boardId, String boardName) {
        if (isFinished()) return;

        view.startImportantArticleListActivity(model.getSelectedGroupId(), boardId, boardName);
    }

    @Override
    public void clickUrl(String url) {
        if (isFinished()) return;

        // The model turns the given url into the final one passed to the view.
        view.startActionView(model.getUrl(url));
    }

    @Override
    public void clickPointShop() {
        if (isFinished()) return;

        view.startPointShopActivity();
    }

    @Override
    public void clickServiceItem(ServiceType serviceType) {
        if (isFinished()) return;

        // Only COUPON, PARKING_PHONE and DRIVE act; DRIVE reuses the clickDrive check. Other
        // service types are ignored.
        if (ServiceType.COUPON == serviceType) {
            view.startCouponActivity();
        } else if (ServiceType.PARKING_PHONE == serviceType) {
            view.startParkingPhoneActivity();
        } else if (ServiceType.DRIVE == serviceType) {
            clickDrive();
        }
    }

    @Override
    public void clickTermService() {
        if (isFinished()) return;

        view.startTermsDetailViewActivity(TermsType.T_SERVICE);
    }

    @Override
    public void clickTermPrivacy() {
        if (isFinished()) return;

        view.startTermsDetailViewActivity(TermsType.T_PRIVACY);
    }

    @Override
    public void clickGroupNews() {
        if (isFinished()) return;

        view.startGroupNewsActivity(model.getSelectedGroupId());
    }

    @Override
    public void clickShared(Board board) {
        if (isFinished()) return;

        view.showSharedList(model.getSharedMenuItems(board), board);
    }

    @Override
    public void clickSharedMenuItem(MENU_ID menuId, Board board) {
        if (isFinished()) return;

        // The two URL share ids send text through the view. Every other id copies through the
        // model, and only a negative result is shown, used directly as the error code.
        if (MENU_ID.ORG_URL_SHARE.equals(menuId) || MENU_ID.URL_SHARE.equals(menuId)) {
            view.sendShared(model.shareText(menuId, board));
        } else {
            int result = model.copy(menuId, board);
            if (result < 0) {
                view.showErrorBox(result);
            }
        }
    }

    /**
     * No isFinished guard here. The first matching rule wins: plus groups get -100089, read-only
     * groups -100090, and department admins outside their own departments -100091. After that, a
     * category popup is offered when enabled, and otherwise writing starts with the given type. A
     * group that is both plus and read-only therefore gets -100089.
     */
    @Override
    public void clickWriteNotice(String type) {
        Group group = model.getSelectedGroup();
        if (group == null) return;

        if (model.isPlus(group)) {
            view.showErrorBox(-100089);
        } else if (model.isReadOnly(group)) {
            view.showErrorBox(-100090);
        } else if (model.isDeptAdmin(group) && !model.isOwnDepartments(group)) {
            view.showErrorBox(-100091);
        } else if (model.isCategorySelectPopupVisible(group)) {
            view.showCategorySelectList(group._id, model.getCategoryItems(group));
        } else {
            view.startWriteNoticeActivity(group, type);
        }
    }

    @Override
    public void clickWriteNotice(Category category) {
        Group group = model.getSelectedGroup();
        if (group != null && category != null) {
            // The category's _id is passed where the other overload passes a type string.
            view.startWriteNoticeActivity(group, category._id);
        }
    }

    @Override
    public void clickWriteSchedule(Date date) {
        if (isFinished()) return;

        Group group = model.getSelectedGroup();
        if (group == null) return;

        // A non-admin limited to private schedules skips the menu and starts a private schedule
        // directly. Admins, and users not so limited, get the schedule floating menu.
        if (!model.isAdmin(group) && model.isWritePrivacyScheduleOnly(group)) {
            clickWriteSchedule(date, true);
        } else {
            view.openScheduleFloatingMenu();
        }
    }

    @Override
    public void clickWriteSchedule(Date date, boolean isPrivate) {
        if (isFinished()) return;

        Group group = model.getSelectedGroup();
        if (group == null) return;

        view.startWriteScheduleActivity(group, date, isPrivate);
    }

    @Override
    public void clickWriteTimeline() {
        if (isFinished()) return;

        Group group = model.getSelectedGroup();
        if (group == null) return;

        // When the model allows board selection the view lists boards for the group. Otherwise
        // writing starts with an empty board id.
        if (model.isBoardSelectPopupVisible(group)) {
            view.showBoardSelectList(group._id, model.getBoardItems());
        } else {
            view.startWriteTimelineActivity(group, "");
        }
    }

    @Override
    public void clickWriteTimeline(BoardItem boardItem) {
        Group group = model.getSelectedGroup();
        if (group != null && boardItem != null) {
            view.startWriteTimelineActivity(group, boardItem._id);
        }
    }

    @Override
    public void syncGroups() {
        if (isFinished()) return;

        // No completion callback is passed, unlike updateGroupList.
        model.syncGroups(null);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;

        view.onInitUi();
    }

    @Override
    public void updateGroupList() {
        if (isFinished()) return;

        final MainPresenter self = this;
        // The callback can run later, so refreshGroups repeats the isFinished check before
        // touching the view.
        model.syncGroups(() -> {
            self.refreshGroups();
        });
    }

    private void refreshGroups() {
        if (isFinished()) return;

        // Sections and groups come from the guarded getters, so both read the same model state.
        view.updateGroups(getSections(), getGroups());
    }

    @Override
    public void onFavoriteDone(boolean favorite) {
        if (isFinished()) return;

        view.showFavoriteResult(favorite);
    }

    @Override
    public void onError(int errorCode) {
        if (isFinished()) return;

        // The progress indicator is stopped by the model's stored progress id before the error is
        // shown, so an error never leaves a spinner running.
        view.stopProgress(model.getProgressId());
        view.showErrorBox(errorCode);
    }

    @Override
    public void onError(int errorCode, String... params) {
        if (isFinished()) return;

        view.stopProgress(model.getProgressId());
        view.showErrorBox(errorCode, params);
    }

    @Override
    public void onFindFile(File file, String s) {
        if (isFinished()) return;

        view.openFile(file, s);
    }

    @Override
    public void onBadgesDone() {
        if (isFinished()) return;

        view.onUpdateBadges();
    }

    @Override
    public void clickFavorite(Group group) {
        if (isFinished()) return;

        model.setFavorite(group);
    }

    @Override
    public void onSyncDone() {
        if (isFinished()) return;

        // Order: stop progress, refresh the app bar, then push the synced sections and groups into
        // the list.
        view.stopProgress(model.getProgressId());
        view.onUpdateAppBar();
        view.updateGroups(getSections(), getGroups());
    }

    @Override
    public void onVerifyDone(int result) {
        if (isFinished()) return;

        // A result of 0 shows nothing. A result of 2 calls showAppUpdateBox(true), and any other
        // nonzero value calls it with false.
        if (result != 0) {
            view.showAppUpdateBox(result == 2);
        }
    }

    @Override
    public void onDownloadFile(_File f, boolean isDownloaded) {
        if (isFinished()) return;

        // An already downloaded file gives error -100088 with the file name as parameter;
        // otherwise the view offers the download. The file must be non-null on the first branch.
        if (isDownloaded) {
            view.showErrorBox(-100088, f.name);
        } else {
            view.showFileDownload(f);
        }
    }

    @Override
    public void onQRCodeDone(ShopCode shopCode, String code, String payCode, String nickname) {
        if (isFinished()) return;

        // Same routing as a scanned QR result, but it uses the ShopCode argument and passes
        // payCode and nickname with the flag set to true. shopCode must be non-null.
        if (shopCode.isNorGroup()) {
            view.startDepartmentOrEtcSelectionActivity(shopCode, code, payCode, nickname, true);
        } else if (shopCode.isDepartment() || shopCode.isEtc0()) {
            view.startDepartmentOrEtcSelectionActivity(shopCode, code, payCode, nickname, true);
        } else {
            view.startParkingRegistrationActivity(shopCode, code, payCode);
        }
    }

    @Override
    public void onGroupRegist(Group group) {
        if (isFinished()) return;

        // NOR-type groups get the agreement box; all others get the parking registration box.
        if (group.isNorType()) {
            view.showGroupAgreeBox(group);
        } else {
            view.showParkingRegistBox(group);
        }
    }

    @Override
    public void onGroupInvitationLog(GroupInvitationLog log) {
        if (isFinished()) return;

           view.showGroupInvitationLogBox(log);
    }

    /**
     * The request code picks three things. Live chat comes from the two live-chat codes. The
     * member source comes from the direct codes, using getAddChatMemberIds versus the group
     * variant. The group id is the model's group id for direct codes and the selected group id for
     * the rest. For example, REQ_CODE_GROUP_LIVE_CHAT_ADD_MEMBER uses group member ids, the
     * selected group id and a live call.
     */
    @Override
    public void onAddChatMemberResult(int requestCode, Intent intent) {
        if (isFinished()) return;

        boolean isLiveChat = (requestCode == REQ_CODE_LIVE_CHAT_ADD_MEMBER
                || requestCode == REQ_CODE_GROUP_LIVE_CHAT_ADD_MEMBER);

        List<String> memberIds = ((requestCode == REQ_CODE_CHAT_ADD_MEMBER || requestCode == REQ_CODE_LIVE_CHAT_ADD_MEMBER))
                ? model.getAddChatMemberIds(intent) : model.getAddGroupChatMemberIds(intent);

        String groupId = ((requestCode == REQ_CODE_CHAT_ADD_MEMBER || requestCode == REQ_CODE_LIVE_CHAT_ADD_MEMBER))
                ? model.getGroupId() : model.getSelectedGroupId();

        if (isLiveChat) {
            // A live call takes only the first member; a null or empty list starts nothing.
            if (memberIds != null && !memberIds.isEmpty()) {
                view.startLiveChatCallActivity(groupId, "", memberIds.get(0));
            }
        } else {
            boolean isNewChat = true;
            String roomId = "";

            // A single chat reuses the room found for the first member and is not new, so
            // memberIds must be non-empty here. Any other result opens a new chat with an empty
            // room id.
            if (model.isSingleChat(intent)) {
                isNewChat = false;
                roomId = model.findSingleRoomId(memberIds.get(0));
            }

            view.startChatActivity(groupId, "", roomId, memberIds, true, isNewChat, false);
        }
    }

    @Override
    public void onOicallListResult(Intent intent) {
        if (isFinished()) return;

        // Same dispatch as clickOicall(), but the window name and group id come from the returned
        // intent. A null window name does nothing.
        WIN_NAME winName = model.getWindowName(intent);
        if (winName == null) return;

        String groupId = model.getGroupId(intent);
        if (winName == WIN_NAME.REPRESENTATIVE_SETTINGS) {
            view.startRepresentativeOicallSettingsListActivity();
        } else if (winName == WIN_NAME.GUIDE) {
            view.startOicallGuideActivity(groupId);
        } else if (winName == WIN_NAME.AGREE) {
            view.startGroupUserAgreeActivity(groupId);
        } else if (winName == WIN_NAME.OI_PHONE) {
            view.startOiphoneActivity(groupId);
        } else if (winName == WIN_NAME.OI_CONTACT) {
            view.startOitalkContactInfoActivity(groupId);
        }
    }

    @Override
    public void onOicallSendingNumberResult(Intent intent) {
        if (isFinished()) return;

        String groupId = model.getIntentStr(intent, "group_id");
        // Acts only when the result carries a non-empty "group_id".
        if (Utils.isEmpty(groupId)) return;

        view.startOiphoneActivity(groupId);
    }

    @Override
    public void clickGroup(Group group) {
        if (isFinished()) return;

        if (group == null) return;

        // Checks run in order: waiting groups, then paused ones, then invitation entries, then
        // agreement.
        if (group.is_waiting_group) {
            view.showWaitingGroup(group._id);
            return;
        }

        // 7: paused group
        if (group.reg_state == 7) {
            view.showPauseGroup();
            return;
        }

        if ("inv".equals(group.type)) {
            view.startGroupInvitationListActivity();
            return;
        }

        // Re-clicking the already selected agreed group does nothing, because the selection and
        // notification happen only when the model reports a change.
        if (group.isAgree()) {
            if (model.isChangedGroup(group._id)) {
                model.setSelectedGroupId(group._id);
                view.onChangedGroup(group._id);
            }
        } else {
            view.startAgreePopupActivity(group._id, group.isNorType());
        }
    }

    @Override
    public void onSyncGroupsDone() {
        if (isFinished()) return;

        view.onRefreshView();
    }

    @Override
    public void clickDrive() {
        if (isFinished()) return;

        // With the driver feature enabled, the call box gets the model's default driver phone;
        // otherwise driver settings open so it can be set up.
        if (model.isDriverEnabled()) {
            view.showDriverCallBox(model.getDefaultDriverPhone());
        } else {
            view.startDriverSettingsActivity();
        }
    }

    @Override
    public void driverRequest(Start s) {
        if (isFinished()) return;

        // Progress starts before the request. onOidriverRequestDone and onError both stop it using
        // the model's progress id.
        view.startProgress();
        model.driverRequest(s);
    }

    @Override
    public void onChangedGroup(Intent intent) {
        if (isFinished()) return;

        view.onChangedGroup(intent);
    }

    @Override
    public void clickGroupInvitationAgree(GroupInvitationLog log) {
        if (isFinished()) return;

        // Acceptance only asks the model to resolve the shop code from the invitation log; the
        // view is not touched here.
        model.getShopCodeByCode(log);
    }

    @Override
    public void onOidriverRequestDone(String leaderPhone) {
        if (isFinished()) return;

        // The progress from driverRequest is stopped before the call to the leader's phone is
        // placed.
        view.stopProgress(model.getProgressId());
        view.callDriver(leaderPhone);
    }
}
