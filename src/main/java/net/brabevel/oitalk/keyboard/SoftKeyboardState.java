package net.brabevel.oitalk.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;

/**
 * 소프트키보드 검출 Utilty 클라스
 * @see SoftKeyboardUtils
 */
public class SoftKeyboardState {
    /**
     * 기본 키보드 높이 및 SoftKeyboard 열림 판정 기준값(dp)
     */
    public static final int DEFAULT_KEYBOARD_DP = 100;
    /**
     * 클라스 Context Field 
     * 이 필드는 {@link #setAddOnGlobalLayoutListener(Context, View, OnSoftKeyboardListener)} 
     * 함수이외에서는 설정되지 않으며 {@link #getContext()}를 경유하여서만 접근해야 한다.
     */
    private Context context;

    /**
     * 현재 SoftKeyboard 가 열려있는가를 나타내는  Field 
     */
    private boolean opened = false;
    
    /**
     * 마지막으로 검출된 Root View의 Visible Rectangle 높이 Field
     */
    private int visibleHeight = 0;

    /**
     * Registers the layout listener at once. With a null context or root nothing is registered,
     * and every getter below returns 0.
     */
    public SoftKeyboardState(Context context, View rootView, OnSoftKeyboardListener callback){
        setAddOnGlobalLayoutListener(context, rootView, callback);
    }

    /**
     * context stays null until setAddOnGlobalLayoutListener gets a non-null context and root, so
     * each getter checks it first.
     */
    private Context getContext() {
        return this.context;
    }
    
    // 네비게이션바 높이를 얻는다.
    private int getNavigationBarHeight() {
        // Returns 0 until a context is set.
        if(getContext() == null) return 0;

        int nNavigationBarHeight = 0;

        // When a navigation bar is supported, the platform "navigation_bar_height" dimen is read.
        // Otherwise the y of CommonUtil.getNavigationBarSize is used.
        if(hasNavigationBar()) {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            if (resourceId > 0) {
                nNavigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }else {
            nNavigationBarHeight = CommonUtil.getNavigationBarSize(getContext()).y;
        }

        return nNavigationBarHeight;
    }

    private boolean hasNavigationBar() {
        return CommonUtil.isSupportNavigationBar(getContext());
    }
    
    /**
     * Default Display의 화면높이를 얻는다.
     * @return 화면높이
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int calculateScreenHeightForLollipop(){
        // Pixel height of the default display, or 0 until a context is set.
        if(getContext() == null) return 0;
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
    
    /**
     * 현재 키보드 Height
     * @return int
     */
    public int getDefaultKeyboardHeight() {
        if (getContext() == null) return 0;
        
        PreferenceUtil pref = PreferenceUtil.getInstance(getContext());
        // The fallback for the stored keypad height is DEFAULT_KEYBOARD_DP in px, e.g. 200px at
        // density 2.
        int defKeyboardHeight = CommonUtil.dp2px(getContext(), (float) DEFAULT_KEYBOARD_DP);
        int keyBoardHeight = pref.getKeyPadHeight(defKeyboardHeight);
        int statusBarHeight = PreferenceUtil.getInstance(getContext()).getStatusBarHeight();
        // The stored status bar height is subtracted, e.g. 200 - 48 = 152, so the result can be
        // below the fallback.
        keyBoardHeight -= statusBarHeight;
        return keyBoardHeight;
    }
    
    /**
     * 현재 Display High of Terminal
     * @return int
     */
    public int getDisplayHeight() {
        if (getContext() == null) return 0;
        return DeviceUtil.getDisplayHeight(getContext());
    }
    
    /**
     * 현재 Display Width of Terminal
     * @return int
     */
    public int getDisplayWidth() {
        if (getContext() == null) return 0;
        return DeviceUtil.getDisplayWidth(getContext());
    }
    
    /**
     * 상태바높이 찾기
     * @return int
     */
    public int getStatusBarHeight() {
        if (getContext() == null) {
            return 0;
        }
        
        int result = 0;
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId != 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            // Fallback when the platform dimen is absent: 25dp before API 23, 24dp from API 23,
            // rounded up to px, e.g. 24dp at density 2.75 gives 66px.
            int statusBarHeight = 25; //SDK 23미만 버전의 기본 상태바 높이(dp)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23 이상의 기본 상태바 높이(dp)
                statusBarHeight = 24;
            }

            result = (int) Math.ceil(statusBarHeight * resources.getDisplayMetrics().density);
        }

