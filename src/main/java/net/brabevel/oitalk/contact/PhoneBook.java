/*
 * Keeps in-memory copies of the device address book and reconciles them with the app's contact
 * tables. A static index built by loadPhoneBook maps each name's initial sound to number ->
 * Contact, with a reverse map from number to initial, so static lookups find the group first and
 * then the number. The instance from getInstance separately caches LocalContact rows by number,
 * filled by load. init loads the index and then schedules syncLocalContacts; getUploadContacts
 * fills pendingContacts for insertLocalContacts to write; sync diffs the device against the
 * databases on the disk executor and reports on the main thread.
 */
package net.brabevel.oitalk.contact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.contact.model.Contact;
import net.brabevel.oitalk.contact.model.LocalContact;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.LocalContactDB;
import net.brabevel.oitalk.permission.Permissions;

public class PhoneBook
{
	/**
	 * Per-instance cache filled by load: phone number (dashes and surrounding spaces removed) to
	 * LocalContact, where a later row with the same number replaces the earlier one. Being a
	 * ConcurrentHashMap it rejects null keys, which is how load ends up skipping rows without a
	 * number.
	 */
	private Map<String, LocalContact> localContacts = new ConcurrentHashMap<>();
	
    /**
     * Shared index: initial sound of the name (a one-character string, "#" for an empty name) to a
     * map from phone number to Contact. Replaced as a whole by loadPhoneBook and emptied by
     * cleanUp; getPhonBook hands out this live map, not a copy.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> contactsByInitial = new ConcurrentHashMap<>();
    
    /**
     * Reverse index from phone number to the key of the group in contactsByInitial that holds it,
     * written together with the group by putContact, addContact and loadPhoneBook; getName,
     * getSoundKey and findContact depend on both maps agreeing.
     */
    private static ConcurrentHashMap<String, String> initialByPhone = new ConcurrentHashMap<>();
    
    /**
     * Plain String.compareTo order, by UTF-16 code unit, so "B" (66) sorts before "a" (97) and
     * case is not folded.
     */
    private static Comparator<String> stringComparator = new Comparator<String>()
    {
        @Override
        public int compare(String o1, String o2)
        {
            return o1.compareTo(o2);
        }
    };

    /**
     * Contacts chosen by the latest getUploadContacts call for insertion into the local DB;
     * cleared at the start of that method and read, but not cleared, by insertLocalContacts.
     */
    private static ConcurrentHashMap<String, Contact> pendingContacts = new ConcurrentHashMap<>();
    
    private static boolean loaded = false;
    
    /**
     * Lazy holder: the JVM initializes this class, and so creates the single instance, on the
     * first getInstance call, and class initialization is thread-safe.
     */
    private static class InstanceHolder
    {
        private static final PhoneBook INSTANCE = new PhoneBook();
    }
    
    /**
     * Empties only the static index and its reverse map; the instance cache and pendingContacts
     * keep their contents until load or getUploadContacts replace them.
     */
    public static void cleanUp()
    {
        loaded = false;
        
        contactsByInitial.clear();
        initialByPhone.clear();
    }
    
    /**
     * Indexes one entry straight into the live static maps, rather than into the temporary maps
     * that loadPhoneBook swaps in at the end.
     */
    private static void addContactEntry(long contactId, String name, String phoneNumber, int type, String updatetime)
    {
        addContact(new Contact(contactId, name, phoneNumber, type, updatetime));
    }

