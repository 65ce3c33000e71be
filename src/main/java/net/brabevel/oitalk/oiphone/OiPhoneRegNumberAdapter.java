/*
 * Shows a list of Senders in a RecyclerView, one row each with the sender's name, its phone number
 * in national format, and a checkbox. Each checkbox is ticked when the sender's phone_e164 is a
 * key in the map passed to setCheckeds. Tapping a row hands its Senders to the OnItemClickListener
 * given to the constructor. setItems and setCheckeds only replace fields and do not notify the
 * RecyclerView, so rows change only when they are next bound.
 */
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

public class OiPhoneRegNumberAdapter extends RecyclerView.Adapter<OiPhoneRegNumberAdapter.RegNumberViewHolder>
    implements View.OnClickListener
{
  private Context context = null;
  
  private List<Senders> senders = null;
  
  private OnItemClickListener itemClickListener = null;
  
  /**
   * Keyed by phone_e164. It stays null until setCheckeds is called, and until then every checkbox
   * binds unchecked.
   */
  private HashMap<String, Senders> checkedSenders = null;
  
  public OiPhoneRegNumberAdapter(Context context, List<Senders> senders, OnItemClickListener itemClickListener)
  {
    this.context = context;
    this.senders = senders;
    this.itemClickListener = itemClickListener;
  }
  
  /**
   * Both null and "" give "", so a sender with no name shows a blank title instead of failing in
   * setText.
   */
  private String emptyIfNull(String text)
  {
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    return text;
  }
  
  /**
   * A null map throws inside containsKey's caller, and the catch turns that into false instead of
   * a crash.
   */
  private boolean isSenderChecked(Senders sender)
  {
    try
    {
      return this.checkedSenders.containsKey(sender.phone_e164);
    }
    catch (Exception e)
    {
      // checkedSenders may not have been set yet
      return false;
    }
  }
  
  /**
   * Numbers without a leading '+' are read against the device's region code from CountryCodeUtil.
   * The result uses libphonenumber's NATIONAL style, for example +16502530000 becomes (650)
   * 253-0000.
   */
  private String formatNationalNumber(String phoneNumber)
  {
    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    if (!TextUtils.isEmpty(phoneNumber)) {
      try
      {
        return phoneNumberUtil.format(phoneNumberUtil.parse(phoneNumber, CountryCodeUtil.getRegionCode(this.context)), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
      }
      catch (NumberParseException e)
      {
        // A number that cannot be parsed falls through to "", so its row shows an empty number.
        e.printStackTrace();
      }
    }
    return "";
  }
  
  /**
   * Returns null when the list is null or the position is out of range, because the
   * IndexOutOfBoundsException is caught.
   */
  public Senders getItem(int position)
  {
    try
    {
      Object localObject = this.senders;
      if (localObject != null) {
        localObject = (Senders)this.senders.get(position);
      } else {
        localObject = null;
      }
      return (Senders)localObject;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public int getItemCount()
  {
    if (this.senders != null) {
      return this.senders.size();
    }
    return 0;
  }
  
  public void onBindViewHolder(RegNumberViewHolder holder, int position)
  {
    final Senders sender = getItem(position);
    // The recycled holder keeps whatever it last showed when the item is null.
    if (sender == null) {
      return;
    }
    holder.regNumberTitle.setText(emptyIfNull(sender.name));
    holder.regNumber.setText(formatNationalNumber(sender.phone_e164));
    // Each bind replaces the row listener, so a recycled row always reports the sender it
    // currently shows.
    holder.oitalkRegnumberList.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        OiPhoneRegNumberAdapter.this.itemClickListener.onClick(sender);
      }
    });
    // The check state is set on every bind, so a recycled row never carries over a tick from
    // another sender.
    holder.checkRegnumber.setChecked(isSenderChecked(sender));
  }
  
  /**
   * Item views register this method in their holder, so a click that reaches it does nothing.
   * Selection goes through the per-row listener set in onBindViewHolder.
   */
  public void onClick(View view) {}
  
  public RegNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because RecyclerView attaches the row itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oiphone_reg_number_list_row, parent, false);
    return new RegNumberViewHolder(view);
  }
  
  public void setCheckeds(HashMap<String, Senders> checkedSenders)
  {
    this.checkedSenders = checkedSenders;
  }
  
  public void setItems(List<Senders> senders)
  {
    this.senders = senders;
  }
  
  /**
   * Looks up the four row views once per inflated row, so binding does no findViewById calls.
   */
  public class RegNumberViewHolder
    extends RecyclerView.ViewHolder
  {
    public RelativeLayout oitalkRegnumberList;
    
    public TextView regNumber;
    
    public TextView regNumberTitle;
    
    public CheckBox checkRegnumber;
    
    public RegNumberViewHolder(View itemView)
    {
      super(itemView);
      this.oitalkRegnumberList = ((RelativeLayout)itemView.findViewById(R.id.oitalk_reg_number));
      this.regNumberTitle = ((TextView)itemView.findViewById(R.id.tv_reg_number_title));
      this.regNumber = ((TextView)itemView.findViewById(R.id.tv_reg_number));
      this.checkRegnumber = ((CheckBox)itemView.findViewById(R.id.check_reg_number));
      itemView.setOnClickListener(OiPhoneRegNumberAdapter.this);
    }
  }
  
  /**
   * Receives the Senders of the tapped row.
   */
  public static abstract interface OnItemClickListener
  {
    public abstract void onClick(Senders sender);
  }
}
