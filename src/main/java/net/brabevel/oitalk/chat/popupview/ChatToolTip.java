/*
 * Shows a chat tooltip as its own activity with the action bar hidden. Tapping the tooltip body or
 * the close button finishes the activity. The check button flips its selected state and writes the
 * opposite value to PreferenceUtil. The text link sends a broadcast before finishing, and nothing
 * is returned to the caller.
 */
package net.brabevel.oitalk.chat.popupview;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;

public class ChatToolTip extends BasePermissionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_tooltip);
		initView();
		hideActionBar();
	}

	private void initView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.v_chat_tooltip);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FrameLayout btnClose = (FrameLayout) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final RelativeLayout btnCheck = (RelativeLayout) findViewById(R.id.btn_check);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored flag is the inverse of the new selection. An unselected button tapped
				// once becomes selected and stores false, and a second tap stores true.
				btnCheck.setSelected(!btnCheck.isSelected());
				boolean isSelected = btnCheck.isSelected();
				PreferenceUtil.getInstance(ChatToolTip.this).setChatToolTip(!isSelected);
			}
		});

		View btn = findViewById(R.id.v_chat_text2_click);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the "net.brabevel.oitalk.chat_bomb_change" broadcast and then closes the
				// tooltip.
				sendChatBombChange();
				finish();
			}
		});
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void initActionBar() {
		//Do nothing
	}

	@Override
	public void onActionBarHomeButtonClicked() {
		//Do nothing
	}

	/**
	 * The intent carries only an action and no extras, so any receiver registered for that action
	 * gets it.
	 */
	private void sendChatBombChange(){
		Intent i = new Intent("net.brabevel.oitalk.chat_bomb_change");
		sendBroadcast(i);
	}

}
