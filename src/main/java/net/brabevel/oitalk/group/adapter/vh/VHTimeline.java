/*
 * Supplies the timeline hooks of BaseTimelineViewHolder: creator name and photo from the group
 * profile with fallbacks, more and share visibility, whether the board type label shows, and a way
 * to ask the adapter to refresh every row. onBind stores the creator's GroupUser and the current
 * font size before calling the base bind, so any hooks it calls use this post's data.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.activity.base.OnBaseAdapterListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;

public class VHTimeline extends BaseTimelineViewHolder {
    private GroupUser groupUser;
    /**
     * Fixed per holder at construction and returned by isTypeVisible.
     */
    private boolean typeVisible;
    private OnBaseAdapterListener adapterListener;

    public VHTimeline(View view, OnArticleRecyclerItemClickListener listener, GlideRequest<Drawable> request, int fontSize, boolean typeVisible, OnBaseAdapterListener adapterListener) {
        super(view, listener, request, fontSize);
        this.typeVisible = typeVisible;
        this.adapterListener = adapterListener;
    }

    private GroupUser getGroupUser(String groupId, String accountId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accountId);
    }

    /**
     * Uses the group user cached by onBind; a missing user or a blank name yields default_value.
     */
    @Override
    public String getName(String default_value) {
        String temp = groupUser != null ? groupUser.getName() : "";
        return !Utils.isEmpty(temp) ? temp : default_value;
    }

    @Override
    public String getPhotoThumbUrl(String default_value) {
        String temp = groupUser != null ? groupUser.getThumbUrl() : "";
        return !Utils.isEmpty(temp) ? temp : default_value;
    }

    @Override
    public boolean isIndividualMessage(Timeline data) {
        return false;
    }

    @Override
    public boolean isMoreButtonVisible(Timeline data) {
        // The more button shows for group admins, any department admin, or the post's creator.
        Group group = GroupDB.getInstance().get(data.group_id);
        return (group != null && group.isAdmin())
                ||
                (group != null && group.isDepartmentAdamin())
                ||
                data.isCreator()
                ;
    }

    @Override
    public boolean isShareButtonVisible(Timeline data) {
        Group group = GroupDB.getInstance().get(data.group_id);
        // Share is off for groups that disable open articles, otherwise shown only for opened
        // posts; security is not checked here.
        if (group != null && group.isNotUseOpenArticle()) {
            return false;
        }
        return data.opened;
    }

    @Override
    public boolean isTypeVisible() {
        return typeVisible;
    }

    @Override
    public void onBind(Timeline data, @NonNull List<Object> payload) {
        groupUser = getGroupUser(data.group_id, data.creator_id);
        fontSize =  PreferenceUtil.getInstance().getFontSize();

        super.onBind(data, payload);
    }

    /**
     * Forwards a whole-list refresh to the adapter listener; without one the request is dropped.
     */
    @Override
    public void onNotifyDataSetChanged() {
        if (adapterListener != null) {
            adapterListener.onNotifyDataSetChanged();
        }
    }
}
