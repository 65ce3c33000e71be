/*
 * Shows the users who liked one board post, reading them in pages of up to
 * LIKE_USER_MORE_LIMIT_NUM rows from a database cursor. onCreate reads the board and group from
 * the intent and builds the list. It then queries the cursor off the UI thread and loads the first
 * page, and each tap on the adapter's "more" row loads the next page from the same cursor. Loaded
 * goods collect in an id-keyed map shared by the background loads and the close path, which both
 * lock on it. The adapter gets a fresh list built from that map after every load. The cursor is
 * closed when the close button is pressed or the screen is destroyed.
 */
package net.brabevel.oitalk.board.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.customview.DividerItemDecoration;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

/**
 * 좋아요 한 사용자 목록 액티비티
 */

public class GoodMoreListActivity extends BasePermissionActivity implements View.OnClickListener {
	/**
	 * Page size and also the cap for one load; a load stops as soon as its count of non-null goods
	 * reaches a multiple of this.
	 */
	public static final int LIKE_USER_MORE_LIMIT_NUM = 1000;

	private String boardType = "";
	private String boardId = "";
	private String groupId = "";
	private String placeholder = "";

	private RecyclerView recyclerView = null;
	private FrameLayout closeButton = null;
	private TextView titleView = null;

	/**
	 * Insertion-ordered and keyed by good id, so rows keep cursor order and a row read twice stays
	 * one entry.
	 */
	private Map<String, _Good> goodsById = new LinkedHashMap<>();
	private GoodMoreListAdapter adapter = null;
	private Cursor loadedCursor = null;
	/**
	 * Cursor of all liking users for the board; its row count is the total shown in the title and
	 * decides whether a "more" row is added.
	 */
	private Cursor goodCursor = null;

	/**
	 * Null goods are dropped, so they are neither shown nor counted toward the page limit.
	 */
	private void putGood(_Good good) {
		if (good == null) {
			return;
		}
		goodsById.put(good.id, good);
	}

