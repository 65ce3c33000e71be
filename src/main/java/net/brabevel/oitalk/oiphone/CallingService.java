/*
 * Runs a service that floats a draggable popup window over the screen during a call and fills it
 * from the extras of the start intent. onCreate registers a call-state listener, builds the
 * overlay window parameters, inflates the root view and, on Android O and later, enters the
 * foreground. Each onStartCommand adds the view once, rereads the extras, rebinds the child views
 * and picks a layout. With an empty sender name it shows a receiver layout with a profile image
 * and either call-request or parking text; otherwise it shows a sender layout. Leaving the ringing
 * state, pressing the close button or a null start intent all go through removePopup, which
 * detaches the window and stops the service.
 */
package net.brabevel.oitalk.oiphone;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.common.Debug;
import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.CallingServicePopupProgress;

public class CallingService extends Service implements View.OnClickListener {

    // Popup variables
    public static final String CALL_NOTIFICATION_CHANNEL_ID = "net.brabevel.oitalk_call";
    /**
     * Keys read by readIntentExtras; an absent or empty extra becomes an empty string.
     */
    public static final String EXTRA_CALL_NUMBER = "call_number";
    public static final String EXTRA_THUMB_URL = "thumb_url";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_SENDER_NAME = "sender_name";
    public static final String EXTRA_CALL_TYPE = "call_type";

    /**
     * These start as empty strings and getExtraString never returns null, so the isEmpty and
     * equals checks on them need no null guard.
     */
    private String callNumber = "";
    private String thumbUrl = "";
    private String name = "";
    private String senderName = "";
    private String callType = "";
    private CallingServicePopupProgress progressBar = null;
    /**
     * Created without a Looper, so it is bound to the thread that builds the service. It is handed
     * to the progress bar, and removePopup clears everything posted to it.
     */
    private Handler handler = new Handler();

    /**
     * touchStart holds the raw finger position and windowStart the window position, both captured
     * on ACTION_DOWN; maxX and maxY use -1 to mean the bounds have not been measured yet.
     */
    private float touchStartX, touchStartY;
    private int windowStartX, windowStartY,maxX = -1, maxY = -1;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    // Elements of Popup
    private RoundedImageView profileImage;
    private FrameLayout profileLayout;
    private TextView nameText;
    private TextView nameSubText;
    private TextView callTypeText;
    private RelativeLayout closeButtonLayout;
    protected View rootView;

    private LinearLayout parkingLayout;
    private TextView parkingNameText;
    private TextView parkingReceiveText;


    TelephonyManager telephonyManager;
    /**
     * Set only on RINGING, so an OFFHOOK or IDLE report removes the popup only when it directly
     * follows a ring.
     */
    private boolean isRinging = false;
    /**
     * Guards addView and removeView so the window is attached at most once and is never removed
     * while detached.
     */
    private boolean popupAdded = false;

    /**
     * Drags the window by the finger's offset from the down position. For example, a down at raw
     * (100,300) with the window at (0,50), followed by a move to (140,280), gives an offset of
     * (40,-20) and a new position of (40,30) before clamping. Returning true consumes the down
     * event, so later MOVE events keep arriving.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Bounds are measured lazily on the first touch, because rootView only has a
                    // width and height after layout; after that they stay cached.
                    if (maxX == -1) {
                        updateScreenBounds();
                    }

                    touchStartX = event.getRawX();
                    touchStartY = event.getRawY();

                    windowStartX = layoutParams.x;
                    windowStartY = layoutParams.y;
                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    int offsetX = (int) (event.getRawX() - touchStartX);
                    int offsetY = (int) (event.getRawY() - touchStartY);

                    layoutParams.x = windowStartX + offsetX;
                    layoutParams.y = windowStartY + offsetY;

                    clampPosition();
                    windowManager.updateViewLayout(rootView, layoutParams);

                    break;
            }
            return true;
        }
    };

    private void stopProgress() {
        if (progressBar != null) progressBar.stop();
        if (handler != null) handler.removeCallbacks(null);
    }

    /**
     * Keeps x within 0..maxX and y within 0..maxY. The lower bounds are applied last, so a
     * negative maximum, from a view larger than the display, pins that axis at 0.
     */
    private void clampPosition() {
        if (layoutParams.x > maxX) layoutParams.x = maxX;
        if (layoutParams.y > maxY) layoutParams.y = maxY;
        if (layoutParams.x < 0) layoutParams.x = 0;
        if (layoutParams.y < 0) layoutParams.y = 0;
    }

    private void readIntentExtras(Intent intent) {
        // A null intent, which a sticky restart can deliver, detaches the popup and stops the
        // service; the fields keep their previous values.
        if (null == intent) {
            removePopup();
            return;
        }

        callNumber = getExtraString(intent, EXTRA_CALL_NUMBER);
        thumbUrl = getExtraString(intent, EXTRA_THUMB_URL);
        name = getExtraString(intent, EXTRA_NAME);
        senderName = getExtraString(intent, EXTRA_SENDER_NAME);
        callType = getExtraString(intent, EXTRA_CALL_TYPE);
    }

