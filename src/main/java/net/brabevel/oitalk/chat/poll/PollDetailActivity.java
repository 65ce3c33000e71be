/*
 * Shows the detail rows of a poll and passes what the user does to a presenter, acting as the View
 * half of PollDetailContract. onCreate inflates the layout and builds the RecyclerView, its
 * adapter and the point animation. It then creates the presenter and either starts it from the
 * launching Intent or restores it from the saved Bundle. The presenter sends rows back through
 * initUi, updateUi and showPollDoComplete, and asks for dialogs, progress and other screens.
 * Dialog buttons and activity results are routed back to the presenter, and leaving the screen
 * first offers the presenter's next poll, if it has one.
 */
package net.brabevel.oitalk.chat.poll;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.kmc.KMCAuthActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.NextPoll;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.chat.poll.data.PollDetailItem;
import net.brabevel.oitalk.chat.poll.data.PollDetailModel;
import net.brabevel.oitalk.chat.poll.presenter.PollDetailContract;
import net.brabevel.oitalk.chat.poll.presenter.PollDetailPresenter;
import net.brabevel.oitalk.customview.point.PointAniBuilder;
import net.brabevel.oitalk.customview.point.PointAniView;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.imageviewer.ImageViewerActivity;
import net.brabevel.oitalk.imageviewer.NotiTalkImageViewerActivity;
import net.brabevel.oitalk.setting.GuideActivity;
import net.brabevel.oitalk.webview.Params;

public class PollDetailActivity extends BasePermissionActivityV2 implements PollDetailContract.View{

    private RecyclerView recyclerView;
    private PollDetailAdapter adapter;
    /**
     * Set in onCreate and cleared in onDestroy, so every callback checks it for null before
     * calling it.
     */
    private PollDetailContract.Presenter presenter;
    /**
     * Built in initView; onPause, onResume and onDestroy forward the activity lifecycle to it, and
     * initUi shows it with a background path.
     */
    private PointAniView.Builder pointAniBuilder;


    /**
     * Lays the rows out vertically with a drawable divider between them. Change animations are
     * turned off, so a row that changes after setItems redraws in place without the default
     * cross-fade.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        final Drawable orm_itemdecorator = ContextCompat.getDrawable(recyclerView.getContext(),
                R.drawable.list_divider_item_decorator);
        LinearLayoutManager manager_res_bodyList = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        manager_res_bodyList.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(manager_res_bodyList);
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(orm_itemdecorator));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Binds the point animation to the R.id.v_point view. Its errors go through showErrorBox, and
     * its save-result and tutorial events open other screens. The save result also passes whether
     * the point-read guide has not been seen yet; onSave does nothing.
     */
    private PointAniView.Builder createPointAniBuilder() {

        PointAniView.Builder pointAniBuilder = PointAniView.with(this).setView(findViewById(R.id.v_point))
                .setTag("vdv").setListener(new PointAniBuilder.OnPointListener() {
                    @Override
                    public void onSave(String ptnr, String postCd, int store_idx) {

                    }

                    @Override
                    public void onError(int errCode, boolean isChange) {
                        showErrorBox(errCode);
                    }

                    @Override
                    public void onShowPointSaveResult(String ptnr_cd, String tel_no, int AddMemberPointType, int AddPointValue) {
                        startPointSaveResultActivity(ptnr_cd, tel_no, AddMemberPointType, AddPointValue, !PreferenceUtil.getInstance().isPointReadGuide());
                    }

                    @Override
                    public void onShowTutorial(int stg) {
                        startPointGuide01Activity(stg);
                    }
                }).build();

        return pointAniBuilder;
    }

    /**
     * Only the positive button continues the vote; any other button just closes the confirmation.
     */
    private void onContinueVotingResult(int which) {

        if (this.presenter != null && DialogInterface.BUTTON_POSITIVE == which) {
            this.presenter.clickContinueVoting();
        }
    }

    /**
     * This handler and the similar ones below ignore which button closed the box and leave through
     * onBackPressed, so a pending next poll is offered before the screen closes.
     */
    private void onVoteClosedDismiss(int which) {
        onBackPressed();
    }

    private void onWritePermissionDismiss(int which) {
        onBackPressed();
    }

    private void onCanNotVoteDismiss(int which) {
        onBackPressed();
    }

    private void onVoteByFamilyDismiss(int which) {
        onBackPressed();
    }

    private void onVoteByOtherPhoneDismiss(int which) {
        onBackPressed();
    }

