/*
 * Drives the app's main screen: a bottom tab bar with its view pager, two floating action menus
 * and a group-picker popup that slides over the content. It is the view half of MainContract.
 * Taps, dialog answers, activity results and some broadcasts are forwarded to the presenter, which
 * calls back the start and show methods here to open screens or dialogs. Results and broadcasts
 * not handled here fall through to the tab bar's current fragment. onCreate builds the views, the
 * presenter and the tab bar before presenter.onStart, and most methods return early while a
 * builder or the presenter is null, as after onDestroy.
 */
package net.brabevel.oitalk;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DownloadFileFromURL;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.NewsActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.popup.OicallListPopupActivity;
import net.brabevel.oitalk.activity.popup.StoreDetailPopupActivity;
import net.brabevel.oitalk.activity.popup.StoreListPopupActivity;
import net.brabevel.oitalk.activity.tab.MainTabBar;
import net.brabevel.oitalk.activity.tab.OnTabSelectedListener;
import net.brabevel.oitalk.activity.tab.TabInfo;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Start;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.apt.AptActivity;
import net.brabevel.oitalk.apt.AptAgreeActivity;
import net.brabevel.oitalk.apt.AptProfileManageActivity;
import net.brabevel.oitalk.apt.EditAptProfileManageActivity;
import net.brabevel.oitalk.apt.ParkingSmsSettingsActivity;
import net.brabevel.oitalk.board.base.BaseEditBoardActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.chat.GroupChatroomListFragment;
import net.brabevel.oitalk.chat.NotiTalkActivity;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.contact.ContactExpandableActivity;
import net.brabevel.oitalk.contact.model.ChoiceMode;
import net.brabevel.oitalk.customview.point.PointAniBuilder;
import net.brabevel.oitalk.customview.point.PointAniView;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.driver.DriverActivity;
import net.brabevel.oitalk.fab.FABMenu;
import net.brabevel.oitalk.fragment.AptHomeFragment;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.ChatHomeFragment;
import net.brabevel.oitalk.fragment.GroupHomeFragment;
import net.brabevel.oitalk.fragment.HomeFragment;
import net.brabevel.oitalk.group.ArticleType;
import net.brabevel.oitalk.group.GroupNewsActivity;
import net.brabevel.oitalk.group.GroupSelectionActivity;
import net.brabevel.oitalk.group.GroupSelectionPopupAdapter;
import net.brabevel.oitalk.group.GroupSelectionPopupSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.group.ImportantNoticeListActivity;
import net.brabevel.oitalk.group.ImportantTimelineListActivity;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.NoticeFragment;
import net.brabevel.oitalk.group.OnGroupSelectionPopupItemClickListener;
import net.brabevel.oitalk.group.ScheduleFragmentV2;
import net.brabevel.oitalk.group.TimelineHomeFragment;
import net.brabevel.oitalk.group.ViewType;
import net.brabevel.oitalk.group.more.GroupMoreActivity;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.map.MapDetailsActivity;
import net.brabevel.oitalk.oiphone.OiphoneContactsActivity;
import net.brabevel.oitalk.oiphone.OiphoneGuideActivity;
import net.brabevel.oitalk.oiphone.OitalkPhoneActivity;
import net.brabevel.oitalk.organization.OrgChatInvitationActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganiChartExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganiChatExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.setting.driver.DriverSettingsActivity;
import net.brabevel.oitalk.settings.GuideFragment;
import net.brabevel.oitalk.settings.SettingsActivity;
import net.brabevel.oitalk.settings.dept.DepartmentOrEtcSelectionActivity;
import net.brabevel.oitalk.settings.oicall.RepresentativeOicallSettingsListActivity;
import net.brabevel.oitalk.settings.parking.ParkingRegistrationActivity;
import net.brabevel.oitalk.settings.parking.ParkingSettingsActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputActivity;
import net.brabevel.oitalk.terms.TermsDetailViewActivity;
import net.brabevel.oitalk.terms.data.TermsType;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

/**
 * Most dialog answers come back through small helpers that act only on
 * DialogInterface.BUTTON_POSITIVE, so a cancel or back press on such a dialog leaves state
 * unchanged; the shared-menu list, the location terms callback and the mandatory update box are
 * the exceptions.
 */
public class MainActivity extends BasePermissionActivityV2 implements MainContract.View, ArticleType{
	public static String mMainActivityOicallTranId ="";

	private MainTabBar.Builder mainTabBarBuilder = null;

	private PointAniView.Builder pointAniBuilder;
	private FABMenu.Builder fabMenuBuilder = null;
	private FABMenu.Builder groupFabMenuBuilder = null;

	private ConstraintLayout popupRoot;
	private LinearLayout popupContainer;
	private RecyclerView groupListRecyclerView;
	/**
	 * The slots hold, in order, the container slide-up, the root fade-in, the container slide-down
	 * and the root fade-out. setupPopupAnimations chains them by index, so this order must be
	 * kept.
	 */
	private Animation[] popupAnimations = new Animation[4];

	private GroupSelectionPopupSectionedRecyclerViewAdapter groupSelectionSectionedAdapter;
	private GroupSelectionPopupAdapter groupSelectionAdapter;

	/**
	 * Adapter position of a group tapped in the popup, held until the popup's fade-out ends; -1
	 * means no selection is pending.
	 */
	private int selectedGroupPosition = -1;

	private MainContract.Presenter presenter;

	/**
	 * Created at the end of onCreate; until then showDriverCallBox does nothing.
	 */
	private LocationRequestClient locationRequestClient = null;

	/**
	 * Called with the outcome of a location request. The reason code is not used in the message,
	 * and the location object is handed on unchanged so that onDriverRequestConfirmed can pass it
	 * to the presenter when the user presses OK.
	 */
	private void callDriver(String driverCallNumber, int reason, Object object) {
		StringBuilder message = new StringBuilder();
		message.append(String.format(getString(R.string.msg_driver_call), driverCallNumber));

		MessageBox.with(this)
				.setMessage(message.toString())
				.setButtonType(BaseDialog.BTNType.OKCANCEL)
				.setOnDismissListener(result -> onDriverRequestConfirmed(object, result))
				.show();
	}

	/**
	 * Only OK changes anything; the presenter decides whether the group is added to or removed
	 * from favorites.
	 */
	private void onFavoriteConfirmed(Group group, int result) {
		if (presenter != null && result == DialogInterface.BUTTON_POSITIVE) {
			presenter.clickFavorite(group);
		}
	}

	/**
	 * The download task starts only on OK; any other answer leaves the file alone.
	 */
	private void onFileDownloadConfirmed(_File fileData, int reason) {
		if (reason != DialogInterface.BUTTON_POSITIVE) return;

		new DownloadFileFromURL(this, fileData).execute();
	}

	/**
	 * Users who have already agreed go straight to parking settings. Otherwise the agreement
	 * screen opens with REQ_CODE_GROUP_AGREE, whose OK result onActivityResult hands to
	 * presenter.setGroupAgreeResult.
	 */
	private void onGroupAgreeConfirmed(Group group, int reason) {
		if (reason != DialogInterface.BUTTON_POSITIVE) return;

		if (group.isAgree()) startParkingSettingsActivity(group._id);
		else startGroupAgreeActivity(group, REQ_CODE_GROUP_AGREE);
	}

	private void onGroupInvitationConfirmed(GroupInvitationLog log, int reason) {
		if (presenter != null && reason == DialogInterface.BUTTON_POSITIVE)
			presenter.clickGroupInvitationAgree(log);
	}

	/**
	 * Opens the agreement with the default REQ_CODE_GROUP_USER_AGREE, which onActivityResult has
	 * no case for, so its result reaches the current fragment.
	 */
	private void onGroupRegistrationConfirmed(Group group, int reason) {
		if (reason != DialogInterface.BUTTON_POSITIVE) return;

		startGroupAgreeActivity(group);
	}

	/**
	 * The list box hands back the tapped item's value, which must be a MENU_ID for the cast to
	 * succeed; the reason code is not checked, so any tap counts as a choice.
	 */
	private void onSharedMenuItemSelected(Board board, int reason, Object object) {
		if (presenter == null) return;

		presenter.clickSharedMenuItem((MENU_ID)object, board);
	}

	private void onDeleteRequestConfirmed(String groupId, int reason) {
		if (reason == DialogInterface.BUTTON_POSITIVE) {
			if (presenter != null) presenter.clickDeleteRequestJoin(groupId);
		}
	}

