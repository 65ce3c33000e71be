/*
 * Stores and reads sync timestamps in the party_group_sync_date table, one row per (group_id,
 * party_id) pair, with a separate column for each kind of data: category, group, notice, party,
 * schedule, survey and timeline. Each getter builds a select with escaped key values, reads the
 * first row and returns "" when nothing matches. Each setter puts the key pair and its own
 * timestamp column into ContentValues, then inserts or updates depending on isExist. Group-level
 * rows use an empty party_id, and the party and survey rows use a fixed group_id literal. One
 * shared instance is obtained through getInstance.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SyncDateDB extends BaseDB {

    
	/**
	 * Insert-or-update used by the setters that map their keys through getGroupId and getPartyId.
	 * The raw ids are passed to isExist because isExist applies that mapping itself. Returns false
	 * when insert yields a non-positive result or update reports no rows, and true otherwise.
	 */
	private boolean saveSyncDate(String groupId, String partyId, ContentValues content) {

		if (!isExist(groupId, partyId)) {
			if (insert("party_group_sync_date", content) <= 0)
				return false;
		} else {
			if (update("party_group_sync_date", content,
					" group_id = ? and party_id = ? ", new String[] {
							getGroupId(groupId), getPartyId(partyId) }) <= 0)
				return false;
		}
		return true;
	}

	// Doubles single quotes so a value cannot end the SQL string literal it is placed in.
	protected String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
	 * and class initialization makes that creation thread-safe without locking.
	 */
	private static class InstanceHolder {
		private static final SyncDateDB instance = new SyncDateDB();
	}

	public static SyncDateDB getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * party_id is not in the where clause, so this removes the group row and every party row under
	 * the same group_id. The value is matched exactly as given.
	 */
	public void deleteGroupSyncDate(String groupId) {
		
		String whereCause = "group_id = ?";
		
		delete("party_group_sync_date", whereCause, new String[]{ groupId });
	}

	/**
	 * Removes only the row under the fixed group_id literal that setPartySyncDate writes and
	 * getPartySyncDate reads.
	 */
	public void deletePartySyncDate(String partyId) {
		
		String cause = "group_id = ? and party_id = ?";
		delete("party_group_sync_date", cause, new String[] { "000000010000010001000000", partyId });
	}

	public void deleteSyncDate() {
		// No where clause is passed, so every sync timestamp row is cleared.
		delete("party_group_sync_date");
	}
	
	/**
	 * Reads from the row with an empty party_id. Returns "" when the cursor is null or empty, and
	 * the finally block closes the cursor even on the early return.
	 */
	public String getCategorySyncDate(String groupId) {
		
	    String cause = "select category_sync_dt from party_group_sync_date where group_id = '"+ escapeSql(getGroupId(groupId)) + "' and party_id = '' ";
	    
	    Cursor cursor = select(cause);
	    
	    try {
		   
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
			return getString(cursor, "category_sync_dt");
	    }
	    finally {
		closeCursor(cursor);
	    }
	    return "";
	}

    /**
     * The groupId is used unmapped here, matching the key that setGroupSyncDate writes.
     */
    public String getGroupSyncDate(String groupId) {
	
	String cause = "select sync_dt from party_group_sync_date where group_id = '"+ escapeSql(groupId) + "' and party_id = '' ";
	
	Cursor cursor = select(cause);
	try {
	  if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
		return getString(cursor, "sync_dt");
	}
	finally {
	    closeCursor(cursor);
        }
        return "";
    }
    
    public String getNoticeSyncDate(String groupId, String partyId) {
    	
    	String cause = "select notice_sync_dt from party_group_sync_date where group_id = '"+ escapeSql(getGroupId(groupId)) + "' and party_id = '" + escapeSql(getPartyId(partyId)) +"' ";
    	
    	Cursor cursor = select(cause);
    	
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
				return getString(cursor, "notice_sync_dt");
		} finally {
			closeCursor(cursor);
		}
		return "";
    }
    
    /**
     * Looks up the row keyed by the fixed group_id literal and the escaped party id.
     */
    public String getPartySyncDate(String partyId) {
    	
        String cause = "select party_sync_dt from party_group_sync_date where group_id = '"+ "000000010000010001000000" + "' and party_id = '" + escapeSql(partyId) + "' ";
        
        Cursor cursor = select(cause);
        
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
                    return getString(cursor, "party_sync_dt");
        } finally {
            closeCursor(cursor);
        }
        return "";
    }
    
	public String getScheduleSyncDate(String groupId, String partyId) {

		String cause = "select schedule_sync_dt from party_group_sync_date where group_id = '"
				+ escapeSql(getGroupId(groupId))
				+ "' and party_id = '"
				+ escapeSql(getPartyId(partyId)) + "' ";

		Cursor cursor = select(cause);

		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
				return getString(cursor, "schedule_sync_dt");
		}
		finally {
			closeCursor(cursor);
		}
		return "";
	}
    
	/**
	 * Reads the single row under the fixed group_id literal with an empty party_id, which is the
	 * row setSurveySyncDate writes.
	 */
	public String getSurveySyncDate(String partyId) {

		String cause = "select survey_sync_dt from party_group_sync_date where group_id = '"+ "000000010000010001000000" + "' and party_id = '' ";
		
		Cursor cursor = select(cause);
		
		
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
				return getString(cursor, "survey_sync_dt");
		}
		finally {
			closeCursor(cursor);
		}
		return "";
	}
    
    public String getTimelineSyncDate(String groupId, String partyId) {
	
	String cause = "select timeline_sync_dt from party_group_sync_date where group_id = '"+ escapeSql(getGroupId(groupId)) + "' and party_id = '"+ escapeSql(getPartyId(partyId)) + "' ";
	
	Cursor cursor = select(cause);
	
	try {
	       if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) 
		     return getString(cursor , "timeline_sync_dt");
	}
	
	finally {
                closeCursor(cursor);
        }
        return "";
    }
    
    /**
     * count(*) always yields one row, so the result depends only on the count being above zero. A
     * null cursor gives false.
     */
    public boolean isExist(String groupId, String partyId) {
	
	String cause = "select count(*) from party_group_sync_date where group_id = '"+ escapeSql(getGroupId(groupId))+ "' and party_id = '" + escapeSql(getPartyId(partyId))+ "' ";
	Cursor cursor = select(cause);
			
	try {
		if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0)
			return true;
	} finally {
		closeCursor(cursor);
	}
	return false;
    }
    
    public void setCategorySyncDate(String groupId, String partyId, String syncDate) {
	
	ContentValues values = new ContentValues();
		
	values.put("group_id", getGroupId(groupId));
	values.put("party_id", getPartyId(partyId));
	values.put("category_sync_dt", syncDate);
	
	saveSyncDate(groupId, partyId, values);
    }
    
    /**
     * Does its own insert-or-update instead of calling saveSyncDate, keying the row by the
     * unmapped groupId and an empty party_id, and ignores the result.
     */
    public void setGroupSyncDate(String groupId, String syncDate) {
	
	ContentValues values = new ContentValues();
		
	values.put("group_id", groupId);
	values.put("party_id", "");
	values.put("sync_dt", syncDate);
	
	if (!isExist(groupId, "")) {
	    insert("party_group_sync_date", values);
	} else {
	    update("party_group_sync_date", values, "group_id = ? and party_id = ? ", new String[]{ groupId, "" });
	}
    }
    
    public void setNoticeSyncDate(String groupId, String partyId, String syncDate) {
    	
    	ContentValues values = new ContentValues();
		
    	values.put("group_id", getGroupId(groupId));
    	values.put("party_id", getPartyId(partyId));
    	values.put("notice_sync_dt", syncDate);
		
    	saveSyncDate(groupId, partyId, values);
    }
    
	/**
	 * Keys the row by the fixed group_id literal. It checks existence with the same pair that the
	 * update's where clause uses.
	 */
	public void setPartySyncDate(String partyId, String syncDate) {

		ContentValues values = new ContentValues();

		values.put("group_id", "000000010000010001000000");
		values.put("party_id", partyId);
		values.put("party_sync_dt", syncDate);

		if (!isExist("000000010000010001000000", partyId)) {
			insert("party_group_sync_date", values);
		} else {
			update("party_group_sync_date", values,
					"group_id = ? and party_id = ?", new String[] {
							"000000010000010001000000", partyId });
		}
	}
	
	public void setScheduleSyncDate(String groupId, String partyId, String syncDate) {
		
	    ContentValues values = new ContentValues();
		
	    values.put("group_id", getGroupId(groupId));
	    values.put("party_id", getPartyId(partyId));
	    values.put("schedule_sync_dt", syncDate);
			
	    saveSyncDate(groupId, partyId, values);
	}

	/**
	 * Only one survey row exists: the fixed group_id literal with an empty party_id.
	 */
	public void setSurveySyncDate(String syncDate) {

		ContentValues values = new ContentValues();

		values.put("group_id", "000000010000010001000000");
		values.put("party_id", "");
		values.put("survey_sync_dt", syncDate);

		if (!isExist("000000010000010001000000", "")) {
			insert("party_group_sync_date", values);
		} else {
			update("party_group_sync_date", values, "group_id = ? and party_id = ? ",
					new String[] { "000000010000010001000000", "" });
		}
	}

	public void setTimelineSyncDate(String groupId,  String partyId, String syncDate) {
	
	     ContentValues values = new ContentValues();
			 
	     values.put("group_id", getGroupId(groupId));
	     values.put("party_id", getPartyId(partyId));
	     values.put("timeline_sync_dt", syncDate);
			 
	     saveSyncDate(groupId, partyId, values);
        }
}
