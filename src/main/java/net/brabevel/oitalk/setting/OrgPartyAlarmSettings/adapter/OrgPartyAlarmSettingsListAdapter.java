/*
 * Adapts section titles and their Group or Party children into an expandable list, with each row
 * showing an avatar and a name. Children come from orgMap or partyMap, both keyed by the section
 * title string. Position 0 may be either kind: getChild, getChildrenCount and getChildView test
 * whether the title at position 0 is a key of orgMap, and any later position is read from
 * partyMap. Row taps are forwarded through onClickListener with a Group and null, or null and a
 * Party. The titles list and maps are held by reference, so changes made by the owner show up
 * after notifyDataSetChanged.
 */
package net.brabevel.oitalk.setting.OrgPartyAlarmSettings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class OrgPartyAlarmSettingsListAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {

    // [S] Variables
    private Context context = null;
    private LayoutInflater inflater = null;

    private List<String> groupTitles = null;

    /**
     * Both maps are looked up with titles from groupTitles; a title missing from a map means that
     * section is not of that kind.
     */
    private Map<String, List<Group>> orgMap = null;
    private Map<String, List<Party>> partyMap = null;

    /**
     * Receives row taps; called from every bound child's container listener without a null check.
     */
    private onClickListener clickListener = null;
    // [E] Variables


    // [S] Custom Methods
    public interface onClickListener {
        /**
         * Called with either a Group or a Party, the other argument null.
         */
        void startActivity(Group organization, Party parties);
    }
    // [E] Custom Methods


    // [S] Common Lifecycle Methods

    public OrgPartyAlarmSettingsListAdapter(Context context, List<String> groupTitles, Map<String, List<Group>> orgMap, Map<String, List<Party>> partyMap, onClickListener clickListener) {
        this.context = context;
        // Created once from the constructor's context and reused for every header and row
        // inflation.
        this.inflater = LayoutInflater.from(context);

        this.groupTitles = groupTitles;

        this.orgMap = orgMap;
        this.partyMap = partyMap;

        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {

    }
    // [E] Common Lifecycle Methods


    // [S] Private Methods
    private void loadImage(boolean isOrg, String photoUrl, String defaultPhoto, ImageView avatar) {
        // A non-empty photo URL is loaded remotely; otherwise a bundled pattern image is chosen by
        // pattern name, with the exclamation-mark drawable shown if that load fails.
        RequestBuilder<Drawable> builder = (!TextUtils.isEmpty(photoUrl))
                ? Glide.with(context).load(photoUrl)
                : Glide.with(context).load(GroupPatternImages.getPatternResId(defaultPhoto)).error(R.drawable.icon_exclamationmark);
        builder.into(avatar);
    }

    private void bindChildView(int gropPosition, ItemViewHolder vh, Group groups, Party parties) {

        if (vh != null) {
            // 1. 이미지 로드
            // 2. 이름 설정
            if (groups != null) {
                loadImage(true, groups.photo.getThumbUrl(), groups.photo.pattern_name, vh.avatar);
                vh.nameText.setText(groups.getName());
            } else if (parties != null) {
                loadImage(false, parties.photo.getThumbUrl(), parties.photo.pattern_name, vh.avatar);
                vh.nameText.setText(parties.getName());
            }

            // 3. 클릭 시 상세페이지 이동
            vh.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A Group is forwarded only for section 0 with a non-null group; every other
                    // case forwards the party side.
                    if (gropPosition == 0 && groups != null) {
                        clickListener.startActivity(groups, null);
                    } else {
                        clickListener.startActivity(null, parties);
                    }
                }
            });
        }
    }

    private ItemViewHolder createChildHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();

        holder.container = convertView.findViewById(R.id.rl_list);
        holder.avatar = convertView.findViewById(R.id.iv_org_img);
        holder.nameText = convertView.findViewById(R.id.tv_group_name);

        return holder;
    }

    private View createChildView(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.layout_org_party_list, parent, false);
        // The holder is stored as the view's tag so recycled rows skip the findViewById lookups.
        convertView.setTag(createChildHolder(convertView));

        return convertView;
    }

    private View createGroupView(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.layout_org_party_section, parent, false);
        SectionViewHolder holder = new SectionViewHolder();

        holder.titleText = convertView.findViewById(R.id.tv_title);

        convertView.setTag(holder);

        return convertView;
    }
    // [E] Private Methods


    // [S] Item View Holder
    class ItemViewHolder {
        public RelativeLayout container;

        public RoundedImageView avatar;

        public TextView nameText;
    }

    class SectionViewHolder {
        public TextView titleText;
    }
    // [E] Item View Holder


    // [S] BaseExpandableListAdapter Methods
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        try {
            // Example: titles ["my org", "my party"] read section 0 from orgMap; titles ["my
            // party"] find no org key and fall through to partyMap.
            if (groupPosition == 0) {
                if (orgMap != null && orgMap.containsKey(groupTitles.get(groupPosition))) {
                    return orgMap != null ? orgMap.get(groupTitles.get(groupPosition)).get(childPosition) : null;
                } else if (partyMap != null && partyMap.containsKey(groupTitles.get(groupPosition))) {
                    return partyMap != null ? partyMap.get(groupTitles.get(groupPosition)).get(childPosition) : null;
                }
            } else {
                // Any section after the first is treated as parties.
                return partyMap != null ? partyMap.get(groupTitles.get(groupPosition)).get(childPosition) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached when the title at position 0 is a key of neither map.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createChildView(parent);
        }

        ItemViewHolder vh = (ItemViewHolder) convertView.getTag();
        // The same org-key test decides the type: when it holds, the child is cast to Group and
        // parties stays null; otherwise it is cast to Party.
        Group groups = (groupPosition == 0 && orgMap != null && orgMap.containsKey(groupTitles.get(groupPosition))) ? (Group) getChild(groupPosition, childPosition) : null;
        Party parties = (groupPosition == 0 && orgMap != null && orgMap.containsKey(groupTitles.get(groupPosition))) ? null : (Party) getChild(groupPosition, childPosition);

        bindChildView(groupPosition, vh, groups, parties);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            if (groupPosition == 0) {
                if (orgMap != null && orgMap.containsKey(groupTitles.get(groupPosition))) {
                    return orgMap.get(groupTitles.get(groupPosition)).size();
                } else if (partyMap != null && partyMap.containsKey(groupTitles.get(groupPosition))) {
                    return partyMap.get(groupTitles.get(groupPosition)).size();
                }
            } else {
                // Later sections count partyMap entries, returning 0 if the title is not a key
                // there.
                return (partyMap != null && partyMap.containsKey(groupTitles.get(groupPosition))) ? partyMap.get(groupTitles.get(groupPosition)).size() : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        try {
            // An out-of-range position returns null instead of throwing, leaving the header text
            // empty.
            return groupTitles != null ? groupTitles.get(groupPosition) : null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return groupTitles != null ? groupTitles.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createGroupView(parent);
        }

        SectionViewHolder vh = (SectionViewHolder) convertView.getTag();
        String title = getGroup(groupPosition);

        if (vh != null) {
            vh.titleText.setText(title);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that shift when sections are added or removed, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; taps are handled by each row's container
        // listener instead.
        return false;
    }
    // [E] BaseExpandableListAdapter Methods


    // [S] Setter
    public void setOrgItems(Map<String, List<Group>> orgMap) {
        // Only replaces the reference; the caller must notify the adapter afterwards for the list
        // to redraw.
        this.orgMap = orgMap;
    }

    public void setPartiesItems(Map<String, List<Party>> partyMap) {
        this.partyMap = partyMap;
    }
    // [E] Setter

}