    /**
     * Files a contact into the given pair of maps: the group keyed by the name's initial sound
     * gets number -> contact and the reverse map gets number -> initial. A null name makes
     * getInitialSound throw, which the outer catch swallows, so such a contact is skipped. When
     * two rows share a number but their names start differently, both groups keep it and the
     * reverse map points at the last one: rows read as "Ann" then "Bob" leave the number in groups
     * "A" and "B", with the reverse map saying "B".
     */
    private static void putContact(Map<String, ConcurrentHashMap<String, Contact>> contacts, ConcurrentHashMap<String, String> initialByPhone, Contact contact)
    {
        try
        {
            String initialSound = getInitialSound(contact.name);
            if (TextUtils.isEmpty(initialSound))
            {
                return;
            }
            if (!contacts.containsKey(initialSound))
            {
                contacts.put(initialSound, new ConcurrentHashMap<String, Contact>());
            }
            
            // A number already in this group under another contact is replaced by this one.
            contacts.get(initialSound).put(contact.phone_num, contact);

            try
            {
                initialByPhone.put(contact.phone_num, initialSound);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Same filing logic as putContact but writing directly into contactsByInitial and
     * initialByPhone, so readers see each entry as soon as it is added.
     */
    private static void addContact(Contact contact)
    {
        try
        {
            String initialSound = getInitialSound(contact.name);
            if (TextUtils.isEmpty(initialSound))
            {
                return;
            }
            if (!contactsByInitial.containsKey(initialSound))
            {
                contactsByInitial.put(initialSound, new ConcurrentHashMap<String, Contact>());
            }
            
            contactsByInitial.get(initialSound).put(contact.phone_num, contact);

            try
            {
                initialByPhone.put(contact.phone_num, initialSound);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks the number up through its group key; for an unknown number getSoundKey yields "",
     * which is never a group key since getInitialSound always returns one character, so the result
     * is "".
     */
    public static String getContactName(String phoneNumber)
    {
        String contactKey = getSoundKey(phoneNumber);
        LocalContact contact = findContact(contactKey, phoneNumber);
        return contact!=null?contact.name:"";
    }

    /**
     * Returns the group key for a name: for a Hangul first character, the initial sound
     * SoundSearcher.getInitialSound gives; otherwise the first character unchanged in case, so
     * "alice" and "Alice" land in groups "a" and "A". An empty string makes charAt throw
     * IndexOutOfBoundsException and yields "#"; a null string is not caught here and throws to the
     * caller.
     */
    public static String getInitialSound(String text)
	{
		String res = "#";
		try
		{
			char ch = text.charAt(0);
			if(SoundSearcher.isHangul(ch))
			{
				res = "" + SoundSearcher.getInitialSound(ch);
			}
			else
			{
				res = "" + ch;
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return res;
	}

    /**
     * Returns the one instance held by InstanceHolder; its localContacts cache is what load, get,
     * find, contains and sortedKeys share.
     */
    public static PhoneBook getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Collects every number in the static index, group by group in the order getMapValues yields;
     * the order follows ConcurrentHashMap iteration, not names, and the result matches
     * getPhoneNumbers.
     */
    public static List<String> getLastUpdatePhoneNumbers(Context context)
    {
        List<String> phones = new ArrayList<>();
        for(ConcurrentHashMap<String,Contact> map : getMapValues())
        {
            phones.addAll(map.keySet());
        }
        return phones;
    }

    /**
     * Scans the groups one by one and returns the lastupdatetime of the first group holding the
     * number, or "" for an empty number or one not indexed; entries built by loadPhoneBook carry
     * "" as their time.
     */
    public static String getLastUpdateTime(String phoneNumber)
    {
        if(TextUtils.isEmpty(phoneNumber))
        {
            return "";
        }

        String lastTime = "";
        for(ConcurrentHashMap<String, Contact> map : getMapValues())
        {
            if(map.containsKey(phoneNumber))
            {
                lastTime = map.get(phoneNumber).lastupdatetime;
                break;
            }
        }
        return lastTime;
    }

    /**
     * Returns a new list holding the live per-initial maps, not copies, so changes made through
     * them reach the index. The containsKey re-check skips a key removed after the key set was
     * read, and ConcurrentHashMap iteration does not throw on concurrent change.
     */
    public static List<ConcurrentHashMap<String, Contact>> getMapValues()
    {
        List<ConcurrentHashMap<String, Contact>> list = new ArrayList<>();
        if(!contactsByInitial.isEmpty())
        {
            synchronized (contactsByInitial)
            {
                Set<String> keys = contactsByInitial.keySet();
                for (String key : keys)
                {
                    if (contactsByInitial.containsKey(key))
                    {
                        list.add(contactsByInitial.get(key));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Two-step lookup: the reverse map gives the group and the group gives the contact; an empty
     * number or a miss at either step returns "".
     */
    public static String getName(String phoneNumber)
    {
        if(TextUtils.isEmpty(phoneNumber))
        {
            return "";
        }

        String contactKey = initialByPhone.get(phoneNumber);
        if(!TextUtils.isEmpty(contactKey))
        {
            if(contactsByInitial.containsKey(contactKey))
            {
                ConcurrentHashMap<String,Contact> map = contactsByInitial.get(contactKey);
                if(map != null && map.containsKey(phoneNumber))
                {
                    Contact contact = map.get(phoneNumber);
                    if(contact != null)
                    {
                        return contact.name;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Removes the device's own number from its group and returns the live static map. The raw
     * number from DeviceUtil is tried first in the reverse map, then its national form without
     * dashes; within the group found, the raw form is removed if present, otherwise the national
     * form. initialByPhone keeps the entry, and since the caller holds the live map, a later
     * loadPhoneBook puts the own number back into what it sees.
     */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> getPhonBook()
	{
        String phoneNumber = DeviceUtil.getPhoneNumber(App.context());
        if(phoneNumber == null)
        {
            phoneNumber = "";
        }
        // National form of the own number with dashes removed, matching how loadPhoneBook stores
        // numbers.
        String formattedNationalPhoneNumber = DeviceUtil.getNationalPhoneNumber(phoneNumber, DeviceUtil.getNation(App.context())).replaceAll("-","");

        if(!initialByPhone.isEmpty())
        {
            String key = null;
            if(initialByPhone.containsKey(phoneNumber))
            {
                key = initialByPhone.get(phoneNumber);
            }
            else if(initialByPhone.containsKey(formattedNationalPhoneNumber))
            {
                key = initialByPhone.get(formattedNationalPhoneNumber);
            }

            if(key!=null && contactsByInitial.containsKey(key))
            {
                ConcurrentHashMap<String, Contact> contacts = contactsByInitial.get(key);
                if(contacts!=null)
                {
                    if(contacts.containsKey(phoneNumber))
                    {
                        contacts.remove(phoneNumber);
                    }
                    else if(contacts.containsKey(formattedNationalPhoneNumber))
                    {
                        contacts.remove(formattedNationalPhoneNumber);
                    }
                }
            }
        }
		return contactsByInitial;
	}

    public static List<String> getPhoneNumbers()
    {
        List<String> phones = new ArrayList<>();
        for(ConcurrentHashMap<String,Contact> map : getMapValues())
        {
            phones.addAll(map.keySet());
        }
        return phones;
    }

    /**
     * Orders the group keys for display: keys whose first character SoundSearcher treats as an
     * initial sound come first, then English, Hanja, digits and everything else, each group sorted
     * with stringComparator. For example, if SoundSearcher files "ㄱ" as an initial sound, "B" and
     * "A" as English and "7" as a digit, keys {7, B, ㄱ, A} come out as ㄱ, A, B, 7.
     */
    public static List<String> getSortedKeys()
	{
		List<String> result = new ArrayList<>();
		List<String> engList = new ArrayList<>();
		List<String> hanjaList = new ArrayList<>();
		List<String> numList = new ArrayList<>();
		List<String> etcList = new ArrayList<>();

		Set<String> keys = contactsByInitial.keySet();
		synchronized (result)
		{
			for (String key : keys)
			{
				char ch = key.charAt(0);
	
				if (SoundSearcher.isInitialSound(ch))
				{
					result.add(key);
				}
				else if (SoundSearcher.isEng(ch))
				{
					engList.add(key);
				}
				else if (SoundSearcher.isHanja(ch))
				{
					hanjaList.add(key);
				}
				else if (SoundSearcher.isNum(ch))
				{
					numList.add(key);
				}
				else
				{
					etcList.add(key);
				}
			}
	
			// result already holds the initial-sound keys, so it is sorted before the other sorted
			// groups are appended after it; the order of these blocks fixes the group order.
			if (result.size() > 1)
			{
				sortByKey(result);
			}
			if (!engList.isEmpty())
			{
				if (engList.size() > 1)
				{
					sortByKey(engList);
				}
				result.addAll(engList);
			}
			if (!hanjaList.isEmpty())
			{
				if (hanjaList.size() > 1)
				{
					sortByKey(hanjaList);
				}
				result.addAll(hanjaList);
			}
			if (!numList.isEmpty())
			{
				if (numList.size() > 1)
				{
					sortByKey(numList);
				}
				result.addAll(numList);
			}
			if (!etcList.isEmpty())
			{
				if (etcList.size() > 1)
				{
					sortByKey(etcList);
				}
				result.addAll(etcList);
			}
		}
		return result;
	}

    /**
     * Same ordering as getSortedKeys() but for keys supplied by the caller; each key must be
     * non-empty, since charAt(0) on "" throws StringIndexOutOfBoundsException here.
     */
    public static List<String> getSortedKeys(List<String> keys)
    {
        List<String> result = new ArrayList<>();
        List<String> engList = new ArrayList<>();
        List<String> hanjaList = new ArrayList<>();
        List<String> numList = new ArrayList<>();
        List<String> etcList = new ArrayList<>();

        synchronized (result)
        {
            for (String key : keys)
            {
                char ch = key.charAt(0);

                if (SoundSearcher.isInitialSound(ch))
                {
                    result.add(key);
                }
                else if (SoundSearcher.isEng(ch))
                {
                    engList.add(key);
                }
                else if (SoundSearcher.isHanja(ch))
                {
                    hanjaList.add(key);
                }
                else if (SoundSearcher.isNum(ch))
                {
                    numList.add(key);
                }
                else
                {
                    etcList.add(key);
                }
            }

            if (result.size() > 1)
            {
                sortByKey(result);
            }
            if (!engList.isEmpty())
            {
                if (engList.size() > 1)
                {
                    sortByKey(engList);
                }
                result.addAll(engList);
            }
            if (!hanjaList.isEmpty())
            {
                if (hanjaList.size() > 1)
                {
                    sortByKey(hanjaList);
                }
                result.addAll(hanjaList);
            }
            if (!numList.isEmpty())
            {
                if (numList.size() > 1)
                {
                    sortByKey(numList);
                }
                result.addAll(numList);
            }
            if (!etcList.isEmpty())
            {
                if (etcList.size() > 1)
                {
                    sortByKey(etcList);
                }
                result.addAll(etcList);
            }
        }
        return result;
    }

    /**
     * Builds the number -> name map to upload and refills pendingContacts with the same entries.
     * isFirst treats the local DB as empty, so every indexed number except the device's own, raw
     * or national, is chosen. Otherwise numbers missing from the local DB are chosen, and numbers
     * already there only when the indexed name differs from the saved one, in which case the DB
     * row is also updated with the current UTC time. If the DB returns no rows at all, every
     * number is chosen as with isFirst.
     */
    public static Map<String, String> getUploadContacts(boolean isFirst)
    {
        final Map<String, String> contacts = new HashMap<>();

        final Map<Long, Map<String, String>> savedNames = new HashMap<>();
        Map<String,LocalContact> uploadContacts = null;
        if(isFirst)
        {
            uploadContacts = new HashMap<>();
        }
        else
        {
            // savedNames (contact id -> number -> name) is filled only by this callback; the name
            // comparison below finds a saved name only if the callback has run before the loop
            // reaches that contact.
            uploadContacts = DBManager.getInstance().getLocalContacts(new Callbacks.Callback2()
            {
                @Override
                public void onDone(int result, Object tag)
                {
                    if(tag!=null)
                    {
                        Map<Long, Map<String, String>> map = (Map<Long, Map<String, String>>) tag;
                        savedNames.putAll(map);
                    }
                }
            });
        }

        // Cleared before the scan so that pendingContacts holds only this call's choices when
        // insertLocalContacts runs.
        pendingContacts.clear();
        Set<String> keys = initialByPhone.keySet();
        String phoneNumber = DeviceUtil.getPhoneNumber(App.context());
        String formattedNationalPhoneNumber = DeviceUtil.getNationalPhoneNumber(phoneNumber, DeviceUtil.getNation(App.context())).replaceAll("-","");
        for(String key : keys)
        {
            // Skips empty keys and the device's own number in both raw and national form.
            if(!TextUtils.isEmpty(key) && (phoneNumber==null || !phoneNumber.equals(key)) && (formattedNationalPhoneNumber==null || !formattedNationalPhoneNumber.equals(key)))
            {
                Contact contact = findContact(getSoundKey(key), key);
                if(contact != null)
                {
                    if (uploadContacts != null && !uploadContacts.isEmpty())
                    {
                        if (uploadContacts.containsKey(key))
                        {
                            try
                            {
                                // savedNames is looked up by the contact's _id and then by number,
                                // so a missing id or number leaves an already stored contact out
                                // of this round.
                                Map<String, String> map = savedNames.get(contact._id);
                                if (map != null)
                                {
                                    String savedName = map.get(key);
                                    if (savedName != null)
                                    {
                                        // 이름이 변경된 경우 업로드
                                        if (!Utils.isEmpty(contact.name) && !contact.name.equals(savedName))
                                        {
                                            // An empty indexed name never counts as a change, so
                                            // it neither updates the row nor gets uploaded.
                                            DBManager.getInstance().updateLocalContact(contact, DateUtil.getCurrentLocalTimeToUtc());

                                            pendingContacts.put(contact.phone_num, contact);
                                            contacts.put(contact.phone_num, contact.name);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            pendingContacts.put(contact.phone_num, contact);
                            contacts.put(contact.phone_num, contact.name);
                        }
                    }
                    else
                    {
                        pendingContacts.put(contact.phone_num, contact);
                        contacts.put(contact.phone_num, contact.name);
                    }
                }
            }
        }
        savedNames.clear();
        return contacts;
    }

    /**
     * Reads back, through PreferenceUtil, the timestamp that storeLastUpdateTime saves.
     */
    private static String getStoredUpdateTime(Context context)
    {
        return PreferenceUtil.getInstance(context).getLastUpdateTimeStamp();
    }

    /**
     * Returns the contact for a number within the given group, or null when the group or the
     * number is missing; a null number makes ConcurrentHashMap.containsKey throw, which the catch
     * turns into null.
     */
    private static Contact findContact(String key, String phoneNumber)
    {
        Contact contact = null;
        if(contactsByInitial.containsKey(key))
        {
            ConcurrentHashMap<String, Contact> contacts = contactsByInitial.get(key);
            try
            {
                if(contacts.containsKey(phoneNumber))
                {
                    contact = contacts.get(phoneNumber);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return contact;
    }

    /**
     * Loads the static index synchronously on the calling thread, then, from loadPhoneBook's
     * callback, hands syncLocalContacts and the caller's callback to a background thread.
     * syncLocalContacts only schedules its own work and returns, so callback can run before the
     * local DB deletions finish.
     */
    public static void init(Context context, final Callbacks.Callback0 callback)
	{
        loadPhoneBook(context, new Callbacks.Callback0()
        {
            @Override
            public void onDone()
            {
                ThreadUtil.runOnBackgroundThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        syncLocalContacts();

                        if(callback!=null)
                        {
                            callback.onDone();
                        }
                    }
                });
            }
        });
	}

	/**
	 * Writes every contact chosen by the last getUploadContacts into the local DB in one call,
	 * stamped with the current UTC time, and does nothing when none are pending. pendingContacts
	 * is not cleared, so a second call before the next getUploadContacts hands the same list over
	 * again.
	 */
	public static void insertLocalContacts()
    {
        if(pendingContacts.isEmpty())
        {
            return;
        }

	    List<Contact> list = new ArrayList<Contact>();
        Set<String> keys = pendingContacts.keySet();
        for(String key : keys)
        {
            // Re-checks each key because getUploadContacts may clear pendingContacts on another
            // thread while this loop runs.
            if(pendingContacts.containsKey(key))
            {
                list.add(pendingContacts.get(key));
            }
        }
        if(!list.isEmpty())
        {
            DBManager.getInstance().insertLocalContacts(list, DateUtil.getCurrentLocalTimeToUtc());
        }
    }

    /**
     * True when the number is indexed, found through its reverse-map group rather than by scanning
     * all groups as isExistPhoneNumber does.
     */
    public static boolean isExistContact(String phoneNumber)
	{
        String contactKey = getSoundKey(phoneNumber);
        Contact contact = findContact(contactKey, phoneNumber);
        return contact!=null;
	}

    /**
     * Scans every group for the number; false for an empty number.
     */
    public static boolean isExistPhoneNumber(String phoneNumber)
    {
        if(TextUtils.isEmpty(phoneNumber))
        {
            return false;
        }
        for (ConcurrentHashMap<String, Contact> map : getMapValues())
        {
            if (map.containsKey(phoneNumber))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the group key for a number or "" when it is not indexed; a null number makes
     * ConcurrentHashMap.get throw, which is caught and leaves "".
     */
    private static String getSoundKey(String phoneNumber)
    {
        String contactKey = "";
        try
        {
            contactKey = initialByPhone.get(phoneNumber);
            if(TextUtils.isEmpty(contactKey))
            {
                contactKey = "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return contactKey;
    }

    /**
     * Turns the current cursor row into a LocalContact with an empty update time. The name is
     * trimmed and cut to 50 characters, and the number loses its dashes and surrounding spaces,
     * e.g. " 12-34 " becomes "1234". The cursor must include the four Phone columns read here,
     * since getColumnIndex returns -1 for a missing one and the getter then fails.
     */
    private LocalContact toLocalContact(Cursor cursor)
    {
        long contactId = getLongColumn(cursor, Phone.CONTACT_ID);
        String phoneNumber = getStringColumn(cursor, Phone.NUMBER);
        String name = getStringColumn(cursor, Phone.DISPLAY_NAME);
        int type = getIntColumn(cursor,Phone.TYPE);

        if(name != null)
        {
            name = name.trim();
            if(name.length() > 50)
            {
                name = name.substring(0,50);
            }
        }

        if(!TextUtils.isEmpty(phoneNumber))
        {
            phoneNumber = phoneNumber.replaceAll("-", "").trim();
        }

        return new LocalContact(contactId, name, phoneNumber, type, "");
    }

    private int getIntColumn(@NonNull Cursor cursor, @NonNull String columnName)
    {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    // 장치 연락처의 모든 전화번호를 로딩한다.
    public static synchronized void loadPhoneBook(Context context, Callbacks.Callback0 callback)
	{
		// Builds a fresh index in local maps from every phone row of the device, ordered by
		// display name, and touches the static maps only in the finally block below. Being static
		// synchronized, two loads never interleave. The callback runs on the calling thread after
		// the load, also when the query throws SecurityException.
		Debug.beginTimeTracking("============= PhoneBook load");

        ConcurrentHashMap<String, ConcurrentHashMap<String, Contact>> contacts = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, String> initialPhone = new ConcurrentHashMap<>();
		Cursor cursor = null;
        String[] projection = new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE};
		try
		{
		    // The query sits outside the inner try: a SecurityException from it skips the finally
		    // below, leaving the previous index untouched, and is caught at the bottom.
		    cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	        try
	        {
	        	if (cursor != null && cursor.moveToFirst())
		        {
			    	do
		            {
			    		try
			    		{
			    			long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                            String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                            String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				    		int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));

				    		if(name != null)
				    		{
				    			name = name.trim();
				    			if(name.length() > 50)
				    			{
				    				name = name.substring(0,50);
				    			}
				    		}

				    		// Rows without a number are dropped; rows of every phone type are
				    		// indexed, with only dashes removed from the number, so unlike
				    		// toLocalContact surrounding spaces stay.
				    		if(!TextUtils.isEmpty(phoneNumber))
				    		{
                                Contact contact = null;
                                if(type == Phone.TYPE_MOBILE)
                                {
                                    phoneNumber = phoneNumber.replaceAll("-","");
                                    contact = new Contact(contactId, name, phoneNumber, type, "");
                                }
                                else
                                {
                                    phoneNumber = phoneNumber.replaceAll("-","");
                                    contact = new Contact(contactId, name, phoneNumber, type, "");
                                }

				    			putContact(contacts, initialPhone, contact);
				    		}
			    		}
						catch (Exception e)
						{
							// A failing row is skipped and the scan goes on with the next one.
							e.printStackTrace();
						}
		            } while (cursor.moveToNext());
		        }
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
            	if (cursor != null)
                {
            		cursor.close();
                }

                // This finally also runs after a partial read, so a failure mid-scan still
                // replaces the index with the rows read so far. putAll copies the entries, so
                // clearing the temporary outer maps afterwards leaves the static ones filled; the
                // per-initial inner maps are shared, not copied.
                contactsByInitial.clear();
                contactsByInitial.putAll(contacts);

                initialByPhone.clear();
                initialByPhone.putAll(initialPhone);

                contacts.clear();
                contacts = null;

                initialPhone.clear();
                initialPhone = null;
	        }
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		Debug.endTimeTracking("============= PhoneBook load");

        if(callback!=null)
        {
            callback.onDone();
        }
	}

    private long getLongColumn(@NonNull Cursor cursor, @NonNull String columnName)
    {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    private String getStringColumn(@NonNull Cursor cursor, @NonNull String columnName)
    {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * Reports the sync result with code 0: numbers to add with their names, removed account ids
     * and removed phone numbers, in that order.
     */
    private static void notifyCallback(Callbacks.Callback4 callback, Map<String, String> newContacts, List<String> delAccountIds, List<String> delPhones)
    {
        if (callback != null)
        {
            callback.onDone(0, newContacts, delAccountIds, delPhones);
        }
    }

    /**
     * Reconciles the device with the local databases on the calling thread. The instance cache is
     * reloaded first; it is null without READ_CONTACTS, and then nothing is deleted or reported as
     * new, though the callback still gets empty results. Account and local contacts whose numbers
     * are gone from the device are deleted, and device numbers unknown to the local contact table,
     * other than the device's own, with a non-empty name, are reported as new. isFirst treats both
     * tables as empty, so nothing is deleted and every named device number is reported.
     */
    private void runSync(boolean isFirst, Callbacks.Callback4 callback)
    {
        Map<String, LocalContact> phones = load(App.context(), true);

        Map<String, String> tempPhones = null;
        if(isFirst)
        {
            tempPhones = new HashMap<>();
        }
        else
        {
            // local DB
            tempPhones = AccountContactDB.getInstance().getPhoneNumberAndAccountIds(MyAccount.getInstance().getId());
        }

        List<String> delAccountIds = new ArrayList<>();
        // tempPhones maps phone number to account id for the current account; each id whose number
        // the device no longer has is deleted from AccountContactDB and passed on.
        if(!tempPhones.isEmpty())   // AccountContactDB
        {
            Set<String> keys = tempPhones.keySet();
            for (String key : keys)
            {
                if (phones != null && !phones.containsKey(key))
                {
                    Debug.trace("+++++++ AccountContact delete = " + key + ", " + tempPhones.get(key));
                    delAccountIds.add(tempPhones.get(key));
                    AccountContactDB.getInstance().delete(tempPhones.get(key));
                }
            }
        }

        // 장치의 전화번호에 없는 항목들 삭제
        Map<String, String> names = null;
        if(isFirst)
        {
            names = new HashMap<>();
        }
        else
        {
            names = LocalContactDB.getInstance().getPhoneNumberAndNames();
        }
        List<String> delPhones = new ArrayList<>();
        if(!names.isEmpty())
        {
            Set<String> keys = names.keySet();
            for(String key : keys)
            {
                if(phones!=null && !phones.containsKey(key))
                {
                    delPhones.add(key);
                }
            }
            // Local contact rows for numbers gone from the device are deleted in one batch.
            if(!delPhones.isEmpty())
            {
                LocalContactDB.getInstance().delete(delPhones);
            }
        }

        // The own number is compared both raw and in national form with dashes removed, since the
        // device keys built by toLocalContact have no dashes.
        final String myPhone = DeviceUtil.getPhoneNumber(App.context());
        String formattedNationalPhoneNumber = PhoneNumberUtils.formattedNationalPhoneNumber(myPhone, DeviceUtil.getNation(App.context())).replaceAll("-","");

        Map<String, String> contacts = new HashMap<>();
        // diff
        if(phones!=null)    // 디바이스에서 읽어들인 목록
        {
            Set<String> phoneKeys = phones.keySet();
            for(String key : phoneKeys)
            {
                if((!names.containsKey(key)) && (myPhone==null || !myPhone.equals(key)) && (formattedNationalPhoneNumber==null || !formattedNationalPhoneNumber.equals(key)))
                {
                    LocalContact contact = null;
                    if(!names.containsKey(key))
                    {
                        // 디바이스에만 존재하는 경우
                        contact = phones.get(key);
                        // Rows missing from the map or with an empty name are not reported as new.
                        if(contact == null)
                        {
                            continue;
                        }
                        else if(Utils.isEmpty(contact.name))
                        {
                            continue;
                        }
                    }
                    else
                    {
                        // 디바이스의 이름과 앱 DB의 이름이 다른 경우
                        contact = phones.get(key);
                        String name = names.get(key);
                        if(contact==null || contact.getName().equals(name))
                        {
                            continue;
                        }
                    }

                    // 이미 등록한 번호이면 제외한다.(우선에 있는 연락처가 사용됨)
                    if(!contacts.containsKey(key))
                    {
                        contacts.put(key, contact.name);
                    }
                }
            }
        }

        final Map<String, String> newContacts = contacts;
        final List<String> newPhones = delPhones;
        final List<String> newDelAccountIds = delAccountIds;
        // Delivers the three results on the main thread, where notifyCallback calls the callback
        // if there is one.
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> notifyCallback(callback, newContacts, newDelAccountIds, newPhones));
    }

    /**
     * Sorts the list in place with stringComparator.
     */
    private static void sortByKey(List<String> list)
	{
		Collections.sort(list, stringComparator);
	}
	
	/**
	 * Sorts in place by name with String.compareTo, treating a null or empty name as "", so such
	 * contacts come first; e.g. names "b", null, "A" sort to null, "A", "b".
	 */
	public static void sort(List<Contact> contacts)
	{
        Collections.sort(contacts, new Comparator<Contact>()
        {
            @Override
            public int compare(Contact o1, Contact o2)
            {
                String left = "";
                if(!TextUtils.isEmpty(o1.name))
                {
                    left = o1.name;
                }
                String right = "";
                if(!TextUtils.isEmpty(o2.name))
                {
                    right = o2.name;
                }
                return left.compareTo(right);
            }
        });
	}

    /**
     * Saves the timestamp through PreferenceUtil for getStoredUpdateTime to read back.
     */
    public static void storeLastUpdateTime(Context context, String time)
    {
        PreferenceUtil.getInstance(context).setLastUpdateTimeStamp(time);
    }

    /*
     * 장치의 전화번호부에서 삭제된 목록은 로컬 DB에서도 삭제한다.
     */
    public static void syncLocalContacts()
    {
        // Runs on a background thread and returns at once. Every local DB contact whose number the
        // reverse map does not hold is deleted in one call, so the index must be loaded first, as
        // init does; on an empty index every local row is removed.
        ThreadUtil.runOnBackgroundThread(new Runnable()
        {
            @Override
            public void run()
            {
                List<LocalContact> delContacts = new ArrayList<>();
                Map<String,LocalContact> localContacts = DBManager.getInstance().getLocalContacts();
                if(localContacts!=null && !localContacts.isEmpty())
                {
                    Set<String> keys = localContacts.keySet();
                    for(String key : keys)
                    {
                        if(!initialByPhone.containsKey(key))
                        {
                            // 삭제 대상
                            LocalContact contact = localContacts.get(key);
                            if(contact!=null)
                            {
                                delContacts.add(contact);
                            }

                            // 만약 장치에서 제거된 항목이면 Map contactsByInitial 에도 제거해야 한다.
                            String deviceKey = initialByPhone.get(key);
                            if(deviceKey!=null)
                            {
                                initialByPhone.remove(key);

                                // 연락처 목록에서도 제거한다.
                                if(contactsByInitial.containsKey(deviceKey))
                                {
                                    ConcurrentHashMap<String,Contact> list = contactsByInitial.get(deviceKey);
                                    if(list!=null && list.containsKey(key))
                                    {
                                        list.remove(key);
                                    }
                                }
                            }
                        }
                    }
                    if(!delContacts.isEmpty())
                    {
                        DBManager.getInstance().deleteLocalContacts(delContacts);
                    }
                }
            }
        });
    }

    /**
     * Empties the instance cache; load calls it when isReloading is set.
     */
    public void clear()
    {
        if(localContacts!=null)
        {
            localContacts.clear();
        }
    }
    
    /**
     * For a cached number, true only when it equals the number getPhoneNumber returns for the
     * contact's id, which is that of the last phone row the provider yields for the contact. For
     * an uncached number, the provider is asked for a name stored under the number's national
     * form, and a non-empty name means true.
     */
    public boolean contains(String number)
    {
        if(Utils.isEmpty(number))
        {
            return false;
        }
        LocalContact contact = get(number);
        if(contact==null)
        {
            return !Utils.isEmpty(getName(App.context(), PhoneNumberUtils.formattedNationalPhoneNumber(number)));
        }
        return number.equals(getPhoneNumber(App.context(), contact.contact_id));
    }
    
    /**
     * For each number, asks the provider for a name stored exactly under its national form and
     * returns original number -> name, leaving out numbers with no name; the map is empty when
     * context or the list is null or empty.
     */
    public Map<String, String> find(Context context, List<String> phoneNumber)
    {
        Map<String, String> result = new HashMap<>();
        if(context!=null && phoneNumber!=null && !phoneNumber.isEmpty())
        {
            for(String number : phoneNumber)
            {
                String name = getName(context, PhoneNumberUtils.formattedNationalPhoneNumber(context, number));
                if(Utils.isEmpty(name))
                {
                    continue;
                }
                result.put(number, name);
            }
        }
        return result;
    }
    
    /**
     * Returns the cached contacts whose numbers are keys of target, ignoring its values; returns
     * null, not an empty map, when target is null or empty.
     */
    public Map<String, LocalContact> find(Map<String, String> target)
    {
        if(localContacts!=null && target!=null && !target.isEmpty())
        {
            Map<String, LocalContact> result = new HashMap<>();
            Collection<String> phoneNumbers = target.keySet();
            for(String phoneNumber : phoneNumbers)
            {
                if(localContacts.containsKey(phoneNumber))
                {
                    result.put(phoneNumber, localContacts.get(phoneNumber));
                }
            }
            return result;
        }
        return null;
    }
    
    /**
     * Reads the contact at contactUri and the first phone row of that contact, returning [name,
     * number, type label]; empty strings fill the parts not found, and null comes back when the
     * contact is missing or both name and number are empty. "data1" is the column name behind
     * Phone.NUMBER.
     */
    @SuppressLint("Recycle")
    public List<String> get(@NonNull Context context, @NonNull Uri contactUri)
    {
        String phoneNumber = "";
        String name = "";
        Cursor cursor = context.getContentResolver().query(contactUri, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER }, null, null, null);
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            String contactId = cursor.getString(0);
            name = cursor.getString(1);
            // The flag is parsed as an int; any value above 0 means the contact has at least one
            // number.
            boolean hasPhoneNumber = Integer.parseInt(cursor.getString(2)) > 0;
            cursor.close();
            String phoneType = "";
            if (hasPhoneNumber)
            {
                // Only the first row of this second query is used, so for a contact with several
                // numbers the provider's first one is returned.
                Cursor phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                if (phoneCursor != null && phoneCursor.getCount() > 0)
                {
                    phoneCursor.moveToFirst();
                    phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("data1"));
                    // The type code becomes a localized label through the platform string resource
                    // for that type.
                    phoneType = context.getString(Phone.getTypeLabelResource(phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE))));
                }
                if (phoneCursor != null)
                {
                    phoneCursor.close();
                }
            }
            if (Utils.isEmpty(name) && Utils.isEmpty(phoneNumber))
            {
                return null;
            }
            List<String> result = new ArrayList<>();
            result.add(name);
            result.add(phoneNumber);
            result.add(phoneType);
            return result;
        }
        else if (cursor != null)
        {
            cursor.close();
        }
        return null;
    }
    
    /**
     * Cache lookup only; null for an empty number or one that load did not store.
     */
    public LocalContact get(String phoneNumber)
    {
        if(Utils.isEmpty(phoneNumber))
        {
            return null;
        }
        if(localContacts!=null)
        {
            return localContacts.get(phoneNumber);
        }
        return null;
    }
    
    /**
     * Queries every phone row of the contact and keeps the trimmed name of the last one; "" when
     * there are none or the provider throws SecurityException for missing contacts permission.
     */
    public String getName(Context context, long contactId) {
        String name = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.DISPLAY_NAME }, "contact_id=?",
                    new String[] { Long.toString(contactId) }, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            name = getStringColumn(cursor,
                                    Phone.DISPLAY_NAME);
                            if (name != null) {
                                name = name.trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }
    
    /**
     * Matches the number exactly against the stored number column, so the formatting has to match
     * what the provider holds: "12-34" does not find a row saved as "1234". Returns the last
     * matching row's trimmed name, or "".
     */
    public String getName(Context context, String phoneNumber) {
        String name = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.DISPLAY_NAME }, "data1=?",
                    new String[] { phoneNumber }, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            name = getStringColumn(cursor,
                                    Phone.DISPLAY_NAME);
                            if (name != null) {
                                name = name.trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }
    
    /**
     * Returns the number of the contact's last phone row, with dashes and surrounding spaces
     * removed, or "" when there is none.
     */
    public String getPhoneNumber(Context context, long contactId) {
        String phoneNumber = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER }, "contact_id=?",
                    new String[] { Long.toString(contactId) }, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            phoneNumber = getStringColumn(cursor,
                                    Phone.NUMBER);
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                phoneNumber = phoneNumber.replaceAll("-", "").trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNumber;
    }
    
    /**
     * Fills the instance cache from every device phone row, ordered by display name, and returns
     * the cache itself, not a copy. Without READ_CONTACTS it returns null and leaves the cache as
     * it was. With isReloading the cache is emptied first, otherwise rows are merged in; when
     * numbers repeat, the row later in name order wins. A row with a null number throws on the
     * ConcurrentHashMap put and is skipped by the per-row catch.
     */
    public Map<String, LocalContact> load(Context context, boolean isReloading)
    {
        if (!Permissions.isGranted(context, Manifest.permission.READ_CONTACTS))
        {
            return null;
        }
        
        Debug.beginTimeTracking("++++ phonebook load");
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
            new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE},
            null,
            null,
            Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        try
        {
            if(isReloading)
            {
                clear();
            }
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        LocalContact contact = toLocalContact(cursor);
                        localContacts.put(contact.phone_num, contact);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } while(cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Debug.endTimeTracking("++++ phonebook load");
        
        return localContacts;
    }
    
    /**
     * Maps each contact id in the Contacts table to its display name, which may be null; the map
     * is empty when the query yields no cursor.
     */
    public HashMap<Long, String> loadNames(Context context)
    {
        Debug.beginTimeTracking("*** loadNames");
        HashMap<Long, String> result = new HashMap<>();
        
        String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null)
        {
            try
            {
                while ((!cursor.isClosed()) && (cursor.moveToNext()))
                {
                    long contactId = cursor.getLong(0);
                    String display_name = cursor.getString(1);
    
                    result.put(contactId, display_name);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                cursor.close();
            }
        }
        Debug.endTimeTracking("*** loadNames");
        return result;
    }
    
    /**
     * Maps each contact id to its mobile numbers only, dashes removed, in provider order; numbers
     * of other types are left out.
     */
    public HashMap<Long, List<String>> loadPhones(Context context)
    {
        Debug.beginTimeTracking("*** loadPhones");
        HashMap<Long, List<String>> result = new HashMap<>();
        
        String[] projection = new String[] { Phone.CONTACT_ID, Phone.NUMBER };
        Uri uri = Phone.CONTENT_URI;
        // The mobile type constant is written into the selection string, so no selection arguments
        // are passed.
        Cursor phone = context.getContentResolver().query(uri, projection, Phone.TYPE + "=" + Phone.TYPE_MOBILE, null, null);
        if (phone != null)
        {
            try
            {
                while ((!phone.isClosed()) && (phone.moveToNext()))
                {
                    long id = phone.getLong(0);
                    String number = phone.getString(1);
                    List<String> values = null;
                    if (result.containsKey(id))
                    {
                        values = result.get(id);
                    }
                    else
                    {
                        values = new ArrayList<>();
                        result.put(id, values);
                    }
                    values.add(number.replace("-", ""));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                phone.close();
            }
        }
        Debug.endTimeTracking("*** loadPhones");
        
        return result;
    }
    
    /**
     * Removes the number from the instance cache and returns what was stored there, or null.
     */
    public LocalContact remove(String number)
    {
        if(localContacts!=null)
        {
            return localContacts.remove(number);
        }
        return null;
    }
    
    /**
     * Groups the cached numbers by the first character of each contact's name, in the same group
     * order as getSortedKeys, but sorts each group by the number string, not by the name. Every
     * cached contact needs a non-empty name, since charAt(0) throws on an empty one and nothing
     * here catches it.
     */
    public List<String> sortedKeys()
    {
        List<String> result = new ArrayList<>();
        List<String> engList = new ArrayList<>();
        List<String> hanjaList = new ArrayList<>();
        List<String> numList = new ArrayList<>();
        List<String> etcList = new ArrayList<>();
        
        Set<String> keys = localContacts.keySet();
        
        for (String key : keys)
        {
            char ch = localContacts.get(key).name.charAt(0);
            if (SoundSearcher.isInitialSound(ch))
            {
                result.add(key);
            }
            else if (SoundSearcher.isEng(ch))
            {
                engList.add(key);
            }
            else if (SoundSearcher.isHanja(ch))
            {
                hanjaList.add(key);
            }
            else if (SoundSearcher.isNum(ch))
            {
                numList.add(key);
            }
            else
            {
                etcList.add(key);
            }
        }
        if (result.size() > 1)
        {
            sortByKey(result);
        }
        if (!engList.isEmpty())
        {
            if (engList.size() > 1)
            {
                sortByKey(engList);
            }
            result.addAll(engList);
        }
        if (!hanjaList.isEmpty())
        {
            if (hanjaList.size() > 1)
            {
                sortByKey(hanjaList);
            }
            result.addAll(hanjaList);
        }
        if (!numList.isEmpty())
        {
            if (numList.size() > 1)
            {
                sortByKey(numList);
            }
            result.addAll(numList);
        }
        if (!etcList.isEmpty())
        {
            if (etcList.size() > 1)
            {
                sortByKey(etcList);
            }
            result.addAll(etcList);
        }
        return result;
    }
    
    /**
     * Runs runSync on the disk I/O executor and returns at once; the callback later fires on the
     * main thread with the sync result.
     */
    public void sync(Context context, final boolean isFirst, final Callbacks.Callback4 callback)
    {
        AppExecutors.getInstance().getDiskIOExecutor().execute(() -> runSync(isFirst, callback));
    }
}