    /**
     * Subtracts the view size from the display size so the whole popup stays on screen; for
     * example, a 1080x2340 display and a 1080x400 view give maxX 0 and maxY 1940.
     */
    private void updateScreenBounds() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        maxX = metrics.widthPixels - rootView.getWidth();
        maxY = metrics.heightPixels - rootView.getHeight();
    }

    /**
     * Enlarges the first name.length() characters of text by 2.5 times, so text must be at least
     * that long or setSpan throws.
     */
    private void setNameText(String text) {
        if(name == null) return;

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(2.5f), 0, name.length(), 33);
        nameText.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * The default profile drawable is passed for both trailing drawable arguments, and any
     * exception from the loader is caught and printed so a failed image load does not end the
     * service.
     */
    private void loadImageResource(int imagePath, RoundedImageView imageView) {
        try {
            PicassoImageLoader.loadImage(
                    imagePath,
                    imageView,
                    R.drawable.oitalk_profile_01_install,
                    R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImageUrl(String imagePath, RoundedImageView imageView) {
        try {
            // An empty URL falls back to loading the bundled default profile drawable.
            if (!TextUtils.isEmpty(imagePath)) {
                PicassoImageLoader.loadImage(
                        imagePath,
                        imageView,
                        R.drawable.oitalk_profile_01_install,
                        R.drawable.oitalk_profile_01_install);
            } else {
                loadImageResource(R.drawable.oitalk_profile_01_install, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getExtraString(Intent intent, String key) {
        String retVal = intent.getStringExtra(key);
        return TextUtils.isEmpty(retVal) ? "" : retVal;
    }

    private void startProgress() {
        if (progressBar != null) progressBar.start();
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isRinging) removePopup();
                    isRinging = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    isRinging = true;

                    // Sender case while ringing. Names of 10 or more characters keep their first 9
                    // and gain "...", so "ABCDEFGHIJ" becomes "ABCDEFGHI...". Truncating that
                    // result again gives the same string, so repeated rings are stable.
                    if(!senderName.isEmpty()) {
                        // sender
                        parkingLayout.setVisibility(View.GONE);
                        if (senderName.length() >= 10) {
                            String maxName = senderName.substring(0, 9);
                            maxName += "...";
                            senderName = maxName;
                        }
                        nameText.setVisibility(View.GONE);
                        nameSubText.setVisibility(View.VISIBLE);
                        closeButtonLayout.setVisibility(View.VISIBLE);
                        callTypeText.setText(getString(R.string.label_oicall_sender_call_type));
                        profileLayout.setVisibility(View.GONE);
                        // Fills the sender popup label with the shortened name; the visibilities
                        // set after this leave nameText shown and the sub text hidden.
                        String msgFormat = String.format(getString(R.string.label_oicall_sender_popup), senderName);
                        nameText.setVisibility(View.VISIBLE);
                        nameSubText.setVisibility(View.GONE);
                        nameText.setText(msgFormat);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * On Android O and later this posts an ongoing notification on CALL_NOTIFICATION_CHANNEL_ID
     * and calls startForeground. That channel must already exist on O, or the system rejects the
     * notification. Below O the service stays a plain background service.
     */
    public void onCallingService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CALL_NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.noti_icon)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.label_call_service));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder = notificationBuilder.setColor(0xff26c35c);
            }
            startForeground(5, notificationBuilder.build());
        }
    }

    @Override
    public void onClick(View v) {
        // The close button tears down the popup and stops the service.
        if (v.getId() == R.id.btn_close) {
            removePopup();
            return;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.trace("#### CallingService onCreate");
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registered once per service instance in onCreate rather than per start, and unregistered
        // in onDestroy.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The window is full width and as tall as its content. Its type is
        // TYPE_APPLICATION_OVERLAY from O and TYPE_SYSTEM_ERROR before; both need the
        // draw-over-other-apps permission. FLAG_NOT_FOCUSABLE keeps key input with the app
        // underneath, and the lock-screen flags let the popup appear and wake the screen during a
        // call.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        // With top gravity, y is an offset from the top edge, which matches the 0..maxY clamp.
        layoutParams.gravity = Gravity.TOP;

        // Inflated with no parent because the window manager supplies the layout parameters when
        // the view is added.
        rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_calling_service_popup, null);
        onCallingService();
    }

    @Override
    public void onDestroy() {
        Debug.trace("#### CallingService onDestroy");
        super.onDestroy();

        removePopup();

        if (phoneStateListener != null) {
            // Unregistering stops call-state callbacks from reaching the destroyed service.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.trace("#### CallingService onStartCommand");

        // Skips addView when the popup is already added, so a repeat start updates the existing
        // window instead of adding the view twice.
        if (!popupAdded) {
            windowManager.addView(rootView, layoutParams);
            popupAdded = true;
        }

        // Extras must be read before the senderName check below, which decides between the sender
        // and receiver layouts.
        readIntentExtras(intent);

        // Views are looked up again on every start; they resolve to the same children of the
        // single rootView.
        profileImage = rootView.findViewById(R.id.ni_profile_pic);
        profileLayout = rootView.findViewById(R.id.fl_profile);
        nameText = rootView.findViewById(R.id.name);
        nameSubText = rootView.findViewById(R.id.name_sub);
        callTypeText = rootView.findViewById(R.id.tv_call_type);

        closeButtonLayout = rootView.findViewById(R.id.btn_close);
        closeButtonLayout.setOnClickListener(this);

        parkingLayout = rootView.findViewById(R.id.ll_parking);
        parkingNameText = rootView.findViewById(R.id.name_parking);
        parkingReceiveText = rootView.findViewById(R.id.name_parking_recvice);

        progressBar = rootView.findViewById(R.id.dotsProgressBar);
        // The progress bar shares the service handler, so the handler clearing in removePopup also
        // stops its posted work.
        if (progressBar != null) progressBar.setHandler(handler);
        startProgress();

        // Hidden by default and shown again only for a parking call.
        parkingLayout.setVisibility(View.GONE);
        rootView.setOnTouchListener(touchListener);

        if(senderName.isEmpty()) {
            // receiver
            profileLayout.setVisibility(View.VISIBLE);
            callTypeText.setText(getString(R.string.label_oicall_receiver_call_type));
            nameSubText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            closeButtonLayout.setVisibility(View.VISIBLE);
            loadImageUrl(thumbUrl == null ? "" : thumbUrl, profileImage);

            // callType is matched exactly. Values other than these two set no name text, leaving
            // whatever the layout or an earlier start put there.
            if(callType.equals("oicall")) {
                parkingLayout.setVisibility(View.GONE);

                // calling service popup name
                String msgFormat;
                // Receiver names of 10 or more characters keep their first 10 and gain "...", so
                // "ABCDEFGHIJK" becomes "ABCDEFGHIJ...". The spans below then cover name.length()
                // characters from the start, so the formatted label must begin with the name.
                if(!TextUtils.isEmpty(name) && name.length() >= 10) {
                    String maxName = name.substring(0, 10);
                    maxName += "...";
                    name = maxName;
                }

                msgFormat = String.format(getString(R.string.label_call_request_popup), name);
                // Converts 20dp to pixels for AbsoluteSizeSpan, which takes pixels by default; at
                // density 3.0 this is 60.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                Spannable spannable = new SpannableStringBuilder(msgFormat);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.oicall_sender_popup_color)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(size), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.setText(spannable);
            } else if(callType.equals("parking_phone_call")) {
                parkingLayout.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                nameSubText.setVisibility(View.GONE);

                String msgFormat;
                // With no name, a fixed label replaces the formatted one.
                if(TextUtils.isEmpty(name)) {
                    msgFormat = getString(R.string.label_parking_call_service_sub);
                } else {
                    msgFormat = String.format(getString(R.string.label_parking_call_service), name);
                }
                parkingNameText.setText(msgFormat);
                parkingNameText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.amber_800));
                parkingReceiveText.setText(getString(R.string.label_parking_call_receive));
            }

        } else {
            // sender
            parkingLayout.setVisibility(View.GONE);
            // Same 9-character truncation as the ringing handler, so a later ring finds the name
            // already shortened.
            if (senderName.length() >= 10) {
                String maxName = senderName.substring(0, 9);
                maxName += "...";
                senderName = maxName;
            }
            nameText.setVisibility(View.GONE);
            nameSubText.setVisibility(View.VISIBLE);
            closeButtonLayout.setVisibility(View.VISIBLE);
            callTypeText.setText(getString(R.string.label_oicall_sender_call_type));
            profileLayout.setVisibility(View.GONE);
            nameSubText.setText(getString(R.string.label_oicall_sender_popup_sub));
        }

        // START_STICKY makes the system recreate the service after it is killed; the null intent
        // it then passes makes readIntentExtras remove the popup.
        return START_STICKY;
    }

    /**
     * Calling this again leaves the window untouched because popupAdded is already false; it still
     * clears the handler and calls stopSelf.
     */
    public void removePopup() {
        if (rootView != null && windowManager != null) {
            if (popupAdded) {
                windowManager.removeView(rootView);
                popupAdded = false;
            }
        }

        if (handler != null) handler.removeCallbacksAndMessages(null);

        stopSelf();
    }
}
