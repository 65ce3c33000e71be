/*
 * Abstract AlertDialog base that builds each dialog from one shared frame: a top bar with a title,
 * a body holding a subclass's contents layout, an optional checkbox and a bottom bar with positive
 * and negative buttons. The constructor only stores settings; onCreate inflates the frame, finds
 * the views, applies the title, check text and button type, then inflates the contents layout and
 * calls the subclass's initContentsView. Button clicks reach OnDialogClickListener with the
 * dialog's id and a button code, then dismiss the dialog; dismissal runs onDismissDialog and the
 * dismiss listener, then clears every listener. View setters called before onCreate do nothing,
 * since the view fields are still null.
 */
package net.brabevel.oitalk.dialog.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brabevel.oitalk.R;

@SuppressWarnings("unused")
public abstract class BaseDialog extends AlertDialog implements View.OnClickListener {

	public interface OnDialogCancelListener {
		/*
		 * 어떤 원인 때문에 다이얼로그를 취소해야 하는 이벤트 리스너
		 * */
		void onCancel();
	}

	public interface OnDialogCheckedListener {
		/*
		 * 다이얼로그 하단에 추가될 체크상자 on/off 시 이벤트 리스너
		 * */
		void onCheckedChagned(boolean cheked);
	}

	public interface OnDialogClickListener {
		/*
		 * 하단 버튼 클릭 이벤트 리스너(btnCode를 통해 버튼을 구분한다.)
		 * */
		void onClick(int code, int btnCode);

		void onBackPressed();
	}

	public interface OnDialogDismissListener {
		/*
		 * 다이얼로그 제거를 알리는 이벤트 리스너
		 * */
		void onDialogDismiss();
	}

	public interface OnDialogLinkedClickListener {
		/*
		 * 다이얼로그 메시지 내부 텍스트에 링크가 설정되어 있을 때,
		 * 링크를 클릭했을 때 발생하는 이벤트 리스너
		 * */
		void onLinked(String url);
	}

	/**
	 * Button codes passed as btnCode to OnDialogClickListener.onClick; they reuse AlertDialog's
	 * values so callers can compare with either.
	 */
	public static final int BTN_CANCEL = AlertDialog.BUTTON_NEGATIVE;
	public static final int BTN_NEUTRAL = AlertDialog.BUTTON_NEUTRAL;
	public static final int BTN_OK = AlertDialog.BUTTON_POSITIVE;
	/**
	 * Button types read by setButtonType: NONE hides the bottom bar, OK and OK_NOPADDING hide the
	 * negative button, and any other value shows both buttons.
	 */
	public static final int BTN_TYPE_NONE = -1;
	public static final int BTN_TYPE_OK = 0;
	public static final int BTN_TYPE_OKCANCEL = 2; 
	public static final int BTN_TYPE_OK_NOPADDING = 1;
	/**
	 * Mirrors the checkbox state and is kept even while the checkbox view does not exist.
	 */
	private boolean checked = false;

	/* 체크상자 */
	private CheckBox checkBox = null;
	
	/* 다이얼로그 배경을 위한 컨테이너 */
	private LinearLayout bodyLayout = null;
	
	/* 하단 레이아웃 영역 */
	private LinearLayout bottomLayout = null;
	
	/* 하단 버튼(취소 버튼) 영역 */
	private FrameLayout negativeButton = null;
	
	/* 음성 버튼 텍스트 */
	private TextView negativeText = null;
	
	/* 하단 버튼(확인 버튼) 영역 */
	private FrameLayout positiveButton = null;
	
	/* 양성 버튼 텍스트 */
	private TextView positiveText = null;
	
	/* 메시지를 제외한 부분을 보여주기 위한 컨테이너 */
	private LinearLayout contentsLayout = null;
	
	/* 닫기 내부 아이콘을 처리하기 위한 영역 */
	private FrameLayout topCloseButton = null;
	
	private FrameLayout topRightButton = null;
	private TextView topRightLabel = null;

	/* 다이얼로그 상단 영역 */
	private RelativeLayout topLayout = null;

	// 타이틀 텍스트뷰
	private TextView titleText = null;

	/* 다이얼로그 확인 버튼 클릭 이벤트 리스너 */
	protected OnDialogClickListener m_onDialogClickListener = null;

	/* 다이얼로그 메시지 안의 클릭 가능한 링크이 클릭 이벤트 리스너 */
	protected OnDialogLinkedClickListener m_onDialogLinkedClickListener = null;

	/* 다이얼로그 체크상자 on/off 시 이벤트 리스너 */
	protected OnDialogCheckedListener m_onDialogCheckedListener = null;

	/* 다이얼로그 취소 이벤트 리스너 */
	protected OnDialogCancelListener m_onDialogCancelListener = null;

