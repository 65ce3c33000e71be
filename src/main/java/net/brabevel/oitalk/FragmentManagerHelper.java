/*
 * Runs the main screen's tab pager. One live instance ties a ViewPager, its
 * MainFragmentPagerAdapter and a PagerSlidingTabStrip together, while static maps translate
 * between fixed slot numbers, string tags, pager positions and label/icon resources. The selected
 * tab is saved as a tag in preferences, and static getters find the current position by looking
 * that tag up in positionsByTag, which addInitialFragments refills on each build. Page changes go
 * through onPageSelected, which saves the tag, updates the action bar and tab badges, and clears
 * the badge of the tab being left. setupFragments either re-selects the saved tab or hands off to
 * RemoveFragmentsRunnable, which removes every page and then rebuilds them.
 */
package net.brabevel.oitalk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.astuetz.PagerSlidingTabStrip;
import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.activity.base.BaseActivity;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.driver.DriverFragment;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.ad.AdFragment;
import net.brabevel.oitalk.organization.OrganizationListV2Fragment;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;

/**
 * Implements the pager listener so the tab strip can forward scroll and selection events here.
 */
public class FragmentManagerHelper implements ViewPager.OnPageChangeListener
{

	/**
	 * Callbacks to the hosting screen: title and count updates for the action bar, badge resync
	 * after a badge is cleared, and the final selected position.
	 */
	public interface OnPageChangeListener
	{
		public void onPageSelected(int position);

		public void updateActionBar(String title, int unreadCount);
		public void updateActionBar(BaseFragment fragment, int postCount, int totalCount, int resId);
		public void onSyncBadges();
	}

	public interface doSyncGroupBannerListener
	{
		void doSyncGroupBanner();
	}

	/**
	 * Pairs a tab's label string resource with its icon selector drawable.
	 */
	public static class ResItem
	{
		public int labelResId;
		public int iconResId;

		public ResItem(int _labelResId, int _iconResId)
		{
			labelResId = _labelResId;
			iconResId = _iconResId;
		}
	}

	/**
	 * FM_* values are slot numbers, not pager positions. Positions are handed out in
	 * addInitialFragments, so FM_DRIVER (3) sits at position 1 when the organization tab is
	 * present and at position 0 when it is not.
	 */
	public static final int FM_MAX_COUNT = 6;
	public static final int FM_ORGANIZATION = 0;
	public static final int FM_CONTACTS = 1;
	public static final int FM_CHAT = 2;
	public static final int FM_DRIVER = 3;
	public static final int FM_PARTY = 4;
	public static final int FM_POSTS = 5;

	/**
	 * Fixed slot-to-tag table, filled once by initTagMap.
	 */
	private static Map<Integer, String> tagsByPosition = new HashMap<Integer, String>();
	/**
	 * Tag-to-pager-position table. It is cleared and refilled on every build, so it holds only the
	 * tags of tabs currently shown. Insertion order is kept, and findTagByPos scans in that order.
	 */
	private static Map<String, Integer> positionsByTag = new LinkedHashMap<String, Integer>();
	/**
	 * Keyed by tag, so lookups by position go through findTagByPos first.
	 */
	private static Map<String, ResItem> resItemsByTag = new HashMap<String, ResItem>();

	/**
	 * initTagMap must run first, because initResItems takes its keys from getTag; in the other
	 * order every key would be "".
	 */
	static
	{
		initTagMap();
		initResItems();
	}

	/**
	 * Set by the constructor and cleared by uninit; the static helpers reach the adapter, pager
	 * and flags through it and fall back to null, -1 or false while it is null.
	 */
	private static FragmentManagerHelper instance = null;
	/**
	 * Static so that the remove and rebuild runnables can reach the activity; close sets it back
	 * to null.
	 */
	static Activity activity = null;

	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	MainFragmentPagerAdapter adapter;

