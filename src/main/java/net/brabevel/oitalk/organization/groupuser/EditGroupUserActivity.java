/*
 * Edits one group member's profile. onCreate and onNewIntent load the group and the member from
 * local stores by the intent's ids, read per-group flags that hide rows or lock fields, and fill
 * the inputs. Taps open sex, birthday and photo pickers, which write into shared fields: sexValue,
 * the birthday strings, photoState, hasNewPhoto and the MediaHelper's files. OK checks the name
 * and email, then doUpdateGroupUser sends everything through updateGroupUser2. When the login
 * account's own picture was picked, it first downloads the full image and the thumbnail through
 * SaveFlowStep1 to SaveFlowStep3; otherwise UpdateCallback handles the reply. Success returns
 * RESULT_OK and finishes, and failure shows an error box.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.MediaHelper;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.adapter.SpinnerAdapter;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Birthday;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.CustomDatePicker;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;

// 멤버 프로파일 편집기
public class EditGroupUserActivity extends BasePermissionActivity implements View.OnClickListener {
    public static final int REQ_CODE_EDIT_GROUP_USER = 10000;

    /**
     * Sex codes as updateSexView reads them: SEX_NONE shows the hint text and SEX_MALE the male
     * label. Any other non-zero value shows the other label; the sex picker writes 2 for it.
     */
    private static final int SEX_NONE = 0;
    private static final int SEX_MALE = 1;
    private TextView titleView = null;
    private TextView groupNameView = null;
    EditText nameInput = null;
    EditText speechInput = null;
    EditText emailInput = null;
    private EditText phoneInput = null;
    EditText addressInput = null;
    EditText regNoInput = null;
    EditText levelInput = null;
    EditText etc0Input = null;
    EditText etc1Input = null;
    EditText etc2Input = null;
    private Spinner countrySpinner = null;
    private MediaHelper mediaHelper = null;
    private RoundedImageView profileImage = null;
    private Handler handler = new Handler();
    int photoState = 0;  // 0: 사진변경, 1: 사진삭제(기본이미지로)
    private int pendingRequest = -1;
    /**
     * Looked up in loadIntentData. Either may be null when its id isn't found locally, and the
     * getters below then fall back to an empty string.
     */
    private Group group = null;
    GroupUser groupUser = null;
    private String groupId = "";
    private String groupUserId = "";
    /**
     * Lock flags copied from the group in loadIntentData. A locked row gets no click listener and
     * its input is disabled and dimmed. The address, reg-no, level and etc fields are also sent as
     * null on save when locked.
     */
    private boolean emailEditDisabled = false;
    private boolean nameEditDisabled = false;
    private boolean introduceEditDisabled = false;
    private boolean sexEditDisabled = false;
    private boolean birthdayEditDisabled = false;
    boolean homeEditDisabled = false; // 주소
    boolean regNoEditDisabled = false;
    boolean levelEditDisabled = false;
    boolean etc0EditDisabled = false;
    boolean etc1EditDisabled = false;
    boolean etc2EditDisabled = false;
    /**
     * True only after the login account's own picture was confirmed in the photo dialog and the
     * account has a URL for it. It makes doUpdateGroupUser download that picture before saving,
     * instead of using the MediaHelper's files.
     */
    private boolean hasNewPhoto = false;
    private Account loginAccount = null;
    private TextView sexView = null;
    private TextView birthdayView = null;
    /**
     * Sex code sent on save. It stays -1 until updateSexView sets it from the loaded member or
     * from the picker.
     */
    int sexValue = -1;
    /**
     * Birthday as last stored by setBirthday, from the member at load or from the date picker. The
     * strings stay empty until then and are read by both save paths.
     */
    boolean birthdayLunar = false;
    String birthdayYear = "";
    String birthdayMonth = "";
    String birthdayDay = "";
    /**
     * Local paths of the picture and thumbnail uploaded on save. They are filled from the
     * MediaHelper, or by downloadProfileImage when the account picture was chosen.
     */
    String profileFilePath = "";
    String thumbFilePath = "";
    /**
     * Per-group label overrides from group.ui.labels, looked up under the keys reg_no, level,
     * etc0, etc1 and etc2; null when the group has no ui.
     */
    private Map<String, String> uiLabels = null;

    /**
     * Uses the group's etc2 label when the override map has that key, else the built-in string.
     * The other label getters follow the same rule.
     */
    private String getEtc2Label() {
        return (this.uiLabels != null && this.uiLabels.containsKey("etc2")) ? this.uiLabels.get("etc2") : getString(R.string.label_etc2);
    }

    /**
     * Shown under the title by onResume; empty when the group wasn't found.
     */
    private String getGroupName() {
        return this.group != null ? this.group.getName() : "";
    }

    // 편집 화면 표시를 위한 텍스트 정의 함수
    private String getLevel() {
        return this.groupUser != null ? this.groupUser.level : "";
    }

    private String getLevelLabel() {
        return (this.uiLabels != null && this.uiLabels.containsKey("level")) ? this.uiLabels.get("level") : getString(R.string.label_level);
    }

    private String getRegNo() {
        return this.groupUser != null ? this.groupUser.reg_no : "";
    }

    private String getRegNoLabel() {
        return (this.uiLabels != null && this.uiLabels.containsKey("reg_no")) ? this.uiLabels.get("reg_no") : getString(R.string.label_reg_no);
    }

    /**
     * Null before initView has found the spinner.
     */
    private SpinnerAdapter getSpinnerAdapter() {
        if (this.countrySpinner != null) {
            return (SpinnerAdapter) this.countrySpinner.getAdapter();
        }
        return null;
    }

    private EditText findEditText(int resId) {
        return (EditText) findViewById(resId);
    }

    /**
     * Shows or removes one input row and, only when the row is editable, makes the activity its
     * click listener. A locked row therefore ignores taps, which keeps onClick from opening the
     * sex or birthday picker for it.
     */
    private RelativeLayout initInputLayout(int resId, boolean visible, boolean enabled) {
        RelativeLayout rl = (RelativeLayout) findViewById(resId);
        rl.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (enabled) {
            rl.setOnClickListener(this);
        }
        return rl;
    }

    /**
     * Reads the group and member ids from the intent, fetches both from the local stores, and
     * copies the group's lock flags and labels. If the group isn't found, the flags and labels
     * keep their current values, which are all false and null on the first call.
     */
    private void loadIntentData(Intent intent) {
        this.groupId = getIntentStr(intent, "group_id");
        getIntentStr(intent, "account_id");
        String userId = getIntentStr(intent, "group_user_id");
        Group groupTemp = GroupDB.getInstance().get(this.groupId);
        this.group = groupTemp;

        GroupUser accountTemp = DBManager.getInstance().getGroupUser(userId, this.groupId);
        this.groupUser = accountTemp;
        this.loginAccount = App.getAccount();
        // Drops any earlier choice of the account picture, so a save after a new intent doesn't
        // download it unless it is picked again.
        this.hasNewPhoto = false;

        if (this.group != null) {
            this.emailEditDisabled = this.group.isEditDisableEmail();
            this.nameEditDisabled = this.group.isEditDisableName();
            this.introduceEditDisabled = this.group.isEditDisableIntroduce();
            this.sexEditDisabled = this.group.isEditDisableSex();
            this.birthdayEditDisabled = this.group.isEditDisableBirthDay();
            this.homeEditDisabled = this.group.isEditDisableHome();
            this.regNoEditDisabled = this.group.isEditDisableRegNo();
            this.levelEditDisabled = this.group.isEditDisableLevel();
            this.etc0EditDisabled = this.group.isEditDisableEtc0();
            this.etc1EditDisabled = this.group.isEditDisableEtc1();
            this.etc2EditDisabled = this.group.isEditDisableEtc2();
            Ui ui = this.group.ui;
            this.uiLabels = ui != null ? ui.labels : null;
        }
    }

    /**
     * True while App still lists this class in its activity stack. The dialog helpers check it
     * together with isFinishing, so nothing is shown on a closing screen.
     */
    private boolean isActivityInStack() {
        return App.isActivityStack(getClass().getName());
    }

    /**
     * Birthday, email, home and sex rows default to shown: they hide only when the group has a ui
     * that sets the matching flag.
     */
    private boolean isHideBirthday() {
        if (!isShopProfile() && this.group != null && this.group.ui != null) {
            return this.group.ui.hide_birthday;
        }
        return false;
    }

    private boolean isHideEmail() {
        if (!isShopProfile() && this.group != null && this.group.ui != null) {
            return this.group.ui.hide_email;
        }
        return false;
    }

    /**
     * The etc, level and reg-no rows default to hidden. They show only for a group whose
     * isGroupProfile holds and whose ui clears the matching hide flag.
     */
    private boolean isHideEtc0() {
        if (!isShopProfile() && this.group != null && this.group.isGroupProfile() && this.group.ui != null) {
            return this.group.ui.hide_etc0;
        }
        return true;
    }

    private boolean isHideEtc1() {
        if (!isShopProfile() && this.group != null && this.group.isGroupProfile() && this.group.ui != null) {
            return this.group.ui.hide_etc1;
        }
        return true;
    }

    private boolean isHideEtc2() {
        if (!isShopProfile() && this.group != null && this.group.isGroupProfile() && this.group.ui != null) {
            return this.group.ui.hide_etc2;
        }
        return true;
    }

    private boolean isHideHome() {
        if (!isShopProfile() && this.group != null && this.group.ui != null) {
            return this.group.ui.hide_home;
        }
        return false;
    }

    private boolean isHideLevel() {
        if (!isShopProfile() && this.group != null && this.group.isGroupProfile() && this.group.ui != null) {
            return this.group.ui.hide_level;
        }
        return true;
    }

    private boolean isHideRegNo() {
        if (!isShopProfile() && this.group != null && this.group.isGroupProfile() && this.group.ui != null) {
            return this.group.ui.hide_reg_no;
        }
        return true;
    }

    private boolean isHideSex() {
        if (!isShopProfile() && this.group != null && this.group.ui != null) {
            return this.group.ui.hide_sex;
        }
        return false;
    }

    /**
     * Always false, so every isHide check reads the group's ui, the title uses the member-edit
     * string and the phone row is shown.
     */
    private boolean isShopProfile() {
        return false;
    }

    private boolean isValidEmail(String email) {
        return SysUtil.validateEmailAddress(email);
    }

    /**
     * Draws the birthday label. If any of year, month or day is empty, it shows the hint in the
     * hint colour. Otherwise it shows the year, month and day, each followed by its unit string
     * and separated by spaces, with the lunar marker in parentheses in front when isLunar is set.
     * The enabled flag only dims the text and the icon; storing the values is setBirthday's job.
     */
    private void updateBirthdayView(final View view, final boolean isLunar, String year, String month, String day, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
        if (this.birthdayView == null) {
            return;
        }
        final StringBuilder b = new StringBuilder();
        if (isEmptyText(year) || isEmptyText(month) || isEmptyText(day)) {
            b.append(getString(R.string.label_birth_day_hint));
            this.birthdayView.setTextColor(ContextCompat.getColor(this, R.color.edit_group_user_edit_text_hint_color));
        } else {
            if (isLunar) {
                b.append("(").append(getString(R.string.label_lunar_s)).append(")");
            }
            b.append(year).append(getString(R.string.default_year)).append(" ").append(month).append(getString(R.string.default_month)).append(" ").append(day).append(getString(R.string.default_day));
            this.birthdayView.setTextColor(ContextCompat.getColor(this, enabled ? R.color.edit_group_user_edit_text_color : R.color.edit_group_user_edit_text_dim_color));
        }
        this.birthdayView.setText(b.toString());
    }

    /**
     * Same as setInput, but it also shows the field's label as the hint. It is used for the fields
     * a group can rename through uiLabels.
     */
    private void setInputWithHint(View parent, EditText input, String inputValue, String hintValue, boolean enabled) {
        if (parent != null) {
            parent.setEnabled(enabled);
        }
        if (input != null) {
            input.setText(inputValue);
            input.setHint(hintValue);
            input.setTextColor(ContextCompat.getColor(this, enabled ? R.color.edit_group_user_edit_text_color : R.color.edit_group_user_edit_text_dim_color));
            input.setEnabled(enabled);
        }
    }

    /**
     * Fills one field and dims and disables it when locked. The parent is the row's icon view,
     * which is enabled or disabled along with the field.
     */
    private void setInput(View parent, EditText input, String value, boolean enabled) {
        if (parent != null) {
            parent.setEnabled(enabled);
        }
        if (input != null) {
            input.setText(value);
            input.setTextColor(ContextCompat.getColor(this, enabled ? R.color.edit_group_user_edit_text_color : R.color.edit_group_user_edit_text_dim_color));
            input.setEnabled(enabled);
        }
    }

    private void setGroupName(String groupName) {
        if (this.groupNameView != null) {
            this.groupNameView.setText(groupName);
        }
    }

    /**
     * isShop picks the shop title. Because isShopProfile is always false, the member-edit title is
     * what appears.
     */
    private void updateTitle(boolean isShop) {
        if (this.titleView != null) {
            this.titleView.setText(isShop ? R.string.label_edit_shop_group_user_profile : R.string.label_edit_group_user_title);
        }
    }

    /**
     * Stores the code in sexValue before the null check, so the saved value is right even if the
     * label view is missing. For example, code 2 from the picker shows label_sex_w in the normal
     * colour, or dimmed when sex editing is locked.
     */
    private void updateSexView(final View parent, int sex, boolean enabled) {
        String text;
        if (parent != null) {
            parent.setEnabled(enabled);
        }
        this.sexValue = sex;
        if (this.sexView == null) {
            return;
        }
        if (sex == SEX_NONE) {
            text = getString(R.string.label_sex_hint);
            this.sexView.setTextColor(ContextCompat.getColor(this, R.color.edit_group_user_edit_text_hint_color));
        } else {
            text = getString(sex == SEX_MALE ? R.string.label_sex_m : R.string.label_sex_w);
            this.sexView.setTextColor(ContextCompat.getColor(this, enabled ? R.color.edit_group_user_edit_text_color : R.color.edit_group_user_edit_text_dim_color));
        }
        this.sexView.setText(text);
    }

    /**
     * Shows a confirm dialog only while the activity is in the stack and not finishing, and passes
     * the button value to onClose; a back press sends -2. When the check fails, nothing is shown
     * and onClose is never called. The photo dialog treats -1 as the confirming value.
     */
    private void showConfirmBox(String title, String comment, final Callbacks.Callback1 onClose) {
        if (!isActivityInStack() || isFinishing()) {
            return;
        }
        MessageBox.showConfirmMessage(this, title, comment, new BaseDialog.OnDialogClickListener() {
            public void onClick(int id, int value) {
                if (onClose != null) {
                    onClose.onDone(value);
                }
            }

            public void onBackPressed() {
                if (onClose != null) {
                    onClose.onDone(-2);
                }
            }
        });
    }

    /**
     * Shows a plain message. onClose receives -1 when the dialog is dismissed, whatever button was
     * used.
     */
    private void showMessageBox(String title, String comment, final Callbacks.Callback1 onClose) {
        if (!isActivityInStack() || isFinishing()) {
            return;
        }
        MessageBox.showMessage(this, title, comment, new BaseDialog.OnDialogClickListener() {
            public void onClick(int id, int value) {
            }

            public void onBackPressed() {
            }
        });
        MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
            public void onDialogDismiss() {
                if (onClose != null) {
                    onClose.onDone(-1);
                }
            }
        });
    }

    /**
     * Starts the save. With no member loaded, it returns before showing progress and never calls
     * onClose. The progress id travels with the callbacks so that the last step can hide it.
     */
    private void doUpdateGroupUser(Callbacks.Callback1 onClose) {
        if (this.groupUser == null) {
            return;
        }
        int progressId = showProgress();
        if (this.hasNewPhoto) {
            // Account picture chosen: download the full image here, then the thumbnail in
            // SaveFlowStep1, then send the request in SaveFlowStep2.
            downloadProfileImage(true, new SaveFlowStep1(this, progressId, onClose));
        } else {
            if (!this.hasNewPhoto) {
                // Otherwise the files come from the MediaHelper, which the camera, album or crop
                // results set.
                String profileFile = "";
                if (this.mediaHelper != null) {
                    profileFile = this.mediaHelper.getOrgFile();
                }
                this.profileFilePath = profileFile;
                String thumbFile = "";
                if (this.mediaHelper != null) {
                    thumbFile = this.mediaHelper.getThumbFile();
                }
                this.thumbFilePath = thumbFile;
            }
            // Built from the stored birthday fields, not from the label text.
            Birthday birthday = new Birthday();
            birthday.luna = this.birthdayLunar;
            birthday.year = this.birthdayYear;
            birthday.month = this.birthdayMonth;
            birthday.day = this.birthdayDay;
            // Status and language are sent empty and default_profile_img as 0. The delete flag is
            // true only when photoState is 1. Locked optional fields go as null through
            // getTextValueOrNull.
            updateGroupUser2(this.groupUser._id, getTextValue(this.emailInput), "", this.groupUser.departments, getTextValue(this.nameInput), getTextValue(this.speechInput), getPhoneNumber(), 0, this.photoState == 1, this.profileFilePath, this.thumbFilePath, "", birthday, this.sexValue, getTextValueOrNull(this.addressInput, this.homeEditDisabled), getTextValueOrNull(this.regNoInput, this.regNoEditDisabled), getTextValueOrNull(this.levelInput, this.levelEditDisabled), getTextValueOrNull(this.etc0Input, this.etc0EditDisabled), getTextValueOrNull(this.etc1Input, this.etc1EditDisabled), getTextValueOrNull(this.etc2Input, this.etc2EditDisabled), new UpdateCallback(this, progressId, onClose));
        }
    }

    /**
     * Offers the picture choices, and the helper reports a request code and a choice string. "del"
     * resets the view to the default image and marks the picture for deletion on save.
     * "b2c_profile" asks for confirmation first. If the login account has a full or thumbnail URL,
     * it shows that thumbnail and sets hasNewPhoto, so the save downloads it. With neither URL, it
     * falls back to the default picture and the delete state.
     */
    private void showProfilePictureDialog() {
        if (this.mediaHelper != null) {
            this.mediaHelper.showOrgPictureListDialog(this.hasNewPhoto, new Callbacks.Callback2() {
                public void onDone(int code, Object value) {
                    EditGroupUserActivity.this.pendingRequest = code;
                    String choice = (String) value;
                    if (choice.equals("del")) {
                        EditGroupUserActivity.this.hasNewPhoto = false;
                        EditGroupUserActivity.this.photoState = 1;
                        EditGroupUserActivity.this.loadProfileImage("", EditGroupUserActivity.this.profileImage);
                        EditGroupUserActivity.this.pendingRequest = -1;
                    } else if (choice.equals("b2c_profile")) {
                        EditGroupUserActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                String label = EditGroupUserActivity.this.getString(R.string.label_change_my_profile_image_popup);
                                EditGroupUserActivity.this.showConfirmBox(EditGroupUserActivity.this.getString(R.string.choice_works), label, new Callbacks.Callback1() {
                                    public void onDone(int result) {
                                        // -1 is the confirming value from showConfirmBox. A back
                                        // press (-2) or the other button keeps the current picture
                                        // and only clears hasNewPhoto.
                                        if (result == -1) {
                                            if (!TextUtils.isEmpty(EditGroupUserActivity.this.loginAccount.getThumbUrl()) || !TextUtils.isEmpty(EditGroupUserActivity.this.loginAccount.getUrl())) {
                                                EditGroupUserActivity.this.hasNewPhoto = true;
                                                EditGroupUserActivity.this.photoState = 0;
                                                EditGroupUserActivity.this.loadProfileImage(EditGroupUserActivity.this.loginAccount.getThumbUrl(), EditGroupUserActivity.this.profileImage);
                                            } else {
                                                EditGroupUserActivity.this.hasNewPhoto = false;
                                                EditGroupUserActivity.this.photoState = 1;
                                                EditGroupUserActivity.this.loadProfileImage(EditGroupUserActivity.this.loginAccount.getThumbUrl(), EditGroupUserActivity.this.profileImage);
                                                return;
                                            }
                                        } else {
                                            EditGroupUserActivity.this.hasNewPhoto = false;
                                        }
                                        EditGroupUserActivity.this.pendingRequest = -1;
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The list's first item (index 0) sets SEX_MALE and the second (index 1) sets 2; any other
     * index is ignored. The row stays dimmed when sex editing is locked.
     */
    private void showSexSelectDialog() {
        ListDlg.show(this, getString(R.string.label_sex_hint), R.array.label_sex_items);
        ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
            public void onItemClick(int type) {
                if (type != 0) {
                    if (type == 1) {
                        EditGroupUserActivity.this.updateSexView(EditGroupUserActivity.this.findViewById(R.id.v_icon_sex), 2, EditGroupUserActivity.this.sexEditDisabled ? false : true);
                    }
                } else {
                    EditGroupUserActivity.this.updateSexView(EditGroupUserActivity.this.findViewById(R.id.v_icon_sex), EditGroupUserActivity.SEX_MALE, EditGroupUserActivity.this.sexEditDisabled ? false : true);
                }
            }
        });
    }

    /**
     * Forwards every argument to ApiClient.updateGroupUser, inserting a fixed false just before
     * the birthday. It passes the reply's code and two values on to onClose when onClose isn't
     * null. Both save paths, the direct one and SaveFlowStep2, end here.
     */
    final void updateGroupUser2(String groupUserId, String email, String status, List<String> departments, String name, String introduce, String cellphone, int default_profile_img, boolean del_profile, String profileFilePath2, String thumbFilePath2, String lang, Birthday birth, int sex, String addr, String regNo, String level, String etc0, String etc1, String etc2, final Callbacks.Callback3 onClose) {
        ApiClient.getInstance().updateGroupUser(groupUserId, email, status, departments, name, introduce, cellphone, default_profile_img, del_profile, profileFilePath2, thumbFilePath2, lang, false, birth, sex, addr, regNo, level, etc0, etc1, etc2, new Callbacks.Callback3() {
            public void onDone(int code, Object value, Object value2) {
                if (onClose != null) {
                    onClose.onDone(code, value, value2);
                }
            }
        });
        return;
    }

    private String getIntroduce() {
        return this.groupUser != null ? this.groupUser.introduce : "";
    }

    private String getName() {
        return this.groupUser != null ? this.groupUser.getName() : "";
    }

    /**
     * The member's phone number in national form. It is shown read-only and sent back unchanged on
     * save.
     */
    final String getPhoneNumber() {
        return this.groupUser != null ? this.groupUser.getNationalPhoneNumber(this) : "";
    }

    /**
     * Thumbnail URL of the member's current picture, drawn at load; an empty one shows the default
     * image.
     */
    private String getThumbUrl() {
        return this.groupUser != null ? this.groupUser.getThumbUrl() : "";
    }

    /**
     * Wires the clicks, finds the views and applies the visibility and lock state. It reads the
     * flags that loadIntentData sets, so that method has to run first. The name and intro rows are
     * always visible.
     */
    private void initView() {
        ((RelativeLayout) findViewById(R.id.v_title_container)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.v_edit_container)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.btn_close)).setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.groupNameView = (TextView) findViewById(R.id.tv_group_name);
        ((FrameLayout) findViewById(R.id.rl_profile_pic)).setOnClickListener(this);
        this.profileImage = (RoundedImageView) findViewById(R.id.iv_profile_pic);
        initInputLayout(R.id.input_name, true, !this.nameEditDisabled);
        initInputLayout(R.id.input_speech, true, !this.introduceEditDisabled);
        initInputLayout(R.id.input_email, !isHideEmail(), !this.emailEditDisabled);
        // The phone row is shown but never clickable, and the country spinner and phone input
        // below are disabled, so the phone can't be edited here.
        initInputLayout(R.id.input_phone, !isShopProfile(), false);
        initInputLayout(R.id.input_sex, !isHideSex(), !this.sexEditDisabled);
        initInputLayout(R.id.input_birthday, !isHideBirthday(), !this.birthdayEditDisabled);
        initInputLayout(R.id.input_address, !isHideHome(), !this.homeEditDisabled);
        initInputLayout(R.id.input_reg_no, !isHideRegNo(), !this.regNoEditDisabled);
        initInputLayout(R.id.input_level, !isHideLevel(), !this.levelEditDisabled);
        initInputLayout(R.id.input_etc0, !isHideEtc0(), !this.etc0EditDisabled);
        initInputLayout(R.id.input_etc1, !isHideEtc1(), !this.etc1EditDisabled);
        initInputLayout(R.id.input_etc2, !isHideEtc2(), !this.etc2EditDisabled);
        this.sexView = (TextView) findViewById(R.id.tv_sex);
        this.birthdayView = (TextView) findViewById(R.id.tv_birthday);
        this.nameInput = findEditText(R.id.et_name);
        this.speechInput = findEditText(R.id.et_speech);
        this.emailInput = findEditText(R.id.et_email);
        this.phoneInput = findEditText(R.id.et_phone);
        this.addressInput = findEditText(R.id.et_address);
        this.regNoInput = findEditText(R.id.et_reg_no);
        this.levelInput = findEditText(R.id.et_level);
        this.etc0Input = findEditText(R.id.et_etc0);
        this.etc1Input = findEditText(R.id.et_etc1);
        this.etc2Input = findEditText(R.id.et_etc2);
        this.countrySpinner = (Spinner) findViewById(R.id.spinner1);
        if (this.countrySpinner != null) {
            // The country list comes from CountryCodeUtil, which onCreate initialises before
            // calling initView.
            this.countrySpinner.setAdapter(new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, R.layout.spinner_dropdown_item, CountryCodeUtil.getCountryNames()));
            this.countrySpinner.setEnabled(false);
            getSpinnerAdapter().setFontColor(R.color.edit_group_user_edit_text_dim_color);
            getSpinnerAdapter().setFontSize(getResources().getDimensionPixelSize(R.dimen.font_size_15));
            // Preselects the country of the SIM's region. An index of -1 or less means the name
            // isn't in the list, and the spinner's default selection stays.
            int index = getSpinnerAdapter().getItemIndex(CountryCodeUtil.getCountryName(CountryCodeUtil.getSimRegionCode(this)));
            if (index > -1) {
                this.countrySpinner.setSelection(index);
            }
        }
        // The phone input is also disabled by setInput later; this call keeps it read-only from
        // the start.
        this.phoneInput.setEnabled(false);
        ((FrameLayout) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.btn_ok)).setOnClickListener(this);
    }

    /**
     * Fetches the login account's picture into a local file for upload. It takes the full image
     * when original is true and the thumbnail otherwise, with the account's stored size, or 0
     * where that size is 0. With an empty URL, the callback runs at once and the path field keeps
     * its old value. Otherwise the work runs on a background thread. The callback runs at its end
     * even when Glide's download throws, so the save chain carries on.
     */
    final void downloadProfileImage(final boolean original, final Callbacks.Callback0 callback0) {
        String imageUrl = "";
        int imageHeight = 0;
        int imageWidth = 0;
        if (original) {
            if (this.loginAccount != null) {
                imageUrl = this.loginAccount.getUrl();
            }
            if (this.loginAccount != null && this.loginAccount.photo.getWidth() != 0) {
                imageWidth = this.loginAccount.photo.getWidth();
            }
            if (this.loginAccount != null && this.loginAccount.photo.getHeight() != 0) {
                imageHeight = this.loginAccount.photo.getHeight();
            }
        } else {
            if (this.loginAccount != null) {
                imageUrl = this.loginAccount.getThumbUrl();
            }
            if (this.loginAccount != null && this.loginAccount.photo.getThumbWidth() != 0) {
                imageWidth = this.loginAccount.photo.getThumbWidth();
            }
            if (this.loginAccount != null && this.loginAccount.photo.getThumbHeight() != 0) {
                imageHeight = this.loginAccount.photo.getThumbHeight();
            }
        }
        if (TextUtils.isEmpty(imageUrl)) {
            if (callback0 != null) {
                callback0.onDone();
            }
            return;
        }
        final String url = imageUrl;
        final int width = imageWidth;
        int height = imageHeight;
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                // Files go under the app's files directory, in temp for the full image and in
                // thumb for the thumbnail. Each is named by the current time in the pattern
                // yyyyMMdd_HHmmss plus .jpg.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", SysUtil.getLocale());
                File orgFile = null;
                if (original) {
                    orgFile = new File(getFilesDir().getPath() + "/temp");
                } else {
                    orgFile = new File(getFilesDir().getPath() + "/thumb");
                }
                if (!orgFile.exists()) {
                    orgFile.mkdirs();
                    try {
                        orgFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                File file = new File(orgFile, format.format(Calendar.getInstance().getTime()) + ".jpg");
                // Blocks this background thread until Glide has the file in its cache. A width or
                // height of 0 comes from an account photo with no stored size.
                Future<File> future = Glide.with(EditGroupUserActivity.this).load(url).downloadOnly(width, height);
                try {
                    File cachedFile = future.get();
                    if (cachedFile != null) {
                        // The cached file is moved first. If the rename fails, it is copied in
                        // 1024-byte chunks and the cache copy is deleted.
                        boolean successful = cachedFile.renameTo(file);
                        if (!successful) {
                            FileInputStream inputStream = null;
                            FileOutputStream outputStream = null;
                            byte[] buffer = new byte[1024];
                            try {
                                inputStream = new FileInputStream(cachedFile);
                                outputStream = new FileOutputStream(file);
                            } catch (FileNotFoundException e2) {
                                e2.printStackTrace();
                            }
                            try {
                                while (true) {
                                    int bytesReaded = inputStream.read(buffer, 0, 1024);
                                    if (bytesReaded == -1) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, bytesReaded);
                                }
                                inputStream.close();
                                outputStream.close();
                                cachedFile.delete();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                        // Only a download that returned a file replaces the path. SaveFlowStep2
                        // sends it and SaveFlowStep3 removes it afterwards.
                        if (original) {
                            EditGroupUserActivity.this.profileFilePath = file.getPath();
                        } else {
                            EditGroupUserActivity.this.thumbFilePath = file.getPath();
                        }
                    }
                } catch (InterruptedException e22) {
                    e22.printStackTrace();
                } catch (ExecutionException e2) {
                    e2.printStackTrace();
                }
                if (callback0 != null) {
                    callback0.onDone();
                }
            }
        });
    }

    public IntentFilter getIntentFilter() {
        return null;
    }

    public void initActionBar() {
    }

    public void onActionBarHomeButtonClicked() {
    }

    /**
     * An empty URL shows the theme's default profile drawable. Any other URL loads as a bitmap,
     * with that drawable as the placeholder and the error image. Load errors are printed, not
     * thrown.
     */
    private void loadProfileImage(String url, ImageView image) {
        if (image == null) {
            return;
        }
        try {
            RequestBuilder<?> builder = isEmptyText(url) ? Glide.with(this).load(Integer.valueOf(getResourceId(R.attr.profileImage))) : (RequestBuilder<?>) Glide.with(this).asBitmap().load(url).placeholder(getResourceId(R.attr.profileImage)).error(getResourceId(R.attr.profileImage));
            builder.into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address comes from the member's home record; a missing member or home record gives an
     * empty string.
     */
    private String getAddress() {
        if (!(this.groupUser == null || this.groupUser.home == null)) {
            return this.groupUser.home.addr;
        }
        return "";
    }

    /**
     * Raw text with no trimming; a missing view gives an empty string.
     */
    final String getTextValue(EditText editText) {
        return editText != null ? editText.getText().toString() : "";
    }

    /**
     * Returns null when the field is locked, otherwise the text just as getTextValue gives it. For
     * example, a locked address is sent as null, while an editable one that was emptied is sent as
     * an empty string.
     */
    final String getTextValueOrNull(EditText editText, boolean nullable) {
        if (nullable) {
            return null;
        }
        return editText != null ? editText.getText().toString() : "";
    }

    /**
     * Posts the dialog to the UI thread, so the save callbacks can call it whatever thread they
     * run on. It is skipped once the activity has left the stack or is finishing.
     */
    private void showErrorBox(final String title, final String comment) {
        if (isActivityInStack() && !isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    MessageBox.showMessage(EditGroupUserActivity.this, title, comment);
                }
            });
        }
    }

    private String getEmail() {
        return this.groupUser != null ? this.groupUser.email : "";
    }

    /**
     * An email that is empty or shorter than 5 characters gives the empty-input message, and
     * anything else the bad-format one. For example, "a@b" (3 characters) gets the empty-input
     * text.
     */
    private String getEmailErrorMessage(String email) {
        return getString((isEmptyText(email) || email.length() < 5) ? R.string.msg_empty_input_email : R.string.msg_email_not_form);
    }

    private String getEtc0() {
        return this.groupUser != null ? this.groupUser.etc0 : "";
    }

    private String getEtc0Label() {
        return (this.uiLabels != null && this.uiLabels.containsKey("etc0")) ? this.uiLabels.get("etc0") : getString(R.string.label_etc0);
    }

    private String getEtc1() {
        return this.groupUser != null ? this.groupUser.etc1 : "";
    }

    private String getEtc1Label() {
        return (this.uiLabels != null && this.uiLabels.containsKey("etc1")) ? this.uiLabels.get("etc1") : getString(R.string.label_etc1);
    }

    private String getEtc2() {
        return this.groupUser != null ? this.groupUser.etc2 : "";
    }

    /**
     * Request codes: 0 camera, 1 album, 2 crop, 203 the CropImage activity. Every branch first
     * sets the not-checking-password flag and turns off the forced unlock screen, even when
     * canceled.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                App.setNotCheckingPassword(true);
                PreferenceUtil.getInstance(this).setForceRunUnlockScreen(false);
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Camera result. The capture is marked, then after 100 ms, under a progress
                // dialog, the crop starts. removeCallbacks(this) clears the runnable from the
                // handler before doTakeCrop runs.
                if (this.mediaHelper != null && !this.mediaHelper.isEmptyCaptureUri()) {
                    this.mediaHelper.setReqPickFromCamera();
                    if (this.handler != null) {
                        final int progressId = App.showProgress(this);
                        this.handler.postDelayed(new Runnable() {
                            public void run() {
                                if (progressId != -1) {
                                    App.hideProgress(EditGroupUserActivity.this, progressId);
                                }
                                EditGroupUserActivity.this.handler.removeCallbacks(this);
                                EditGroupUserActivity.this.mediaHelper.doTakeCrop();
                            }
                        }, 100);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                App.setNotCheckingPassword(true);
                PreferenceUtil.getInstance(this).setForceRunUnlockScreen(false);
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Album result: the helper receives the picked URI and takes the next step itself.
                if (this.mediaHelper != null && !this.mediaHelper.isEmptyAlbum(data)) {
                    this.mediaHelper.setReqPickFromAlbum(this, data.getData());
                    return;
                }
                return;
            case 2:
                App.setNotCheckingPassword(true);
                PreferenceUtil.getInstance(this).setForceRunUnlockScreen(false);
                if (resultCode != RESULT_OK) {
                    return;
                }
                // A crop result makes the cropped thumbnail the picture shown and saved.
                // photoState 0 undoes a pending delete, and hasNewPhoto is cleared so the save
                // uses the MediaHelper's files instead of the account picture.
                if (this.mediaHelper != null) {
                    if (!this.mediaHelper.isEmptyCropImage(data)) {
                        this.photoState = 0;
                        loadProfileImage("file://" + this.mediaHelper.getThumbFile(), this.profileImage);
                        this.hasNewPhoto = false;
                        return;
                    }
                    return;
                }
                return;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                App.setNotCheckingPassword(true);
                PreferenceUtil.getInstance(this).setForceRunUnlockScreen(false);
                // The crop result is read before the result-code check. On success, its URI path
                // becomes the helper's thumbnail file, which doUpdateGroupUser later sends.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode != RESULT_OK) {
                    return;
                }
                String thumbPath = result.getUri().getPath();
                this.mediaHelper.setThumbFile(thumbPath);
                this.photoState = 0;
                loadProfileImage("file://" + this.mediaHelper.getThumbFile(), this.profileImage);
                this.hasNewPhoto = false;
                return;
            default:
                // Request codes not listed here go to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the keypad first, then routes by view id. Locked rows never reach here because they
     * have no listener.
     */
    public void onClick(View v) {
        CommonUtil.hideKeypad(this, v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // A name is required: "  " trims to length 0 and shows the empty-name alert. The
                // email may be left empty, but a non-empty one must pass
                // SysUtil.validateEmailAddress.
                String accountName = getTextValue(this.nameInput);
                int length = accountName.trim().length();
                if (isEmptyText(accountName) || length == 0) {
                    showErrorBox(getString(R.string.alert_empty_name_title), getString(R.string.alert_empty_name_comment));
                    return;
                } else if (!TextUtils.isEmpty(getTextValue(this.emailInput)) && !isValidEmail(getTextValue(this.emailInput))) {
                    showErrorBox(getString(R.string.alert_warning), getString(R.string.msg_email_not_form));
                    return;
                } else {
                    doUpdateGroupUser(new Callbacks.Callback1() {
                        public void onDone(int result) {
                            // Any result other than -1 counts as success. The helper's files are
                            // cleared, then on the UI thread a toast is shown, RESULT_OK is
                            // returned and the activity finishes. A result of -1 shows the failure
                            // box instead.
                            if (result != -1) {
                                if (EditGroupUserActivity.this.mediaHelper != null) {
                                    EditGroupUserActivity.this.mediaHelper.clearFile();
                                }
                                EditGroupUserActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        EditGroupUserActivity.this.showToastMessage(EditGroupUserActivity.this.getString(R.string.alert_change_member_info_comment));
                                        EditGroupUserActivity.this.setResult(RESULT_OK);
                                        EditGroupUserActivity.this.finish();
                                    }
                                });
                                return;
                            }
                            EditGroupUserActivity.this.showErrorBox(EditGroupUserActivity.this.getString(R.string.alert_warning), EditGroupUserActivity.this.getString(R.string.err_msg_update_account_fail));
                        }
                    });
                    return;
                }
            case R.id.btn_close:
            case R.id.btn_cancel:
                finish();
                return;
            case R.id.input_sex:
                showSexSelectDialog();
                return;
            case R.id.rl_profile_pic:
                showProfilePictureDialog();
                return;
            case R.id.input_birthday:
                showBirthdaySettingBox();
                return;
            default:
                return;
        }
    }

    /**
     * The theme is set before super.onCreate so that it applies to the window. loadIntentData runs
     * before initView, which reads the lock and hide flags, and CountryCodeUtil.init runs before
     * initView fills the country spinner.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.FullyTransparent_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_user_v2);
        loadIntentData(getIntent());
        CountryCodeUtil.init();
        initView();
        this.mediaHelper = new MediaHelper(this);
        loadProfileImage(getThumbUrl(), this.profileImage);
        setInput(findViewById(R.id.v_icon_name), this.nameInput, getName(), !this.nameEditDisabled);
        setInput(findViewById(R.id.v_icon_speech), this.speechInput, getIntroduce(), !this.introduceEditDisabled);
        setInput(findViewById(R.id.v_icon_email), this.emailInput, getEmail(), !this.emailEditDisabled);
        setInput(findViewById(R.id.v_icon_phone), this.phoneInput, getPhoneNumber(), false);
        // Sex and birthday are set only from a loaded member; without one, sexValue stays -1 and
        // the birthday strings stay empty.
        if (this.groupUser != null) {
            updateSexView(findViewById(R.id.v_icon_sex), this.groupUser.sex, !this.sexEditDisabled);
            // setBirthday stores the values that the save and the date picker read;
            // updateBirthdayView only draws them.
            setBirthday(this.groupUser.isLunar(), this.groupUser.getYear(), this.groupUser.getMonth(), this.groupUser.getDay());
            updateBirthdayView(findViewById(R.id.v_icon_birthday), this.groupUser.isLunar(), this.groupUser.getYear(), this.groupUser.getMonth(), this.groupUser.getDay(), !this.birthdayEditDisabled);
        }
        setInput(findViewById(R.id.v_icon_address), this.addressInput, getAddress(), !this.homeEditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_reg_no), this.regNoInput, getRegNo(), getRegNoLabel(), !this.regNoEditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_level), this.levelInput, getLevel(), getLevelLabel(), !this.levelEditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_etc0), this.etc0Input, getEtc0(), getEtc0Label(), !this.etc0EditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_etc1), this.etc1Input, getEtc1(), getEtc1Label(), !this.etc1EditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_etc2), this.etc2Input, getEtc2(), getEtc2Label(), !this.etc2EditDisabled);
    }

    /**
     * Undoes CountryCodeUtil.init from onCreate and releases the MediaHelper, then nulls it so
     * that callbacks which check for null skip their helper steps.
     */
    protected void onDestroy() {
        super.onDestroy();
        CountryCodeUtil.uninit();
        if (this.handler != null) {
            this.handler.removeCallbacks(null);
        }
        if (this.mediaHelper != null) {
            this.mediaHelper.uninit();
            this.mediaHelper = null;
        }
    }

    /**
     * Reloads the member when a new intent reaches this same instance, and refreshes rows and
     * values as onCreate does. The name and intro rows are always visible, so only the optional
     * rows get their visibility applied again.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentData(intent);
        initInputLayout(R.id.input_email, !isHideEmail(), !this.emailEditDisabled);
        initInputLayout(R.id.input_phone, !isShopProfile(), false);
        initInputLayout(R.id.input_sex, !isHideSex(), !this.sexEditDisabled);
        initInputLayout(R.id.input_birthday, !isHideBirthday(), !this.birthdayEditDisabled);
        initInputLayout(R.id.input_address, !isHideHome(), !this.homeEditDisabled);
        initInputLayout(R.id.input_reg_no, !isHideRegNo(), !this.regNoEditDisabled);
        initInputLayout(R.id.input_level, !isHideLevel(), !this.levelEditDisabled);
        initInputLayout(R.id.input_etc0, !isHideEtc0(), !this.etc0EditDisabled);
        initInputLayout(R.id.input_etc1, !isHideEtc1(), !this.etc1EditDisabled);
        initInputLayout(R.id.input_etc2, !isHideEtc2(), !this.etc2EditDisabled);
        loadProfileImage(getThumbUrl(), this.profileImage);
        setInput(findViewById(R.id.v_icon_name), this.nameInput, getName(), !this.nameEditDisabled);
        setInput(findViewById(R.id.v_icon_speech), this.speechInput, getIntroduce(), !this.introduceEditDisabled);
        setInput(findViewById(R.id.v_icon_email), this.emailInput, getEmail(), !this.emailEditDisabled);
        setInput(findViewById(R.id.v_icon_phone), this.phoneInput, getPhoneNumber(), false);
        if (this.groupUser != null) {
            updateSexView(findViewById(R.id.v_icon_sex), this.groupUser.sex, !this.sexEditDisabled);
            setBirthday(this.groupUser.isLunar(), this.groupUser.getYear(), this.groupUser.getMonth(), this.groupUser.getDay());
            updateBirthdayView(findViewById(R.id.v_icon_birthday), this.groupUser.isLunar(), this.groupUser.getYear(), this.groupUser.getMonth(), this.groupUser.getDay(), !this.birthdayEditDisabled);
        }
        setInput(findViewById(R.id.v_icon_address), this.addressInput, getAddress(), !this.homeEditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_reg_no), this.regNoInput, getRegNo(), getRegNoLabel(), !this.regNoEditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_level), this.levelInput, getLevel(), getLevelLabel(), !this.levelEditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_etc0), this.etc0Input, getEtc0(), getEtc0Label(), !this.etc0EditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_etc1), this.etc1Input, getEtc1(), getEtc1Label(), !this.etc1EditDisabled);
        setInputWithHint(findViewById(R.id.v_icon_etc2), this.etc2Input, getEtc2(), getEtc2Label(), !this.etc2EditDisabled);
    }

    /**
     * The title and the group name are refreshed on every resume, not only at creation.
     */
    protected void onResume() {
        super.onResume();
        updateTitle(isShopProfile());
        setGroupName(getGroupName());
    }

    /**
     * Stores the birthday that the save steps and the date picker read; it doesn't redraw the
     * label.
     */
    public void setBirthday(boolean isLunar, String year, String month, String day) {
        this.birthdayLunar = isLunar;
        this.birthdayYear = year;
        this.birthdayMonth = month;
        this.birthdayDay = day;
    }

    /**
     * Opens the date picker on the main thread, seeded with the stored birthday. A chosen date is
     * stored first and then drawn, dimmed when birthday editing is locked.
     */
    public void showBirthdaySettingBox() {
        runOnMainUiThread(new Runnable() {
            public void run() {
                new CustomDatePicker(EditGroupUserActivity.this, EditGroupUserActivity.this.getString(R.string.label_birth_day_hint), EditGroupUserActivity.this.birthdayLunar, EditGroupUserActivity.this.birthdayYear, EditGroupUserActivity.this.birthdayMonth, EditGroupUserActivity.this.birthdayDay, new CustomDatePicker.OnCustomDatePickerEventListener() {
                    public void onDateSetting(boolean isLunar, String year, String month, String day) {
                        EditGroupUserActivity.this.setBirthday(isLunar, year, month, day);
                        EditGroupUserActivity editGroupUserActivity = EditGroupUserActivity.this;
                        View findViewById = EditGroupUserActivity.this.findViewById(R.id.v_icon_birthday);
                        boolean lunar = isLunar;
                        editGroupUserActivity.updateBirthdayView(findViewById, lunar, year, month, day, !EditGroupUserActivity.this.birthdayEditDisabled);
                    }
                }).show();
            }
        });
    }
}
