/*
 * Stores address-book entries in local_contact, matched by phone_num, with a companion
 * local_contact_flag table that holds favorite and new flags per number. insert(Map) skips the
 * device's own number, stamps each remaining contact with one shared UTC time and one new flag,
 * and upserts each contact by phone_num. Reads either pick rows through phone_num subqueries on
 * the flag table or scan local_contact to build maps keyed by phone number, such as the contacts
 * whose numbers are missing from a given set. Both delete methods clear both tables together, so
 * flag rows do not outlive their contacts.
 */
package net.brabevel.oitalk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.model.LocalContact;

public class LocalContactDB extends BaseDB{
	
	/**
	 * Holder-based lazy singleton; the instance is created once, on first call.
	 */
	public static LocalContactDB getInstance(){
		return InstanceHolder.instance;
	}
	
	private static class InstanceHolder{
		private static final LocalContactDB instance = new LocalContactDB();
	}
	
	public void delete(){
		delete("local_contact", null, null);
		delete("local_contact_flag", null, null);
	}
	
	/**
	 * Deletes each number from both tables. phone_nums must not be null; an empty list deletes
	 * nothing.
	 */
	public void delete(List<String> phone_nums){
		Iterator<String> iter = phone_nums.iterator();
		while(iter.hasNext()){
			String phone_num = iter.next();
			delete("local_contact", "phone_num = ? ", new String[]{ phone_num });
			delete("local_contact_flag", "phone_num = ? ", new String[]{ phone_num });
		}
	}
	
