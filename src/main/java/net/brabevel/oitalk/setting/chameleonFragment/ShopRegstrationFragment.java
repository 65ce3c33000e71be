/*
 * Runs the shop registration screen: a 12-character code arrives through three 4-character boxes
 * or through setShopCode, and shopCodeCheck sends a complete code to the server.
 * ShopCodeCheckCallback stores the answer in shopCode via setGroupCodeInfo, may sync departments
 * first, and ends in handleShopCodeResult, which updates the name, terms and extra-info views on
 * the UI thread. setCheckedDepts and setData write department choices and the ETC0 text into
 * shopCode's PCSItems, each followed by another handleShopCodeResult. The done button hands the
 * code, its parts and request data to the next-step activity, and checkingShopCode blocks a second
 * check while one is pending.
 */
package net.brabevel.oitalk.setting.chameleonFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.CustomLinkMovementMethod;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.group.qr.SelectParkingServiceActivity;
import net.brabevel.oitalk.group.qr.ShopInputEtc0Activity;
import net.brabevel.oitalk.group.qr.ShopSelectDepartmentActivity;
import net.brabevel.oitalk.organization.Groups;
import net.brabevel.oitalk.organization.InformationProvidedConsent;
import net.brabevel.oitalk.organization.service.EditParkingCallActivity;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.setting.ChameleonRegistrationActivity;
import net.brabevel.oitalk.setting.CustomScannerActivity;

public class ShopRegstrationFragment extends BaseFragment  implements View.OnClickListener {


    public static final int TERMS_ACTIVITY = 1000;
    /**
     * Used both as the request code and as the request_code extra when
     * ChameleonRegistrationActivity is started.
     */
    public static final int CHAMELEON_REG_ACTIVITY = 1001;
    /**
     * The three code boxes, each holding 4 characters; they are package-private because
     * RegistDialogDismissListener clears them.
     */
    EditText codePart1Edit = null;
    EditText codePart2Edit = null;
    EditText codePart3Edit = null;
    private FrameLayout agreeCheckLayout = null;
    private FrameLayout doneButtonLayout = null;
    /**
     * Shows the checked shop's name, an already-registered notice or the code error label;
     * RegistDialogDismissListener also clears it.
     */
    TextView shopNameView = null;
    private TextView termsView = null;
    private View qrCodeView = null;


    /**
     * Full code text. It is set from the shop_code argument or setShopCode, where it may be a
     * longer string containing "oicode=" until onResume extracts the code. It is rebuilt from the
     * boxes whenever they hold 12 characters.
     */
    String shopCodeText = "";
    /**
     * Name of the checked shop while it is not yet joined, used for the terms text and the consent
     * screen. It is emptied when the code is incomplete, already joined or not a shop.
     */
    String shopName = "";
    /**
     * Argument ids, used by startInformationConsent only while groupUser is null.
     */
    private String groupIdText = "";
    private String groupUserIdText = "";
    private Group group = null;
    /**
     * Set by a successful shopCodeAdd; when present it takes precedence over the argument ids.
     */
    private GroupUser groupUser = null;
    private String extraText = "";

    private RelativeLayout termsLayout = null;
    /**
     * Set by setShopCode(…, true) and consumed once by onResume, which then parses and checks
     * shopCodeText.
     */
    private boolean shopCodePending = false;
    /**
     * Latest check result, or null while the boxes are incomplete or after a failed check; it also
     * carries the DEPARTMENT and ETC0 PCSItems.
     */
    private ShopCode shopCode = null;



    /**
     * Written by RegistDialogClickListener and read by RegistDialogDismissListener: -1 leads to
     * startChameleonRegistration, and anything else finishes the activity.
     */
    int dialogResult = -2;



    private LinearLayout addInfoContainer = null;
    private TextView sentenceView = null;
    private LinearLayout shopAddInfoContainer = null;

    private View deptInfoView = null;
    private View etcInfoView = null;

    /**
     * Set by shopCodeCheck and cleared by ShopCodeCheckCallback or DepartmentSyncCallback; while
     * it is true, further shopCodeCheck calls return at once.
     */
    boolean checkingShopCode = false;

    /**
     * Departments of the checked shop, read from the local DB after a successful syncDepartments;
     * null until then and after onDestroy.
     */
    private List<Department> departments = null;
    /**
     * Selected department ids, kept in a set so adding an id twice keeps one entry. onDestroy sets
     * it to null, hence the null checks in its helpers.
     */
    private HashSet<String> deptIds = new HashSet<>();


    /**
     * Returns the box texts in box order as an ArrayList, which startNextStepActivity relies on
     * when it casts the list for the code_nums extra.
     */
    private List<String> getShopCodeParts() {
        List<String> parts = new ArrayList<>();
        parts.add(codePart1Edit.getText().toString());
        parts.add(codePart2Edit.getText().toString());
        parts.add(codePart3Edit.getText().toString());
        return parts;
    }