	/**
	 * The map screen opens only when the terms callback reports code 0; any other code leaves the
	 * user here. The map travels inside a nested Bundle under "data", while the group id is a
	 * top-level extra.
	 */
	private void onLocationTermsResult(_Map map, String groupId, int resultCode, Object object) {
		if (resultCode == 0) {
			Intent intent = new Intent(this, MapDetailsActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("map", map);
			bundle.putInt("mode", 0);

			intent.putExtra("group_id", groupId);
			intent.putExtra("data", bundle);
			intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Chains the four popup animations through listeners. Opening: the root fade-in starts the
	 * container slide-up and hides the group FAB, and when the slide-up ends the presenter
	 * refreshes the group list. Closing: the container slide-down starts the root fade-out and
	 * hides the container at its end; the fade-out's end hides the root, restores the group FAB
	 * menu and runs afterReqGroupData. That last step is how a tapped group is applied only after
	 * the popup has fully gone.
	 */
	private void setupPopupAnimations(Callbacks.Callback0 afterReqGroupData) {
		popupAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.up_anim);
		popupAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_show);
		popupAnimations[2] = AnimationUtils.loadAnimation(this, R.anim.down_anim);
		popupAnimations[3] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_hide);

		popupAnimations[0].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (presenter != null) presenter.updateGroupList();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		popupAnimations[1].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				showViewVisibleWithAnimation(popupContainer, true, popupAnimations[0]);
				// The group FAB stays hidden while the popup is up;
				// showGroupFloatingActionButton(true) also refuses to show it while the root is
				// visible.
				showGroupFloatingActionButton(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		popupAnimations[2].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The root is already visible at this point; the call serves to start the fade-out
				// alongside the slide-down.
				showViewVisibleWithAnimation(popupRoot, true, popupAnimations[3]);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showViewVisibleWithAnimation(popupContainer, false, null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		popupAnimations[3].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The root is hidden first so that isGroupListPopupOpened already returns false
				// when the FAB state is restored, since showGroupFloatingActionButton hides the
				// button while that check is true.
				showViewVisibleWithAnimation(popupRoot, false, null);
				toggleGroupHomeFloatingMenu();
				if (afterReqGroupData!= null) afterReqGroupData.onDone();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * True only when a current fragment exists and consumes the back press itself.
	 */
	private boolean handleFragmentBackPress() {
		BaseFragmentV2 currentFragment = getCurrentFragment();
		return  currentFragment != null && currentFragment.onBackPressed();
	}

	/**
	 * Only makes the root visible and starts its fade-in; the listener on that animation brings in
	 * the list container.
	 */
	private void showGroupListPopup() {
		if (popupRoot == null) return;
		showViewVisibleWithAnimation(popupRoot, true, popupAnimations[1]);
	}

	/**
	 * Visibility changes at once; a given animation only plays on top of that change. A null view
	 * is ignored.
	 */
	private void showViewVisibleWithAnimation(View view, boolean visible, Animation animation) {
		if (view == null) return;
		view.setVisibility(visible ? View.VISIBLE: View.GONE);
		if (animation == null) return;
		view.startAnimation(animation);
	}

	/**
	 * Extras are added only for a positive mode, so startCodeInputActivity's -1 opens the plain
	 * input screen; mode 3 with callback "cb" would put seq_no 3 and callback_name "cb". The
	 * result returns as REQ_CODE_QRCODE_INPUT_RESULT.
	 */
	private void startCodeInputActivityWithCallback(int QrMode, String callback) {
		Intent intent = new Intent(this, CodeInputActivity.class);
		if (QrMode > 0) {
			intent.putExtra("seq_no", QrMode);
			intent.putExtra("callback_name", callback);
		}
		startActivityForResult(intent, REQ_CODE_QRCODE_INPUT_RESULT);
	}

	/**
	 * A null mode leaves choice_mode out so the contact screen keeps its default. The request code
	 * tells onActivityResult which kind of chat the picked members are for.
	 */
	private void startContactSelectionActivity(int requestCode, ChoiceMode mode) {
		Intent intent = new Intent(this, ContactExpandableActivity.class);
		if (mode != null) intent.putExtra("choice_mode", mode);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Restores the group FAB after the popup closes. When the current tab is a HomeFragment, a
	 * GroupHomeFragment child toggles its own menu and any other child hides the group FAB; other
	 * tabs are left as they are.
	 */
	private void toggleGroupHomeFloatingMenu() {
		BaseFragmentV2 fragment = mainTabBarBuilder.getCurrentFragment();
		if (fragment == null) return;
		if (fragment instanceof HomeFragment) {
			fragment = ((HomeFragment)fragment).getChildFragment();
			if (fragment instanceof GroupHomeFragment)
				((GroupHomeFragment)fragment).toggleFloatingActionMenu();
			else
				showGroupFloatingActionButton(false);
		}
	}

	/**
	 * Does nothing when the popup is not visible. Without animation the root is hidden at once and
	 * the FAB restored, but afterReqGroupData is not run, so a tapped group is applied only on the
	 * animated path. With animation the slide-down starts the chain set up in
	 * setupPopupAnimations.
	 */
	private void closeGroupListPopup(boolean animation) {
		if (popupContainer != null && isGroupListPopupOpened()) {
			if (!animation) {
				popupRoot.setVisibility(View.GONE);
				toggleGroupHomeFloatingMenu();
			}else
				popupContainer.startAnimation(popupAnimations[2]);
		}
	}

	/**
	 * Returns the GroupHomeFragment only when the tab fragment is a HomeFragment showing it as its
	 * child; any other case, null included, gives null.
	 */
	private GroupHomeFragment getGroupHomeFragment(BaseFragmentV2 fragment) {
		if (!(fragment instanceof HomeFragment)) return null;

		fragment = ((HomeFragment)fragment).getChildFragment();
		return fragment instanceof GroupHomeFragment? (GroupHomeFragment)fragment: null;
	}

	private BaseFragmentV2 getCurrentFragment() {
		return mainTabBarBuilder != null? mainTabBarBuilder.getCurrentFragment(): null;
	}

	/**
	 * Maps a row position from the popup through the sectioned adapter before items are looked up
	 * in groupSelectionAdapter; gives -1 while the sectioned adapter is not built.
	 */
	private int toGroupItemPosition(int position) {
		return groupSelectionSectionedAdapter != null?
				groupSelectionSectionedAdapter.getSectionedPosition(position): -1;
	}

	/**
	 * Vertical, non-reversed list with item prefetch on. The sectioned adapter wraps the plain
	 * group adapter, so the sectioned one is set on the view.
	 */
	private void setupGroupListRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SectionedRecyclerViewAdapter adapter) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(),
			LinearLayoutManager.VERTICAL, false);
		layoutManager.setItemPrefetchEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Menu for the chat tab: closing resets its icon to the plus, a tap opens the mini buttons,
	 * and a mini button starts contact selection.
	 */
	private FABMenu.Builder createFabMenu(View container) {
		return FABMenu.with(this)
			.setView(container)
			.setOnClosedListener(fab -> updateFabIcon(fab))
			.setOnClickedListener(() -> openFabMiniButtons())
			.setOnSubMenuClickedListener(id -> onFabSubMenuClicked(id)).build();
	}

	/**
	 * Menu for the group home: closing sets the icon from the current child page, a tap runs the
	 * write or chat action for that page, and the mini buttons pick between the two variants the
	 * presenter offers.
	 */
	private FABMenu.Builder createGroupFabMenu(View container) {
		return FABMenu.with(this)
			.setView(container)
			.setBackgroundColor(R.color.b2b_floating_button_selector)
			.setOnClosedListener(fab -> updateGroupFabIcon(fab))
			.setOnClickedListener(() -> onGroupFabClicked())
			.setOnSubMenuClickedListener(id -> onGroupFabSubMenuClicked(id))
			.build();
	}

	/**
	 * Must run after setContentView, since it looks up the popup views. A tap stores
	 * selectedGroupPosition and closes with animation, so the group is applied later by
	 * selectClickedGroup. A long tap closes and asks about favorites at once, leaving no selection
	 * pending. A tap on the root outside the list also closes the popup.
	 */
	private void initGroupListPopup() {
		popupRoot = findViewById(R.id.popup_root);
		popupContainer = findViewById(R.id.popup_container);
		popupRoot.setOnClickListener(v -> onPopupRootClick(v));

		groupSelectionAdapter = new GroupSelectionPopupAdapter(this, new OnGroupSelectionPopupItemClickListener() {
			@Override
			public void onItemClicked(int position) {
				selectedGroupPosition = position;
				closeGroupListPopup(true);
			}

			@Override
			public void onItemLongClicked(int position) {
				closeGroupListPopup(true);
				showFavoriteBox(groupSelectionAdapter.getItem(toGroupItemPosition(position)));
			}
		}, GlideApp.with(this));
		// Stable ids are turned on before the adapter is attached to a RecyclerView, since
		// RecyclerView rejects this change once the adapter has observers.
		groupSelectionAdapter.setHasStableIds(true);
		groupSelectionSectionedAdapter = new GroupSelectionPopupSectionedRecyclerViewAdapter(this,
			groupSelectionAdapter, position -> onGroupSectionClicked(position));

		groupListRecyclerView = findViewById(R.id.rv_list);
		setupGroupListRecyclerView(groupListRecyclerView, groupSelectionSectionedAdapter);

		setupPopupAnimations(() -> selectClickedGroup());
	}

	/**
	 * The tab bar receives the presenter, so setPresenter must already have run. Changing tab
	 * closes an open group popup with animation, a finished selection recomputes which FAB shows,
	 * and the tab's group-select action goes to presenter.clickHome. Swipe paging is turned off.
	 */
	private void initMainTabBar(Intent intent) {
		mainTabBarBuilder = MainTabBar.with(this)
			.setTabLayout(findViewById(R.id.v_bottom_tab_container))
			.setViewPager((CustomViewPagerV2)findViewById(R.id.view_pager))
			.setAdapter(new net.brabevel.oitalk.activity.MainFragmentPagerAdapter(getSupportFragmentManager()))
			.setPagingEnabled(false)
			.setPresenter(presenter)
			.setOnTabSelectedListener(new OnTabSelectedListener() {
				@Override
				public void onChanged(int position) {
					if (isGroupListPopupOpened()) closeGroupListPopup(true);
				}

				@Override
				public void onSelected(int position, TabInfo tabInfo, TabInfo tabInfo1, BaseFragmentV2 fragment) {
					showFloatingButton(fragment);
				}

				@Override
				public void onShowGroupSelect() {
					if (presenter == null) return;
					presenter.clickHome();
				}
			}).build(intent);
	}

	/**
	 * Errors with flag false appear as a dialog and with flag true as a toast. The save result
	 * screen is told to show its guide while the user has not yet read the point guide.
	 */
	private PointAniView.Builder createPointAniBuilder() {
		return PointAniView.with(this)
				.setView(findViewById(R.id.v_point))
				.setTag("wc")
				.setListener(new PointAniBuilder.OnPointListener() {
					@Override
					public void onError(int resultCode, boolean flag) {
						if (!flag) showErrorBox(resultCode);
						else showErrorToast(resultCode);
					}

					@Override
					public void onSave(String g_id, String used_tran_id, int save_point) {
					}

					@Override
					public void onShowPointSaveResult(String g_id, String used_tran_id, int save_point, int accumulated_point) {
						startPointSaveResultActivity(g_id, used_tran_id, save_point, accumulated_point, !PreferenceUtil.getInstance().isPointReadGuide());
					}

					@Override
					public void onShowTutorial(int privateShared) {
						startPointGuide01Activity(privateShared);
					}
				})
				.build();
	}

	/**
	 * Both FAB menus are built before the tab bar, so showFloatingButton finds them if the tab bar
	 * reports a selection while it is built; the group popup is set up last.
	 */
	private void initFloatingMenus(Intent intent) {
		fabMenuBuilder = createFabMenu(findViewById(R.id.v_fab));
		groupFabMenuBuilder = createGroupFabMenu(findViewById(R.id.v_floating_menu));

		initMainTabBar(intent);
		pointAniBuilder = createPointAniBuilder();

		initGroupListPopup();
	}

	/**
	 * True only when no group is selected yet and the group_home tab's HomeFragment shows a
	 * GuideFragment; a stored group id or a missing tab bar gives false.
	 */
	private boolean isGuideFragmentShown() {
		if (mainTabBarBuilder == null || !Utils.isEmpty(PreferenceUtil.getInstance().getSelectedGroupId())) return false;
		BaseFragmentV2 fragment = mainTabBarBuilder.findFragment("group_home");
		return fragment instanceof HomeFragment && ((HomeFragment)fragment).getChildFragment() instanceof GuideFragment;
	}

	private boolean isFabMenuShown() {
		return fabMenuBuilder != null && fabMenuBuilder.isFloatingActionButtonShown();
	}

	private boolean isGroupFabMenuShown() {
		return groupFabMenuBuilder != null && groupFabMenuBuilder.isFloatingActionButtonShown();
	}

	private void updateFabIcon(FloatingActionButton fab) {
		fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_chatlist_group_plus));
	}

