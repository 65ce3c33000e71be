/*
 * Shows a guide screen that slides up on open and down on finish, with a close button and a
 * settings button that hands over to the sending-number settings screen for the group id read from
 * the launching intent.
 */
package net.brabevel.oitalk.oiphone.oicall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class OicallGuideActivity extends BasePermissionActivityV2 {
    private String groupId;

    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener( v -> {onCloseClick(v);});
        findViewById(R.id.btn_settings).setOnClickListener( v -> {onSettingsClick(v);});
    }

	private void onCloseClick(View v) { finish(); }

    private void onSettingsClick(View v) {
        Intent intent = new Intent(this, OicallSendingNumberSettingsActivity.class);
        // An empty group id is left out of the intent.
        if (!Utils.isEmpty(groupId))
            intent.putExtra("group_id", groupId);
        // Forwarding the result lets the settings screen answer whoever started this guide, which
        // is why the guide finishes right after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.down_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.up_anim, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiphone_guide);

        groupId = getIntentStr("group_id");

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
