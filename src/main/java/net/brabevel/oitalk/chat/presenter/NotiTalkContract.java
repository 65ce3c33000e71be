/*
 * Declares the model-view-presenter contract for the notification talk screen. View displays
 * sectioned message lists, cars, polls and menus, and opens other screens. Presenter takes clicks,
 * activity results as Intents, scrolling and search input. OnNotiTalkListener carries the model's
 * completion callbacks for loading, paging, search, deletion, syncing and car changes.
 */
package net.brabevel.oitalk.chat.presenter;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.apt.AptTabType;

public class NotiTalkContract {
	public interface View extends BaseView<Presenter> {
		void actionCall(String number);
		void actionParkingPhoneSetting(String number);
		void actionUrl(String url);
		void initUi(String osId, String type, boolean isUseProfile, String groupName, List<Car> cars, List<Poll> polls, int p);
		/**
		 * Receives the full section and message lists plus a user string rather than a single
		 * position.
		 */
		void removeItem(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, String user);
		void sendShareImage(String path);
		void sendShareImage(List<String> paths);
		void setItems(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, List<Poll> polls, boolean isNotiTalk, boolean isUseProfile, boolean isBlocked);
		void share(Chat item);
		void startGroupAgreeActivity(Group events);
		void startGuideActivity(String type);
		void startImageViewerActivity(String url, String user, String userId, String name);
		void startMainActivity(String profile, AptTabType name, boolean isClear);
		void startMessageDetailViewActivity(String user, String messageId, String url);
		void startProgress(boolean isDestroy);
		void startParkingSettingsActivity(String roomId);
		void startPollDetailActivity(String pollId, String userId, String url, String userName);
		void startPollListActivity(String roomName, String userId);
		void showCarList(String carId, List<Car> items);
		void showDeleteMessage(Chat item);
		void showImageMenuList(Chat item);
		void showDriverSelect(Car car);
		void showMessageMenuList(Chat item);
		void showPollHeadUp(List<Poll> polls);
		void showShopMenu(String profile);
		void showSnackBar(Chat selectedItem, boolean isUseProfile);
		void updateItemRangeChangedAll();
		/**
		 * The Section list comes first and the Chat list second, the same order as setItems and
		 * updateUi.
		 */
		void updateList(List<SectionedRecyclerViewAdapter.Section> items, List<Chat> sections, int p);
		void updateLoadMore(List<SectionedRecyclerViewAdapter.Section> items, List<Chat> sections, int p);
		void updateMoveToDownButtonEnabled(boolean isEnabled);
		void updateMoveToUpButtonEnabled(boolean isEnabled);
		void updateShakeItem(String groupId, boolean isUseProfile);
		void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Chat> items, List<Car> cars, List<Poll> polls, String userId);
	}

	public interface Presenter extends BasePresenter {
		void addTalks();
		void clickButton(ChatNotiButton button);
		void clickHeadUp();
		void clickImage(Chat item);
		void clickInfo();
		void clickMessageDetail(Chat item);
		void clickParkingSettings();
		void clickPoll(Chat item);
		void clickShare(Chat item);
		void closeSearch();
		String getCurrentRoomId();
		boolean isEquals(String groupId, String from);
		void loadPrevMessages();
		void moveToDown();
		/**
		 * Takes the visible item count and returns a boolean, unlike moveToDown.
		 */
		boolean moveToUp(int visibleItemCount);
		/**
		 * Each on...Result method takes the data Intent of a finished activity result.
		 */
		void onDriverSelectResult(Intent data);
		void onGroupAgreeResult(Intent data);
		void onFinish();
		void onLoadMore(int position);
		void onParkingSettingResult(Intent data);
		void onPause();
		/**
		 * Overloads BasePresenter's no-argument onResume with a flag, so an implementation
		 * provides both.
		 */
		void onResume(boolean isClear);
		/**
		 * Receives the LinearLayoutManager itself, so an implementation can read visible positions
		 * from it.
		 */
		void onScrolled(LinearLayoutManager manager);
		void onScrollEnd(boolean isMostBottom);
		void search();
		void setKeyword(String text);
		void syncNotiTalk();
		void toCopy(Chat item);
		void toDelete(Chat item);
	}

	/**
	 * No callback here carries an error message array. Only onDeleteDone, onLoadMoreDone,
	 * onOiCallDone and onSearchDone take arguments.
	 */
	public interface OnNotiTalkListener extends BaseModelListener {
		void onChangeDriverDone();
		void onCloseSearchDone();
		void onDeleteDone(String userId);
		void onGetCarListDone();
		void onLoadDone();
		/**
		 * Same shape as the chat contract's version: a position, a remaining count and a
		 * more-pages flag.
		 */
		void onLoadMoreDone(int p, int remain, boolean isMore);
		void onOiCallDone(String number);
		void onPrevLoadDone();
		void onReadAllDone();
		void onSearchDone(int p);
		void onSyncDone();
	}
}
