package net.brabevel.oitalk.activity.badge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.model.Group;

/**
 * Singleton badge store. Group and party badges are kept per id, then per type; chat badges are
 * kept per chat id. setBadges rebuilds all three maps.
 */
public class BadgeManager {

    public int mGroupInvCounnt;
    public Map<String, ConcurrentHashMap<String, GroupBadge>> mGB = new ConcurrentHashMap<>();
    public Map<String, ConcurrentHashMap<String, PartyBadge>> mPB = new ConcurrentHashMap<>();
    public Map<String, ChatBadge> mCB = new ConcurrentHashMap<>();
    public int mPartyInvCount = 0;

    /**
     * Holder class: INSTANCE is created on the first getInstance() call, and class initialization
     * makes that creation happen once even across threads.
     */
    private static class BadgeManagerHolder {
        private static final BadgeManager INSTANCE = new BadgeManager();
    }

    public static BadgeManager getInstance() {
        return BadgeManagerHolder.INSTANCE;
    }

    public void clear() {
        mGB.clear();
        mPB.clear();
        mCB.clear();
        mPartyInvCount = 0;
        mGroupInvCounnt = 0;
    }



    public int getBadgeTotalCount() {
        int count = getGroupBadgeTotalCount() + getPartiesBadgeTotalCount() + getChatBadgeCount("000000010000010001000000");
        return count;
    }

    public int getChatB2BTotalBadgeCount() {
        int count = 0;
        for (String chat_id : mCB.keySet()) {
            if (Group.isB2C(chat_id)) continue;
            count += getChatBadgeCount(chat_id);
        }
        return count;
    }

    /**
     * chat_id must not be null, since ConcurrentHashMap rejects null keys. An unknown id gives 0.
     */
    public int getChatBadgeCount(String chat_id) {
        int count = 0;
        BaseBadge badge = mCB.get(chat_id);
        if (badge != null) {
            count = badge.getCount();
        }
        return count;
    }

