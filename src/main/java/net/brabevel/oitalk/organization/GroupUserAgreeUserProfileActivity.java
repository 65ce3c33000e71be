/*
 * Shows an invited user's profile for one group and lets them accept or refuse the invitation.
 * readIntentExtras gathers the group ids and the group user from the intent first, then from the
 * stored group and the group user database; fillProfile then fills the form from that group user,
 * or from the signed-in account where a field is empty. Agreeing sends the name and email with
 * putGroupUserAgree, marks the group "yes" locally and broadcasts it before the callback opens the
 * group's main screen. Refusing asks for confirmation first and then sends putGroupUserReject.
 * onNewIntent reads and fills again when a new invitation reaches the same instance.
 */
package net.brabevel.oitalk.organization;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.group.main.GroupMainActivity;

/**
 * Profile screen shown before entering a group the user was invited to: the user checks the name,
 * email and phone the group will see, agrees (the profile goes up with the agreement) or rejects
 * the invitation. Opened directly from the group lists and the invitation list; GroupUserAgreeActivity
 * extends it to return the outcome to its caller instead.
 */
public class GroupUserAgreeUserProfileActivity extends BasePermissionActivityV2 {

    /**
     * seq_no and callback_name of the caller's pending web callback; only a positive seqNo is
     * passed back.
     */
    protected int seqNo = -1;
    protected String callbackName = "";

    /**
     * Intent values win for these ids; the stored group fills only the ones that came empty, and
     * groupUserId may finally come from the resolved group user.
     */
    private String groupId = "";
    private String groupName = "";
    private String groupUserId = "";
    private String groupCreatorId = "";
    /**
     * Read from "is_join" and exposed through isJoin; nothing in this class branches on it.
     */
    private boolean join = false;

    /**
     * Local group record, null when GroupDB has no entry; readIntentExtras uses it only for
     * fallbacks.
     */
    private Group group = null;
    /**
     * May stay null after readIntentExtras, in which case fillProfile takes the name and email
     * from the account alone.
     */
    private GroupUser groupUser = null;

    private TextView groupNameText = null;
    private EditText nameInput = null;
    private EditText emailInput = null;
    private EditText phoneInput = null;
    private CheckBox agreeCheckBox = null;

    public String getGroupId() {
        return groupId;
    }

    public boolean isJoin() {
        return join;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_agree_layout);

        // The extras must be read before initView, because initView formats the agreement text
        // with groupName; fillProfile comes last because it writes into the views that initView
        // looks up.
        readIntentExtras(getIntent());
        initView();
        fillProfile();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this invitation instead of the one that
        // started the activity.
        setIntent(intent);

