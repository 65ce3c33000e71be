/*
 * Contact list screen with a search field, pull-to-refresh, a sectioned list of contacts and a
 * floating button that opens the telephone screen. Search text, refresh swipes, item taps and
 * button taps go to the presenter. The presenter pushes lists back through updateUi and asks for
 * either the profile screen, whose OK result reloads favorites, or the telephone screen. A touch
 * listener and a scroll listener share the isDragging flag so that dragging the list hides or
 * shows the button. The search listener is detached in onPause and reattached in onResume, and
 * onDestroy releases the views, adapters and presenter.
 */
package net.brabevel.oitalk.oiphone.oicall;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.customview.swiperefreshlayout.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.oiphone.oicall.adapter.OitalkContactInfoAdapter;
import net.brabevel.oitalk.oiphone.oicall.model.OitalkContactInfoModel;
import net.brabevel.oitalk.oiphone.oicall.presenter.OitalkContactInfoContract;
import net.brabevel.oitalk.oiphone.oicall.presenter.OitalkContactInfoPresenter;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OitalkContactInfoActivity
		extends BasePermissionActivityV2
		implements OitalkContactInfoContract.View {
	
	private FloatingActionButton fab;
	
	private OitalkContactInfoAdapter contactAdapter;
	
	/**
	 * Kept as the builder because onPause and onResume detach and reattach its text listener
	 * through it.
	 */
	private EditTextView.Builder searchView;
	
	private CustomSwipeRefreshLayout refreshLayout;
	
	private SectionedRecyclerViewAdapter sectionedAdapter;
	
	private OitalkContactInfoContract.Presenter presenter;
	
	private int toSectionedPosition(int position) {
		return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
	}
	
	private void setupList(@NonNull RecyclerView list, @NonNull SectionedRecyclerViewAdapter adapter) {
		final Drawable divider = ContextCompat.getDrawable(list.getContext(), R.drawable.list_item_divider);
		
		RecyclerView.LayoutManager lm = new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false);
		((LinearLayoutManager) lm).setItemPrefetchEnabled(true);
		
		list.setLayoutManager(lm);
		
		list.addItemDecoration(
				new DrawableDividerItemDecorator(divider)
		);
		
		// Declares that adapter changes do not alter the RecyclerView's own size.
		list.setHasFixedSize(true);
		list.setAdapter(adapter);
	}
	
	/**
	 * Called for each text change in the search field; without a presenter the keyword is dropped.
	 */
	private void setSearchKeyword(String keyword) {
		if (presenter == null) {
			return;
		}
		
		presenter.setKeyword(keyword);
	}
	
	private void refreshContacts() {
		if (presenter != null) {
			presenter.refresh();
		}
	}
	
	private void onTelephoneClicked(@SuppressWarnings("unused") View v) {
		if (presenter != null) {
			presenter.clickOitalkTelephone();
		}
	}
	
	private static void onSectionClick(int section) {
	
	}
	
	private void initView() {
		// The casts restore the builder type after setters that return a more general type, so the
		// chain can continue.
		searchView = ((EditTextView.Builder) ((EditTextView.Builder) EditTextView.with(this)
				.setView(findViewById(R.id.et_search))
				.setHint(getString(R.string.label_contacts_search_hint))
				.setSymbol(R.drawable.icon_search_notice)
				.setBackgroundColor(R.color.color_transparent)
				.setClearButtonActived(true))
				.setInputType(InputType.TYPE_CLASS_TEXT))
				.setOnEditTextViewListener(this::setSearchKeyword)
				.build();
		
		refreshLayout = findViewById(R.id.v_swipe_refresh);
		refreshLayout.setSwipeableChildren(R.id.rv_list);
		refreshLayout.setOnRefreshListener(
				this::refreshContacts
		);
		
		fab = findViewById(R.id.btn_fab);
		fab.setOnClickListener(this::onTelephoneClicked);
		
		contactAdapter = new OitalkContactInfoAdapter(
				this,
				new OnOitalkContactInfoRecyclerItemClickListener() {
					@Override
					public void onItemClicked(int position) {
						if (presenter != null) {
							// The list position goes through the sectioned adapter before the
							// contact is looked up, because the attached adapter includes section
							// rows.
							int sectionedPosition = toSectionedPosition(position);
							presenter.clickItem(contactAdapter.getItem(sectionedPosition));
						}
					}
					
					@Override
					public void onClickCall(int position) {
					
					}
				},
				GlideApp.with(this)
		);
		// Set before the adapter is wrapped and attached in setupList.
		contactAdapter.setHasStableIds(true);
		
		sectionedAdapter = new SectionedRecyclerViewAdapter(
				this, contactAdapter, OitalkContactInfoActivity::onSectionClick
		);
		
		RecyclerView list = findViewById(R.id.rv_list);
		// Never intercepts, since every path returns false. It only records the down point and
		// whether vertical travel has reached the touch slop. For example, with a slop of 8 and a
		// down at y 100, a move to y 105 gives dy 5 and no drag, while a move to y 110 gives dy 10
		// and sets isDragging.
		list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
				switch (e.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						touchX = e.getX();
						touchY = e.getY();
						isDragging = false;
						break;
					case MotionEvent.ACTION_MOVE:
						float dy = e.getY() - touchY;
						// Once a drag is flagged, further moves skip the check until onScrolled
						// clears the flag. The next move then measures again from the original
						// down point.
						if (isDragging) {
							return false;
						}
						
						isDragging = Math.abs(dy) >= getTouchSlop();
						break;
					case MotionEvent.ACTION_UP:
						isDragging = false;
						// Every release also fires the list's own click handling.
						rv.performClick();
						break;
					default:
						break;
				}
				
				return false;
			}
			
			@Override
			public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
			
			}
			
			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			
			}
		});
		
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// Only scrolls that follow a detected drag move the button; flings after release
				// and programmatic scrolls leave it alone, because ACTION_UP has already cleared
				// the flag. A positive dy hides a shown button and a negative dy shows a hidden
				// one.
				if (isDragging) {
					isDragging = false;
					if (dy > 0 && fab.isShown()) {
						fab.hide();
					} else if (dy < 0 && !fab.isShown()) {
						fab.show();
					}
				}
			}
		});
		
		setupList(list, sectionedAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// REQ_CODE_FAVORITE matches the request code in startProfileActivity. Only an OK result reloads
			// favorites.
			case REQ_CODE_FAVORITE:
				if (resultCode != RESULT_OK) {
					return;
				}
				
				if (presenter != null) {
					presenter.refreshFavorite();
				}
				break;
			default:
				// Other request codes are handled by the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.DefaultTheme_OitalkContactInfo);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_oitalk_contact_info);
		
		initView();
		
		setPresenter(
				new OitalkContactInfoPresenter(
						this, new OitalkContactInfoModel(this)
				)
		);
		
		// A fresh launch starts from the intent; after recreation, the presenter restores its
		// saved state instead.
		if (savedInstanceState == null) {
			presenter.onStart(getIntent());
		} else {
			presenter.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Teardown releases the refresh layout and sectioned adapter through uninit and drops the
		// references, then lets the presenter clean up before super runs.
		searchView = null;
		
		if (refreshLayout != null) {
			refreshLayout.uninit();
		}
		refreshLayout = null;
		
		if (sectionedAdapter != null) {
			sectionedAdapter.uninit();
		}
		sectionedAdapter = null;
		contactAdapter = null;
		
		if (presenter != null) {
			presenter.onDestroy();
		}
		presenter = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (searchView != null) {
			// Detached while paused so that text changes do not reach setSearchKeyword while the
			// screen is in the background.
			searchView.removeTextChangedListener();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setTitle(getString(R.string.label_contact));
		
		if (searchView != null) {
			// Reapplies the current text, then reattaches the listener removed in onPause.
			searchView.setText(searchView.getText());
			searchView.addTextChangedListener();
		}
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (presenter != null) {
			presenter.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void setPresenter(OitalkContactInfoContract.Presenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void showErrorBox(int statusCode, String... extra) {

	}
	
	@Override
	public void showErrorToast(int statusCode) {
		// Only one status code produces a toast; any other code is ignored.
		switch (statusCode) {
			case -100040:
				showToast(getString(R.string.msg_uninstaller_cannot_view_profile));
				break;
		}
	}
	
	
	@Override
	public void startOitalkTelephoneActivity(String groupId) {
		// Opens the telephone screen for groupId. With CLEAR_TOP and SINGLE_TOP, an instance
		// already in the task is reused instead of a new one being stacked. This screen finishes
		// either way.
		Intent intent = new Intent(
				OitalkContactInfoActivity.this,
				OitalkTelephoneActivity.class
		);
		
		intent.putExtra("group_id", groupId);
		intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP
		);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void startProfileActivity(AccountContact contact) {
		// contact must be non-null. The account id extra is added only when the contact has an
		// account, and the request code lets onActivityResult reload favorites.
		Intent intent = new Intent(this, ProfileActivity.class);
		
		Account account = contact.account;
		if (account != null) {
			intent.putExtra("account_id", account._id);
		}
		
		intent.putExtra("only_oicall_button_activated", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_FAVORITE);
	}
	
	@Override
	public void startProgress() {
		if (presenter != null) {
			// Stores the id from showProgress so the matching stopProgress can hide that
			// indicator.
			presenter.setProgressId(showProgress());
		}
	}
	
	@Override
	public void stopProgress(int progressId) {
		stopProgress(progressId, null);
	}
	
	@Override
	public void stopProgress(int progressId, Callbacks.Callback0 callback) {
		hideProgress(progressId, callback);
		
		// -1 marks that no indicator is showing.
		if (presenter != null) {
			presenter.setProgressId(-1);
		}
	}
	
	
	@Override
	public void updateUi(
			List<SectionedRecyclerViewAdapter.Section> sectionList,
			List<AccountContact> contactList
	) {
		// Sections are set before the items they group. The refresh indicator is then ended after
		// every update, whether or not a swipe started it.
		if (sectionedAdapter != null) {
			sectionedAdapter.setItems(sectionList);
		}
		
		if (contactAdapter != null) {
			contactAdapter.setItems(contactList);
		}
		
		if (refreshLayout != null) {
			refreshLayout.onRefreshDone();
		}
	}
}
