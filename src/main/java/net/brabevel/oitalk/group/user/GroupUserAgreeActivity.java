/*
 * Handles the agree and reject buttons of a screen built on its profile superclass. Each button
 * hides the keypad and passes a callback to the inherited clickAgree or clickReject. The callback
 * turns the outcome into an OK result that carries group_id and an agree or reject flag, then
 * finishes the activity. seq_no and callback_name are added only when the inherited seqNo is
 * positive.
 */
package net.brabevel.oitalk.group.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.organization.GroupUserAgreeUserProfileActivity;

public class GroupUserAgreeActivity extends GroupUserAgreeUserProfileActivity {
    public static final int REQ_CODE_AGREE = 40001;

    private Callbacks.Callback1 rejectCallback = new Callbacks.Callback1() {
        @Override
        public void onDone(int code) {
            // The reject result is sent whatever the code is. It is skipped once the activity is
            // finishing, so a callback that arrives late does not set a result or call finish a
            // second time.
            if (isFinishing()) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("group_id", getGroupId());
            intent.putExtra("reject", true);

            // A seqNo of zero or below means the receiver gets neither seq_no nor callback_name.
            if (seqNo > 0) {
                intent.putExtra("seq_no", seqNo);
                intent.putExtra("callback_name", callbackName);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private Callbacks.Callback1 agreeCallback = new Callbacks.Callback1() {
        @Override
        public void onDone(int code) {
            // Only code 0 produces a result. Any other code leaves the screen open and sets no
            // result.
            if (code == 0) {
                Intent intent = new Intent();
                intent.putExtra("group_id", getGroupId());
                intent.putExtra("agree", true);
                // is_join comes from the superclass, so the receiver can tell a join from another
                // kind of agreement.
                intent.putExtra("is_join", isJoin());
                intent.putExtra("tab_tag", "group_home");

                if (seqNo > 0) {
                    intent.putExtra("seq_no", seqNo);
                    intent.putExtra("callback_name", callbackName);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };


    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: {
                CommonUtil.hideKeypad(this, v);
                clickAgree(agreeCallback);
            }
            break;

            case R.id.btn_cancel: {
                CommonUtil.hideKeypad(this, v);
                clickReject(rejectCallback);
            }
            break;
            default:
                // Any other clicked id goes to the superclass handler.
                super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both callbacks are dropped on destroy, so the activity no longer holds them after it is
        // gone.
        rejectCallback = null;
        agreeCallback = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
