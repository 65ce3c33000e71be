/*
 * Binds a contact to a member-list row with name and avatar. When the contact is blocked, it uses
 * the details from the block record instead and shows a cover. A click on the root view reports
 * the row's adapter position to the listener. Avatar loads clone the request given to the
 * constructor and use a placeholder resolved from the theme.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.AccountBlock;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.AccountBlockDB;

public class VHChatMember extends BaseViewHolder<AccountContact, OnRecyclerItemClickListener> {
    /**
     * Resolved once from a theme attribute; used as placeholder, as error image and as the image
     * loaded when the URL is empty.
     */
    private final int placeholderRes;

    private final RoundedImageView profileImage;
    private final TextView nameText;
    private final View blockedCover;

    public VHChatMember(View v, OnRecyclerItemClickListener onItemClickListener, GlideRequest<Drawable> glideRequest) {
        super(v, onItemClickListener);

        this.profileImage = (RoundedImageView) findViewById(R.id.iv_profile);
        this.nameText = (TextView) findViewById(R.id.tv_name);
        this.blockedCover = findViewById(R.id.v_blocked_cover);

        v.setOnClickListener(v1 -> {
            handleClick(v1);
        });

        // Kept on the base holder; drawProfile clones it for each load.
        this.glideRequest = glideRequest;

        this.placeholderRes = getResourceIdFromAttr(R.attr.profile_01_intall_small);
    }

    /**
     * Group users and the signed-in account are never looked up and count as not blocked; anyone
     * else is blocked when the block store has a record for their id.
     */
    private AccountBlock getBlock(AccountContact account) {
        if (account.account instanceof GroupUser
                || MyAccount.getInstance().isSelf(account.getAccountId())) {
            return null;
        }

        AccountBlock block = AccountBlockDB.getInstance().get(account.getAccountId());

        return block;
    }

    private void handleClick(View v) {
        if (getListener() == null) {
            return;
        }

        // Reports the adapter position at the time of the click.
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    private void drawProfile(ImageView imgView, String thumbUrl) {
        // An empty URL loads the placeholder resource directly instead of requesting a URL.
        glideRequest.clone()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .load(Utils.isEmpty(thumbUrl) ? (Object) placeholderRes : (Object) thumbUrl)
                .into(imgView);
    }

    @Override
    public void onBind(AccountContact item, @NonNull List<Object> payloads) {
        // For blocked accounts the name and thumbnail come from the block record instead of the
        // contact.
        AccountBlock block = getBlock(item);
        boolean blocked = block != null;

        this.nameText.setText(blocked ? block.getName() : item.getViewName());

        drawProfile(this.profileImage, blocked ? block.getPhotoThumbUrl() : item.getThumbUrl());

        // Set both ways on every bind, so a reused row never keeps a previous contact's cover.
        this.blockedCover.setVisibility(blocked ? View.VISIBLE : View.GONE);
    }
}
