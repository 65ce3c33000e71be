/*
 * Keeps the important timeline posts of one group for a list screen, optionally narrowed to one
 * board, keyed by timeline id and handed out newest-marked first. Loading reads ArticleDB on a
 * background thread, then swaps the map and notifies on the main thread, so the map itself is not
 * locked. syncDatas fetches boards and works out which board ids were removed, then fetches
 * timelines. When there are removed boards it deletes their timelines from ArticleDB before
 * reloading. putImportant toggles a post's mark on the server, re-fetches timelines without that
 * deletion step, and drops the post locally when it was unmarked.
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
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.SyncDateDB;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.MENU_ID;
import net.brabevel.oitalk.group.presenter.ImportantTimelineListContract;

public class ImportantTimelineListModel extends BaseModel<ImportantTimelineListContract.OnImportantTimelineListListener>{
	private Group group = null;
    private String groupId;
    private String boardId;
 	private String partyId;
	  
	/**
	 * Keyed by timeline id. It is written only inside the main-thread block of the load and by
	 * removeTimeline, and is set to null by uninit.
	 */
	private Map<String, Timeline> timelines = new HashMap<String, Timeline>();

    /**
     * Reverses the arguments to sort in descending order: an important_dt of "b" sorts ahead of
     * "a".
     */
    private Comparator<Timeline> timelineComparator = (ktimeline, vtimeline) -> compareByImportantDt(ktimeline, vtimeline);

    public ImportantTimelineListModel(Context context) {  
        super(context);  
    }
    
	@Override
    public void init(Intent intent) {
        super.init(intent);

        groupId = getIntentStr(intent, "group_id");
        partyId = getIntentStr(intent, "party_id");
        // Read straight from the intent so it can stay null. A null board id makes the load pass a
        // null board list instead of a one-element list.
        boardId = intent.getStringExtra("board_id");
        
        if(!isEmpty(groupId)) {
        	group = GroupDB.getInstance().get(groupId);
        }

        // group is looked up before the load starts, so getGroup is already set when onInitDone
        // arrives.
        runInBackground(this::notifyInitDone);
    }

	private void notifyInitDone() {
		if(getListener() != null) {
			getListener().onInitDone();
		}
	}

	private void runInBackground(Callbacks.Callback0 callback) {
		executeBackgroundThread(() -> loadImportantTimelines(callback));
	}

	private void loadImportantTimelines(Callbacks.Callback0 callback) {
		
		Map<String, Timeline> timelines = null;
		List<String> lstBoardId = null;

		if(getBoardId() != null) {
			lstBoardId = new ArrayList<String>();
			lstBoardId.add(getBoardId());
		}

		timelines = ArticleDB.getInstance().getImportantTimelines(groupId, "", lstBoardId, "");
		
		final Map<String, Timeline> loaded = timelines;
		
		// Clear, add and notify run together on the main thread, so the listener is called only
		// after the new set is in place.
		executeMainThread(() -> {
			clear();
			addImportantTimelines(loaded);
			notifyDone(callback);
		});
	}

	private void addImportantTimelines(Map<String, Timeline> timelines) {
		// A null this.timelines means uninit has run, so a late load adds nothing.
		if (timelines == null || this.timelines == null) {
			return;
		}

		this.timelines.putAll(timelines);
	}

	private void clear() {
		if (timelines != null) {
			timelines.clear();
		}
	}

	private static void notifyDone(Callbacks.Callback0 callback) {
		if(callback != null) {
			callback.onDone();
		}
	}

    private static int compareByImportantDt(Timeline ktimeline, Timeline vtimeline) {
    	return vtimeline.getImportantDt().compareToIgnoreCase(ktimeline.getImportantDt());
    }

    /**
     * Copies into a new list on each call and sorts it, because HashMap order is arbitrary.
     */
    public List<Timeline> getTimelines() {
    	List<Timeline> lstTimelines = new ArrayList<Timeline>();
    	
    	if (timelines == null || timelines.isEmpty()) { return lstTimelines; }
		
    	Set<String> keys = timelines.keySet();
    	Iterator<String> iter = keys.iterator();
    	while (iter.hasNext()) {
    		String nid = iter.next();
    		lstTimelines.add(timelines.get(nid));
    	}

    	sortTimelines(lstTimelines);

    	return lstTimelines;
    }
    
	private void sortTimelines(List<Timeline> timelines) {
		if (timelines != null && timelines.size() >= 2) {
			Collections.sort(timelines, timelineComparator);
		}
	}

	@Override
	public void uninit() {
        group = null;

		if (timelines != null) {
			timelines.clear();
		}
		// Nulling the map turns any pending main-thread swap into a no-op.
		timelines = null;
		
		super.uninit();
	}
	

	@Override
	public void saveInstanceState(Bundle outState) {
	    super.saveInstanceState(outState);
	    
	    outState.putString("group_id", groupId);
	    
	    if(!isEmpty(partyId)) {
	    	outState.putString("party_id", partyId);
	    }
	    
	    if(boardId != null) {
	    	outState.putString("board_id", boardId);
	    }
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
	    super.restoreInstanceState(savedInstanceState);
	    
	    groupId = savedInstanceState.getString("group_id", "");
	    boardId = savedInstanceState.getString("board_id", null);
	    partyId = savedInstanceState.getString("party_id", "");
	    
	    // An empty group id skips the reload, so the listener gets no onInitDone.
	    if (! isEmpty(groupId)) {
	    	
	    	group = GroupDB.getInstance().get(groupId);

	    	// Refills the shared BoardData for this group before the reload.
	    	BoardData.getInstance().init(groupId);
	    	
	    	runInBackground(this::notifyRestoreDone);
	    }
	}

	private void notifyRestoreDone() {
		if(getListener() != null) {
			getListener().onInitDone();
		}
	}

	public void syncDatas() {
		// The callback's data is the list of removed board ids, or null when there are none or the
		// fetch failed.
		fetchBoards((rc, data) -> onBoardsSynced(rc, data));
	}

	private void onBoardsSynced(int rc, Object data) {
		if(rc != 0) {
			if(getListener() != null) {
				getListener().onSyncDone();
			}
			return;
		}
		// A nonzero board result ends the sync with onSyncDone. Otherwise the removed ids go on to
		// the timeline step.
		fetchTimelines((List<String>)data, this::onTimelinesSynced);
	}

	private void onTimelinesSynced(int ccode) {
		if(ccode != 0) {
			if(getListener() != null) {
				getListener().onSyncDone();
			}
			return;
		}

		runInBackground(this::notifySyncDone);
	}

	private void notifySyncDone() {
		if(getListener() != null) {
			getListener().onSyncDone();
		}
	}

	private void fetchBoards(Callbacks.Callback2 callback) {
		ApiClient.getInstance().getBoards(groupId, "",
				(rc, data) -> onBoardsFetched(callback, rc, data)
		);
	}

	private static void onBoardsFetched(Callbacks.Callback2 callback, int rc, Object data) {
		List<String> lstRemoveBrdIds = null;

		if(rc == 0 && data != null) {
			Api.BoardInfos.Data boardInfo = (Api.BoardInfos.Data)data;
			// The removed ids are found before addAll, so the comparison is against the boards
			// held before this merge.
			lstRemoveBrdIds = BoardData.getInstance().findRemoveIds(boardInfo.boards);
			BoardData.getInstance().addAll(boardInfo.boards);
		}

		if(callback != null) {
			callback.onDone(rc, lstRemoveBrdIds);
		}
	}

	private void fetchTimelines(List<String> lstRmvBrdIds, Callbacks.Callback1 callback) {
		// Captures the ids as they are at request time, so the follow-up deletion uses the same
		// values the request used.
		final String groupId = this.groupId;
		final String partyId = this.partyId;

		ApiClient.getInstance().getTimelines(
				groupId,
				partyId,
				SyncDateDB.getInstance().getTimelineSyncDate(groupId, partyId),
				(rc, data) -> onTimelinesFetched(lstRmvBrdIds, groupId, partyId, callback, rc, data)
		);
	}

	private void onTimelinesFetched(List rmvBrdIds, String groupId, String partyId, Callbacks.Callback1 callback, int rc, Object data) {
		// With no removed boards, the callback gets rc at once, on whatever thread the API
		// callback ran.
		if (rmvBrdIds == null || rmvBrdIds.isEmpty()) {
			if(callback != null) {
				callback.onDone(rc);
			}
			return;
		}

		executeBackgroundThread(
				() -> deleteTimelinesAndNotify(groupId, partyId, rmvBrdIds, callback, rc)
		);
	}

	private void deleteTimelinesAndNotify(String groupId, String partyId, List rmvBrdIds, Callbacks.Callback1 callback, int rc) {
		// Deletes timelines of the removed boards on a background thread, whatever rc was. The
		// callback then runs on the main thread with the original rc.
		ArticleDB.getInstance().deleteTimelines(groupId, partyId, rmvBrdIds);

		executeMainThread(() -> notifyDone(callback, rc));
	}

	private static void notifyDone(Callbacks.Callback1 callback, int rc) {
		if(callback != null) {
			callback.onDone(rc);
		}
	}

	public void putImportant(final String timeline_id) {
		Timeline timeline = timelines.get(timeline_id);

		// isImportant is the requested state: true when the post has no important_dt and is being
		// marked.
		boolean isImportant = isEmpty(timeline.important_dt);

		ApiClient.getInstance().putTimelineImportant(
				timeline_id, isImportant, (rc, data) -> onPutImportantResult(isImportant, timeline_id, rc, data)
		);
	}

	private void onPutImportantResult(boolean isImportant, String timeline_id, int rc, Object data) {
		if(rc != 0) {
			if(getListener() != null) {
				getListener().onError(data != null ? (Integer)data : -1);
			}
			return;
		}

		// Passing a null removed list means this fetch never deletes anything.
		fetchTimelines(null, (rcode) -> onImportantUpdated(isImportant, timeline_id, rcode));
	}

	private void onImportantUpdated(boolean isImportant, String id, int rc) {
		// A post that has just been unmarked leaves the map at once. A newly marked post appears
		// only after a reload.
		if(!isImportant) {
			removeTimeline(id);
		}

		if(getListener() != null) {
			getListener().onImportantDone();
		}
	}

	private void removeTimeline(String id) {
		if(timelines != null && !isEmpty(id)) {
			timelines.remove(id);
		}
	}

	public void refresh() {
		syncDatas();
	}

	public Group getGroup() {
		return group;
	}

	public String getBoardId() {
		return boardId;
	}

	public List<LBItem> getMenuListItems(String itemId) {
		
		Timeline timeline = timelines.get(itemId);
		if (timeline == null) {
			return null;
		}
		
		List<LBItem> items = new ArrayList<LBItem>();
		
		// Here isImportant is the current state, so a marked post offers the remove label with
		// IMPORTANT_UNREGISTER.
		boolean isImportant = !isEmpty(timeline.important_dt);
		
		int str_id_title = isImportant ? R.string.label_important_timeline_remove : R.string.label_important_timeline_add;
		String title = getString(str_id_title);
		MENU_ID dataString = !isImportant ? MENU_ID.IMPORTANT_REGISTER : MENU_ID.IMPORTANT_UNREGISTER;
				
		items.add(new LBItem(title, dataString));
		
		return items;
	}

}
