/*
 * Shows an incoming call request as a draggable popup drawn over other apps, and removes it when
 * the phone's call state moves on. onCreate registers the call state listener, builds the overlay
 * layout parameters, inflates the popup once and, on API 26 and above, puts the service in the
 * foreground with a notification. Each onStartCommand attaches that view if it is not attached
 * yet, reads the intent extras and fills the text in one of two layouts, chosen by whether a
 * sender name was supplied. The close button, a null restart intent, call state changes and
 * onDestroy all go through removePopup, which detaches the view and stops the service.
 */
package net.brabevel.oitalk.oiphone.inbound;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.CallingServicePopupProgress;

/**
 * 통화 요청 팝업을 화면 위에 띄우는 Service
 */
public class InboundCallingService extends Service implements View.OnClickListener {

	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_SENDER_NAME = "sender_name";
	public static final String EXTRA_CALL_TYPE = "call_type";

	protected View rootView;
	private RelativeLayout closeButton;
	private TextView nameText;
	private TextView nameSubText;
	private TextView callTypeText;
	private FrameLayout profileLayout;
	private RoundedImageView profilePic;
	/**
	 * Reset on every start by readIntentExtras, so a missing extra becomes "" rather than keeping
	 * the previous request's value.
	 */
	private String callerName="", senderName = "";
	private String callType = "";

	private WindowManager windowManager;
	TelephonyManager telephonyManager;
	WindowManager.LayoutParams layoutParams;
	/**
	 * Track the last call state seen, so IDLE or OFFHOOK only closes the popup after a call was
	 * already ringing or off hook.
	 */
	private boolean ringing = false, offHook = false;
	/**
	 * True while rootView is attached to the window manager; it lets repeated starts reuse one
	 * view and makes removePopup safe to call more than once.
	 */
	private boolean popupAdded = false;
	private CallingServicePopupProgress progressView = null;
	private Handler handler = new Handler();

	/**
	 * Finger position and window offset captured on ACTION_DOWN; each move is measured from these,
	 * so rounding error does not build up over a drag.
	 */
	private float touchStartRawX;
	private float touchStartRawY;
	private int windowStartX;
	private int windowStartY;
	/**
	 * -1 means the drag bounds are not computed yet; they are computed on the first touch, once
	 * the view has a measured size, and then kept for the life of the service.
	 */
	private int maxWindowX = -1;
	private int maxWindowY = -1;

	private String getStringExtraOrEmpty(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		// Both null and "" come back as "", so callers can use isEmpty and length without a null
		// check.
		return TextUtils.isEmpty(value) ? "" : value;
	}

	private void startProgress(){
		if(progressView != null)
			progressView.start();
	}