        // The views already exist, so initView is not run again; only the agreement text, which
        // depends on groupName, is refreshed below.
        readIntentExtras(intent);
        fillProfile();
        TextView agreeCommentText = findViewById(R.id.tv_agree_comment);
        agreeCommentText.setText(String.format(getString(R.string.label_group_agree_request_comment), groupName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // findViewById may have returned null if the layout has no such view, so the title is
        // refreshed only when the view exists.
        if (groupNameText != null) {
            groupNameText.setText(groupName);
        }
    }

    /**
     * The group user comes from the intent (the invitation list passes it), then from the local
     * database, then from the copy embedded in the group.
     */
    private void readIntentExtras(Intent intent) {
        groupId = getIntentStr(intent, "group_id");
        groupName = getIntentStr(intent, "group_name");
        groupUserId = getIntentStr(intent, "group_user_id");
        groupCreatorId = getIntentStr(intent, "group_creator_id");
        join = intent.getBooleanExtra("is_join", false);
        // -1 means no web callback is pending.
        seqNo = intent.getIntExtra("seq_no", -1);
        callbackName = getIntentStr(intent, "callback_name");

        // Example: an intent carrying only group_id takes the name, the group user id and the
        // creator id from this record.
        group = GroupDB.getInstance().get(groupId);
        if (group != null) {
            if (TextUtils.isEmpty(groupName)) {
                groupName = group.getName();
            }
            if (TextUtils.isEmpty(groupUserId)) {
                groupUserId = group.getGroupUserId();
            }
            if (TextUtils.isEmpty(groupCreatorId)) {
                groupCreatorId = group.creator_id;
            }
        }

        // getSerializableExtra returns null when the extra is absent, which moves on to the
        // database lookup.
        groupUser = (GroupUser) intent.getSerializableExtra("group_user");
        // The database lookup needs both ids, so it is skipped while groupUserId is still unknown.
        if (groupUser == null && !TextUtils.isEmpty(groupUserId)) {
            groupUser = GroupUserDB.getInstance().get(groupId, groupUserId);
        }
        if (groupUser == null && group != null) {
            groupUser = group.group_user;
        }
        // When no id was supplied but a group user was found, its _id becomes groupUserId, so the
        // agree and reject requests still have an id.
        if (TextUtils.isEmpty(groupUserId) && groupUser != null) {
            groupUserId = groupUser._id;
        }
    }

    private void initView() {
        groupNameText = findViewById(R.id.tv_group_name);
        nameInput = findViewById(R.id.et_name);
        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_phone);

        // Name, email and phone are what the group sees; the other rows of the form are not used
        // here.
        setRowVisible(R.id.input_name, true);
        setRowVisible(R.id.input_email, true);
        setRowVisible(R.id.input_phone, true);
        setRowVisible(R.id.input_address, false);
        setRowVisible(R.id.input_sex, false);
        setRowVisible(R.id.input_birthday, false);
        setRowVisible(R.id.input_recommender, false);

        agreeCheckBox = findViewById(R.id.v_checkbox);
        // The box starts checked, so the user agrees unless they untick it; clickAgree refuses to
        // send while it is unchecked.
        agreeCheckBox.setChecked(true);

        TextView agreeCommentText = findViewById(R.id.tv_agree_comment);
        agreeCommentText.setText(String.format(getString(R.string.label_group_agree_request_comment), groupName));

        // Every listener is this activity; onClick dispatches by view id and hands unknown ids to
        // the base class.
        setClickListener(R.id.rl_agree_check);
        setClickListener(R.id.tv_terms);
        setClickListener(R.id.btn_close);
        setClickListener(R.id.btn_ok);
        setClickListener(R.id.btn_cancel);
    }

