/*
 * Shows a list of users, each with a name and a round profile image, plus an optional "more" row.
 * Each item's itemType chooses between a user row and a more row. Rows store their adapter
 * position as the view tag, and onClick reads the tag back to find the item. A user-row click
 * reports the user id and group id to OnItemClickListener, and a click on a more item reports
 * onClickMore. Names and photos come from the account contacts for the default group. For other
 * groups they come from GroupUserManager, falling back to GroupDB for the signed-in account.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class GoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_MORE = 1;
    /**
     * Returned by getItemViewType when the list is null or empty or the position is negative;
     * onCreateViewHolder has no case for it and inflates a normal user row.
     */
    public static final int VIEW_TYPE_EMPTY = -1;

    private Context context = null;

    /**
     * The list passed to the constructor or setItems is stored as is, not copied, so outside
     * changes show up here directly.
     */
    private List<_Good> items = null;
    private OnItemClickListener itemClickListener = null;

    private String groupId = "";
    private RequestManager requestManager;
    private CropCircleTransformation imageTransformation = null;

    /**
     * Pixel size from dimension resources, passed to Glide's override so every profile image is
     * decoded at this fixed size.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    public GoodAdapter(Context context, RequestManager requestManager, String groupId, List<_Good> items, OnItemClickListener itemClickListener) {
        this.context = context;
        this.groupId = groupId;
        this.requestManager = requestManager;
        this.items = items;
        this.itemClickListener = itemClickListener;

        imageTransformation = new CropCircleTransformation(context);
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.party_invite_profile_w);
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.party_invite_profile_h);
    }

    private void loadProfileImage(String url, RoundedImageView imageView) {
        try {
            RequestBuilder<Drawable> builder;

            // A blank URL skips the network and loads the placeholder drawable itself through the
            // same circle crop, so empty profiles still look like the rest.
            if (!TextUtils.isEmpty(url)) {
                builder = requestManager.load(url).transform(imageTransformation)
                        .placeholder(getResourceId(R.attr.profile_install_small))
                        .error(getResourceId(R.attr.profile_install_small))
                        .override(imageWidth, imageHeight);
            } else {
                builder = requestManager.load(getResourceId(R.attr.profile_install_small)).transform(imageTransformation).override(imageWidth, imageHeight);
            }

            builder.into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindGoodViewHolder(GoodViewHolder holder, int position) {

        _Good item = getItem(position);

        if (item == null) {
            return;
        }

        String name = "";
        String profilePath = "";

        // Lookup order for other groups: the group's user record, then for the signed-in account
        // the group's own user entry in GroupDB, else the "unknown" label with an empty image
        // path.
        if (isDefaultGroup()) {
            name = AccountContacts.getName(item.id);
            profilePath = AccountContacts.getPhotoThumbUrl(item.id);
        } else {
            Account groupUser = GroupUserManager.findGroupUser(groupId, item.id);
            if (groupUser != null) {
                name = groupUser.getName();
                profilePath = groupUser.getThumbUrl();
            } else {
                if (item.id.equals(App.getAccountId())) {
                    Account account = GroupDB.getInstance().get(groupId).group_user;
                    name = account != null ? account.name : "";
                    profilePath = account != null ? account.getThumbUrl() : "";
                } else {
                    name = this.context.getString(R.string.label_unknown);
                }
            }
        }

        holder.tvName.setText(name);
        loadProfileImage(profilePath, holder.ivProfile);

        // Both views carry the position so that onClick can find the item whichever of the two was
        // tapped.
        holder.rlContainer.setTag(position);
        holder.itemView.setTag(position);
    }

    private void bindMoreViewHolder(MoreViewHolder holder, int position) {

        _Good item = getItem(position);

        if (holder == null || item == null) {
            return;
        }

        holder.itemView.setTag(position);
    }

    /**
     * A null group id counts as the default group, as does the one fixed id compared here.
     */
    private boolean isDefaultGroup() {
        return this.groupId == null || this.groupId.equals("000000010000010001000000");
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing.
     */
    public _Good getItem(int position) {

        try {
            return items != null ? items.get(position) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is never a more row: an item at 0 with itemType MORE still gets
        // VIEW_TYPE_ITEM. An out-of-range index is logged and also falls back to VIEW_TYPE_ITEM.
        if (this.items != null && items.isEmpty() == false && position >= 0) try {
            _Good item = items.get(position);
            if (position > 0 && item.itemType == VIEW_TYPE_MORE) {
                return VIEW_TYPE_MORE;
            }
            return VIEW_TYPE_ITEM;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } else {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_ITEM;
    }

    public int getResourceId(int attr) {
        return CommonUtil.getResourceId(context, attr);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any holder that is not a MoreViewHolder is cast to GoodViewHolder; onCreateViewHolder
        // only creates these two types.
        if (holder instanceof MoreViewHolder) {
            bindMoreViewHolder((MoreViewHolder) holder, position);
        } else {
            bindGoodViewHolder((GoodViewHolder) holder, position);
        }
    }

    @Override
    public void onClick(View view) {

        int position = -1;
        if (view.getTag() != null) {
            position = (int) view.getTag();
        }

        if (position < 0) {
            return;
        }

        _Good item = getItem(position);

        if (item == null) {
            return;
        }

        // The v_container click sends the user id. Every other registered view, including the
        // row's own itemView, reports onClickMore only when the item's itemType is MORE.
        switch (view.getId()) {
            case R.id.v_container:
                if (this.itemClickListener != null) {
                    this.itemClickListener.onClick(item.id, groupId);
                }
                break;
            default:
                if (item.itemType == VIEW_TYPE_MORE && this.itemClickListener != null) {
                    itemClickListener.onClickMore();
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_MORE:
                return new GoodAdapter.MoreViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_good_list_more, parent, false));
            case VIEW_TYPE_ITEM:
            default:
                return new GoodViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.list_checkbox_row, parent, false));
        }
    }

    /**
     * Replaces the group and list but sends no change notification; the caller must refresh the
     * RecyclerView.
     */
    public void setItems(String groupId, List<_Good> items) {
        this.groupId = groupId;
        this.items = items;
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;

        /**
         * Creates the holder and registers the adapter as its click listener.
         *
         * @param itemView    holder itself
         */
        public MoreViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            itemView.setOnClickListener(GoodAdapter.this);
        }
    }

    public class GoodViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlContainer;
        public RoundedImageView ivProfile;
        public TextView tvName;

        public GoodViewHolder(View itemView) {
            super(itemView);

            rlContainer = (RelativeLayout) itemView.findViewById(R.id.v_container);
            ivProfile = itemView.findViewById(R.id.ni_profile_pic);
            tvName = itemView.findViewById(R.id.tv_name);

            RoundedImageView ivClose = itemView.findViewById(R.id.iv_close);
            // The row layout is shared with a checkbox list, and its close icon is always hidden
            // in this list.
            ivClose.setVisibility(View.GONE);

            rlContainer.setOnClickListener(GoodAdapter.this);
            itemView.setOnClickListener(GoodAdapter.this);
        }
    }

    public interface OnItemClickListener {
        void onClick(String userId, String groupId);
        void onClickMore();
    }
}
