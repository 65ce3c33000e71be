/*
 * Edit text that reports the Back key to a listener in onKeyPreIme, which runs before an attached
 * input method sees the key.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class BackPressEditText extends AppCompatEditText {

    private OnBackPressListener backPressListener;

    public interface OnBackPressListener {
        void onBackPress();
    }

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressListener != null) {
            // Fires only on key release, so one press gives one callback. The event still goes to
            // super, so default Back handling proceeds.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backPressListener.onBackPress();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

}
