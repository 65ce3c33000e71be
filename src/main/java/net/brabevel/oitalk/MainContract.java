/*
 * Declares the three interfaces that link the main screen's view, presenter and model callbacks;
 * it has no behaviour of its own. View is bound to Presenter through BaseView<Presenter>, so every
 * View implementation works against this Presenter type. Presenter methods take clicks, domain
 * objects and result Intents. View methods start activities, show boxes and refresh parts of the
 * screen. OnMainListener, a BaseModelListener, carries completion and error callbacks. Several
 * signatures line up across the interfaces, such as openChart with startChart and onFindFile with
 * openFile, so changing one usually means checking its counterpart.
 */
package net.brabevel.oitalk;

import android.content.Intent;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.settings.model.data.ServiceType;
import net.brabevel.oitalk.terms.data.TermsType;

public class MainContract {
    /**
     * Receives user actions and activity results. Every method returns void except the queries
     * isNewsVisible, getSections, getGroups, getGroupCount, isOicallEnable and isChangedOicall.
     */
    public interface Presenter extends BasePresenter{
        boolean isNewsVisible();

        void refreshView();

        /**
         * Takes the result Intent from the view as it stands; the contract sets no rule for a null
         * Intent.
         */
        void onSelectedGroup(Intent data);
        void updateGroupList();
        void syncGroups();
        void onOicallListResult(Intent data);
        /**
         * getSections and getGroups return the same two lists that View.updateGroups accepts: a
         * section list for the SectionedRecyclerViewAdapter and the plain group list.
         */
        List<SectionedRecyclerViewAdapter.Section> getSections();
        List<Group> getGroups();
        int getGroupCount();

        boolean isOicallEnable();
        boolean isChangedOicall();

        void clickSettings();
        void clickNews();
        void clickGroup(Group group);
        void clickFavorite(Group group);
        void clickHome();
        void changedMyHome();
        void changedGroupHome();
        void setGroupAgreeResult(Intent data);
        /**
         * Besides the result Intent, this handler also takes a BaseFragmentV2, which the other
         * result handlers do not.
         */
        void setQrScanResult(BaseFragmentV2 baseFragment, Intent data);
        void driverRequest(Start start);

        void getBadges();
        void setAgreeResult(Intent data);

        void clickQrcode();
        void setQrCodeInputResult(Intent data); // QRCodeコード入力

        void clickPointShop();

        /**
         * There are two overloads: one takes a workName string, the other a Category object, so
         * callers pick whichever they hold.
         */
        void clickWriteNotice(String workName);
        void clickWriteNotice(Category category);
        void clickWriteTimeline();
        void clickWriteTimeline(BoardItem boardItem);
        /**
         * The one-argument form leaves forceServer unspecified; the two-argument form passes it
         * on, matching the forceServer parameter of View.startWriteScheduleActivity.
         */
        void clickWriteSchedule(Date fromDate);
        void clickWriteSchedule(Date fromDate, boolean forceServer);
        void onNewIntent(Intent intent);
        void onOicallSendingNumberResult(Intent data);

        void setCategorySelectionResult(Intent data);

        /**
         * View.startArticleDetailActivity takes the same fields except mine and adds a groupCode,
         * which this method does not receive.
         */
        void clickArticleDetail(String workName, String articleId, String title, String userId, String mine, boolean eventExistence);
        /**
         * This is the only result handler here that gets the resultCode as well as the Intent, so
         * it can tell result codes apart.
         */
        void onAddChatMemberResult(int resultCode, Intent data);
        void clickChat();
        void clickChat(boolean fromWrite);
        void clickOicall();
        void clickOicall(String phoneNumber);
        void clickGroupProfile(String groupCode, String phoneNumber, String scheme);
        void clickGroupNews();
        void clickImportantArticle(String workName, String mine);
        void clickMap(String mine, _Map map);
        void clickNotiTalk(Chat chat);
        void clickAptMore();
        void clickFile(_File file);
        void clickDrive();
        void clickDeleteRequestJoin(String groupCode);
        void clickGroupInvitationAgree(GroupInvitationLog groupInvitationLog);
        void clickTermService();   // 利用規約
        void clickTermPrivacy();   // 個人情報の取扱い

        /**
         * It has the same parameters as View.startChart; kind is an int whose values this contract
         * does not define.
         */
        void openChart(Group group, String family, int kind);

        void clickGroupSettings();

        void clickOpenGroupList();

        void setBoardSelectionResult(Intent data);


        void clickShared(Board board);
        /**
         * The chosen MENU_ID comes with the Board it applies to, so one handler serves every
         * shared menu item.
         */
        void clickSharedMenuItem(MENU_ID menuId, Board board);
        void clickUrl(String url);

        void clickServiceItem(ServiceType serviceType);
    }

    public interface View extends BaseView<Presenter> {
        void onInitUi();
        /**
         * There are two overloads of onChangedGroup: one by groupCode, the other with the Intent
         * that OnMainListener.onChangedGroup also delivers.
         */
        void onChangedGroup(String groupCode);
        void onChangedGroup(Intent data);
        void showFavoriteResult(boolean favorite);
        void onRefreshMyHome();
        void setSelectedGroup(String groupCode);
        void onSelectedChildTab(Intent data);

        void startDriverSettingsActivity(); // オイドライバー設定表示
        void startDriverActivity(); // オイドライバー表示