	private int pageMargin = 0;
	private OnPageChangeListener pageChangeListener;
	private doSyncGroupBannerListener groupBannerListener;
	/**
	 * Pager position of the last selected tab, -1 until the first selection; onPageSelected uses
	 * it to clear the badge of the tab being left.
	 */
	private int prevPosition = -1;

	/** 현재 화면에 표시할 수 없는 상태가 되었을 때 true 로 설정해 준다. */
	private boolean doNotDisplay = false;

	public FragmentManagerHelper(BaseActivity _activity, PagerSlidingTabStrip _tabStrip,
	    ViewPager _viewPager, boolean isOpenOrganization,
	    boolean isOpenParties, String stickyMessageUID,
	    boolean isDriver, OnPageChangeListener _pageChangeListener)
	{
		activity = _activity;
		tabStrip = _tabStrip;
		setupViewPager(_activity, _viewPager, isOpenOrganization, isOpenParties, stickyMessageUID, isDriver);
		tabStrip.setViewPager(viewPager);
		tabStrip.setBackgroundResource(R.drawable.common_list_selector);
		tabStrip.setOnPageChangeListener(this);
		pageChangeListener = _pageChangeListener;

		// Restores the saved tab. A tag that is not among the current tabs gives -1, which falls
		// back to the first page.
		int pos = findPosByTag(getCurrentPositionTag());
		if (pos < 0)
		{
			pos = 0;
		}
		// Must be set before onPageSelected, since getCurrentFragment and getAdapter read the
		// adapter through instance.
		instance = this;
		onPageSelected(pos);
		tabStrip.setTabSelected(pos);
		pageMargin = _activity.getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
	}

	public static BaseFragment findFragment(int pos)
	{
		if (getAdapter() == null)
		{
			return null;
		}
		return (BaseFragment)getAdapter().getItem(pos);
	}

	public static BaseFragment findFragment(String tag)
	{
		if (getAdapter() != null && TextUtils.isEmpty(tag) != true)
		{
			// Turns the tag into a pager position through positionsByTag, then asks the adapter
			// for that page.
			return (BaseFragment)getAdapter().getItem(findPosByTag(tag));
		}
		return null;
	}

	public static int findPosByTag(String tag)
	{
		if (positionsByTag.containsKey(tag))
		{
			return positionsByTag.get(tag);
		}
		return -1;
	}

	public static ResItem findResItemByPos(int pos)
	{
		return resItemsByTag.get(findTagByPos(pos));
	}

	/**
	 * Reverse lookup by linear scan. It returns "" for a negative or unknown position; for
	 * example, with organization at 0 and driver at 1, findTagByPos(1) gives "driver".
	 */
	public static String findTagByPos(int pos)
	{
		if (pos < 0)
		{
			return "";
		}

		for (String key : positionsByTag.keySet())
		{
			if (positionsByTag.get(key) == pos)
			{
				return key;
			}
		}

		return "";
	}

	public static MainFragmentPagerAdapter getAdapter()
	{
		if (instance != null)
		{
			return instance.adapter;
		}
		else
		{
			return null;
		}
	}

	public static BaseFragment getCurrentFragment()
	{
		if (instance != null)
		{
			return findFragment(instance.getCurrentPosition());
		}
		return null;
	}

	public static String getCurrentFragmentLabel()
	{
		int pos = getCurrentFragmentPosition();

		// Gives "" when there is no adapter or the saved tag has no valid page; otherwise it gives
		// the adapter's title for that page.
		if (getAdapter() == null || pos < 0 || pos > (getAdapter().getCount() - 1))
		{
			return "";
		}
		else
		{
			return getAdapter().getPageTitle(pos).toString();
		}
	}

	public static int getCurrentFragmentPosition()
	{
		return findPosByTag(getCurrentPositionTag());
	}

	public static String getCurrentPositionTag()
	{
		if (App.context() == null)
		{
			return "";
		}
		else
		{
			return PreferenceUtil.getInstance(App.context()).getMainCurrentPositionTag();
		}
	}