	/* 다이얼로그 제거 시 이벤트 리스너 */
	protected OnDialogDismissListener m_onDialogDismissListener = null;

	/* 이 다이얼로그를 구분하기 위한 ID */
	protected int m_id = -1;

	/* 다이얼로그 하단 버튼 타입정보 */
	protected int m_btnType = 0;

	/* 메시지를 제외한 부분 컨테이너에 필요한 레이아웃 리소스 ID */
	protected int m_layoutResId = -1;

	protected int mResId = -1;

	/* 다이얼로그 제목 */
	protected String m_title = "";

	/* 다이얼로그 체크상자 부가 메시지 */
	protected String m_checked_msg = "";

	private int reservedCode = 0x1504;

	///////////////////////////////////////////////////////////////////////
	public BaseDialog(Context context,
			int id, // 다이얼로그 id
			int contentsResId, // 컨텐츠 레이아웃 id
			String title, // 타이틀 문자열
			int btnType, // 하단 버튼들 타입
			String checkboxMsg, // 체크상자 문자열
			OnDialogClickListener clickListener, // 확인버튼 클릭이벤트
			OnDialogCheckedListener checkStateListener) { // 체크상자 on/off 이벤트
		// Only stores the settings, because the views are created later in onCreate. checkboxMsg
		// must not be null, since initViews calls isEmpty on it.
		super(context);

		m_id = id;
		m_layoutResId = contentsResId;
		m_title = title;
		m_btnType = btnType;
		m_checked_msg = checkboxMsg;
		m_onDialogClickListener = clickListener;
		m_onDialogCheckedListener = checkStateListener;
	}

	///////////////////////////////////////////////////////////////////////
	public BaseDialog(Context context, int contentsResId, String title) {
		// Defaults: id -1, button type 0 (BTN_TYPE_OK), no checkbox message and no listeners.
		this(context, 
			 -1, 
			 contentsResId, 
			 title, 
			 0, 
			 "", 
			 null, 
			 null);
	}

