/*
 * Lets the user edit a chat room's name. onCreate reads the group, members, current title, party
 * flag, room id, hint and original name from the intent, then builds the input. onResume fills the
 * input with the title, or with a name joined from the members' display names when the title is
 * empty. A text watcher copies each edit into roomName. On Done, B2C groups get the typed name
 * back at once; other rooms send roomName through ApiClient and finish only on success. The new
 * name is returned under "room_name".
 */
package net.brabevel.oitalk.chat;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class ChatRoomRenameActivity extends BasePermissionActivityV2 implements View.OnClickListener {

    /**
     * Public request code for callers; nothing inside this class reads it.
     */
    public static final int REQ_EDIT_ROOM_NAME = 10000;
    /**
     * Matches the 0 that renameRoom passes on when the server reports success.
     */
    private static final int RESULT_SUCCESS = 0;

    private EditText nameInput = null;
    private FrameLayout deleteButton = null;
    /**
     * Starts as the "title" extra, then is overwritten by every text change; it is both sent to
     * the server and returned.
     */
    private String roomName = "";
    private List<String> members = null;
    private String groupId = "";
    private boolean party = false;
    private String roomId = "";
    private String hint = "";
    private String originalName = "";

    /**
     * Reused by buildDefaultName, which clears it before each build.
     */
    private StringBuilder nameBuilder = new StringBuilder();

    private TextView labelView = null;
    private TextView subLabelView = null;

    /**
     * Default rooms look up the name in the account contacts; other groups look it up in that
     * group's user list.
     */
    private String getDisplayName(String groupId, String contactId){
        return (isDefaultRoom(groupId)) ? AccountContacts.getName(contactId) : GroupUserManager.getGroupUserName(groupId, contactId);
    }

    /**
     * Missing string extras go through getIntentStr; a missing "members" list is null and a
     * missing "party" flag is false.
     */
    private void readIntentExtras() {
        groupId = getIntentStr(getIntent(), "group_id");
        members = getMemberList(getIntent());
        roomName = getIntentStr(getIntent(), "title");
        party = getIntent().getBooleanExtra("party", false);
        roomId = getIntentStr(getIntent(), "room_id");
        hint = getIntentStr(getIntent(), "hint");
        originalName = getIntentStr(getIntent(), "room_name");
    }

    /**
     * A missing input, or text that is only whitespace, counts as empty.
     */
    private boolean isNameEmpty() {
        return nameInput == null || isEmptyText(nameInput.getText().toString().trim());
    }

    private boolean isSelf(String contactId) {
        return App.getAccountId().equals(contactId);
    }

    /**
     * A null or empty group id, or this fixed code, is treated as the default room.
     */
    private boolean isDefaultRoom(String groupId) {
        return ("000000010000010001000000".equals(groupId) || TextUtils.isEmpty(groupId));
    }

    /**
     * On success, returns roomName with RESULT_OK and finishes. On failure, it only re-enables
     * Done so the user can retry, because renameRoom has already shown the error box.
     */
    private void onRenameResult(int progressId, FrameLayout doneButton, int resultCode) {
        hideProgress(progressId);
        if (resultCode == RESULT_SUCCESS) {
            final Intent data = new Intent();
            data.putExtra("room_name", roomName);
            setResult(RESULT_OK, data);
            finish();
        } else {
            doneButton.setEnabled(true);
        }
    }

    /**
     * Closes the keyboard first. B2C groups return the typed text without checking it, even if
     * empty, and make no server call. Other rooms reject a blank name; otherwise Done is disabled
     * while the request runs, so repeated taps cannot send duplicate renames.
     */
    private void onDoneClicked(FrameLayout doneButton, View view) {
        if (nameInput != null) {
            SoftKeyboard.close(nameInput);
        }

        if (Group.isB2C(groupId)) {
            Intent data = new Intent();
            data.putExtra("room_name", getInputName());
            setResult(RESULT_OK, data);
            finish();
        } else {
            if (isNameEmpty()) {
                showErrorBox(getString(R.string.label_chat_room_name_empty));
            } else {
                doneButton.setEnabled(false);
                int progressId = showProgress(false);
                renameRoom(roomId, (resultCode) -> onRenameResult(progressId, doneButton, resultCode));
            }
        }
    }

    private void setDeleteVisible(boolean visible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }


    /**
     * setText fires the text watcher, so roomName and the delete button update too; the cursor is
     * then moved to the end.
     */
    private void setNameText(String name) {
        if (nameInput != null) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
    }

    private void initView() {
        nameInput = (EditText) findViewById(R.id.et_name);
        deleteButton = (android.widget.FrameLayout) findViewById(R.id.btn_delete);

        deleteButton.setOnClickListener(this);
        // The text is set before the watcher is attached, so this prefill does not overwrite
        // roomName.
        if (Group.isB2C(groupId)) {
            nameInput.setText(originalName);
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button appears only while there is text.
                setDeleteVisible(editable.length() > 0);
                roomName = editable.toString();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete: {
                // Clearing through setNameText lets the watcher hide the button and empty
                // roomName.
                setNameText("");
                break;
            }

            default: {
                super.onClick(v);

            }
        }
    }

    /**
     * The keyboard is closed 50 ms later, after back navigation has started.
     */
    @Override
    public void onClickNavi() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nameInput != null) {
                    SoftKeyboard.close(nameInput);
                }
            }
        }, 50);
        onBackPressed();
    }

    /**
     * Maps the server result to the callback: 0 stays 0, and any other code shows the failure box
     * and becomes -1.
     */
    private void renameRoom(String roomId, Callbacks.Callback1 callback) {
        sendRename(roomId, new Callbacks.Callback2() {
            @Override
            public void onDone(int resultCode, Object response) {
                if (resultCode == 0) {
                    if (callback != null)
                        callback.onDone(0);
                } else {
                    showErrorBox(getString(R.string.label_chat_room_name_fail));
                    if (callback != null)
                        callback.onDone(-1);
                }
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from a network callback, and skips the dialog if
     * the activity is finishing.
     */
    private void showErrorBox(String message) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(isFinishing()) return;
                final MessageBox.Builder builder = MessageBox.with(ChatRoomRenameActivity.this);
                builder
                        .setMessage(message).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is chosen before super.onCreate so it applies to the whole window.
        setTheme(isB2C() ? R.style.AppBase_Theme : R.style.AppBase_Theme_B2B);
        super.onCreate(bundle);
        setContentView(R.layout.activity_chat_room_rename);
        // Must come before initView, which reads groupId and originalName.
        readIntentExtras();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_chat_room_rename), "");
        // Runs on every resume. In non-B2C rooms roomName tracks the typed text, so an edit
        // survives a pause. For B2C groups the current input is simply kept.
        setNameText(Group.isB2C(groupId) ? getInputName() : isEmptyText(roomName) ? buildDefaultName(groupId, members, "") : roomName);
    }

    private void sendRename(String roomId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().chatRoomRename(roomId, roomName, callback);
    }

    /**
     * Builds a name only when name is empty, and only from a list of at least two members. It
     * skips the user's own account and any contact without a name, and joins the rest with commas.
     * For example, members [A, me] give "A," and then "A" after the trailing comma is trimmed;
     * [me, A, B] give "A,B". If nothing is produced, the result is the unknown label in
     * parentheses.
     */
    private String buildDefaultName(String groupId, List<String> members, String name){
        if(TextUtils.isEmpty(name)){
            nameBuilder.setLength(0);
            if(members != null && members.size() >= 2){
                final int count = members.size();
                String contactName;
                for(int index = 0;index < count;++index){
                    if(isSelf(members.get(index))) continue;
                    contactName = getDisplayName(groupId, members.get(index));
                    if(!TextUtils.isEmpty(contactName)){
                        nameBuilder.append(contactName);

                        if(index < count - 1){
                            nameBuilder.append(",");
                        }
                    }
                }
                name = nameBuilder.toString();
                final int separatorPosition = name.lastIndexOf(",");
                final int length = name.length() - 1;
                // Trims the comma left when the last member was skipped or had no name.
                if(separatorPosition > -1 && length > -1 && length == separatorPosition) {
                    name = name.substring(0, separatorPosition);
                }
            }

            if(TextUtils.isEmpty(name)){
                nameBuilder.append("(").append(getString(R.string.label_chatroom_unknow)).append(")");
                name = nameBuilder.toString();
            }
        }
        return name;
    }

    private String getInputName(){
        return (nameInput != null) ? nameInput.getText().toString() : "";
    }

    /**
     * Only a FrameLayout action slot is used. It is filled with the inflated action menu, whose
     * text button is shown, labelled Done and wired to onDoneClicked.
     */
    @Override
    protected void setActionBarActionMenu(@NonNull View actionItem) {
        if (!(actionItem instanceof FrameLayout)) {
            return;
        }

        actionItem.setVisibility(View.VISIBLE);
        FrameLayout actionLayout = ((FrameLayout)actionItem);

        View menuView = LayoutInflater.from(actionItem.getContext()).inflate(R.layout.layout_main_action_menu, null);
        actionLayout.addView(menuView);
        FrameLayout doneButton = (FrameLayout)menuView.findViewById(R.id.btn_text);
        doneButton.setVisibility(View.VISIBLE);

        TextView label = (TextView)doneButton.findViewById(R.id.tv_label);
        label.setText(R.string.label_done);
        doneButton.setOnClickListener((view) -> onDoneClicked(doneButton, view));
    }

    /**
     * Returns null when the intent has no "members" list; buildDefaultName accepts that.
     */
    private List<String> getMemberList(Intent intent) {
        return intent.getStringArrayListExtra("members");
    }
}
