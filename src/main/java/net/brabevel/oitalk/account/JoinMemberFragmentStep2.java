/*
 * Second step of member joining: the user either keeps the Google account email shown by the
 * presenter or types an id and a domain. The domain comes from a spinner of presenter-supplied
 * domains or from direct input. initView wires the views, builds the two EditTextView inputs and
 * loads the presenter's stored id, domain and mode. Text changes, spinner picks, radio clicks and
 * the done button are all forwarded to the presenter, and input and selection listeners are
 * attached only between onResume and onPause. The scroll view keeps the focused input above the
 * keypad on layout changes and closes the keyboard when dragged.
 */
package net.brabevel.oitalk.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.presenter.JoinMemberContract;
import net.brabevel.oitalk.activity.base.adapter.DomainSpinnerAdapter;
import net.brabevel.oitalk.customview.CustomEditText;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

/**
 * Registered as the spinner's item listener in onResume, and as the click listener for the
 * email-type row, the cover and the done button.
 */
public class JoinMemberFragmentStep2 extends BaseFragmentV2 implements Spinner.OnItemSelectedListener {
    private JoinMemberContract.Presenter presenter;
    private NestedScrollView scrollView;
    private GestureDetectorCompat gestureDetector;
    private View radio0View;
    private View radio1View;
    private TextView emailTextView;
    private EditTextView.Builder idEditBuilder;
    private TextView atTextView;
    private EditTextView.Builder domainEditBuilder;
    private AppCompatSpinner domainSpinner;
    private FrameLayout emailCover;
    private Button doneButton;

    /**
     * Domain loaded from the presenter in initView. onItemSelected uses it once, when the last
     * (direct input) item is chosen, and then clears it to an empty string.
     */
    private String selectedDomain = "";

    /**
     * Only the id and domain inputs are considered; returns null when neither has focus or after
     * onDestroyView released the builders.
     */
    private View getFocusedView() {
        // 포커스 얻은 뷰 반환
        if (null != idEditBuilder && idEditBuilder.isFocused())
            return idEditBuilder.getView();
        else if (null != domainEditBuilder && domainEditBuilder.isFocused())
            return domainEditBuilder.getView();

        return null;
    }

    /**
     * Null before initView has run; the cast holds because initView installs a
     * DomainSpinnerAdapter.
     */
    private DomainSpinnerAdapter getDomainAdapter() {
        if (null != this.domainSpinner)
            return (DomainSpinnerAdapter) this.domainSpinner.getAdapter();
        return null;
    }

    private CustomEditText getFocusedEditText() { // 포커스 얻은 입력창 반환
        if (null != idEditBuilder && idEditBuilder.isFocused())
            return idEditBuilder.getEditText();
        else if (null != domainEditBuilder && domainEditBuilder.isFocused())
            return domainEditBuilder.getEditText();
        return null;
    }

    private String getGoogleEmail() {
        // 구글 이메일 계정 반환
        return null != this.presenter ? this.presenter.getGoogleEmail() : "";
    }

    /**
     * Returns the scroll position that brings the focused view above the keypad, or -1 when it
     * already fits. The usable space is display height minus the stored keypad height (0 if none
     * was stored). Example: display 2000 and keypad 800 give 1200; a view at distance 1500 with
     * current scroll 100 yields |1200 - 1600| = 400.
     */
    private int computeScrollOffset(View focused, int curScrollY) {
        int availableHeight = DisplayUtil.getDisplayHeight(getContext()) - PreferenceUtil.getInstance().getKeyPadHeight(0);
        int refPosY = computeDistanceToView(focused);

        if (availableHeight < refPosY)
            return Math.abs(availableHeight - (curScrollY + refPosY));
        return -1;
    }

    /**
     * Runs on every layout change of the scroll view, such as the keypad resizing it. The layout
     * bounds are ignored; only the focused input decides the scroll.
     */
    private void scrollToFocusedView(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View focused = getFocusedView();
        if (null == focused)
            return;

        int posY = computeScrollOffset(focused, null != this.scrollView ? scrollView.getScrollY() : 0);

        if (posY > -1)
            this.scrollView.scrollTo(0, posY);
    }

    /**
     * The detector watches every touch, and its return value decides whether the scroll view still
     * receives the event.
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    private void onEmailChanged(String newText) {
        if (null == this.presenter)
            return;

        String[] email = newText.split("@");
        if (1 < email.length) {
            this.idEditBuilder.setText(email[0]);
            if (null != email[1]) {
                this.domainEditBuilder.setText(email[1]);
                this.domainEditBuilder.requestFocus();
                this.domainEditBuilder.setSelection(email[1].length());
            }
        } else {
            this.presenter.onIDTextChanged(newText);
        }
    }

    /**
     * The presenter is held in a field rather than in fragment arguments, and initView reads it to
     * fill the inputs.
     */
    public static BaseFragmentV2 newInstance(JoinMemberContract.Presenter presenter) {
        JoinMemberFragmentStep2 fragment = new JoinMemberFragmentStep2();
        fragment.setPresenter(presenter);
        return fragment;
    }

