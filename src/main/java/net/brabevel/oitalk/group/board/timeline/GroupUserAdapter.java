/*
 * Binds a list of GroupUser records to rows that show a profile thumbnail, a name and an optional
 * manager badge. Callers supply sparse position sets: rows in topSpacingPositions show a top
 * spacer, and rows in bottomSpacePositions show a bottom gap whose height depends on whether the
 * row is last. Only the first badgeLimit rows can get a badge, and the admin flag is checked
 * before department_admin. Each row stores its position as a view tag, which the holder's click
 * handler reads back to report the user. setItems replaces data without notifying, so callers
 * refresh the view themselves.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;

public class GroupUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context=null;
    private List<GroupUser> users=null;
    private OnItemClickListener itemClickListener=null;

    /**
     * Either set may be null, which means no row gets that spacing.
     */
    private SparseBooleanArray topSpacingPositions=null;
    private SparseBooleanArray bottomSpacePositions=null;

    private int bottomHeight=0;
    private int smallBottomHeight=0;
    private int badgeLimit=0;

    public GroupUserAdapter(Context context, List<GroupUser> users, SparseBooleanArray topSpacingPositions, SparseBooleanArray bottomSpacePositions, int badgeLimit, OnItemClickListener itemClickListener) {
        this.context = context;
        this.users = users;
        this.topSpacingPositions = topSpacingPositions;
        this.bottomSpacePositions = bottomSpacePositions;
        this.badgeLimit = badgeLimit;

        this.itemClickListener = itemClickListener;

        // Pixel sizes are read once: bottomHeight is used for gaps inside the list,
        // smallBottomHeight for a gap after the last row.
        bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.group_user_item_btm_h);
        smallBottomHeight = this.context.getResources().getDimensionPixelSize(R.dimen.group_user_item_btm_small_h);
    }

    /**
     * An empty or null URL loads the bundled default drawable instead; that drawable is also the
     * placeholder and the error image. Loader exceptions are printed and swallowed.
     */
    private void loadProfileImage(String photoUrl, RoundedImageView profileImage) {

        try {
            if (!TextUtils.isEmpty(photoUrl)) {
               
                    PicassoImageLoader.loadImage(photoUrl, profileImage, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
             
            } else {
                
                    PicassoImageLoader.loadImage(R.drawable.oitalk_profile_01_install, profileImage, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindUserView(UserViewHolder viewHolder, int position) {
        GroupUser user = getItem(position);
        if (user == null) return;

        loadProfileImage(getPhotoUrl(user.photo), viewHolder.profileImage);
        // Example with badgeLimit 3: rows 0 to 2 may show a badge, while row 3 onward passes -1,
        // which hides the icon.
        loadIcon(viewHolder.iconImage, (position < badgeLimit) ? getBadgeResId(user) : -1);


        viewHolder.nameText.setText(user.getName());

        // Both spacers are reset first because holders are recycled; a row that once had spacing
        // would otherwise keep it.
        viewHolder.topSpacing.setVisibility(View.GONE);
        viewHolder.bottomSpaceLayout.setVisibility(View.GONE);
        if (topSpacingPositions != null && topSpacingPositions.get(position)) {
            viewHolder.topSpacing.setVisibility(View.VISIBLE);
        }


        if (bottomSpacePositions != null && bottomSpacePositions.get(position)) {
            viewHolder.bottomSpaceLayout.setVisibility(View.VISIBLE);
            viewHolder.bottomSpacing.setVisibility(View.GONE);
            // Example with 10 items: a marked row at position 4 gets bottomHeight and shows
            // bottomSpacing, while a marked row at position 9 gets smallBottomHeight and
            // bottomSpacing stays hidden.
            setBottomHeight(viewHolder.bottomSpaceLayout, (position < getItemCount() - 1) ? bottomHeight : smallBottomHeight);

            if (position < getItemCount() - 1) viewHolder.bottomSpacing.setVisibility(View.VISIBLE);
        }

        // The tag is rewritten on every bind, so a recycled view reports its current position when
        // clicked.
        viewHolder.itemView.setTag(position);
    }



    private void loadIcon(ImageView iv, int resId) {
        // -1 acts as the no-badge value and hides the icon; any non-negative resource id shows and
        // loads it.
        iv.setVisibility((resId < 0) ? View.GONE : View.VISIBLE);
        if (resId > -1) PicassoImageLoader.loadImage(resId, iv);
    }

    private int getBadgeResId(GroupUser user) {
        if (user == null) return -1;

        // A user with both flags gets the main manager badge.
        if (isAdmin(user)) return R.drawable.img_board_main_manager;
        else if (isDepartmentAdmin(user)) return R.drawable.img_board_sub_manager;
        else return -1;
    }


    /**
     * Returns null rather than throwing for a null or empty list, a negative position or a
     * position past the end; the last case is caught and printed.
     */
    public GroupUser getItem(int position) {
        if (users == null || users.isEmpty() || position < 0)
            return null;
        try {
            return users.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getPhotoUrl(Photo photo) {
        // A missing photo maps to an empty string, which loadProfileImage turns into the default
        // drawable.
        return (photo == null) ? "" : photo.getThumbUrl();
    }

    private boolean isAdmin(GroupUser user) {
        return (user == null) ? false : user.admin;
    }

    private boolean isDepartmentAdmin(GroupUser user) {
        return (user == null) ? false : user.department_admin;
    }

    @Override
    public int getItemCount() {
        return (users == null) ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        // There is one view type, so every holder created here is a UserViewHolder and the cast
        // holds.
        bindUserView((UserViewHolder) viewHolder, position);
    }

    private void setBottomHeight(RelativeLayout layout, int height) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).height = height;
        layout.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_user, viewGroup, false);
        return new UserViewHolder(view);
    }

    /**
     * Holds the given sets by reference and does not call notifyDataSetChanged.
     */
    public void setItems(List<GroupUser> users, SparseBooleanArray topSpacingPositions, SparseBooleanArray bottomSpacePositions, int badgeLimit) {
        this.users = users;
        this.topSpacingPositions = topSpacingPositions;
        this.bottomSpacePositions = bottomSpacePositions;
        this.badgeLimit = badgeLimit;
    }


    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View topSpacing;
        public RoundedImageView profileImage;
        public ImageView iconImage;
        public TextView nameText;
        public RelativeLayout bottomSpaceLayout;
        public View bottomSpacing;

        public UserViewHolder(View view) {
            super(view);

            topSpacing = view.findViewById(R.id.v_top_spacing);
            profileImage = view.findViewById(R.id.iv_profile);
            iconImage = view.findViewById(R.id.iv_icon);
            nameText = view.findViewById(R.id.tv_name);
            bottomSpaceLayout = view.findViewById(R.id.v_bottom_section_space);
            bottomSpacing = view.findViewById(R.id.v_btm_space);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row with no tag gives -1 and the click is ignored; getItem can still return null
            // if the list shrank after binding.
            int position = (view.getTag() != null) ? (Integer) view.getTag() : -1;
            if (itemClickListener != null && position > -1) itemClickListener.onItemClick(getItem(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GroupUser user);
    }

}
