/*
 * Binds one _Good entry to a list row. It looks up the group member whose account id matches the
 * item's id within the group given at construction, then shows that member's thumbnail and name. A
 * click anywhere on the row is forwarded to the listener with the row's adapter position. Images
 * are loaded through a Glide request that the adapter passes in, cloned for each load.
 */
package net.brabevel.oitalk.board.base;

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
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.database.GroupUserDB;

public class VHGood extends BaseViewHolder<_Good, OnRecyclerItemClickListener> {
    // ---------- internal vars. ----------
    private RoundedImageView imageView;
    private TextView nameView;
    /**
     * Every bind looks up the member within this one group.
     */
    private String groupId;

    // ---------- constructor & destructor ----------
    public VHGood(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest, String groupId) {
        super(itemView, listener);

        imageView = (RoundedImageView)findViewById(R.id.iv_img);
        nameView = (TextView)findViewById(R.id.tv_name);

        // Stored in the inherited field that drawProfile reads, and a null request means no image
        // is ever loaded.
        this.glideRequest = glideRequest;
        this.groupId = groupId;

        itemView.setOnClickListener((View v) -> { notifyItemClicked(v); });
    }

    // ---------- assistant functions ----------
    private GroupUser getGroupUser(String id) {
        return GroupUserDB.getInstance().findByAccId(groupId, id);
    }

    // ---------- listener handlers ----------
    private void notifyItemClicked(View view) {
        // Without a listener, clicks are dropped.
        if (getListener() == null) {
            return;
        }

        // This is the position at click time. RecyclerView gives NO_POSITION (-1) when the row is
        // no longer bound to an adapter item.
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    // ---------- UI handlers ----------
    private void drawProfile(ImageView imageView, String url) {
        if (glideRequest == null) {
            return;
        }

        // Cloning keeps this row's placeholder and error settings off the shared request. An empty
        // url loads the default drawable directly, so a member without a thumbnail looks the same
        // as a failed load.
        glideRequest.clone()
                .placeholder(R.drawable.oitalk_profile_03_install_small)
                .error(R.drawable.oitalk_profile_03_install_small)
                .load(Utils.isEmpty(url) ? R.drawable.oitalk_profile_03_install_small : url)
                .into(imageView);
    }

    @Override
    public void onBind(_Good item, @NonNull List<Object> payloads) {
        // A member missing from the local group-user table gets an empty url, and so the default
        // image, and the label_unknown name.
        GroupUser gu = getGroupUser(item.id);
        String thumbUrl = (gu != null) ? gu.getThumbUrl() : "";
        drawProfile(imageView, thumbUrl);

        String name = (gu != null) ? gu.getName() : getString(R.string.label_unknown);

        nameView.setText(name);
    }
}