    private void onDomainChanged(String newText) {
        if (null != this.presenter)
            this.presenter.onDomainTextChanged(newText);
    }

    private static void focusEditText(EditText editText) {
        editText.requestFocus();
    }

    /**
     * Consumes only the given IME action and posts the focus request so it runs after the editor
     * action finishes. Any other action returns false and keeps the default handling.
     */
    private static boolean onEditorAction(int formerID, EditText former,
                                          EditText target, TextView tv, int actionID, KeyEvent event) {
        if (actionID == formerID && null != former) {
            target.post(() -> focusEditText(former));
            return true;
        }
        return false;
    }

    /**
     * The flags select Google-email mode or manual id/domain mode, and every caller passes
     * opposite values. Email mode closes the keyboard and shows the cover over the manual inputs,
     * so tapping the cover switches back to manual mode. The adapter is toggled too, so the
     * spinner rows match the rest of the inputs. The chosen mode is reported to the presenter
     * last.
     */
    private void updateInputState(boolean emailCheck, boolean infoCheck) {
        if (null != this.radio0View) {
            this.radio0View.setSelected(emailCheck);
            this.emailTextView.setEnabled(emailCheck);
            if (emailCheck)
                SoftKeyboard.close(this.radio0View);
        }

        if (null != this.radio1View) {
            this.radio1View.setSelected(infoCheck);
            this.idEditBuilder.setEnabled(infoCheck);
            this.atTextView.setEnabled(infoCheck);
            this.domainEditBuilder.setClickable(infoCheck);
            this.domainEditBuilder.setEnabled(infoCheck);
            this.domainSpinner.setEnabled(infoCheck);
            this.domainSpinner.setClickable(infoCheck);

            if (null != getDomainAdapter()) {
                getDomainAdapter().setEnabled(infoCheck);
                getDomainAdapter().setClickable(infoCheck);
            }
        }

        if (null != this.emailCover)
            this.emailCover.setVisibility(emailCheck ? View.VISIBLE : View.GONE);

        if (null != this.presenter)
            this.presenter.setGoogleEmailChecked(emailCheck);
    }

    /**
     * With these arguments, pressing Next in the id field posts a focus request that moves focus
     * to the domain field.
     */
    private void bindEditorAction(EditText former, EditText target, int formerID) {
        if (null == former) return;
        former.setOnEditorActionListener((v, id, event) -> onEditorAction(formerID, target, former, v, id, event));
    }

    @Override
    public View initView(View rootView) {
        // 초기화
        this.scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);

        // <-- 레이아웃 변경 시 포커스 얻은 입력창으로 스크롤
        this.scrollView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollToFocusedView(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // 레이아웃 변경 시 포커스 얻은 입력창으로 스크롤 -->

        // <-- 스크롤뷰 드래깅 감지
        this.gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Closes the keyboard of whichever input has focus as soon as the user drags the
            // scroll view.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                SoftKeyboard.close(getFocusedEditText());
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        this.scrollView.setOnTouchListener((v, event) -> onScrollTouch(v, event));
        // 스크롤뷰 드래깅 감지 -->

        this.radio0View = rootView.findViewById(R.id.btn_radio0);
        this.radio1View = rootView.findViewById(R.id.btn_radio1);
        this.emailTextView = rootView.findViewById(R.id.tv_email);

        View emailContainer = rootView.findViewById(R.id.email_view);
        // Id and domain are separate inputs without clear buttons; their change callbacks feed
        // onEmailChanged and onDomainChanged.
        this.idEditBuilder = EditTextView.with(getContext())
                .setView(emailContainer.findViewById(R.id.et_id)) // EditText view
                .setClearButtonActived(false) // Disable clear button
                .setHint(getString(R.string.label_email)) // email hint
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) // Email address input type
                .setOnEditTextViewListener(this::onEmailChanged).build();


