/*
 * Shows a group's consent screen: it sets a title and loads an HTML terms page into a WebView
 * using the group extras from the starting intent, then acts on the user's choice. OK proceeds
 * only when the checkbox is ticked. It then calls the agree API, marks the group "yes" in the
 * local database, broadcasts the result and opens the group's main screen. Cancel asks for
 * confirmation, calls the reject API, broadcasts a group removal and returns to MainActivity.
 * Back, the home button and the Close menu item each end the screen with RESULT_OK and call
 * neither API.
 */
package net.brabevel.oitalk.organization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.main.GroupMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 개인정보 제공 동의
 */
public class InformationProvidedConsent extends BasePermissionActivity {
    private static final String TAG = "InformationProvidedConsent";
    private static String EMPTY_TEXT = "";
    private LinearLayout consentLayout;
    private TextView consentTitle;
    private LinearLayout consentCheckLayout;
    private CheckBox consentCheckBox;
    private Button okButton;
    private Button cancelButton;
    private Context context;
    /**
     * The API callbacks report this error code on success; any other value is handled as a
     * failure.
     */
    private static final int SUCCESS_CODE = 0;
    private String groupId;
    private String groupName;
    private String groupCreatorId;
    private String groupUserId;
    private String orgUserSeq;
    private String orgUserId;
    private String serverCertificationSeq;
    private String serverCertSuccessYn;
    private String matchedUserId;
    private String lastCertNumber;
    private List<GroupUser> groupUsers;
    private String certNumber;
    private int retryCount;
    private String certNumberInput = EMPTY_TEXT;
    private String phoneNumber = EMPTY_TEXT;
    private String trimmedPhoneNumber;
    private String trimmedSimSerial;
    private String simSerialNumber = EMPTY_TEXT;

    private String groupTitle;

    @Override
    public void initActionBar() {
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }


    /**
     * This returns the same RESULT_OK as Back and Close, so the caller cannot tell from the result
     * code whether the user agreed.
     */
    @Override
    public void onActionBarHomeButtonClicked() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, so that the inflated
        // layout uses it.
        setTheme(R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_provided_consent);
        context = this;

        View appBar = findViewById(R.id.v_app_bar);
        initAppBar(appBar);

        consentLayout = (LinearLayout) findViewById(R.id.information_consent);
        consentTitle = (TextView) findViewById(R.id.information_consent_title);
        consentCheckLayout = (LinearLayout)findViewById(R.id.information_consent_check);
        consentCheckBox  = (CheckBox) findViewById(R.id.information_consent_checkbox);
        okButton = (Button) findViewById(R.id.bt_ok);
        cancelButton = (Button) findViewById(R.id.bt_cancel);

        // groupUserId is the id sent to both the agree and the reject API. groupId, groupName and
        // groupCreatorId are forwarded to GroupMainActivity after a successful agree.
        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        groupUserId = getIntentStr(getIntent(), "group_user_id");
        groupCreatorId = getIntentStr(getIntent(), "group_creator_id");
        // The title is the group name, a space, then the localized group_using text.
        consentTitle.setText(groupName+" "+getString(R.string.group_using));

        // If getLine1Number returns null, or the telephony calls throw without the phone
        // permission, the catch sets both fields to fixed fallback strings instead.
        try {
            final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Replaces each occurrence of the R.string.string_plus_eight_two text with the
            // R.string.string_zero text in the line number.
            phoneNumber = tm.getLine1Number().replace(getResources().getString(R.string.string_plus_eight_two),getResources().getString(R.string.string_zero));// 전화번호
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Exception e) {
            simSerialNumber = "0000000000000000002";
            phoneNumber = "01000000002";
        }

