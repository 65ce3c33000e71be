package net.brabevel.oitalk.oiphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.List;

import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Senders;

/**
 * Lists senders as rows with name and nationally formatted number. The checkbox shows whether the
 * sender's phone_e164 is a key in the map given to setCheckeds.
 */
public class OiPhoneRegNumberAdapter extends RecyclerView.Adapter<OiPhoneRegNumberAdapter.RegNumberViewHolder>
    implements View.OnClickListener
{
  private Context context = null;
  
  private List<Senders> senders = null;
  
  private OnItemClickListener itemClickListener = null;
  
  private HashMap<String, Senders> checkedSenders = null;
  
  public OiPhoneRegNumberAdapter(Context paramContext, List<Senders> paramList, OnItemClickListener paramOnItemClickListener)
  {
    this.context = paramContext;
    this.senders = paramList;
    this.itemClickListener = paramOnItemClickListener;
  }
  
  private String emptyIfNull(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return "";
    }
    return paramString;
  }
  
  /**
   * Returns false until setCheckeds has supplied a map, because the exception from the null map is
   * caught. Senders are matched by phone_e164 only.
   */
  private boolean isSenderChecked(Senders paramSenders)
  {
    try
    {
      boolean bool = this.checkedSenders.containsKey(paramSenders.phone_e164);
      return bool;
    }
    catch (Exception localException)
    {
      // checkedSenders may not have been set yet
      return false;
    }
  }
  
  /**
   * Empty or unparsable input yields "", so the row shows a blank number. The device region from
   * CountryCodeUtil is used only when the number carries no leading plus and country code.
   */
  private String formatNationalNumber(String paramString)
  {
    PhoneNumberUtil localPhoneNumberUtil = PhoneNumberUtil.getInstance();
    boolean bool = TextUtils.isEmpty(paramString);
    if (!bool) {
      try
      {
        return localPhoneNumberUtil.format(localPhoneNumberUtil.parse(paramString, CountryCodeUtil.getRegionCode(this.context)), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
      }
      catch (NumberParseException localNumberParseException)
      {
        localNumberParseException.printStackTrace();
      }
    }
    return "";
  }
  
  /**
   * Returns null when the list is null or the position is out of range; onBindViewHolder then
   * leaves the row unbound.
   */
  public Senders getItem(int paramInt)
  {
    try
    {
      Object localObject = this.senders;
      if (localObject != null) {
        localObject = (Senders)this.senders.get(paramInt);
      } else {
        localObject = null;
      }
      return (Senders)localObject;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  public int getItemCount()
  {
    List localList = this.senders;
    if (localList != null) {
      return localList.size();
    }
    return 0;
  }
  
  public void onBindViewHolder(RegNumberViewHolder paramRegNumberViewHolder, int paramInt)
  {
    final Senders localSenders = getItem(paramInt);
    if (localSenders == null) {
      return;
    }
    paramRegNumberViewHolder.regNumberTitle.setText(emptyIfNull(localSenders.name));
    paramRegNumberViewHolder.regNumber.setText(formatNationalNumber(localSenders.phone_e164));
    // The listener captures the sender bound now, so a recycled row always reports its current
    // sender.
    paramRegNumberViewHolder.oitalkRegnumberList.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        OiPhoneRegNumberAdapter.this.itemClickListener.onClick(localSenders);
      }
    });
    // Set on every bind because a recycled CheckBox keeps the state of the row it last showed.
    paramRegNumberViewHolder.checkRegnumber.setChecked(isSenderChecked(localSenders));
  }
  
  public void onClick(View paramView) {}
  
  public RegNumberViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.oiphone_reg_number_list_row, paramViewGroup, false);
    return new RegNumberViewHolder(localView);
  }
  
  /**
   * Keeps the caller's map as is, so later changes to it appear only after rows are rebound.
   */
  public void setCheckeds(HashMap<String, Senders> paramHashMap)
  {
    this.checkedSenders = paramHashMap;
  }
  
  /**
   * Does not notify; the caller must refresh the adapter for the new list to appear.
   */
  public void setItems(List<Senders> paramList)
  {
    this.senders = paramList;
  }
  
  public class RegNumberViewHolder
    extends RecyclerView.ViewHolder
  {
    public RelativeLayout oitalkRegnumberList;
    
    public TextView regNumber;
    
    public TextView regNumberTitle;
    
    public CheckBox checkRegnumber;
    
    public RegNumberViewHolder(View paramView)
    {
      super(paramView);
      this.oitalkRegnumberList = ((RelativeLayout)paramView.findViewById(R.id.oitalk_reg_number));
      this.regNumberTitle = ((TextView)paramView.findViewById(R.id.tv_reg_number_title));
      this.regNumber = ((TextView)paramView.findViewById(R.id.tv_reg_number));
      this.checkRegnumber = ((CheckBox)paramView.findViewById(R.id.check_reg_number));
      paramView.setOnClickListener(OiPhoneRegNumberAdapter.this);
    }
  }
  
  public static abstract interface OnItemClickListener
  {
    public abstract void onClick(Senders paramSenders);
  }
}
