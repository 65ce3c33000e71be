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

/**
 * Groups are month keys in list order, and children are the day entries stored under each key. The
 * key list and map are the caller's objects, not copies.
 */
public class OiPhoneUsageHistoryAdapter
  extends BaseExpandableListAdapter
{
  private Activity activity = null;
  
  private LayoutInflater inflater = null;
  
  private List<String> groupKeys = null;
  
  private Map<String, List<OicallLogSub>> itemsByGroup = null;
  
  private String defaultText = "";
  
  private int unusedCounter = 0;
  
  public OiPhoneUsageHistoryAdapter(Activity paramActivity, List<String> paramList, Map<String, List<OicallLogSub>> paramMap)
  {
    this.activity = paramActivity;
    this.groupKeys = paramList;
    this.inflater = LayoutInflater.from(paramActivity);
    this.itemsByGroup = paramMap;
  }
  
  private ChildViewHolder bindChildHolder(View paramView)
  {
    ChildViewHolder localChildViewHolder = new ChildViewHolder();
    localChildViewHolder.dayText = ((TextView)paramView.findViewById(R.id.tv_day));
    localChildViewHolder.usageBackground = paramView.findViewById(R.id.usage_bg);
    localChildViewHolder.barContainer = ((FrameLayout)paramView.findViewById(R.id.fl_setting_bg));
    localChildViewHolder.timeText = ((TextView)paramView.findViewById(R.id.tv_time));
    return localChildViewHolder;
  }
  
  private View inflateChildView(ViewGroup paramViewGroup)
  {
    View localView = this.inflater.inflate(R.layout.list_oiphone_usage_history_row, paramViewGroup, false);
    localView.setTag(bindChildHolder(localView));
    return localView;
  }
  
  private View inflateGroupView(ViewGroup paramViewGroup)
  {
    View localView = this.inflater.inflate(R.layout.layout_oiphone_usage_history_section, paramViewGroup, false);
    GroupViewHolder localGroupViewHolder = new GroupViewHolder();
    localGroupViewHolder.titleText = ((TextView)localView.findViewById(R.id.tv_title));
    localView.setTag(localGroupViewHolder);
    return localView;
  }
  
  /**
   * Returns null for an unknown group, a missing key or an out-of-range child, since any exception
   * is caught. getChildView then leaves the row's old content.
   */
  public OicallLogSub getChild(int paramInt1, int paramInt2)
  {
    try
    {
      Map localMap = this.itemsByGroup;
      if (localMap != null) {
        return (OicallLogSub)((List)this.itemsByGroup.get(this.groupKeys.get(paramInt1))).get(paramInt2);
      }
      return null;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  public long getChildId(int paramInt1, int paramInt2)
  {
    return paramInt2;
  }
  
  public View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null) {
      paramView = inflateChildView(paramViewGroup);
    }
    final ChildViewHolder holder = (ChildViewHolder)paramView.getTag();
    OicallLogSub localOicallLogSub = getChild(paramInt1, paramInt2);
    if ((holder != null) && (localOicallLogSub != null))
    {
      holder.dayText.setText(String.format(this.activity.getString(R.string.label_default_day), new Object[] { localOicallLogSub.day }));
      final int totalTime = localOicallLogSub.totalTime;
      // Example: 3725 s gives 1 h, with 125 s left, which gives 2 min 5 s, shown as "01", "02",
      // "05". Hours are not capped, so 100 h or more shows three digits.
      int hours = totalTime / 3600;
      int remainder = totalTime % 3600;
      int minutes = remainder / 60;
      int seconds = remainder % 60;
      String str = "";
      // A total of 0 or less leaves the time text empty.
      if (totalTime > 0)
      {
        // Hours, minutes and seconds, each zero-padded to two digits
        String hourText = hours < 10 ? "0" + Integer.toString(hours) : Integer.toString(hours);
        String minuteText = minutes < 10 ? "0" + Integer.toString(minutes) : Integer.toString(minutes);
        String secondText = seconds < 10 ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
        str = String.format(this.activity.getResources().getString(R.string.label_usage_time_3), new Object[] { hourText, minuteText, secondText });
      }
      holder.timeText.setText(str);
      // Posted so the container has been laid out; before layout getWidth returns 0. The bar is
      // totalTime/(totalTime+3600) of the width, so one hour fills half. For example, 1800 s in
      // 600 px gives 200 px, and the bar never reaches full width.
      holder.barContainer.post(new Runnable()
      {
        public void run()
        {
          int width = holder.barContainer.getWidth();
          holder.usageBackground.setLayoutParams(new FrameLayout.LayoutParams(totalTime * width / (totalTime + 3600), -1));
        }
      });
    }
    return paramView;
  }
  
  /**
   * Returns 0 for a missing key or bad position, which keeps that month collapsed in
   * expandNonEmptyGroups.
   */
  public int getChildrenCount(int paramInt)
  {
    try
    {
      Map localMap = this.itemsByGroup;
      if ((localMap != null) && (this.itemsByGroup.containsKey(this.groupKeys.get(paramInt)))) {
        return ((List)this.itemsByGroup.get(this.groupKeys.get(paramInt))).size();
      }
      return 0;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return 0;
  }
  
  public String getGroup(int paramInt)
  {
    try
    {
      List localList = this.groupKeys;
      if (localList != null) {
        return (String)this.groupKeys.get(paramInt);
      }
      return null;
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      localIndexOutOfBoundsException.printStackTrace();
    }
    return null;
  }
  
  public int getGroupCount()
  {
    List localList = this.groupKeys;
    if (localList != null) {
      return localList.size();
    }
    return 0;
  }
  
  public long getGroupId(int paramInt)
  {
    return paramInt;
  }
  
  public View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null) {
      paramView = inflateGroupView(paramViewGroup);
    }
    GroupViewHolder localGroupViewHolder = (GroupViewHolder)paramView.getTag();
    String localObject = getGroup(paramInt);
    if (localGroupViewHolder != null) {
      localGroupViewHolder.titleText.setText(localObject);
    }
    return paramView;
  }
  
  public boolean hasStableIds()
  {
    return true;
  }
  
  /**
   * Day rows are display only.
   */
  public boolean isChildSelectable(int paramInt1, int paramInt2)
  {
    return false;
  }
  
  /**
   * Replaces only the map, without notifying. The month keys stay as they were, so they must match
   * the new map's keys.
   */
  public void setItems(Map<String, List<OicallLogSub>> paramMap)
  {
    this.itemsByGroup = paramMap;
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