    /**
     * Returns the 4-character slice of shopCodeText for the box at index (0 to 2), or less when
     * the code is shorter.
     */
    private String getShopCodePart(int index) {
        String code = shopCodeText != null ? shopCodeText : "";
        // Both ends are clamped so substring stays in range: for a 6-character code, index 1 gives
        // 4 to 6 (two characters) and index 2 gives 6 to 6, an empty part.
        int start = Math.min(index * 4, code.length());
        int end = Math.min(start + 4, code.length());
        return code.substring(start, end);
    }



    /**
     * Returns the hint color for empty data and the normal data color otherwise, so setItem shows
     * a cleared item in the hint color.
     */
    private int getInputColor(boolean empty) {
        return empty ? R.color.login_edit_hint_text_color : R.color.pcs_data_color;
    }

    private String getDepartmentNames(String groupId, List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty())
            return "";
        List<Department> depts = DBManager.getInstance().findDepartmentsByIds(groupId, deptIds);
        StringBuilder departments = new StringBuilder("");
        int count = depts != null ? depts.size() : 0;
        for (int i=0; i<count; ++i) {
            Department dept = depts.get(i);
            if (dept != null) {
                if (!TextUtils.isEmpty(dept.name)) {
                    if (departments.length() > 0)
                        departments.append(",");
                    departments.append(dept.name);
                }
            }
        }
        return departments.toString();
    }

    /**
     * Looks each id up in the loaded departments list and joins the names with commas and no
     * spaces, in id order. Ids not found and blank names are skipped, so ids for departments A, an
     * unknown one and C give "A,C".
     */
    private String joinDepartmentNames(List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty())
            return "";
        StringBuilder departments = new StringBuilder("");
        int count = deptIds.size();
        for (int i = 0; i < count; ++i) {
            Department dept = findDepartmentById(deptIds.get(i));
            if (dept != null) {
                if (!TextUtils.isEmpty(dept.name)) {
                    if (departments.length() > 0)
                        departments.append(",");
                    departments.append(dept.name);
                }
            }
        }
        return departments.toString();
    }

    private int getLabelColor() {
        return R.color.pcs_label_color;
    }

    /**
     * Builds HTML from the shop name, the agree text, a link with href "privacy" around the terms
     * label, and the sub text; Html.fromHtml turns the anchor into a clickable span.
     */
    private Spanned buildTermsText(String shopName) {

        String infoAgree = getString(R.string.label_chameleon_info_agree);
        String terms = getString(R.string.laber_3rd_agree_terms);
        String subInfo = getString(R.string.label_chameleon_info_agree_sub);

        StringBuilder termsHtml = new StringBuilder(shopName).append(" ")
                .append(infoAgree).append(" ")
                .append("<a href=\"privacy\">").append(terms).append("</a>")
                .append(subInfo);

        return Html.fromHtml(termsHtml.toString());
    }

    /**
     * The selected state of the agree layout serves as its checked state; a missing layout counts
     * as agreed.
     */
    private boolean isAgreeChecked() {
        return agreeCheckLayout == null
                || agreeCheckLayout.isSelected();
    }

    /**
     * True when a locally known cShop group has the given id; false when there are none.
     */
    private boolean isCShopGroup(String orgCode) {

        List<Group> cShops = Groups.getCShopGroups();
        if (cShops == null || cShops.isEmpty())
            return false;
        for (Group cShop : cShops) {
            if (cShop == null)
                continue;
            if (cShop._id.equals(orgCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On result 0 the list is re-read from the local DB rather than taken from res; on any other
     * result the previous list stays. done runs in both cases, which is how the check chain
     * reaches DepartmentSyncCallback.
     */
    private void onDepartmentsLoaded(String oitalkGroupId, Callbacks.Callback0 done, int result, Object res) {
        if (result == 0) {
            departments = DBManager.getInstance().getDepartments(oitalkGroupId, false);
        }
        if (done != null)
            done.onDone();
    }

    /**
     * A null or joined code hides the extra-info container. For type "nor" the container shows
     * only when a department is required, and the shop-specific container is hidden; other types
     * hide the container. The request sentence is then set for any unjoined code.
     */
    private void updateAddInfoVisibility(ShopCode code) {

        if (code == null || code.isJoined()) {
            if (addInfoContainer != null)
                addInfoContainer.setVisibility(View.GONE);
            return;
        }

        boolean dept = code.isDepartment();
        if ("nor".equals(code.getType())) {
            if (addInfoContainer != null) {
                addInfoContainer.setVisibility(dept ? View.VISIBLE : View.GONE);
            }
            if (shopAddInfoContainer != null)
                shopAddInfoContainer.setVisibility(View.GONE);
        } else {
            if (addInfoContainer != null)
                addInfoContainer.setVisibility(View.GONE);
        }

        String sentence = code.getSentence();
        setSentenceText(sentence);
    }

    private void bindItemView(View view, PCSItem item, boolean vis) {
        if (!vis) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);

        TextView labelView = (TextView) view.findViewById(R.id.tv_label);
        TextView dataView = (TextView) view.findViewById(R.id.tv_data);
        View vdiv = view.findViewById(R.id.v_btn_div);

        String label = item.getLabel();
        String data = item.getData();

        labelView.setText(label);
        labelView.setTextColor(ContextCompat.getColor(view.getContext(), item.getLabelColor()));

        StringBuilder dataText = new StringBuilder();
        if (TextUtils.isEmpty(data)) {
            dataText.append(label);
            dataText.append(getString(item.getId() == _ID.DEPARTMENT
                    ? R.string.err_msg_empty_essential_select
                    : R.string.err_msg_empty_essential_input));
        } else {
            dataText.append(data);
        }
        dataView.setText(dataText.toString());
        dataView.setTextColor(ContextCompat.getColor(view.getContext(), item.getDataColor()));

        vdiv.setVisibility(item.isSectionVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * The watcher is added before setText so that the initial text passes through it too. In
     * loadView box 3 is set last, so its watcher sees all 12 characters and starts the check.
     */
    private void bindShopCodeInput(EditText editText, String shopCode) {

        if (editText == null)
            return;

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A box filled to exactly 4 characters moves focus to the next box; box 3 has no
                // successor.
                if (editText.getId() == R.id.et_shop_code_1) {
                    if (editable.length() == 4) {
                        codePart2Edit.requestFocus();
                    }
                } else if (editText.getId() == R.id.et_shop_code_2) {
                    if (editable.length() == 4) {
                        codePart3Edit.requestFocus();
                    }
                }

                // The check runs only at exactly 12 characters in total. For example, 4+4+3 clears
                // the name, the terms and shopCode instead, so editing a full code drops the old
                // result until the code is full again.
                int len = codePart1Edit.length() + codePart2Edit.length() + codePart3Edit.length();
                if (len == 12) {
                    shopCodeText = new StringBuilder("").append(codePart1Edit.getText().toString())
                            .append(codePart2Edit.getText().toString())
                            .append(codePart3Edit.getText().toString()).toString();
                    shopNameView.setVisibility(View.VISIBLE);

                    shopCodeCheck(shopCodeText);

                    // Keeps the cursor at the end of box 3 after the boxes are filled.
                    codePart3Edit.setSelection(codePart3Edit.length());
                } else {
                    shopNameView.setText("");
                    termsLayout.setVisibility(View.GONE);
                    shopName = "";

                    setGroupCodeInfo(null);
                    updateAddInfoVisibility(null);
                }
            }
        });

        editText.setText(shopCode);
    }

    private void setAgreeChecked(boolean checked) {

        if (agreeCheckLayout == null)
            return;

        agreeCheckLayout.setSelected(checked);
    }

    private void showShopNameText(String shopName) {

        shopNameView.setText(shopName);
        shopNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_level32));
    }

    /**
     * An empty sentence from the server falls back to the default join-request message.
     */
    private void setSentenceText(String sentence) {
        if (sentenceView != null) {
            sentenceView.setText(TextUtils.isEmpty(sentence)
                    ? getString(R.string.msg_request_join_sentence)
                    : sentence);
        }
    }

    /**
     * A non-empty shopName shows that name in font_level36 together with the terms. An empty one
     * shows the error label in font_level35 and hides the terms.
     */
    private void showOrgCodeError(String shopName) {

        setupTerms(shopName, termsView);
        shopNameView.setText(!TextUtils.isEmpty(shopName) ? shopName : getString(R.string.label_org_code_err));
        shopNameView.setTextColor(ContextCompat.getColor(getContext(), !TextUtils.isEmpty(shopName) ? R.color.font_level36 : R.color.font_level35));
    }

    /**
     * Terms show only for a non-empty name, and link clicks open the consent screen whatever url
     * they carry.
     */
    private void setupTerms(String shopName, TextView termsView) {
        if (termsView == null)
            return;

        boolean vis = !TextUtils.isEmpty(shopName);

        termsLayout.setVisibility(vis ? View.VISIBLE : View.GONE);
        if (vis) {
            termsView.setText(buildTermsText(shopName));
            termsView.setMovementMethod(new CustomLinkMovementMethod(new CustomLinkMovementMethod.OnLinkedListener() {
                @Override
                public void onLinkedClick(String url) {
                    startInformationConsent();
                }
            }));
        }
    }

    /**
     * Returns without a dialog once the activity is finishing. Otherwise it hides the given
     * progress (-1 means none) and shows the message on the UI thread.
     */
    private void showMessageDialog(String message, String leftCaption, int progressId) {

        if (getLifecycleActivity().isFinishing())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressId != -1) {
                    App.hideProgress(getLifecycleActivity(), progressId);
                }
                MessageBox.showMessage(getContext(), message, leftCaption);
            }
        });
    }

    private void showRegistCompleteDialog(Group group, String msg, int progressId) {
        runOnUiThread(new RegistCompleteRunnable(this, progressId, group));
    }

    /**
     * Called from RegistDialogDismissListener; group.group_user must be non-null because its _id
     * becomes the group_user_id extra.
     */
    final void startChameleonRegistration(Group group) {
        Intent i = new Intent(getContext(), ChameleonRegistrationActivity.class);
        i.putExtra("group_id", group._id);
        i.putExtra("group_user_id", group.group_user._id);
        i.putExtra("group_name", group.getName());
        i.putExtra("request_code", CHAMELEON_REG_ACTIVITY);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, CHAMELEON_REG_ACTIVITY);
    }

    /**
     * Ids come from groupUser when shopCodeAdd has set it, and otherwise from the fragment
     * arguments.
     */
    private void startInformationConsent() {
        Intent i = new Intent(getContext(), InformationProvidedConsent.class);
        i.putExtra("group_id", groupUser != null ? groupUser.group_id : groupIdText);
        i.putExtra("group_user_id", groupUser != null ? groupUser._id : groupUserIdText);
        i.putExtra("group_name", shopName);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Renders a check result on the UI thread. setCheckedDepts and setData call it again with
     * progressId -1 after changing item data, so the same result is rendered more than once.
     */
    final void handleShopCodeResult(ShopCode shopCode, int progressId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressId != -1) {
                    App.hideProgress(getLifecycleActivity(), progressId);
                }
                if (shopCode != null) {
                    if ("shop".equals(shopCode.getType())) {
                        shopName = shopCode.getName();
                        String orgId = shopCode.getId();

                        // With no local cShop groups there is nothing to remove, so an unjoined
                        // shop's name and terms are shown directly.
                        List<Group> cShops = Groups.getCShopGroups();
                        if ((cShops == null || cShops.isEmpty()) && !shopCode.isJoined()) {
                            showOrgCodeError(shopName);
                            updateAddInfoVisibility(shopCode);
                            return;
                        }
                        boolean isExists = isCShopGroup(orgId);
                        // An unjoined shop that is still listed among the local cShop groups is
                        // removed from them before its name and terms are shown.
                        if (!shopCode.isJoined()) {
                            if (isExists) {
                                if (!shopCode.isJoined()) {
                                    Groups.removeCShopGroup(orgId);
                                }
                            }
                            updateAddInfoVisibility(shopCode);
                            showOrgCodeError(shopName);
                            return;
                        }
                        // A joined shop shows its name with the already-registered suffix, and
                        // shopName is emptied so neither the terms nor the consent screen use it.
                        StringBuilder sb = new StringBuilder();
                        showShopNameText(sb.append(shopCode != null ? shopCode.getName() : "")
                                .append(getString(R.string.msg_already_registered)).toString());
                        shopName = "";
                    } else {
                        // Codes of any other type raise an alert and reset the boxes; each setText
                        // fires the box watchers, which clear shopCode too.
                        showMessageDialog(getString(R.string.label_alert), getString(R.string.err_do_not_regist_no_shop_group), -1);

                        codePart1Edit.setText("");
                        codePart2Edit.setText("");
                        codePart3Edit.setText("");
                        codePart1Edit.requestFocus();
                        shopNameView.setText("");
                        shopName = "";
                        shopCodeText = "";

                        showShopNameText("");
                    }
                    // Joined and non-shop results hide the extra-info container.
                    updateAddInfoVisibility(null);
                    return;
                }
                // A null result from a failed check shows the error label and hides the terms.
                showOrgCodeError("");
                updateAddInfoVisibility(null);
            }
        });
    }

    /**
     * Linear search of the loaded departments by _id; returns null when the list is not loaded or
     * has no match.
     */
    private Department findDepartmentById(String deptId) {
        if (departments == null || departments.isEmpty())
            return null;

        for (Department dept : departments) {
            if (dept == null)
                continue;
            if (dept._id.equals(deptId))
                return dept;
        }
        return null;
    }


    public void clearDeptIds() {
        if (deptIds != null) deptIds.clear();
    }

    public PCSItem findItem(_ID id) {
        if (shopCode == null)
            return null;
        return shopCode.findItem(id);
    }

    /**
     * Returns the field itself, not a copy, and null before departments are loaded.
     */
    public List<Department> getDepartments() {
        return departments;
    }

    /**
     * Returns a new list, so callers cannot change the selection; its order is the set's iteration
     * order, not selection order.
     */
    public List<String> getDeptIds() {
        List<String> deptIds = new ArrayList<>();
        if (this.deptIds != null && !this.deptIds.isEmpty()) {
            deptIds.addAll(this.deptIds);
        }
        return deptIds;
    }

    /**
     * Builds dialog items from a name-sorted copy of departments, indexed by sorted position. An
     * item is checked when its id is selected, and it carries the Department as obj for
     * setCheckedDepts.
     */
    public List<ListDlg.Item> getDeptItems() {
        List<ListDlg.Item> items = new ArrayList<>();
        int index = 0;
        List<Department> sortDepartments = new ArrayList<>();
        if (departments != null) {
            sortDepartments.addAll(departments);
            int deptCount = sortDepartments.size();
            if (deptCount > 1) {
                sortDepartmentName(sortDepartments);
            }
        }
        for (Department dept : sortDepartments) {
            items.add(new ListDlg.Item(dept.name, -1, -1, index++, deptIds != null
                                        ? deptIds.contains(dept._id) : false, dept));
        }
        return items;
    }

    public String getLabel(_ID id) {
        PCSItem item = findItem(id);
        return item != null ? item.getLabel() : "";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_shop_registration;
    }

    public boolean isEmptyDeptIds() {
        return deptIds == null || deptIds.isEmpty();
    }

    /**
     * True when there is no check result, no ETC0 item or no ETC0 text.
     */
    public boolean isEmptyEtc0() {
        PCSItem pcsItem = findItem(_ID.ETC0);
        return pcsItem == null || TextUtils.isEmpty(pcsItem.getData());
    }

    /**
     * Reads name and _id directly; setGroupCodeInfo sets items only when both are non-empty.
     */
    public boolean isEmptyShopCode() {
        return shopCode == null || TextUtils.isEmpty(shopCode.name) || TextUtils.isEmpty(shopCode._id);
    }

    /**
     * Binds the views and restores state from the arguments read in onCreate: a known shopName
     * shows its name and terms, and the code boxes are filled from shopCodeText.
     */
    @Override
    public View loadView(View rootView) {
        View infoView = rootView.findViewById(R.id.v_app_bar);
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }
        codePart1Edit = (EditText) rootView.findViewById(R.id.et_shop_code_1);
        codePart2Edit = (EditText) rootView.findViewById(R.id.et_shop_code_2);
        codePart3Edit = (EditText) rootView.findViewById(R.id.et_shop_code_3);
        agreeCheckLayout = rootView.findViewById(R.id.check_agree_info);
        shopNameView = rootView.findViewById(R.id.tv_shop_name);
        // INVISIBLE rather than GONE keeps the name row's space while no name is shown.
        shopNameView.setVisibility(TextUtils.isEmpty(shopName) ? View.INVISIBLE : View.VISIBLE);
        shopNameView.setText(TextUtils.isEmpty(shopName) ? "" : shopName);
        qrCodeView = rootView.findViewById(R.id.v_qr_code);
        doneButtonLayout = rootView.findViewById(R.id.btn_done);
        termsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_terms);
        termsView = rootView.findViewById(R.id.tv_terms);

        if (!TextUtils.isEmpty(shopName)) {
            termsLayout.setVisibility(View.VISIBLE);
            setupTerms(shopName, termsView);
        } else {
            termsLayout.setVisibility(View.GONE);
        }

        // Agreement starts selected, so the done button works unless the user unchecks it.
        agreeCheckLayout.setSelected(true);

        if (agreeCheckLayout != null)
            agreeCheckLayout.setOnClickListener(this);
        if (qrCodeView != null)
            qrCodeView.setOnClickListener(this);
        if (doneButtonLayout != null)
            doneButtonLayout.setOnClickListener(this);

        addInfoContainer = rootView.findViewById(R.id.v_add_info_container);
        sentenceView = rootView.findViewById(R.id.tv_sentence);
        shopAddInfoContainer = rootView.findViewById(R.id.v_shop_add_info_container);
        deptInfoView = rootView.findViewById(R.id.v_dept_info);
        etcInfoView = rootView.findViewById(R.id.v_etc_info);

        deptInfoView.setOnClickListener(this);
        etcInfoView.setOnClickListener(this);

        // Each box is set to its own 4-character part of shopCodeText through bindShopCodeInput.
        bindShopCodeInput(codePart1Edit, getShopCodePart(0));
        // Box 3 is filled last; when shopCodeText holds 12 characters, its watcher sees the full
        // code and starts shopCodeCheck.
        bindShopCodeInput(codePart2Edit, getShopCodePart(1));
        bindShopCodeInput(codePart3Edit, getShopCodePart(2));

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.check_agree_info:
                setAgreeChecked(!isAgreeChecked());
                break;
            case R.id.v_qr_code:
                scanCustomScanner();
                break;
            // The dialog title uses the DEPARTMENT item's label, which setGroupCodeInfo supplies.
            case R.id.v_dept_info: {
                showDepartmentListDlg(view.getContext(), getDeptItems(), getLabel(_ID.DEPARTMENT));
            }
                break;
            case R.id.v_etc_info: {
                PCSItem item = findItem(_ID.ETC0);
                startEditParkingCallActivity(item);
            }
                break;
            case R.id.btn_done: {
                // Done does nothing without a check result or for a joined shop, and stops with a
                // warning when agreement is unchecked.
                if (shopCode == null || shopCode.isJoined())
                    break;

                if (!isAgreeChecked()) {
                    showMessageDialog(getString(R.string.alert_warning), getString(R.string.label_shop_info_agree), -1);
                    return;
                }

                List<String> codeParts = getShopCodeParts();
                startNextStepActivity(shopCode, codeParts);
            }
                break;
        }
    }

    /**
     * Reads the code, name and ids passed as arguments; a non-empty group_id also loads the group
     * from the local GroupDB.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            this.shopCodeText = b.getString("shop_code", "");
            this.shopName = b.getString("shop_name", "");
            this.groupIdText = b.getString("group_id", "");
            this.groupUserIdText = b.getString("group_user_id", "");
            if (!TextUtils.isEmpty(groupIdText)) {
                group = GroupDB.getInstance().get(groupIdText);
            }
        }
    }

    /**
     * deptIds is set to null here, which its helpers guard against.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (departments != null)
            departments.clear();
        departments = null;
        if (deptIds != null)
            deptIds.clear();
        deptIds = null;
    }

    @Override
    public void onPageChanged() {
        super.onPageChanged();
    }

    @Override
    public void onReceiver(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after setShopCode(…, true) with a non-empty code, and clears the flag so the
        // code is handled once.
        if (shopCodePending) {
            if (!TextUtils.isEmpty(this.shopCodeText)) {

                shopCodePending = false;

                // Clearing the boxes fires their watchers, which drop the previous result before
                // the new code is applied.
                codePart1Edit.setText("");
                codePart2Edit.setText("");
                codePart3Edit.setText("");
                shopNameView.setText("");
                shopName = "";

                // Keeps what follows the first "oicode=" only if that is exactly 12 characters: 12
                // remaining characters become the code, while 11 or 13 leave it empty and show the
                // error label.
                if (shopCodeText.contains("oicode=")) {
                    int len = shopCodeText.length();
                    int pos = shopCodeText.indexOf("oicode=");
                    String codeText = shopCodeText.substring(pos + "oicode=".length(), len);
                    shopCodeText = codeText.length() == 12 ? codeText : "";
                }

                // Filling box 3 already starts a check from its watcher; while that request is
                // still pending, this direct call returns at the checkingShopCode guard.
                if (!TextUtils.isEmpty(this.shopCodeText) && this.shopCodeText.length() == 12) {
                    codePart1Edit.setText(shopCodeText.substring(0, 4));
                    codePart2Edit.setText(shopCodeText.substring(4, 8));
                    codePart3Edit.setText(shopCodeText.substring(8, shopCodeText.length()));
                    shopNameView.setVisibility(View.VISIBLE);
                    shopCodeCheck(shopCodeText);
                } else {
                    shopNameView.setVisibility(View.VISIBLE);
                    showOrgCodeError("");
                }
            }
        }
    }


    /**
     * Without camera permission on API 23 and up, asks for storage and camera access, adding write
     * storage at index 1 on API 29 and below. A grant re-enters this method, which then checks the
     * permission again; a denial does nothing.
     */
    public void scanCustomScanner() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !(((BaseActivity) getLifecycleActivity()).isCheckSelfCameraPermissionGranted())) {

            List<String> permissions = new ArrayList<>(Arrays.asList(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA));
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
                permissions.add(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ((BasePermissionActivity) getLifecycleActivity()).showConfirmPermissionSetting(getString(R.string.msg_permission_qrcode_scan), new PermissionListener() {
                @Override
                public void onPermissionDenied(List<String> permissions) {
                }

                @Override
                public void onPermissionGranted() {

                    scanCustomScanner();
                }
            }, permissions.toArray(new String[] {}));
        } else {
            // Starts a QR-only scan in CustomScannerActivity with camera 0, no beep and no saved
            // barcode image. Because the integrator is built from the activity, the scan result is
            // delivered to the activity.
            IntentIntegrator integrator = new IntentIntegrator(getLifecycleActivity());
            integrator.setCaptureActivity(CustomScannerActivity.class);
            integrator.setOrientationLocked(false);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(false);
            integrator.initiateScan();
        }
    }

    /**
     * Replaces the selection with the ids of checked items that carry a Department. It then writes
     * their joined names into the DEPARTMENT item and redraws the result.
     */
    public void setCheckedDepts(List<ListDlg.Item> itemList) {
        List<String> departments = new ArrayList<>();
        for (ListDlg.Item item : itemList) {
            if (item.obj == null)
                continue;

            Department dept = (Department) item.obj;
            if (item.checked) {
                departments.add(dept._id);
            }
        }

        clearDeptIds();
        setDeptIds(departments);

        String deptNames = joinDepartmentNames(departments);
        setItem(_ID.DEPARTMENT, deptNames);
        handleShopCodeResult(shopCode, -1);
    }

    /**
     * Takes the item id and text returned by the edit screen; a missing _id extra leaves id null.
     * The text is stored through setItem and the result is redrawn.
     */
    public void setData(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        _ID id = null;
        if (data.getSerializableExtra("_id") != null) {
            id = (_ID) data.getSerializableExtra("_id");
        }
        String pcsData = getIntentStr(data, "data");
        setItem(id, pcsData);
        handleShopCodeResult(shopCode, -1);
    }

    public void setDeptId(String deptId) {
         if (deptIds != null)
             deptIds.add(deptId);
    }

    /**
     * A null or empty list adds nothing and does not clear the selection, so setCheckedDepts
     * clears it first.
     */
    public void setDeptIds(List<String> deptIds) {
        if (deptIds == null || deptIds.isEmpty())
            return;
        for (String deptId : deptIds)
            setDeptId(deptId);
    }

    /**
     * Stores the result and, for a code with a name and an _id, sets a DEPARTMENT item when
     * departments are required and an ETC0 item when ETC0 is required. Each item has empty data
     * and a fallback label when the server gave none. Empty data makes getInputColor return the
     * hint color.
     */
    public void setGroupCodeInfo(ShopCode shopCode) {
        this.shopCode = shopCode;
        if (!isEmptyShopCode()) {
            if (shopCode.isDepartment()) {
                String label = shopCode.getDeptLabel();
                if (TextUtils.isEmpty(label)) {
                    label = getString(R.string.label_group);
                }

                PCSItem pcsItem = new PCSItem(2, _ID.DEPARTMENT, "", label, "", "", "",
                        getLabelColor(), getInputColor(TextUtils.isEmpty("")),
                        false, shopCode.isDepartment(), shopCode.isEtc0(), true);

                shopCode.setItem(pcsItem);
            }
            if (shopCode.isEtc0()) {
                String etc0Label = shopCode.getEtc0Label();
                if (TextUtils.isEmpty(etc0Label)) {
                    etc0Label = getString(R.string.label_etc0);
                }
                PCSItem etc0Item = new PCSItem(2, _ID.ETC0, "", etc0Label, "", "", "",
                        getLabelColor(), getInputColor(TextUtils.isEmpty("")),
                        false, shopCode.isEtc0(), false, true);
                shopCode.setItem(etc0Item);
            }
        }
    }

    /**
     * No-op without a check result; the data color depends on whether data is empty.
     */
    public void setItem(_ID id, String data) {
        if (shopCode == null)
            return;
        shopCode.setItemData(id, data, getInputColor(TextUtils.isEmpty(data)));
    }

    /**
     * doLoad true makes the next onResume parse and check the code; false only stores the text.
     */
    public void setShopCode(String shopCode, boolean doLoad) {
        this.shopCodePending = doLoad;
        this.shopCodeText = shopCode;
    }

    /**
     * On success the GroupUser from param1 is kept for startInformationConsent. A success with
     * null param1 returns without calling done, while any other outcome calls done with result and
     * param1.
     */
    public void shopCodeAdd(String shopCode, List<String> codeParts, String category, Callbacks.Callback2 done) {
        ApiClient.getInstance().doAddShop(shopCode, codeParts, category, new Callbacks.Callback3() {
            @Override
            public void onDone(int result, Object param1, Object param2) {
                if (result == 0) {
                    if (param1 == null)
                        return;

                    groupUser = (GroupUser) param1;
                    if (done == null)
                        return;
                }

                if (done == null)
                    return;

                done.onDone(result, param1);
            }
        });
    }

    /**
     * Sets the guard and shows progress before the request; the phone number is the account's
     * E.164 number, or empty when there is no account. handleShopCodeResult later hides the
     * progress through the id given to the callback.
     */
    public void shopCodeCheck(String shopCode) {

        if (checkingShopCode)
            return;

        checkingShopCode = true;
        int progressId = App.showProgress(getLifecycleActivity());

        String phoneNumber = App.getAccount() != null
                ? App.getAccount().getPhoneNumberE164() : "";

        ApiClient.getInstance()
                .shopCodeCheck(shopCode, phoneNumber, new ShopCodeCheckCallback(this, progressId));
    }

    /**
     * Shows a multi-check list titled with the label. Item clicks only refresh the list, while a
     * click reported with position -1 commits the checked items through setCheckedDepts.
     */
    public void showDepartmentListDlg(Context context, List<ListDlg.Item> data, String label) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListDlg.show(context, label + " " + getString(R.string.label_select),
                        data, 2, ListDlg.LIST_ITEM_TYPE_MULTI_CHECK, -1, 0, false);

                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position < -1) return;
                        try {
                            ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ListDlg.instance().setOnClickListener(new ListDlg.OnClickListener() {
                    @Override
                    public void onClick(int listItemPos) {
                        if (listItemPos == -1) {
                            ListDlg.DLGListAdapter adapter = ListDlg.instance().getAdapter();
                            if (adapter == null)
                                return;
                            setCheckedDepts(adapter.getItems());
                        }
                    }
                });
            }
        });

    }

    /**
     * Sorts in place by name with String.compareTo, so order is case-sensitive by character code,
     * and null or empty names sort first.
     */
    public void sortDepartmentName(List<Department> departments) {
        Collections.sort(departments, new Comparator<Department>() {
            @Override
            public int compare(Department o1, Department o2) {
                String name1 = !TextUtils.isEmpty(o1.name) ? o1.name : "";
                String name2 = !TextUtils.isEmpty(o2.name) ? o2.name : "";
                return name1.compareTo(name2);
            }
        });
    }

    /**
     * item must be non-null; its id, label, hint and data go to the edit screen, which is started
     * for a result with EditParkingCallActivity.REQ_CODE_EDIT.
     */
    public void startEditParkingCallActivity(PCSItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getLifecycleActivity(), EditParkingCallActivity.class);
                i.putExtra("_id", item.getId());
                i.putExtra("label", item.getLabel());
                i.putExtra("hint", item.getHint());
                i.putExtra("data", item.getData());
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, EditParkingCallActivity.REQ_CODE_EDIT);
            }
        });
    }

    public void startNextStepActivity(ShopCode shopCode, List<String> codeParts) {
        Intent i;
        // A department requirement takes precedence: a code needing both goes to department
        // selection, and one needing neither goes to parking service selection.
        if (shopCode.isDepartment() || shopCode.isEtc0()) {
            i = new Intent(getLifecycleActivity(), shopCode.isDepartment()
                    ? ShopSelectDepartmentActivity.class
                    : ShopInputEtc0Activity.class);
        } else {
            i = new Intent(getLifecycleActivity(), SelectParkingServiceActivity.class);
        }
        i.putExtra("group_id", shopCode.getId());
        i.putExtra("group_name", shopCode.getName());
        i.putExtra("type", shopCode.getType());
        i.putExtra("category", shopCode.getCategory());
        // codeParts must be an ArrayList for this cast, as getShopCodeParts returns.
        if (codeParts != null) {
            i.putStringArrayListExtra("code_nums", (ArrayList<String>) codeParts);
        }

        // Only non-null request_join and ui are put into the data bundle.
        Bundle shopCodeData = new Bundle();
        if (shopCode.request_join != null)
            shopCodeData.putSerializable("request_join", shopCode.request_join);
        if (shopCode.ui != null)
            shopCodeData.putSerializable("ui", shopCode.ui);
        i.putExtra("data", shopCodeData);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Calls deletedDepartment for the group before the fetch. onDepartmentsLoaded then re-reads
     * the list only on success and calls done either way.
     */
    public void syncDepartments(String oiTalkGroupId, Callbacks.Callback0 done) {
        DBManager.getInstance().deletedDepartment(oiTalkGroupId);

        ApiClient.getInstance()
                .getDepartments(oiTalkGroupId, "",
                        (result, res) -> onDepartmentsLoaded(oiTalkGroupId, done, result, res));
    }

    /**
     * done runs at once when offline, and otherwise after the group sync whatever its result.
     */
    public void syncGroups(Callbacks.Callback0 done) {
        if (!NetworkUtil.isConnected(getContext())) {
            if (done != null)
                done.onDone();
            return;
        }
        ApiManager.getInstance().doSyncGroups(new Callbacks.Callback1() {
            @Override
            public void onDone(int result) {
                if (done != null)
                    done.onDone();
            }
        });
    }

}
