/*
 * Hosts a Cordova web view for one APT tab and connects its page requests to native screens. The
 * tab type, read from the fragment arguments, picks the base URL in getUrl and decides which
 * broadcasts or resume flags trigger a refresh. Window switches, driver selection and photo
 * picking are forwarded to the host, either an AptHomeFragment parent or the parent activity. A
 * group-access-denied error clears the selected group, reloads the group list and then returns the
 * user to the main chat or main activity.
 */
package net.brabevel.oitalk.apt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.fragment.AptHomeFragment;
import net.brabevel.oitalk.fragment.CordovaFragmentV2;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class AptFragment extends CordovaFragmentV2
{
	/**
	 * Null until onCreateView reads the "type" argument, and stays null if that argument is
	 * missing or of another type; getUrl then adds no base URL.
	 */
	private AptTabType tabType;

	/**
	 * APT 목적에 따른 각각의 동작을 수행하기 위한 파라메터
	 * 
	 * @param type APT 목적
	 */
	public static AptFragment newInstance(AptTabType type, String groupId, String url, Params params)
	{
		// The url and params entries are stored only when present, so the arguments hold a missing
		// key rather than an empty value.
		AptFragment fragment = new AptFragment();
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putString("group_id", groupId);
		if (!Utils.isEmpty(url)) {
			args.putString("url", url);
		}
		if (params != null) {
			args.putSerializable("params", params);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getUrl(String groupId, Params params, String url)
	{
		// There are three cases. A given url gets "&" appended, as if it already carries a query.
		// Without a url, the tab's base URL gets "?" and an optional group_id. With params,
		// params.url is used, and a leading "/" is resolved against the hybrid root. Example: HOME
		// tab, no url, groupId "g1", status bar height 24 gives
		// homeUrl?group_id=g1&statusbar_height=24&debug=false.
		StringBuilder builder = new StringBuilder();

		if (params == null) {
			if (!Utils.isEmpty(url)) {
				builder.append(url);
				builder.append("&");
			} else {
				if (AptTabType.HOME.equals(tabType)) {
					builder.append(Config.getHomeUrl());
				} else if (AptTabType.MARKET.equals(tabType)) {
					builder.append(Config.getMarketUrl());
				} else if (AptTabType.MENU.equals(tabType)) {
					builder.append(Config.getMenuUrl());
				} else if (AptTabType.HOUSE.equals(tabType)) {
					builder.append(Config.getHouseUrl());
				}
				builder.append("?");
				if (!Utils.isEmpty(groupId)) {
					builder.append("group_id=");
					builder.append(groupId);
					builder.append("&");
				}
			}
		} else {
			String path = params.url;
			if (path.startsWith("/")) {
				path = Config.getHybridRoot() + params.url;
			}
			builder.append(path);
			builder.append("&");
		}

		builder.append("statusbar_height=");
		builder.append(getStatusBarHeightToDp());

		// debug=false is added only when the URL has no debug= yet, so a flag carried in url or
		// params.url is kept.
		String debugMode = "&debug=" + false;
		if (!builder.toString().contains("debug=")) {
            builder.append(debugMode);
        }

		return builder.toString();
	}

	@Override
	public void startOpenPopupWindow(String groupId, Params params)
	{
		// Passing the tab type lets AptActivity build URLs for the same tab. Its result comes back
		// under REQ_CODE_POPUP_WINDOW.
		if (getParentActivity() == null) return;
		Intent intent = new Intent(getParentActivity(), AptActivity.class);
		intent.putExtra("type", tabType);
		if (!Utils.isEmpty(groupId)) {
			intent.putExtra("group_id", groupId);
		}
		if (params != null) {
			intent.putExtra("params", params);
		}
		getParentActivity().startActivityForResult(intent, REQ_CODE_POPUP_WINDOW);
	}

	@Override
	public void onSwitchWindow(String referrer, Meta meta)
	{
		Debug.trace("************ AptFragment onSwitchWindow = " + referrer);
		// When an activity hosts this fragment directly, meta is stamped with this fragment's
		// group id before AptActivity gets it. Inside an AptHomeFragment, meta is passed on
		// unchanged. Any other host ignores the call.
		if (getParentFragment() == null) {
			if (getParentActivity() instanceof AptActivity) {
				if (meta != null) {
					meta.group_id = getGroupId();
				}
				((AptActivity) getParentActivity()).onSwitchWindow(referrer, meta);
			}
		} else {
			if (getParentFragment() instanceof AptHomeFragment) {
				((AptHomeFragment) getParentFragment()).onSwitchWindow(referrer, meta);
			}
		}
	}

	@Override
	public void onFinishWindow(String message)
	{
		if (getParentActivity() == null) return;

		String currentGroupId = PreferenceUtil.getInstance().getSelectedGroupId();
		// The main screen is restarted on the group home in two cases: the globally selected group
		// differs from this fragment's, or at most two activities remain and none of them is
		// MainActivity.
		if (!isEqualsGroupId(currentGroupId)
			|| (ActivityManager.getInstance().size() <= 2 && !ActivityManager.getInstance().isExistMainActivity())) {
			((BaseActivityV2) getParentActivity()).startMainActivity(message, "group_home");
		}
	}

	@Override
	public void onShowError(Params.Err param, boolean backable)
	{
		String msg = "";
		// Only two codes are handled. -100111 shows the invitation failure text, and -8 shows an
		// access-denied box whose dismissal leaves the group. Any other code shows nothing.
		switch (param.code) {
			case -100111:
				msg = getString(R.string.err_msg_send_invitation_fail);
				break;
			case -8:
				MessageBox.with(getParentActivity())
						.setMessage(getString(R.string.msg_group_access_denied))
						.setOnDismissListener(this::leaveDeniedGroup)
						.show();
				break;
		}
		if (!Utils.isEmpty(msg)) {
			showMessageBox(msg);
		}
	}

	private void leaveDeniedGroup(int progressId)
	{
		// The selected group is cleared and a progress indicator shown before the group list
		// reloads; onErrorDismissed hides the indicator once the reload callback fires.
		progressId = showProgress(true, true);
		PreferenceUtil.getInstance().setSelectedGroupId("");
		int finalProgressId1 = progressId;
		loadGroups(() -> onErrorDismissed(finalProgressId1));
	}

	private void onErrorDismissed(int progressId)
	{
		if (progressId != -1) {
			hideProgress(progressId);
		}
		// Inside MainActivity the user is switched to the chat window; any other non-null host is
		// cast to AptActivity and asked to start the main activity.
		if (getParentActivity() instanceof MainActivity) {
			((MainActivity) getParentActivity()).onSwitchWindow("", "chat");
		} else if (getParentActivity() != null) {
			((AptActivity) getParentActivity()).startMainActivity();
		}
	}

	private void loadGroups(Callbacks.Callback0 callback)
	{
		ApiClient.getInstance().getGroups("", "", (code, data) -> onGroupsLoaded(callback, code, data));
	}

	/**
	 * on network loaded from server callback
	 */
	private static void onGroupsLoaded(Callbacks.Callback0 callback, int code, Object data)
	{
		// The callback runs whatever the result code or data, so the error flow goes on even if
		// the reload fails.
		if (callback != null) {
			callback.onDone();
		}
	}

	private void handleProgressStopped(int progressId)
	{
		// Only a progress id of -1 from the photo flow triggers initCallback.
		if (progressId == -1) {
			initCallback();
		}
	}

	@Override
	public void doChooseFromGallery(String[] accept, boolean multiple, int requestCode)
	{
		if (getParentActivity() == null) return;

		((BaseActivityV2) getParentActivity()).doChooseFromGallery(accept, multiple, requestCode);
	}

	@Override
	public void doTakePhoto()
	{
		if (getParentActivity() == null) return;

		((BaseActivityV2) getParentActivity()).doTakePhoto(progressId -> handleProgressStopped(progressId));
	}

	@Override
	public void onShowDriverSelectPopupWindow(int requestCode, Params params, String type)
	{
		// An AptHomeFragment parent takes precedence over an AptActivity host; with neither, the
		// request is dropped.
		if (getParentFragment() instanceof AptHomeFragment) {
			((AptHomeFragment) getParentFragment()).onShowDriverSelect(requestCode, params, type);
		} else if (getParentActivity() instanceof AptActivity) {
			((AptActivity) getParentActivity()).onShowDriverSelect(requestCode, params, type);
		}
	}

	@Override
	public void onShowGroupAgreePopupWindow(int requestCode, Params params, String type)
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before refreshing, so one set flag gives a single refresh on the
		// next resume of a HOUSE tab. Other tabs leave the flag set.
		if (tabType == AptTabType.HOUSE) {
			if (PreferenceUtil.getInstance().isHouseRefresh()) {
				PreferenceUtil.getInstance().setHouseRefresh(false);
				onRefresh();
			}
		}
	}

	@Override
	public void onReturnedToForeground()
	{
		super.onReturnedToForeground();
	}

	@Override
	public void onUpdateBadges(int... args) {
		n2jsOnUpdateBadges();
	}

	@Override
	public boolean onReceiver(Intent intent)
	{
		// These three actions count as handled on every tab, but only HOME refreshes; other
		// actions go to the superclass.
		switch (intent.getAction()) {
			case "net.brabevel.oitalk.add_noti_talk":
			case "net.brabevel.oitalk.sync_noti_talk":
			case "net.brabevel.oitalk.apt_refresh":
				if (tabType == AptTabType.HOME) {
					onRefresh();
				}
				return true;
		}
		return super.onReceiver(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The tab type is read on every view creation, before the superclass builds the view, so
		// it comes back from the arguments after the fragment is recreated.
		Bundle args = getArguments();
		if (args != null) {
			Serializable object = args.getSerializable("type");
			if (object instanceof AptTabType) {
				tabType = (AptTabType) object;
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
