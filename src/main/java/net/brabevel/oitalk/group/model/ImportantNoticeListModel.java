/*
 * Keeps the important notices of one group for a list screen, keyed by notice id, and hands them
 * out sorted. init or restoreInstanceState reads the group, party and category ids and then
 * reloads the map from ArticleDB on a background thread, telling the listener onInitDone on the
 * main thread. syncDatas runs a category fetch, then a notice fetch, then the same reload. Any
 * nonzero result code ends the chain early with onSyncDone. putImportant flips one notice's mark
 * on the server and re-fetches notices, and the map is guarded by this object's lock because the
 * reload writes it from a background thread.
 */
package net.brabevel.oitalk.group.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.presenter.ImportantNoticeListContract;

public class ImportantNoticeListModel extends BaseModel<ImportantNoticeListContract.OnImportantNoticeListListener>{
	private Group group = null;
    private String groupId;
    private String categoryId;
	private String partyId;

	/**
	 * Keyed by notice id. uninit sets it to null, so the load, clear, add and remove helpers check
	 * for null before touching it.
	 */
	private Map<String, Notice> notices = new HashMap<String, Notice>();

    /**
     * Sorts newest-marked first by comparing important_dt strings in reverse, ignoring case. For
     * example, with values "a" and "b", "b".compareToIgnoreCase("a") is positive, so the "b"
     * notice sorts ahead.
     */
    private Comparator<Notice> noticeComparator = (knotice, vnotice) -> compareByImportantDt(knotice, vnotice);

	  
    public ImportantNoticeListModel(Context context) {  
        super(context);  
    }
    
	@Override
    public void init(Intent intent) {
        super.init(intent);

        groupId = getIntentStr(intent, "group_id");
        partyId = getIntentStr(intent, "party_id");
        // Read straight from the intent so it can stay null when absent. saveInstanceState and
        // restoreInstanceState keep that null rather than turning it into an empty string.
        categoryId = intent.getStringExtra("category_id");
        
        if(!isEmpty(groupId)) {
        	group = GroupDB.getInstance().get(groupId);
        }

        // The group lookup must come first because the background load calls isNotUserNorCategory,
        // which reads group.
        runInBackground(this::notifyInitDone);
    }

	private void notifyInitDone() {
		if(getListener() != null) {
			getListener().onInitDone();
		}
	}

	/**
	 * Shared by init, restore and sync. Each caller passes its own notifier, which runs on the
	 * main thread after the map has been replaced.
	 */
	private void runInBackground(Callbacks.Callback0 callback) {
		executeBackgroundThread(() -> loadImportantNotices(callback));
	}