	public static View getCurrentTabView()
	{
		int position = getCurrentFragmentPosition();

		if (getAdapter() == null || position < 0 || position > getAdapter().getCount())
		{
			return null;
		}
		else
		{
			return null;
		}
	}

	public static int getIconResId(int pos)
	{
		ResItem resItem = findResItemByPos(pos);
		if (resItem != null)
		{
			return resItem.iconResId;
		}
		return 0;
	}

	public static FragmentManagerHelper getInstance()
	{
		return instance;
	}

	public static int getLabelResId(int pos)
	{
		ResItem resItem = findResItemByPos(pos);
		if (resItem != null)
		{
			return resItem.labelResId;
		}
		return 0;
	}

	public static int getPrevPosition()
	{
		if (instance != null)
		{
			return instance.prevPosition;
		}
		return -1;
	}

	/**
	 * Maps a slot number to its tag, and gives "" for slots outside 0..5.
	 */
	public static String getTag(int position)
	{
		try
		{
			return tagsByPosition.containsKey(Integer.valueOf(position)) ? tagsByPosition.get(Integer.valueOf(position)) : "";
		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
			return "";
		}
	}

	public static List<String> getTags()
	{
		return new ArrayList<String>(tagsByPosition.values());
	}

	public static int getTotalCount()
	{
		return (getAdapter() != null) ? getAdapter().getCount() : 0;
	}

	/**
	 * Only the first call builds the helper; later calls are ignored until uninit clears instance.
	 */
	public static void init(BaseActivity _activity, PagerSlidingTabStrip _tabStrip,
	    ViewPager _viewPager, boolean isOpenOrganization,
	    boolean isOpenParties, String stickyMessageUID,
	    boolean isDriver, OnPageChangeListener _pageChangeListener)
	{
		if (instance == null)
		{
			new FragmentManagerHelper(_activity,
			    _tabStrip, _viewPager, isOpenOrganization, isOpenParties, stickyMessageUID, isDriver, _pageChangeListener);
		}
	}

	public static void initResItems()
	{
		// Row order must follow the FM_* slots, because row i is stored under getTag(i).
		int[][] d = {
			{ R.string.default_group, R.drawable.main_tab_bar_group_selector },
			{ R.string.default_contacts, R.drawable.main_tab_bar_contacts_selector },
			{ R.string.default_chat, R.drawable.main_tab_bar_chat_selector },
			{ R.string.label_driver, R.drawable.main_tab_bar_driver_selector },
			{ R.string.default_meeting, R.drawable.main_tab_bar_party_selector },
			{ R.string.default_meeting_new_post, R.drawable.main_tab_bar_news_selector },
		};

		for (int i = 0; i < FM_MAX_COUNT; i++)
		{
			resItemsByTag.put(FragmentManagerHelper.getTag(i), new ResItem(d[i][0],
			    d[i][1]));
		}
	}

	public static boolean isCurrentTab(@NonNull String tag)
	{
		Debug.trace("+++++++++++ current tab tag = " + tag + ", " + getCurrentPositionTag());
		return tag.equals(getCurrentPositionTag());
	}

	public static boolean isDoNotDisplay()
	{
		if (instance != null)
		{
			return instance.doNotDisplay;
		}
		return false;
	}

	/**
	 * Takes a slot number, not a pager position, and compares its tag with the saved current tag.
	 */
	public static boolean isEqualFragment(int position)
	{
		if (position < 0 || position > FM_MAX_COUNT - 1)
		{
			return false;
		}
		return getCurrentPositionTag().equals(getTag(position));
	}

	private static void clearPositions()
	{
		positionsByTag.clear();
	}
	
