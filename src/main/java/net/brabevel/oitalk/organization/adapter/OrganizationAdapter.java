/*
 * Feeds a list of groups to an AdapterView. getView reuses or inflates a row and keeps the row's
 * views in a GroupViewHolder stored as its tag, and bindGroupView fills in the group name, the
 * pattern image and the category icon. getCount and getItem read the groups field rather than
 * ArrayAdapter's own list, so setItems changes what is shown. A position out of range gives a null
 * item, and that row is returned without being bound.
 */
package net.brabevel.oitalk.organization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.organization.GroupPatternImages;

/**
 * 조직도 리스트용 어댑터
 */
public class OrganizationAdapter extends ArrayAdapter<Group> {
    private Context context;
    /**
     * Read by getCount and getItem and replaced by setItems; the list handed to the superclass
     * stays the one given to the constructor.
     */
    private List<Group> groups;
    private LayoutInflater inflater;

    public OrganizationAdapter(Context context, int resource, List<Group> groups) {
        super(context, resource, groups);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    /**
     * Both category loaders pass PicassoImageLoader the group's category drawable from
     * GroupPatternImages, the normal one here and the large one below, with the default category
     * resource as the last argument.
     */
    private void loadCategoryImage(String url, String category, ImageView iv) {
        PicassoImageLoader.loadImage(url, GroupPatternImages.getCategoryResId(category), iv, GroupPatternImages.getDefCategoryResId());
    }

    private void loadLargeCategoryImage(String url, String category, ImageView iv) {
        PicassoImageLoader.loadImage(url, GroupPatternImages.getCategoryLargeResId(category), iv, GroupPatternImages.getDefCategoryResId());
    }

    /**
     * Glide shows the drawable for the group's pattern while the photo loads, and the default
     * pattern if loading fails.
     */
    private void loadPatternImage(String url, String pattern, ImageView iv) {
        Glide.with(context)
                .load(url)
                .placeholder(GroupPatternImages.getPatternResId(pattern))
                .error(GroupPatternImages.getDefPatternResId())
                .into(iv);
    }

    /**
     * The category layouts are reset on each bind because rows are reused. With a photo url, the
     * small icon shows in categoryLayout; without one, the large icon shows in the center layout
     * and the small icon is hidden. The plus layout shows only for groups where isPlus is true.
     */
    private void bindGroupView(GroupViewHolder viewHolder, final Group group, int position) {
        viewHolder.meetingName.setText(nameOrEmpty(group.name));
        loadPatternImage(getThumbUrl(group), getPatternName(group), viewHolder.thumbnail);
        // category
        viewHolder.categoryLayout.setVisibility(View.VISIBLE);
        viewHolder.categoryCenterLayout.setVisibility(View.GONE);
        viewHolder.plusLayout.setVisibility(group.isPlus() ? View.VISIBLE : View.GONE);
        // Uses the same url that was passed to loadPatternImage; an empty one means the group has
        // no photo.
        boolean photo = !TextUtils.isEmpty(getThumbUrl(group));
        String category = group.category;
        if (photo) {
            loadCategoryImage("", category, viewHolder.categoryIcon);
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            viewHolder.categoryIcon.setVisibility(View.VISIBLE);
        } else {
            loadLargeCategoryImage("", category, viewHolder.categoryIcon1);
            viewHolder.categoryCenterLayout.setVisibility(View.VISIBLE);
            viewHolder.categoryIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string, never null, when the group has no photo or no pattern name;
     * getThumbUrl below follows the same rule.
     */
    private String getPatternName(Group group) {
        return group.photo != null && !TextUtils.isEmpty(group.photo.getPatternName()) ? group.photo.getPatternName() : "";
    }

    private String nameOrEmpty(String name) {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    private String getThumbUrl(Group group) {
        return group.photo != null && !TextUtils.isEmpty(group.photo.getThumbUrl()) ? group.photo.getThumbUrl() : "";
    }

    private GroupViewHolder createViewHolder(View row) {
        GroupViewHolder vh = new GroupViewHolder();
        vh.mainLayout = (LinearLayout)row.findViewById(R.id.ll_main_layout);
        vh.thumbnail = (RoundedImageView)row.findViewById(R.id.ni_thumbnail);
        vh.categoryLayout = (RelativeLayout)row.findViewById(R.id.v_category);
        vh.categoryIcon = (ImageView)row.findViewById(R.id.iv_icon_category);
        vh.plusLayout = (FrameLayout)row.findViewById(R.id.v_plus);
        vh.categoryCenterLayout = (RelativeLayout)row.findViewById(R.id.v_category_center);
        vh.categoryIcon1 = (ImageView)row.findViewById(R.id.iv_icon_category1);
        vh.meetingName = (TextView)row.findViewById(R.id.tv_meeting_name);
        return vh;
    }

    /**
     * The holder is kept as the row's tag so that getView can reuse it when the row comes back as
     * convertView.
     */
    private View inflateRow(ViewGroup parent) {
        View row = inflater.inflate(R.layout.item_group_list_row, parent, false);
        row.setTag(createViewHolder(row));
        return row;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Group getItem(int position) {
        Group result = null;
        // Returns null for a negative position, a position past the end or a null list; getView
        // then skips binding.
        if (position < 0 || position > getCount() - 1 || groups == null) {
            // puts condition that prevents NPE
            result = null;
        } else {
            result = groups.get(position);
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView ;
        if (row == null) row = inflateRow(parent);
        GroupViewHolder vh = (GroupViewHolder)row.getTag();
        final Group item = getItem(position);
        if (vh != null && item != null) bindGroupView(vh, item, position);
        return row;
    }

    public void setItems(List<Group> Groups) {
        this.groups = Groups;
    }

    /**
     * Filled once for each inflated row by createViewHolder and read back from the row's tag in
     * getView.
     */
    private class GroupViewHolder {
        public LinearLayout mainLayout;           // 조직도 아이템의 메인 레이아웃
        public RoundedImageView thumbnail;        // 미팅사진
        public RelativeLayout categoryLayout;         // 카테고리명 위치 잡아주는 레이아웃
        public ImageView categoryIcon;            // 카테고리 이름(아이콘 표시)
        public FrameLayout plusLayout;              // 유료
        public RelativeLayout categoryCenterLayout;             // 미팅사진 없을 경우 중앙
        public ImageView categoryIcon1;
        public TextView meetingName;    // 미팅명(제목)
    }
}
