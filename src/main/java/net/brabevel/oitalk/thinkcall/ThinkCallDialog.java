/*
 * Shows a waiting dialog with an animated progress view, two bullet notices (the second with a
 * highlighted phone label) and a cancel button, and forwards cancel and dismiss events to an
 * OnDialogListener. show starts a main-looper Runnable that redraws the progress every 200 ms.
 * dismiss stops it, nulls the handler and fires onDissmiss before dropping the listener. The
 * cancel button calls onCancel and then dismiss, so a listener sees onCancel followed by
 * onDissmiss.
 */
package net.brabevel.oitalk.thinkcall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

/**
 * 진행 표시와 안내 문구가 포함된 대기 다이얼로그이다.
 */
public class ThinkCallDialog extends Dialog {

    public interface OnDialogListener {
        void onCancel();
        void onDissmiss();
    }

    private final static int POLL_INTERVAL_MS = 200;
    private CircleProgressView progressView = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnDialogListener listener = null;

    public ThinkCallDialog(@NonNull Context context) {
        super(context, R.style.ThinkcallDialogTheme);

        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.layout_thinkcall_dialog);
        this.initViews(getContext());
        
        if (handler != null) {
            handler.removeCallbacks(null);
        }

        this.setCanceledOnTouchOutside(false);
        // A back-press cancel goes to this no-op listener, so OnDialogListener.onCancel is not
        // called; Dialog.cancel still dismisses, which reaches onDissmiss.
        this.setOnCancelListener(dialogInterface -> ignoreCancel(dialogInterface));
    }

    private void initViews(Context context) {

        progressView = this.findViewById(R.id.v_progress);

        // Description 관련 컨트롤
        int bulletGapWidth = context.getResources().getDimensionPixelSize(R.dimen.thinkcall_dialog_bullet_gap_w);
        // One builder serves both items. setBulletText clears it each time, so the spans below
        // apply only to the second item's text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // 첫 번째 아이템
        String msg = context.getString(R.string.msg_request_think_call);
        TextView tvDesc1 = this.findViewById(R.id.tv_desc);
        setBulletText(tvDesc1, ssb, msg, bulletGapWidth);

        // 두 번째 아이템
        String txtPhone = context.getString(R.string.label_thinkcall_outgoing_number);
        String msg1 = context.getString(R.string.msg_request_think_call_number);
        // The second message has a placeholder that receives the phone label, so the label's
        // position is found afterwards with indexOf.
        msg1 = String.format(msg1, txtPhone);
        TextView tvDesc2 = this.findViewById(R.id.tv_desc1);
        setBulletText(tvDesc2, ssb, msg1, bulletGapWidth);

        // Span range of the label inside the formatted text: a 6-character label at index 10 gives
        // spans over 10 to 16.
        int start = ssb.toString().indexOf(txtPhone);
        int end = start + txtPhone.length();
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_thinkcall_phone_number)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.font_size_14s)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Set again after the spans are added, because setBulletText already set the unstyled
        // text.
        tvDesc2.setText(ssb);

        View btnCancel = this.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> onCancelClick(view));
    }

    /**
     * 진행 다이얼로그에서 취소 버튼이 눌러진 경우 호출된다.
     *
     * @param view 취소 버튼
     */
    private void onCancelClick(View view) {
        if (this.listener != null) {
            this.listener.onCancel();
        }
        // Dismissing right after onCancel means the listener also gets onDissmiss.
        this.dismiss();
    }

    private static void ignoreCancel(DialogInterface dialogInterface) {
        // 취소 시 별도 처리는 하지 않는다.
    }
    
    @Override
    public void dismiss() {
        super.dismiss();

        this.stopProgressAnimation();
        // With the handler null, a later startProgressAnimation returns at once and a running tick
        // stops re-posting.
        this.handler = null;

        if (listener != null) {
            listener.onDissmiss();
        }
        // Cleared after notifying, so a second dismiss does not notify again.
        this.listener = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        this.listener = listener;
    }

    /**
     * BulletSpan이 포함된 text를 설정한다.
     *
     * @param desc TextView
     * @param ssb SpannableStringBuilder
     * @param text 텍스트
     * @param gapWidth BulletGap width
     */
    private void setBulletText(TextView desc, SpannableStringBuilder ssb, String text, int gapWidth) {
        ssb.clear();
        ssb.append(text);
        // BulletSpan is a paragraph style, so covering the first character draws one bullet, with
        // the given gap, for the paragraph.
        ssb.setSpan(new BulletSpan(gapWidth, Color.BLACK), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setText(ssb);
    }

    /**
     * 프로그레스 바 애니매이션을 시작한다.
     */
    private void startProgressAnimation() {
        if (this.handler == null) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressView == null) {
                    return;
                }
                // Redraw tick. It re-posts itself every POLL_INTERVAL_MS until the handler is
                // cleared or emptied.
                progressView.invalidateProgress();
                if (handler != null) {
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                }
            }
        });
    }

    /**
     * 프로그레스 바 애니매이션을 정지한다.
     */
    private void stopProgressAnimation() {
        if (this.handler == null) {
            return;
        }
        // Removes every queued tick, including the self-reposting one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void show() {
        super.show();

        this.startProgressAnimation();
    }
}