	/**
	 * Refills positionsByTag only. Tabs are numbered in the order organization, then driver, so
	 * positions run from 0 with no gaps.
	 */
	final void addInitialFragments(boolean isOpenOrganization, boolean isOpenParties, String stickyMessageUID, boolean isDriver)
	{
		clearPositions();

		// Starts at -1 and is raised before each tab is added, so the first added tab gets
		// position 0.
		int pos = -1;
		if (isOpenOrganization)
		{
			pos++;

			List<Group> groups = DBManager.getInstance().getGroupsVisible();

			// AdFragment only when there is exactly one visible group, it is shop type with mini
			// enabled and agreed, and BadgeManager.getInstance().getGroupInvCount() is not positive. Otherwise
			// the list fragment is used.
			addFragment(
			    groups.size() == 1 && groups.get(0).isShopTypeAndMiniEnabled() && groups.get(0).isAgree()  && BadgeManager.getInstance().getGroupInvCount() <=0?AdFragment.newInstance(groups.get(0)._id, stickyMessageUID, null, false, viewPager):new OrganizationListV2Fragment(),
			    getTag(FragmentManagerHelper.FM_ORGANIZATION), pos );
			
		}
		
		if (isDriver)
		{
			pos++;
			addFragment(new DriverFragment(),getTag(FragmentManagerHelper.FM_DRIVER), pos);
		}
	}

	/**
	 * Calls done right away for a negative position or a missing fragment. Otherwise it calls done
	 * only after the fragment's clearBadge reports 0, once the parties news badge has been
	 * refreshed; any other result never calls done.
	 */
	private void clearBadgeAt(int position, final Callbacks.Callback0 done)
	{
		if (position < 0)
		{
			if (done != null)
			{
				done.onDone();
			}
			return;
		}
		String tag = FragmentManagerHelper.findTagByPos(position);
		BaseFragment fragment = FragmentManagerHelper.findFragment(tag);
		if (fragment == null)
		{
			if (done != null)
			{
				done.onDone();
			}
			return;
		}

		fragment.clearBadge(new Callbacks.Callback1()
		{
			@Override
			public void onDone(int result)
			{
				if (result == 0)
				{
					BadgeManager.getInstance().setPartiesNewsBadgeCount("pnews");

					if (done != null)
					{
						done.onDone();
					}
				}
			}
		});
	}

	private static void initTagMap()
	{
    tagsByPosition.put(Integer.valueOf(FragmentManagerHelper.FM_ORGANIZATION), "organization");
    tagsByPosition.put(Integer.valueOf(FragmentManagerHelper.FM_CONTACTS), "contacts");
    tagsByPosition.put(Integer.valueOf(FragmentManagerHelper.FM_CHAT), "chat");
    tagsByPosition.put(Integer.valueOf(FragmentManagerHelper.FM_DRIVER), "driver");
    tagsByPosition.put(Integer.valueOf(FragmentManagerHelper.FM_PARTY), "party");
    tagsByPosition.put(Integer.valueOf(FragmentManagerHelper.FM_POSTS), "posts");
	}

	private static void putPosition(String tag, int pos)
	{
		positionsByTag.put(tag, Integer.valueOf(pos));
	}

