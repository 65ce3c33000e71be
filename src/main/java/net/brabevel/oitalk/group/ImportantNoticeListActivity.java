/*
 * Shows important notices using a presenter. onCreate builds the list adapter, whose row and
 * "more" clicks forward the tapped Notice to the presenter. It then creates the presenter and
 * either starts it from the launch intent or restores it from saved state. The presenter calls
 * back into this view to fill the list, show progress, menus, errors and a security popup.
 * Confirming the popup leads through clickThinkcall to showThinkcall, and a successful call opens
 * notice detail with the returned sec value. Because presenter is nulled in onDestroy, every
 * callback checks it before use.
 */
package net.brabevel.oitalk.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.adapter.ImportantNoticeListAdapter;
import net.brabevel.oitalk.group.adapter.OnImportantArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.ImportantNoticeListModel;
import net.brabevel.oitalk.group.presenter.ImportantNoticeListContract;
import net.brabevel.oitalk.group.presenter.ImportantNoticeListPresenter;
import net.brabevel.oitalk.thinkcall.ThinkCallBuilder;
import net.brabevel.oitalk.thinkcall.ThinkCallV2;

/**
 * 공지사항 중요 게시물 리스트
 */
public class ImportantNoticeListActivity extends ImportantArticleListActivity
		implements ImportantNoticeListContract.View {
	private ImportantNoticeListAdapter adapter;
	private ImportantNoticeListContract.Presenter presenter;

	/**
	 * Returning true lets the base class's end-of-list callback pass its isEndless check.
	 */
	public boolean isEndless() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
			case REQ_CODE_ARTICLE_DETAIL: {
				// Only a RESULT_OK return from the detail screen reloads the list; a cancelled
				// detail leaves it as is.
				if (resultCode == Activity.RESULT_OK) {
					if (presenter != null) {
						presenter.onRefresh();
					}
				}
			}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener reads the adapter field, which is assigned before any row can be clicked.
		adapter = new ImportantNoticeListAdapter(this, new OnImportantArticleRecyclerItemClickListener() {
			@Override
			public void onClickMore(int position) {
				Notice item = adapter.getItem(position);
				// Clicks at positions with no item are ignored.
				if (item == null) {
					return;
				}
				if (presenter != null) {
					presenter.clickMore(item);
				}
			}

			@Override
			public void onItemClicked(int position) {
				Notice item = adapter.getItem(position);
				if (item == null) {
					return;
				}
				if (presenter != null) {
					presenter.clickItem(item);
				}
			}
		});
		// The adapter is attached before the presenter exists, so the first updateUi already has a
		// list to fill.
		setAdapter(adapter);

		// setPresenter must run first, because the next lines call presenter without a null check.
		setPresenter(new ImportantNoticeListPresenter(this, new ImportantNoticeListModel(this)));
		// A fresh launch starts from the intent extras, while recreation restores what
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			presenter.onStart(getIntent());
		} else {
			presenter.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			// The presenter is shut down before the base class releases the refresh layout.
			presenter.onDestroy();
		}

		presenter = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onRefresh() {
		if (presenter != null) {
			presenter.onRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title is reapplied on every resume.
		setTitle(getString(R.string.label_important_notice));
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		if (presenter != null) {
			presenter.onSaveInstanceState(outState);
		}
	}

	@Override
	public void setPresenter(ImportantNoticeListContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showErrorBox(int errorCode, String... messages) {
		switch (errorCode) {
			// Only code -8 shows a box; every other code is silently ignored.
			case -8:
				showMessageBox(getString(R.string.fail_write_permission));
				break;
		}
	}

	@Override
	public void showErrorToast(int errorCode) {
		// Unlisted codes fall back to the generic call-failure message.
		int message = R.string.msg_failed_thinkcall_request;

		switch (errorCode) {
			case -100004: // 전화번호를 형식에 맞게 입력해 주시기 바랍니다.
				message = R.string.msg_invalid_phonenumber;
				break;
			case -4200:
				message = R.string.msg_not_found_matching_member;
				break;
			case -29:
				message = R.string.msg_request_thinkcall_limit;
				break;
			case -22:
				message = R.string.msg_failed_thinkcall_request;
				break;
			case -100007:
				message = R.string.msg_failed_to_send_auth_code;
				break;
			case -100006:
				message = R.string.msg_unregistered_email;
				break;
		}

		if (message > -1) {
			showToast(getString(message));
		}
	}

	@Override
	public void showMenuList(List<LBItem> list, String group_id) {
		ListBox.Builder builder = (ListBox.Builder) ListBox.with(this, list)
				.setTitle(getString(R.string.choice_works))
				.setOnItemClickListener((which, data) -> {
					dispatchMenuItemClick(group_id, which, data);
				});
		builder.show();
	}

	private void dispatchMenuItemClick(String group_id, int which, Object data) {
		if (presenter != null) {
			// Each menu item's data must be a MENU_ID, or this cast throws ClassCastException.
			presenter.clickMenuItem(group_id, (MENU_ID) data);
		}
	}

	@Override
	public void showSecurityPopup(String tel) {
		MessageBox.Builder builder = (MessageBox.Builder) MessageBox.with(this)
				.setTitle(getString(R.string.security_post_title))
				.setMessage(getString(R.string.phone_verification_content))
				.setCheckBox(getString(R.string.do_not_display), false, true, checked -> setCheckedState(checked))
				.setButtonType(BaseDialog.BTNType.OKCANCEL)
				.setOnDismissListener(code -> onThinkcallConfirmed(tel, code));
		builder.show();
	}

	private void setCheckedState(boolean checked) {
		if (presenter != null) {
			presenter.setChecked(checked);
		}
	}

	private void onThinkcallConfirmed(String tel, int code) {
		// Only a dismiss code of -1 starts the call; any other code closes the popup without
		// action.
		if (code == -1) {
			if (presenter != null) {
				presenter.clickThinkcall(tel);
			}
		}
	}

	@Override
	public void showThinkcall(String groupId, String boardId, String tel) {
		((ThinkCallV2.Builder) ThinkCallV2.with(this)
				.setOnThinkCallListener(new ThinkCallBuilder.OnThinkCallListener() {
					@Override
					public void onSuccess(String sec) {
						// Opens detail with the returned sec and a null type, so no "tran_id"
						// extra is added.
						startArticleDetailActivity(groupId, boardId, sec, null);
					}

					@Override
					public void onCancel() {
						// BLANK
					}

					@Override
					public void onError(int errorCode) {
						Debug.trace("***** onTinkcall onError = " + errorCode);
						String errMsg = getThinkCallErrorMessage(errorCode);
						// A toast appears only when the error code maps to a non-empty message.
						if (!Utils.isEmpty(errMsg)) {
							showToast(errMsg);
						}
					}

					@Override
					public void onDismiss() {
						// BLANK
					}
				})
				.setShowDialog(true))
				.request("", tel, false);
	}

	@Override
	public void startArticleDetailActivity(String group_id, String board_id, String sec, String type) {
		Intent intent = new Intent(this, NoticeArticleDetailActivity.class);
		intent.putExtra("group_id", group_id);
		intent.putExtra("board_id", board_id);
		// Optional extras are added only when non-empty, so the detail screen sees them as absent
		// otherwise.
		if (!Utils.isEmpty(sec)) {
			intent.putExtra("sec", sec);
		}
		if (!Utils.isEmpty(type)) {
			intent.putExtra("tran_id", type);
		}
		// addFlags keeps any flags already on the intent, unlike the base class's setFlags.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
	}

	@Override
	public void startProgress() {
		if (presenter != null) {
			// The id from showProgress is kept by the presenter so it can later hide that same
			// indicator.
			presenter.setProgressId(showProgress());
		}
	}

	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}

	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		hideProgress(progressId, callback);
		if (presenter != null) {
			// -1 clears the stored progress id once the indicator is hidden.
			presenter.setProgressId(-1);
		}
	}

	@Override
	public void updateUi(List<Notice> list, Group groups, String board_order) {
		if (adapter != null) {
			adapter.setItems(list, groups, board_order);
		}
		// Runs even when the adapter is null, so the refresh spinner always stops after an update.
		onRefreshDone();
	}

}
