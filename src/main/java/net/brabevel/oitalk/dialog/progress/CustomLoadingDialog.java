/*
 * Shows a title-less loading dialog with a main message, a styled sub-message, an icon, a dots
 * progress view and a cancel button. The static show helper builds the dialog, sets both messages
 * and displays it. The constructor inflates the layout, hands the shared handler to the dots view
 * and starts its animation. dismiss stops that animation and then notifies the optional listener
 * once before clearing it. The cancel button goes to the listener's onCancel when one is set, and
 * otherwise dismisses the dialog directly.
 */
package net.brabevel.oitalk.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.PhoneVerificationProgress;

public class CustomLoadingDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = CustomLoadingDialog.class.getSimpleName();

    /**
     * Created with no looper argument, so it posts to the thread that builds the dialog; the dots
     * view receives this same handler in the constructor.
     */
    private Handler animHandler = new Handler();
    /**
     * Next icon frame to show, cycling 1, 2, 3, 4 and back to 1.
     */
    private int frameIndex = 1;
    private Context context;
    private TextView messageView;
    private TextView subMessageView;
    private ImageView iconView;
    private PhoneVerificationProgress dotsProgress;
    private TextView cancelButton;
    private CustomLoadingDialog.OnDismissListener dismissListener = null;

    /**
     * Each run shows one frame and reposts itself with that frame's delay, so one full cycle takes
     * 500 + 200 + 200 + 300 = 1200 ms.
     */
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {

            switch (frameIndex) {
                case 1:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ani_01));
                    ++frameIndex;
                    animHandler.postDelayed(frameRunnable, 500);
                    break;

                case 2:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ani_02));
                    ++frameIndex;
                    animHandler.postDelayed(frameRunnable, 200);
                    break;

                case 3:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ani_03));
                    ++frameIndex;
                    animHandler.postDelayed(frameRunnable, 200);
                    break;

                case 4:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ani_04));
                    frameIndex = 1;
                    animHandler.postDelayed(frameRunnable, 300);
                    break;
            }
        }
    };

    private void startDotsProgress() {
        if (dotsProgress != null) {
            dotsProgress.start();
        }
    }

    private void stopDotsProgress() {
        if (dotsProgress != null) {
            dotsProgress.stop();
        }

        if (animHandler != null) {
            animHandler.removeCallbacks(null);
        }
    }

    public static CustomLoadingDialog show(Context context, String message, String subMessage) {
        CustomLoadingDialog dialog = new CustomLoadingDialog(context);
        dialog.setMessage(message, subMessage);
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        // The animation stops before the window closes; the listener is cleared at the end so a
        // second dismiss does not notify it again.
        stopDotsProgress();
        super.dismiss();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        dismissListener = null;
    }

    /**
     * implements View.OnClickListener
     */

    @Override
    public void onClick(View v) {
        // With a listener set, cancel only calls onCancel and leaves the dialog open, so the
        // listener has to dismiss it; without one, the dialog closes here.
        if (v.getId() == R.id.btn_cancel) {
            if (dismissListener != null) {
                dismissListener.onCancel();
            } else {
                dismiss();
            }
        }
    }

    public CustomLoadingDialog(final Context context) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background means only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.custom_loading_dialog);

        if (animHandler != null) {
            animHandler.removeCallbacks(null);
        }

        iconView = findViewById(R.id.iv_icon);
        messageView = findViewById(R.id.tv_text);
        subMessageView = findViewById(R.id.tv_text_sub);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        dotsProgress = findViewById(R.id.dotsProgressBar);
        // The dots view posts its animation steps on this dialog's handler.
        if (dotsProgress != null) dotsProgress.setHandler(animHandler);

        // Start animation
        startDotsProgress();
    }

    public void setMessage(String message, String subMessage) {
        messageView.setText(message);

        // 18dp converted to pixels for the screen density, e.g. 36px at density 2.0;
        // AbsoluteSizeSpan takes pixels.
        int cacheSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        SpannableStringBuilder ssb = new SpannableStringBuilder(subMessage);
        // Characters 5 up to but not including 17 (twelve characters) get the highlight color, the
        // 18dp size and bold; subMessage must be at least 17 characters long, or setSpan throws.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.thinkcall_phone_number_color)), 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(cacheSize), 5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 5, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        subMessageView.setText(ssb);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }


    @Override
    public void show() {
        super.show();
        // Applied after super.show, so a tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 클릭이벤트 리스너
     */
    public interface OnDismissListener {
        /**
         * Called from dismiss after the window has closed.
         */
        public void onDismiss();
        /**
         * Called instead of dismissing when the cancel button is tapped.
         */
        public void onCancel();
    }
}
