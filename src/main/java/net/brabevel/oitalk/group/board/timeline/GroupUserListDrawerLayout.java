/*
 * Runs a right-side navigation drawer that lists the group's users in sections: admins first, then
 * either one member section for a free board or one section per department. The constructor wires
 * a drawer toggle and a back-arrow toolbar. It also builds a GroupUserAdapter wrapped in a
 * SectionedRecyclerViewAdapter, and shares the sectionStarts/sectionEnds row markers with it.
 * setItems rebuilds the headers and markers, then hands the adapter a user list collected in the
 * same order, so the section offsets line up with the rows. Drawer open/close events and user taps
 * are forwarded to the two listener interfaces. The context must be a TimelineListActivity, and
 * close() drops the section collections, so setItems must not run after it.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class GroupUserListDrawerLayout
	implements
		View.OnClickListener,
		DrawerLayout.DrawerListener,
		AdapterView.OnItemClickListener,
		NavigationView.OnNavigationItemSelectedListener
{	//네비게이션 드로어
	public interface OnMenuItemClickListener
	{
		void onBack();
		void onShowProfile(String group_user_id, String accountId, String name);
	}
	public interface OnDrawerListener
	{
		void onOpened();
		void onClosed();
	}
	private Context context = null;
	private DrawerLayout drawerLayout;
	private Toolbar toolbar = null;
	private RecyclerView recyclerView = null;
	private SectionedRecyclerViewAdapter sectionAdapter = null;
	private List<SectionedRecyclerViewAdapter.Section> sections = new ArrayList< >();
	/**
	 * Row indexes into the flat user list: a true key in sectionStarts marks a section's first
	 * row, and one in sectionEnds marks a section's last row. The same objects are handed to
	 * GroupUserAdapter, so clearing them here also clears what the adapter sees.
	 */
	private android.util.SparseBooleanArray sectionStarts = new SparseBooleanArray();
	private android.util.SparseBooleanArray sectionEnds = new SparseBooleanArray();
	private GroupUserAdapter userAdapter = null;
	/**
	 * Cached so that each rebuild reuses the same Section object and only moves its first
	 * position.
	 */
	private SectionedRecyclerViewAdapter.Section adminSection = null;
	/**
	 * Sections keyed by the free board id or by department id, reused across rebuilds in the same
	 * way as adminSection.
	 */
	private Map< String, SectionedRecyclerViewAdapter.Section > boardSections = new HashMap<>();
	private OnMenuItemClickListener menuItemClickListener = null;
	private OnDrawerListener drawerListener = null;
	   
	/**
	 * The activity must be a TimelineListActivity: it is cast here for setSupportActionBar and
	 * again in getActivity.
	 */
	public GroupUserListDrawerLayout(Activity activity, Toolbar toolbar,
	                                 DrawerLayout drawerLayout,
	                                 OnMenuItemClickListener menuItemClickListener,
	                                 OnDrawerListener drawerListener)
	{
		this.context = activity;
		this.drawerLayout = drawerLayout;
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity,
			this.drawerLayout, toolbar, R.string.app_name, R.string.app_name);
		this.drawerLayout.addDrawerListener(toggle);
		// The lock only blocks swipe gestures; toggleMenu still opens and closes the drawer from
		// code.
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		toggle.syncState();
		NavigationView navigationView = this.drawerLayout.findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// This must run after context is assigned, because building the adapter calls getActivity
		// and collectGroupUsers. The row-click callback reads menuItemClickListener at click time,
		// so it does not matter that the listener is assigned later.
		setupRecyclerView(navigationView);
		this.drawerLayout.addDrawerListener(this);
		
		this.menuItemClickListener = menuItemClickListener;
		this.drawerListener = drawerListener;
		
		// This replaces the icon and click handler set up by the toggle, so the toolbar button
		// calls onBack instead of opening the drawer.
		toolbar.setNavigationIcon(R.drawable.icon_blue_back_selector);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (GroupUserListDrawerLayout.this.menuItemClickListener != null){
					GroupUserListDrawerLayout.this.menuItemClickListener.onBack();
				}
			}
		});
		((TimelineListActivity)activity).setSupportActionBar(toolbar);
		this.toolbar = toolbar;
	}
	/**
	 * Rebuilds headers and markers in the same order that collectGroupUsers fills the list, with
	 * position accumulating the row counts. Example: 2 admins, department A with 3 users and B
	 * with 0 gives admin rows 0–1 and A rows 2–4. B is marked as starting at 5, and its end
	 * re-marks row 4.
	 */
	private void buildSections()
	{
		sections.clear();
		sectionStarts.clear();
		sectionEnds.clear();
		int position = 0;
		if (getAdminCount() > 0){
			if (adminSection == null){
				adminSection = new SectionedRecyclerViewAdapter.Section(position,
					getString(R.string.label_admin), true);
			}
			adminSection.setFirstPosition(position);
			// The list was just cleared and position is 0, so the admin section goes first.
			sections.add(position, adminSection);
			markSectionStart(position);
			position += getAdminCount();
			markSectionEnd(position);
		}
		if (getActivity().isFreeBoard()){
			String boardId = getActivity().getBoardId();
			if (!boardSections.containsKey(boardId)){
				SectionedRecyclerViewAdapter.Section
					section = new SectionedRecyclerViewAdapter.Section(position,
					context.getString(R.string.label_group_member), true);
				boardSections.put(boardId, section);
			}
			SectionedRecyclerViewAdapter.Section boardSection = boardSections.get(boardId);
			boardSection.setFirstPosition(position);
			markSectionStart(position);
			sections.add(boardSection);
			// The count uses the same key that collectGroupUsers passes to getGroupUsers, so the
			// offsets match the rows added there.
			position += getActivity().getGroupUserCount("");
			markSectionEnd(position);
		}else{
			List< Department > departments = getActivity().getDepartments();
			if (departments != null && !departments.isEmpty()){
				for (Department department: departments){
					if (department == null){
						continue;
					}
					if (!boardSections.containsKey(department._id)){
						SectionedRecyclerViewAdapter.Section
							section = new SectionedRecyclerViewAdapter.Section(
							position, department.name, true);
						boardSections.put(department._id, section);
					}
					SectionedRecyclerViewAdapter.Section boardSection =
						boardSections.get(department._id);
					boardSection.setFirstPosition(position);
					markSectionStart(position);
					sections.add(boardSection);
					position += getActivity().getGroupUserCount(department._id);
					markSectionEnd(position);
				}
			}
		}
	}
	private GroupUserAdapter getUserAdapter()
	{
		return userAdapter;
	}
	/**
	 * The map's values, not its keys, are used as group user ids for the lookup.
	 */
	private List< String > getAdminIdList()
	{
		if (getAdminIdMap() == null || getAdminIdMap().isEmpty()){
			return new ArrayList<>();
		}
		return new ArrayList<>(getAdminIdMap().values());
	}
	/**
	 * Returns 0 when there is no activity or no admin map.
	 */
	private int getAdminCount()
	{
		int adminCount = 0;
		if (getAdminIdMap() != null){
			adminCount = getAdminIdMap().size();
		}
		return adminCount;
	}
	private Map< String, String > getAdminIdMap()
	{
		Map< String, String > adminIdMap = null;
		if (getActivity() == null){
			return adminIdMap;
		}
		adminIdMap = getActivity().getAdminIds();
		return adminIdMap;
	}
	private String getGroupId()
	{
		return getActivity() != null ? getActivity().getGroupId() : "";
	}
	/**
	 * Builds the flat list in section order: admins found in GroupUserManager, sorted by the
	 * activity when there are two or more, then free-board users or each department's users in
	 * turn. Null users and admin ids with no match are skipped.
	 */
	private List< GroupUser > collectGroupUsers()
	{
		List< GroupUser > groupUsers = new ArrayList<>();
		List< String > adminIds = getAdminIdList();
		GroupUser groupUser = null;
		for (String adminId: adminIds){
			groupUser = GroupUserManager.findGroupUser(getGroupId(), adminId);
			if (groupUser == null){
				continue;
			}
			groupUsers.add(groupUser);
		}
		if (groupUsers.size() > 1 && getActivity() != null){
			getActivity().sort(groupUsers);
		}
		if (getActivity() != null){
			if (getActivity().isFreeBoard()){
				List< GroupUser > groupUserList = getActivity().getGroupUsers("");
				if (groupUserList != null && !groupUserList.isEmpty()){
					for (GroupUser user: groupUserList){
						if (user == null){
							continue;
						}
						groupUsers.add(user);
					}
				}
			}else{
				List< Department > departments = getActivity().getDepartments();
				if (departments != null && !departments.isEmpty()){
					List< GroupUser > groupUserList = null;
					Department department;
					for (int index = 0; index < departments.size(); index ++){
						department = departments.get(index);
						if (department == null){
							continue;
						}
						groupUserList = getActivity().getGroupUsers(department._id);
						if (groupUserList == null || groupUserList.isEmpty()){
							continue;
						}
						for (GroupUser groupUser1: groupUserList){
							if (groupUser1 == null){
								continue;
							}
							groupUsers.add(groupUser1);
						} //end of for groupUser1: groupUserList
					} //end of for index < departments.size
				}
			} //end of not free board
		}
		return groupUsers;
	}
	/**
	 * The context is cast through BaseActivityV2, so any other context type throws
	 * ClassCastException.
	 */
	private TimelineListActivity getActivity()
	{
		if (context == null){
			return null;
		}else{
			return (TimelineListActivity)(BaseActivityV2) this.context;
		}
	}
	/**
	 * Returns "" for a negative resource id or a null context.
	 */
	private String getString(int resourceId)
	{
		return (resourceId >= 0 && context != null) ? context.getString(resourceId) : "";
	}
	private void setupRecyclerView(View navigationView)
	{
		recyclerView = navigationView.findViewById(R.id.rv_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// At construction buildSections has not run yet, so the adapter starts with empty markers
		// until setItems fills them.
		userAdapter = new GroupUserAdapter(getActivity(), collectGroupUsers(), sectionStarts,
			sectionEnds, getAdminCount(),
			new GroupUserAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(GroupUser item)
				{
					if (item == null){
						return;
					}
					if (menuItemClickListener != null){
						menuItemClickListener.onShowProfile(item._id, item.account_id, item
							.getName());
					}
				}
			});
		sectionAdapter = new SectionedRecyclerViewAdapter(getActivity(),
			R.layout.item_group_user_section, R.id.tv_label, userAdapter);
		recyclerView.setAdapter(sectionAdapter);
	}
	/**
	 * SparseBooleanArray.append is cheapest when keys arrive in ascending order, which
	 * buildSections keeps.
	 */
	private void markSectionStart(int row)
	{
		sectionStarts.append(row, true);
	}
	/**
	 * Stores the last row of a section, one below the next section's start. Example: 2 admin rows
	 * give row 1. A row value of 0 marks nothing.
	 */
	private void markSectionEnd(int row)
	{
		if (row > 0){
			row -= 1;
			sectionEnds.append(row, true);
		}
	}
	/**
	 * With no sections, the adapter is given an empty section array.
	 */
	private void updateSections()
	{
		java.util.List< SectionedRecyclerViewAdapter.Section > sections =
			new ArrayList< >();
		try{
			if (!this.sections.isEmpty()){
				sections.add(this.sections.get(0));
			}
			for (int index = 1; index < this.sections.size(); index ++){
				sections.add(this.sections.get(index));
			}
			SectionedRecyclerViewAdapter.Section[] sectionArray =
				new SectionedRecyclerViewAdapter.Section[sections.size()];
			if (sectionAdapter != null){
				sectionAdapter.setSections(sections.toArray(sectionArray));
			}
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}
	/**
	 * Afterwards sections, markers and boardSections are null, so buildSections or setItems would
	 * throw.
	 */
	public void close()
	{
		if (sections != null){
			sections.clear();
			sections = null;
		}
		if (sectionStarts != null){
			sectionStarts.clear();
			sectionStarts = null;
		}
		if (sectionEnds != null){
			sectionEnds.clear();
			sectionEnds = null;
		}
		if (adminSection != null){
			adminSection = null;
		}
		if (boardSections != null){
			boardSections.clear();
			boardSections = null;
		}
	}
	public DrawerLayout getDrawerLayout()
	{
		return drawerLayout;
	}
	public boolean isOpened()
	{
		// The drawer sits on the right edge, matching openDrawer and closeDrawer in toggleMenu.
		return drawerLayout.isDrawerOpen(Gravity.RIGHT);
	}
	public void notifyAdapter()
	{
		if (getUserAdapter() != null){
			getUserAdapter().notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View view)
	{
	
	}
	@Override
	public void onDrawerClosed(View view)
	{
		if (drawerListener != null){
			drawerListener.onClosed();
		}
	}
	@Override
	public void onDrawerOpened(View view)
	{
		if (drawerListener != null){
			drawerListener.onOpened();
		}
	}
	@Override
	public void onDrawerSlide(View view, float v)
	{
	
	}
	@Override
	public void onDrawerStateChanged(int state)
	{
	
	}
	@Override
	public void onItemClick(AdapterView< ?> adapterView, View view, int position,
	                        long id)
	{
	
	}
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
	{
		return false;
	}
	/**
	 * Order matters here. Section positions must be computed before the headers are sent, and the
	 * markers must be filled before the adapter receives them. The notify is posted so that it
	 * runs after the current layout pass.
	 */
	public void setItems()
	{
		buildSections();
		updateSections();
		if (getUserAdapter() != null){
			getUserAdapter().setItems(collectGroupUsers(), sectionStarts, sectionEnds,
				getAdminCount());
		}
		if (recyclerView != null){
			recyclerView.post(new Runnable() {
				@Override
				public void run()
				{
					notifyAdapter();
				}
			});
		}
	}
	public void setToolbarBackgroundColor(int resourceId)
	{
		if (toolbar != null && context != null){
			toolbar.setBackgroundColor(ContextCompat.getColor(context, resourceId));
		}
	}
	public void toggleMenu()
	{
		if (drawerLayout == null){
			return;
		}
		// This opens and closes the drawer by code despite the closed lock set in the constructor.
		if (isOpened()){
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}else{
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}
}