	private void openFabMiniButtons() {
		if (fabMenuBuilder == null) return;
		fabMenuBuilder.openMiniFloatingActionButtons();
	}

	/**
	 * btn_mini_fab1 picks a single contact for a live chat; btn_mini_fab picks with the default
	 * mode for a normal chat; any other id is ignored. The chosen contacts return through
	 * onActivityResult to presenter.onAddChatMemberResult.
	 */
	private void onFabSubMenuClicked(int id) {
		int reqCode = 0;
		ChoiceMode mode = null;
		switch (id) {
			case R.id.btn_mini_fab1:
				reqCode = REQ_CODE_LIVE_CHAT_ADD_MEMBER;
				mode = ChoiceMode.SINGLE;
				break;
			case R.id.btn_mini_fab:
				reqCode = REQ_CODE_CHAT_ADD_MEMBER;
				break;
			default: return;
		}

		startContactSelectionActivity(reqCode, mode);
	}

	/**
	 * The chat room list page gets the plus icon and every other page the writing icon; without a
	 * GroupHomeFragment the icon is left as it is.
	 */
	private void updateGroupFabIcon(FloatingActionButton fab) {
		GroupHomeFragment fragment = getGroupHomeFragment(getCurrentFragment());
		if (fragment == null) return;

		fab.setImageDrawable(ContextCompat.getDrawable(this, fragment.getCurrentFragment()instanceof GroupChatroomListFragment
				? R.drawable.icon_chatlist_group_plus: R.drawable.icon_chatlist_writing_02));
	}

	/**
	 * Dispatches by the page open in the group home: a notice page passes its selected category
	 * and a schedule page its selected date, while the timeline page and the chat room list call
	 * their own actions. Other pages do nothing.
	 */
	private void onGroupFabClicked() {
		if (groupFabMenuBuilder == null || presenter == null) return;

		GroupHomeFragment fragment = getGroupHomeFragment(getCurrentFragment());
		if (fragment == null) return;

		BaseFragmentV2 currentFragment = fragment.getCurrentFragment();
		if (currentFragment == null) return;

		if (currentFragment instanceof NoticeFragment) {
			String category_id = ((NoticeFragment )currentFragment).getSelectedCategoryId();
			presenter.clickWriteNotice(category_id);
		}else if (currentFragment instanceof ScheduleFragmentV2) {
			Date date = ((ScheduleFragmentV2 )currentFragment).getSelectDate();
			presenter.clickWriteSchedule(date);
		}else if (currentFragment instanceof TimelineHomeFragment)
			presenter.clickWriteTimeline();
		else if (currentFragment instanceof GroupChatroomListFragment)
			presenter.clickChat();
	}

	/**
	 * The same two mini buttons serve the chat list and the schedule page: btn_mini_fab maps to
	 * clickChat(false) or a schedule with the last flag true, and btn_mini_fab1 to clickChat(true)
	 * or the flag false. Unknown ids and other pages do nothing.
	 */
	private void onGroupFabSubMenuClicked(int id) {
		if (presenter == null) return;

		GroupHomeFragment groupHomeFragment = getGroupHomeFragment(getCurrentFragment());
		if (groupHomeFragment == null) return;

		BaseFragmentV2 currentFragment = groupHomeFragment.getCurrentFragment();
		if (currentFragment == null) return;

		switch (id) {
			case R.id.btn_mini_fab:
				if (currentFragment instanceof GroupChatroomListFragment)
					presenter.clickChat(false);
				else if (currentFragment instanceof ScheduleFragmentV2)
					presenter.clickWriteSchedule(((ScheduleFragmentV2 )currentFragment).getSelectDate(), true);
				break;
			case R.id.btn_mini_fab1:
				if (currentFragment instanceof GroupChatroomListFragment)
					presenter.clickChat(true);
				else if (currentFragment instanceof ScheduleFragmentV2)
					presenter.clickWriteSchedule(((ScheduleFragmentV2 )currentFragment).getSelectDate(), false);
				break;
		}
	}

	private void onPopupRootClick(View view) {
		closeGroupListPopup(true);
	}

	private static void onGroupSectionClicked(int position) {
	}

	/**
	 * Runs at the end of the popup fade-out. The stored position is mapped and the group handed to
	 * the presenter, then cleared so that a later close without a tap selects nothing. Tapping row
	 * 3 stores 3, and the fade-out end passes
	 * groupSelectionAdapter.getItem(toGroupItemPosition(3)).
	 */
	private void selectClickedGroup() {
		if (presenter == null || selectedGroupPosition == -1) return;
		presenter.clickGroup(groupSelectionAdapter.getItem(toGroupItemPosition(selectedGroupPosition)));
		selectedGroupPosition = -1;
	}

	/**
	 * The group home is refreshed only when the badge worker reports true.
	 */
	private void onBadgeRefreshed(boolean badges) {
		if (!badges) return;
		onRefreshView();
	}

	/**
	 * The refresh is posted to the main-thread executor, so views are only touched there whatever
	 * thread the badge callback runs on; the response code is not read.
	 */
	private void refreshOnMainThread(boolean badges, int response) {
		AppExecutors.getInstance().getMainThreadExecutor().execute(() -> onBadgeRefreshed(badges));
	}

	/**
	 * Mandatory update: OK opens the store, and the activity finishes on any answer. Recommended
	 * update: a non-OK answer returns and keeps the app open, while OK opens the store and then
	 * finishes.
	 */
	private void onAppUpdateConfirmed(boolean must, int reason) {
		if (must) {
			if (reason == DialogInterface.BUTTON_POSITIVE) startGooglePlayStore();
		}else {
			if (reason != DialogInterface.BUTTON_POSITIVE) return;
			startGooglePlayStore();
		}
		finish();
	}

	/**
	 * The checked item's value must be a BoardItem; with nothing checked or no value, null is
	 * passed on.
	 */
	private void onBoardSelected(ListBox.Builder b, int reason) {
		if (reason == DialogInterface.BUTTON_POSITIVE && presenter != null) {
			LBItem selectedItem = b.getChecked();
			presenter.clickWriteTimeline(selectedItem != null && selectedItem.getValue() != null?
				(BoardItem)selectedItem.getValue(): null);
		}
	}

	/**
	 * Same rule as for boards, with a Category value; nothing checked passes null.
	 */
	private void onCategorySelected(ListBox.Builder b, int reason) {
		if (reason == DialogInterface.BUTTON_POSITIVE && presenter != null) {
			LBItem selectedItem = b.getChecked();
			presenter.clickWriteNotice(selectedItem != null && selectedItem.getValue() != null?
				(Category)selectedItem.getValue(): null);
		}
	}