    /**
     * Sums gn, gs and gt plus the chat badge stored under the same id, e.g. 2 + 0 + 1 + 3 = 6.
     * News badges are not included.
     */
    public int getGroupBadgeCount(String group_id) {
        int count = 0;
        count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GN);
        count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GS);
        count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GT);
        count += getChatBadgeCount(group_id);
        return count;
    }

    /**
     * An empty id, a missing group or a missing type all give 0.
     */
    public int getGroupBadgeCount(String group_id, String type) {
        if (Utils.isEmpty(group_id)) return 0;
        int count = 0;
        ConcurrentHashMap<String, GroupBadge> hmGroupBadge = mGB.get(group_id);
        GroupBadge badge = null;
        if (hmGroupBadge != null) {
            badge = hmGroupBadge.get(type);
            if (badge != null) {
                count = badge.getCount();
            }
        }
        return count;
    }

    /**
     * Adds gn/gs/gt for every group, then the chat counts for all chat ids that are not B2C, then
     * the group invitation count. Chat badges are counted here as one sum, not per group.
     */
    public int getGroupBadgeTotalCount() {
        int count = 0;
        for (String group_id : mGB.keySet()) {
            count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GN);
            count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GS);
            count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GT);
        }
        count += getChatB2BTotalBadgeCount();
        count += mGroupInvCounnt;
        return count;
    }

    public int getGroupInvCount() {
        return mGroupInvCounnt;
    }

    /**
     * gnews is kept out of the totals above and is only summed here.
     */
    public int getGroupNewsBadge() {
        int count = 0;
        for (String group_id : mGB.keySet()) {
            count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GNEWS);
        }
        Debug.trace("**** GroupNewsBadge count = " + count);
        return count;
    }

    /**
     * Unlike the group variant, this has no empty-id check. party_id must not be null.
     */
    public int getPartiesBadgeCount(String party_id, String type) {
        int count = 0;
        ConcurrentHashMap<String, PartyBadge> hmPartyBadge = mPB.get(party_id);
        PartyBadge badge = null;
        if (hmPartyBadge != null) {
            badge = hmPartyBadge.get(type);
            if (badge != null) {
                count = badge.getCount();
            }
        }
        return count;
    }

    /**
     * Party counterpart of the group total: pn, ps and pt for each party, plus mPartyInvCount. No
     * chat badges and no pnews.
     */
    public int getPartiesBadgeTotalCount() {
        int count = 0;
        for (String party_id : mPB.keySet()) {
            count += getPartiesBadgeCount(party_id, BaseBadge.TYPE_PN);
            count += getPartiesBadgeCount(party_id, BaseBadge.TYPE_PS);
            count += getPartiesBadgeCount(party_id, BaseBadge.TYPE_PT);
        }
        count += mPartyInvCount;
        return count;
    }

    public int getPartiesNewsTotalCount() {
        int count = 0;
        for (String party_id : mPB.keySet()) {
            count += getPartiesBadgeCount(party_id, BaseBadge.TYPE_PNEWS);
        }
        return count;
    }

    public int getPartyInvCount() {
        return mPartyInvCount;
    }

    public void init() {
        clear();
    }

    /**
     * Stops at the first positive count. It checks the same four counts that getGroupBadgeCount
     * sums.
     */
    public boolean isExistGroupBadge(String group_id) {
        if (getGroupBadgeCount(group_id, BaseBadge.TYPE_GN) > 0) return true;
        if (getGroupBadgeCount(group_id, BaseBadge.TYPE_GS) > 0) return true;
        if (getGroupBadgeCount(group_id, BaseBadge.TYPE_GT) > 0) return true;
        if (getChatBadgeCount(group_id) > 0) return true;
        return false;
    }

    /**
     * True if any group other than group_id_ has a badge. Only ids present in mGB are visited, so
     * a chat badge under an id that is not in mGB is not seen.
     */
    public boolean isExistGroupBadges(String group_id_) {
        for (String group_id : mGB.keySet()) {
            if (group_id.equals(group_id_)) continue;
            if (getGroupBadgeCount(group_id, BaseBadge.TYPE_GN) > 0) return true;
            if (getGroupBadgeCount(group_id, BaseBadge.TYPE_GS) > 0) return true;
            if (getGroupBadgeCount(group_id, BaseBadge.TYPE_GT) > 0) return true;
            if (getChatBadgeCount(group_id) > 0) return true;
        }
        return false;
    }

    public boolean isExistGroupNewsBadge() {
        int count = 0;
        for (String group_id : mGB.keySet()) {
            count += getGroupBadgeCount(group_id, BaseBadge.TYPE_GNEWS);
        }
        Debug.trace("**** GroupNewsBadge count = " + count);
        return (count > 0);
    }

    /**
     * Party types only; chat badges are not consulted here.
     */
    public boolean isExistPartiesBadge(String party_id) {
        if (getPartiesBadgeCount(party_id, BaseBadge.TYPE_PN) > 0) return true;
        if (getPartiesBadgeCount(party_id, BaseBadge.TYPE_PS) > 0) return true;
        if (getPartiesBadgeCount(party_id, BaseBadge.TYPE_PT) > 0) return true;
        return false;
    }

    /**
     * Full replacement: each map is cleared before it is refilled, so badges absent from the
     * response disappear. A null argument leaves everything as it was.
     */
    public void setBadges(Api.Badges.Data badges) {
        if (badges == null) return;
        mGB.clear();
        if (badges.groups != null && !badges.groups.isEmpty()) {
            for (Api.Badges.Data.Groups group_badge : badges.groups) {
                // Entries without an id object are skipped, not counted.
                if (group_badge == null) continue;
                Api.Badges.Data.Groups._ID group_id = group_badge._id;
                if (group_id == null) continue;
                setGroupBadgeCount(group_id.group_id, group_id.type, group_badge.count);
            }
        }

        mPB.clear();
        if (badges.parties != null && !badges.parties.isEmpty()) {
            for (Api.Badges.Data.Parties party_badge : badges.parties) {
                if (party_badge == null) continue;
                Api.Badges.Data.Parties._ID party_id = party_badge._id;
                if (party_id == null) continue;
                setPartyBadgeCount(party_id.party_id, party_id.type, party_badge.count);
            }
        }

        mCB.clear();
        if (badges.chat != null && !badges.chat.isEmpty()) {
            for (Api.Badges.Data.Chat chat_badge : badges.chat) {
                if (chat_badge == null || Utils.isEmpty(chat_badge._id)) return;
                setChatBadgeCount(chat_badge._id, chat_badge.count);
            }
        }

        setPartyInvCount(badges.party_inv_count);
        setGroupInvCount(badges.group_inv_count);
    }

    /**
     * Updates the existing badge in place, or adds one with an empty type.
     */
    public void setChatBadgeCount(String chat_id, int count) {
        BaseBadge badge = mCB.get(chat_id);
        if (badge == null) {
            mCB.put(chat_id, new ChatBadge(chat_id, "", count));
        } else {
            badge.setCount(count);
        }
    }

    /**
     * Creates the per-group map on first use. An existing badge of the type is updated in place
     * rather than replaced.
     */
    public void setGroupBadgeCount(String group_id, String type, int count) {
        ConcurrentHashMap<String, GroupBadge> hmGroupBadge = mGB.get(group_id);
        if (hmGroupBadge == null) {
            hmGroupBadge = new ConcurrentHashMap<>();
            mGB.put(group_id, hmGroupBadge);
        }
        GroupBadge badge = hmGroupBadge.get(type);
        if (badge == null) {
            hmGroupBadge.put(type, new GroupBadge(group_id, type, count));
        } else {
            badge.setCount(count);
        }
    }

    public void setGroupInvCount(int group_inv_count) {
        mGroupInvCounnt = group_inv_count;
    }

    /**
     * Removes the entry whose key equals post_id from that group's map. Nothing happens if the
     * group or the key is absent.
     */
    public void setGroupNewsBadgeCount(String group_id, String post_id) {
        ConcurrentHashMap<String, GroupBadge> hmGroupBadge = mGB.get(group_id);
        if (hmGroupBadge != null && hmGroupBadge.containsKey(post_id)) {
            hmGroupBadge.remove(post_id);
        }
    }

    /**
     * Same removal, applied to every party's map.
     */
    public void setPartiesNewsBadgeCount(String post_id) {
        for (String party_id : mPB.keySet()) {
            ConcurrentHashMap<String, PartyBadge> hmPartyBadge = mPB.get(party_id);
            if (hmPartyBadge != null && hmPartyBadge.containsKey(post_id)) {
                hmPartyBadge.remove(post_id);
            }
        }
    }

    /**
     * Party counterpart of setGroupBadgeCount.
     */
    public void setPartyBadgeCount(String party_id, String type, int count) {
        ConcurrentHashMap<String, PartyBadge> hmPartyBadge = mPB.get(party_id);
        if (hmPartyBadge == null) {
            hmPartyBadge = new ConcurrentHashMap<>();
            mPB.put(party_id, hmPartyBadge);
        }
        PartyBadge badge = hmPartyBadge.get(type);
        if (badge == null) {
            hmPartyBadge.put(type, new PartyBadge(party_id, type, count));
        } else {
            badge.setCount(count);
        }
    }

    public void setPartyInvCount(int party_inv_count) {
        mPartyInvCount = 0;
    }


}
