/*
 * Settings screen for one group. onCreate picks a B2C or B2B theme, inflates the layout, reads the
 * group id, name and user id from the launching intent, and wires the row views to onClick. Of the
 * clickable rows, only the representative-number row acts, and it flips its checkbox.
 * setupActionBar builds a custom bar showing a settings title and the group name, with a back
 * control that closes the screen. The window title is reset on every resume.
 */
package net.brabevel.oitalk.oiphone;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class OiPhoneSettingsActivity
  extends BasePermissionActivityV2
  implements View.OnClickListener
{
  private TextView availableTimeView;
  
  private TextView callTimeView;
  
  private RelativeLayout regNumberListView;
  
  private TextView phoneNumberInfoView;
  
  private RelativeLayout representativeNumberView;
  
  private CheckBox representativeCheckBox;
  
  private RelativeLayout usageHistoryListView;
  
  private RelativeLayout hiddenContactsListView;
  
  private RelativeLayout blockContactsListView;
  
  /**
   * Filled from the launching intent in onCreate. The group name is shown under the title in
   * setupActionBar.
   */
  private String groupName = "";
  
  private String groupId = "";
  
  private String groupUserId = "";
  
  /**
   * Must run after setContentView, because findViewById searches the layout set there. Every
   * clickable row routes to this activity's onClick.
   */
  private void initView()
  {
    this.availableTimeView = ((TextView)findViewById(R.id.tv_available_time));
    this.callTimeView = ((TextView)findViewById(R.id.org_call_time));
    this.regNumberListView = ((RelativeLayout)findViewById(R.id.org_reg_number_list));
    this.phoneNumberInfoView = ((TextView)findViewById(R.id.phone_number_info));
    this.representativeNumberView = ((RelativeLayout)findViewById(R.id.oitalk_representative_number));
    this.representativeCheckBox = ((CheckBox)findViewById(R.id.check_representative_number));
    this.usageHistoryListView = ((RelativeLayout)findViewById(R.id.manage_usage_history_list));
    this.hiddenContactsListView = ((RelativeLayout)findViewById(R.id.manage_hiddencontacts_list));
    this.blockContactsListView = ((RelativeLayout)findViewById(R.id.manage_block_contacts_list));
    this.regNumberListView.setOnClickListener(this);
    this.representativeNumberView.setOnClickListener(this);
    this.usageHistoryListView.setOnClickListener(this);
    this.hiddenContactsListView.setOnClickListener(this);
    this.blockContactsListView.setOnClickListener(this);
  }
  
  private void setupActionBar()
  {
    ActionBar actionBar = getSupportActionBar();
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    View customView = LayoutInflater.from(this).inflate(R.layout.oicall_setting_actionbar_custom, null);
    actionBar.setCustomView(customView);
    TextView titleText = (TextView)customView.findViewById(R.id.text1);
    TextView groupNameText = (TextView)customView.findViewById(R.id.text2);
    LinearLayout backButton = (LinearLayout)customView.findViewById(R.id.action_back);
    backButton.setOnClickListener(this);
    titleText.setText(getResources().getString(R.string.label_setting));
    groupNameText.setText(this.groupName);
    actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT));
    backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        OiPhoneSettingsActivity.this.finish();
      }
    });
  }
  
  public IntentFilter getIntentFilter()
  {
    return null;
  }
  
  /**
   * Closes this screen directly instead of going through the default back handling.
   */
  public void onBackPressed()
  {
    finish();
  }
  
  public void onClick(View view)
  {
    // Clicks from the usage-history, hidden-contacts, block-contacts and registered-number rows
    // also arrive here and fall through with no effect.
    if (view.getId() == R.id.oitalk_representative_number)
    {
      CheckBox checkBox = this.representativeCheckBox;
      boolean checked = checkBox.isChecked();
      // XOR with true negates, so a tap on the row toggles the checkbox as if the box itself were
      // tapped.
      checkBox.setChecked(checked ^ true);
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    int i;
    // The theme is chosen before super.onCreate and setContentView so that it applies to the
    // inflated views.
    if (isB2C()) {
      i = R.style.DefaultTheme;
    } else {
      i = R.style.DefaultTheme_B2B;
    }
    setTheme(i);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_oiphone_settings);
    this.groupId = getIntentStr(getIntent(), "group_id");
    this.groupName = getIntentStr(getIntent(), "group_name");
    this.groupUserId = getIntentStr(getIntent(), "group_user_id");
    initView();
  }
  
  protected void onResume()
  {
    super.onResume();
    // Restores the settings title each time the screen returns to the foreground.
    setTitle(getString(R.string.label_setting), "");
  }
}
