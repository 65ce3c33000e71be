/*
 * Supplies the notice-specific hooks of BaseNoticeViewHoler: the creator's group-profile name and
 * photo with fallbacks, whether the notice is an individual message, and who sees the more and
 * share buttons. onBind caches the creator's GroupUser and the current font size before delegating
 * to the base bind, so these hooks read this item's data.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.DepartmentData;

public class VHNotice extends BaseNoticeViewHoler {

    private GroupUser groupUser;

    public VHNotice(View view, OnArticleRecyclerItemClickListener listener, GlideRequest<Drawable> request, int fontSize) {
        super(view, listener, request, fontSize);
    }

    private GroupUser getGroupUser(String groupId, String accountId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accountId);
    }

    /**
     * Falls back to default_value when no group user was found or its name is blank;
     * getPhotoThumbUrl does the same for the photo.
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
    public boolean isIndividualMessage(Notice data) {
        return data.messaging != null && data.messaging.individual;
    }

    @Override
    public boolean isMoreButtonVisible(Notice data) {
        // The more button shows for group admins, for department admins whose own departments
        // include the notice target, and for the creator.
        Group group = GroupDB.getInstance().get(data.group_id);
        return (group != null && group.isAdmin())
                ||
                (group != null && group.isDepartmentAdamin() && DepartmentData.getInstance().isOwnDeptContains(data.target))
                ||
                data.isCreator()
                ;
    }

    @Override
    public boolean isShareButtonVisible(Notice data) {
        Group group = GroupDB.getInstance().get(data.group_id);
        // Groups that disable open articles never show share; otherwise only opened notices
        // without a security type do.
        if (group != null && group.isNotUseOpenArticle()) {
            return false;
        }
        return data.opened && ( data.sec == null || Utils.isEmpty(data.sec.type));
    }

    @Override
    public void onBind(Notice data, @NonNull List<Object> payload) {
        groupUser = getGroupUser(data.group_id, data.creator_id);
        // The font size is re-read on every bind, so a change in preferences reaches recycled rows
        // and replaces the constructor value.
        fontSize =  PreferenceUtil.getInstance().getFontSize();

        super.onBind(data, payload);
    }
}
