/*
 * RecyclerView adapter that shows group member rows plus search and "more" rows. The row type is
 * chosen by each GroupUser's itemType: 1 is search, 2 is more, and position 0 is always a member
 * row. Every holder registers the adapter as its click listener, and bound views store their
 * position as a tag. onClick reads that tag back, looks up the GroupUser, and forwards the click
 * to the OnUserItemClickListener as a call, profile, search or more action. Member rows show a
 * name, a nationally formatted number and a Glide thumbnail. The call button appears only in call
 * mode and only for numbers other than the device's own, and both the number and the call button
 * are hidden when the group's ui sets hide_mobi_phone.
 */
package net.brabevel.oitalk.group.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.contact.PhoneBook;

public class GroupUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_SEARCH = VIEW_TYPE_ITEM + 1;
    public static final int VIEW_TYPE_MORE = VIEW_TYPE_SEARCH + 1;
    public static final int VIEW_TYPE_EMPTY = -1;

    private Context context = null;
    private List<GroupUser> items = null;
    private GroupUserListFragment fragment = null;
    private OnUserItemClickListener itemClickListener = null;
    private RequestManager glideManager;
    /**
     * The device's own national number with dashes removed; bindUserHolder compares it with each
     * member's number after removing dashes there too.
     */
    private String myPhoneNumber = "";
    /**
     * The 50dp size in pixels is the fallback thumbnail size when the photo gives no positive
     * width or height.
     */
    private int defaultWidth = 0;
    private int defaultHeight = 0;

    public GroupUserListAdapter(Context context, GroupUserListFragment fragment, List<GroupUser> list, RequestManager glideManager, OnUserItemClickListener listener) {
        super();

        this.context = context;
        this.fragment = fragment;
        items = list;
        this.glideManager = glideManager;
        itemClickListener = listener;
        myPhoneNumber = DeviceUtil.getNationalPhoneNumberSelf(context);
        myPhoneNumber = myPhoneNumber.replaceAll("-", "");
        defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
        defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
    }

    private void loadThumbnail(ImageView imageView, GroupUser item) {
        String thumbUrl = item.getThumbUrl();
        boolean hasAccount = hasAccount(item);

        RequestBuilder<Bitmap> builder = null;

        if (!TextUtils.isEmpty(thumbUrl)) {
            // A null photo or a non-positive size falls back to the 50dp defaults.
            int w = item.photo != null ? item.photo.getThumbWidth() : 0;
            int h = item.photo != null ? item.photo.getThumbHeight() : 0;
            // The placeholder and error icons are the installed or uninstalled variants, chosen by
            // whether the member has an account_id.
            builder = glideManager.asBitmap().load(thumbUrl)
                    .placeholder(getResourceId(hasAccount ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small))
                    .error(getResourceId(!hasAccount ? R.attr.profile_01_unintall_small : R.attr.profile_01_intall_small))
                    .override(w > 0 ? w : defaultWidth, h > 0 ? h : defaultHeight);
        } else {
            // With no thumbnail URL, the theme's profile drawable is loaded directly as the image.
            int res = getResourceId(!hasAccount ? R.attr.profile_01_unintall_small : R.attr.profile_01_intall_small);
            builder = glideManager.asBitmap().load(res);
        }

        builder.into(imageView);
    }

    private void bindUserHolder(UserViewHolder holder, int position) {
        GroupUser user = getItem(position);

        // A null user, for example from an out-of-range position, leaves the recycled holder's
        // views unchanged.
        if (holder != null && user != null) {
            String phoneNumber = formatPhoneNumber(user.getPhoneNumber(), user.getPhoneNumberE164());
            holder.nameText.setText(user.name);
            holder.phoneNumberText.setText(phoneNumber);

            loadThumbnail(holder.profilePic, user);

            if (isOiCallMode()) {
                holder.moreView.setVisibility(View.GONE);

                // Dashes are removed on both sides, so "12-34" matches "1234" and hides the call
                // button on the user's own row.
                if (!user.getPhoneNumber().replace("-", "").equals(myPhoneNumber)) {
                    holder.callButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.callButtonLayout.setVisibility(View.GONE);
                }
            } else {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.callButtonLayout.setVisibility(View.GONE);
            }

            // This runs after the call-mode branch, so a group that hides numbers also hides the
            // call button whatever the mode is.
            if (isPhoneHidden(user.account_id)) {
                holder.phoneNumberLayout.setVisibility(View.GONE);
                holder.callButtonLayout.setVisibility(View.GONE);
            } else {
                holder.phoneNumberLayout.setVisibility(View.VISIBLE);
            }

            // The bind-time position is stored as a tag so that onClick can look up the item; it
            // is refreshed on every bind.
            holder.userLayout.setTag(position);
            holder.profileContainer.setTag(position);
            holder.callButtonLayout.setTag(position);
        }
    }

    private void bindMoreHolder(MoreViewHolder holder, int position) {
        GroupUser user = getItem(position);

        if (holder != null && user != null) {
            holder.itemView.setTag(position);
        }
    }

    private void bindSearchHolder(SearchViewHolder holder, int position) {
        GroupUser user = getItem(position);

        if (holder != null && user != null) {
            holder.itemView.setTag(position);
        }
    }

    private String formatPhoneNumber(String nationalPhone, String e164Phone) {
        String regionCode = DeviceUtil.getSimRegionCode(this.context);
        return PhoneNumberUtils.getDisplayPhoneNumberFormatNational(nationalPhone, e164Phone, regionCode);
    }

    private GroupUserListFragment getFragment() {
        return fragment;
    }

    private boolean isInContacts(String phoneNumber) {
        phoneNumber = phoneNumber.replaceAll("-", "");
        return PhoneBook.isExistContact(phoneNumber);
    }

    /**
     * Returns true only when the fragment's group has ui.hide_mobi_phone set. Any exception while
     * reading it is also treated as hidden.
     */
    private boolean isPhoneHidden(String accountId) {
        try {
            GroupUserListFragment fragment = getFragment();
            Group group = fragment.getGroup();

            if (group == null || group.ui == null || !group.ui.hide_mobi_phone) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return true;
    }

    private boolean hasAccount(GroupUser item) {
        if (item == null) {
            return false;
        }

        return !TextUtils.isEmpty(item.account_id);
    }

    /**
     * Any exception while asking the fragment counts as not being in call mode.
     */
    private boolean isOiCallMode() {
        try {
            GroupUserListFragment fragment = getFragment();
            return fragment.isOiCall();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isMyAccount(String accountId) {
        return App.getAccountId().equals(accountId);
    }

    public GroupUser getItem(int position) {
        GroupUser item = null;

        try {
            // A null list gives null, and an out-of-range position is caught and also gives null.
            item = items != null ? items.get(position) : null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return item;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // VIEW_TYPE_EMPTY is not matched in onCreateViewHolder, so it falls through to the member
        // row layout.
        if (items == null || items.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }

        if (position < 0) {
            return VIEW_TYPE_EMPTY;
        }

        int viewType = VIEW_TYPE_ITEM;

        try {
            GroupUser item = items.get(position);

            // Position 0 is always a member row, whatever its itemType is.
            if (position > 0) {
                if (item.itemType == 1) {
                    viewType = VIEW_TYPE_SEARCH;
                } else if (item.itemType == 2) {
                    viewType = VIEW_TYPE_MORE;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return viewType;
    }

    public int getResourceId(int attrId) {
        TypedValue typeValue = new TypedValue();
        // Resolves a theme attribute to the drawable resource it references in the current theme.
        context.getTheme().resolveAttribute(attrId, typeValue, true);
        return typeValue.resourceId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchViewHolder) {
            bindSearchHolder((SearchViewHolder) holder, position);
        } else if (holder instanceof MoreViewHolder) {
            bindMoreHolder((MoreViewHolder) holder, position);
        } else {
            // Any holder that is not search or more, including one made for VIEW_TYPE_EMPTY, is
            // bound as a member row.
            bindUserHolder((UserViewHolder) holder, position);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A view without a tag maps to -1, which getItem turns into null, so the click is ignored.
        int position = tag != null ? (int) tag : -1;
        GroupUser user = getItem(position);

        if (user == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.fl_contact_call_btn: {
                if (itemClickListener != null) {
                    itemClickListener.oiCallBtn(user);
                }
            }
            break;
            case R.id.ll_user_list:
            case R.id.v_profile_container: {
                if (itemClickListener != null) {
                    itemClickListener.showProfile(user);
                }
            }
            break;

            // Search and more rows register their whole itemView, whose id is not one of the cases
            // above, so they are dispatched by itemType instead.
            default: {
                if (user.itemType == 1) {
                    if (itemClickListener != null) {
                        itemClickListener.onClickSearch();
                    }
                } else if (user.itemType == 2) {
                    if (itemClickListener != null) {
                        itemClickListener.onClickMore();
                    }
                }
            }
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SEARCH) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_group_user, parent, false);
            return new SearchViewHolder(view);
        } else if (viewType == VIEW_TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_more_view, parent, false);
            return new MoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_organi_group_member, parent, false);
            return new UserViewHolder(view);
        }
    }

    public void setItems(List<GroupUser> list) {
        // Only the list reference is swapped; this method makes no notify call, so a redraw has to
        // be triggered elsewhere.
        this.items = list;
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView labelText;

        public MoreViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_label);
            itemView.setOnClickListener(GroupUserListAdapter.this);
        }
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(GroupUserListAdapter.this);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout profileContainer;
        public LinearLayout phoneNumberLayout;
        public RoundedImageView profilePic;
        public TextView nameText;
        public TextView phoneNumberText;
        public View moreView;
        public Button inviteButton;
        public FrameLayout callButtonLayout;
        public LinearLayout userLayout;

        public UserViewHolder(View itemView) {
            super(itemView);

            userLayout = itemView.findViewById(R.id.ll_user_list);
            profileContainer = itemView.findViewById(R.id.v_profile_container);
            profilePic = itemView.findViewById(R.id.ni_profile_pic);
            nameText = itemView.findViewById(R.id.name);
            phoneNumberText = itemView.findViewById(R.id.phone_number);
            moreView = itemView.findViewById(R.id.v_more);
            inviteButton = itemView.findViewById(R.id.btn_invite);
            callButtonLayout = itemView.findViewById(R.id.fl_contact_call_btn);
            phoneNumberLayout = itemView.findViewById(R.id.ll_phone_number);

            userLayout.setOnClickListener(GroupUserListAdapter.this);
            profileContainer.setOnClickListener(GroupUserListAdapter.this);
            callButtonLayout.setOnClickListener(GroupUserListAdapter.this);

            // Gives the whole member row the shared list selector as its pressed-state background.
            userLayout.setBackgroundResource(R.drawable.common_list_selector);
        }
    }
}
