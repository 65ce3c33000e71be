/*
 * Expandable list adapter whose groups are the strings in groupKeys, which are shown as titles.
 * The children of a group are the OicallLogSub entries stored in itemsByGroup under that group's
 * key. Each child row shows the day, the total time as HH:MM:SS, and a bar whose width grows with
 * the time. The list and map are held by reference, so the owner mutates them and then calls
 * notifyDataSetChanged. Row views keep their holders in their tags, so recycled views skip
 * findViewById.
 */
package net.brabevel.oitalk.oiphone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.OicallLogSub;

public class OiPhoneUsageHistoryAdapter
  extends BaseExpandableListAdapter
{
  private Activity activity = null;
  
  private LayoutInflater inflater = null;
  
  private List<String> groupKeys = null;
  
  private Map<String, List<OicallLogSub>> itemsByGroup = null;
  
  private String defaultText = "";
  
  private int unusedCounter = 0;
  
  public OiPhoneUsageHistoryAdapter(Activity activity, List<String> groupKeys, Map<String, List<OicallLogSub>> itemsByGroup)
  {
    this.activity = activity;
    this.groupKeys = groupKeys;
    this.inflater = LayoutInflater.from(activity);
    this.itemsByGroup = itemsByGroup;
  }
  
  private ChildViewHolder bindChildHolder(View view)
  {
    ChildViewHolder holder = new ChildViewHolder();
    holder.dayText = ((TextView)view.findViewById(R.id.tv_day));
    holder.usageBackground = view.findViewById(R.id.usage_bg);
    holder.barContainer = ((FrameLayout)view.findViewById(R.id.fl_setting_bg));
    holder.timeText = ((TextView)view.findViewById(R.id.tv_time));
    return holder;
  }
  
  private View inflateChildView(ViewGroup parent)
  {
    View view = this.inflater.inflate(R.layout.list_oiphone_usage_history_row, parent, false);
    view.setTag(bindChildHolder(view));
    return view;
  }
  
  private View inflateGroupView(ViewGroup parent)
  {
    View view = this.inflater.inflate(R.layout.layout_oiphone_usage_history_section, parent, false);
    GroupViewHolder holder = new GroupViewHolder();
    holder.titleText = ((TextView)view.findViewById(R.id.tv_title));
    view.setTag(holder);
    return view;
  }
  
  /**
   * Returns null when the map is null, the group position is out of range, the key has no list
   * (the resulting NullPointerException is caught), or the child index is out of range.
   */
  public OicallLogSub getChild(int groupPosition, int childPosition)
  {
    try
    {
      if (this.itemsByGroup != null) {
        return this.itemsByGroup.get(this.groupKeys.get(groupPosition)).get(childPosition);
      }
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public long getChildId(int groupPosition, int childPosition)
  {
    return childPosition;
  }
  
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = inflateChildView(parent);
    }
    // A recycled convertView already carries its ChildViewHolder in its tag from inflateChildView.
    final ChildViewHolder holder = (ChildViewHolder)convertView.getTag();
    OicallLogSub item = getChild(groupPosition, childPosition);
    if ((holder != null) && (item != null))
    {
      holder.dayText.setText(String.format(this.activity.getString(R.string.label_default_day), new Object[] { item.day }));
      final int totalTime = item.totalTime;
      // For example, 3725 s gives 1 hour with 125 s left over, which is 2 min 5 s, so the parts
      // are "01", "02" and "05". Hours of 100 or more print with three digits.
      int hours = totalTime / 3600;
      int remainder = totalTime % 3600;
      int minutes = remainder / 60;
      int seconds = remainder % 60;
      String str = "";
      // A total of 0 or less leaves the time text empty, so a recycled row does not show an old
      // value.
      if (totalTime > 0)
      {
        // Hours, minutes and seconds, each zero-padded to two digits
        String hourText = hours < 10 ? "0" + Integer.toString(hours) : Integer.toString(hours);
        String minuteText = minutes < 10 ? "0" + Integer.toString(minutes) : Integer.toString(minutes);
        String secondText = seconds < 10 ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
        str = String.format(this.activity.getResources().getString(R.string.label_usage_time_3), new Object[] { hourText, minuteText, secondText });
      }
      holder.timeText.setText(str);
      // Posting waits until the container has been laid out, because getWidth returns 0 before
      // that.
      holder.barContainer.post(new Runnable()
      {
        public void run()
        {
          int width = holder.barContainer.getWidth();
          // The bar fills totalTime/(totalTime+3600) of the width. One hour fills half, and 1800 s
          // in a 300 px container gives 1800*300/5400 = 100 px, so the bar nears full width
          // without ever reaching it.
          holder.usageBackground.setLayoutParams(new FrameLayout.LayoutParams(totalTime * width / (totalTime + 3600), FrameLayout.LayoutParams.MATCH_PARENT));
        }
      });
    }
    return convertView;
  }
  
  public int getChildrenCount(int groupPosition)
  {
    try
    {
      // A missing key, a null map or an out-of-range position all give 0 children, and
      // expandNonEmptyGroups relies on that.
      if ((this.itemsByGroup != null) && (this.itemsByGroup.containsKey(this.groupKeys.get(groupPosition)))) {
        return this.itemsByGroup.get(this.groupKeys.get(groupPosition)).size();
      }
      return 0;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }
  
  /**
   * Returns null for an out-of-range position, and getGroupView then sets a null title.
   */
  public String getGroup(int groupPosition)
  {
    try
    {
      if (this.groupKeys != null) {
        return this.groupKeys.get(groupPosition);
      }
      return null;
    }
    catch (IndexOutOfBoundsException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public int getGroupCount()
  {
    if (this.groupKeys != null) {
      return this.groupKeys.size();
    }
    return 0;
  }
  
  public long getGroupId(int groupPosition)
  {
    return groupPosition;
  }
  
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = inflateGroupView(parent);
    }
    GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
    String title = getGroup(groupPosition);
    if (holder != null) {
      holder.titleText.setText(title);
    }
    return convertView;
  }
  
  /**
   * Ids are positions, so they stay stable only while the lists are changed by appending.
   */
  public boolean hasStableIds()
  {
    return true;
  }
  
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return false;
  }
  
  /**
   * Replaces only the map. groupKeys keeps the list passed to the constructor.
   */
  public void setItems(Map<String, List<OicallLogSub>> itemsByGroup)
  {
    this.itemsByGroup = itemsByGroup;
  }
  
  class ChildViewHolder
  {
    public FrameLayout barContainer;
    
    public TextView dayText;
    
    public TextView timeText;
    
    public View usageBackground;
    
    ChildViewHolder() {}
  }
  
  class GroupViewHolder
  {
    public TextView titleText;
    
    GroupViewHolder() {}
  }
}