	/**
	 * Removes every adapter page in one transaction, from last to first, on a background thread,
	 * committing with state loss allowed. done runs in finally, so the rebuild goes ahead even
	 * when removal throws.
	 */
	final void removeFragmentsAsync(@NonNull final FragmentManager fm,
	    @NonNull final MainFragmentPagerAdapter adapter, final Callbacks.Callback0 done)
  {
    ThreadUtil.runOnBackgroundThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          int pageCount = adapter.getCount();
          FragmentTransaction transaction = fm.beginTransaction();
          for (int i = (pageCount - 1); i >= 0; i--)
          {
            Fragment fragment = adapter.getItem(i);
            transaction.remove(fragment);
          }
          transaction.commitAllowingStateLoss();
        }
        catch (Exception ignore)
        {
          ignore.printStackTrace();
        }
        finally
        {
          if (done != null)
          {
            done.onDone();
          }
        }
      }
    });
  }

	/**
	 * Slot-number form; slots outside 0..5 leave the saved tag unchanged.
	 */
	public static void setCurrentPositionTag(int pos)
	{
		if (App.context() != null && pos >= 0 && pos <= FM_MAX_COUNT - 1)
		{
			PreferenceUtil.getInstance(App.context()).setMainCurrentPositionTag(getTag(pos));
		}
	}

	/**
	 * An empty tag is ignored, so the saved tab is never cleared by this call.
	 */
	public static void setCurrentPositionTag(String tag)
	{
		if (App.context() != null && TextUtils.isEmpty(tag) != true)
		{
			PreferenceUtil.getInstance(App.context()).setMainCurrentPositionTag(tag);
		}
	}

	public static void setDoNotDisplay(boolean _doNotDisplay)
	{
		if (instance == null)
		{
			return;
		}
		instance.doNotDisplay = _doNotDisplay;
	}

	public static void setPrevPosition(int position)
	{
		if (instance == null)
		{
			return;
		}
		instance.prevPosition = position;
	}

	/**
	 * Either rebuilds all pages (when a tab must appear or go) or only re-selects the saved tab.
	 * The organization tab is requested when either of the first two badge counts, or
	 * BadgeManager.getInstance().getGroupInvCount(), is positive.
	 */
	public static void setupFragments(int[] groupBadgeCount,boolean isOpenParties, String groupUID, String stickyMessageUID, boolean isDriver, Callbacks.Callback0 done)
	{
		if (instance == null)
		{
			if (done != null)
			{
				done.onDone();
			}
			return;
		}

		// When groupBadgeCount is not null, indexes 0 and 1 are read, so it needs at least two
		// entries.
		boolean isOpenOrganization = false;

		if ((groupBadgeCount != null && (groupBadgeCount[0] > 0 || groupBadgeCount[1] > 0)) || BadgeManager.getInstance().getGroupInvCount() > 0)
		{
			isOpenOrganization = true;
		}

		// Becomes true whenever the tabs shown differ from the tabs requested, which leads to a
		// full rebuild instead of a plain re-selection.
		boolean isOrganizationFixed = false;
		// A tab that is absent has no position (-1), so its fragment stays null.
		int pos = findPosByTag(FragmentManagerHelper.getTag(FragmentManagerHelper.FM_ORGANIZATION));
		BaseFragment fragmentOrganization = pos > -1 ? findFragment(pos) : null;

		pos = findPosByTag(FragmentManagerHelper.getTag(FragmentManagerHelper.FM_PARTY));
		BaseFragment fragmentParties = pos > -1 ? findFragment(pos) : null;

		pos = findPosByTag(FragmentManagerHelper.getTag(FragmentManagerHelper.FM_DRIVER));
		BaseFragment fragmentDriver = pos > -1 ? findFragment(pos) : null;
		
		// The organization tab appearing or disappearing forces a rebuild.
		if (fragmentOrganization == null && isOpenOrganization)
		{
			isOrganizationFixed = true;
		}
		else if (fragmentOrganization != null && !isOpenOrganization)
		{
			isOrganizationFixed = true;
		}
		else if (fragmentOrganization != null)
		{
			// An AdFragment is rebuilt when an invitation count, a positive first count or a
			// second count above 1 is present. Without those, it is rebuilt only when the single
			// visible group is a different group from the one it shows.
			if (fragmentOrganization instanceof AdFragment)
			{
				if (isOpenOrganization && ((groupBadgeCount != null && (groupBadgeCount[0] > 0 || groupBadgeCount[1] > 1)) || BadgeManager.getInstance().getGroupInvCount() > 0) )
				{
					isOrganizationFixed = true;
				}
				else if (isOpenOrganization)
				{
					// Rebuild when the single visible group is no longer the one shown
					isOrganizationFixed = !DBManager.getInstance().getGroupsVisible().get(0)._id.equals(((AdFragment)fragmentOrganization).getGroupId());
				}
				
				else
				{
					isOrganizationFixed = false;
				}
			}
			else
			{
				// For the list fragment, a second count of exactly 1 with no first count and no
				// invitations forces a rebuild, so addInitialFragments decides again which
				// organization fragment to use.
				if (isOpenOrganization && groupBadgeCount != null && groupBadgeCount[0] > 0 || BadgeManager.getInstance().getGroupInvCount() > 0)
				{
					isOrganizationFixed = false;
				}
				else if (isOpenOrganization && groupBadgeCount != null && groupBadgeCount[1] == 1)
				{
					isOrganizationFixed = true;
				}
				else
				{
					isOrganizationFixed = false;
				}
			}
		}
		
		// The same present-versus-requested check is applied to the parties and driver tabs.
		if (fragmentParties == null && isOpenParties)
		{
			isOrganizationFixed = true;
		}
		else if (fragmentParties != null && !isOpenParties)
		{
			isOrganizationFixed = true;
		}
		
		if (fragmentDriver == null && isDriver)
		{
			isOrganizationFixed = true;
		}
		else if (fragmentDriver != null && !isDriver)
		{
			isOrganizationFixed = true;
		}

		// On the rebuild path done is handed on, and the rebuild chain calls it after the pages
		// are rebuilt.
		if (isOrganizationFixed)
		{
			instance.removeGroupFragment(isOpenOrganization, isOpenParties, stickyMessageUID, isDriver, done);
			return;
		}
		else  {
			
			// With no rebuild, the saved tab is re-selected on the UI thread. If the organization
			// page is an AdFragment for groupUID, the sticky message is shown there.
			instance.setCurrentFragment(done);
			
			BaseFragment baseFragment =  findFragment(getTag(FM_ORGANIZATION));
			if (baseFragment!=null)
			{
				if (baseFragment instanceof AdFragment)
				{
					AdFragment adFragment = (AdFragment)baseFragment;
					if (!TextUtils.isEmpty(groupUID) && adFragment.getGroupId().equals(groupUID))
					{
						adFragment.showTalkMessage(groupUID, stickyMessageUID, true);
					}
				}
			}
		}
	}

	/**
	 * close drops the views, adapter and listeners; instance is then cleared so a later init can
	 * build again.
	 */
	public static void uninit()
	{
		if (instance == null)
		{
			return;
		}
		instance.close();
		instance = null;
	}

	/**
	 * Only records the tag's position. While adapter is null nothing is recorded, which is why
	 * setupViewPager creates the adapter before addInitialFragments runs.
	 */
	public void addFragment(BaseFragment fragment, String tag, int pos)
	{
		if (adapter == null)
		{
			return;
		}
		putPosition(tag, pos);
	}

	/**
	 * Drops every reference to views, adapter, activity and listeners; the pager's child views are
	 * removed first.
	 */
	public void close()
	{
		tabStrip = null;
		
		if(viewPager != null){
			viewPager.removeAllViews();
		}
		viewPager = null; 
		adapter = null;
		activity = null;

		pageChangeListener = null;
		groupBannerListener = null;
	}

	/**
	 * Gives -1 after close.
	 */
	public int getCurrentPosition()
	{
		if (viewPager != null)
		{
			return viewPager.getCurrentItem();
		}
		return -1;
	}

	public int getFragmentCount()
	{
		return adapter != null ? adapter.getCount() : 0;
	}
	
	/**
	 * Hides the footer view of the given tabs except the current one.
	 */
	public void hideFooterView(int...fragmentIdxs)
	{
		// The arguments are slot numbers, turned into tags and then fragments; the current
		// fragment is matched by reference and left visible.
		if (fragmentIdxs == null) { return; }
		BaseFragment curFragment = getCurrentFragment();	
		for(int i = 0; i <   fragmentIdxs.length; i++)
		{
			BaseFragment baseFragment = findFragment(getTag(fragmentIdxs[i]));
 			if (baseFragment != null && baseFragment !=  curFragment)
			{
 				baseFragment.viewHide();
			}
		}
	}

	public void notifyAdapter()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	/**
	 * Sets the page margin on each state change and hides the keypad once scrolling settles to
	 * idle.
	 */
	@Override
	public void onPageScrollStateChanged(final int state)
	{
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (viewPager == null)
				{
					return;
				}
		    viewPager.setPageMargin(pageMargin);
				if (state == ViewPager.SCROLL_STATE_IDLE)
				{
					try
					{
						CommonUtil.hideKeypad(activity, viewPager);
					}
					catch (Exception ignore)
					{
						ignore.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Saves the new position first, so getCurrentFragment, the label and isEqualFragment below all
	 * read the new tab. Values are taken on the calling thread; tab image, badges, badge clearing,
	 * prevPosition and the listener callback run in the posted UI runnable.
	 */
	@Override
	public void onPageSelected(int position)
	{
		if (activity == null)
		{
			return;
		}
		setCurrentPosition(position);

		final int pos = position;

		final BaseFragment currentFragment = getCurrentFragment();

		if (currentFragment == null)
		{
			return;
		}
		final String title = getCurrentFragmentLabel();
		
		final int count = currentFragment.getCount();
		final int badge = currentFragment.getBadge();
		
		// On the posts tab its fragment is not looked up, and only onPageChanged runs below.
		final boolean isPostsTab = isEqualFragment(FM_POSTS);
		final BaseFragment fragPartiesNews = isPostsTab ? null : findFragment(FragmentManagerHelper.getTag(FragmentManagerHelper.FM_POSTS));

		
		if (pageChangeListener != null)
		{
			pageChangeListener.updateActionBar(title, count);
		}
		activity.runOnUiThread( new Runnable()
				{
					
					@Override
					public void run()
					{  
						
						if (currentFragment instanceof AdFragment)  // Show the group thumbnail on the tab
						{
							List<Group> groups = DBManager.getInstance().getGroupsVisible();
							
							String iconUrl = "";

							if (groups.get(0)!= null) {
								iconUrl = groups.get(0).getThumbUrl();
							}
							
							setTabImage(pos,iconUrl);
						}
						
						// prev is read before setPrevPosition, so clearBadgeAt targets the tab
						// being left. Moving from 0 to 1 clears the badge at 0, then prevPosition
						// becomes 1.
						int prev = getPrevPosition();
	
						if (isPostsTab == false)
						{
							if (fragPartiesNews != null) {
								
								int postsPosition = findPosByTag(getTag(FM_POSTS));
								if (postsPosition > -1)
								{
									setTabBadge(postsPosition, fragPartiesNews.getBadge());
								}
							}
							setTabBadge(pos, badge);
							clearBadgeAt(prev, new Callbacks.Callback0()
							{
								@Override
								public void onDone()
								{
									if (pageChangeListener != null)
									{
										pageChangeListener.onSyncBadges();
									}
								}
							});
						}
						else 
						{
							currentFragment.onPageChanged();
						}

						hideFooterView(FM_ORGANIZATION, FM_CONTACTS, FM_PARTY, FM_POSTS);
						
						if (prev != position)
						{
							setPrevPosition(position);
						}

						if (pageChangeListener != null)
						{
							pageChangeListener.onPageSelected(position);
						}

					}
				});
	}

	public void removeFragment(int pos)
	{
		if (adapter != null)
			return;
		
		notifyAdapter();
	}

	/**
	 * done is called at once when activity, pager or adapter is missing, or when posting fails;
	 * otherwise the remove and rebuild runnables call it once the pages are rebuilt.
	 */
	public void removeGroupFragment(final boolean isOpenOrganization, final boolean isOpenParties, final String stickyMessageUID, final boolean isDriver, final Callbacks.Callback0 done)
	{
		if (activity == null || viewPager == null || adapter == null)
		{
			if (done != null)
			{
				done.onDone();
			}
			return;
		}

		try
		{

		  activity.runOnUiThread(new RemoveFragmentsRunnable(this, isOpenOrganization, isOpenParties, stickyMessageUID, isDriver, done));

		}
		catch (Exception ignore)
		{
			ignore.printStackTrace();
			if (done != null)
			{
				done.onDone();
			}
		}
	}

	public void replaceFragment(BaseFragment fragment, int pos)
	{
		if (adapter != null)
			return;
		
		notifyAdapter();
	}

	public void setCurrentFragment(int position)
	{
		setCurrentPosition(position);
	}

	/**
	 * Returns without calling done when the activity is null or finishing.
	 */
	public void setCurrentFragment(final Callbacks.Callback0 done)
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Falls back to the first page when the saved tag is not among the current tabs.
				int pos = getCurrentFragmentPosition();
				if (pos < 0)
				{
					pos = 0;
				}

				if (tabStrip != null)
				{
					tabStrip.setTabSelected(pos);
				}
				
				setCurrentPosition(pos);
				onPageSelected(pos);

				if (done != null)
				{
					done.onDone();
				}
			}
		});
	}

	/**
	 * Positions out of range fall back to 0; with two pages, 5 becomes 0. The tag of the resulting
	 * position is then saved.
	 */
	public void setCurrentPosition(int position)
	{
		if (activity == null || viewPager == null)
		{
			return;
		}
		if (position < 0 || position > getFragmentCount() - 1)
		{
			position = 0;
		}
		viewPager.setCurrentItem(position);
		setCurrentPositionTag(findTagByPos(position));
	}

	public void setGroupBannerListener(doSyncGroupBannerListener groupBannerListener)
	{
		this.groupBannerListener = groupBannerListener;
	}

	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener)
	{
		this.pageChangeListener = pageChangeListener;
	}

	/**
	 * Counts above 999 show as "N", and zero or negative counts hide the badge; for example, 1200
	 * gives "N" and 0 gives no badge.
	 */
	public void setTabBadge(int position, int count)
	{
		if (tabStrip == null || position < 0 || position > getFragmentCount() - 1)
		{
			return;
		}

		TextView tv = tabStrip.getTabBadge(position);

		if (tv == null)
		{
			return;
		}
		tv.setText(count > 999 ? "N" : Integer.toString(count));
		tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the URL as a bitmap with rounded corners of radius 10 pixels; the placeholder is shown
	 * while loading and on error.
	 */
	public void setTabImage(final int position,final  String url)
	{
		if (tabStrip == null || position < 0 || position > getFragmentCount() - 1)
		{
			return;
		}

		ImageView tv = tabStrip.getTabImageView(position);

		if (tv == null)
		{
			return;
		}
		
		GlideApp.with(activity)
        .asBitmap()
        .load(url)
        .placeholder(R.drawable.icon_m0_selector)
        .error(R.drawable.icon_m0_selector)
        .transform(new RoundedCorners(10))
		.into(tv);
	}
	

	public void setupViewPager(Context context, ViewPager _viewPager, boolean isOpenOrganization, boolean isOpenParties, String stickyMessageUID, boolean isDriver)
	{
		viewPager = _viewPager;

		if (viewPager instanceof CustomTouchViewPager)
		{
			((CustomTouchViewPager)viewPager).setPagingEnabled(true);
		}
		// The adapter must exist before addInitialFragments, because addFragment ignores calls
		// while adapter is null.
		adapter = new MainFragmentPagerAdapter(((BaseActivity)context).getSupportFragmentManager());
		addInitialFragments(isOpenOrganization, isOpenParties, stickyMessageUID, isDriver);
		viewPager.setAdapter(adapter);
		// The limit equals the slot count, so the pager keeps up to six pages on each side of the
		// current one alive.
		viewPager.setOffscreenPageLimit(FM_MAX_COUNT);
	}

}