        this.atTextView = (TextView) rootView.findViewById(R.id.tv_at);
        this.domainEditBuilder = EditTextView.with(getContext())
                .setView(emailContainer.findViewById(R.id.et_domain)) // EditText view
                .setClearButtonActived(false)  // Disable clear button
                .setHint(getString(R.string.label_direct_input)) // email domain hint(direct input)
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) // Email address input type
                .setOnEditTextViewListener(this::onDomainChanged).build();
        this.domainSpinner = (AppCompatSpinner) emailContainer.findViewById(R.id.spinner);
        // Clicks here and on the cover land in onClick, which switches between the two modes.
        rootView.findViewById(R.id.v_email_type0).setOnClickListener(this);

        this.emailCover = rootView.findViewById(R.id.v_email_cover);
        this.emailCover.setOnClickListener(this);

        // 구글 계정 설정
        String accountID = getGoogleEmail();
        // accountID is empty when no presenter is set. The address is bolded inside the bulleted
        // description and also shown in the email row.
        int bulletMargin = getResources().getDimensionPixelSize(R.dimen.common_bullet_margin);
        TextView descTv = (TextView) rootView.findViewById(R.id.tv_desc);
        String desc = String.format(getString(R.string.msg_join_member_email_desc0), accountID);
        descTv.setText(Utils.getBulletSpan(getLifecycleActivity(),
                Utils.getHighlightText(getLifecycleActivity(), desc, accountID, R.color.color_text_type1, Typeface.BOLD, R.dimen.font_size_12s),
                bulletMargin, R.color.color_text_type87));
        ((TextView) rootView.findViewById(R.id.tv_desc1)).setText(Utils.getBulletSpanText(getLifecycleActivity(),
                getString(R.string.msg_join_member_email_desc2), bulletMargin, R.color.color_text_type87));
        // Done closes the keyboard and hands the rest to the presenter in onClick.
        this.doneButton = (Button) rootView.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(this);

        // 데이터 초기화
        emailTextView.setText(accountID);
        ((LinearLayout.LayoutParams) idEditBuilder.getView().getLayoutParams()).weight = 0.45f;
        ((LinearLayout.LayoutParams) ((FrameLayout) rootView.findViewById(R.id.domain_container)).getLayoutParams()).weight = 0.55f;

        // Restores the mode the presenter remembers; with no presenter, manual mode is used.
        boolean emailCheck = null != this.presenter && this.presenter.isGoogleEmailUsed();
        updateInputState(emailCheck, !emailCheck);
        this.domainSpinner.setAdapter(new DomainSpinnerAdapter(getParentActivity(),
                R.layout.base_spinner_dropdown_item, R.layout.spinner_text_chevron_dropdown_item, // spinner content layout id
                null != this.presenter ? this.presenter.getDomains() : null));
        this.selectedDomain = null != this.presenter ? this.presenter.getDomain() : "";

        // A domain the adapter cannot find (negative position) selects the last item, the
        // direct-input entry, so onItemSelected later copies selectedDomain into the domain field.
        int pos = getDomainAdapter().findPos(this.selectedDomain);
        this.domainSpinner.setSelection(0 > pos ? this.domainSpinner.getCount() - 1 : pos);

        this.idEditBuilder.setText(null != this.presenter ? this.presenter.getId() : "");

        bindEditorAction(this.idEditBuilder.getEditText(), this.domainEditBuilder.getEditText(), EditorInfo.IME_ACTION_NEXT);

        return rootView;
    }

    /**
     * Unknown view ids fall through to the base class handler.
     */
    @Override
    public void onClick(View view) {
        // 버튼 클릭 이벤트
        switch (view.getId()) {
            case R.id.v_email_type0:
                updateInputState(true, false);
                break;
            case R.id.v_email_cover:
                updateInputState(false, true);
                break;
            case R.id.btn_done: // 완료버튼 클릭
                SoftKeyboard.close(view);
                if (null != this.presenter)
                    this.presenter.clickDone();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_join_member_step2, container, false));
    }

    /**
     * Dropping the builders makes later callbacks, such as onItemSelected or the focus lookups,
     * return early once the views are gone.
     */
    @Override
    public void onDestroyView() {
        this.idEditBuilder = null;
        this.domainEditBuilder = null;
        super.onDestroyView();
    }

    /**
     * Picking a listed domain writes it into the domain field. Picking the last item writes the
     * stored domain only the first time; after that, direct input starts empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (null == this.presenter || null == getDomainAdapter() || null == this.domainEditBuilder)
            return;

        // 도메인 선택 시 입력창에 반영 (마지막 항목은 직접 입력)
        if ((getDomainAdapter().getCount() - 1) == position)
            this.domainEditBuilder.setText(this.selectedDomain);
        else
            this.domainEditBuilder.setText(getDomainAdapter().getItem(position));
        this.selectedDomain = "";
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Detaching the spinner and text listeners here, and reattaching them in onResume, stops
     * callbacks from reaching the presenter while the fragment is paused.
     */
    @Override
    public void onPause() {
        // 라이프 사이클 설정(1)
        if (null != this.domainSpinner)
            this.domainSpinner.setOnItemSelectedListener(null);
        if (null != this.idEditBuilder)
            this.idEditBuilder.removeTextChangedListener();
        if (null != this.domainEditBuilder)
            this.domainEditBuilder.removeTextChangedListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        // 라이프 사이클 설정(2)
        super.onResume();
        if (null != this.domainSpinner)
            this.domainSpinner.setOnItemSelectedListener(this);
        if (null != this.idEditBuilder)
            this.idEditBuilder.addTextChangedListener();
        if (null != this.domainEditBuilder)
            this.domainEditBuilder.addTextChangedListener();
    }

    /**
     * Changes only the domain input's clickable state, and does nothing after onDestroyView.
     */
    public void setDomainClickable(boolean focused) {
        if (null == this.domainEditBuilder)
            return;
        this.domainEditBuilder.setClickable(focused);
    }

    public void setPresenter(JoinMemberContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void updateDomain(String domain, boolean focused) {
        if (null == this.domainEditBuilder)
            return;
        this.domainEditBuilder.setClickable(focused);
    }
}
