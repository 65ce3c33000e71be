/*
 * Shows pending party invitations of type "imgp", lets the user accept or decline each one, and
 * submits the answers. On create, a background thread reads stored invitations from the database
 * and shows them on the UI thread. It then fetches fresh invitations from the server and loads the
 * parties they point to, copying each party's photo into the matching invitation and its database
 * row. Three maps hold the shared state: invitations and answers keyed by invitation id, and
 * parties keyed by party id; the adapter is handed the answers map. Pressing OK submits the
 * answers; on success the shown invitations are deleted locally, badges are reloaded, and
 * AnswerSubmitCallback runs a party sync before returning to MainActivity.
 */
package net.brabevel.oitalk.invitation;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.fcm.NotificationID;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.InvitationAnswer;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.SyncDate;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.invitation.adapter.InvitationListAdapter;

/**
 * 파티 초대 목록
 * @see net.brabevel.oitalk.MainActivity
 */
public class InvitationListActivity extends BasePermissionActivity implements AbsListView.OnScrollListener {
	/**
	 * Item id of the OK action, matched in onOptionsItemSelected.
	 */
	private static final int MENU_OK_ID	= 0;
	
	private SwipeRefreshLayout	refreshLayout;
	private ListView			listView	= null;
	private InvitationListAdapter	adapter		= null;
	/**
	 * Only invitations of type "imgp" get in, through cacheInvitations; a later entry with the
	 * same _id replaces the earlier one. Set to null in onDestroy.
	 */
	private Map<String, Invitation>		invitations	= new HashMap<String, Invitation>();
	/**
	 * One answer per invitation _id; setAnswer updates an existing entry in place instead of
	 * replacing it.
	 */
	private Map<String, InvitationAnswer>	answers		= new HashMap<String, InvitationAnswer>();
	/**
	 * Filled by loadParties and read by updatePartyPhotos to find each invitation's party photo.
	 */
	private Map<String, Party>			parties		= new HashMap<String, Party>();
	
	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void initActionBar() {
	}
	
    /**
     * Home and back both go to MainActivity through startMainActivity, which also finishes this
     * activity.
     */
    @Override
	public void onActionBarHomeButtonClicked() {
		startMainActivity();
    }
	
	public void onBackPressed() {
		startMainActivity();
	}