	/**
	 * Only a Start location result is passed on; any other object, null included, becomes null.
	 */
	private void onDriverRequestConfirmed(Object object, int reason) {
		if (reason == DialogInterface.BUTTON_POSITIVE && presenter != null)
			presenter.driverRequest(object instanceof Start? (Start)object: null);
	}

	/**
	 * Hands the number straight to Utils.actionCall, without the confirmation dialog that the
	 * private overload shows.
	 */
	@Override
	public void callDriver(String driverCallNumber) {
		Utils.actionCall(this, driverCallNumber);
	}

	public void closeFABMenu() {
		if (fabMenuBuilder == null) return;
		fabMenuBuilder.close();
	}

	public void closeGroupFABMenu() {
		if (groupFabMenuBuilder == null) return;
		groupFabMenuBuilder.close();
	}

	public FloatingActionButton getFloatingActionButton() {
		return fabMenuBuilder != null? fabMenuBuilder.getFloatingActionButton(): null;
	}

	public FloatingActionButton getGroupFloatingActionButton() {
		return groupFabMenuBuilder != null? groupFabMenuBuilder.getFloatingActionButton(): null;
	}

	/**
	 * Only actions listed here reach onReceive. sync_groups, the noti talk and badge actions and
	 * group_invitaion get handling there; every other action goes to the current fragment's
	 * onReceiver.
	 */
	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.brabevel.oitalk.sync_noti_talk");
		filter.addAction("net.brabevel.oitalk.add_noti_talk");
		filter.addAction("net.brabevel.oitalk.sync_notice");
		filter.addAction("net.brabevel.oitalk.sync_schedule");
		filter.addAction("net.brabevel.oitalk.sync_timeline");
		filter.addAction("net.brabevel.oitalk.sync_chat_room");
		filter.addAction("net.brabevel.oitalk.sync_chatroom");
		filter.addAction("net.brabevel.oitalk.sync_group_chatroom");
		filter.addAction("net.brabevel.oitalk.update_badges");
		filter.addAction("net.brabevel.oitalk.update_badge");
		filter.addAction("net.brabevel.oitalk.sync_groups");
		filter.addAction("net.brabevel.oitalk.apt_refresh");
		filter.addAction("net.brabevel.oitalk.group_invitaion");
		return filter;
	}

	public CustomViewPagerV2 getViewPager() {
		return (CustomViewPagerV2)findViewById(R.id.view_pager);
	}

	/**
	 * True only when the current tab is a HomeFragment whose child is the apartment home.
	 */
	public boolean isAptHomeFragmentSelected() {
		BaseFragmentV2 fragment = getCurrentFragment();
		return fragment instanceof HomeFragment && ((HomeFragment)fragment).getChildFragment() instanceof AptHomeFragment;
	}

	public boolean isCurrentChatHomeFragment() {
		return mainTabBarBuilder != null && mainTabBarBuilder.getCurrentFragment() instanceof ChatHomeFragment;
	}

	/**
	 * The root's visibility is the single flag for an open popup; a root not yet found counts as
	 * closed.
	 */
	public boolean isGroupListPopupOpened() {
		return popupRoot != null && popupRoot.getVisibility() == View.VISIBLE;
	}

	/**
	 * Relabels the group mini buttons for normal and live chat; onGroupFabSubMenuClicked then
	 * reads them on the chat list page.
	 */
	@Override
	public void openChatFloatingMenu() {
		if (groupFabMenuBuilder == null) return;

		groupFabMenuBuilder.openMiniFloatingActionButtons(R.drawable.icon_organization_chatlist_normalchat,
			R.drawable.icon_organization_chatlist_livechat, R.string.label_chat,R.string.label_live_chat);
	}

	/**
	 * From Android N a file: Uri passed to another app raises FileUriExposedException, so a
	 * content Uri from FileUtil is sent with read permission granted; older versions use the file
	 * Uri. A missing file or no app for the MIME type shows a toast instead of crashing.
	 */
	@Override
	public void openFile(File file, String mime_type) {
		if (file == null) {
			showToast(getString(R.string.err_msg_not_found_launch));
		} else {
			try {
				final Intent intent = new Intent();

				Uri uri;
				intent.setAction(android.content.Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileUtil.getUriForFile(this, file);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					uri = Uri.fromFile(file);
				}

				intent.setDataAndType(uri, mime_type);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast(getString(R.string.err_msg_not_found_launch));
			}
		}
	}

	/**
	 * Relabels the group mini buttons for personal and group schedules, used while the schedule
	 * page is open.
	 */
	@Override
	public void openScheduleFloatingMenu() {
		if (groupFabMenuBuilder == null) return;

		groupFabMenuBuilder.openMiniFloatingActionButtons(R.drawable.icon_blue_schedule_m2, R.drawable.icon_blue_schedule_m1,
			R.string.label_personal_schedule,R.string.label_group_schedule);
	}

	/**
	 * Asks BadgesWorker for the badges; a true answer refreshes the group home on the main thread.
	 */
	public void refreshView() {
		BadgesWorker.getInstance().getBadges((badges, response) -> refreshOnMainThread(badges, response));
	}

	/**
	 * Shows the system chooser for plain text; the result returns as REQ_CODE_SHARE, which
	 * onActivityResult has no case for, so the current fragment receives it.
	 */
	@Override
	public void sendShared(String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");

		startActivityForResult(Intent.createChooser(intent,getString(R.string.share)), REQ_CODE_SHARE);
	}

	@Override
	public void setPresenter(MainContract.Presenter p) {
		presenter = p;
	}

	@Override
	public void setSelectedGroup(String groupId) {
	}

	/**
	 * Skipped while finishing, as the dialog could not attach to a closing window. The mandatory
	 * flag picks the message and is also passed on to decide whether the app closes.
	 */
	@Override
	public void showAppUpdateBox(boolean must) {
		if (isFinishing()) return;

		String message = getString(must? R.string.confirm_msg_app_update_must: R.string.confirm_msg_app_update_recommand);
		MessageBox.with(this)
			.setTitle(getString(R.string.label_update))
			.setMessage(message)
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setOnDismissListener(result -> onAppUpdateConfirmed(must, result))
			.show();
	}

	/**
	 * An empty or missing list shows nothing. Only one item can be checked, and the builder is
	 * captured so the dismiss handler can read which one.
	 */
	@Override
	public void showBoardSelectList(String group, List<LBItem> data) {
        if (isFinishing() || data == null ||  data.isEmpty()) return;

        ListBox.Builder b = ListBox.with(this, data);
		b.setTitle(getString(R.string.label_timeline_board_list))
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
			.setSingleline(true)
			.setOnDismissListener(result -> onBoardSelected(b, result))
			.show();
    }

	@Override
	public void showCategorySelectList(String group, List<LBItem> data) {
		if (isFinishing() || data == null ||  data.isEmpty()) return;
		ListBox.Builder b = ListBox.with(this, data);
		b.setTitle(getString(R.string.write_select_category))
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setChoiceMode(BaseDialog.CHOICE_MODE_SINGLE)
			.setSingleline(true)
			.setOnDismissListener(result -> onCategorySelected(b, result))
			.show();
	}

	/**
	 * The location is requested first; the confirmation dialog appears only once the location
	 * client reports back. Before onCreate has created the client, nothing happens.
	 */
	@Override
	public void showDriverCallBox(String driverCallNumber) {
		if (locationRequestClient == null) return;
		locationRequestClient.requestLocation((result, object) -> callDriver(driverCallNumber, result, object));
	}

	/**
	 * Only the listed codes produce a message; any other code shows nothing. Two codes read
	 * extra[0], so callers must pass at least one extra with them; the download code with "a.pdf"
	 * formats the downloading message around that name.
	 */
	@Override
	public void showErrorBox(int errorCode, String... extra) {
		String message = null;
		switch (errorCode) {
			case -100017:
				// A null first extra becomes an empty prefix before the fixed message.
				message = (extra[0] != null? extra[0]: "") + getString(R.string.msg_already_registered);
				break;
			case -100089:
				message = getString(R.string.not_write);
				break;
			case -100016:
			case -3:
				message = getString(R.string.err_msg_invalid_qr_code);
				break;
			case -100098:
				message = getString(R.string.msg_unregister_sending_number);
				break;
			case -4907:
			case -100035:
				message = getString(R.string.msg_hint_setting_start);
				break;
			case -100079:
				message = getString(R.string.msg_empty_shop);
				break;
			case -100090:
				message = getString(R.string.fail_write_permission);
				break;
			case -100092:
				message = getString(R.string.label_org_policy);
				break;
			case -100091:
				message = getString(R.string.label_not_exist_department_sub);
				break;
			case -100088:
				message = String.format(getString(R.string.label_file_downloading), extra[0]);
				break;
			case -100021:
				message = getString(R.string.msg_not_exist_group);
				break;
			case -100036:
				message = getString(R.string.msg_driver_request_failed);
				break;
		}
		if (message == null) return;
		showMessageBox(message);
	}

	@Override
	public void showErrorToast(int errorCode) {
	}

	/**
	 * The message and the confirm action follow the group's current favorite state; the presenter
	 * makes the change.
	 */
	public void showFavoriteBox(@NonNull Group group) {
		String message = String.format(getString(group.isFavorite()? R.string.msg_remove_favorite: R.string.msg_add_favorite),
			group.getName());
		MessageBox.with(this)
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setMessage(message)
			.setOnDismissListener(result -> onFavoriteConfirmed(group, result))
			.show();
	}

	/**
	 * true shows the registered toast and false the unregistered one.
	 */
	@Override
	public void showFavoriteResult(boolean contact) {
		showToast(getString(!contact? R.string.toast_label_unreg_oiphone_contact_favorite: R.string.toast_label_reg_oiphone_contact_favorite));
	}

	/**
	 * The message is the file name placed between two fixed string parts; OK starts the download.
	 */
	@Override
	public void showFileDownload(_File file) {
		if (isFinishing() || file == null) return;

		StringBuilder message = new StringBuilder();
		message.append(getString(R.string.file_download_first)).append(file.name).append(getString(R.string.file_download_last));

		MessageBox.with(this)
			.setTitle(getString(R.string.file_download))
			.setMessage(message.toString())
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setOnDismissListener(result -> onFileDownloadConfirmed(file, result))
			.show();
	}

	public void showFloatingActionButton(boolean show) {
		if (fabMenuBuilder == null) return;
		if (show) fabMenuBuilder.show(); else fabMenuBuilder.hide();
	}

	/**
	 * The chat FAB shows only on the chat home with its chat tab selected. A HomeFragment with a
	 * GroupHomeFragment child lets that fragment toggle the group FAB; every other case hides it.
	 */
	public void showFloatingButton(BaseFragmentV2 fragment) {
		if (fragment == null) return;

		boolean chatTab = false;
		if (fragment instanceof ChatHomeFragment && ((ChatHomeFragment)fragment).isSelectedChatTab())
			chatTab = true;
		showFloatingActionButton(chatTab);

		if (!(fragment instanceof HomeFragment)) {
			showGroupFloatingActionButton(false);
			return;
		}

		fragment = ((HomeFragment) fragment).getChildFragment();
		if (fragment instanceof GroupHomeFragment && !chatTab)
			((GroupHomeFragment) fragment).toggleFloatingActionMenu();
		else
			showGroupFloatingActionButton(false);
	}

	/**
	 * Agreeing re-checks the group's agree state in onGroupAgreeConfirmed to choose between
	 * parking settings and the agreement screen.
	 */
	@Override
	public void showGroupAgreeBox(Group group) {
		if (isFinishing() || group == null) return;

		MessageBox.with(this)
			.setTitle(getString(R.string.label_guidance))
			.setMessage(String.format(getString(R.string.msg_invite_group), group.getName()))
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setNagativeButton(getString(R.string.close))
			.setPositiveButton(getString(R.string.label_agree))
			.setOnDismissListener(result -> onGroupAgreeConfirmed(group, result))
			.show();
	}

	/**
	 * Hiding still sets the icon first; showing passes the icon and the animation flag to the
	 * builder.
	 */
	public void showGroupFloatingActionButton(int icon, boolean show, boolean animation) {
		if (groupFabMenuBuilder == null) return;
		if (show) groupFabMenuBuilder.show(icon, animation);
		else {
			groupFabMenuBuilder.setMainButtonIcon(icon);
			groupFabMenuBuilder.hide();
		}
	}

	/**
	 * The icon is recomputed from the current group page each time. The button shows only when
	 * asked and while the group popup is closed; without a GroupHomeFragment it is always hidden.
	 */
	public void showGroupFloatingActionButton(boolean show) {
		if (groupFabMenuBuilder == null) return;

		GroupHomeFragment groupHomeFragment = getGroupHomeFragment(getCurrentFragment());
		if (groupHomeFragment == null) {
			groupFabMenuBuilder.hide();
			return;
		}

		BaseFragmentV2 fragment = groupHomeFragment.getCurrentFragment();
		groupFabMenuBuilder.setMainButtonIcon(fragment instanceof GroupChatroomListFragment?
			R.drawable.icon_chatlist_group_plus: R.drawable.icon_chatlist_writing_02);

		if (show && !isGroupListPopupOpened()) groupFabMenuBuilder.show();
		else groupFabMenuBuilder.hide();
	}

	/**
	 * Names both the inviting user and the group; Agree accepts the invitation through the
	 * presenter.
	 */
	@Override
	public void showGroupInvitationLogBox(GroupInvitationLog log) {
		if (isFinishing() || log == null) return;

		MessageBox.with(this)
			.setTitle(getString(R.string.label_guidance))
			.setMessage(String.format(getString(R.string.msg_group_invitation_log), log.getUserName(), log.getGroupName()))
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setNagativeButton(getString(R.string.close))
			.setPositiveButton(getString(R.string.label_agree))
			.setOnDismissListener(result -> onGroupInvitationConfirmed(log, result))
			.show();
	}

	/**
	 * The picked entry returns as REQ_CODE_OICALL_LIST and goes to presenter.onOicallListResult
	 * when OK and data are present.
	 */
	@Override
	public void showOicallList() {
		Intent intent = new Intent(this, OicallListPopupActivity.class);
		startActivityForResult(intent, REQ_CODE_OICALL_LIST);
	}

	/**
	 * Registering opens the apartment or group-user agreement, chosen by the group, through
	 * startGroupAgreeActivity.
	 */
	@Override
	public void showParkingRegistBox(Group group) {
		if (isFinishing() || group == null) return;

		MessageBox.with(this)
			.setTitle(getString(R.string.label_guidance))
			.setMessage(String.format(getString(R.string.label_guide_comment_chameleon_reg), group.getName()))
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setNagativeButton(getString(R.string.close))
			.setPositiveButton(getString(R.string.label_registration))
			.setOnDismissListener(result -> onGroupRegistrationConfirmed(group, result))
			.show();
	}

	@Override
	public void showPauseGroup() {
		showMessageBox(getString(R.string.msg_group_pause));
	}

	@Override
	public void showSharedList(List<LBItem> data, Board board) {
		if (isFinishing() || data == null || data.isEmpty()) return;

		ListBox.with(this, data)
			.setTitle(getString(R.string.choice_works))
			.setOnItemClickListener((result, object) -> onSharedMenuItemSelected(board, result, object))
			.show();
	}

	/**
	 * Only OK sends clickDeleteRequestJoin for the waiting group; the other button and dismissal
	 * keep the request.
	 */
	@Override
	public void showWaitingGroup(String groupId) {
		MessageBox.with(this)
			.setButtonType(BaseDialog.BTNType.OKCANCEL)
			.setMessage(getString(R.string.msg_group_delete_ask))
			.setPositiveButton(getString(R.string.label_draw))
			.setNagativeButton(getString(R.string.label_cancel))
			.setOnDismissListener(result -> onDeleteRequestConfirmed(groupId, result))
			.show();
	}

	@Override
	public void startActionView(String url) {
		startActionView(Uri.parse(url));
	}

	/**
	 * shopping picks the group-user agreement, otherwise the apartment one; both return as
	 * REQ_CODE_AGREE_RESULT.
	 */
	@Override
	public void startAgreePopupActivity(String groupId, boolean shopping) {
		Intent intent = new Intent(this, shopping? GroupUserAgreeActivity.class: AptAgreeActivity.class);
		intent.putExtra("group_id", groupId);
		startActivityForResult(intent, REQ_CODE_AGREE_RESULT);
	}

	/**
	 * The group id is appended only when present: id "g1" gives the menu url plus
	 * "?debug=false&group_id=g1", and an empty id gives only "?debug=false".
	 */
	@Override
	public void startAptMoreActivity(String id) {
		Params params = new Params();
		params.url = Config.getAptMenuUrl()
			+ "?debug=false"
			+ (Utils.isEmpty(id)? "": "&group_id=" + id);

		Intent intent = new Intent(this, AptActivity.class);
		intent.putExtra("group_id", id);
		intent.putExtra("params", params);
		startActivity(intent);
	}

	/**
	 * The tran id is sent as group_user_id; the result returns as REQ_CODE_GROUP_USER_PROFILE.
	 */
	@Override
	public void startAptProfileManageActivity(String id, String tranId) {
		Intent intent = new Intent(this, AptProfileManageActivity.class);
		intent.putExtra("group_id", id);
		intent.putExtra("group_user_id", tranId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_GROUP_USER_PROFILE);
	}

	/**
	 * Only notice, schedule and timeline open a screen; any other type returns, and a null type
	 * throws from the string switch. Optional ids are added only when non-empty, and replyon is
	 * set to "on" only for auto replies.
	 */
	@Override
	public void startArticleDetailActivity(String groupId, String type, String boardId, String id, String autoReplyId, boolean isAutoReply) {
		Class<?> klass = null;
		switch (type) {
			case "notice":
				klass = NoticeArticleDetailActivity.class;
				break;
			case "schedule":
				klass = ScheduleArticleDetailActivity.class;
				break;
			case "timeline":
				klass = TimelineArticleDetailActivity.class;
				break;
			default: return;
		}

		Intent intent = new Intent(this, klass);
		intent.putExtra("group_id", groupId);
		intent.putExtra("board_id", boardId);
		if (!Utils.isEmpty(id)) intent.putExtra("sec", id);
		if (!Utils.isEmpty(autoReplyId)) intent.putExtra("tran_id", autoReplyId);
		if (isAutoReply) intent.putExtra("replyon", "on");
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
	}

	/**
	 * shown_org 1 or 2 opens the expandable chart and any other value the plain chart. The value
	 * is sent as a String, so 2 becomes "2".
	 */
	@Override
	public void startChart(Group group, String groupUserId, int total) {
		if (group == null) return;

		Class<?> klass = null;
		int shown_org = group.getUserPolicyShownOrg();
		if (shown_org == 1 || shown_org == 2)
			klass = OrganiChartExpandableActivity.class;
		else
			klass = OrganizationChartActivity.class;

		Intent intent = new Intent(this, klass);
		intent.putExtra("group_id", group._id);
		intent.putExtra("group_name", group.getName());
		intent.putExtra("admin", group.admin);
		intent.putExtra("department_admin", group.department_admin);
		intent.putExtra("group_user_id", groupUserId);
		intent.putExtra("shown_org", String.valueOf(shown_org));
		intent.putExtra("total_member_count", total);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * data must be an ArrayList or null, since it is cast before putStringArrayListExtra. The
	 * group name is added only when non-empty.
	 */
	@Override
	public void startChatActivity(String useId, String useName, String room, List<String> data, boolean notification, boolean isKick, boolean contact) {
		Intent intent = new Intent(this, ChatActivityV2.class);
		intent.putExtra("group_id", useId);
		if (!Utils.isEmpty(useName)) {
			intent.putExtra("group_name", useName);
		}
		intent.putExtra("room_id", room);
		intent.putStringArrayListExtra("members", (ArrayList<String>)data);
		intent.putExtra("push_alert", notification);
		intent.putExtra("party", isKick);
		intent.putExtra("notitalk", contact);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startCodeInputActivity() {
		startCodeInputActivityWithCallback(-1, "");
	}

	/**
	 * Coupon, parking phone and point shop pages all open in MyHomeActivity with a Params url made
	 * of the configured page plus "?debug=false".
	 */
	@Override
	public void startCouponActivity() {
		Params params = new Params();
		params.url = Config.getCouponUrl() + "?debug=false";

		Intent intent = new Intent(this, MyHomeActivity.class);
		intent.putExtra("params", params);
		startActivity(intent);
	}

	/**
	 * Inviter and invitation key are added only when non-empty. On OK the screen returns a group
	 * id, which onActivityResult uses to select that group and open the group home.
	 */
	@Override
	public void startDepartmentOrEtcSelectionActivity(ShopCode data, String code, String inviter, String invitationKey, boolean shared) {
		Intent intent = new Intent(this, DepartmentOrEtcSelectionActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("code", code);
		if (!Utils.isEmpty(inviter)) intent.putExtra("inviter", inviter);
		if (!Utils.isEmpty(invitationKey))
			intent.putExtra("invitation_id", invitationKey);
		intent.putExtra("is_invitation_card", shared);
		startActivityForResult(intent, REQ_CODE_DEPARTMENT_SELECTION);
	}

	@Override
	public void startDriverActivity() {
		startActivity(DriverActivity.class);
	}

	/**
	 * An OK result makes onActivityResult call presenter.clickDrive.
	 */
	@Override
	public void startDriverSettingsActivity() {
		Intent intent = new Intent(this, DriverSettingsActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_DRIVER_SETTINGS);
	}

	/**
	 * user_sync is always true here, and the result returns as REQ_CODE_APT_MY_PROFILE_SETTINGS.
	 */
	@Override
	public void startEditAptProfileManageActivity(String id, String tranId) {
		Intent intent = new Intent(this, EditAptProfileManageActivity.class);
		intent.putExtra("group_id", id);
		intent.putExtra("group_user_id", tranId);
		intent.putExtra("user_sync", true);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_APT_MY_PROFILE_SETTINGS);
	}

	/**
	 * Default request code for agreements opened from the registration dialog.
	 */
	public void startGroupAgreeActivity(Group group) {
		startGroupAgreeActivity(group, REQ_CODE_GROUP_USER_AGREE);
	}

	/**
	 * Apartment groups get the apartment agreement and others the group-user one; a null group
	 * does nothing, and is_ignore is always set.
	 */
	public void startGroupAgreeActivity(Group group, int reqCode) {
		if (group == null ) return;

		Intent intent = new Intent(this, group.isApartment()? AptAgreeActivity.class: GroupUserAgreeActivity.class);
		intent.putExtra("group_id", group._id);
		intent.putExtra("is_ignore", true);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, reqCode);
	}

	@Override
	public void startGroupInvitationListActivity() {
		Intent intent = new Intent(this, GroupInvitationListActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startGroupNewsActivity(String groupId) {
		Intent intent = new Intent(this, GroupNewsActivity.class);
		intent.putExtra("group_id", groupId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * isPopup only shows the deleted-user message, formatted with tranId, and opens nothing.
	 * Otherwise delected false opens ProfileActivity and true opens GroupUserProfileActivity.
	 */
	@Override
	public void startGroupProfileActivity(String groupId, String tranId, String accountId, String groupUserId, String name, boolean isPopup, boolean delected) {
		if (isPopup) {
			showMessageBox(String.format(getString(R.string.msg_group_user_deleted), tranId));
			return;
		}

		Class<?> klass = null;
		if (!delected)
			klass = ProfileActivity.class;
		else
			klass = GroupUserProfileActivity.class;

		Intent intent = new Intent(this, klass);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_user_id", groupUserId);
		intent.putExtra("account_id", accountId);
		intent.putExtra("name", name);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * The result returns as REQ_CODE_GROUP_SELECTION_RESULT, where the app bar is refreshed even
	 * on cancel.
	 */
	@Override
	public void startGroupSelectionActivity() {
		Intent intent = new Intent(this, GroupSelectionActivity.class);
		intent.putExtra("view_type", ViewType.SELECTION);
		intent.putExtra("is_join", false);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_GROUP_SELECTION_RESULT);
	}

	/**
	 * Toggles the popup: when hidden it loads fresh sections and groups from the presenter before
	 * showing, and when shown it closes with animation.
	 */
	@Override
	public void startGroupSelectionPopupActivity(String groupId) {
		if (presenter == null || popupRoot == null) return;

		if (popupRoot.getVisibility() != View.VISIBLE) {
			if (groupSelectionSectionedAdapter != null)
				groupSelectionSectionedAdapter.setItems(presenter.getSections());
			if (groupSelectionAdapter != null) groupSelectionAdapter.setItems(presenter.getGroups());
			showGroupListPopup();
		}else
			closeGroupListPopup(true);
	}

	@Override
	public void startGroupSettingsActivity(String groupId) {
		Intent intent = new Intent(this, GroupMoreActivity.class);
		intent.putExtra("group_id", groupId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_GROUP_SETTINGS);
	}

	@Override
	public void startGroupUserAgreeActivity(String groupId) {
		Intent intent = new Intent(this, GroupUserAgreeActivity.class);
		intent.putExtra("group_id", groupId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_GROUP_USER_AGREE);
	}

	/**
	 * Same 1-or-2 rule as startChart, but shown_org is sent as an int. isLiveChat picks the
	 * request code so onActivityResult can tell live from normal chat invites; group must not be
	 * null.
	 */
	@Override
	public void startGroupUserListActivity(Group group, int shown_org, boolean isLiveChat) {
		Class<?> klass = null;
		if (shown_org == 1 || shown_org == 2)
			klass = OrganiChatExpandableActivity.class;
		else
			klass = OrgChatInvitationActivity.class;
		Intent intent = new Intent(this, klass);
		intent.putExtra("group_id", group._id);
		intent.putExtra("group_name", group.getName());
		intent.putExtra("invite_livechat", isLiveChat);
		intent.putExtra("shown_org", shown_org);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, isLiveChat? REQ_CODE_GROUP_LIVE_CHAT_ADD_MEMBER: REQ_CODE_GROUP_CHAT_ADD_MEMBER);
	}

	@Override
	public void startGuideActivity(String url) {
		Intent intent = new Intent(this, GuideActivity.class);
		Params params = new Params();
		params.url = url;
		intent.putExtra("params", params);
		startActivity(intent);
	}

	/**
	 * The first argument goes in as group_id. "notice" opens the notice list with category_id; any
	 * other article type opens the timeline list with board_id. A null id adds neither.
	 */
	@Override
	public void startImportantArticleListActivity(String type, String articleType, String id) {
		Intent intent = new Intent(this, "notice".equals(articleType)? ImportantNoticeListActivity.class: ImportantTimelineListActivity.class);
		intent.putExtra("group_id", type);
		if (id != null) intent.putExtra("notice".equals(articleType)? "category_id": "board_id", id);
		startActivityForResult(intent, REQ_CODE_LIST_REFRESH);
	}

	/**
	 * The caller is always the signed-in account from App, and callerAccountId goes in as the
	 * receiver. NEW_TASK is added to the usual top flags.
	 */
	@Override
	public void startLiveChatCallActivity(String groupId, String groupUrl, String callerAccountId) {
		Intent intent = new Intent(this, LiveChatActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_url", groupUrl);
		intent.putExtra("caller_id", App.getAccountId());
		intent.putExtra("receiver_id", callerAccountId);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Location terms are checked first; the map opens from onLocationTermsResult.
	 */
	@Override
	public void startMapDetailsActivity(String groupId, _Map map) {
		CommonUtil.showTermsOfLocationBasedService(this, (code, object) -> onLocationTermsResult(map, groupId, code, object));
	}

	/**
	 * Without a url no params are sent.
	 */
	@Override
	public void startNewsActivity(String url) {
		Intent intent = new Intent(this, NewsActivity.class);
		if (!Utils.isEmpty(url)) {
			Params params = new Params();
			params.url = url;
			intent.putExtra("params", params);
		}
		startActivity(intent);
	}

	/**
	 * An empty id opens nothing; the second argument is sent as type.
	 */
	@Override
	public void startNotiTalkActivity(String id, String user) {
		if (Utils.isEmpty(id)) return;

		Intent intent = new Intent(this, NotiTalkActivity.class);
		intent.putExtra("group_id", id);
		intent.putExtra("type", user);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startOicallGuideActivity(String groupId) {
		Intent intent = new Intent(this, OiphoneGuideActivity.class);
		intent.putExtra("group_id", groupId);
		startActivityForResult(intent, REQ_CODE_OICALL_GUIDE_RESULT);
	}

	@Override
	public void startOiphoneActivity(String useId) {
		Intent intent = new Intent(this, OitalkPhoneActivity.class);
		intent.putExtra("group_id", useId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startOitalkContactInfoActivity(String groupId) {
		Intent intent = new Intent(this, OiphoneContactsActivity.class);
		intent.putExtra("group_id", groupId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startParkingPhoneActivity() {
		Params params = new Params();
		params.url = Config.getParkingPhoneUrl() + "?debug=false";

		Intent intent = new Intent(this, MyHomeActivity.class);
		intent.putExtra("params", params);
		startActivity(intent);
	}

	@Override
	public void startParkingRegistrationActivity(ShopCode data, String code, String inviter) {
		Intent intent = new Intent(this, ParkingRegistrationActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("code", code);
		if (!Utils.isEmpty(inviter)) intent.putExtra("inviter", inviter);
		startActivityForResult(intent, REQ_CODE_PARKING_REGISTRATION_RESULT);
	}

	/**
	 * Empty ids are ignored; the result returns as REQ_CODE_PARKING_SETTINGS, which
	 * onActivityResult forwards to the current fragment.
	 */
	@Override
	public void startParkingSettingsActivity(String groupId) {
		if (Utils.isEmpty(groupId)) return;

		Intent intent = new Intent(this, ParkingSettingsActivity.class);
		intent.putExtra("group_id", groupId);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_PARKING_SETTINGS);
	}

	public void startParkingSmsSettingsActivity(Meta meta) {
		Intent intent = new Intent(this, ParkingSmsSettingsActivity.class);
		if (meta != null) intent.putExtra("meta", meta);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void startPointShopActivity() {
		Params params = new Params();
		params.url = Config.getPointShopUrl() + "?debug=false";

		Intent intent = new Intent(this, MyHomeActivity.class);
		intent.putExtra("params", params);
		startActivity(intent);
	}

	/**
	 * The id from showProgress is stored in the presenter and reset to -1 by stopProgress, so the
	 * two calls are used in pairs.
	 */
	@Override
	public void startProgress() {
		if (presenter == null) return;

		presenter.setProgressId(showProgress());
	}

	@Override
	public void startQRCodeScanActivity() {
		startQRCodeScanActivity(false);
	}

	@Override
	public void startRepresentativeOicallSettingsListActivity() {
		startActivity(RepresentativeOicallSettingsListActivity.class);
	}

	@Override
	public void startSettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_SETTINGS);
	}

	@Override
	public void startStoreActivity(String groupId, String category) {
		// The page names a store category, as on the apartment screen: its one store opens in the
		// detail, several in the list.
		ApiClient.getInstance().getApartmentSOSs(groupId, category, (errCode, data) -> {
			// A failed call, a payload that is not a list and an empty list all end in the same
			// no-items message.
			if (errCode != 0 || !(data instanceof List) || ((List<?>) data).isEmpty()) {
				showMessageBox(getString(R.string.msg_has_no_items));
				return;
			}
			List<?> stores = (List<?>) data;
			// Exactly one store picks the detail popup; "obj" always carries the first store, also
			// when the list popup opens.
			Intent intent = new Intent(this, stores.size() > 1 ? StoreListPopupActivity.class : StoreDetailPopupActivity.class);
			intent.putExtra("group_id", groupId);
			intent.putExtra("category", category);
			intent.putExtra("obj", (Serializable) stores.get(0));
			startActivity(intent, false);
		});
	}

	@Override
	public void startTermsDetailViewActivity(TermsType type) {
		Intent intent = new Intent(this, TermsDetailViewActivity.class);
		intent.putExtra("type", type);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * group must not be null. Notice writing sends board type "N" with the admin flags and an
	 * optional category, and is not started for a result.
	 */
	@Override
	public void startWriteNoticeActivity(Group group, String categoryId) {
		Intent intent = new Intent(this, BaseEditBoardActivity.class);
		intent.putExtra("group_id", group._id);
		intent.putExtra("group_name", group.getName());
		intent.putExtra("admin", group.isAdmin());
		intent.putExtra("department_admin", group.isDepartmentAdamin());
		if (!Utils.isEmpty(categoryId)) intent.putExtra("category_id", categoryId);
		intent.putExtra("board_type", "N");
		startActivity(intent);
	}

	/**
	 * Of the three write screens only this one is started for a result, as REQ_CODE_EDIT_ARTICLE.
	 * The date travels as epoch milliseconds, so a Date of 1000 ms sends 1000; a null date sends
	 * none.
	 */
	@Override
	public void startWriteScheduleActivity(Group group, Date time, boolean alone) {
		Intent intent = new Intent(this, BaseEditBoardActivity.class);
		intent.putExtra("group_id", group._id);
		intent.putExtra("group_name", group.getName());
		intent.putExtra("admin", group.isAdmin());
		intent.putExtra("department_admin", group.isDepartmentAdamin());
		intent.putExtra("is_alone", alone);
		if (time != null) intent.putExtra("date_time", time.getTime());
		intent.putExtra("board_type", "S");
		startActivityForResult(intent, REQ_CODE_EDIT_ARTICLE);
	}

	/**
	 * Timeline writing sends no admin flags, and board_id may be null.
	 */
	@Override
	public void startWriteTimelineActivity(Group group, String boardId) {
		Intent intent = new Intent(this, BaseEditBoardActivity.class);
		intent.putExtra("group_id", group._id);
		intent.putExtra("group_name", group.getName());
		intent.putExtra("board_id", boardId);
		intent.putExtra("board_type", "T");
		startActivity(intent);
	}

	@Override
	public void stopProgress(int id) {
		stopProgress(id, null);
	}

	/**
	 * Hides the progress with its callback, then clears the presenter's stored id.
	 */
	@Override
	public void stopProgress(int id, Callbacks.Callback0 callback) {
		hideProgress(id, callback);
		if (presenter != null) presenter.setProgressId(-1);
	}

	/**
	 * Ignores its arguments and reloads both adapters from the presenter, and only while the popup
	 * is visible.
	 */
	@Override
	public void updateGroups(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> data) {
		if (presenter == null || popupRoot.getVisibility() != View.VISIBLE) return;

		if (groupSelectionSectionedAdapter != null)
			groupSelectionSectionedAdapter.setItems(presenter.getSections());
		if (groupSelectionAdapter != null)
			groupSelectionAdapter.setItems(presenter.getGroups());
	}

	/**
	 * QR scans from the ZXing integrator are checked first, then codes this screen started.
	 * Anything else, such as REQ_CODE_GROUP_USER_AGREE, REQ_CODE_SHARE or
	 * REQ_CODE_PARKING_SETTINGS, goes to the current fragment, and to super only when there is
	 * none.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, @Nullable Intent data) {
		// Only the low 16 bits are passed to the fragment, because codes started from fragments
		// can carry a fragment index above bit 15; 0x10007 becomes 7.
		int code = reqCode & 0xffff;

		Debug.trace("+++++ MainActivity onActivityResult = " + reqCode + ", " + code);
		if (reqCode == IntentIntegrator.REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null && presenter != null)
				presenter.setQrScanResult(getCurrentFragment(), data);
			else
				Debug.trace("+++++++ QRCode cancel");
			return;
		}

		switch (reqCode) {
			// The location settings dialog reports back here so the pending location request can
			// continue.
			case LocationRequestClient.REQUEST_CHECK_SETTINGS:
				if (locationRequestClient != null) locationRequestClient.onResult(resultCode);
				return;
			// parking registration results are handled like the department selection result
			case REQ_CODE_DEPARTMENT_SELECTION:
			case REQ_CODE_PARKING_REGISTRATION_RESULT:
				if (resultCode != RESULT_OK) return;

				// A missing intent or empty id ends here. The group must exist in GroupDB and be
				// visible; it then becomes the selected group and the group_home tab opens on it.
				String groupId = data != null? data.getStringExtra("group_id"): "";
				if (Utils.isEmpty(groupId)) return;

				Group group = GroupDB.getInstance().get(groupId);
				boolean isExistsGroup = group != null && group.isVisible();
				if (!isExistsGroup) return;

				if (isExistsGroup) PreferenceUtil.getInstance().setSelectedGroupId(groupId);
				String groupTag = isExistsGroup ? "group_home" : "chat";
				onSwitchWindow(isExistsGroup ? groupId : "", groupTag);
				return;
			case REQ_CODE_DRIVER_SETTINGS:
				if (resultCode != RESULT_OK) return;

				if (presenter != null) presenter.clickDrive();
				return;
			case REQ_CODE_GROUP_SETTINGS:
				return;
			case REQ_CODE_QRCODE_INPUT_RESULT:
				if (resultCode != RESULT_OK || data == null) return;

				if (null != presenter) presenter.setQrCodeInputResult(data);
				return;
			case REQ_CODE_CHAT_ADD_MEMBER:
			case REQ_CODE_LIVE_CHAT_ADD_MEMBER:
			case REQ_CODE_GROUP_CHAT_ADD_MEMBER:
			case REQ_CODE_GROUP_LIVE_CHAT_ADD_MEMBER:
				if (resultCode != RESULT_OK || data == null) return;
				if (presenter != null) presenter.onAddChatMemberResult(reqCode, data);
				return;
			case REQ_CODE_OICALL_LIST:
				if (resultCode != RESULT_OK || data == null) return;
				if (presenter != null) presenter.onOicallListResult(data);
				return;
			case REQ_CODE_OICALL_GUIDE_RESULT:
				if (resultCode != RESULT_OK || data == null) return;
				if (presenter != null) presenter.onOicallSendingNumberResult(data);
				return;
			// On OK a non-empty url from the result opens the guide page.
			case REQ_CODE_POINT_SAVE_RESULT:
				if (resultCode != RESULT_OK) return;

				String url = data.getStringExtra("url");
				if (!Utils.isEmpty(url)) startGuideActivity(url);
				return;
			case REQ_CODE_CATEGORY_SELECTION_RESULT:
				if (resultCode != RESULT_OK) return;

				if (presenter != null) presenter.setCategorySelectionResult(data);
				return;
			case REQ_CODE_BOARD_SELECTION_RESULT:
				if (resultCode != RESULT_OK) return;

				if (presenter != null) presenter.setBoardSelectionResult(data);
				return;
			// Refreshes whatever the result code, but only while the group home still shows the
			// guide.
			case REQ_CODE_PARKING_PHONE_RESULT:
				if (!isGuideFragmentShown()) return;
				onRefreshView();
				return;
			case REQ_CODE_GROUP_AGREE:
				if (resultCode != RESULT_OK) return;

				if (presenter != null) presenter.setGroupAgreeResult(data);
				return;
			case REQ_CODE_AGREE_RESULT:
				if (resultCode != RESULT_OK || data == null) return;

				if (presenter != null) presenter.setAgreeResult(data);
				return;
			// The app bar is refreshed before the result check, so a cancel still updates it.
			case REQ_CODE_GROUP_SELECTION_RESULT:
				onUpdateAppBar();
				if (resultCode != RESULT_OK || data == null) return;

				if (presenter != null) presenter.onSelectedGroup(data);
				return;
		}

		BaseFragmentV2 fragment = getCurrentFragment();
		if (fragment != null)
			fragment.onActivityResult(code, resultCode, data);
		else
			super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Back closes things in layers, one per press: the group popup, then a popup inside the
	 * current fragment, then the chat FAB menu, then the group FAB menu, then the fragment's own
	 * back handling, and only then the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isGroupListPopupOpened()) {
			closeGroupListPopup(true);
			return;
		}

		BaseFragmentV2 fragment = getCurrentFragment();
		if (fragment != null && fragment.onClosePopup()) return;

		if (isFabMenuShown()) {
			closeFABMenu();
			return;
		}else if (isGroupFabMenuShown()) {
			closeGroupFABMenu();
			return;
		}

		if (handleFragmentBackPress()) return;

		super.onBackPressed();
	}

	/**
	 * The tab bar reads group_id and tab_tag from the intent to switch tab and group.
	 */
	@Override
	public void onChangedGroup(Intent data) {
		if (mainTabBarBuilder == null) return;
		mainTabBarBuilder.setData(data);
	}

	@Override
	public void onChangedGroup(String groupId) {
		Intent data = new Intent();
		data.putExtra("group_id", groupId);
		data.putExtra("tab_tag", "group_home");
		onChangedGroup(data);
	}

	/**
	 * Closes without animation, so afterReqGroupData does not run and no tapped group is applied.
	 */
	@Override
	public void onClosePopup() {
		super.onClosePopup();
		BaseFragmentV2 fragment = getCurrentFragment();
		if (fragment != null) fragment.onClosePopup();
		closeGroupListPopup(false);
	}

	/**
	 * The theme must be set before super.onCreate to take effect. The layout is set before any
	 * findViewById, the presenter before the tab bar that receives it, and presenter.onStart runs
	 * only after every view exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MainTheme);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in_v2, R.anim.fade_out_v2);

		setContentView(R.layout.activity_main);
		clearFragments();

		setPresenter(new MainPresenter(this, new MainModel(this)));
		initFloatingMenus(getIntent());
		presenter.onStart(getIntent());

		locationRequestClient = new LocationRequestClient(this);
	}

	/**
	 * Builders are released and nulled before super, so the null checks in other methods turn
	 * later callbacks into no-ops.
	 */
	@Override
	protected void onDestroy() {
		Debug.trace("##### MainActivity onDestroy {");

		if (pointAniBuilder != null) pointAniBuilder.onDestroy();

		if (fabMenuBuilder != null) fabMenuBuilder.uninit();
		fabMenuBuilder = null;
		if (groupFabMenuBuilder != null) groupFabMenuBuilder.uninit();
		groupFabMenuBuilder = null;

		if (mainTabBarBuilder != null) mainTabBarBuilder.uninit();
		mainTabBarBuilder = null;

		super.onDestroy();

		Debug.trace("##### MainActivity onDestroy }");
	}

	@Override
	public void onInitUi() {
		if (pointAniBuilder != null) pointAniBuilder.show();
	}

	/**
	 * The presenter handles the new intent first; then any open group popup is hidden without
	 * animation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Debug.trace("### MainActivity onNewIntent {");

		super.onNewIntent(intent);
		if (presenter != null) presenter.onNewIntent(intent);

		closeGroupListPopup(false);

		Debug.trace("### MainActivity onNewIntent }");
	}

	/**
	 * Expanded FAB menus are closed on pause, and the point animation pauses with the screen.
	 */
	@Override
	protected void onPause() {
		if(pointAniBuilder != null) pointAniBuilder.onPause();

		if (groupFabMenuBuilder != null && groupFabMenuBuilder.isFloatingActionButtonShown()) groupFabMenuBuilder.close();
		if (fabMenuBuilder != null && fabMenuBuilder.isFloatingActionButtonShown()) fabMenuBuilder.close();
		super.onPause();
	}

	@Override
	public void onQrScanChanged(boolean isOpen) {
		startQRCodeScanActivity(isOpen);
	}

	/**
	 * sync_groups goes only to the presenter. Noti talk and badge actions update the tab badges
	 * and still reach the fragment. A group invitation while the group home shows the guide
	 * refreshes and stops there; everything else goes to the current fragment, and to super when
	 * none exists or it returns false.
	 */
	@Override
	protected void onReceive(Intent intent) {
		String action = intent.getAction();
		if (action.equals("net.brabevel.oitalk.sync_groups")) {
			if (presenter != null) presenter.syncGroups();
			return;
		}else if (action.equals("net.brabevel.oitalk.sync_noti_talk")
				|| action.equals("net.brabevel.oitalk.add_noti_talk")
				|| action.equals("net.brabevel.oitalk.update_badges")) {
			if (mainTabBarBuilder != null) mainTabBarBuilder.updateBadges();
		}

		BaseFragmentV2 fragment = getCurrentFragment();
		if (action.equals("net.brabevel.oitalk.group_invitaion") && mainTabBarBuilder != null) {
			BaseFragmentV2 groupHomeFragment = mainTabBarBuilder.findFragment("group_home");
			if (groupHomeFragment instanceof HomeFragment && ((HomeFragment)groupHomeFragment).getChildFragment() instanceof GuideFragment) {
				refreshView();
				return;
			}
		}

		if (fragment == null || !fragment.onReceiver(intent))
			super.onReceive(intent);
	}

	@Override
	public void onRefreshMyHome() {
		if (mainTabBarBuilder == null) return;
		mainTabBarBuilder.onRefreshMyHome();
	}

	@Override
	public void onRefreshView() {
		if (mainTabBarBuilder == null) return;
		mainTabBarBuilder.onRefreshGroupHome();
	}

	/**
	 * Switches only when a chat tab exists and id is non-empty; the id is used as the tab tag with
	 * an empty group id.
	 */
	@Override
	public void onRefreshWindow(String id) {
		if (mainTabBarBuilder == null || mainTabBarBuilder.findFragment("chat") == null || Utils.isEmpty(id)) return;
		onSwitchWindow("", id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badges are fetched on every resume, so counts catch up after other screens close.
		if (presenter != null) presenter.getBadges();
		if (pointAniBuilder != null) pointAniBuilder.onResume();
	}

	@Override
	public void onReturnedToForeground() {
		if (mainTabBarBuilder == null) return;
		mainTabBarBuilder.onReturnedToForeground();
	}

	/**
	 * The FAB state is recomputed after the child tab changes, since its icon and visibility
	 * depend on the child page.
	 */
	@Override
	public void onSelectedChildTab(Intent data) {
		if (mainTabBarBuilder == null) return;
		mainTabBarBuilder.onSelectedChildTab(data);
		showFloatingButton(getCurrentFragment());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the same group_id and tab_tag intent as onChangedGroup; onRefreshWindow passes an
	 * empty group id here.
	 */
	@Override
	public void onSwitchWindow(String groupId, String groupTag) {
		Intent data = new Intent();
		data.putExtra("group_id", groupId);
		data.putExtra("tab_tag", groupTag);

		if (mainTabBarBuilder != null) mainTabBarBuilder.setData(data);
	}

	@Override
	public void onUpdateAppBar() {
		if (mainTabBarBuilder == null) return;
		mainTabBarBuilder.onUpdateAppBar();
	}

	@Override
	public void onUpdateBadges() {
		if (mainTabBarBuilder != null) mainTabBarBuilder.updateBadges();
	}
}
