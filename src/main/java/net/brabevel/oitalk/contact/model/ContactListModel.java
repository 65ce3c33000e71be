/*
 * Keeps the in-memory friend list behind the contact screen. Friends come from the account-contact
 * database and are keyed by account id. Phone-book entries that belong to no friend are keyed by
 * phone number and can be checked for invitation. init fills the maps on the calling thread or a
 * worker thread and may start a sync. refresh syncs the phone book and the server, reloads from
 * the database and reports through the listener. getAccountContacts flattens the maps into one
 * filtered, grouped list and records counts that getSections turns into header positions, so they
 * must be called in that order, as publishSearchResults does.
 */
package net.brabevel.oitalk.contact.model;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;
import net.brabevel.common.SoundSearcher;
import net.brabevel.common.util.Callbacks.Callback0;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.database.LocalContactDB;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter.Section;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.contact.presenter.ContactListContract;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.fragment.ChatHomeFragment;

// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
// 설  명 : 폰북과 서버 연동을 통해 친구 리스트 관리 
// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
public class ContactListModel extends BaseModel<ContactListContract.OnContactListListener>
{
	/**
	 * Built once by initSections; getSections picks entries by list index (0, 1, 3 and 4), so the
	 * order added there must stay.
	 */
	private List<Section> sections = new ArrayList<>();
	
	/**
	 * Friends keyed by account._id. loadFromDB fills it; a successful block and the deleted ids
	 * from a sync shrink it.
	 */
	private Map<String,AccountContact> contacts  = new ConcurrentHashMap<>();		/** 친구 리스트(맞구) */
	/**
	 * Phone-book entries with no matching friend, keyed by phone number. Their checked flag marks
	 * invitees and is read and reset by getReceiverPhoneNumbers.
	 */
	private Map<String, AccountContact> checkedContacts = new ConcurrentHashMap<>(); /** 초대 하기 선택 */
	/**
	 * Rebuilt on each getAccountContacts call from clones of matched entries whose new flag is
	 * set, keyed by mobi_phone.
	 */
	private Map<String, AccountContact> newContacts = new ConcurrentHashMap<>();   		/** 새친구(옵션) */
	private Map<String, AccountContact> otherContacts = new ConcurrentHashMap<>(); 	/** 기타(옵션) */
	
	/**
	 * Read and written only through the synchronized accessors, because searches read it from a
	 * worker thread.
	 */
	private String keyword = "";
	/**
	 * Sizes from the last getAccountContacts call: matched friends, non-members, my profile (0 or
	 * 1) and new contacts. getSections uses them to place headers.
	 */
	private int contactMatchCount   = 0;
	private int unusedCount         = 0;
	private int myProfileCount      = 0;
	private int newContactCount     = 0;
	
