/*
 * Shows a join form for a group and sends the join request. Intent extras set the group details
 * and, for each form field, whether it is shown and whether it is required. onCreate fills the
 * form from the stored account and starts background downloads of the account photo, which act as
 * the fallback profile files. The OK button runs the checks in a fixed order and then calls
 * submitJoin, which calls requestJoin2. On success it syncs groups, shows a sign-up dialog and
 * finishes with a result. Picture picking goes through MediaHelper and comes back in
 * onActivityResult; agree and refuse go through ApiClient callbacks.
 */
package net.brabevel.oitalk.organization;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.imageloader.transformations.CropTransformation;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MediaHelper;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.adapter.SpinnerAdapter;
import net.brabevel.oitalk.api.Api;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Home;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.main.GroupMainActivity;

/**
 * Implements OnClickListener, so the single onClick method handles every row, button and text
 * click that initView registers with this.
 */
public class BannerGroupAgreeActivity extends BasePermissionActivity implements View.OnClickListener {
  private TextView titleText = null;
  private TextView groupNameText = null;
  private TextView groupExpText;
  
  private EditText nameInput = null;
  private EditText extraInput = null;
  private EditText emailInput = null;
  private EditText phoneInput = null;
  private EditText addressInput = null;
  private EditText sexInput = null;
  private EditText birthdayInput = null;
  private Spinner countrySpinner = null;
  
  private MediaHelper mediaHelper = null;
  /**
   * Created with the no-argument Handler constructor while the activity is being built, so it runs
   * on the main thread. onActivityResult uses it to start the crop step 100 ms after a camera
   * capture.
   */
  private Handler delayHandler = new Handler();
  private int pictureMode = 0;  //0:add image, 1:remove image
  /**
   * Holds the last choice made in the picture dialog. Choice 2 removes the picture, and the field
   * is then set back to -1 straight away.
   */
  private int pictureChoice = -1;
  
  /**
   * Request codes that onActivityResult switches on. Code 2 and the CropImage request code are
   * handled there as well.
   */
  private static final int REQUEST_CAPTURE = 0x0000;
  private static final int REQUEST_ALBUM = 0x0001;
  
  private RoundedImageView profileImage;
  private Group group = null;
  private GroupUser groupUser = null;
  private String groupId = "";
  private RelativeLayout agreeCheckLayout = null;
  private CheckBox agreeCheckBox = null;
  private TextView agreeCommentText = null;
  /**
   * Both phone fields are written again on each call to getPhoneNumber, so they hold the result of
   * the most recent lookup.
   */
  private String phoneNumberText = "";
  private Phonenumber.PhoneNumber parsedPhoneNumber = null;
  private String groupName = "";
  private String groupExp = "";
  private String groupUserId = "";
  private String groupCreatorId = "";
  
  private TextView termsText = null;
  
  private Account account = null;
  /**
   * Filled from a background thread by downloadPicture. Set to empty when the user removes the
   * picture. submitJoin uses them only when MediaHelper holds no files.
   */
  private String orgFilePath = "";
  private String thumbFilePath = "";
  
  private ImageView toolbarImage = null;
  private String imageUrl = "";
  private String referrerCode = "";
  
  private String patternName = "";
  
  /**
   * Show flags come from intent extras and default to false. A false flag hides the row in
   * initView and skips that field's checks in onClick.
   */
  private boolean showEmail = false;
  private boolean showName = false;
  private boolean showPhone = false;
  private boolean showAddress = false;
  private boolean showSex = false;
  private boolean showBirthday = false;
  private boolean showRecommender = false;
  private EditText recommenderInput = null;
  
  /**
   * Required flags are checked only together with the matching show flag, so a hidden field is
   * never required, whatever its extra says.
   */
  private boolean essentialEmail = false;
  private boolean essentialName = false;
  private boolean essentialPhone = false;
  private boolean essentialAddress = false;
  private boolean essentialSex = false;
  private boolean essentialBirthday = false;
  private boolean essentialRecommender = false;
  
