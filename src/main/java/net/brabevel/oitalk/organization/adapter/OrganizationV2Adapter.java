/*
 * Shows a list of groups in a RecyclerView with three kinds of card: a plain group card (view type
 * 0), a shop card for groups whose isPlus() is true (type 1) and an invitation card (type 2).
 * getItemViewType picks the kind for each item, onCreateItemViewHolder inflates the matching
 * layout and holder, and onBindItemViewHolder dispatches on the holder's class to the bind method
 * for that kind. Group and shop binders store the row position in the tags of clickable views; the
 * adapter itself is their click listener and turns a tag back into an item for the
 * OnItemClickListener. The showGroupItems and showShopItems flags and the fragment's badge lookup
 * are state shared by every bind.
 */
package net.brabevel.oitalk.organization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.HeaderRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Label;
import net.brabevel.oitalk.api.model.License;
import net.brabevel.oitalk.organization.GroupPatternImages;
import net.brabevel.oitalk.organization.OrganizationListV2Fragment;

public class OrganizationV2Adapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, Group, Object> implements View.OnClickListener
{
    /**
     * Used for colors, integer resources and the inflater.
     */
    private final Context context;
    /**
     * Glide request manager that runs every asynchronous image load in this adapter.
     */
    private final RequestManager requestManager;
    /**
     * Source of the per-group badge dot; when null, hasBadge returns false and no dot is shown.
     */
    private final OrganizationListV2Fragment fragment;
    /**
     * Stays null until setOnItemClickListener; onClick calls it directly for tagged views, so it
     * must be set before such a row can be clicked.
     */
    private OnItemClickListener onItemClickListener = null;

    private final LayoutInflater inflater;
    /**
     * Both start true; when one is false, its binder sets the row container to GONE and returns
     * before filling any other view. A change takes effect on the next bind.
     */
    private boolean showGroupItems = true, showShopItems = true;