	public int getCount(){
		int count = 0;
		String sql = "select count(*) from local_contact";
		Cursor cursor = select(sql);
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
	
	public List<LocalContact> getFavoriteContacts(){
		// Rows are chosen by favorite = '1' in the flag table, so isFavorite is set to true
		// regardless of the favorite column that toLocalContact reads from local_contact.
		String sql = "select * from local_contact where phone_num in("
				+ " select phone_num from local_contact_flag where favorite = '1')";
		List<LocalContact> contacts = new ArrayList<LocalContact>();
		Cursor cursor = select(sql);		
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					do{				
						LocalContact contact = toLocalContact(cursor);
						contact.isFavorite = true;
						contacts.add(contact);
					}while (cursor.moveToNext() == true);		
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return contacts;
	}
	
	public List<LocalContact> getNewContacts(){
		// The filter reads new_flag from local_contact_flag. updateNewFlag writes that column in
		// both tables.
		String sql = "select * from local_contact where phone_num in("
				+ " select phone_num from local_contact_flag where new_flag = '1')";
		List<LocalContact> contacts = new ArrayList<LocalContact>();
		Cursor cursor = select(sql);		
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					do{				
						LocalContact contact = toLocalContact(cursor);
						contacts.add(contact);
					}while (cursor.moveToNext() == true);		
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return contacts;
	}
	
	/**
	 * A later row with the same phone_num overwrites the earlier name, so each number maps to one
	 * name.
	 */
	public Map<String, String> getPhoneNumberAndNames(){
		Map<String, String> phone = 
				new ConcurrentHashMap<String, String>();
		String sql = "select contact_id, phone_num, name from local_contact";
		Cursor cursor = select(sql);
		try{
			if (cursor != null) {
				if (cursor.moveToFirst() == true) {
					do{
						String phone_num = getString(cursor, "phone_num");
						String name = getString(cursor, "name");									
						phone.put(phone_num, name);
					}while (cursor.moveToNext() == true);			
				}
			}
		}finally{
			closeCursor(cursor);
		}
		
		return phone;
	}
	
	
	/**
	 * Filters in memory: every row is read, and only numbers missing from phone_nums become
	 * AccountContact entries keyed by number, carrying name and new flag. For example, with rows
	 * for numbers A and B and phone_nums {A}, only B is returned.
	 */
	public Map<String, AccountContact> getUninsts(HashSet<String> phone_nums){
		Map<String, AccountContact> uninsts = new ConcurrentHashMap<String, AccountContact>();
		String sql = "select contact_id, phone_num, name, new_flag from local_contact";
		Debug.beginTimeTracking("*** LocalContact getUninsts");
		Cursor cursor = select(sql);
		try{
			if (cursor != null) {		
				if (cursor.moveToFirst() == true) {
					do{
						String phone_num = getString(cursor, "phone_num");
						if (phone_nums.contains(phone_num) == false) {
							AccountContact uninst = new AccountContact();
							uninst.name = getString(cursor, "name");
							uninst.mobi_phone = phone_num;							
							uninst.setNewFlag(getBoolean(cursor, "new_flag"));							
							uninsts.put(uninst.mobi_phone, uninst);
						}
					}while (cursor.moveToNext() == true);			
				}
			}
		}finally{
			closeCursor(cursor);
			// The timer ends in the finally block, so it is closed even when reading throws.
			Debug.endTimeTracking("*** LocalContact getUninsts");
		}
		
		return uninsts;
	}
	
	/**
	 * Gives the same kind of result as the HashSet version, but SQL does the filtering with not in
	 * over the text from getSelectionArgs, so the loop keeps every row it reads.
	 */
	public Map<String, AccountContact> getUninsts(List<String> phone_nums){
		Map<String, AccountContact> uninsts = new ConcurrentHashMap<String, AccountContact>();
		String selectionArgs = getSelectionArgs(phone_nums);
		String sql = "select contact_id, phone_num, name, new_flag from local_contact where "
				 + "phone_num not in ( " + selectionArgs + ") ";
		Debug.beginTimeTracking("*** LocalContact getUninsts ***");
		Cursor cursor = select(sql);
		try{
			if (cursor != null) {		
				if (cursor.moveToFirst() == true) {
					do{
						String phone = getString(cursor, "phone_num");
						AccountContact uninst = new AccountContact();
						uninst.name = getString(cursor, "name");
						uninst.mobi_phone = phone;							
						uninst.setNewFlag(getBoolean(cursor, "new_flag"));							
						uninsts.put(uninst.mobi_phone, uninst);					
					}while (cursor.moveToNext() == true);			
				}
			}
		}finally{
			closeCursor(cursor);
			Debug.endTimeTracking("*** LocalContact getUninsts ***");
		}
		return uninsts;
	}
	
	/**
	 * A null or empty map does nothing. isNewFlag is computed once: the first import into an empty
	 * table marks no contact new, while later imports mark every stored contact new. All contacts
	 * share the same update_dt.
	 */
	public void insert(Map<String, LocalContact> contacts){
		if (contacts == null || contacts.isEmpty()) {
			return;
		}
		
		Iterator<String> iter = contacts.keySet().iterator();
		String now = DateUtil.getCurrentLocalTimeToUtc();
		boolean isNewFlag = (getCount() > 0) ? true : false;
		
		String myPhoneNrber = DeviceUtil.getPhoneNumber(App.getAppContext());
		// The device number is also compared in national form with hyphens removed, for example
		// 12-34 becomes 1234, so both stored formats are caught.
		String nationalPhoneNumber = PhoneNumberUtils.formattedNationalPhoneNumber(myPhoneNrber, DeviceUtil.getNation(App.getAppContext())).replaceAll("-", "");
				
		while (iter.hasNext()) {
			LocalContact contact = contacts.get(iter.next());
			
			// Contacts equal to either form of the device number are skipped, so the user's own
			// number is not stored as a contact.
			if ((myPhoneNrber != null && myPhoneNrber.equals(contact.phone_num)) ||
				(nationalPhoneNumber != null && nationalPhoneNumber.equals(contact.phone_num))) {
				continue;
			}
			
			contact.update_dt = now; 
			contact.isNewFlag = isNewFlag;
			insert(contact);
		}
	}
	
	public void insert(LocalContact contact){
		// One set of values serves both branches, so an update also rewrites contact_id, type,
		// new_flag and update_dt for that phone_num.
		ContentValues cv = toContentValues(contact);
		// Existence is decided by phone_num, and the update matches rows by phone_num as well.
		if (isExist(contact.phone_num) == false) {
			insert("local_contact", cv);
		}else {
			update("local_contact", cv, " phone_num =? ", new String[] { contact.phone_num });
		}
	}
	
	/**
	 * Unlike the other queries here, any exception is printed and treated as "not found", so
	 * insert then takes the insert branch.
	 */
	public boolean isExist(String phone_num){
		String sql = "select count(*) from local_contact where phone_num = '" + escapeSql(phone_num) + "'";
		boolean isExist = false;
		
		try{
			Cursor cursor = select(sql);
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
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return isExist;
	}
	
	/**
	 * Matches rows by contact_id, unlike insert, which matches by phone_num. Returns true when at
	 * least one row changed.
	 */
	public boolean update(long contact_id, ContentValues cv){
		int count = -1;
		count = update("local_contact", cv, " contact_id =? ", new String[] { Long.toString(contact_id) });
		
		return (count > 0) ? true : false;
	}
	
	/**
	 * Writes the flag to both tables, so getNewContacts (flag table) and toLocalContact
	 * (local_contact) agree. Only the local_contact row count decides the result.
	 */
	public boolean updateNewFlag(String phone_num, boolean isNew){
		int count = -1;
		ContentValues cv = new ContentValues();
		cv.put("new_flag", getBoolToInt(isNew));
		count = update("local_contact", cv, " phone_num =? ", new String[] { phone_num });
		update("local_contact_flag", cv, " phone_num =? ", new String[] { phone_num });
		
		return (count > 0) ? true : false;
	}
	
	private LocalContact toLocalContact(Cursor cursor){
		LocalContact contact = new LocalContact();
		contact.contact_id = getLong(cursor, "contact_id");
		contact.phone_num = getString(cursor, "phone_num");
		contact.name = getString(cursor, "name");
		contact.type = getInt(cursor, "type");
		// favorite is read from local_contact; only getFavoriteContacts uses the flag table's
		// value.
		contact.isFavorite = getBoolean(cursor, "favorite");
		contact.isNewFlag = getBoolean(cursor, "new_flag");
		contact.update_dt = getString(cursor, "update_dt");
		
		return contact;
	}
	
	/**
	 * favorite is not written, so an update leaves that column unchanged in local_contact.
	 */
	private ContentValues toContentValues(LocalContact contact){
		ContentValues cv = new ContentValues();
		
		cv.put("contact_id", contact.contact_id);
		cv.put("phone_num", getString(contact.phone_num));
		cv.put("name", getString(contact.name));
		cv.put("type", contact.type);
		cv.put("new_flag", getBoolToInt(contact.isNewFlag));
		cv.put("update_dt", contact.update_dt);
		
		return cv;
	}
	
	// Doubles single quotes so a value can be embedded in a quoted SQL literal
	protected String escapeSql(String value){
		// String.valueOf turns a null value into the text "null", which is then compared as a
		// literal.
		return String.valueOf(value).replace("'", "''");
	}
}