	///////////////////////////////////////////////////////////////////////
	private void initViews() {
		// Must run after setContentView, since the views exist only once the frame is inflated.
		topLayout = findViewById(R.id.top_container);
		bodyLayout = findViewById(R.id.body_container);
		bottomLayout = findViewById(R.id.bottom_container);
		contentsLayout = findViewById(R.id.contents_container);
		
		checkBox = findViewById(R.id.checkbox);
		// The checkbox is used without a null check, so the frame layout must contain it; the
		// other views are checked for null.
		checkBox.setOnClickListener(this);
		// Visibility is chosen once here from the constructor message; a later setCheckMsg changes
		// the text but does not show a hidden checkbox.
		checkBox.setVisibility(m_checked_msg.isEmpty() ? View.GONE : View.VISIBLE);
		// Routes every toggle through setChecked so the checked field follows the box; setChecked
		// sets the same value back, and CompoundButton does not fire again for an unchanged state.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				setChecked(isChecked);
			}
		});
		
		if (topLayout != null) {
			// Top-bar taps reach onClick, which takes its default branch and returns without
			// dismissing.
			topLayout.setOnClickListener(this);
			titleText = topLayout.findViewById(R.id.tv_title);
		}
		
		if (bottomLayout != null) {
			negativeButton = findViewById(R.id.btn_negative);
			negativeText = findViewById(R.id.tv_negative);

			if (negativeButton != null) {
				negativeButton.setOnClickListener(this);	
			}

			positiveButton = findViewById(R.id.btn_positive);
			positiveText = findViewById(R.id.tv_positive);

			if (positiveButton != null) {
				positiveButton.setOnClickListener(this);			

				// For OK_NOPADDING the positive button gets the outer margin on both sides; the
				// cast assumes its parent is a LinearLayout.
				if (m_btnType == BTN_TYPE_OK_NOPADDING) {
					LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
					if (lps != null) {
						lps.leftMargin = lps.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_outer_margin);
						positiveButton.setLayoutParams(lps);
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	private boolean isOutsideTouch(Context context, MotionEvent event) {
		// Coordinates are relative to the dialog window. The touch counts as outside only past the
		// slop; for example, with slop 16 and a width of 600, x = -20 is outside while x = 610 is
		// not.
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		View decorView = getWindow().getDecorView();

		if ((x < -slop) ||
			(y < -slop) ||
			(x > (decorView.getWidth() + slop)) ||
			(y > (decorView.getHeight() + slop))) {
			return true;
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////
	private void applyTopOffset(int marginResId) {
		// Pins the window to the top center and shifts it down by the given dimension.
		// getDimension already returns pixels, so applying COMPLEX_UNIT_PX keeps the value: 48dp
		// at density 2 gives attrib.y = 96.
		Window window = getWindow();
		WindowManager.LayoutParams attrib = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		attrib.y = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 
				getContext().getResources().getDimension(marginResId), 
				getContext().getResources().getDisplayMetrics());
		window.setAttributes(attrib);
	}

	///////////////////////////////////////////////////////////////////////
	private void setSystemUiFlags(int flags) {
		// Applies the flags only on API 21 and above; older devices keep their current system UI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(flags);
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
				}
			});
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	private void uninit() {
		// Drops every listener reference so no callback fires after dismissal.
		if (m_onDialogClickListener != null) {
			m_onDialogClickListener = null;
		}
		if (m_onDialogLinkedClickListener != null) {
			m_onDialogLinkedClickListener = null;
		}
		if (m_onDialogCheckedListener != null) {
			m_onDialogCheckedListener = null;
		}
		if (m_onDialogCancelListener != null) {
			m_onDialogCancelListener = null;
		}
		if (m_onDialogDismissListener != null) {
			m_onDialogDismissListener = null;
		}
	}

	///////////////////////////////////////////////////////////////////////
	protected void addContentView(int resId) {
		// A negative ID means no contents layout; the default is -1. If inflation fails, the error
		// is printed and the dialog shows without contents.
		if (resId < 0) return;
		try {
			contentsLayout.addView(LayoutInflater.from(getContext()).inflate(resId, null));
			// The subclass receives the container, not the inflated view, so it finds its own
			// views inside it.
			initContentsView(contentsLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	protected View getContentView() {
		return contentsLayout;
	}
	
	///////////////////////////////////////////////////////////////////////
	public FrameLayout getPositiveButton() { 
		return positiveButton; 
	}
	
	///////////////////////////////////////////////////////////////////////
	public abstract void initContentsView(View view);
	
	///////////////////////////////////////////////////////////////////////
	public boolean isChecked() { 
		return checked; 
	}
	
	///////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		// The listener is told before super, which cancels a cancelable dialog and so leads to
		// onCancelDialog and the dismiss path.
		if (m_onDialogClickListener != null) {
			m_onDialogClickListener.onBackPressed();
		}

		super.onBackPressed();
	}
	
	///////////////////////////////////////////////////////////////////////
	public abstract void onCancelDialog();

	///////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View view) {
		// Only the two buttons fall through to dismiss(); the checkbox and any other view return
		// and leave the dialog open.
		switch (view.getId()) {
		case R.id.btn_negative:
			if (m_onDialogClickListener != null) {
				m_onDialogClickListener.onClick(m_id, BTN_CANCEL);
			}
			break;
		case R.id.btn_positive:
			if (m_onDialogClickListener != null) {
				m_onDialogClickListener.onClick(m_id, BTN_OK);
			}
			break;
		case R.id.checkbox:
			if (m_onDialogCheckedListener != null) {
				// CompoundButton toggles before it calls its click listener, so onCheckedChanged
				// has already updated checked and the new state is reported.
				m_onDialogCheckedListener.onCheckedChagned(isChecked());
			}
			return;
		default:
			return;
		}

		dismiss();
	}

	///////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A transparent window background means only the frame's own layout backgrounds are drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dialog_base_layout);
		
		// 레이아웃 요소들을 초기화한다.
		initViews();
		
		// 타이틀을 입력한다.
		setTitle(m_title);
		
		// 체크메시지를 입력한다.
		setCheckMsg(m_checked_msg);
		
		// 하단 버튼 타입을 설정한다.
		setButtonType(m_btnType);
		
		// 컨텐츠 화면을 추가한다.
		addContentView(m_layoutResId);

		// Outside taps are not cancelled by the framework; onTouchEvent handles them instead.
		setCanceledOnTouchOutside(false);

		// Order on dismissal: the subclass hook, then the external listener, then uninit. Each
		// listener is used before it is cleared, and an exception in any step stops the remaining
		// ones.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				try {
					onDismissDialog();

					if (m_onDialogDismissListener != null) {
						m_onDialogDismissListener.onDialogDismiss();
					}

					// 인터페이스 해제
					uninit();

					dialogInterface.dismiss();
				} catch (Exception e) {
				}
			}
		});
		
		// Cancelling runs the subclass hook; the framework then dismisses the dialog, so the
		// dismiss listener runs as well.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				onCancelDialog();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////
	public abstract void onDismissDialog();

	///////////////////////////////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on ACTION_DOWN outside the window. With a cancel listener set, that listener
		// decides and the dialog stays open until it acts; otherwise the dialog is dismissed, not
		// cancelled, so onCancelDialog is not called. Returning false leaves the event unconsumed.
		if (isShowing()) {
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && 
				isOutsideTouch(getContext(), event)) {
				if (getWindow().peekDecorView() != null) {
					if (m_onDialogCancelListener != null) {
						m_onDialogCancelListener.onCancel();
					} else {
						dismiss();
					}
				}
			}
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setBodyBackground(int resId) {
		if (bodyLayout != null) {
			bodyLayout.setBackgroundResource(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setBottomVisible(boolean visible) { 
		if (bottomLayout != null) {
			bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	///////////////////////////////////////////////////////////////////////
	public void setButtonType(int type) {
		// For example, OKCANCEL (2) shows the bottom bar and both buttons, while OK (0) hides only
		// the negative button. NONE (-1) hides the whole bottom bar, even though the negative flag
		// it computes is true. The positive button is always set visible.
		m_btnType = type;
		setBottomVisible(m_btnType != BTN_TYPE_NONE);
		setNegativeButtonVisible(!((m_btnType == BTN_TYPE_OK) || (m_btnType == BTN_TYPE_OK_NOPADDING)));
		setPositiveButtonVisible(true);
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setCheckBoxLabelText(String text) { 
	}

	///////////////////////////////////////////////////////////////////////
	public void setCheckBoxLabelText(int resId) { 
	}

	///////////////////////////////////////////////////////////////////////
	public void setCheckBoxVisible(boolean visible) { 
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setCheckMsg(String checkMsg) {
		// A null or empty message keeps whatever text the layout gave the checkbox.
		if (checkBox != null && !TextUtils.isEmpty(checkMsg)) {
			checkBox.setText(checkMsg);
		}
	}

	///////////////////////////////////////////////////////////////////////
	public void setChecked(boolean flag) {
		// The flag is stored even when the view is absent, so isChecked still answers.
		checked = flag;
		
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	@Override
	public void setIcon(int resId) {
		if (topCloseButton != null) {
			ImageView imageView = (ImageView)topCloseButton.findViewById(R.id.iv_icon);
			if (imageView != null) {
				imageView.setBackgroundResource(resId);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setNegativeButtonEnabled(boolean enabled) {
		if (negativeButton != null) {
			negativeButton.setEnabled(enabled);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setNegativeButtonForeground(int resId) {
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setNegativeButtonText(int resId) {
		if (negativeText != null) {
			negativeText.setText(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setNegativeButtonText(String text) {
		if (negativeText != null) {
			negativeText.setText(text);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setNegativeButtonVisible(boolean visible) {
		if (negativeButton != null) {
			negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	///////////////////////////////////////////////////////////////////////
	public void setOnDialogCancelListener(OnDialogCancelListener listener) {
		m_onDialogCancelListener = listener;
	}

	///////////////////////////////////////////////////////////////////////
	public void setOnDialogCheckedListener(OnDialogCheckedListener listener) {
		m_onDialogCheckedListener = listener;
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setOnDialogClickListener(OnDialogClickListener listener) {
		m_onDialogClickListener = listener;
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setOnDialogDismissListener(OnDialogDismissListener listener) {
		m_onDialogDismissListener = listener;
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setOnDialogLinkedClickListener(OnDialogLinkedClickListener listener) {
		m_onDialogLinkedClickListener = listener;
	}
		
	///////////////////////////////////////////////////////////////////////
	public void setPositiveButtonBackground(int resId) {
		if (positiveButton != null) {
			positiveButton.setBackgroundResource(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setPositiveButtonEnabled(boolean enabled) {
		if (positiveButton != null) {
			positiveButton.setEnabled(enabled);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setPositiveButtonForeground(int resId) {
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setPositiveButtonText(int resId) {
		if (positiveText != null) {
			positiveText.setText(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setPositiveButtonText(String text) {
		if (positiveText != null) {
			positiveText.setText(text);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setPositiveButtonVisible(boolean visible) {
		if (positiveButton != null) {
			positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	@Override
	public void setTitle(int resId) {
		if (titleText != null) {
			titleText.setText(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setTitle(String title) {
		// A null or empty title keeps the text already in the view, so the default empty m_title
		// leaves the layout's title.
		if (titleText != null) {
			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	public void setTopBackground(int resId) {
		if (topLayout != null) {
			topLayout.setBackgroundResource(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setTopCloseButtonForeground(int resId) {
		if (topCloseButton != null) {
			topCloseButton.setForeground(getContext().getResources().getDrawable(resId));
		}
	}

	///////////////////////////////////////////////////////////////////////
	public void setTopRightButtonLabel(int resId) {
		if (topRightLabel != null) {
			topRightLabel.setText(resId);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setTopRightButtonVisible(boolean visible){
		if (topRightButton != null) {
			topRightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	public void setTopVisible(boolean visible) {
		if (topLayout != null) {
			topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
}
