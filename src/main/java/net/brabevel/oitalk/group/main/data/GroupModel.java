/*
 * Gives group main components a null-safe view of the current group by delegating each call to the
 * GDInfo the listener returns. GDInfo is fetched anew on every call, so results follow whatever
 * instance the listener holds at that moment. When the listener or its GDInfo is null, each method
 * returns a fixed default such as "", 0, -1 or false. After uninit drops the listener, every
 * method returns those defaults and setGroupUserCount does nothing.
 */
package net.brabevel.oitalk.group.main.data;

import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.main.OnGroupMainListener;

public class GroupModel {

    /**
     * One minute in milliseconds: 1000 * 60 = 60000.
     */
    public static final int DATA_SYNC_MILLIS = 1000 * 60;

    private OnGroupMainListener listener = null;

    public GroupModel(OnGroupMainListener listener) {
        this.listener = listener;
    }

    public GDInfo getGDInfo() {
        return listener != null ? listener.getGDInfo() : null;
    }

    public Group getGroup() {
        return getGDInfo() != null ? getGDInfo().getGroup() : null;
    }

    public String getGroupId() {
        return getGDInfo() != null ? getGDInfo().getGroupId() : "";
    }

    public String getGroupName() {
        return getGDInfo() != null ? getGDInfo().getGroupName() : "";
    }

    public int getGroupUserCount() {
        return getGDInfo() != null ? getGDInfo().getGroupUserCount() : 0;
    }

    public String getGroupUserId() {
        return getGDInfo() != null ? getGDInfo().getGroupUserId() : "";
    }

    public int getOicallRemainingSec() {
        return getGDInfo() != null ? getGDInfo().getOicallRemainingSec() : 0;
    }

    public OnGroupMainListener getOnGroupMainListener() {
        return listener;
    }

    /**
     * -1 matches GDInfo's no-group default, so isCanNotSee below stays false when nothing is
     * loaded.
     */
    public int getUserPolicyShownOrg() {
        return getGDInfo() != null ? getGDInfo().getUserPolicyShownOrg() : -1;
    }

    public boolean isAdmin() {
        return getGDInfo() != null && getGDInfo().isAdmin();
    }

    public boolean isCanNotSee() {
        return getUserPolicyShownOrg() == 0;
    }

    public boolean isDepartmentAdmin() {
        return getGDInfo() != null && getGDInfo().isDepartmentAdmin();
    }

    public boolean isDisableLiveChat() {
        return getGDInfo() != null ? getGDInfo().isDisableLiveChat() : false;
    }

    public boolean isEqualGroup(String groupId) {
        return getGDInfo() != null ? getGDInfo().isEqual(groupId) : false;
    }

    public boolean isGuest() {
        return getGDInfo() != null ? getGDInfo().isGuest() : false;
    }

    public boolean isHideMobiPhone() {
        return getGDInfo() != null ? getGDInfo().isHideMobiPhone() : false;
    }

    public boolean isNotUseOpenArticle() {
        return getGDInfo() != null ? getGDInfo().isNotUseOpenArticle() : false;
    }

    public boolean isNotUserNorCategory() {
        return getGDInfo() != null ? getGDInfo().isNotUseNorCategory() : false;
    }

    public boolean isOicallEnabled() {
        return getGDInfo() != null ? getGDInfo().isOicallEnabled() : false;
    }

    public boolean isParkingPhoneUsed() {
        return getGDInfo() != null ? getGDInfo().isParkingPhoneUsed() : false;
    }

    public boolean isPlus() {
        return getGDInfo() != null ? getGDInfo().isPlus() : false;
    }

    /**
     * Returns false when there is no GDInfo, whereas GDInfo.isReadOnly returns true when it has no
     * group loaded.
     */
    public boolean isReadOnly() {
        return getGDInfo() != null ? getGDInfo().isReadOnly() : false;
    }

    public void setGroupUserCount(int count) {
        // Without a GDInfo the count is dropped silently.
        if (getGDInfo() == null) return;
        getGDInfo().setGroupUserCount(count);
    }

    public void uninit() {
        listener = null;
    }

}
