/*
 * Binds the live chat's top row: it takes the LiveChatRoom out of the section and fills in the
 * name, the line saying whom the chat started with, and the profile picture of the other party.
 * Any of the three views missing from the layout is skipped.
 */
package net.brabevel.oitalk.chat.livechat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.chat.livechat.data.LiveChatRoom;

/**
 * The row at the top of the live chat: who the chat is with. The section holds the LiveChatRoom.
 */
public class VHLiveChatHeader extends BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener> {
    private ImageView profileImage;
    private TextView nameText;
    private TextView descText;

    public VHLiveChatHeader(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);

        profileImage = findViewById(R.id.iv_profile);
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
    }

    @Override
    public void onBind(SectionedRecyclerViewAdapter.Section item, @NonNull List<Object> payloads) {
        // Anything else in the section, null included, returns at once and leaves the views as
        // they were last bound.
        if (!(item.getObj() instanceof LiveChatRoom)) {
            return;
        }
        LiveChatRoom room = (LiveChatRoom) item.getObj();

        // The other party: the receiver for the caller, the caller for the receiver.
        boolean caller = room.isCaller();
        // isCaller true gives the receiver's name and thumbnail, false gives the caller's.
        String name = caller ? room.getReceiverName() : room.getCallerName();
        String thumb = caller ? room.getReceiverThumbUrl() : room.getCallerThumbUrl();

        if (nameText != null) {
            // A null name becomes empty text, here and in the description below.
            nameText.setText(name != null ? name : "");
        }
        if (descText != null) {
            descText.setText(String.format(getString(R.string.msg_livechat_started_with), name != null ? name : ""));
        }
        // The shared Glide request is cloned, so the placeholder, error and load set for this row
        // do not change it for other rows.
        if (profileImage != null && glideRequest != null) {
            // The same drawable, resolved from the theme attribute, serves as placeholder and
            // error image, and is loaded in place of the URL when the thumbnail is empty.
            int resId = getResourceIdFromAttr(R.attr.profile_install_small);
            glideRequest.clone()
                    .placeholder(resId)
                    .error(resId)
                    .load(Utils.isEmpty(thumb) ? resId : thumb)
                    .into(profileImage);
        }
    }
}