	/**
	 * The theme is set before super.onCreate so it applies to the window. initView must run before
	 * the background work, because updateList only fills the list when the adapter already exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.DefaultTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_list);
		initView();
		// The database read runs off the UI thread. The network refresh starts from the same
		// thread once loadFromDatabase has posted its update, and the final list rebuild is posted
		// back to the UI thread.
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				loadFromDatabase();
				refreshInvitationsAndParties(new Callbacks.Callback0() {
					@Override
					public void onDone() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateList(getInvitationList());
							}
						});
					}
				});
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem	item	= menu.add(Menu.NONE, InvitationListActivity.MENU_OK_ID, Menu.NONE, getString(R.string.label_ok));
		// Passing null clears any icon, so the item shows as its OK text and always sits in the
		// action bar.
		item.setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	protected void onDestroy() {
		super.onDestroy();

		if (invitations != null) {
			invitations.clear();
			invitations = null;
		}
		
		if (answers != null) {
			answers.clear();
			answers = null;
		}
		
		if (parties != null) {
			parties.clear();
			parties = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == InvitationListActivity.MENU_OK_ID) {
			// updateList gives every listed invitation a default accept answer, so a non-empty
			// answer list here means at least one invitation is shown.
			if (getAnswerList() != null && !getAnswerList().isEmpty()) {
				// The progress id travels with the callback, which hides the indicator on failure
				// or after the sync.
				int	progressId = App.showProgress(InvitationListActivity.this);
				submitAnswers(getAnswerList(), new AnswerSubmitCallback(this, progressId));
			}
		}		
		return super.onOptionsItemSelected(item);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		setTitle(getString(R.string.Invitation), "");
		notifyAdapter();
		cancelNotification();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Refresh is enabled only when the list is at its very top: first row index 0 and that row
		// not scrolled up. If the first row is scrolled up by 20px, getTop returns -20 and refresh
		// is disabled, so the pull scrolls the list instead.
		int firstVisibleTopValue = 0;
		if(listView != null && listView.getChildCount() != 0) {
			firstVisibleTopValue = listView.getChildAt(0).getTop();
		}
		
		if (refreshLayout != null) {
			refreshLayout.setEnabled(firstVisibleItem == 0 && firstVisibleTopValue >= 0);
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void clearAnswers() {
		if (answers != null) {
			answers.clear();
		}
	}
	
	private void clearInvitations() {
		if (invitations != null) {
			invitations.clear();
		}
	}
	
	private void confirmPartyInvitation(final String partyId, final String invitationId, final String answer, final Callbacks.Callback1 callback) {
		// Only the result code is passed on; both extras from the API call are dropped.
		ApiClient.getInstance().sendConfirmPartyInvitation(partyId, invitationId, answer, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object extra1, Object extra2) {
				if (callback != null) {
					callback.onDone(resultCode);
				}
			}
		});
	}
	
	private void submitAnswers(List<InvitationAnswer> answerList, final Callbacks.Callback1 callback) {
		// On success, every currently cached invitation is deleted from the database, and SUCCESS
		// is reported only after the badges have reloaded. On any other result, the code is
		// reported at once and the database is left as it is.
		ApiClient.getInstance().putInvitationsAnswer(answerList, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object extra1, Object extra2) {
				if (resultCode == Callbacks.SUCCESS) {
					List<Invitation> submittedList = getInvitationList();
					DBManager.getInstance().deleteInvitations(submittedList);
					loadBadges(new Callbacks.Callback0() {
						@Override
						public void onDone() {
							if (callback != null) {
								callback.onDone(resultCode);
							}
						}
					});
				} else {
					if (callback != null) {
						callback.onDone(resultCode);
					}
				}
			}
		});
	}
	
	private void loadParties(final List<String> ids, final Callbacks.Callback1 callback){
		// When the activity is finishing, the method returns early and the callback is never
		// called. On success, null parties are skipped, and a party with an _id already in the map
		// replaces the stored one. The callback gets the raw result code in every other case.
		ApiClient.getInstance().getPartysInfo(ids, new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object extra1, Object extra2) {
				if (isFinishing()) {
					return;
				}
				
				if (resultCode == Callbacks.SUCCESS) {
					List<Party> partyList = null;
					if (extra1 != null) {
						partyList = (List<Party>)extra1; 
					}
					
					if (parties != null && partyList != null) {
						for (Party party : partyList) {
							if (party == null) {
								continue;
							}
							parties.put(party._id, party);
						}
						
						updatePartyPhotos();
					}
				}
				
				if (callback != null) {
					callback.onDone(resultCode);
				}
			}
		});
	}
	
	private void refreshInvitationsAndParties(final Callbacks.Callback0 callback) {
		// Runs fetchInvitations and then loadParties one after the other. The callback fires once
		// both are done, whatever their result codes. loadParties is skipped when no invitations
		// are cached.
		fetchInvitations(new Callbacks.Callback0() {
			@Override
			public void onDone() {
				List<String> partyIds = getPartyIds();
				if (!partyIds.isEmpty()) {
					loadParties(partyIds, new Callbacks.Callback1() {
						@Override
						public void onDone(int resultCode) {
							if (callback != null) {
								callback.onDone();
							}
						}
					});
				} else {
					if (callback != null) {
						callback.onDone();
					}
				}
			}
		});
	}
	
	final void syncParties(final Callbacks.Callback1 callback) {
		// Syncs from the stored invitation sync date; only the result code reaches the callback.
		ApiClient.getInstance().syncPartys("000000010000010001000000", "", SyncDate.getInvitationSyncDate(), new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object extra1, Object extra2) {
				if (resultCode == Callbacks.SUCCESS) {
					Api.PartyInfos.Data data = null;
					if (extra1 != null) {
						data = (Api.PartyInfos.Data)extra1;
					}
				}
				
				if (callback != null) {
					callback.onDone(resultCode);
				}
			}
		});
	}

	private InvitationListAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Returns a new list each time, empty when there are no answers; its order follows the
	 * HashMap, not the screen.
	 */
	private List<InvitationAnswer> getAnswerList() {
		List<InvitationAnswer>	answerList	= new ArrayList<InvitationAnswer>();
		if (!answers.isEmpty()) {
			answerList.addAll(answers.values());
		}
		return answerList;
	}

