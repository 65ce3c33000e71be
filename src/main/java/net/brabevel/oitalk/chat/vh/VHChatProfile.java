/*
 * Adds a sender avatar and name to chat bubbles from other users; the subclasses extend it and
 * call its initViews and onBind first. initViews binds the avatar and name and sends avatar taps
 * to the listener's onClickProfile with the current row position. onBind changes nothing for the
 * user's own chats or for layouts without an avatar. Otherwise it sets the report-mode checkbox,
 * the avatar margin and the checked state, and shows the avatar and name only when the chat's head
 * value is empty.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

public class VHChatProfile extends VHChatBase {

    protected RoundedImageView ivProfile;
    protected TextView tvName;

    public VHChatProfile(View convertView, OnChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(convertView, listener, glideRequest);
    }

    private void onProfileClick(View v) {
        if (null != getListener()) {
            getListener().onClickProfile(getAbsoluteAdapterPosition());
        }
    }

    /**
     * Loads the thumbnail into the image view. The theme's small profile resource is the
     * placeholder, the error image and also the source when the thumbnail is empty. Nothing
     * happens when there is no Glide request.
     */
    protected void drawProfile(ImageView iv, String thumb) {
        if (null == glideRequest) {
            return;
        }
        int resId = getResourceIdFromAttr(R.attr.profile_install_small);
        glideRequest.clone()
                .placeholder(resId)
                .error(resId)
                .load(Utils.isEmpty(thumb) ? resId : thumb)
                .into(iv);
    }

    @Override
    void initViews(View convertView) {
        ivProfile = findViewById(R.id.iv_profile);
        tvName = findViewById(R.id.tv_name);
        if (null != ivProfile) {
            ivProfile.setOnClickListener(v -> onProfileClick(v));
        }
    }

    @Override
    void onBind(Chat o, int position, int viewType, @NonNull List<Object> payloads) {
        if (!o.isSelf() && null != ivProfile) {
            // In report mode, bomb-type chats keep their checkbox space as INVISIBLE, and other
            // chats show the checkbox. Outside report mode it is hidden and the avatar margin
            // drops from 15dp to 0.
            boolean isVisible = isReportMode();
            if (isVisible && o.isBombType()) {
                setCheckBoxVisibility(View.INVISIBLE);
            } else {
                setCheckBoxVisible(isVisible);
            }

            ((ViewGroup.MarginLayoutParams) ivProfile.getLayoutParams()).leftMargin = isVisible
                    ? getDimensionPixelSize(R.dimen.dimen_15dp)
                    : 0;
            setChecked(o.checked);
            // A non-empty head hides the avatar as INVISIBLE, so its space is kept, and removes
            // the name entirely.
            if (Utils.isEmpty(o.head)) {
                ivProfile.setVisibility(View.VISIBLE);
                drawProfile(ivProfile, getProfileThumbUrl(o.group_id, o.creator_id));
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(getName(o.group_id, o.creator_id));
            } else {
                ivProfile.setVisibility(View.INVISIBLE);
                tvName.setVisibility(View.GONE);
            }
        }

    }
}