	public ContactListModel(Context context) 
	{
		super(context);
	}

	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	// 메신저 차단 하기 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	public void block(final AccountContact accountContact)
	{
		// onBlocked runs for any result code and removes the contact from memory only on success.
		ApiClient.getInstance().accountBlock(accountContact.getAccountId(), accountContact.getName(), true, (code, user_block_csno) -> onBlocked(accountContact, code, user_block_csno));
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	// 첫 화면 탭이 친구 탭인지
	// 친구탭이면 INIT 시 DB 로드를 현재 스레드에서 수행함 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	private boolean isContactTab()
	{
		// True only when the stored home-tab preference equals the CONTACT tab's name; a null
		// preference gives false.
		return ChatHomeFragment.ChatTabType.CONTACT.toString().equals(PreferenceUtil.getInstance().getChatHomeTab());
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 섹션 구분 만들기
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private void initSections()
	{
		sections.add(new Section(getString(R.string.label_my_profile), 0, 0, true, false, false));
		sections.add(new Section(getString(R.string.label_new_contacts), 0, 1, true, false, false));
		sections.add(new Section(getString(R.string.label_favorites), 0, 2, true, false, false));
		sections.add(new Section(getString(R.string.label_contact), 0, 3, true, false, false));
		sections.add(new Section(getString(R.string.label_unintaller), 0, 4, true, false, false));
		sections.add(new Section("", 0, -2, false, false, false));
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	// 메신저 차단 완료 처리 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	private void onBlocked(AccountContact accountContact, int code, Object error)
	{
		// Code 0 means success. On any other code the in-memory list is left as it was and the
		// listener is told false.
		if(code==0) removeFromContacts(accountContact);
		if(getListener()==null) return;
		getListener().onBlockDone(code==0);
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// INIT 작업 완료 시 처리
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private void onInitComplete()
	{
		// With automatic adding turned on, every init is followed by a full sync (skip=false),
		// which refresh drops if a sync is already running.
		endInit();
		if(getListener()!=null) getListener().onInitDone();
		
		/** 자동 친구 추가 설정 시 동기화 */
		if(PreferenceUtil.getInstance().isAutoAddContacts()) refresh(false);
	}
	
	private static void noop() {}
	/**
	 * A null callback is simply ignored.
	 */
	private static void runCallback(Callback0 callback) { if(callback!=null) callback.onDone(); }
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 설 명 : 섹션 생성 후 친구 목록 로드
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	@Override
	public void init(Intent intent) 
	{
		super.init(intent);
		beginInit();
		initSections();
		// beginInit and initSections run before loading because onInitComplete can fire inside
		// this call. On the contact tab the load is synchronous, so onInitDone is delivered before
		// init returns; otherwise it arrives later on the main thread.
		loadContacts(!isContactTab(), ()->onInitComplete());
	}
	
	/**
	 * Runs on a worker thread. It reloads the maps, then posts the callback to the main thread, so
	 * the callback sees the reloaded data.
	 */
	private void loadAndRunCallback(Callback0 callback)
	{
		loadFromDB();
		executeMainThread(()->runCallback(callback));
	}

	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// DB에서 친구 목록 로드(백그라운드 또는 현재 스레드)
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private void loadContacts(boolean isBgTask, Callback0 callback)
	{
		// Background path: load on a worker thread, then the callback on the main thread. Direct
		// path: both run on the caller's thread with no thread switch.
		if(isBgTask) executeBackgroundThread(()->loadAndRunCallback(callback));
		else 		{ loadFromDB();  runCallback(callback); }
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 친구 목록 로드 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	public void load()
	{
		// Reloads from the databases without notifying anyone; the new data shows on the next
		// getAccountContacts call.
		runInBackground(()->noop());
	}

	private void runInBackground(Callback0 callback)
	{
		executeBackgroundThread(()->loadAndRunCallback(callback));
	}

	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 기기 주소록 & 서버 회원 목록 동기화
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	public void refresh(boolean skip)
	{
		// Only one sync runs at a time. A call during a running sync is dropped, not queued, and
		// gets no onRefreshDone of its own. skip=true only reloads from the database and reports 0
		// updates.
		if(isSyncing()) return;
		beginSyncing();
		if(skip) { runInBackground(()->onRefreshFinished()); return; }
		// The boolean passed to the phone book is true exactly when no sync date has been stored.
		final String syncDate = AccountContactDB.getInstance().getSyncDate();
		PhoneBook.getInstance().sync(getAppContext(), Utils.isEmpty(syncDate), (code, contacts, deleted_users, authen_users)->onPhoneBookSynced(syncDate, code, contacts, deleted_users, authen_users));
	}
	
	private void onPhoneBookSynced(String syncDate, int code, Object result, Object deleted_users, Object authen_users) 
	{
		Map<String, String> contacts = null;
		if(result!= null) contacts = (Map<String, String>)result;
		
		int count = AccountContactDB.getInstance().getCount(MyAccount.getInstance().getId());
		// The server is asked only when the phone book returned a map and either that map has
		// entries or this account already has stored contacts. Otherwise, including a null result,
		// the removals apply directly to the current maps with no reload, and the listener gets 0.
		if(contacts!=null && (!contacts.isEmpty() || count>0))
		{
			// onSyncedReload reloads whatever result code rc the server returns.
			ApiClient.getInstance().syncContacts(MyAccount.getInstance().getId(), contacts, syncDate, false, (rc, data)->onSyncedReload(deleted_users, authen_users, rc, data));
		}
		else 
		{
			if(deleted_users!=null) removeContacts((List<String>)deleted_users);
	    	if(authen_users !=null) removeCheckedContacts((List<String>)authen_users);
	    	
	    	endSyncing();
			if(getListener()!=null) getListener().onRefreshDone(0);
		}
	}
	
	private void onRefreshFinished()
	{
		endSyncing();
		if(getListener()!=null) getListener().onRefreshDone(0);
	}
	
	private void onSyncedReload(Object deleted_users, Object authen_users, int code, Object updated)
	{
		// The database cache is dropped first so the reload that follows does not read the
		// previously cached rows.
		AccountContactDB.getInstance().clearCached();
		runInBackground(()->applySyncResult(deleted_users, authen_users, updated));
	}
	
	private void applySyncResult(Object deleted_users, Object authen_users, Object updated)
	{
		// Runs on the main thread after the reload, so removals apply to the freshly loaded maps.
		// Listed ids leave the friend map, and entries in authen_users leave the non-member map by
		// key.
		if(deleted_users!=null) removeContacts((List<String>)deleted_users);
    	if(authen_users !=null) removeCheckedContacts((List<String>)authen_users);
		
		endSyncing();
		// The server's data value is read as an Integer count of updates; null gives 0.
		if(getListener()!=null) getListener().onRefreshDone(updated!=null ? ((Integer)updated).intValue() : 0);
	}

	public String getSenderName()
	{
		return MyAccount.getInstance().getName();
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 선택된 연락처 번호를 "," 콤마로 이어 만들기
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	public String getReceiverPhoneNumbers()
	{
		StringBuilder sb = new StringBuilder();
		
		// Order follows the concurrent map's iteration, which is not the on-screen order.
		for(Iterator<String> iter = checkedContacts.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			AccountContact accountContact = checkedContacts.get(key);
			
			/** 선택되지 않은 연락처는 제외 */
			if(!accountContact.isChecked()) continue;
			
			sb.append(accountContact.mobi_phone).append(",");
			// Reading resets the selection, so an immediate second call returns "" until contacts
			// are checked again.
			accountContact.setChecked(false);
		}
		String result = sb.toString();
		// Cuts the trailing comma: checked numbers A and B build "A,B," and return "A,B". With
		// nothing checked there is no comma, and "" is returned.
		int index = result.lastIndexOf(",");
		if(index!=-1) result = result.substring(0,index);
		return result;
	}
	
	public List<Section> getSections()
	{
		// Positions index the list from the last getAccountContacts call. Example: a shown profile
		// (1), 2 new, 5 friends and 3 non-members give headers at 0, 1, 3 and 8. The profile and
		// friends headers are always added, even when nothing matches. The same Section objects
		// are reused, and their positions are overwritten on each call.
		List<Section> sections = new ArrayList<>();
		int position = myProfileCount;
		Section myProfileSect = this.sections.get(0);
		myProfileSect.setPosition(0);
		sections.add(myProfileSect);
		
		if (newContactCount > 0) 
		{
	        Section newContactSect = this.sections.get(1);
	        newContactSect.setPosition(position);
	        sections.add(newContactSect);
			position += newContactCount;
	    }
		
		Section sect = this.sections.get(3);
		sect.setPosition(position);
		sections.add(sect);
		if (unusedCount > 0)
		{
			Section unusedSect = this.sections.get(4);
			unusedSect.setPosition(position + contactMatchCount);
			sections.add(unusedSect);
		}
		return sections;
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 친구 처리
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	public void removeNewContact(AccountContact accountContact)
	{
		// Acts only on installer contacts already in the friend map. The flag is cleared on that
		// object and in the database, so it stays off after a reload. newContacts keeps its clone
		// until the next getAccountContacts call.
		if(!accountContact.isInstaller() || !contacts.containsKey(accountContact.account._id)) return;
		AccountContact contact = contacts.get(accountContact.account._id);
		contact.setNewFlag(false);
		AccountContactDB.getInstance().updateNewFlag(MyAccount.getInstance().getId(), accountContact.account._id, false);
	}
	
	private void removeFromContacts(AccountContact accountContact)
	{
		if(accountContact==null || accountContact.account==null || Utils.isEmpty(accountContact.account._id)) return;
		if(contacts.containsKey(accountContact.account._id)) contacts.remove(accountContact.account._id);
	}
	
	private void addToContacts(AccountContact accountContact)
	{
		if(accountContact.account==null || Utils.isEmpty(accountContact.account._id)) return;
		// A later row with the same account id replaces the earlier one.
		if(contacts!=null) contacts.put(accountContact.account._id, accountContact);
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 조건별 목록 가져오기  
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	public List<AccountContact> getAccountContacts() 
	{
		Debug.beginTimeTracking("**** getAccountContacts");
		// Trimmed so that a search of only spaces acts like no search.
		String filter = getKeyword().trim();
		// Cleared here because bucketContacts refills it as a side effect while walking friends
		// and non-members.
		if(newContacts!=null) newContacts.clear();
		
		List<AccountContact> accountContacts = new ArrayList<>();
		myProfileCount = 0;
		AccountContact myProfile = createMyProfile();
		myProfile.setViewType(0);
		if (Utils.isEmpty(filter) || ContactListModel.this.matchesKeyword(myProfile, filter)) 
		{
			accountContacts.add(myProfile);
	        myProfileCount = 1;
		}
		
		List<AccountContact> contacts   = new ArrayList<>();
		contactMatchCount = collectContacts(contacts, filter);
		if (contactMatchCount > 0) accountContacts.addAll(contacts);
		
		List<AccountContact> unused = new ArrayList<>();
		unusedCount = collectCheckedContacts(unused, filter);
		if (unusedCount > 0) accountContacts.addAll(unused);
		
		// The final layout is profile, friends (view type 3), then non-members (4). The new block
		// (1) is inserted afterwards at index myProfileCount, which is right after the profile, or
		// at the top when the filter hides the profile.
		if(!this.newContacts.isEmpty()) 
		{
			List<AccountContact> newContacts = new ArrayList<>();
	    	newContactCount = collectNewContacts(newContacts, filter);
	    	// Built from the clones, so view type 1 is set only on them. A new friend therefore
	    	// appears twice: once in this block and once among the friends.
	    	if (newContactCount > 0) accountContacts.addAll(myProfileCount, newContacts);
		}
		else 
		{
			newContactCount = 0;
		}
		Debug.endTimeTracking("**** getAccountContacts");
		return accountContacts;
	}

	public int getCheckedCount()
	{
		// Counts only checked non-members and, unlike getReceiverPhoneNumbers, leaves the flags
		// untouched.
		int count = 0;
		for(Iterator<String> iterator = checkedContacts.keySet().iterator(); iterator.hasNext();) 
		{
			String key = iterator.next();
			AccountContact contact = checkedContacts.get(key);
			if(!contact.isChecked()) continue;
			count++;
		}
		return count;
	}
	
	public int getContactCount()
	{
		// countOthers returns 0, so this is the number of friends in memory; non-members are not
		// counted.
		return countContacts() + countOthers();
	}
	    
    public synchronized String getKeyword()
    {
        return keyword;
    }
    
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 	// 검색어 적용하기
 	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
    public synchronized void setKeyword(String query)
    {
        keyword = query;
        // Each call starts its own search on a worker thread and delivers its own result to the
        // listener on the main thread.
        executeBackgroundThread(()->publishSearchResults());
    }
    
    private void publishSearchResults()
    {
    	// Both lists are built on the same worker thread in this order so the section positions
    	// match the list they are sent with.
    	final List<AccountContact> accountContacts = getAccountContacts();
		final List<Section> sects = getSections();
		executeMainThread(()->notifySearchDone(accountContacts, sects));
	}
	
	private void notifySearchDone(List<AccountContact> accountContact, List<Section> sects)
	{
		if(getListener()!=null) getListener().onSearchDone(accountContact, sects);
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 내 프로파일 만들기 생성 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private AccountContact createMyProfile()
	{
		// The account is cloned so that changes made to the list item's account do not reach the
		// signed-in account object. With no account, or when cloning throws, the phone fields are
		// not copied.
		AccountContact myProfile = new AccountContact();
	    try 
	    {
	    	Account account = MyAccount.getInstance().get();
	        myProfile.account = (account==null) ? null : account.clone();
	        if (myProfile.account != null) 
	        {
	            myProfile.mobi_phone = myProfile.account.mobi_phone;
	            myProfile.mobi_e164 = myProfile.account.mobi_e164;
	        }
	    }
	    catch (CloneNotSupportedException e) 
	    {
	        e.printStackTrace();
	    }
	    return myProfile;
	}
	
	private void clears()
	{
		if(contacts!=null) contacts.clear();
	    if(checkedContacts!=null) checkedContacts.clear();
	    if(newContacts!=null) newContacts.clear();
	    if(otherContacts!=null) otherContacts.clear();
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 친구 삭제 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private void removeContacts(List<String> contact_ids)
	{
		if (contacts == null || contacts.isEmpty() || contact_ids==null || contact_ids.isEmpty()) return;
		for(String account_id : contact_ids) 
		{
			contacts.remove(account_id);
		}
	}

	private void removeCheckedContacts(List<String> authen_users)
	{
		if (checkedContacts == null || checkedContacts.isEmpty() || authen_users==null || authen_users.isEmpty()) return;
		for(String account_id : authen_users) 
		{
			checkedContacts.remove(account_id);
		}
	}
	private void sortList(List<AccountContact> contacts)
	{
		if(contacts==null || contacts.size()<=1) return;
		Collections.sort(contacts);
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 디비로 부터 로드한 친구 정보를 메모리로 로드 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private void loadFromDB()
	{
		Debug.beginTimeTracking("** ContactList loadFromDB");
		// Rows are fetched before the maps are cleared, so the maps are empty only while the loops
		// below refill them.
		List<AccountContact> list = AccountContactDB.getInstance().gets(MyAccount.getInstance().getId());
		clears();
		Set<String> set = new HashSet<>();
		for(AccountContact account : list)
		{
			// Every friend's number is recorded, even when addToContacts drops that friend for
			// lacking an account id, so such numbers are also kept out of the non-member list.
			set.add(account.mobi_phone);
			addToContacts(account);
		}
		// Non-members (미설치자): phone-book numbers that no friend holds.
		Map<String, String> names = LocalContactDB.getInstance().getPhoneNumberAndNames();
		for(String phone : names.keySet())
		{
			// Entries with blank names are skipped. Numbers are matched exactly as the two
			// databases return them.
			if(set.contains(phone) || Utils.isEmpty(names.get(phone))) continue;
			AccountContact contact = new AccountContact();
			contact.name = names.get(phone);
			contact.mobi_phone = phone;
			checkedContacts.put(phone, contact);
		}
		Debug.endTimeTracking("** ContactList loadFromDB");
	}
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 검색어 항목 만들기  
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private AccountContact createKeywordItem()
	{
		AccountContact item = new AccountContact();
		item.name = getKeyword();
		item.setViewType(5);
		return item;
	}
	
	
	private int countContacts()
	{
        return contacts != null ? contacts.size() : 0;
	}
	
	/**
	 * View types match the section ids set in initSections: 3 for friends, 1 for new contacts, 4
	 * for non-members.
	 */
	private int collectContacts(@NonNull List<AccountContact> accountContactList, String query) 
	{
		return bucketContacts(contacts, accountContactList, query, 3);
	}
	
	private int collectNewContacts(@NonNull List<AccountContact> new_accountContacts, String query) 
	{
		return bucketContacts(newContacts, new_accountContacts, query, 1);
	}
	
	private int collectCheckedContacts(@NonNull List<AccountContact> list, String query) 
	{
		return bucketContacts(checkedContacts, list, query, 4);
	}
	
	private int countOthers()
	{
		return 0;
	}
	
	private boolean matchesKeyword(AccountContact accountContact, String query)
    {
        // Case is folded only when the query starts with an English letter; then both name and
        // query are lower-cased, otherwise both are compared as given. The query must be
        // non-empty, which every caller checks first. A hit on either the name or the phone number
        // counts as a match.
        String name = SoundSearcher.isEng(query.charAt(0)) ?  accountContact.getName().toLowerCase() : accountContact.getName().toString();
        if(SoundSearcher.isEng(query.charAt(0))) query = query.toLowerCase();
        String targetNumber = accountContact.mobi_phone; 
        
        return SoundSearcher.matchString(name, query) || SoundSearcher.matchString(targetNumber, query);
    }
	
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	// 데이처 키워드 매핑 
	// * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	private int bucketContacts(@NonNull Map<String, AccountContact> map, @NonNull List<AccountContact> accountContactList, String query, int viewType) 
	{
		if(map==null) return 0;
		List<AccountContact> koreans = new ArrayList<>();
        List<AccountContact> englishes = new ArrayList<>();
        List<AccountContact> chineses = new ArrayList<>();
        List<AccountContact> nums = new ArrayList<>();
        List<AccountContact> others = new ArrayList<>();
		boolean isEmptyQuery = Utils.isEmpty(query);
        
        for (Object key : map.keySet()) 
        {
        	AccountContact accountContact = map.get(key);
        	// The view type is overwritten on every entry in the map, including ones the filter
        	// rejects.
        	accountContact.setViewType(viewType);
        	if(isEmptyQuery || matchesKeyword(accountContact, query))
        	{
	        	// Groups by the first character of the name: Hangul, English, Hanja, digits, then
	        	// the rest. Each group is sorted on its own and appended in that order, so an
	        	// English name never comes before a Hangul one. The name needs at least one
	        	// character.
	        	char first = accountContact.getName().charAt(0);
	        	if(SoundSearcher.isHangul(first)) 
	        		koreans.add(accountContact);
	        	else if(SoundSearcher.isEng(first)) 
	        		englishes.add(accountContact);
	        	else if(SoundSearcher.isHanja(first)) 
	        		chineses.add(accountContact);
	        	else if(SoundSearcher.isNum(first)) 
	        		nums.add(accountContact);
	        	else
	        		others.add(accountContact);
	        	
	        	if (accountContact.isNewFlag()) 
	        	{
	        		try 
	        		{
						// Clones are keyed by phone, so two new entries with the same phone leave
						// only the one visited last.
						newContacts.put(accountContact.mobi_phone, accountContact.clone());
					} 
	        		catch (CloneNotSupportedException e) 
					{
						e.printStackTrace();
					}
				}
        	}
		}
        if(!koreans.isEmpty()) 
        {
        	sortList(koreans);
        	accountContactList.addAll(koreans);
        }
        if(!englishes.isEmpty()) 
        {
        	sortList(englishes);
        	accountContactList.addAll(englishes);
        }
        if(!chineses.isEmpty()) 
        {
        	sortList(chineses);
        	accountContactList.addAll(chineses);
        }
        if(!nums.isEmpty()) 
        {
        	sortList(nums);
        	accountContactList.addAll(nums);
        }
        if(!others.isEmpty()){
        	sortList(others);
        	accountContactList.addAll(others);
        }
		// Returns the whole list size, which equals the number added only because every caller
		// passes a fresh empty list.
		return accountContactList.size();
	}
	
	@Override
	public void uninit()
	{
		// Once the fields are nulled, clears, addToContacts, removeContacts and
		// removeCheckedContacts still return quietly through their null checks.
		if(sections!=null) sections.clear();
		sections = null;
		clears();
		contacts = null;
		checkedContacts = null;
		newContacts = null;
		otherContacts = null;
		super.uninit();
	}
}