	private String getPartyIdFromIntent(Intent intent) {
		return getIntentStr(intent, "party_id");
	}
	
	/**
	 * A new list sorted newest reg_dt first; it is empty when the cache is empty or null.
	 */
	private List<Invitation> getInvitationList() {
		List<Invitation>	invitationList	= new ArrayList<Invitation>();
		if (invitations != null && !invitations.isEmpty()) {
			invitationList.addAll(invitations.values());
			sort(invitationList);
		}
		return invitationList;
	}
	
	private List<String> getPartyIds() {
		List<String>	partyIdList	= new ArrayList<String>();
		// Gives one party id per cached invitation, so a party shared by two invitations appears
		// twice.
		for (String key : invitations.keySet()) {
			if (invitations.containsKey(key)) {
				Invitation invitation = invitations.get(key);
				partyIdList.add(invitation.party_id);
			}
		}
		return partyIdList;
	}
	
	private void loadFromDatabase() {
		// Reads from the database on the calling background thread; the map and list are changed
		// only inside the posted UI runnable.
		final List<Invitation> dbInvitations = DBManager.getInstance().getInvitations();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cacheInvitations(dbInvitations);
				updateList(getInvitationList());
			}
		});
	}
	
	private void cancelNotification() {
		NotificationUtil.cancel(InvitationListActivity.this, NotificationID.INVITATION);
	}
	
	private void updatePartyPhotos() {
		// For each cached invitation whose party has been loaded, copies the party photo into the
		// in-memory invitation and into its database row.
		for (Invitation invitation : getInvitationList()) {
			if (invitation != null && parties.containsKey(invitation.party_id)) {
				Party party = parties.get(invitation.party_id);
				if (party != null) {
					applyPhoto(party.photo, invitation._id);
					DBManager.getInstance().updateInvitationPhoto(party.photo, invitation._id, invitation.group_id, invitation.party_id);
				}
			}
		}
	}
	
	private void sendRemoveInvitationsBroadcast() {
		Intent	broadcast = new Intent("net.brabevel.oitalk.remove_party_invitaions_sync");
		sendBroadcast(broadcast);
	}
	
	private void sendSyncPartyBroadcast() {
		Intent	syncParty = new Intent("net.brabevel.oitalk.sync_party");
		sendBroadcast(syncParty);
	}
	
	private void setAnswer(String key, String partyId, boolean isAccept) {
		// An existing answer object is changed in place, so any holder of the same object sees the
		// new value. Otherwise a new answer is added.
		if (answers.containsKey(key)) {
			InvitationAnswer answer = answers.get(key);
			if (answer != null) {
				answer.setAnswer(isAccept);
			}
		} else {
			InvitationAnswer answer = new InvitationAnswer(key, partyId, isAccept);
			answers.put(key, answer);
		}
	}
	
	/**
	 * Every invitation in the list starts as accepted; previous answers are discarded first.
	 */
	private void resetAnswers(List<Invitation> list) {
		clearAnswers();
		for (Invitation invitation : list) {
			setAnswer(invitation._id, invitation.party_id, true);
		}
	}
	
	private void cacheInvitations(List<Invitation> invitationList) {
		// Does nothing for a null or empty list, or once onDestroy has nulled the map.
		if (invitationList == null || invitationList.isEmpty() || invitations == null) {
			return;
		}
		for (Invitation invitation : invitationList) {
			if (invitation != null && "imgp".equals(invitation.type)) {
				invitations.put(invitation._id, invitation);
			}
		}
	}
	
	private void updateList(List<Invitation>	invitationList) {
		// Answers are reset before the adapter gets the list. Each rebuild, including a swipe
		// refresh, therefore returns every row to accept.
		resetAnswers(invitationList);
		
		if (getAdapter() != null) {
			getAdapter().setItems(invitationList, answers);
			notifyAdapter();
		}
	}

	private void loadBadges(Callbacks.Callback0 callback) {
		ApiManager.getInstance().doGetBadges(App.getAccountId(), callback);
	}
	
	private void fetchInvitations(final Callbacks.Callback0 callback) {
		// A successful, non-null payload replaces the whole cache, so an empty list clears it. On
		// failure or a null payload, the old cache is kept. If the activity is finishing, the
		// method returns before the callback.
		ApiClient.getInstance().getInvitations("imgp", new Callbacks.Callback3() {
			@Override
			public void onDone(int resultCode, Object extra1, Object extra2) {
				if (isFinishing()) {
					return;
				}
				
				if (resultCode == Callbacks.SUCCESS) {
					if (extra1 != null) {
						clearInvitations();
						List<Invitation> items = (List<Invitation>)extra1;
						if (!items.isEmpty()) {
							cacheInvitations(items);
						}
					}
				}
				
				if (callback != null) {
					callback.onDone();
				}
			}
		});
	}
	
	private void initView() {
		initAppBar(findViewById(R.id.v_app_bar));
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshInvitationsAndParties(new Callbacks.Callback0() {
					@Override
					public void onDone() {
						// The list is rebuilt before the spinner stops, so the spinner stays
						// visible while the refresh is running.
						updateList(getInvitationList());
						refreshLayout.setRefreshing(false);
					}
				});
			}
		});
		listView = (ListView)findViewById(R.id.listview);
		// Built from the current cache, which is normally empty at this point. The listener maps a
		// checked row position to setAnswer for that invitation.
		adapter = new InvitationListAdapter(this, -1, getInvitationList(), answers, new InvitationListAdapter.OnCheckedListener() {
			@Override
			public void answer(int position, boolean isAccept) {
				Invitation invitation = adapter.getItem(position);
				if (invitation != null) {
					setAnswer(invitation._id, invitation.party_id, isAccept);
				}
			}
		});
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}
	
	private void applyPhoto(Photo photo, String invitationId) {
		// Copies the three photo fields into the invitation's existing Photo, or into a new one
		// when it has none. Unknown invitation ids are ignored.
		if (invitations.containsKey(invitationId)) {
			Invitation invitation = invitations.get(invitationId);
			if (invitation != null) {
				if (invitation.photo == null) {
					invitation.photo = new Photo();
				}
				invitation.photo.pattern_name = photo.getPatternName();
				invitation.photo.url = photo.getUrl();
				invitation.photo.thumb_url = photo.getThumbUrl();
			}
		}
	}
	
	private void notifyAdapter() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}
	
	private static final Comparator<Invitation> REG_DT_DESC_COMPARATOR = new Comparator<Invitation>() {
		// Sorts by reg_dt as text, descending and ignoring case; a null or empty reg_dt is treated
		// as "" and so sorts last. For lhs "b" and rhs "a", it returns "a".compareTo("b") < 0, so
		// "b" comes first.
		@Override
		public int compare(Invitation lhs, Invitation rhs) {
			String	leftRegDt	= !TextUtils.isEmpty(lhs.reg_dt) ? lhs.reg_dt : "";
			String	rightRegDt	= !TextUtils.isEmpty(rhs.reg_dt) ? rhs.reg_dt : "";
			return rightRegDt.compareToIgnoreCase(leftRegDt);
		}
	};
	
	private void sort(List<Invitation>	invitationList) {
		Collections.sort(invitationList, REG_DT_DESC_COMPARATOR);
	}
	
	final void startMainActivity() {
		Intent	intent	= new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
		// activities above it. This activity is then finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