	/**
	 * Reads up to LIKE_USER_MORE_LIMIT_NUM goods off the background thread, then hands the adapter
	 * a new list on the UI thread. The caller must notify the adapter on the UI thread.
	 */
	private void loadGoods(final Cursor cursor, final Callbacks.Callback0 doneCallback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// One load at a time: a second "more" tap waits for the first one instead of moving
				// the same cursor and filling the same map at once.
				synchronized (goodsById) {
					if (cursor != null) {
						// An empty or fully read cursor sits after its last row, and a closed one
						// belongs to a closed screen, so a late load reads nothing.
						if (!cursor.isClosed() && !cursor.isAfterLast()) {
							int resultLimitCount = 0;
							do {
								_Good good = DBManager.getInstance().getGood(cursor);
								if (good != null) {
									putGood(good);
									resultLimitCount++;
								}
							} while (resultLimitCount % LIKE_USER_MORE_LIMIT_NUM != 0 && cursor.moveToNext());
						}
					}

					// Only replaces the adapter's list here, on the UI thread; the redraw is left to
					// doneCallback, whose post comes after this one.
					final List<_Good> itemList = getItemList();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getAdapter() != null) {
								getAdapter().setItems(groupId, itemList);
							}
						}
					});
				}
				if (doneCallback != null) {
					doneCallback.onDone();
				}
			}
		});
	}

	private void clearGoods() {
		if (goodsById != null) {
			goodsById.clear();
		}
	}

	private void closeGoodCursor() {
		// Waits for a page load that is still reading the cursor (see loadGoods).
		synchronized (goodsById) {
			DBManager.getInstance().closeCursor(goodCursor);
			goodCursor = null;
		}
	}

	private GoodMoreListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns null when nothing is loaded, which the adapter treats as an empty list. The "more"
	 * marker is appended while the cursor has more rows than the map: 2500 rows with 1000 loaded
	 * adds it, 2500 loaded does not.
	 */
	private List<_Good> getItemList() {
		if (!goodsById.isEmpty()) {
			List<_Good> itemList = new ArrayList<>();
			for (String id : goodsById.keySet()) {
				_Good good = goodsById.get(id);
				if (good == null) {
					continue;
				}
				itemList.add(good);
			}

			// A good with itemType TYPE_MORE and no id is only a marker for the adapter's "more"
			// row.
			if (getCursorCount() > getGoodCount()) {
				_Good good = new _Good();
				good.itemType = GoodMoreListAdapter.TYPE_MORE;
				itemList.add(good);
			}
			return itemList;
		}
		return null;
	}

	private int getGoodCount() {
		int cnt = 0;
		if (goodsById != null) {
			cnt = goodsById.size();
		}
		return cnt;
	}

	private int getCursorCount() {
		int cnt = 0;
		if (goodCursor != null) {
			cnt = goodCursor.getCount();
		}
		return cnt;
	}

	private void readIntentExtras(Intent intent) {
		boardType = getIntentStr(intent, "board_type");
		boardId = getIntentStr(intent, "board_id");
		groupId = getIntentStr(intent, "group_id");
	}

	private boolean isProfileGroup(String groupId) {
		Group group = GroupDB.getInstance().get(groupId);

		// The group profile screen is used only when the group is not B2C per Group.isB2C, is
		// found locally and its UI settings enable profiles.
		boolean isProfile = !Group.isB2C(groupId) && (group != null) && (group.ui != null) && (group.ui.isUseProfile());
		return isProfile;
	}

	private void loadGoodUsers(final String type, final String id, final Callbacks.Callback2 doneCallback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// Emptied before each new query so a reload does not mix in goods from an earlier
				// cursor.
				clearGoods();
				Cursor cursor = DBManager.getInstance().getCursorGoodUsers(type, id);
				if (doneCallback != null) {
					// The result code is always 0; the cursor is the result data and is handed on
					// from this background thread.
					doneCallback.onDone(0, cursor);
				}
			}
		});
	}

	private void initView() {
		closeButton = (FrameLayout) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);

		recyclerView = (RecyclerView) findViewById(R.id.rc_good_list);
		// Created with an empty group id and no list, so nothing shows until loadGoods calls
		// setItems.
		adapter = new GoodMoreListAdapter(this, "", null, new GoodMoreListAdapter.OnItemClickListener() {
			@Override
			public void onClickMore() {
				// Reads the next page from the same cursor, continuing where the last load
				// stopped.
				loadGoods(goodCursor, new Callbacks.Callback0() {
					@Override
					public void onDone() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyAdapter();
							}
						});
					}
				});
			}

			@Override
			public void showProfile(String accountId, String groupId) {
				startProfileActivity(accountId, "", groupId);
			}
		});

		LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayout);
		recyclerView.setHasFixedSize(true);

		DividerItemDecoration divider = new DividerItemDecoration(this, R.drawable.list_item_divider,
				getResources().getDimensionPixelSize(R.dimen.common_list_divier));
		recyclerView.addItemDecoration(divider);
		recyclerView.setAdapter(adapter);
	}

	private void notifyAdapter() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	private void startProfileActivity(String accountId, String name, String groupId) {
		Intent prifileActivityIntent = new Intent(this, isProfileGroup(groupId) ? GroupUserProfileActivity.class : ProfileActivity.class);
		prifileActivityIntent.putExtra("account_id", accountId);
		prifileActivityIntent.putExtra("name", name);
		prifileActivityIntent.putExtra("group_id", groupId);
		// Reuses an existing profile screen in the task instead of stacking another.
		prifileActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(prifileActivityIntent);
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void initActionBar() {

	}

	@Override
	public void onActionBarHomeButtonClicked() {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_close) {
			// Closes the cursor before finishing so a load still in progress finishes first and no
			// later page is read.
			closeGoodCursor();
			finish();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_more_list);

		readIntentExtras(getIntent());
		initView();

		if (loadedCursor == null) {
			loadGoodUsers(boardType, boardId, new Callbacks.Callback2() {
				@Override
				public void onDone(int resultCode, Object resultData) {
					// Runs on the background thread; any earlier cursor is closed before it is
					// replaced.
					closeGoodCursor();
					goodCursor = (resultData != null) ? (Cursor) resultData : null;
					loadGoods(goodCursor, new Callbacks.Callback0() {
						@Override
						public void onDone() {
							// Skips the UI update when the screen is already closing.
							if (isFinishing()) {
								return;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The title shows the cursor's total row count, not how many
									// goods are loaded yet.
									titleView.setText(String.format(getString(R.string.label_good_list_count), String.valueOf(getCursorCount())));
									notifyAdapter();
								}
							});
						}
					});
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeGoodCursor();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void sortName(List<_Good> list) {
		Collections.sort(list, new Comparator<_Good>() {
			@Override
			public int compare(_Good o1, _Good o2) {
				// Goods with a null or empty id compare as "" and so sort first.
				String name1 = !TextUtils.isEmpty(o1.id) ? o1.id : "";
				String name2 = !TextUtils.isEmpty(o2.id) ? o2.id : "";
				return name1.compareTo(name2);
			}
		});
	}
}