	private void loadImportantNotices(Callbacks.Callback0 callback) {
		// Clears before adding, so notices no longer in the database disappear on reload.
		
		Map<String, Notice> notices = null;
		// If the query throws, notices stays null. The map is still cleared below, so the list
		// comes out empty rather than stale.
		try {
			notices = ArticleDB.getInstance().getImportantNotices(groupId, "", getCategoryId(), "", isNotUserNorCategory());
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clearing and adding under one lock means getNotices on another thread sees either the
		// old set or the new set, never an empty map in between.
		synchronized (this) {
			clear();
			addImportantNotices(notices);
		}
		
		executeMainThread(() -> notifyDone(callback));
	}

	private synchronized void addImportantNotices(Map<String, Notice> notices) {
		// this.notices is null after uninit, so a load that finishes later adds nothing.
		if (notices == null || this.notices == null) {
			return;
		}

		this.notices.putAll(notices);
	}
	
	private synchronized void clear() {
		if (notices != null) {
			notices.clear();
		}
	}

	private static void notifyDone(Callbacks.Callback0 callback) {
		if(callback != null) {
			callback.onDone();
		}
	}

    private static int compareByImportantDt(Notice knotice, Notice vnotice) {
    	return vnotice.getImportantDt().compareToIgnoreCase(knotice.getImportantDt());
    }

    /**
     * Builds a fresh list on each call, so the caller can keep it while a later reload replaces
     * the map.
     */
    public synchronized List<Notice> getNotices() {
    	List<Notice> lstNotices = new ArrayList<Notice>();
    	
    	if (notices == null || notices.isEmpty()) { return lstNotices; }
		
    	Set<String> keys = notices.keySet();
    	Iterator<String> iter = keys.iterator();
    	while (iter.hasNext()) {
    		String nid = iter.next();
    		lstNotices.add(notices.get(nid));
    	}

    	// HashMap iteration order is arbitrary, so sorting is what gives the screen a fixed order.
    	sortNotices(lstNotices);

    	return lstNotices;
    }
    
	private void sortNotices(List<Notice> notices) {
		if (notices != null && notices.size() >= 2) {
			Collections.sort(notices, noticeComparator);
		}
	}

	@Override
	public synchronized void uninit() {
        group = null;

		if (notices != null) {
			notices.clear();
		}
		// With the map null, any background load still running becomes a no-op.
		notices = null;
		
		super.uninit();
	}
	

	@Override
	public void saveInstanceState(Bundle outState) {
	    super.saveInstanceState(outState);
	    
	    outState.putString("group_id", groupId);
	    
	    if(!isEmpty(partyId)) {
	    	outState.putString("party_id", partyId);
	    }
	    
	    if(categoryId != null) {
	    	outState.putString("category_id", categoryId);
	    }
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
	    super.restoreInstanceState(savedInstanceState);
	    
	    groupId = savedInstanceState.getString("group_id", "");
	    partyId = savedInstanceState.getString("party_id", "");
	    categoryId = savedInstanceState.getString("category_id", null);
	    
	    // With an empty group id nothing is reloaded and the listener is not called.
	    if (! isEmpty(groupId)) {
	    	
	    	group = GroupDB.getInstance().get(groupId);

	    	// Refills the shared CategoryData for this group before the reload.
	    	CategoryData.getInstance().init(groupId);
	    	
	    	runInBackground(this::notifyRestoreDone);
	    }
	}

	private void notifyRestoreDone() {
		if(getListener() != null) {
			getListener().onInitDone();
		}
	}
	
	public void syncDatas() {
		fetchCategories(this::onCategoriesSynced);	
	}

	/**
	 * A nonzero code from the category fetch skips the notice fetch, but the listener still gets
	 * onSyncDone.
	 */
	private void onCategoriesSynced(int code) {
		if(code != 0) {
			if(getListener() != null) {
				getListener().onSyncDone();
			}
			return;
		}

		fetchNotices((rcode) -> onNoticesSynced(code, rcode));
	}

	private void onNoticesSynced(int ccode, int ncode) {
		if(ncode != 0) {
			if(getListener() != null) {
				getListener().onSyncDone();
			}
			return;
		}

		// On success the map is reloaded from ArticleDB before onSyncDone fires.
		runInBackground(this::notifySyncDone);
	}

	private void notifySyncDone() {
		if(getListener() != null) {
			getListener().onSyncDone();
		}
	}

    private void fetchCategories(Callbacks.Callback1 callback) {
		// Passes this group's stored category sync date along with the request.
		ApiClient.getInstance().getCategories(
				groupId,
				SyncDateDB.getInstance().getCategorySyncDate(groupId),
				(rc, data) -> onCategoriesFetched(callback, rc, data)
		);
	}

	private static void onCategoriesFetched(Callbacks.Callback1 callback, int rc, Object data) {
		if(rc == 0) {
			// Categories are merged into CategoryData only when rc is 0 and data is present. The
			// callback gets rc either way.
			Api.CategoryInfos.Data catInfo = data != null ? (Api.CategoryInfos.Data)data : null;
			if(catInfo != null) {
				CategoryData.getInstance().addAll(catInfo.categories);
			}
		}

		if(callback != null) {
			callback.onDone(rc);
		}
	}

	private void fetchNotices(Callbacks.Callback1 callback) {
		ApiClient.getInstance().getNotices(
				groupId,
				partyId,
				SyncDateDB.getInstance().getNoticeSyncDate(groupId, partyId),
				(rc, data) -> onNoticesFetched(callback, rc, data)
		);
	}

	private static void onNoticesFetched(Callbacks.Callback1 callback, int rc, Object data) {
		if(callback != null) {
			callback.onDone(rc);
		}
	}

	/**
	 * isImportant is the state being requested: true when the notice has no important_dt yet,
	 * meaning it is about to be marked.
	 */
	public void putImportant(final String notice_id) {
		Notice notice = notices.get(notice_id);
		boolean isImportant = isEmpty(notice.important_dt);

		ApiClient.getInstance().putNoticeImportant(
				notice_id,
				isImportant,
				(rc, data) -> onPutImportantResult(isImportant, notice_id, rc, data)
		);
	}

	private void onPutImportantResult(boolean isImportant, String notice_id, int rc, Object data) {
		if(rc != 0) {
			if(getListener() != null) {
				// On failure, data holds an Integer error code, and -1 is used when it is absent.
				getListener().onError(data != null ? (Integer)data : -1);
			}
			return;
		}

		// After a successful toggle, notices are fetched again, and onImportantUpdated runs
		// whatever code that fetch returns.
		fetchNotices((rcode) -> onImportantUpdated(isImportant, notice_id, rcode));
	}

	private void onImportantUpdated(boolean isImportant, String id, int rc) {
		// An unmarked notice is dropped from the map right away, since the map holds only
		// important notices.
		if(!isImportant) {
			removeNotice(id);
		}

		if(getListener() != null) {
			getListener().onImportantDone();
		}
	}

	private synchronized void removeNotice(String id) {
		if(notices != null && !isEmpty(id)) {
			notices.remove(id);
		}
	}

	public void refresh() {
		syncDatas();  
	}

	public Group getGroup() {
		return group;
	}

	public String getGroupId() {
		return groupId;
	}

    public String getCategoryId() {
		return categoryId;
	}

	public boolean isNotUserNorCategory() {
		// When no group is loaded, this returns true. The value is passed to the ArticleDB query.
		return group == null || group.isNotUseNorCategory();
	}
	
	public boolean isDoNotDisplay() {
		return PreferenceUtil.getInstance().isDoNotDisplay();
	}

	public void setDoNotDisplay(boolean doNotDisplay) {
		PreferenceUtil.getInstance().setDoNotDisplay(doNotDisplay);
	}
	
	public List<LBItem> getMenuListItems(String itemId) {
		
		Notice notice = notices.get(itemId);
		if (notice == null) {
			return null;
		}
		
		List<LBItem> items = new ArrayList<LBItem>();
		
		// Here isImportant is the notice's current state, the opposite sense from putImportant.
		boolean isImportant = !isEmpty(notice.important_dt);
		
		// For example, a notice with an important_dt gets the remove label and
		// IMPORTANT_UNREGISTER; one without gets the add label and IMPORTANT_REGISTER.
		int str_id_title = isImportant ? R.string.label_important_notice_remove : R.string.label_important_notice_add;
		String title = getString(str_id_title);
		MENU_ID dataString = !isImportant ? MENU_ID.IMPORTANT_REGISTER : MENU_ID.IMPORTANT_UNREGISTER;
				
		items.add(new LBItem(title, dataString));
		
		return items;
	}

	/**
	 * Prefers the account's stored E.164 number and otherwise formats the device's own number.
	 */
	public String getPhoneNumberE164() {
		String phoneNumber = MyAccount.getInstance().getMobiE164();
		
		if(!isEmpty(phoneNumber)) {
			return phoneNumber;
		}
		
		phoneNumber = PhoneNumberUtils.formattedNumberE164(getAppContext(), DeviceUtil.getPhoneNumber(getBaseContext()));
		
		return phoneNumber;
	}

}
