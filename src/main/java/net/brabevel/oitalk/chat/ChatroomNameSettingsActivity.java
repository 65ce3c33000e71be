/*
 * Shows a group chat's avatars and name and lets the user rename it, returning the chosen name to
 * the caller. onCreate reads the "members" and "room_name" extras, and initView picks one of three
 * avatar rows from the member count, capped at four. onResume then fills that row's avatars one at
 * a time and shows the name. When no name is set, it shows the members' names instead. Tapping the
 * name opens ChatRoomRenameActivity, onActivityResult stores the name it returns, and
 * onBackPressed hands the current name back as the result.
 */
package net.brabevel.oitalk.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.AccountContact;

public class ChatroomNameSettingsActivity extends BasePermissionActivityV2 implements View.OnClickListener {

    /**
     * Used both to start the rename screen and to pick its reply out in onActivityResult.
     */
    private static final int ACTIVITY_REQUEST_CODE_ROOM_RENAME = 10000;

    /**
     * Rows for two, three and four avatars; initView shows exactly one of them.
     */
    private RelativeLayout[] rowLayouts = new RelativeLayout[3];

    /**
     * Views of the visible row, built in initView; loadAvatars indexes into it, so initView must
     * run before onResume loads avatars.
     */
    private RoundedImageView[] avatarViews = null;
    private TextView roomNameView = null;

    private List<AccountContact> members = null;
    /**
     * Becomes null when onCreate finds no "room_name" extra; onActivityResult turns a null reply
     * into "".
     */
    private String roomName = "";