        trimmedPhoneNumber = phoneNumber.trim();
        trimmedSimSerial = simSerialNumber.trim();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is sent only when the box is ticked. Otherwise a toast asks for it and
                // no request is made.
                if(consentCheckBox.isChecked()){
                    agreeGroup(groupUserId);
                }else{
                    Toast.makeText(context, getString(R.string.group_using_toast),Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not reject at once; rejection happens only if the user confirms in
                // the dialog.
                showRefuseDialog();
            }
        });

        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        consentCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The whole check row toggles the box, so tapping the row's label also flips the checked
        // state.
        consentCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentCheckBox.setChecked(consentCheckBox.isChecked() ? false : true);
            }
        });

        WebView webView = (WebView) findViewById(R.id.wv_terms);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_terms);
        // The terms HTML already has the group name substituted before it reaches the WebView.
        String text = loadTermsHtml(groupName);
        setupWebView(webView, progressBar, text);

    }

    /**
     * 그룹 가입 동의 API
     */
    private void agreeGroup(String groupUserId) {
        // hideProgress needs this id to close this particular indicator, so it is captured here
        // and used inside the callback.
        final int progressId = showProgress();
        requestAgree(groupUserId, new Callbacks.Callback2() {
            @Override
            public void onDone(int errorCode, Object result) {
                hideProgress(progressId);
                if (errorCode == SUCCESS_CODE) {
                    // The local database and the broadcast are updated before the next screen
                    // starts, so other screens already see the group as agreed.
                    DBManager.getInstance().updateGroup(groupId, "yes");
                    broadcastGroupAgree(groupId, "yes");

                    Intent intent = new Intent(context, GroupMainActivity.class);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("group_name", groupName);
                    intent.putExtra("group_creator_id", groupCreatorId);
                    startActivity(intent);
                    // Finishing removes the consent screen from the back stack, so Back from the
                    // group screen does not return here.
                    finish();

                } else {
                    // On failure, result is read as an Integer code, and a null result counts as
                    // 0. A code of 0 or more shows label_fail_work; a negative code shows
                    // label_fail_group_agree. For example, 3 gives the generic text and -1 gives
                    // the agreement text.
                    int resultCode = result != null ? ((Integer) result).intValue() : 0;
                    showErrorBox(resultCode > -1 ? getString(R.string.label_fail_work) : getString(R.string.label_fail_group_agree));
                }
            }
        });

    }

    /**
     * 그룹 가입 동의 API
     * @param groupUserId : 그룹 사용자 ID
     * @param listener : 결과 콜백
     */
    private void requestAgree(String groupUserId, final Callbacks.Callback2 listener) {
        // Both branches pass errorCode and result through unchanged and drop extra, so the caller
        // decides everything. With a null listener the response is ignored.
        ApiClient.getInstance().doAgreeCheck(groupUserId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object result, Object extra) {
                if (errorCode == SUCCESS_CODE) {
                    if (listener != null) {
                        listener.onDone(errorCode, result);
                    }
                } else {
                    if (listener != null) {
                        listener.onDone(errorCode, result);
                    }
                }
            }
        });
    }

    /**
     * 그룹 가입 거부 API
     * @param groupUserId : 그룹 사용자 ID
     * @param listener : 결과 콜백
     */
    private void requestReject(String groupUserId, final Callbacks.Callback1 listener) {
        // Only the error code reaches the caller; the server's result and extra are discarded in
        // both branches.
        ApiClient.getInstance().doRejectCheck(groupUserId, new Callbacks.Callback3() {
            @Override
            public void onDone(int errorCode, Object result, Object extra) {
                if (errorCode == SUCCESS_CODE) {
                    if (listener != null) {
                        listener.onDone(errorCode);
                    }
                } else {
                    if (listener != null) {
                        listener.onDone(errorCode);
                    }
                }
            }
        });
    }

    /**
     * WebView setting
     */
    private void setupWebView(WebView webView, final ProgressBar progressBar, String text) {
        // Encoding and font size are set before loadData, so the first render of the terms uses
        // them.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultFontSize(13);
        // loadData reads its encoding argument only to detect base64. On API 16 and later the
        // charset is therefore also declared in the MIME type, so non-ASCII terms text decodes as
        // UTF-8.
        webView.loadData(text, Build.VERSION.SDK_INT >= 16 ? "text/html; charset=UTF-8" : "text/html", "UTF-8");
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The bar hides once loading reaches 80 percent rather than 100. For example,
                // progress 79 keeps it visible and 80 hides it. A load error below also hides it.
                if (progress >= 80) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

            // A valid URL opened from the terms page goes to an external app through ACTION_VIEW.
            // Returning true keeps the WebView on the terms. App.setNotCheckingPassword(true) is
            // called before that app starts. Invalid URLs return false and are left to the
            // WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isValidUrl(url)) {
                    App.setNotCheckingPassword(true);
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                    urlIntent.setData(Uri.parse(url));
                    startActivity(urlIntent);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 그룹 가입 동의 불러오기
     */
    private String loadTermsHtml(String name) {
        // The Japanese asset is chosen only when DeviceUtil.getLan equals
        // Locale.JAPANESE.toString(), which is "ja"; any other language gets the default file.
        String locale = DeviceUtil.getLan(this);
        String text = FileUtil.readAsset(this, locale.equals(Locale.JAPANESE.toString()) ? "InfomationAgree_ja.html":"InfomationAgree.html");
        // Every "%s" in the template becomes the HTML-escaped group name. A name such as A&B is
        // inserted as A&amp;B, and any tags in the name show as text rather than markup.
        text = text.replace("%s", TextUtils.htmlEncode(name));
        return text;
    }

    /**
     * 서버 인증 순번 파싱
     */
    private void parseCertificationSeq(JSONObject json) {
        try {
            serverCertificationSeq = json.getString("serverCertificationSeq");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 서버 인증 결과 파싱 후 결과 안내
     */
    private void parseCertResult(JSONObject json) {
        try {
            serverCertSuccessYn = json.getString("serverCertSuccessYn");
            if (certNumberInput != null && !certNumberInput.equals("")) {
                if ("Y".equals(serverCertSuccessYn.trim())) {
                    Toast.makeText(context, context.getString(R.string.certification_number_same), Toast.LENGTH_SHORT).show();
                    new FinishAsyncTask(true).execute();
                    return;
                }
                Toast.makeText(context, context.getString(R.string.certification_number_diff), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.certification_number), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 사용자 목록에서 orgUserSeq 와 일치하는 사용자 ID 를 찾는다.
     */
    private void parseUserList(JSONObject json) {
        try {
            JSONArray userArray = json.getJSONArray("mainLists");
            for (int i = 0; i < userArray.length(); i++) {
                JSONObject user = (JSONObject) userArray.get(i);
                String userSeq = "";
                String userId;
                if (user.isNull("userId")) {
                    userId = "";
                } else {
                    userId = user.getString("userId").trim();
                }
                if (!user.isNull("userMobileNo")) {
                    user.getString("userMobileNo").trim();
                }
                if (!user.isNull("userSeq")) {
                    userSeq = user.getString("userSeq");
                }
                if (userSeq != null && orgUserSeq.equals(userSeq.trim())) {
                    matchedUserId = userId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 그룹 가입 거부후 broadcastReceiver 를 이용해서 그룹을 삭제한다.
     */
    private void broadcastRemoveGroup(String groupId) {
        // The group id extra is added only when the id is non-empty. Its key is "group_Id", unlike
        // "group_id" in broadcastGroupAgree, so receivers must read this exact key.
        Intent intent = new Intent("net.brabevel.oitalk.remove_group");
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("group_Id", groupId);
        }
        this.sendBroadcast(intent);
    }

    /**
     * 그룹 가입 거부후 MainActivity로 이동
     */
    private void startMainActivity(String isEntered) {
        // The main screen's position tag is reset to 0 before navigating, so MainActivity is
        // reached at position 0.
        FragmentManagerHelper.setCurrentPositionTag(0);

        // The isEntered argument is passed on as the group id to remove; rejectGroup supplies
        // groupId here.
        broadcastRemoveGroup(isEntered);
        Intent intent = new Intent(this,
                MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity is reused and the activities
        // above it are finished, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 그룹 가입 거부후 MainActivity로 이동
     */
    private void rejectGroup(String groupUserId) {
        // On success, the removal broadcast and the navigation happen in startMainActivity and
        // this screen finishes. On failure the user stays here and sees an error box.
        requestReject(groupUserId, new Callbacks.Callback1() {
            @Override
            public void onDone(int errorCode) {
                if (errorCode == SUCCESS_CODE) {
                    startMainActivity(groupId);
                    finish();
                } else {
                    showErrorBox(getString(R.string.fail_deleted_party));
                }
            }
        });
    }

    /**
     * 그룹 가입 동의 결과를 broadcast 한다.
     */
    private void broadcastGroupAgree(String groupId, String agree) {
        // Sent only after a successful agree, with agree set to "yes", the same value written to
        // the database just before.
        Intent intent = new Intent("net.brabevel.oitalk.group_agree");
        intent.putExtra("group_id", groupId);
        intent.putExtra("agree", agree);
        sendBroadcast(intent);
    }

    /**
     * 가입 거부 확인 alert
     */
    private void showRefuseDialog() {
        // Only the positive button triggers rejection. Other buttons and Back inside the dialog
        // leave the user on the consent screen.
        MessageBox.showConfirmMessage(this, getString(R.string.label_alert), getString(R.string.label_refuse_message), new BaseDialog.OnDialogClickListener() {
            @Override
            public void onClick(int id, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    rejectGroup(groupUserId);
                }
            }

            @Override
            public void onBackPressed() {
            }
        });
        // This runs after showConfirmMessage and relabels the positive button with
        // label_refuse_btn.
        MessageBox.setButtonPositiveText(R.string.label_refuse_btn);
    }

    /**
     * alertBOX
     */
    private void showErrorBox(String message) {
        // Failures from both agree and reject are shown here under the alert_warning title.
        MessageBox.showMessage(this, getString(R.string.alert_warning), message);
    }

    private class PlaceholderAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
        }


    }

    private class EmptyAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return null;

        }
    }

    private class FinishAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private boolean finishOnSuccess;

        public FinishAsyncTask(boolean finishOnSuccess) {
            this.finishOnSuccess = finishOnSuccess;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            finish();
        }


    }

    private class FlagAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private boolean flag;

        public FlagAsyncTask(boolean flag) {
            this.flag = flag;
        }

        protected Boolean doInBackground(Void... voids) {
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a Close item with id 0 that always shows in the action bar. onOptionsItemSelected
        // treats id 0 the same as the home button.
        menu.add(0, 0, 0, getString(R.string.close)).setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and Close both end the screen with RESULT_OK. Any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
            case 0:
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // The force-run-unlock-screen preference is cleared each time this screen goes into the
        // background.
        PreferenceUtil.getInstance(this).setForceRunUnlockScreen(false);
    }

    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, with EMPTY_TEXT as the second argument.
        setTitle(getString(R.string.label_group_agree_terms_title), EMPTY_TEXT);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

}
