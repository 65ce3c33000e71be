/*
 * Binds an AccountContact to a new-contact row with a profile image, the name and an optional
 * yellow introduce bubble, and always shows the row as selected. It sizes the name and bubble the
 * same way the installer row does. Free space is derived once from the display width and
 * dimensions; onBind then measures the texts, and layoutContents divides the space, clamping the
 * narrower part to minWidth. Click and long click report the absolute adapter position.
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

public class VHNewContact extends BaseViewHolder<AccountContact, OnContactListRecyclerItemClickListener> {
    /**
     * maxWidth and halfWidth bound the combined and per-part widths, and minWidth is the floor
     * clampWidth applies to positive widths.
     */
    private int maxWidth = 0;
    private int minWidth = 0;
    private int halfWidth = 0;
    private int introducePadding = 0;
    private RoundedImageView profileImage = null;
    private TextView nameView = null;
    private FrameLayout introduceContainer = null;
    private TextView introduceView = null;

    private GlideRequest<Drawable> imageRequest;

    public VHNewContact(View itemView, OnContactListRecyclerItemClickListener listener, GlideRequest<Drawable> imageRequest) {
        super(itemView, listener);
        this.imageRequest = imageRequest;

        profileImage = (RoundedImageView) findViewById(R.id.iv_profile);
        nameView = (TextView) findViewById(R.id.tv_name);
        introduceContainer = (FrameLayout) findViewById(R.id.v_introduce_container);
        introduceView = (TextView) findViewById(R.id.tv_introduce);

        // The space left beside the profile image after the two guideline widths, the item margin
        // and the checkbox margin are subtracted from the display width.
        maxWidth = DisplayUtil.getDisplayWidth(getContext()) - (DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_profile_w) + (DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_guideline) * 2) + DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_margin) + DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_checkbox_margin));
        halfWidth = maxWidth / 2;
        minWidth = DisplayUtil.getDimensionPixelSize(getContext(), R.dimen.contact_item_contents_min_w);

        // Converted from 29.5dp and added to each measured introduce width.
        introducePadding = DisplayUtil.dipTopx(getContext(), 29.5f);

        itemView.setOnClickListener(v -> VHNewContact.this.onItemClick(v));
        itemView.setOnLongClickListener(v -> VHNewContact.this.onItemLongClick(v));
    }

    private void loadProfile(ImageView imageView, String thumbName, boolean isInstaller) {
        // Non-installer contacts always get the fixed uninstall drawable, which ignores thumbName
        // and has no placeholder or error image.
        if(!isInstaller) {
            imageRequest.clone()
                    .load(Integer.valueOf(R.drawable.oitalk_profile_01_uninstall_small))
                    .into(imageView);
        } else {
            // Installer contacts load the thumbnail, or the install drawable when the thumbnail is
            // empty, on a clone so the shared request is not altered.
            imageRequest.clone()
                    .placeholder(R.drawable.oitalk_profile_01_install_small)
                    .error(R.drawable.oitalk_profile_01_install_small)
                    .load(Utils.isEmpty(thumbName) ? (Object) Integer.valueOf(R.drawable.oitalk_profile_01_install_small) : (Object) thumbName)
                    .into(imageView);
        }
    }

    private int clampWidth(int width) {
        // Example with minWidth 40: 25 becomes 40, 0 or -3 becomes 0, and 90 is kept.
        if (width > 0 && width < minWidth) {
            width = minWidth;
        } else if (width <= 0) {
            width = 0;
        }

        return width;
    }

    private void onItemClick(View v) {
        OnContactListRecyclerItemClickListener listener = getListener();
        if(listener != null) {
            listener.onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    private boolean onItemLongClick(View v) {
        OnContactListRecyclerItemClickListener listener = getListener();
        if(listener != null) {
            listener.onItemLongClicked(getAbsoluteAdapterPosition());
        }

        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }

    private void setWidths(int nameWidth, int introduceWidth) {
        nameView.getLayoutParams().width = nameWidth;
        introduceContainer.getLayoutParams().width = introduceWidth;
    }

    private void layoutContents(int nameWidth, int introduceWidth) {
        // This branch covers parts whose total reaches the budget. With maxWidth 500 and half 250,
        // name 300 and bubble 280 both get 250, and name 300 with bubble 120 gives a bubble of 120
        // and a name of 380. Name 250 with bubble 300 falls to the last branch and gives 250 each.
        if ((nameWidth + introduceWidth) >= maxWidth) {
            if (nameWidth > halfWidth && introduceWidth > halfWidth) {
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
            // When the parts fit, each keeps its measured width except the narrower one, which
            // clampWidth may raise to minWidth; when the widths are equal, the name is the one
            // clamped.
            if (nameWidth > introduceWidth) {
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

        // Unlike the installer row, every new-contact row is marked selected, whatever the item's
        // flags.
        itemView.setSelected(true);

        // Reset for the recycled holder: with empty introduce text, the name keeps all of maxWidth
        // and the hidden bubble stays at 0.
        setWidths(maxWidth, 0);
        loadProfile(profileImage, item.getThumbUrl(), item.isInstaller());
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
            introduceContainer.setBackgroundResource(R.drawable.img_bubble_message_yellow);
        } else {
            introduceContainer.setVisibility(View.GONE);
        }
    }
}
