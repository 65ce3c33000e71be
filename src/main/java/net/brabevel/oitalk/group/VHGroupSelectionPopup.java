package net.brabevel.oitalk.group;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.organization.GroupPatternImages;

/**
 * Group row in the selection popup, with an icon, an unread dot, a checked mark and a pause or
 * expired badge.
 */
public class VHGroupSelectionPopup extends BaseViewHolder<Group, OnRecyclerItemClickListener> {
    private RoundedImageView icon;
    private TextView name;
    private TextView badge;
    private View badgePoint;
    private View checked;
    private TextView state;

    private GlideRequest<Drawable> glideRequest;

    public VHGroupSelectionPopup(View itemView,
                                 OnRecyclerItemClickListener listener,
                                 GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        // Cloned once so this holder's load options don't leak into the request the caller shares.
        this.glideRequest = glideRequest.clone();

        icon = (RoundedImageView) findViewById(R.id.iv_img);
        name = (TextView) findViewById(R.id.tv_name);
        badge = (TextView) findViewById(R.id.tv_badge);
        badgePoint = findViewById(R.id.v_badge_point);
        checked = findViewById(R.id.v_checked);
        state = (TextView) findViewById(R.id.tv_state);

        itemView.setOnClickListener((view) -> {
            handleItemClick(view);
        });

        itemView.setOnLongClickListener((view) -> {
            return handleItemLongClick(view);
        });
    }

    private void handleItemClick(View view) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    private boolean handleItemLongClick(View view) {
        // Only listeners that implement OnGroupSelectionPopupItemClickListener get long clicks.
        // For any other listener the event is left unconsumed.
        if (!(getListener() instanceof OnGroupSelectionPopupItemClickListener)) {
            return false;
        }

        ((OnGroupSelectionPopupItemClickListener)getListener()).onItemLongClicked(getAbsoluteAdapterPosition());
        return false;
    }

    @Override
    public void onBind(Group d, @NonNull List<Object> payloads) {
        // 높이
        int h = getDimensionPixelSize(R.dimen.group_selection_popup_list_item_icon_h);
        if (d.isShopType()) {
            // Shop-type icons are square. Other types use the separate width dimension.
            icon.getLayoutParams().width = h;
        } else {
            icon.getLayoutParams().width = getDimensionPixelSize(R.dimen.group_selection_popup_list_item_icon_w);
        }
        icon.getLayoutParams().height = h;

        // An empty thumbnail URL falls back to the group's pattern image. A failed load shows the
        // theme's groupPatternImage attribute.
        glideRequest.load(Utils.isEmpty(d.getThumbUrl()) ? GroupPatternImages.getPatternResId(d.getPatternName()) : d.getThumbUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL).error(getResourceIdFromAttr(R.attr.groupPatternImage))
                .into(icon);

        name.setText(d.getName());

        // A group with an empty id keeps a count of 0, so no dot is shown.
        int b = 0;
        if (!Utils.isEmpty(d._id)) {
            b = BadgeManager.getInstance().getGroupBadgeCount(d._id);
            if (d.isApartment()) {
                // Apartment groups also add the notification-talk badges of their room. While
                // unchecked, they add the apartment chat unread counts too.
                b += (NotiTalkDB.getInstance().getTotalBadge(NotiTalkDB.getInstance().findRoomId(d._id)));

                if (!d.isChecked()) {
                    b += (ChatroomDB.getInstance().getAptTotalUnread(d._id));
                }
            }
        }

        // Only whether the sum is positive is shown here, not the number itself.
        badgePoint.setVisibility(b > 0 ? View.VISIBLE : View.GONE);
        // Paused (state 7) takes priority over expired, and both hide the checked mark.
        if (d.reg_state == 7) {
            checked.setVisibility(View.GONE);

            state.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.label_state_pause));
            state.setBackgroundResource(R.drawable.round_rect_red);
        } else if (d.isExpire()) {
            checked.setVisibility(View.GONE);

            state.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.label_expired));
            state.setBackgroundResource(R.drawable.round_rect_blue);
        } else {
            state.setVisibility(View.GONE);
            // Both visibility and the selected state follow isChecked, so a recycled row doesn't
            // keep an old mark.
            checked.setVisibility(d.isChecked() ? View.VISIBLE : View.GONE);
            checked.setSelected(d.isChecked());
        }
    }
}