    private void onOfflineVoteByFamilyDismiss(int which) {
        onBackPressed();
    }

    private void onOfflineVoteExistsDismiss(int which) {
        onBackPressed();
    }

    /**
     * The positive button asks the presenter to load the next poll. Any other button calls finish
     * directly rather than onBackPressed, so the same next-poll prompt is not shown again.
     */
    private void onNextPollResult(int which) {

        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (this.presenter != null) {
                this.presenter.refreshNextPoll();
            }
        } else {
            finish();
        }
    }
    /**
     * Called after a vote completes. With no next poll nothing more happens and the screen stays
     * open on the updated rows.
     */
    private void onPollCompleteDismiss(NextPoll next_poll, int which) {

        if (next_poll == null) {
            return;
        }

        showNextPoll(next_poll);
    }

    /**
     * Only the positive button starts certification through the presenter; cancel leaves things as
     * they were.
     */
    private void onCertConfirmed(int which) {

        if (this.presenter != null && DialogInterface.BUTTON_POSITIVE == which) {
            this.presenter.clickCert();
        }
    }

    private void initView() {
        this.recyclerView = findViewById(R.id.rv_list);

        // Each callback forwards to the presenter only while it exists. A plain row click is
        // ignored.
        this.adapter = new PollDetailAdapter(this, new OnPollDetailRecyclerItemClickListener() {
            @Override
            public void onItemClicked(int position) {

            }

            @Override
            public void clickPhotoAttach(String att_url) {

                if (null == presenter) {
                    return;
                }
                presenter.clickPhotoAttach(att_url);
            }

            @Override
            public void clickChecked(String item_id) {
                if ( presenter != null ) {
                    presenter.clickCheckedPollItem(item_id);
                }
            }

            @Override
            public void clickPolls() {
                if ( presenter != null ) {
                    presenter.clickPolls();
                }
            }

            @Override
            public void clickImage(String image_url) {
                if ( presenter != null ) {
                    presenter.clickImage(image_url);
                }
            }

        });

        // Must come before setupRecyclerView attaches the adapter, because RecyclerView rejects a
        // change to stable ids once the adapter has observers. The ids come from
        // PollDetailAdapter.getItemId.
        this.adapter.setHasStableIds(true);
        setupRecyclerView(this.recyclerView, this.adapter);

        this.pointAniBuilder = createPointAniBuilder();
    }

    @Override
    public void updateUi(List<PollDetailItem> items) {

        if ( this.adapter != null ) {
            this.adapter.setItems(items);
        }
    }

    /**
     * First fill of the screen: sets the rows, then shows the point animation with the given
     * background path.
     */
    @Override
    public void initUi(List<PollDetailItem> items, String bg_path) {

        if ( this.adapter != null ) {
            this.adapter.setItems(items);
        }

        if ( this.pointAniBuilder != null ) {
            this.pointAniBuilder.show(bg_path);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, @Nullable Intent data) {

        switch ( reqCode ) {
            // When the point-save screen returns OK, the guide page opens with the returned "url"
            // extra, but only if that extra is non-empty.
            case REQ_CODE_POINT_SAVE_RESULT:
                if ( RESULT_OK == resultCode ) {
                    String url = data.getStringExtra("url");
                    if( !Utils.isEmpty(url) ) {
                        startGuideActivity(url);
                    }
                }
                break;

                // 중계사 인증 요청
            case REQ_CODE_CERT:
                // The presenter resumes its flow only after certification returns OK; a cancelled
                // certification leaves the screen as it was.
                if ( this.presenter != null && RESULT_OK == resultCode ) {
                    this.presenter.resultCert();
                }
                break;

            // The tutorial result is consumed here with no action, so it never reaches the base
            // class.
            case REQ_CODE_POINT_TUTORIAL:
                break;

            default:
                // Request codes not handled here go to the base activity.
                super.onActivityResult(reqCode, resultCode, data);
                break;
        }
    }

    /**
     * While the presenter holds a next poll, back shows the next-poll prompt instead of leaving.
     * Its cancel button then calls finish, and its positive button loads that poll. Every back
     * press repeats this until the presenter returns null.
     */
    @Override
    public void onBackPressed() {
        NextPoll next_poll = null;

        if (this.presenter != null) {
            next_poll = this.presenter.getNextPoll();
        }

        if (next_poll == null) {
            super.onBackPressed();
            return;
        }

        showNextPoll(next_poll);
    }

    @Override
    public void onClickNavi() {
        // The navigation button follows the same path as the system back button.
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme is set before super.onCreate so it applies to the window created there.
        setTheme(R.style.PollDetailTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poll_detail);

        // Runs before the presenter exists, so the adapter and point animation are ready when the
        // presenter first calls initUi.
        this.initView();

        setPresenter(new PollDetailPresenter(this, new PollDetailModel(this)));

        // A fresh launch reads the Intent. A recreated activity instead restores from the Bundle
        // the presenter filled in onSaveInstanceState.
        if (null == savedInstanceState) {
            this.presenter.onStart(getIntent());
        } else {
            this.presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {

        if (this.pointAniBuilder != null) {
            this.pointAniBuilder.onDestroy();
        }
        if ( this.presenter != null ) {
            this.presenter.onDestroy();
            // Cleared so that dialog or adapter callbacks arriving after destruction do nothing.
            this.presenter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if ( this.pointAniBuilder != null ) {
            this.pointAniBuilder.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set again on every resume rather than once in onCreate.
        setTitle(getString(R.string.label_talk_poll), "");

        if ( this.pointAniBuilder != null ) {
            this.pointAniBuilder.onResume();
        }
    }

    @Override
    public void onReturnedToForeground() {

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        if ( this.presenter != null ) {
            // The presenter writes its own state into the same Bundle, after the base class has
            // written its state.
            this.presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void setPresenter(PollDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConfirmVoting() {
        // OK/Cancel box warning that the vote cannot be changed later; the chosen button goes to
        // onContinueVotingResult.
        MessageBox.with(this).setMessage(getString(R.string.msg_confirm_no_revoting))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_voting))
                .setOnDismissListener((int which) -> onContinueVotingResult(which)).show();
    }

    /**
     * Maps an error code to a message. Most codes set msg and fall through to a plain message box,
     * leaving the screen open. Codes that build their own box return early, and closing that box
     * leaves through onBackPressed. A code with no case leaves msg empty, so nothing is shown.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void showErrorBox(int errCode, String... args) {
        String msg = "";

        switch (errCode) {
            case -61:
                msg = getString(R.string.err_msg_need_cert_by_telecom);
                break;

            case -55:
                msg = getString(R.string.err_msg_not_start_of_the_vote);
                break;

            case -57:
                msg = getString(R.string.err_msg_exists_end_dt_of_poll);
                break;

            case -58:
                msg = getString(R.string.err_msg_no_retries_poll);
                break;

            case -59:
                msg = getString(R.string.err_msg_poll_deadline);
                break;

            case -62:
                msg = getString(R.string.err_msg_mismatch_phoneno_of_cert);
                break;

            case -72:
                msg = getString(R.string.err_msg_cannot_del_yourself);
                break;

            case -56:
                msg = getString(R.string.err_msg_vote_closed);
                break;

            case -100082:
                msg = getString(R.string.alert_no_selection_comment);
                break;

            case -100083:
                // Formats with args[2], so callers must pass at least three args for this code.
                msg = String.format(getString(R.string.err_msg_not_enough_select_max_num), args[2]);
                break;

            case -100084:

                // Uses args[0] and args[1]. If args[1] is empty, the contact-administrator text is
                // formatted with args[0]; otherwise args[1] is used as given. Either way it
                // follows the vote-closed text after a blank line.
                msg = new StringBuilder().append(getString(R.string.err_msg_vote_closed))
                        .append("\n\n")
                        .append(Utils.isEmpty(args[1]) ? String.format(getString(R.string.msg_contact_administrator_voting_result), args[0]) : args[1]).toString();

                MessageBox.with(this).setMessage(msg)
                        .setOnDismissListener(this::onVoteClosedDismiss).show();
                return;

            case -60:

                MessageBox.with(this).setMessage(getString(R.string.err_msg_can_not_vote))
                        .setOnDismissListener(this::onCanNotVoteDismiss).show();
                return;

            case -81:

                MessageBox.with(this).setMessage(getString(R.string.err_msg_already_exists_offline_vote))
                    .setOnDismissListener(this::onOfflineVoteExistsDismiss).show();
                return;

            case -80:

                MessageBox.with(this).setMessage(getString(R.string.err_msg_exists_offline_vote_by_family))
                        .setOnDismissListener(this::onOfflineVoteByFamilyDismiss).show();
                return;

            case -74:

                MessageBox.with(this).setMessage(getString(R.string.err_msg_exists_vote_by_other_my_phone))
                        .setOnDismissListener(this::onVoteByOtherPhoneDismiss).show();
                return;

            case -73:

                MessageBox.with(this).setMessage(getString(R.string.err_msg_exists_vote_by_family))
                        .setOnDismissListener(this::onVoteByFamilyDismiss).show();
                return;

            case -8:

                MessageBox.with(this).setMessage(getString(R.string.fail_write_permission))
                        .setOnDismissListener(this::onWritePermissionDismiss).show();
                return;

            case -2204:
                msg = getString(R.string.msg_not_enough_point);
                break;

            case -2200:
                msg = getString(R.string.msg_exists_point);
                break;
        }

        // Reached with an empty msg only for codes without a case.
        if ( Utils.isEmpty(msg) ) {
            return;
        }

        showMessageBox(msg);
    }

    @Override
    public void showErrorToast(int errCode) {

    }

    @Override
    public void showNextPoll(NextPoll next_poll) {
        // Puts the next poll's subject into the prompt, so next_poll must not be null here. The
        // button pressed goes to onNextPollResult.
        MessageBox.with(this).setMessage(String.format(getString(R.string.msg_popup_next_poll), next_poll.subject))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setPositiveButton(getString(R.string.label_voting))
                .setNagativeButton(getString(R.string.label_cancel))
                .setOnDismissListener((int which) -> onNextPollResult(which)).show();
    }

    @Override
    public void showPollDoComplete(List<PollDetailItem> items, NextPoll next_poll) {

        if (this.adapter != null) {
            this.adapter.setItems(items);
        }

        // The dialog is shown after the rows are replaced, so the finished vote is visible behind
        // it. The lambda captures next_poll for when the box closes.
        MessageBox.with(this).setMessage(getString(R.string.msg_vote_complete))
                .setButtonType(BaseDialog.BTNType.OK)
                .setOnDismissListener(((int which) -> onPollCompleteDismiss(next_poll, which))).show();
    }

    @Override
    public void shwoConfirmRequestCertificate() {
        // The chosen button goes to onCertConfirmed, which starts certification only on the
        // positive button.
        MessageBox.with(this).setMessage(getString(R.string.msg_confirm_require_auth))
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setOnDismissListener((int which) -> onCertConfirmed(which)).show();
    }

    @Override
    public void startGuideActivity(String url) {
        Intent intent = new Intent(this, GuideActivity.class);
        // The guide screen receives the url inside a Params object under the "params" extra.
        Params params = new Params();
        params.url = url;
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void startImageViewerActivity(PollItem item) {
        // An item without a file opens nothing.
        if ( item == null || item.file == null ) {
            return;
        }

        ArrayList<String> imgUrls = new ArrayList<>();
        ArrayList<String> thumbUrls = new ArrayList<>();

        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra("title", item.value);

        // Each list holds at most one entry, and its extra is added only when the URL is
        // non-empty. The viewer can therefore receive the title with no images.
        if ( !Utils.isEmpty(item.file.url) ) {
            imgUrls.add(item.file.url);
            intent.putStringArrayListExtra("images", imgUrls);
        }

        if ( !TextUtils.isEmpty(item.file.thumb_url) ) {
            thumbUrls.add(item.file.thumb_url);
            intent.putStringArrayListExtra("thumb_urls", thumbUrls);
        }

        // The two flags are separate bits, so adding them gives the same value as OR-ing them.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startKMCAuthActivity() {
        Intent intent = new Intent(this, KMCAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The result comes back under REQ_CODE_CERT and is handled in onActivityResult.
        startActivityForResult(intent, REQ_CODE_CERT);
    }

    @Override
    public void startPhotoDetailViewerActivity(String poll_id, String photo_id) {
        Intent intent = new Intent(this, NotiTalkImageViewerActivity.class);
        intent.putExtra("poll_id", poll_id);
        intent.putExtra("file_id", photo_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void startProgress() {
        if ( this.presenter == null ) {
            return;
        }

        // The presenter keeps the id returned by showProgress; stopProgress resets it to -1 after
        // hiding the indicator.
        this.presenter.setProgressId(showProgress("", true, false));
    }

    @Override
    public void stopProgress(int nonOption) {
        // Same as the two-argument form with no completion callback.
        stopProgress(nonOption, null);
    }

    @Override
    public void stopProgress(int nonOption, Callbacks.Callback0 cb) {
        this.hideProgress(nonOption, cb);

        if ( this.presenter != null ) {
            this.presenter.setProgressId(-1);
        }
    }
}