	private void stopProgress(){
		if(progressView != null)
			progressView.stop();
		if(handler != null)
			handler.removeCallbacks(null);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Debug.trace("InboundCallingService onCreate");

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);

		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getWidth();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and above overlays must use TYPE_APPLICATION_OVERLAY; older releases use
			// TYPE_SYSTEM_ERROR. Gravity TOP below makes layoutParams.y an offset from the top
			// edge of the screen.
			layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 6815752, PixelFormat.TRANSLUCENT);
		} else {
			layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 6815752, PixelFormat.TRANSLUCENT);
		}
		layoutParams.gravity = Gravity.TOP;

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(net.brabevel.oitalk.R.layout.layout_calling_service_popup, null);

		// start Calling Service
		onCallingService();
	}

	public void onCallingService()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationCompat.Builder builder;
			builder = new NotificationCompat.Builder(this, "net.brabevel.oitalk_call");
			String message = getString(R.string.label_call_service);

			builder.setOngoing(true).setPriority(Notification.PRIORITY_DEFAULT).setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.noti_icon).setAutoCancel(true).setContentText(message);

			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= 21) {
				builder.setColor(0xff26c35c);
			}

			// Called from onCreate, so the service is in the foreground before any popup is shown.
			startForeground(6, builder.build());
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_close)
			removePopup();
	}

	@Override
	public void onDestroy() {
		Debug.trace("InboundCallingService onDestroy");

		super.onDestroy();
		// removePopup may already have run; popupAdded keeps it from removing the view twice.
		removePopup();
		if (phoneStateListener != null) {
			// Registering LISTEN_NONE unregisters the listener, so call state changes no longer
			// reach a destroyed service.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
		else
			stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.trace("InboundCallingService onStartCommand");

		// A START_STICKY service restarted by the system gets a null intent, so there is no
		// request to show and the service shuts itself down.
		if(intent == null){
			removePopup();
			return START_STICKY;
		}

		if(!popupAdded) {
			windowManager.addView(rootView, layoutParams);
			popupAdded = true;
		}

		readIntentExtras(intent);

		// Views are looked up again on every start, but they all come from the same rootView.
		profilePic = (RoundedImageView)rootView.findViewById(R.id.ni_profile_pic);
		profileLayout = (FrameLayout)rootView.findViewById(R.id.fl_profile);
		profileLayout.setVisibility(View.GONE);
		nameText = (TextView)rootView.findViewById(R.id.name);
		nameSubText = (TextView)rootView.findViewById(R.id.name_sub);
		callTypeText =  (TextView)rootView.findViewById(R.id.tv_call_type);
		closeButton = (RelativeLayout)rootView.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		progressView = (CallingServicePopupProgress)rootView.findViewById(R.id.dotsProgressBar);
		if(progressView != null)
			progressView.setHandler(handler);
		startProgress();

		rootView.setOnTouchListener(touchListener);

		if(senderName.isEmpty()) {
			callTypeText.setText(getString(R.string.label_oicall_sender_call_type));
			nameText.setVisibility(View.VISIBLE);
			nameSubText.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			String text;
			// Parking calls keep the full caller name; other calls cut names of 15 or more
			// characters, so a 20-character name becomes its first 15 characters plus "..." (18
			// characters).
			if(callType.equals("parking_phone_call")){
				text = String.format(getString(R.string.label_parking_call_request_popup), callerName);
			}else {
				if(callerName.length()>=15) {
					callerName = callerName.substring(0, 15);
					callerName = callerName + "...";
				}
				text = String.format(getString(R.string.label_call_request_popup), callerName);
			}
			int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());;
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.oicall_sender_popup_color));
			// Both spans cover the first callerName.length() characters, so only the name gets the
			// color and the 20dp size when the format string starts with the name. For an
			// 18-character truncated name, characters 0 to 17 are styled.
			builder.setSpan(fcs, 0, callerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(textSize);
			builder.setSpan(span, 0, callerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameText.setText(builder);
		}else{
			// A sender name of 10 or more characters keeps its first 9 characters plus "...", so a
			// 12-character name becomes 12 characters long. In this layout the close button is
			// hidden and the sub text shows a fixed string.
			if(senderName.length()>=10) {
				senderName = senderName.substring(0, 9);
				senderName = senderName + "...";
			}
			nameText.setVisibility(View.GONE);
			nameSubText.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			callTypeText.setText(getString(R.string.label_oicall_sender_call_type));
			nameText.setVisibility(View.GONE);
			nameSubText.setVisibility(View.VISIBLE);
			nameSubText.setText(getString(R.string.label_oicall_sender_popup_sub));
		}

		return START_STICKY;
	}

	private void readIntentExtras(Intent intent){
		if(intent == null){
			removePopup();
			return;
		}
		callerName = getStringExtraOrEmpty(intent, EXTRA_NAME);
		senderName = getStringExtraOrEmpty(intent, EXTRA_SENDER_NAME);
		callType = getStringExtraOrEmpty(intent, EXTRA_CALL_TYPE);
	}

	public void removePopup() {

		if(rootView != null){
			// popupAdded guards removeView, which fails for a view that is not attached to the
			// window manager.
			if(windowManager != null && popupAdded){
				windowManager.removeView(rootView);
				popupAdded = false;
			}
		}

		// Stopping the service unregisters the call state listener through onDestroy.
		stopSelf();
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (maxWindowX == -1) {
						computeMaxWindowPosition();
					}
					touchStartRawX = event.getRawX();
					touchStartRawY = event.getRawY();
					windowStartX = layoutParams.x;
					windowStartY = layoutParams.y;
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw coordinates are screen-based, so they do not change as the window moves
					// under the finger. Start position plus total finger movement gives the new
					// window offset.
					int deltaX = (int) (event.getRawX() - touchStartRawX);
					int deltaY = (int) (event.getRawY() - touchStartRawY);

					layoutParams.x = windowStartX + deltaX;
					layoutParams.y = windowStartY + deltaY;
					clampWindowPosition();

					windowManager.updateViewLayout(rootView, layoutParams);
					break;
			}
			// Returning true consumes ACTION_DOWN, so this listener keeps receiving the
			// ACTION_MOVE events of the same gesture.
			return true;
		}
	};

	private void computeMaxWindowPosition() {
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// With a 2000-pixel screen height and a 400-pixel popup, maxWindowY is 1600, the largest
		// top offset that keeps the whole popup visible.
		maxWindowX = displayMetrics.widthPixels - rootView.getWidth();
		maxWindowY = displayMetrics.heightPixels - rootView.getHeight();
	}

	// keeps the popup inside the screen bounds
	private void clampWindowPosition() {
		// Upper bounds are applied before the zero floor, so if the popup is larger than the
		// screen (a negative maximum) it ends at 0. Dragging to y 1800 with a maximum of 1600
		// gives 1600, and y -50 gives 0.
		if (layoutParams.x > maxWindowX) {
			layoutParams.x = maxWindowX;
		}
		if (layoutParams.y > maxWindowY) {
			layoutParams.y = maxWindowY;
		}
		if (layoutParams.x < 0) {
			layoutParams.x = 0;
		}
		if (layoutParams.y < 0) {
			layoutParams.y = 0;
		}
	}


	private void applyNameSpan(String text) {
		if (callerName != null) {
			Spannable sp = new SpannableString(text);
			int pos = callerName.length();
			// Enlarges the first callerName.length() characters of text by 2.5 times, so text must
			// start with callerName and be at least that long.
			sp.setSpan(new RelativeSizeSpan(2.5f), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameText.setText(sp, TextView.BufferType.SPANNABLE);
		}
	}

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			String caller_state = "";
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// RINGING followed by IDLE means a call ended or was missed, so the popup is
					// closed. IDLE with no earlier RINGING or OFFHOOK leaves it open.
					if (ringing || offHook) {
						removePopup();
					}
					ringing = false;
					offHook = false;
					caller_state = "##### CALL_STATE_IDLE";
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					// OFFHOOK closes the popup only after an earlier RINGING or OFFHOOK, for
					// example when a ringing call is answered.
					if (ringing || offHook) {
						removePopup();
					}
					ringing = false;
					offHook = true;
					caller_state = "##### CALL_STATE_OFFHOOK";
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					ringing = true;
					caller_state = "##### CALL_STATE_RINGING";
					break;

				default:
					// Unknown states return here without changing the flags or logging.
					return;
			}

			Debug.trace(caller_state);
		}
	};
}
