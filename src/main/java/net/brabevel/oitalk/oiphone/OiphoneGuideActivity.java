/*
 * Shows a full-screen guide that slides up when it opens and slides down when it closes, with
 * buttons to close it or to go to the sending-number settings. The settings path passes on
 * whatever group data GroupDB holds for the intent's group_id, then starts the settings screen and
 * finishes this one. FLAG_ACTIVITY_FORWARD_RESULT makes the settings screen's result go to this
 * guide's caller instead.
 */
package net.brabevel.oitalk.oiphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.oiphone.oicall.OicallSendingNumberSettingsActivity;

public class OiphoneGuideActivity extends BasePermissionActivityV2 {

    private String groupId;
    private net.brabevel.oitalk.api.model.Group group;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation is set before the screen is built, so the guide slides up from the
        // bottom.
        overridePendingTransition(net.brabevel.oitalk.R.anim.up_anim, 0);

        super.onCreate(savedInstanceState);
        setContentView(net.brabevel.oitalk.R.layout.activity_oiphone_guide);

        groupId = getIntentStr("group_id");
        // group may be null when GroupDB has no entry for the id; openSettings checks for that.
        group = GroupDB.getInstance().get(groupId);

        initView();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, net.brabevel.oitalk.R.anim.down_anim);
    }

    private void initView() {
        findViewById(net.brabevel.oitalk.R.id.btn_close).setOnClickListener(v -> closeGuide(v));
        findViewById(net.brabevel.oitalk.R.id.btn_settings).setOnClickListener(v -> openSettings(v));
    }

    private void closeGuide(View view) {
        finish();
    }

    private void openSettings(View view) {
        Intent intent = new Intent(this, OicallSendingNumberSettingsActivity.class);
        if(!Utils.isEmpty(groupId)) {
            intent.putExtra("group_id", groupId);
        }

        if(this.group != null) {
            intent.putExtra("group_name", this.group.getName());
            if(this.group.group_user != null) {
                intent.putExtra("group_user_id", this.group.getGroupUserId());

                // A remaining_sec of -1 is left out of the intent, so the settings screen gets no
                // remaining-time extra.
                if(group.group_user.oicall.remaining_sec != -1) {
                    intent.putExtra("group_user_remaining_sec", group.group_user.oicall.remaining_sec);
                }
            }

        }

        intent.putExtra("isOiphoneGuide", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