    private void initView() {
        rowLayouts[0] = findViewById(R.id.profile_type2);
        rowLayouts[1] = findViewById(R.id.profile_type3);
        rowLayouts[2] = findViewById(R.id.profile_type4);

        LinearLayout container = findViewById(R.id.v_room_name_container);
        container.setOnClickListener(this);
        roomNameView = findViewById(R.id.tv_room_name);

        // All rows are hidden first so only the row chosen below stays visible.
        for(int i = 0, size = rowLayouts.length; i < size; ++i) {
            rowLayouts[i].setVisibility(View.GONE);
        }

        if(avatarViews != null) {
            for(int i = 0, size = avatarViews.length; i < size; ++i) {
                avatarViews[i] = null;
            }
            avatarViews = null;
        }
        // For example, six members are capped to four, which selects row 2 and the four views
        // iv_6..iv_9.
        int size = members != null ? members.size() : 0;
        if(size > 4) size = 4;

        // The row index is the avatar count minus two: 2 → row 0, 3 → row 1, 4 → row 2. Fewer than
        // two also uses row 0.
        int layoutPosition = Math.max(size, 2) - 2;
        rowLayouts[layoutPosition].setVisibility(View.VISIBLE);
        // The array length is at least the shown count, so loadAvatars can index 0..count-1 against it.
        avatarViews = new RoundedImageView[Math.max(size, 2)];
        // Each case binds the image views of the row made visible above, in display order.
        switch(layoutPosition) {
            case 0: {
                avatarViews[0] = findViewById(R.id.iv_1);
                avatarViews[1] = findViewById(R.id.iv_2);
                break;
            }
            case 1: {
                avatarViews[0] = findViewById(R.id.iv_3);
                avatarViews[1] = findViewById(R.id.iv_4);
                avatarViews[2] = findViewById(R.id.iv_5);
                break;
            }
            case 2: {
                avatarViews[0] = findViewById(R.id.iv_6);
                avatarViews[1] = findViewById(R.id.iv_7);
                avatarViews[2] = findViewById(R.id.iv_8);
                avatarViews[3] = findViewById(R.id.iv_9);
                break;
            }
        }
    }
    /**
     * Reports completion through callback.onDone(index + 1), so the caller learns which index to
     * load next. An empty URL sets the default drawable and calls back at once. Both Glide
     * listener paths return false, so Glide still applies the bitmap or the error drawable to the
     * view.
     */
    private void loadAvatar(String url, ImageView imageView, int width, int height, int index, final Callbacks.Callback1 callback) {
        if(TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.oitalk_profile_02_install_small));
            if(callback != null) callback.onDone(index + 1);
            return;
        }

        Glide.with(this)
                .asBitmap()
                .load(url)
                .override(width, height)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        if(callback != null) callback.onDone(index + 1);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if(callback != null) callback.onDone(index + 1);
                        return false;
                    }
                })
                .placeholder(R.drawable.oitalk_profile_02_install_small)
                .error(R.drawable.oitalk_profile_02_install_small)
                .into(imageView);
    }
    /**
     * The width passed to Glide is half the dimension, for example 120px becomes 60. The height
     * passed is the full heightMax.
     */
    private void loadAvatars(final List<AccountContact> members) {
        final int widthMax = getResources().getDimensionPixelSize(R.dimen.chat_min_img_w);
        final int heightMax = getResources().getDimensionPixelSize(R.dimen.chat_min_img_w);
        final int width = widthMax / 2;
        final int height = heightMax / 2;

        if(members == null || members.size() == 0) {
            return;
        }
        // This matches the cap in initView, so avatarViews always has a slot for each index below
        // count.
        final int count = members.size() > 4 ? 4 : members.size();

        // Avatars are loaded one after another; each finished load starts the next one.
        loadAvatar(thumbUrlOf(members.get(0)), avatarViews[0], width, heightMax, 0, new Callbacks.Callback1() {
            @Override
            public void onDone(int index) {
                // With count 3, onDone(1) loads index 1, onDone(2) loads index 2, and onDone(3)
                // stops.
                if(count > index) {
                    loadAvatar(thumbUrlOf(members.get(index)), avatarViews[index], width, heightMax, index, this);
                }
            }
        });
    }

    /**
     * Joins names with "," and no spaces or trailing comma, for example "A,B,C". A null or empty
     * list gives "".
     */
    private String buildMemberNames(List<AccountContact> members) {
        int size = members != null ? members.size() : 0;

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < size; ++i) {
            sb.append(members.get(i).getName());
            if(i < size - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }
    private String thumbUrlOf(AccountContact contact) {
        return contact.getThumbUrl();
    }

    /**
     * Only the parameter is replaced by the fallback. The roomName field stays empty, so the
     * member list is not returned as a chosen name.
     */
    private void showRoomName(String roomName) {
        if(isEmptyText(roomName)) {
            roomName = buildMemberNames(members);
        }
        roomNameView.setText(roomName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case ACTIVITY_REQUEST_CODE_ROOM_RENAME: {
                // A cancelled rename or a missing intent leaves the current name unchanged.
                if(resultCode ==  RESULT_OK && data != null) {
                    roomName = data.getStringExtra("room_name");
                    if(roomName == null) roomName = "";
                    showRoomName(roomName);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the current name, even when it was never changed.
        Intent i = new Intent();
        i.putExtra("room_name", roomName);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.v_room_name_container:
                // The joined member names go to the rename screen as its hint, next to the current
                // name.
                startChatRoomRenameActivity(ACTIVITY_REQUEST_CODE_ROOM_RENAME, "000000010000010001000000", buildMemberNames(members), roomName);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onClickNavi() {
        // The toolbar navigation button returns the same result as the back key.
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppBase_Theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_name_settings);

        // This stays null when the extra is absent; initView, loadAvatars and buildMemberNames all
        // accept a null list.
        members = (ArrayList<AccountContact>) getIntent().getSerializableExtra("members");

        roomName = getIntent().getStringExtra("room_name");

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
    /**
     * Runs again whenever the screen comes back to the front, including after the rename screen
     * closes, so the avatars reload and the name is redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_group_chatroom_name_setting_up), "");

        loadAvatars(members);

        showRoomName(roomName);
    }

    public void startChatRoomRenameActivity(int requestCode, String group_id, String hint, String roomName) {
        Intent i = new Intent(this, ChatRoomRenameActivity.class);
        i.putExtra("group_id", group_id);
        i.putExtra("room_name", roomName);
        i.putExtra("hint", hint);
        // CLEAR_TOP with SINGLE_TOP reuses an existing rename screen on the back stack instead of
        // stacking a second one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, requestCode);
    }

}