  /**
   * Bound explicitly to the main looper. onClick uses it to move the sign-up dialog onto the main
   * thread after the group sync callback.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());
  
  /**
   * Copies the account photo (original or thumbnail) into the temp directory on a background
   * thread, named by the current time to the second, for example 20240101_120000.jpg, and the
   * thumbnail 20240101_120000_thumb.jpg, so both sizes fetched in the same second keep their own
   * files. The resulting path is stored in orgFilePath or thumbFilePath, which submitJoin falls
   * back to. A size of 0 is passed when the account or the photo dimension is missing.
   */
  private void downloadPicture(final boolean orgSize) {
      ThreadUtil.runOnBackgroundThread(new Runnable() {
          public void run() {
              // The pattern goes down to whole seconds, so two downloads of the same size within
              // one second would produce the same name.
              SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss", SysUtil.getLocale());
              
              File dirFile = new File(Config.getTempDirPath());
              if(!dirFile.exists()) {
                  dirFile.mkdirs();
                  try {
                      dirFile.createNewFile();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
              File newFile = new File(dirFile, sdfNow.format(Calendar.getInstance().getTime()) + (orgSize ? "" : "_thumb") + ".jpg");
              
              int imgWidth = 0;
              int imgHeight = 0;
              String orgUrl = "";
              if(orgSize) {
                  orgUrl = null != account ? account.getUrl() : "";
                  imgWidth = ((null != account) && (0 != account.getWidth())) ? account.getWidth() : 0;
                  imgHeight = ((null != account) && (0 != account.getHeight())) ? account.getHeight() : 0;
              } else {
                  orgUrl = null != account ? account.getThumbUrl() : "";
                  imgWidth = ((null != account) && (0 != account.getThumbWidth())) ? account.getThumbWidth() : 0;
                  imgHeight = ((null != account) && (0 != account.getThumbHeight())) ? account.getThumbHeight() : 0;
              }
              // downloadOnly returns a Future, and get() blocks until the file is ready. That
              // blocking call is why all of this runs inside runOnBackgroundThread and not on the
              // main thread.
              Future<File> future = Glide.with(BannerGroupAgreeActivity.this)
                      .load(orgUrl)
                      .downloadOnly(imgWidth, imgHeight);
              try {
                  File orgFile = future.get();
                  if(null != orgFile) {
                      // renameTo returns false when the file cannot be moved in place, for example
                      // across file systems. The code then copies it in 1 KB chunks and deletes
                      // the Glide file.
                      if(!orgFile.renameTo(newFile)) {
                          FileInputStream fis = null;
                          FileOutputStream fos = null;
                          try {
                              fis = new FileInputStream(orgFile);
                              fos = new FileOutputStream(newFile);
                          } catch (FileNotFoundException e) {
                              e.printStackTrace();
                          }
                          int len = 0;
                          byte buf[] = new byte[1024];
                          try {
                              while ((len = fis.read(buf, 0, buf.length)) != -1)
                              {
                                  fos.write(buf, 0, len);
                              }
                              fis.close();
                              fos.close();
                              orgFile.delete();
                          } catch (IOException e) {
                              e.printStackTrace();
                          }
                      }
                      // The path is stored only once Glide has returned a file. On
                      // InterruptedException or ExecutionException the field keeps its previous
                      // value.
                      if(orgSize) {
                          orgFilePath = newFile.getPath();
                      } else {
                          thumbFilePath = newFile.getPath();
                      }
                  }
              } catch (InterruptedException e) {
                  e.printStackTrace();
              } catch (ExecutionException e) {
                  e.printStackTrace();
              }
          }
      });
  }
  
  /**
   * Shows a progress indicator and sends the agree request through agreeGroup. On code 0 it marks
   * the group "yes" in the database, broadcasts that, opens GroupMainActivity and finishes. The
   * database write, the broadcast and the extras use the groupId field, not the parameter. On
   * failure the value is read as an Integer error code. Zero or more gives the generic failure
   * message; a negative code gives the agree-specific one. A null value counts as 0, so it shows
   * the generic message.
   */
  private void handleAgree(final String groupId) {
      final int progressId = showProgress();
      agreeGroup(groupId, new Callbacks.Callback2() {
        @Override
        public void onDone(int code, Object value) {
                // The progress indicator is hidden before the branch, so it is cleared on both
                // success and failure.
                hideProgress(progressId);
                
          if(0 == code) {
              DBManager dbManager = DBManager.getInstance();
              dbManager.updateGroup(BannerGroupAgreeActivity.this.groupId, "yes");
              
              broadcastGroupAgree(BannerGroupAgreeActivity.this.groupId, "yes");
              
              Intent intent = new Intent(BannerGroupAgreeActivity.this, GroupMainActivity.class);
              intent.putExtra("group_id", BannerGroupAgreeActivity.this.groupId);
              intent.putExtra("group_name", BannerGroupAgreeActivity.this.groupName);
              intent.putExtra("group_creator_id", BannerGroupAgreeActivity.this.groupCreatorId);
              startActivity(intent);
              
              finish();
          } else {
            int errCode = (null != value) ? (Integer)value : 0;
            if(errCode > -1) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.label_fail_work));
            } else {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.label_fail_group_agree));
            }
          }
        }
      });
  }
  
  /**
   * A null view is ignored. An empty URL shows the placeholder directly; any other URL goes to
   * PicassoImageLoader with the same drawable for both loading and error. Exceptions are printed
   * and swallowed, so a failed load leaves the view as it was.
   */
  private void loadProfileImage(String url, RoundedImageView imageView) {
      if(null == imageView) {
          return;
      }
      try {
          if(isEmptyText(url)) {
              imageView.setImageResource(R.drawable.oitalk_profile_01_install);
          } else {
              PicassoImageLoader.loadImage(url, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  
  private void loadToolbarImage(String url, ImageView imageView) {
      loadPatternImage(url, patternName, imageView);
  }
  
  /**
   * The image takes the full display width and a fixed height from resources. The pattern resource
   * id is only drawn when the URL is empty, inside displayToolbarImage.
   */
  private void loadPatternImage(String url, String pattern, ImageView iv) {
      int[] deviceSize = DeviceUtil.getDisplaySize(this);
      int width = deviceSize[0];
      int height = getResources().getDimensionPixelSize(R.dimen.group_shop_item_h);
      int resId = GroupPatternImages.getPatternResId(pattern);
      displayToolbarImage(url, resId, width, height, iv);
  }
  
  /**
   * Both branches forward code and data1 in the same way, and data2 is dropped. handleAgree reads
   * data1 as the error code. A null callback makes the response a no-op.
   */
  private void agreeGroup(final String groupId, final Callbacks.Callback2 pCallback) {
      ApiClient.getInstance().doAgreeCheck(groupId, new Callbacks.Callback3() {
        @Override
        public void onDone(int code, Object data1, Object data2) {
          if(0 == code) {
            if(null != pCallback) {
              pCallback.onDone(code, data1);
            }
          } else {
            if(null != pCallback) {
              pCallback.onDone(code, data1);
            }
          }
        }
     });
  }
  
  /**
   * Passes on only the result code. Callers treat 0 as success and any other code as failure.
   */
  private void rejectGroup(final String groupId, final Callbacks.Callback1 pCallback) {
      ApiClient.getInstance().doRejectCheck(groupId, new Callbacks.Callback3() {
        @Override
        public void onDone(int code, Object data1, Object data2) {
          if(0 == code) {
            if(null != pCallback) {
              pCallback.onDone(code);
            }
          } else {
            if(null != pCallback) {
              pCallback.onDone(code);
            }
          }
        }
     });
  }
  
  /**
   * The picture files come from MediaHelper first. Its getters must return non-null strings,
   * because isEmpty is called on them.
   */
  private void submitJoin(final Callbacks.Callback1 pCallback) {

    final int progressId = showProgress();
      
    String orgFile = "";
    String thumbFile = "";
    if(null != mediaHelper) {
        orgFile = mediaHelper.getOrgFile();
    }
    if(null != mediaHelper) {
        thumbFile = mediaHelper.getThumbFile();
    }
      
    // The downloaded account photo is used only when both MediaHelper files are empty. If just one
    // of them is set, the other is sent empty.
    if(orgFile.isEmpty() && thumbFile.isEmpty()) {
        orgFile = orgFilePath;
        thumbFile = thumbFilePath;
    }
    
    // Birthday is sent as a new empty object, and Home carries only the address. Sex is always
    // sent as 0. A hidden field passes null to textOf and so sends "". For example, with
    // showAddress false, home.addr is "".
    Birthday birthday = new Birthday();
    Home home = new Home();
    home.addr = textOf(showAddress ? addressInput : null);
    // The name is read from nameInput even when its row is hidden. The recommender text is trimmed
    // again here, though textOf already trims it. The referrer code is passed as stored in the
    // field.
    requestJoin2(groupId, textOf(showEmail ? emailInput : null), textOf(nameInput), birthday, 0, home, referrerCode, textOf(showRecommender?recommenderInput:null).trim(), orgFile, thumbFile, "", new Callbacks.Callback3() {
      public void onDone(int code, Object data1, Object data2) {
          // The progress indicator is hidden before the caller's callback runs. The callback
          // receives only the code; onClick treats -1 as failure.
          if (progressId != -1) {
              hideProgress(progressId);
          }
          if (null != pCallback) {
              pCallback.onDone(code);
          }
      }
    });
  }
  
  /**
   * Passes data1 to the listener when code is 0, and null otherwise. The callback never passes
   * data2 on.
   */
  private void syncGroups2(String lastSeq, String token, final Callbacks.Callback2 listener) {
      ApiClient.getInstance().syncGroups(lastSeq, token, new Callbacks.Callback3() {
          @Override
          public void onDone(int code, Object data1, Object data2) {
              if(0 == code) {
                  Api.GroupInfos.Data syncData;
                  if(null != data1) {
                      syncData = (Api.GroupInfos.Data)data1;
                      
                  }
                  if (listener != null) {
                      listener.onDone(code, data1);
                  }
              } else {
                  int errCode = (Integer)data1;
                  if (listener != null) {
                      listener.onDone(code, null);
                  }
              }
          }
      });
  }
  
  /**
   * Returns null for an empty tag, for a tag with no position (a negative index), or when any
   * exception is thrown. Otherwise it returns the fragment that FragmentManagerHelper holds at
   * that position.
   */
  private BaseFragment findFragmentByTag2(String tag) {
  
      try {
          if (isEmptyText(tag)) {
              return null;
          }
          int pos = FragmentManagerHelper.findPosByTag(tag);
          if (pos >= 0) {
              FragmentManagerHelper.getInstance();
              return FragmentManagerHelper.findFragment(pos);
          }
      } catch (Exception e) {
    
      }

      return null;
  }
  
  /**
   * Trims surrounding whitespace, so a field that holds only spaces reads as "".
   */
  private String textOf(EditText editText)
  {
    return editText != null ? editText.getText().toString().trim() : "";
  }
  
  private String getFragmentTag(int pos) {
      return FragmentManagerHelper.getTag(pos);
  }
  
  /**
   * Objects.toString turns a null name into "", so the string formatting below never prints
   * "null".
   */
  private String getGroupNameOrEmpty() {
      return Objects.toString(groupName, "");
  }
  
  /**
   * group must be non-null; only its photo may be missing. It returns "" when there is no photo or
   * the pattern name is empty.
   */
  private String getPatternNameOf(Group group) {
      String patternName = "";
      if(null != group.photo && !TextUtils.isEmpty(group.photo.getPatternName())) {
          patternName = group.photo.getPatternName();
      }
      return patternName;
  }
  
  /**
   * Casts the spinner's adapter to the app's SpinnerAdapter. It returns null when the spinner is
   * absent.
   */
  private SpinnerAdapter getSpinnerAdapter() {
    if (countrySpinner != null)
      return (SpinnerAdapter) countrySpinner.getAdapter();
    return null;
  }
  
  private EditText findEditText(int resId) {
      return (EditText) findViewById(resId);
  }
  
  /**
   * GONE removes a hidden row from the layout entirely. The view for resId must exist and be a
   * RelativeLayout, otherwise the cast or setVisibility throws.
   */
  private RelativeLayout setupInputRow(int resId, boolean visible, boolean addClick) {
      RelativeLayout row = (RelativeLayout) findViewById(resId);
      row.setVisibility(visible ? View.VISIBLE : View.GONE);
      if(addClick) {
          row.setOnClickListener(this);
      }
      return row;
  }
  
  /**
   * Uses the account's number when it has one, otherwise the device's number. It parses that
   * against the current region code and formats it as a national number. An empty number or a
   * parse failure returns "". account must be non-null, because it is read before any check.
   */
  private String getPhoneNumber()  {
    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    this.phoneNumberText = TextUtils.isEmpty(this.account.getPhoneNumber()) ? DeviceUtil.getPhoneNumber(this) : this.account.getPhoneNumber();
    if(this.phoneNumberText == null || isEmptyText(this.phoneNumberText)) {
      return "";
    }
    try {
        this.parsedPhoneNumber = phoneNumberUtil.parse(this.phoneNumberText, CountryCodeUtil.getRegionCode(this));
    } catch (NumberParseException e) {
        e.printStackTrace();
        return "";
    }
    return phoneNumberUtil.format(this.parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
  }
  
  private String getThumbUrl() {
      return null != account ? account.getThumbUrl() : "";
  }
  
  /**
   * Each missing boolean extra reads as false. The required-address key is
   * "is_essential_home_addr", while the show key is "is_address", so callers must send exactly
   * these names.
   */
  private void readIntentExtras(Intent intent) {
      this.groupId = getIntentStr(intent, "group_id");
      this.groupName = getIntentStr(intent, "group_name");
      this.groupExp = getIntentStr(intent, "group_exp");
      this.imageUrl = getIntentStr(intent, "image_url");
      this.patternName = getIntentStr(intent, "pattern_name");
      
      showEmail = intent.getBooleanExtra("is_email", false);
      showName = intent.getBooleanExtra("is_name", false);
      showPhone = intent.getBooleanExtra("is_mobi_phone", false);
      showAddress = intent.getBooleanExtra("is_address", false);
      showSex = intent.getBooleanExtra("is_sex", false);
      showBirthday = intent.getBooleanExtra("is_birthday", false);
      showRecommender = intent.getBooleanExtra("is_recommender", false);
      
      essentialEmail = intent.getBooleanExtra("is_essential_email", false);
      essentialName = intent.getBooleanExtra("is_essential_name", false);
      essentialPhone = intent.getBooleanExtra("is_essential_mobi_phone", false);
      essentialAddress = intent.getBooleanExtra("is_essential_home_addr", false);
      essentialSex = intent.getBooleanExtra("is_essential_sex", false);
      essentialBirthday = intent.getBooleanExtra("is_essential_birthday", false);
      essentialRecommender = intent.getBooleanExtra("is_essential_recommender", false);
  }
  
  /**
   * Asks App whether this class is in its activity stack. The dialog helpers use it to skip
   * showing anything when it is not.
   */
  private boolean isActivityInStack()
  {
    String clsName = getClass().getName();
    return App.isActivityStack(clsName);
  }
  
  /**
   * Must run after setContentView and readIntentExtras: row visibility depends on the show flags,
   * and the agree comment and description use groupName and groupExp.
   */
  private void initView() {
    groupNameText = (TextView) findViewById(R.id.tv_group_name);
    groupExpText = (TextView) findViewById(R.id.tv_group_exp);
    groupExpText.setText(TextUtils.isEmpty(groupExp) ? "": groupExp);
    
    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.rl_profile_pic);
    frameLayout.setOnClickListener(this);
    profileImage = (RoundedImageView) findViewById(R.id.iv_profile_pic);

    setupInputRow(R.id.input_email, showEmail, true);
    setupInputRow(R.id.input_name, showName, true);
    setupInputRow(R.id.input_phone, showPhone, false);
    setupInputRow(R.id.input_address, showAddress, false);
    setupInputRow(R.id.input_sex, showSex, false);
    setupInputRow(R.id.input_birthday, showBirthday, false);
    setupInputRow(R.id.input_recommender, showRecommender, true);
    
    nameInput = findEditText(R.id.et_name);
    emailInput = findEditText(R.id.et_email);
    phoneInput = findEditText(R.id.et_phone);
    addressInput = findEditText(R.id.et_adress);
    recommenderInput = findEditText(R.id.et_recommender);
    
    agreeCheckLayout = (RelativeLayout) findViewById(R.id.rl_agree_check);
    agreeCheckLayout.setOnClickListener(this);
    agreeCheckBox = (CheckBox) findViewById(R.id.v_checkbox);
    // The consent box starts checked, so OK passes the consent check unless the user unchecks it.
    agreeCheckBox.setChecked(true);
    
    agreeCommentText = (TextView) findViewById(R.id.tv_agree_comment);
    String agreeComment = String.format(getString(R.string.label_group_agree_request_comment), getGroupNameOrEmpty());
    agreeCommentText.setText(agreeComment);

    toolbarImage = (ImageView) findViewById(R.id.toolbar_image);
    
    termsText = (TextView) findViewById(R.id.tv_terms);
    termsText.setOnClickListener(this);
    
    // The country spinner is for display only. It is disabled, and its selection comes from the
    // SIM region. An index of -1 means the country was not found, and the default selection stays.
    countrySpinner = (Spinner) findViewById(R.id.spinner1);
    if(null != countrySpinner) {
        countrySpinner.setAdapter(new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, R.layout.spinner_dropdown_item, CountryCodeUtil.getCountryNames()));
        countrySpinner.setEnabled(false);
        // The color is passed as a resource id, not as a resolved color value.
        int color = R.color.edit_group_user_edit_text_dim_color;
        getSpinnerAdapter().setFontColor(color);
        getSpinnerAdapter().setFontSize(getResources().getDimensionPixelSize(R.dimen.font_size_15));
        String simRegionCode = CountryCodeUtil.getSimRegionCode(this);
        int spinnerIdx = getSpinnerAdapter().getItemIndex(CountryCodeUtil.getCountryName(simRegionCode));
        if(spinnerIdx > -1) {
            countrySpinner.setSelection(spinnerIdx);
        }
    }
    
    FrameLayout btn_cancel = (FrameLayout)findViewById(R.id.btn_cancel);
    btn_cancel.setOnClickListener(this);
    
    FrameLayout btn_ok = (FrameLayout)findViewById(R.id.btn_ok);
    btn_ok.setOnClickListener(this);
  }
  
  /**
   * Returns false when no group is set.
   */
  private boolean isGroupPlus() {
      return null != group ? group.isPlus() : false;
  }
  
  private boolean isValidEmail(String email)
  {
    return SysUtil.validateEmailAddress(email);
  }
  
  /**
   * Finishes on code 0. Any other code shows the refuse-failure message and keeps the screen open.
   */
  private void refuseGroup(final String groupId) {
    rejectGroup(groupId, new Callbacks.Callback1() {
        public void onDone(int code) {
            
            if (0 == code) {
                finish();
            } else {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.fail_group_refuse));
            }
        }
    });
  }
  
  /**
   * Passes all arguments straight to ApiClient.requestJoin and forwards the code and both data
   * values unchanged. A null listener drops the response.
   */
  private void requestJoin2(String groupID, String email, String name, Birthday birthday, int sex, Home home, String referrerCode, String recommenderCode, String orgFilePath, String thumbnailFilePath, String thunbFileUrl, Callbacks.Callback3 listener)
  {
    ApiClient.getInstance().requestJoin(groupID, email, name, birthday, sex, home, referrerCode, recommenderCode, orgFilePath, thumbnailFilePath, thunbFileUrl, new Callbacks.Callback3()
    {
      public void onDone(int code, Object data1, Object data2)
      {
        if (listener != null) {
          listener.onDone(code, data1, data2);
        }
      }
    });
  }
  
  /**
   * Receivers must listen for this exact action and read the "group_id" and "agree" extras;
   * handleAgree sends "yes" as the agree value.
   */
  private void broadcastGroupAgree(String groupId, String agree) {
    Intent intent = new Intent("net.brabevel.oitalk.group_agree");
    intent.putExtra("group_id", groupId);
    intent.putExtra("agree", agree);
    sendBroadcast(intent);
  }
  
  private void setTextIfPresent(EditText view, String text) {
      if(view != null) {
          view.setText(text);
      }
  }
  
  private void setGroupNameText(String name) {
      if(groupNameText != null) {
          groupNameText.setText(name);
      }
  }

  /**
   * Button clicks and back presses in the dialog do nothing. The listener is called with -1 when
   * the dialog is dismissed, and the dismiss listener is set only after showMessage. When the
   * activity is not in the stack, nothing is shown and the listener is never called.
   */
  private void showMessageWithDismiss(String title, String msg, Callbacks.Callback1 listener) {
      if(!isActivityInStack()) return;
      
      MessageBox.showMessage(this, title, msg, new BaseDialog.OnDialogClickListener() {
          @Override
          public void onClick(int which, int i1) {
          }
          
          @Override
          public void onBackPressed() {
          }
      });
      MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
          @Override
          public void onDialogDismiss() {
              if (listener != null) {
                  listener.onDone(-1);
              }
          }
      });
  }
  
  /**
   * Only choice 2 (remove) is handled here. It shows the placeholder and clears the downloaded
   * fallback paths, so submitJoin then sends them empty unless MediaHelper has files. The other
   * choices come back through onActivityResult.
   */
  private void pickProfilePicture() {
      if(null != mediaHelper) {
          mediaHelper.showPictureListDialog(new Callbacks.Callback1() {
              @Override
              public void onDone(int code) {
                  pictureChoice = code;
                  
                  if (pictureChoice == 2) {
                      pictureMode = 1;
                      loadProfileImage("", profileImage);
                      pictureChoice = -1;
                      orgFilePath = "";
                      thumbFilePath = "";
                  }
              }
          });
      }
  }
  
  private void showRefuseConfirm() {
       // The refuse request is sent with groupUserId, not groupId. The positive button's text is
       // replaced after the dialog is shown.
       MessageBox.showConfirmMessage(this, getString(R.string.label_alert), String.format(getString(R.string.label_refuse_message), getGroupNameOrEmpty()), new BaseDialog.OnDialogClickListener() {
           @Override
           public void onClick(int winnerCode, int btnCode) {
               // -1 is the positive button
               if(btnCode == -1) {
                   refuseGroup(groupUserId);
               }
           }
           
           @Override
           public void onBackPressed() {
           
           }
       });
       MessageBox.setButtonPositiveText(R.string.label_refuse_btn);
  }
  
  /**
   * Errors are not shown while the activity is finishing or when it is not in the stack.
   */
  private void showErrorBox(String title, String msg) {
      if(isActivityInStack() && !isFinishing()) {
          MessageBox.showMessage(this, title, msg);
      }
  }
  
  /**
   * Looks up the fragment at position 0 to choose the message text. When the dialog is dismissed,
   * "org_agree" is set to true only if no such fragment was found. The launch intent is then
   * returned as the RESULT_OK data and the activity finishes.
   */
  private void showOrgSignUpDialog() {
      final BaseFragment fragment = findFragmentByTag2(getFragmentTag(0));
      
      String title = getString(R.string.label_org_sign_up_title);
      String comment = null == fragment ? String.format(getString(R.string.label_org_sign_up_comment), groupName) : String.format(getString(R.string.label_org_sign_up_comment_sub), groupName);
      
      showMessageWithDismiss(title, comment, new Callbacks.Callback1() {
          @Override
          public void onDone(int code) {
              if (code == -1) {
                  getIntent().putExtra("org_agree", null==fragment);
                  setResult(Activity.RESULT_OK, getIntent());
                  finish();
              }
          }});
  }

  /**
   * CLEAR_TOP with SINGLE_TOP reuses an existing consent screen instead of stacking a new one, and
   * passes it the current group fields.
   */
  private void openConsentActivity() {
      Intent intent = new Intent(this, InformationProvidedConsent.class);
      intent.putExtra("group_id", groupId);
      intent.putExtra("group_name", groupName);
      intent.putExtra("group_creator_id", groupCreatorId);
      intent.putExtra("group_user_id", groupUserId);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
  }

  /**
   * A non-empty URL loads through Glide with resource disk caching and a centre crop to the given
   * size. On failure it shows the exclamation icon. Both listener methods return false, so Glide
   * still updates the view itself. An empty URL loads the given drawable resource.
   */
  protected void displayToolbarImage(String imgUrl, int imgResId, int imgWidth, int imgHeight, ImageView imageView)
  {
    if(!TextUtils.isEmpty(imgUrl)) {
        try {
              Glide.with(this)
                                 .load(imgUrl)
                                 .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                             .error(R.drawable.icon_exclamationmark)
                .transform(new CropTransformation(this, imgWidth, imgHeight, CropTransformation.CropType.CENTER))
                .listener(new RequestListener<Drawable>()
                {
                  public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                  {
                    return false;
                  }
                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                  {
                    return false;
                  }
                }).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } else {
        Glide.with(this).load(imgResId)
                .error(R.drawable.icon_exclamationmark)
                .into(imageView);
    }
  }
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results other than RESULT_OK go to super and stop here. RESULT_OK results are handled
      // below and are not passed to super.
      if(resultCode != RESULT_OK) {
          super.onActivityResult(requestCode, resultCode, data);
          return;
      }
      switch (requestCode) {
          case REQUEST_CAPTURE:
          {
              if(null != mediaHelper) {
                  // Returns when no capture URI was recorded, so nothing is cropped.
                  if (mediaHelper.isEmptyCaptureUri()) {
                      return;
                  }
                  
                  mediaHelper.setReqPickFromCamera();
                  
                  if(null != delayHandler) {
                      // The crop starts 100 ms later behind a progress indicator. The runnable
                      // removes itself and hides the indicator before starting the crop.
                      final int progressId = App.showProgress(this);
                      delayHandler.postDelayed(new Runnable() {
                          public void run() {
                              if (progressId != -1) {
                                  App.hideProgress(BannerGroupAgreeActivity.this,progressId);
                              }
                              delayHandler.removeCallbacks(this);
                              mediaHelper.doTakeCrop();
                          }
                      }, 100);
                  }
              }
              break;
          }
          case REQUEST_ALBUM:
          {
              if(null != mediaHelper) {
                  // An album result counts only when MediaHelper finds data in it; the selected
                  // URI is then given to MediaHelper.
                  if(!mediaHelper.isEmptyAlbum(data)) {
                      mediaHelper.setReqPickFromAlbum(this, data.getData());
                  }
              }
              break;
          }
          case 2:
          {
              if (null != mediaHelper) {
                  // An empty crop result returns without changing the picture. Otherwise
                  // pictureMode goes back to 0 (add) and the thumbnail is shown from a local file
                  // URI.
                  if(mediaHelper.isEmptyCropImage(data)) {
                      return;
                  }
                  pictureMode = 0;
                  loadProfileImage("file://" + mediaHelper.getThumbFile(), profileImage);
              }
              break;
          }
          case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
          {
              App.setNotCheckingPassword(true);
              
              // Reaching this case means resultCode is RESULT_OK. The cropped file's path becomes
              // MediaHelper's thumbnail, which submitJoin then sends.
              CropImage.ActivityResult result = CropImage.getActivityResult(data);
              if(resultCode == RESULT_OK) {
                  String resultUri = result.getUri().getPath();
                  mediaHelper.setThumbFile(resultUri);
                  pictureMode = 0;
                  loadProfileImage("file://" + mediaHelper.getThumbFile(), profileImage);
              }
              
              break;
          }
      }
  }
  
  @Override
  public IntentFilter getIntentFilter() {
      // Returns no intent filter.
      return null;
  }
  
  @Override
  public void initActionBar() {
      // The screen uses no action bar.
      hideActionBar();
  }
  
  @Override
  public void onActionBarHomeButtonClicked() {
  }

  @Override
  public void onBackPressed()
  {
        super.onBackPressed();
  }
  
  @Override
  public void onClick(View view)
  {
    // The keyboard is hidden before any click is handled, including clicks that finish the screen.
    CommonUtil.hideKeypad(this, view);
    switch(view.getId())
    {
      case R.id.rl_agree_check:
          // A click anywhere on the row toggles the box.
          agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
          return;
        
      case R.id.rl_profile_pic:
          pickProfilePicture();
          return;
          
      // Close and cancel finish without sending any request.
      case R.id.btn_close:
      case R.id.btn_cancel:
        finish();
        return;
        
      case R.id.btn_ok:
          // Without the consent box checked, a toast is shown and nothing else happens.
          if(!agreeCheckBox.isChecked()) {
              Toast.makeText(this, getString(R.string.group_using_toast), Toast.LENGTH_SHORT).show();
              return;
          }
          
          String name = textOf(nameInput);
          int len = name.trim().length();
          // The checks run in order, and only the first one that fails shows its message. For
          // example, with an empty required name and a badly formed email, only the name error
          // appears.
          if(showName && essentialName && (isEmptyText(name) || len == 0)) {
              showErrorBox(getString(R.string.alert_warning), getString(R.string.alert_empty_name_comment));
              
          } else if(showPhone && essentialPhone && isEmptyText(textOf(phoneInput))) {
              showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_empty_phonenumber));
            
          } else if(showEmail && essentialEmail && isEmptyText(textOf(emailInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.alert_empty_email_comment));
                
          } else if(showEmail && essentialEmail && !isEmptyText(textOf(emailInput)) && !isValidEmail(textOf(emailInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_email_not_form));
                
          } else if(showAddress && essentialAddress && isEmptyText(textOf(addressInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_empty_home_addrr));
                
          } else if(showSex && essentialSex && isEmptyText(textOf(sexInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_empty_sex));
                
          } else if(showBirthday && essentialBirthday && isEmptyText(textOf(birthdayInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_empty_birthday));
                
          } else if(showRecommender && essentialRecommender && isEmptyText(textOf(recommenderInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_empty_recommender));
                
          } else if(!essentialEmail && showEmail && !isEmptyText(textOf(emailInput)) && !isValidEmail(textOf(emailInput))) {
                showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_email_not_form));
              return;
              
          } else {
              // A code of -1 counts as failure. Any other code counts as success: the MediaHelper
              // files are cleared and groups are synced from the start, with an empty sequence and
              // token.
              submitJoin(new Callbacks.Callback1() {
                  @Override
                  public void onDone(int code) {
                      if(-1 == code) {
                          showErrorBox(getString(R.string.alert_warning), String.format(getString(R.string.label_org_sign_up_fail_comment), groupName));
                      } else {
                          if (mediaHelper != null) {
                              mediaHelper.clearFile();
                          }
                          syncGroups2("", "", new Callbacks.Callback2() {
                              @Override
                              public void onDone(int code, Object value) {
                                  if (0 == code) {
                                      Api.GroupInfos.Data syncData;
                                      if (null != value) {
                                          syncData = (Api.GroupInfos.Data) value;
                                          
                                      }
                                      // Posted with a delay of 0 on the main looper, so the dialog
                                      // is shown on the main thread after this callback returns.
                                      mainHandler.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              showOrgSignUpDialog();
                                          }
                                      }, 0);
                                      
                                  } else {
                                      showErrorBox(getString(R.string.alert_warning), getString(R.string.err_msg_group_sync_fail));
                                  }
                              }
                          });
                      }
                  }});
          }
          return;
          
      case R.id.tv_terms:
          // Opens the consent screen without finishing this one.
          openConsentActivity();
          break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      // The order matters. The extras must be read before initView, CountryCodeUtil must be set up
      // before the spinner reads country names, and account must be non-null before the prefill
      // calls below.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_group_agree_layout);
      
      readIntentExtras(getIntent());
      
      CountryCodeUtil.init();
      
      account = App.getAccount();
      
      initView();
      
      mediaHelper = new MediaHelper(this);
      
      loadToolbarImage(imageUrl, toolbarImage);
      loadProfileImage(getThumbUrl(), profileImage);
      
      setTextIfPresent(nameInput, account.getRealName());
      setTextIfPresent(emailInput, account.email);

      // The phone field can be edited only when no number could be found. getPhoneNumber runs
      // twice, and each run looks the number up and parses it again.
      if(TextUtils.isEmpty(getPhoneNumber())) {
          phoneInput.setEnabled(true);
      } else {
          phoneInput.setEnabled(false);
      }
      setTextIfPresent(phoneInput, getPhoneNumber());
      
      // Starts two separate background downloads, one for the original photo and one for the
      // thumbnail. They are the fallback files that submitJoin uses.
      downloadPicture(true);
      downloadPicture(false);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Matches the CountryCodeUtil.init call in onCreate.
    CountryCodeUtil.uninit();
    if(null != delayHandler) {
        delayHandler.removeCallbacks(null);
    }
    if(null != mainHandler) {
        mainHandler.removeCallbacks(null);
    }
    if((null != mediaHelper)) {
        // Setting mediaHelper to null makes the null checks in onActivityResult and the other
        // callbacks skip picture work after destruction.
        mediaHelper.uninit();
        mediaHelper = null;
    }
  }
  
  @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Only the fields read from the extras and the text set below are refreshed. Row
        // visibility and the other views set up in initView keep the state from onCreate.
        readIntentExtras(intent);
        
        // Shows the placeholder picture and clears name and email. Unlike onCreate, the form is
        // not filled from the account again.
        loadProfileImage("", profileImage);
        
        setTextIfPresent(nameInput, "");
        setTextIfPresent(emailInput, "");
        if(TextUtils.isEmpty(getPhoneNumber())) {
            phoneInput.setEnabled(true);
        } else {
            phoneInput.setEnabled(false);
        }
        setTextIfPresent(phoneInput, getPhoneNumber());
    }
  
  @Override
  protected void onResume() {
      super.onResume();
      
      // The group name label is set on every resume, so a name changed by onNewIntent shows up
      // here.
      setGroupNameText(getGroupNameOrEmpty());
  }
}
