/*
 * Hosts the guide fragment and keeps a bottom spacer sized to the soft keyboard. onCreate adds
 * GuideFragment with optional Params from the intent and registers a keyboard listener. The
 * listener's open and close events resize and show or hide the spacer, using the keypad and status
 * bar heights stored in PreferenceUtil. Pausing collapses the spacer before the base pause runs.
 */
package net.brabevel.oitalk.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.io.Serializable;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.settings.GuideFragment;
import net.brabevel.oitalk.webview.Params;

public class GuideActivity extends BasePermissionActivityV2 {
    private static final String FRAGMENT_TAG = "guide";

    private FrameLayout bottomContainer;

    /**
     * Writes the height into the container's current layout params and toggles its visibility.
     */
    private void updateBottomContainer(int height, boolean visibility) {
        if (bottomContainer == null) {
            return;
        }

        bottomContainer.getLayoutParams().height = height;
        bottomContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void onKeyboardVisibilityChanged(boolean closed) {
        if (bottomContainer == null) {
            return;
        }

        if (closed) {
            updateBottomContainer(0, false);
        } else {
            // The spacer height is the stored keypad height less the status bar height; for
            // example, 900 minus 60 gives 840 pixels.
            int height = PreferenceUtil.getInstance().getKeyPadHeight(0) - PreferenceUtil.getInstance().getStatusBarHeight();
            updateBottomContainer(height, true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.GuideTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        Serializable params = getIntent().getSerializableExtra("params");
        // An extra that is missing or not a Params instance gives null, which the fragment
        // receives as no parameters.
        Params guideParam = params instanceof Params ? (Params) params : null;
        bottomContainer = findViewById(R.id.v_bottom_container);

        addFragment(R.id.fragment_container, GuideFragment.newInstance(guideParam), false, FRAGMENT_TAG);

        setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {

            @Override
            public void onSizeChanged(int keyboardHeight) {
            }

            @Override
            public void onOpened() {
                onKeyboardVisibilityChanged(false);
            }

            @Override
            public void onClosed() {
                onKeyboardVisibilityChanged(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The spacer is collapsed before pausing so it does not come back still sized for a
        // keyboard.
        onKeyboardVisibilityChanged(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
