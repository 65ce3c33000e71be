/*
 * Provides the same hooks as the plain notice holder, but for secure notices: the creator's
 * group-profile name and photo with fallbacks, no individual-message marking, no share button, and
 * a more button for group or department admins only. onBind caches the creator's GroupUser and the
 * font size before the base bind runs.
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

public class VHNoticeSec extends BaseNoticeViewHoler {

    private GroupUser groupUser;

    public VHNoticeSec(View view, OnArticleRecyclerItemClickListener listener, GlideRequest<Drawable> request, int fontSize) {
        super(view, listener, request, fontSize);
    }

    private GroupUser getGroupUser(String groupId, String accountId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accountId);
    }

    @Override
    public String getName(String default_value) {
        // An empty or missing group-user value falls back to default_value.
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
        return false;
    }

    @Override
    public boolean isMoreButtonVisible(Notice data) {
        Group group = GroupDB.getInstance().get(data.group_id);
        // Unlike plain notices, department admins see the button whatever the target, and the
        // creator alone does not.
        return (group != null && group.isAdmin())
                ||
                (group != null && group.isDepartmentAdamin())
                ;
    }

    @Override
    public boolean isShareButtonVisible(Notice data) {
        return false;
    }

    @Override
    public void onBind(Notice data, @NonNull List<Object> payload) {
        groupUser = getGroupUser(data.group_id, data.creator_id);
        // The font size is refreshed from preferences on each bind. groupUser is set first so the
        // name and photo hooks read this notice's creator.
        fontSize =  PreferenceUtil.getInstance().getFontSize();

        super.onBind(data, payload);
    }
}
