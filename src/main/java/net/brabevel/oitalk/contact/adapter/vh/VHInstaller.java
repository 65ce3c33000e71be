/*
 * Binds an AccountContact to a contact row with a rounded profile image, a name and an optional
 * introduce bubble beside the name. The widths of the name and the bubble are computed in code.
 * The constructor derives the free horizontal space from the display width and dimension
 * resources, and onBind measures both texts and divides that space through layoutContents,
 * clampWidth and setWidths. Click and long click report the absolute adapter position to the
 * listener.
 */
package net.brabevel.oitalk.contact.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.OnContactListRecyclerItemClickListener;
import net.brabevel.oitalk.contact.adapter.ContactListAdapter;

public class VHInstaller extends BaseViewHolder<AccountContact, OnContactListRecyclerItemClickListener> {
    /**
     * maxWidth is the space left for the name plus the bubble, halfWidth is its even split, and
     * minWidth is the smallest width a positive part receives.
     */
    private int maxWidth = 0;
    private int minWidth = 0;
    private int halfWidth = 0;
    private RoundedImageView profileImage = null;
    private TextView nameView = null;
    private FrameLayout introduceContainer = null;
    private TextView introduceView = null;
    private int introducePadding = 0;

    private GlideRequest<Drawable> imageRequest;

    public VHInstaller(View itemView, OnContactListRecyclerItemClickListener listener, GlideRequest<Drawable> imageRequest) {
        super(itemView, listener);
        this.imageRequest = imageRequest;

        profileImage = (RoundedImageView) findViewById(R.id.iv_profile);
        nameView = (TextView) findViewById(R.id.tv_name);
        introduceContainer = (FrameLayout) findViewById(R.id.v_introduce_container);
        introduceView = (TextView) findViewById(R.id.tv_introduce);

        // Display width minus the profile image, two guideline widths, the item margin and the
        // checkbox margin, computed once per holder.
        maxWidth = DisplayUtil.getDisplayWidth(getContext()) - (DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_profile_w) + (DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_guideline) * 2) + DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_margin) + DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_checkbox_margin));
        halfWidth = maxWidth / 2;
        minWidth = DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_contents_min_w);
        // 29.5dp converted to pixels and added to the measured introduce text width, so the bubble
        // is sized wider than its text alone.
        introducePadding = DisplayUtil.dipTopx(getContext(), 29.5f);

        itemView.setOnClickListener(v -> onItemClick(v));
        itemView.setOnLongClickListener(v -> onItemLongClick(v));
    }

    /**
     * A positive width below minWidth is raised to minWidth, and zero or a negative width becomes
     * 0. With minWidth 40, 10 becomes 40, -5 becomes 0 and 100 stays 100.
     */
    private int clampWidth(int width) {
        if(width > 0 && width < minWidth) {
            width = minWidth;
        } else if(width <= 0) {
            width = 0;
        }

        return width;
    }

    private void onItemClick(View view) {
        OnContactListRecyclerItemClickListener listener = getListener();
        if(listener != null) {
            listener.onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    private void drawProfile(ImageView imageView, String thumbName) {
        imageRequest.clone()
                .placeholder(R.drawable.oitalk_profile_01_install_small)
                .error(R.drawable.oitalk_profile_01_install_small)
                .load(Utils.isEmpty(thumbName) ? (Object) Integer.valueOf(R.drawable.oitalk_profile_01_install_small) : (Object) thumbName)
                .into(imageView);
    }

    private boolean onItemLongClick(View view) {
        OnContactListRecyclerItemClickListener listener = getListener();
        if(listener != null) {
            listener.onItemLongClicked(getAbsoluteAdapterPosition());
        }

        // Returning true consumes the long press, so a click is not also delivered.
        return true;
    }

    private void setWidths(int nameWidth, int introduceWidth) {
        // Only the layout params are changed, so the new widths take effect on the views' next
        // layout pass.
        nameView.getLayoutParams().width = nameWidth;
        introduceContainer.getLayoutParams().width = introduceWidth;
    }

    private void layoutContents(int nameWidth, int introduceWidth) {
        // When the two parts together reach maxWidth, they share it. Example with maxWidth 600 and
        // half 300: name 400 and bubble 350 get 300 each; name 400 and bubble 250 give a bubble of
        // 250 and a name of 350; name 200 and bubble 500 give a name of 200 and a bubble of 400.
        if((nameWidth + introduceWidth) >= maxWidth) {
            if(nameWidth > halfWidth && introduceWidth > halfWidth) {
                setWidths(halfWidth, halfWidth);
            } else if (nameWidth > halfWidth && introduceWidth < halfWidth) {
                introduceWidth = clampWidth(introduceWidth);
                setWidths(maxWidth - introduceWidth, introduceWidth);
            } else {
                nameWidth = clampWidth(nameWidth);
                introduceWidth = maxWidth - nameWidth;
                setWidths(nameWidth, introduceWidth);
            }
        } else {
            // When they fit, the wider part keeps its measured width and only the narrower one is
            // clamped. For example, name 100 and bubble 30 with minWidth 40 give 100 and 40.
            if(nameWidth > introduceWidth) {
                introduceWidth = clampWidth(introduceWidth);
                setWidths(nameWidth, introduceWidth);
            } else {
                nameWidth = clampWidth(nameWidth);
                setWidths(nameWidth, introduceWidth);
            }
        }
    }

    @Override
    public void onBind(AccountContact item, @NonNull List<Object> payloads) {
        String name = item.getViewName();

        // The row's selected state follows the item's new flag.
        itemView.setSelected(item.isNewFlag());

        // Reset first because holders are recycled. The name takes all of maxWidth and the bubble
        // none, and that layout stays when there is no introduce text.
        setWidths(maxWidth, 0);
        drawProfile(profileImage, item.getThumbUrl());
        boolean isEmpty = Utils.isEmpty(item.getIntroduce());

        if(!isEmpty) {
            int nameWidth = Utils.getMeasureText(nameView, name);
            int introduceWidth = Utils.getMeasureText(introduceView, item.getIntroduce()) + introducePadding;
            layoutContents(nameWidth, introduceWidth);
        }

        nameView.setText(name);

        if(!isEmpty) {
            introduceView.setText(item.getIntroduce());
            introduceContainer.setVisibility(View.VISIBLE);
            // The bubble is pink for the profile view type and yellow for installer rows.
            introduceContainer.setBackgroundResource(item.getViewType() == ContactListAdapter.VIEW_TYPE_PROFILE ? R.drawable.img_bubble_message_pink : R.drawable.img_bubble_message_yellow);
        } else {
            introduceContainer.setVisibility(View.GONE);
        }
    }
}
