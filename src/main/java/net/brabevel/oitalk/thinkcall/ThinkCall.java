/*
 * Shows a loading dialog while a request runs through ThinkCallPresenter, then passes the outcome
 * on to the caller's listener. The constructor creates the presenter with this object's Handler
 * and registers itself as both view and listener. The thinkCallRequest overloads forward to the
 * presenter; where arguments are omitted they fill in an empty access code and showMessage false.
 * Showing and hiding the dialog are posted to the Handler. onThinkCallDone and onThinkCallError
 * hide the dialog before passing the result on.
 */
package net.brabevel.oitalk.thinkcall;

import android.content.Context;
import android.os.Handler;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.progress.CustomLoadingDialog;
import net.brabevel.oitalk.thinkcall.presenter.ThinkCallContract;
import net.brabevel.oitalk.thinkcall.presenter.ThinkCallPresenter;

public class ThinkCall implements ThinkCallContract.View, ThinkCallContract.OnThinkCallListener,
		CustomLoadingDialog.OnDismissListener {

	public static final int	ERR_REQUEST = -1;
	public static final int	ERR_ACCOUNT_FIND = -4200;

	public static final int	THINKCALL_SUCCESS = 0;

	public static final int	ERR_THINKCALL_REQUEST = -22; // 요청 실패
	public static final int	ERR_INVALID_PHONE_NO = -23; // 비정상적인 번호
	public static final int	ERR_LIMIT_EXCESS = -29; 	// 요청 수 초과

	private Context context = null;
	private CustomLoadingDialog loadingDialog = null;
	/**
	 * Created on the constructing thread's Looper, so posted dialog work runs on that thread. It
	 * is set to null in uninit, and showThinkCall and hideThinkCall check for that.
	 */
	private Handler handler = new Handler();

	private ThinkCallPresenter presenter = null;

	private ThinkCallContract.OnThinkCallListener listener = null;

	public ThinkCall(Context context, ThinkCallContract.OnThinkCallListener listener) {
		this.context = context;
		presenter = new ThinkCallPresenter(handler, this);
		presenter.attachView(this);
		this.listener = listener;
	}

	@Override
	public void hideThinkCall() {
		if (handler == null) {
			return;
		}
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// This runs later on the handler, so the check sees whatever dialog exists at
					// that time, not when hide was called.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {
		if (presenter != null) {
			presenter.thinkCallStateCancel();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// Dropping the reference on dismissal makes the next showThinkCall build a new dialog.
		loadingDialog = null;
	}

	@Override
	public void onThinkCallDone(String accessCode) {
		hideThinkCall();
		if (listener != null) {
			listener.onThinkCallDone(accessCode);
		}
	}

	@Override
	public void onThinkCallError(int errorCode) {
		hideThinkCall();
		if (listener != null) {
			listener.onThinkCallError(errorCode);
		}
	}

	@Override
	public void showThinkCall(Callbacks.Callback0 callback) {
		if (context == null || handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An existing dialog is reused, and its message and dismiss listener are set again
				// before it is shown.
				if (loadingDialog == null) {
					loadingDialog = new CustomLoadingDialog(context);
				}
				String title = context.getString(R.string.request_think_call);
				String contents = context.getString(R.string.request_think_call_number_login);
				loadingDialog.setMessage(title, contents);

				loadingDialog.setOnDismissListener(ThinkCall.this);
				loadingDialog.show();
				// The callback runs only after show, on the handler's thread.
				if (callback != null) {
					callback.onDone();
				}
			}
		});
	}

	/**
	 * Shortest form: an empty access code and showMessage false.
	 */
	public void thinkCallRequest(String name, String phoneNo) {
		if (presenter != null) {
			presenter.thinkCallRequest("", name, phoneNo, false);
		}
	}

	public void thinkCallRequest(String accessCode, String name, String phoneNo, boolean showMessage) {
		if (presenter != null) {
			presenter.thinkCallRequest(accessCode, name, phoneNo, showMessage);
		}
	}

	public void thinkCallRequest(String name, String phoneNo, boolean showMessage) {
		if (presenter != null) {
			presenter.thinkCallRequest("", name, phoneNo, showMessage);
		}
	}

	public void uninit() {
		if (presenter != null) {
			presenter.detachView();
		}
		if (handler != null) {
			// Pending show and hide posts are discarded. A dialog already on screen is dismissed
			// below.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		// With listener null, any later done or error callback reports nothing.
		listener = null;
	}
}