        return result;
    }
    
    /**
     * 현재 SoftKeyboard가 열려있는가를 돌려준다.
     * {@link #opened}를 돌려준다.
     * @return boolean {@link #opened} True이면 SoftKeyboard Open False이면 SoftKeyboard Close
     */
    public boolean isOpened() {
        return this.opened;
    }
    
    /**
     * Root View에 OnGolbalLayout Listener를 설정하고 OnSoftKeyboardeListener를 이용하여 
     * SoftKeyboard의 높이 or SoftKeyboard Close/Open이스벤트를 검사한다.
     * @param context Context
     * @param root Activity Root View
     * @param listener SoftKeyboard Listener
     */
    public void setAddOnGlobalLayoutListener(final Context context, final View root, final OnSoftKeyboardListener listener) {
        // A null context or root returns without storing the context or adding a listener.
        if ((context == null) || (root == null))  {
            return;
        }
        this.context = context;
        
        final Rect rect = new Rect();
        // The status bar height is measured once here and reused on every layout pass.
        final int statusBarHeight = getStatusBarHeight();//상태바 높이

        getNavigationBarHeight();//네비게이션바 높이 (결과는 사용하지 않음)

        // 100dp in px, e.g. 300px at density 3. A height difference at or above this counts as an
        // open keyboard.
        final int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_KEYBOARD_DP, root.getResources().getDisplayMetrics());//SoftKeyboard 열림 판정 기준 높이
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // rect is shared across callbacks and refilled on each pass.
                root.getWindowVisibleDisplayFrame(rect);//Root View Visible Rectangle

                int displayHeight;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    displayHeight = getDisplayHeight();//5.0이상 Version에서는 단말기 Display 높이
                else
                    displayHeight = root.getRootView().getHeight();//5.0미만 Version에서는 Root View의 높이

                int rectHeight = rect.bottom - rect.top;//Root View의 Visible Rectangle Height
                // Example: display 2000, visible 1100, status bar 60 gives 840.
                int heightDiff = displayHeight - rectHeight - statusBarHeight;//SoftKeyboard Height(전체높이-Visible Rectangle Height-상태바Height)
                boolean confirmed = heightDiff >= threshold ? true : false;//SoftKeyboard Open이면 True, Close이면 False
                
                // Callbacks fire only on a change. Staying closed, or staying open with the same
                // visible height, returns here, so the listener hears nothing.
                if (!confirmed && (confirmed == opened)) {//SoftKeyboard Close상태 유지
                    return;
                }
                
                if (confirmed && (visibleHeight == rectHeight)) {//SoftKeyboard Open상태 유지
                    return;
                }
                
                if (confirmed) {//SoftKeyboard Height 저장
                    // The height is stored in preferences only while open.
                    setDefaultKeyboardHeight(heightDiff);
                }else {
                    // 닫힌 상태에서 음수 차이가 생기면 오차값으로 저장한다.
                    if (heightDiff<0)
                        PreferenceUtil.getInstance(context).setKeyPadHeightDiff(heightDiff);
                    
                    // A closed keyboard reports a raw height of 0.
                    heightDiff = 0;
                }
                
                // The state is updated before the listener runs, so isOpened() inside the
                // callbacks already gives the new state.
                opened = confirmed;
                visibleHeight = rectHeight;
                
                if (listener != null) {
                    // The stored diff is subtracted, e.g. 840 with a stored diff of -30 reports
                    // 870. On close it reports 0.
                    listener.onSizeChanged(confirmed ? heightDiff - PreferenceUtil.getInstance(context).getKeyPadHeightDiff() : 0);//저장된 오차값을 보정한 SoftKeyboard 높이
                }
                
                // onSizeChanged always comes before onOpened or onClosed.
                if (listener != null) {
                    if (confirmed) {
                        listener.onOpened();//while SoftKeyboard Open
                    } else {
                        listener.onClosed();//while SoftKeyboard Close
                    }
                }
            }
        });
    }
    
    /**
     * Saves a KeyPad Height on Terminal
     * @param nHeight KeyPad Height
     */
    public void setDefaultKeyboardHeight(int nHeight) {
        // Nothing is saved until a context is set.
        if (getContext() == null) return;
        
        PreferenceUtil pref = PreferenceUtil.getInstance(getContext());
        pref.setKeyPadHeight(nHeight);
    }

}
