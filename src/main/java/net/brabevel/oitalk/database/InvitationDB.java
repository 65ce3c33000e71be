/*
 * Maps Invitation objects to rows of the invitation table and back, through one lazily created
 * instance. Writes go through add, which checks whether the invitation_id already exists and then
 * either inserts or updates the flat ContentValues built by toContentValues. Batch writes through
 * adds first clear one fixed group_id and then call add for each item. Reads build SQL with
 * escapeSql-quoted literals or bound arguments, walk the Cursor, rebuild each Invitation with
 * toInvitation, and pass the cursor to closeCursor in a finally block. Counts and existence checks
 * read the single count(*) column.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.model.Caller;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.Target;

public class InvitationDB extends BaseDB{
	
	/**
	 * Returns the holder's instance. The JVM initialises InstanceHolder on first access, so the
	 * instance is created once and lazily, with no explicit locking.
	 */
	public static InvitationDB getInstance(){
		return InvitationDB.InstanceHolder.instance;
	}
	
	private static class InstanceHolder{
		private static final InvitationDB instance = new InvitationDB();
	}
	
	/**
	 * Upserts by invitation_id: an unknown id is inserted, optionally in overwrite mode, and a
	 * known id is updated in place. A null invitation is ignored. Only one of rowId and num leaves
	 * its default, so the trace shows rowId -1 after an update and num 0 after an insert.
	 */
	public void add(Invitation inv, boolean isOverwrite){
		long rowId = -1;
		int num = 0;
		if (inv == null) {
			return;
		}
		
		ContentValues cv = toContentValues(inv);		
		if (isExistInvitation(inv._id) == false) {
			rowId = insert(cv, isOverwrite);
		} else {
			num = update(inv._id, cv);
		}
		
		Debug.trace("#### rowId = " + rowId + ", num = " + num);
	}
	
	public void adds(List<Invitation> invs){
		adds(invs, false);
	}
		
	/**
	 * Does nothing for a null or empty list. Otherwise it first removes every row of one fixed
	 * group_id, then upserts each invitation through add, which also skips null elements. As a
	 * result, that group holds only rows from this batch. The timer begin and end calls use the
	 * same label so they pair up.
	 */
	public void adds(List<Invitation> invs, boolean isOverwrite){
		if (invs == null || invs.isEmpty()) {
			return;
		}
		
		Debug.beginTimeTracking("@@@@ Invitations adds");
		deleteInvitation("000000010000010001000000");
		
		Iterator<Invitation> iter = invs.iterator();
		while (iter.hasNext()) {
			Invitation inv = iter.next();
			add(inv, isOverwrite);
		}
		Debug.endTimeTracking("@@@@ Invitations adds");
	}
	
	public boolean delete() {
		// A null where clause removes every row of the table.
		return delete("invitation", null, null);
	}
	
	public boolean deleteInvitation(String group_id){
		// The group_id is passed as a bound argument, so it needs no escaping here.
		return delete("invitation", "group_id = ? ", new String[]{ group_id });
	}
			
	public boolean deleteInvitation(String invitation_id, String group_id, String party_id){
		// Removes only the rows that match all three ids at once.
		return delete("invitation", 
				  "invitation_id = ? and group_id =? and party_id = ? ", 
				  new String[]{ invitation_id, group_id, party_id });
	}
	
	/**
	 * Returns 0 when the cursor is null or has no first row.
	 */
	public int getCount(){
		Cursor cursor = select("select count(*) from invitation");
		int count = 0;
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					count = cursor.getInt(0);
				}
			}
		}finally{
			closeCursor(cursor);
		}
		return count;
	}
	
	public int getCount(String group_id){			
		// The id is quoted and escaped inline. A null id becomes the text "null", so it is
		// compared with that text, not with SQL NULL.
		String sql = "select count(*) from invitation where group_id ='" + escapeSql(group_id) + "'";
		Cursor cursor = select(sql);
		int count = 0;
		
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					count = cursor.getInt(0);
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return count;
	}
	
	public int getGroupInvitationCount(){
		List<Invitation> invs = new ArrayList<Invitation>();
		// Uses the same type = 'icg' filter as getGroupInvitations, so for the same table state
		// the count equals that list's size.
		String sql = " select count(*) from invitation where type = 'icg' ";
		Cursor cursor = select(sql);
		int count = 0;
		
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					count = cursor.getInt(0);
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return count;
	}
	
	/**
	 * Returns an empty list, not null, when no row has type 'icg'.
	 */
	public List<Invitation> getGroupInvitations(){				
		List<Invitation> invs = new ArrayList<Invitation>();
		String sql = " select * from invitation where type = 'icg' ";
		Cursor cursor = select(sql);
		Invitation invitation = null;
		try{
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst() == true) {
					do{
						invitation = toInvitation(cursor);
						invs.add(invitation);
					}while (cursor.moveToNext() == true);			
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return invs;				
	}
	
	/**
	 * Returns null when no row has this invitation_id. If several rows match, only the first row
	 * the cursor yields is mapped.
	 */
	public Invitation getInvitation(String invitation_id){
		Invitation inv = null;
		String sql= "select * from invitation where invitation_id = '"+ escapeSql(invitation_id) +"'";		
		Cursor cursor = select(sql);
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					inv = toInvitation(cursor);
				}
			}
		}finally{
			closeCursor(cursor);
		}

		return inv;
	}

	/**
	 * Loads the whole table into memory in cursor order. An empty table gives an empty list.
	 */
	public List<Invitation> gets(){
		List<Invitation> invs = new ArrayList<Invitation>();
		String sql = "select * from invitation";
		Cursor cursor = select(sql);
		Invitation invitation = null;	
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					do{
						invitation = toInvitation(cursor);					
						invs.add(invitation);				
					}while (cursor.moveToNext());			
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return invs;	
	}
		
	public List<Invitation> gets(String group_id, String party_id){
		List<Invitation> invs = new ArrayList<Invitation>();
		// Both ids must match. escapeSql doubles quotes, so an id written as a'b appears in the
		// literal as 'a''b'.
		String sql = "select * from invitation where group_id = '" + escapeSql(group_id) + "' and party_id = '" + escapeSql(party_id) + "' " ;
		Cursor cursor = select(sql);
		Invitation invitation = null;	
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					do{
						invitation = toInvitation(cursor);				
						invs.add(invitation);						
					}while (cursor.moveToNext() == true);			
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return invs;	
	}
	
	public long insert(ContentValues cv) {
		return insert("invitation", cv);
	}
	
	/**
	 * With isOverwrite false this is the same as the plain insert. With true it calls the
	 * three-argument BaseDB insert, which defines how conflicts are handled.
	 */
	public long insert(ContentValues cv, boolean isOverwrite){
		long rowId;
		
		if (isOverwrite) {
			rowId = insert("invitation", cv, isOverwrite);
		}else{
			rowId = insert(cv);
		}
				
		return rowId;		
	}

	/**
	 * Unlike add, this inserts without first checking for an existing invitation_id.
	 */
	public long insert(Invitation icg) {
		ContentValues cv = toContentValues(icg);
		return insert("invitation", cv);		
	}
	
	/**
	 * True when at least one row carries this group_id.
	 */
	public boolean isExist(String group_id){
		String sql = "select count(*) from invitation where group_id = '" + escapeSql(group_id) + "'";
		Cursor cursor = select(sql);
		boolean isExist = false;
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					if (cursor.getInt(0) > 0) {
						isExist = true;
					}
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return isExist;
	}
	
	/**
	 * add uses this result to choose between insert and update.
	 */
	public boolean isExistInvitation(String invitation_id){
		String sql = "select count(*) from invitation where invitation_id = '" + escapeSql(invitation_id) + "'";
		Cursor cursor = select(sql);
		boolean isExist = false;
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					if (cursor.getInt(0) > 0) {
						isExist = true;
					}
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return isExist;
	}
	
	public int update(String invitation_id, ContentValues cv){
		return update("invitation", cv, "invitation_id = ? ", new String[] { invitation_id });
	}
	
	public int update(Invitation inv){
		// Rewrites every column from inv, matched on inv._id. A null inv throws
		// NullPointerException, because toContentValues reads its fields directly.
		return update("invitation", toContentValues(inv), "invitation_id = ? ", new String[] { inv._id });
	}
		
	/**
	 * Reverses toContentValues column by column. Caller, Target and Photo objects are always
	 * created, even when their columns are empty, so callers get non-null nested objects.
	 */
	private Invitation toInvitation(Cursor cursor){		
		Invitation invitation = new Invitation();
		
		invitation._id = getString(cursor, "invitation_id");
		invitation.type = getString(cursor, "type");		
		invitation.group_id = getString(cursor, "group_id");
		invitation.group_name = getString(cursor, "group_name");	
		invitation.url = getString(cursor, "url");	
		invitation.party_id = getString(cursor, "party_id");
		invitation.party_name = getString(cursor, "party_name");
		
		invitation.caller = new Caller();
		invitation.caller.id = getString(cursor, "caller_id");
		invitation.caller.name = getString(cursor, "caller_name");	
			
		invitation.target = new Target();
		invitation.target.name = getString(cursor, "target_name");
		invitation.target.email = getString(cursor, "target_email");	
		invitation.target.mobi_e164 = getString(cursor, "target_mobi_e164");
		invitation.target.home_addr = getString(cursor, "target_home_addr");
		invitation.target.level = getString(cursor, "target_level");				
		invitation.target.sex = getInt(cursor, "target_sex");
		invitation.target.account_id = getString(cursor, "target_account_id");
		
		invitation.photo = new Photo();
		invitation.photo.pattern_name = getString(cursor, "photo_pattern_name");
		invitation.photo.url = getString(cursor, "photo_url");	
		invitation.photo.thumb_url = getString(cursor, "photo_thumb_url");
		
		invitation.catch_id = getString(cursor, "catch_id");
		invitation.reg_dt = getString(cursor, "reg_dt");
					
		return invitation;
	}
	
	/**
	 * Flattens caller, target and photo into prefixed columns. When a nested object is null, its
	 * columns are left out of the values, so an update keeps the old contents of those columns.
	 * target_sex is stored as its raw int.
	 */
	private ContentValues toContentValues(Invitation inv){
		ContentValues cv = new ContentValues();
		
		cv.put("invitation_id", getString(inv._id));
		cv.put("type", getString(inv.type));
		cv.put("group_id", getString(inv.group_id));
		cv.put("group_name", getString(inv.group_name));	
		cv.put("url", getString(inv.url));	
		cv.put("party_id", getString(inv.party_id));
		cv.put("party_name", getString(inv.party_name));
				
		Caller caller = inv.caller;
		if (caller != null) {
			cv.put("caller_id", getString(caller.id));
			cv.put("caller_name", getString(inv.caller.name));			
		}
		
		Target target = inv.target;
		if (target != null) {
			cv.put("target_name", getString(target.name));
			cv.put("target_email", getString(inv.target.email));	
			cv.put("target_mobi_e164", getString(inv.target.mobi_e164));
			cv.put("target_home_addr", getString(inv.target.home_addr));
			cv.put("target_level", getString(inv.target.level));				
			cv.put("target_sex", inv.target.sex);
			cv.put("target_account_id", getString(inv.target.account_id));
		}
		
		Photo photo = inv.photo;
		if (photo != null) {
			cv.put("photo_pattern_name", getString(photo.pattern_name));
			cv.put("photo_url", getString(inv.photo.url));	
			cv.put("photo_thumb_url", getString(inv.photo.thumb_url));
		}
		
		cv.put("catch_id", getString(inv.catch_id));
		cv.put("reg_dt", getString(inv.reg_dt));
		
		return cv;
	}	
	
	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	protected String escapeSql(String value){
		// String.valueOf turns a null value into the text "null" instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

}
