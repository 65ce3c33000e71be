/*
 * Keeps party records in the party table, plus an in-memory HashMap of Party objects keyed by
 * party id. Rows are written through buildPartyValues, which flattens the nested photo,
 * subscription and party-user objects into prefixed columns and skips any group whose source
 * object is null. They are read back by cursorToParty, which always rebuilds every nested object.
 * The cache is filled only by gets, which clears and reloads it from the whole table. Entries are
 * evicted by delete(String) when a delete succeeds, while get and the insert methods neither read
 * nor change it.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.DoNotPush;
import net.brabevel.oitalk.api.model.Ex_report;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.PartyUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Subscription;

public class PartyDB extends BaseDB {
    /**
     * Holder idiom: the single PartyDB is created when getInstance first loads this nested class.
     */
    private static class PartyDBHolder {
        private static final PartyDB INSTANCE = new PartyDB();
    }

    public static PartyDB getInstance() {
        return PartyDBHolder.INSTANCE;
    }

    /**
     * Keyed by party _id. getCached hands out this same map, so changes made through it change the
     * cache itself.
     */
    private Map<String, Party> cache = new HashMap<>();

    // Escapes single quotes so a value can be embedded in an SQL string literal
    protected String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Cache null 아닌 Party를 캐시에 저장한다.
     */
    private void cacheParty(Party party) {
        // Parties without an id are skipped, so every cache key is a non-empty id.
        if(party == null || Utils.isEmpty(party._id))
            return;

        cache.put(party._id, party);
    }

    /**
     * Empties only the cache; the table is untouched. gets calls this before reloading.
     */
    public void clearCached() {
        if (cache != null) cache.clear();
    }

    /**
     * Party 전체 개수
     */
    public int getCount() {
        // Stays 0 when select returns null or yields no row.
        int count = 0;
        String sql = "select count(*) from party";
        Cursor c = select(sql);
        try {
            if ((c != null) && c.moveToFirst()) {
                count = c.getInt(0);
            }
        } finally {
            closeCursor(c);
        }
        return count;
    }

    /**
     * Party 데이터 존재여부
     */
    public boolean isExist() {
        // Same count query as getCount, reduced to whether the table has any row.
        boolean result = false;
        String sql = "select count(*) from party";
        Cursor c = select(sql);
        try {
            if ((c != null) && c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                }
            }
        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * Party ID 존재여부 반환
     */
    public boolean isExist(String party_id) {
        // Used by insert(Party, boolean) to choose between inserting and updating.
        boolean result = false;

        String sql = "select count(*) from party where party_id = '" + escapeSql(party_id) + "'";
        Cursor c = select(sql);

        try {
            if ((c != null) && c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                }
            }
        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * 캐시에서 Party를 찾는다.
     * @param party_id
     * @return Party
     */
    private Party findCached(String party_id) {
        // Reads only the map and never queries the table, so it returns null until gets has loaded
        // the party.
        return cache.get(party_id);
    }

    /**
     * Returns the live map rather than a copy.
     */
    public Map<String, Party> getCached() {
        return cache;
    }

    /**
     * Party 정보 가져오기
     * @param party_id
     * @return Party
     */
    public Party get(String party_id) {
        // Always queries the table; the cache is neither consulted nor updated. Returns null when
        // no row has this party_id.
        Party result = null;

        String sql = "";
        sql += " select * from party where party_id = '" + escapeSql(party_id) + "' ";

        Cursor c = select(sql);
        try {
            Debug.beginTimeTracking("**PartyDB get");

            if(c != null && c.getCount() > 0) {
                if(c.moveToFirst()) {
                    result = cursorToParty(c);
                    return result;
                }
            }

            Debug.endTimeTracking("**PartyDB get");

        } finally {
            closeCursor(c);
        }

        return result;
    }

    /**
     * 전체 Party 가져오기
     * @return List<Party>
     */
    public List<Party> gets() {
        // Reloads the cache as a side effect. It is cleared first and each mapped party with an id
        // is put back, so after this call the cache holds exactly the parties read from the table.
        List<Party> list = new ArrayList<>();
        Party party;
        String sql = "";
        sql += " select * from party";

        Cursor c = select(sql);
        try {
            Debug.beginTimeTracking("**PartyDB getAll");
            clearCached();

            if(c != null && c.getCount() > 0) {
                if(c.moveToFirst()) {
                    do {
                        party = cursorToParty(c);
                        cacheParty(party);
                        list.add(party);
                    } while (c.moveToNext());
                }
            }
            Debug.endTimeTracking("**PartyDB getAll");

        } finally {
            closeCursor(c);
        }

        return list;
    }

    /**
     * Party의 group_id 목록
     * @return List<String>
     */
    public List<String> getPartyIds() {
        // Returns the group_id column of every party row in cursor order, duplicates included.
        List<String> list = new ArrayList<>();

        String sql = "";
        sql += " select group_id from party";
        Cursor c = select(sql);
        try {
            if(c != null && c.getCount() > 0) {
                if(c.moveToFirst()) {
                    do {
                        list.add(getString(c, "group_id"));
                    } while (c.moveToNext());
                }
            }
        } finally {
            closeCursor(c);
        }
        return list;
    }

    /**
     * Removes parties one at a time through delete(String) so each successful delete also evicts
     * its cache entry. gets supplies the ids and so rebuilds the cache just before the removals.
     */
    public void delete() {
        List<String> ids = new ArrayList<>();
        for (Party p : gets()) ids.add(p._id);

        if(ids.isEmpty())
            return;

        for (String s : ids) {
            delete(s);
        }
    }

    @Override
    public boolean delete(String party_id) {
        String whereClause =  "party_id = ? ";
        boolean result = delete("party", whereClause, new String[]{party_id});
        if(result)
            removeCached(party_id);
        return result;
    }

    /**
     * Insert
     */
    public long insert(ContentValues cv, boolean insert) {
        // The flag is passed straight through to the three-argument insert in BaseDB.
        return insert("party", cv, insert);
    }

    /**
     * Upsert by party id: isExist decides between inserting and updating, and both paths use the
     * same ContentValues. The flag matters only on the insert path. party must be non-null because
     * party._id is read before any check.
     */
    public void insert(Party party, boolean insert) {
        ContentValues cv = buildPartyValues(party);
        if (!isExist(party._id)) {
            insert(cv, insert);
        } else {
            update(party._id, cv);
        }
    }

    /**
     * Parties marked deleted are removed, with cache eviction; all others are upserted. When one
     * id appears twice, the later entry wins, e.g. delete then upsert leaves the row present.
     */
    public void adds(List<Party> list, boolean insert) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (Party party : list) {
            if (party.deleted) {
                delete(party._id);
            } else {
                insert(party, insert);
            }
        }
    }

    /**
     * Party Update
     */
    public int update(String party_id, ContentValues cv) {
        // Returns BaseDB.update's count for rows matching party_id; updatePartyDoNotPush treats a
        // positive value as success.
        return update("party", cv, "party_id = ?", new String[]{party_id});
    }

    /**
     * Touches the cache only; the table row stays.
     */
    private void removeCached(String group_id) {
        if (cache.containsKey(group_id)) cache.remove(group_id);
    }

    private ContentValues buildPartyValues(Party party) {
        // Columns whose source is absent are not put, so an update keeps their stored values. This
        // holds for party_user_id and for the photo, subscription and party-user groups. new_flag
        // is never written here, so an update leaves it unchanged. name and lower_name are trimmed
        // before storage.
        ContentValues cv = new ContentValues();

        cv.put("party_id", getString(party._id));
        cv.put("group_id", getGroupId(party.group_id));
        cv.put("type", getString(party.type));
        cv.put("creator_id", getString(party.creator_id));
        cv.put("name", getString(party.name).trim());
        cv.put("lower_name", getString(party.lower_name).trim());

        putPhoto(cv, party.photo);

        cv.put("_desc", party.desc);
        cv.put("isPrivate", getBoolToInt(party.isPrivate));

        putSubscription(cv, party.subscription);

        if(party.party_user_id != null) {
            cv.put("party_user_id", getString(party.party_user_id));
        }

        putPartyUser(cv, party.party_user);

        cv.put("reg_state", party.reg_state);
        cv.put("reg_dt", getString(party.reg_dt));
        cv.put("update_dt", getString(party.update_dt));
        cv.put("deleted_party_dt", getString(party.deleted_party_dt));
        cv.put("admin", getBoolToInt(party.admin));

        return cv;
    }

    /**
     * Rewrites only the three do-not-push columns of one party and reports whether any row was
     * updated. group_do_not_push must be non-null because its fields are read directly.
     */
    public boolean updatePartyDoNotPush(String party_id, DoNotPush group_do_not_push) {
        ContentValues cv = buildDoNotPushValues(group_do_not_push);

        return update("party", cv, "party_id = ? ", new String[]{party_id}) > 0;
    }

    private ContentValues buildDoNotPushValues(DoNotPush group_do_not_push) {
        ContentValues cv = new ContentValues();
        cv.put("party_user_do_not_push_notice",   getBoolToInt(group_do_not_push.notice));
        cv.put("party_user_do_not_push_schedule", getBoolToInt(group_do_not_push.schedule));
        cv.put("party_user_do_not_push_timeline", getBoolToInt(group_do_not_push.timeline));

        return cv;
    }

    private void putSubscription(ContentValues cv, Subscription subscription) {
        // No subscription writes nothing. A subscription without ex_report writes only
        // expiration_dt, so on update the stored report counters stay as they were.
        if(subscription == null) return;

        cv.put("expiration_dt",         getString(subscription.expiration_dt));
        if(subscription.ex_report == null) return;

        cv.put("ex_report_d30",          subscription.ex_report.d30);
        cv.put("ex_report_d15",          subscription.ex_report.d15);
        cv.put("ex_report_d7",           subscription.ex_report.d7);
        cv.put("ex_report_d1",           subscription.ex_report.d1);
        cv.put("ex_report_d0",           subscription.ex_report.d0);
    }

    private void putPartyUser(ContentValues cv, PartyUser party_user) {
        // Same staged pattern: user columns are written when party_user exists, and the three push
        // flags only when do_not_push exists too.
        if(party_user == null) return;

        cv.put("party_user_user_id", getString(party_user._id));
        cv.put("party_user_name", getString(party_user.name));
        cv.put("party_user_party_id", getString(party_user.party_id));
        cv.put("party_user_admin", getBoolToInt(party_user.admin));

        DoNotPush do_not_push = party_user.do_not_push;
        if (do_not_push == null) return;

        cv.put("party_user_do_not_push_notice", getBoolToInt(party_user.do_not_push.notice));
        cv.put("party_user_do_not_push_schedule", getBoolToInt(party_user.do_not_push.schedule));
        cv.put("party_user_do_not_push_timeline", getBoolToInt(party_user.do_not_push.timeline));
    }

    private void putPhoto(ContentValues cv, Photo photo) {
        // Each image variant is written only when its URL is non-empty, together with its size
        // fields. For example, a Photo with only thumb_url writes pattern name and thumbnail
        // columns and leaves the main and large columns as stored.
        if(photo == null) return;

        cv.put("photo_pattern_name", getString(photo.pattern_name));

        if(!isEmpty(getString(photo.url))) {
            cv.put("photo_url", getString(photo.url));
            cv.put("photo_width", photo.getWidth());
            cv.put("photo_height", photo.getHeight());
        }
        if(!isEmpty(getString(photo.thumb_url))) {
            cv.put("photo_thumb_url", getString(photo.thumb_url));
            cv.put("photo_thumb_width", photo.getThumbWidth());
            cv.put("photo_thumb_height", photo.getThumbHeight());
        }

        if (!isEmpty(photo.large_url)) {
            cv.put("photo_large_url", getString(photo.large_url));
            cv.put("photo_large_size", photo.getLargeSize());
        }
    }

    /**
     * Every nested object is filled in even when its columns are empty, so callers can read photo,
     * subscription.ex_report and party_user.do_not_push without null checks. new_flag is read here
     * although buildPartyValues never writes it.
     */
    private Party cursorToParty(Cursor c) {
        Party party = new Party();
        party._id = getString(c, "party_id");
        party.group_id = getString(c, "group_id");
        party.type = getString(c, "type");
        party.creator_id = getString(c, "creator_id");
        party.name = getString(c, "name");
        party.lower_name = getString(c, "lower_name");

        if (party.photo == null) party.photo = new Photo();
        party.photo.pattern_name = getString(c, "photo_pattern_name");
        party.photo.url = getString(c, "photo_url");
        party.photo.thumb_url = getString(c, "photo_thumb_url");
        party.photo.width = getInt(c, "photo_width");
        party.photo.height = getInt(c, "photo_height");
        party.photo.thumb_width = getInt(c, "photo_thumb_width");
        party.photo.thumb_height = getInt(c, "photo_thumb_height");

        party.photo.large_url = getString(c, "photo_large_url");
        party.photo.large_size = getLong(c, "photo_large_size");

        party.desc = getString(c, "_desc");
        party.isPrivate = getIntToBool(getInt(c, "isPrivate"));

        if(party.subscription == null) party.subscription = new Subscription();
        party.subscription.expiration_dt = getString(c, "expiration_dt");

        if(party.subscription.ex_report == null) party.subscription.ex_report = new Ex_report();

        party.subscription.ex_report.d30      = getInt(c, "ex_report_d30");
        party.subscription.ex_report.d15        = getInt(c, "ex_report_d15");
        party.subscription.ex_report.d7         = getInt(c, "ex_report_d7");
        party.subscription.ex_report.d1         = getInt(c, "ex_report_d1");
        party.subscription.ex_report.d0         = getInt(c, "ex_report_d0");

        party.party_user_id = getString(c, "party_user_id");
        if(party.party_user == null) party.party_user = new PartyUser();
        party.party_user._id = getString(c, "party_user_user_id");
        party.party_user.name = getString(c, "party_user_name");
        party.party_user.party_id = getString(c, "party_user_party_id");
        party.party_user.admin = getIntToBool(getInt(c, "party_user_admin"));

        if(party.party_user.do_not_push == null) party.party_user.do_not_push = new DoNotPush();
        party.party_user.do_not_push.notice = getIntToBool(getInt(c, "party_user_do_not_push_notice"));
        party.party_user.do_not_push.schedule = getIntToBool(getInt(c, "party_user_do_not_push_schedule"));
        party.party_user.do_not_push.timeline = getIntToBool(getInt(c, "party_user_do_not_push_timeline"));

        party.reg_state = getInt(c, "reg_state");
        party.reg_dt = getString(c, "reg_dt");
        party.update_dt = getString(c, "update_dt");
        party.deleted_party_dt = getString(c, "deleted_party_dt");
        party.admin = getIntToBool(getInt(c, "admin"));
        party.new_flag = getIntToBool(getInt(c, "new_flag"));

        return party;
    }


}