    public OrganizationV2Adapter(Context context, RequestManager requestManager, OrganizationListV2Fragment fragment) {
        this.context = context;
        this.requestManager = requestManager;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * An empty thumbUrl sets the category drawable at once. Otherwise Glide loads the same
     * category resource id, not the URL, with full disk caching and the default category image as
     * placeholder and error. Callers here pass "", so the direct path runs.
     */
    private void loadCategoryImage(String thumbUrl, String category, ImageView imageView) {
        if (TextUtils.isEmpty(thumbUrl)) {
            imageView.setImageResource(GroupPatternImages.getCategoryResId(category));
            return;
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        requestManager.load(GroupPatternImages.getCategoryResId(category))
                .apply(options)
                .placeholder(GroupPatternImages.getDefCategoryResId())
                .error(GroupPatternImages.getDefCategoryResId())
                .into(imageView);
    }

    /**
     * Same flow as loadCategoryImage, but resolves the large category drawable.
     */
    private void loadCategoryLargeImage(String thumbUrl, String category, ImageView imageView) {
        if (TextUtils.isEmpty(thumbUrl)) {
            imageView.setImageResource(GroupPatternImages.getCategoryLargeResId(category));
            return;
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        requestManager.load(GroupPatternImages.getCategoryLargeResId(category))
                .apply(options)
                .placeholder(GroupPatternImages.getDefCategoryResId())
                .error(GroupPatternImages.getDefCategoryResId())
                .into(imageView);
    }

    /**
     * Business-item icon by code; unlike the category loaders, a failed Glide load falls back to
     * the default BI image rather than the default category image.
     */
    private void loadIconBiImage(String thumbUrl, String category, ImageView imageView) {
        if (TextUtils.isEmpty(thumbUrl)) {
            imageView.setImageResource(GroupPatternImages.getIconBI(category));
            return;
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        requestManager.load(GroupPatternImages.getIconBI(category))
                .apply(options)
                .placeholder(GroupPatternImages.getDefCategoryResId())
                .error(GroupPatternImages.getDefBIResId())
                .into(imageView);
    }

    /**
     * A non-empty thumbUrl is fetched from the network as a bitmap and cached on disk, showing the
     * default pattern while loading or on error. An empty one shows the local pattern drawable for
     * patternName, which may itself be empty when the group has no photo.
     */
    private void displayPatternImage(String thumbUrl, String patternName, ImageView imageView) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            requestManager.asBitmap().load(thumbUrl)
                    .apply(options)
                    .placeholder(GroupPatternImages.getDefPatternResId())
                    .error(GroupPatternImages.getDefPatternResId())
                    .into(imageView);
        } else {
            imageView.setImageResource(GroupPatternImages.getPatternResId(patternName));
        }
    }

    /**
     * Visibility follows showGroupItems; the badge text is the global invitation count from
     * BadgeManager, so a count of 3 shows "3".
     */
    private void bindInvitation(VHInvitation holder, Group item, int position){
        holder.itemView.setVisibility(showGroupItems ? View.VISIBLE : View.GONE);
        int invCount = BadgeManager.getInstance().getGroupInvCount();
        holder.tvBadge.setText(Integer.toString(invCount));
    }

    private void bindGroupViewHolder(MyGroupViewHolder holder, Group item, int position) {

        holder.defLayout.setVisibility(showGroupItems ? View.VISIBLE : View.GONE);
        // The tag is the position onClick reads back to find the clicked item.
        holder.defLayout.setTag(position);
        // Set before the early return, so hidden rows also get the shop-mini or common background.
        holder.defLayout.setBackgroundResource(item.isShopTypeAndMiniEnabled()?R.drawable.shop_mini_round_rect_selector : R.drawable.common_round_rect_selector);
        if(!showGroupItems) return;

        holder.ivWaitingSign.setVisibility(item.isWaitingGroup?View.VISIBLE:View.GONE);
        holder.ivWaitingSign.setTag(position);
        // Expired when either the group license or the current user's membership reports expiry; a
        // null one counts as not expired.
        holder.rlExpirationView.setVisibility(isExpired(item.license, item.group_user)?View.VISIBLE:View.GONE);
        holder.rlExpirationView.setTag(position);
        holder.tvName.setText(getDisplayName(item.name));

        String thumbUrl = getThumbUrl(item);
        String patternName = getPatternName(item);
        displayPatternImage(thumbUrl, patternName, holder.ivBg);

        // Resets the category slots on each bind because holders are recycled and the branches
        // below change them.
        holder.mVCategoryRight.setVisibility(View.VISIBLE);
        holder.mVCategoryCenter.setVisibility(View.GONE);
        holder.vPlusRight.setVisibility(item.isPlus() ? View.VISIBLE : View.GONE);

        // Non-shop cards: with a thumbnail, the small category icon sits at the right over the
        // photo; without one, the large icon is centered and the right icon is hidden.
        if(!item.isShopTypeAndMiniEnabled()) {
            holder.vBottomContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            if (!TextUtils.isEmpty(getThumbUrl(item))) {
                loadCategoryImage("", item.category, holder.ivCategoryRight);
                holder.mVCategoryRight.setVisibility(View.VISIBLE);
                holder.ivCategoryRight.setVisibility(View.VISIBLE);
            } else {
                loadCategoryLargeImage("", item.category, holder.ivCategoryCenter);
                holder.mVCategoryCenter.setVisibility(View.VISIBLE);
                holder.ivCategoryRight.setVisibility(View.GONE);
            }
        }else {
            // Shop-mini cards hide the right category block; the center block stays hidden from
            // the reset above.
            holder.mVCategoryRight.setVisibility(View.GONE);

            holder.vBottomContainer.setBackgroundResource(R.drawable.shop_mini_bottom_rect_selector);
        }

        // Any exception from the badge lookup hides the dot instead of failing the bind.
        try {
            holder.vBadgePoint.setVisibility(hasBadge(item._id) ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            e.printStackTrace();
            holder.vBadgePoint.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a shop card from the group's sign labels, thumbnail and business-item icon, or only
     * hides it when showShopItems is false.
     */
    private void bindShopViewHolder(MyShopViewHolder holder, Group item, int position) {

        holder.vContainer.setVisibility(showShopItems? View.VISIBLE: View.GONE);
        holder.vContainer.setTag(position);
        if(!showShopItems) return;

        holder.rlWaitingSignShop.setVisibility(item.isWaitingGroup?View.VISIBLE:View.GONE);
        holder.rlWaitingSignShop.setTag(position);
        holder.rlExpirationView.setVisibility(isExpired(item.license, item.group_user)?View.VISIBLE:View.GONE);
        holder.rlExpirationView.setTag(position);

        // Resets the recycled text views: title, label and label1 visible and empty, label2 hidden
        // and empty. Label2 only reappears if a label with idx 3 is bound.
        holder.tvTitle.setVisibility(View.VISIBLE);
        setTextVisibility(holder.tvTitle, true);
        setTextVisibility(holder.tvLabel, true);
        setTextVisibility(holder.tvLabel1, true);
        setTextVisibility(holder.tvLabel2, false);

        // Loops i from 0 to size-1 and looks up the label whose idx equals i. For labels with idx
        // 0 and 3 only (size 2), i=0 binds idx 0, i=1 finds none, and idx 3 is never reached, so
        // label2 stays hidden.
        if (item.sign != null && item.sign.labels != null && !item.sign.labels.isEmpty()) {
            for (int i = 0; i < item.sign.labels.size(); i++) {
                Label infoLabel = findLabelByIndex(item.sign.labels, i);
                if (infoLabel == null) continue;

                switch (infoLabel.idx) {
                    case 0: //업체 정보 라벨
                        // For idx 0 the title shows the group's name, not the label's text.
                        holder.tvTitle.setText(item.getName());
                        break;
                    case 1: //키워드 1
                        bindLabel(holder.tvLabel, infoLabel);
                        break;
                    case 2: //키워드 2
                        bindLabel(holder.tvLabel1, infoLabel);
                        break;
                    case 3: //키워드 3
                        bindLabel(holder.tvLabel2, infoLabel);
                        break;
                }
            }
        } else {
            // With no sign labels the title falls back to the raw group name.
            holder.tvTitle.setText(item.name);
        }

        String thumbUrl = getThumbUrl(item);
        String patternName = getPatternName(item);
        displayPatternImage(thumbUrl, patternName, holder.ivThumbnail);

        // The BI icon shows only when business_item is non-empty; passing "" as thumbUrl sets the
        // drawable directly.
        if(!TextUtils.isEmpty(item.business_item)) {
            holder.ivIconBi.setVisibility(View.VISIBLE);
            loadIconBiImage("", getBusinessItem(item), holder.ivIconBi);
        }else
            holder.ivIconBi.setVisibility(View.GONE);

        try {
            holder.vBadgePoint.setVisibility(hasBadge(item._id) ? View.VISIBLE : View.GONE);
        }catch(Exception e){
            e.printStackTrace();
            holder.vBadgePoint.setVisibility(View.GONE);
        }
    }

    /**
     * Maps "l", "c" and "r" to left, center and right; any other code gives left, vertically
     * centered. A null code throws, which bindLabel's try block catches.
     */
    private int toGravity(String alignCode) {
        int result = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        if(alignCode.equals("l"))
            result = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        else if(alignCode.equals("c"))
            result = Gravity.CENTER;
        else if(alignCode.equals("r"))
            result = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        return result;
    }

    /**
     * Accepts what Color.parseColor accepts, such as "#FF0000" or "#80FF0000"; an unparsable
     * string such as "#12" yields white.
     */
    private int parseColorOrDefault(String htmlColorString) {
        int result = ContextCompat.getColor(context, R.color.white);
        try{
            result = Color.parseColor(htmlColorString);
        }catch(IllegalArgumentException iae) {
        }
        return result;
    }

    /**
     * Maps "l", "m" and "s" to sign_label_font_size_large, medium and small; any other code
     * returns defaultSize unchanged.
     */
    private int resolveFontSize(String sizeCode, int defaultSize) {
        int result = defaultSize;
        int sizeResId;
        if(sizeCode.equals("l"))
            sizeResId = R.integer.sign_label_font_size_large;
        else if(sizeCode.equals("m"))
            sizeResId = R.integer.sign_label_font_size_medium;
        else if(sizeCode.equals("s"))
            sizeResId = R.integer.sign_label_font_size_small;
        else
            return result;

        result = getIntegerRes(sizeResId);
        return result;
    }

    private String getBusinessItem(Group item) {
        return TextUtils.isEmpty(item.business_item) ? "" : item.business_item;
    }

    private int getIntegerRes(int id) {
        return this.context.getResources().getInteger(id);
    }

    /**
     * Returns the first label whose idx matches, so with duplicates the earlier one wins; returns
     * null for a null or empty list or no match.
     */
    private Label findLabelByIndex (List<Label> labels, int index) {
        Label result = null;
        if(labels != null && !labels.isEmpty())
            for(Label label: labels)
                if(label.idx == index) {
                    result = label;
                    break;
                }
        return result;
    }

    /**
     * Returns "" rather than null so callers can pass the result straight to the image helpers.
     */
    private String getPatternName(Group group) {
        String result = "";
        if(group.photo != null && !TextUtils.isEmpty(group.photo.getPatternName()))
            result = group.photo.getPatternName();

        return result;
    }

    private String getDisplayName(String name) {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Empty string when there is no photo or no thumbnail URL; displayPatternImage and
     * bindGroupViewHolder treat "" as "no thumbnail".
     */
    private String getThumbUrl(Group group) {
        String _id = null;

        if(group.photo != null && !TextUtils.isEmpty(group.photo.getThumbUrl()))
            _id = group.photo.getThumbUrl();

        return _id == null ? "" : _id;
    }

    private boolean hasBadge(String group_id) {
        return this.fragment != null ? this.fragment.isExistBadge(group_id) : false;
    }

    /**
     * Any exception from isPlus yields false, so such an item is typed as a plain group or
     * invitation card.
     */
    private boolean isPlusGroup(Group group) {
        try {
            return group.isPlus();
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private boolean isExpired(License license, GroupUser me) {
        return (license != null && license.isExpire()) || (me != null && me.isExpire());
    }

    /**
     * Also clears the text, so a recycled view never keeps the previous item's label; a null view,
     * from a layout without that id, is skipped.
     */
    private void setTextVisibility(TextView textView, boolean isVisible) {
        if (textView != null) {
            textView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            textView.setText("");
        }
    }

    /**
     * Shows the view even when the label or its text is null, leaving it empty.
     */
    private void bindLabel(TextView textView, Label label) {
        if (textView == null) return;
        textView.setVisibility(View.VISIBLE);

        if(label == null || label.text == null) {
            textView.setText("");
            return;
        }

        try{
            textView.setText(label.text);
            textView.setTextColor(parseColorOrDefault(label.color));
            // Size is in sp; with no usable size code, idx 0 labels default to the large size and
            // the others to the small one.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resolveFontSize(label.font_size, getIntegerRes(label.idx == 0 ? R.integer.sign_label_font_size_large:R.integer.sign_label_font_size_small)));
            textView.setGravity(toGravity(label.align));
            // Auto-links are either fully on (web, email, phone, map) or off, per label.
            textView.setAutoLinkMask(label.auto_link ? Linkify.ALL : 0);
        }catch(Exception e) {
            // An exception here leaves the attributes applied before it, such as text and color,
            // in place.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the group's own id when there is an item, so stable ids follow the group rather
        // than its position.
        Group item = getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks a position with no item. isPlus is checked first, so a plus group that is also
        // an invitation gets the shop card.
        Group item = getItem(position);
        if(item == null) return -1;
        return isPlusGroup(item) ? 1 : item.isInvitation() ? 2 : 0;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A failing getItem is logged and treated as no item, and nothing is bound.
        Group item = null;

        try {
            item = getItem(position);
        }catch(Exception e) {
            e.printStackTrace();
        }
        if(item == null) return;

        // Anything that is neither a group nor an invitation holder is cast to MyShopViewHolder.
        if(holder instanceof MyGroupViewHolder)
            bindGroupViewHolder((MyGroupViewHolder)holder, item, position);
        else if(holder instanceof VHInvitation)
            bindInvitation((VHInvitation)holder, item, position);
        else
            bindShopViewHolder((MyShopViewHolder)holder, item, position);
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position stored during bind; views without a tag or with a negative
        // one are ignored.
        int pos = -1;
        if(view.getTag() != null)
            pos = (Integer)view.getTag();

        if(pos < 0) return;

        // Expiration signs on either card report an expiry click; the waiting sign and the main
        // container report the item at the tagged position.
        switch (view.getId()) {
            case R.id.expiration_sign:
            case R.id.expiration_sign_sub:
                this.onItemClickListener.onClickExpiration();
                break;
            case R.id.waiting_sign:
            case R.id.ll_main_layout:
            case R.id.waiting_sign_sub:
            case R.id.v_container:
                this.onItemClickListener.onClick(getItem(pos));
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // A negative view type, from a position without an item, yields no holder.
        if(viewType < 0) return null;

        // Layout for view type 0; types 1 and 2 replace it below.
        int layoutId = R.layout.item_group_list_row; //viewType == 0

        if(viewType == 1)
            layoutId = R.layout.item_shop_list_row;
        else if(viewType == 2)
            layoutId = R.layout.layout_group_invitaion_card;

        View view = this.inflater.inflate(layoutId, parent, false);
        // The holder class must match the view type, since onBindItemViewHolder dispatches on the
        // holder's class.
        return viewType == 0 ? new MyGroupViewHolder(view) :
                viewType == 1 ? new MyShopViewHolder(view)
                : new VHInvitation(view);
    }

    @Override
    public void setItems(List<Group> newItems) {
        // Delegates to the header adapter; nothing else is refreshed here.
        super.setItems(newItems);
    }

    /**
     * Holds the group card's views; its constructor wires the main layout, waiting sign and
     * expiration sign to the adapter's onClick, skipping any view the layout lacks.
     */
    public class MyGroupViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout defLayout, ivWaitingSign, vBottomContainer, rlExpirationView;
        public TextView tvName;

        public RelativeLayout mVCategoryRight;
        public ImageView ivCategoryRight;
        public FrameLayout vPlusRight;

        public RelativeLayout mVCategoryCenter;
        public ImageView ivCategoryCenter;
        public RoundedImageView ivBg;
        public View vBadgePoint;

        public MyGroupViewHolder(View v)
        {
            super(v);

            defLayout = v.findViewById(R.id.ll_main_layout);
            ivBg = v.findViewById(R.id.ni_thumbnail);

            mVCategoryRight = v.findViewById(R.id.v_category);
            ivCategoryRight = v.findViewById(R.id.iv_icon_category);
            vPlusRight  = v.findViewById(R.id.v_plus);

            mVCategoryCenter = v.findViewById(R.id.v_category_center);
            ivCategoryCenter = v.findViewById(R.id.iv_icon_category1);
            tvName = v.findViewById(R.id.tv_meeting_name);
            vBadgePoint = v.findViewById(R.id.v_badge_point);

            ivWaitingSign = v.findViewById(R.id.waiting_sign);
            rlExpirationView = v.findViewById(R.id.expiration_sign);
            vBottomContainer = v.findViewById(R.id.v_bottom_container);
            if(defLayout != null)
                defLayout.setOnClickListener(OrganizationV2Adapter.this);
            if(ivWaitingSign != null)
                ivWaitingSign.setOnClickListener(OrganizationV2Adapter.this);
            if(rlExpirationView != null)
                rlExpirationView.setOnClickListener(OrganizationV2Adapter.this);
        }
    }

    /**
     * Holds the shop card's views; the container, waiting sign and expiration sign are wired to
     * the adapter's onClick when present.
     */
    public class MyShopViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout vContainer = null;
        private RoundedImageView ivThumbnail = null;
        private TextView tvTitle = null, tvLabel = null, tvLabel1 = null, tvLabel2 = null, tvBadge = null;
        public View vBadgePoint = null;
        public ImageView ivIconBi = null;
        public RelativeLayout rlWaitingSignShop = null , rlExpirationView = null;

        public MyShopViewHolder(View v)
        {
            super(v);

            vContainer = v.findViewById(R.id.v_container);
            ivThumbnail = v.findViewById(R.id.ni_thumbnail);
            tvTitle = v.findViewById(R.id.tv_title);
            tvLabel = v.findViewById(R.id.tv_label);
            tvLabel1 = v.findViewById(R.id.tv_label1);
            tvLabel2 = v.findViewById(R.id.tv_label2);
            tvBadge =  v.findViewById(R.id.tv_badge);
            vBadgePoint = v.findViewById(R.id.v_badge_point);
            ivIconBi = v.findViewById(R.id.iv_icon_bi);
            rlWaitingSignShop = v.findViewById(R.id.waiting_sign_sub);
            rlExpirationView = v.findViewById(R.id.expiration_sign_sub);
            if(vContainer != null)
                vContainer.setOnClickListener(OrganizationV2Adapter.this);
            if(rlWaitingSignShop != null)
                rlWaitingSignShop.setOnClickListener(OrganizationV2Adapter.this);
            if(rlExpirationView != null)
                rlExpirationView.setOnClickListener(OrganizationV2Adapter.this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Only stores the flags; the list must be rebound, for example via a notify call, before rows
     * change.
     */
    public void setShowItems(boolean group, boolean shop){
        this.showGroupItems = group;
        this.showShopItems = shop;
    }

    /**
     * The whole invitation card is clickable and, when a listener is set, reports the item at
     * position 0 instead of using a view tag.
     */
    public class VHInvitation extends RecyclerView.ViewHolder {
        public TextView tvBadge;
        public VHInvitation(@NonNull View v) {
            super(v);
            tvBadge = v.findViewById(R.id.tv_badge);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null)
                        onItemClickListener.onClick(getItem(0));
                }
            });
        }
    }

    /**
     * Receives the clicked group, or a signal that an expiration sign was tapped.
     */
    public interface OnItemClickListener {
        void onClick(Group group);
        void onClickExpiration();
    }
}