        void showAppUpdateBox(boolean requireUpdate);
        void onUpdateAppBar();
        void onUpdateBadges();
        void startParkingSettingsActivity(String url); // パーキング表示
        void startParkingRegistrationActivity(ShopCode code, String searchValue, String url);
        void startParkingPhoneActivity();
        void showParkingRegistBox(Group group);
        /**
         * It takes the same ShopCode, searchValue and url as startParkingRegistrationActivity,
         * plus parkingUrl and the isDepartment flag.
         */
        void startDepartmentOrEtcSelectionActivity(ShopCode code, String searchValue, String url, String parkingUrl, boolean isDepartment);
        void openFile(File file, String title);
        void showFileDownload(_File file);


        void startQRCodeScanActivity();
        void onQrScanChanged(boolean setVisible);

        void startPointShopActivity();

        void showPauseGroup();
        void showWaitingGroup(String url);
        void showGroupAgreeBox(Group group);
        void startAgreePopupActivity(String from, boolean isDetail);
        void startGroupSelectionPopupActivity(String message);

        void startStoreActivity(String email, String title);

        void openChatFloatingMenu();
        void openScheduleFloatingMenu();
        void startOicallGuideActivity(String from);
        void startNewsActivity(String from);
        void startOitalkContactInfoActivity(String from);

        /**
         * Both list methods take prebuilt LBItem rows and a workName, so the presenter builds the
         * rows and the view only shows them.
         */
        void showBoardSelectList(String workName, List<LBItem> items);
        void showCategorySelectList(String workName, List<LBItem> items);

        void startWriteNoticeActivity(Group group, String workName);
        void startWriteTimelineActivity(Group group, String workName);
        void startWriteScheduleActivity(Group group, Date fromDate, boolean forceServer);
        void onRefreshWindow(String sharedId);
        void startArticleDetailActivity(String workName, String groupCode, String articleId, String title, String userId, boolean eventExistence);
        void callDriver(String phoneNumber);
        void showDriverCallBox(String phoneNumber);
        void startAptProfileManageActivity(String family, String groupCode);
        void startEditAptProfileManageActivity(String family, String groupCode);
        void startAptMoreActivity(String groupCode);

        void startLiveChatCallActivity(String from, String groupCode, String familyName);

        void showGroupInvitationLogBox(GroupInvitationLog groupInvitationLog);

        void startCouponActivity();

        void showSharedList(List<LBItem> items, Board board);

        void startOiphoneActivity(String url);

        /**
         * temps, qns1, qns2 and qns3 are passed straight through; keep the three boolean flags in
         * order at call sites.
         */
        void startChatActivity(String groupCode, String path, String path2, List<String> temps, boolean qns1, boolean qns2, boolean qns3);

        void onSwitchWindow(String from, String family);

        void startChart(Group group, String family, int kind);

        void sendShared(String text);
        void startCodeInputActivity();

        void showOicallList();
        void startRepresentativeOicallSettingsListActivity();

        void startGroupSelectionActivity();
        void startGroupUserAgreeActivity(String from);
        void startGuideActivity(String groupCode);

        void startGroupNewsActivity(String groupCode);

        void startNotiTalkActivity(String workName, String groupCode);
        void startImportantArticleListActivity(String family, String groupCode, String mine);
        void startMapDetailsActivity(String mine, _Map map);

        /**
         * It takes seven arguments, two of them adjacent booleans, so keep isLiveChat and
         * createdService in order at call sites.
         */
        void startGroupProfileActivity(String groupCode, String phoneNumber, String family, String scheme, String initUrl, boolean isLiveChat, boolean createdService);
        void startGroupUserListActivity(Group group, int filterType, boolean shopWriteAuth);
        void startGroupInvitationListActivity();

        void startSettingsActivity();
        void startGroupSettingsActivity(String groupCode);

        void onRefreshView();

        void startActionView(String url);

        /**
         * Both lists arrive together, so the sectioned adapter and the plain group list are
         * replaced in one call.
         */
        void updateGroups(List<SectionedRecyclerViewAdapter.Section> sectionList, List<Group> groupsList);
        void startTermsDetailViewActivity(TermsType termsType);
    }

    /**
     * Callbacks the model layer reports through; every method is a void notification.
     */
    public interface OnMainListener extends BaseModelListener{
        /**
         * Because paramsError is varargs, a caller may pass none and the array can then be empty.
         */
        void onError(int code, String... paramsError);
        void onMyHomeRefresh();
        void onChangedGroup(Intent data);
        void onGroupRegist(Group group);
        void onRefresh();
        void onSelectedChildTab(Intent data);
        void onFavoriteDone(boolean favorite);
        void onSyncDone();
        void onSyncGroupsDone();
        void onBadgesDone();
        void onOidriverRequestDone(String driverPhoneNumber);
        /**
         * Carries the ShopCode, url and parkingUrl that View.startParkingRegistrationActivity and
         * startDepartmentOrEtcSelectionActivity take, plus a status string.
         */
        void onQRCodeDone(ShopCode code, String url, String status, String parkingUrl);
        /**
         * onDownloadFile carries the API _File with a zoom flag, like the argument of
         * View.showFileDownload. onFindFile carries a local java.io.File and title, the same
         * arguments View.openFile takes.
         */
        void onDownloadFile(_File file, boolean zoom);
        void onFindFile(File file, String title);
        void onVerifyDone(int error);
        void onGroupInvitationLog(GroupInvitationLog groupInvitationLog);
    }
}