    private void setRowVisible(int resId, boolean visible) {
        View row = findViewById(resId);
        if (row != null) {
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setClickListener(int resId) {
        View view = findViewById(resId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * The invited profile wins; an empty field falls back to the signed-in account. The phone is
     * the account's and can't be edited here.
     */
    private void fillProfile() {
        Account account = App.getAccount();

        // Example: an invitation with an empty name but an email set shows the account's real name
        // and the invitation's email.
        String name = groupUser != null && !TextUtils.isEmpty(groupUser.name) ? groupUser.name : (account != null ? account.getRealName() : "");
        String email = groupUser != null && !TextUtils.isEmpty(groupUser.email) ? groupUser.email : (account != null ? account.email : "");
        // The phone always comes from the account and is not part of the agree request.
        String phone = account != null ? account.getPhoneNumber() : "";

        if (nameInput != null) nameInput.setText(name);
        if (emailInput != null) emailInput.setText(email);
        if (phoneInput != null) {
            phoneInput.setText(phone);
            phoneInput.setEnabled(false);
        }
        if (groupNameText != null) {
            groupNameText.setText(groupName);
        }
    }

    private String textOf(EditText editText) {
        // Trimming makes a name of only spaces count as empty in clickAgree.
        return editText != null ? editText.getText().toString().trim() : "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_agree_check:
                // The whole row toggles the box, not only the small checkbox itself.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;

            case R.id.tv_terms:
                openConsentActivity();
                break;

            case R.id.btn_close:
                // Closing sends nothing, so the invitation stays unanswered.
                finish();
                break;

            case R.id.btn_ok:
                CommonUtil.hideKeypad(this, view);
                clickAgree(new Callbacks.Callback1() {
                    @Override
                    public void onDone(int code) {
                        // Only success opens the group; a failure has already shown an error
                        // inside clickAgree.
                        if (code == 0) {
                            openGroupMain();
                        }
                    }
                });
                break;

            case R.id.btn_cancel:
                CommonUtil.hideKeypad(this, view);
                clickReject(new Callbacks.Callback1() {
                    @Override
                    public void onDone(int code) {
                        // isFinishing guards against finishing a second time if the screen was
                        // already closing when the request returned.
                        if (code == 0 && !isFinishing()) {
                            finish();
                        }
                    }
                });
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Checks the form, then sends the profile with the agreement. The callback gets 0 once the
     * group is marked agreed locally; a failure shows the error and passes the error code on. The
     * form's own errors stop here without calling back.
     */
    protected void clickAgree(final Callbacks.Callback1 callback) {
        // An unticked agreement stops here with a toast and no callback, so nothing else happens
        // for the button.
        if (agreeCheckBox != null && !agreeCheckBox.isChecked()) {
            Toast.makeText(this, getString(R.string.group_using_toast), Toast.LENGTH_SHORT).show();
            return;
        }

        final String name = textOf(nameInput);
        final String email = textOf(emailInput);
        // The name is required; the email is optional but must be valid when given.
        if (isEmptyText(name)) {
            showErrorBox(getString(R.string.alert_empty_name_comment));
            return;
        }
        if (!isEmptyText(email) && !SysUtil.validateEmailAddress(email)) {
            showErrorBox(getString(R.string.msg_email_not_form));
            return;
        }

        // The returned id is kept so that the callback hides exactly this indicator.
        final int progressId = showProgress();
        // Only groupUserId, email and name are filled; every other profile argument is null, -1 or
        // false, and the group id is not passed.
        ApiClient.getInstance().putGroupUserAgree(groupUserId, email, name, null, null, null, -1, null, false, false,
                null, null, null, null, null, null, null, new Callbacks.Callback2() {
                    @Override
                    public void onDone(int code, Object data) {
                        hideProgress(progressId);
                        if (code == 0) {
                            // The local mark comes first and the broadcast follows, so receivers
                            // of "net.brabevel.oitalk.group_agree" that read the database see the
                            // agreed group.
                            DBManager.getInstance().updateGroup(groupId, "yes");
                            broadcastGroupAgree(groupId, "yes");
                        } else {
                            showErrorBox(getString(R.string.label_fail_group_agree));
                        }
                        if (callback != null) {
                            // Example: code 0 passes 0; code 3 with an Integer 7 as data passes 7;
                            // code 3 with any other data passes 3.
                            callback.onDone(code == 0 ? 0 : (data instanceof Integer ? (Integer) data : code));
                        }
                    }
                });
    }

    /**
     * Asks first; only the positive button sends the rejection, and the callback gets the
     * request's result.
     */
    protected void clickReject(final Callbacks.Callback1 callback) {
        // The choice is read in the dismiss listener, so cancelling or dismissing the dialog any
        // other way sends no request and never calls back.
        MessageBox.with(this)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setMessage(String.format(getString(R.string.msg_reject_to_group), groupName))
                .setPositiveButton(getString(R.string.label_reject))
                .setOnDismissListener(which -> {
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        return;
                    }
                    final int progressId = showProgress();
                    // Unlike the agree request, this one needs both the group id and the group
                    // user id.
                    ApiClient.getInstance().putGroupUserReject(groupId, groupUserId, (code, data) -> {
                        hideProgress(progressId);
                        // The raw result code goes to the callback, and no error box is shown
                        // here, unlike clickAgree.
                        if (callback != null) {
                            callback.onDone(code);
                        }
                    });
                })
                .show();
    }

    private void openGroupMain() {
        Intent intent = new Intent(this, GroupMainActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_creator_id", groupCreatorId);
        intent.putExtra("group_user_id", groupUserId);
        // CLEAR_TOP with SINGLE_TOP reuses a GroupMainActivity already in the task and drops the
        // screens above it; this screen then finishes so Back does not return to the invitation.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openConsentActivity() {
        // The consent screen opens over this one, which stays underneath.
        Intent intent = new Intent(this, InformationProvidedConsent.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_creator_id", groupCreatorId);
        intent.putExtra("group_user_id", groupUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void broadcastGroupAgree(String groupId, String agree) {
        Intent intent = new Intent("net.brabevel.oitalk.group_agree");
        intent.putExtra("group_id", groupId);
        intent.putExtra("agree", agree);
        sendBroadcast(intent);
    }

    private void showErrorBox(@Nullable String message) {
        // A dialog can't be shown for a finishing activity, so the error is dropped then.
        if (isFinishing()) {
            return;
        }
        // runOnUiThread lets this be called from the API callback whatever thread that runs on.
        runOnUiThread(() -> MessageBox.with(this)
                .setTitle(getString(R.string.alert_warning))
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OK)
                .show());
    }
}
