/*
 * Screen that lists Group rows for the representative call setting and works as the view half of a
 * view–presenter pair. onCreate builds the list, then creates the presenter with its model and
 * passes it the launch Intent; the presenter sends groups back through updateUi. Row taps and the
 * action-bar text button go to the presenter, and the done box's positive button saves and closes
 * the screen. onDestroy nulls the presenter, so every callback checks it first.
 */
package net.brabevel.oitalk.settings.oicall;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.oicall.adapter.OicallListAdapter;
import net.brabevel.oitalk.settings.oicall.model.RepresentativeOicallSettingsListModel;
import net.brabevel.oitalk.settings.oicall.presenter.RepresentativeOicallSettingsListContract;
import net.brabevel.oitalk.settings.oicall.presenter.RepresentativeOicallSettingsListPresenter;

public class RepresentativeOicallSettingsListActivity extends BasePermissionActivityV2 implements RepresentativeOicallSettingsListContract.View {
    private OicallListAdapter listAdapter;
    private RepresentativeOicallSettingsListContract.Presenter presenter;

    private void initView() {
        listAdapter = new OicallListAdapter(this, position -> handleItemClick(position), GlideApp.with(this), true);
        // Stable ids must be turned on before the adapter is attached, because RecyclerView
        // rejects the change once the adapter has observers; setUpRecyclerView attaches it next.
        listAdapter.setHasStableIds(true);

        setUpRecyclerView((RecyclerView) findViewById(R.id.rv_list), listAdapter);
    }

    private void setUpRecyclerView(@NonNull RecyclerView listView, @NonNull OicallListAdapter listAdapter) {
        Drawable divider = ContextCompat.getDrawable(listView.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(listView.getContext(), RecyclerView.VERTICAL, false);

        // Prefetch lets the layout manager bind the next rows in idle frame time while the list
        // scrolls.
        lm.setItemPrefetchEnabled(true);

        listView.setLayoutManager(lm);
        listView.addItemDecoration(new DrawableDividerItemDecorator(divider));
        listView.setHasFixedSize(true);
        listView.setAdapter(listAdapter);

        // Turning off change animations stops rows from cross-fading when an item is updated in
        // place; the cast expects the animator to extend SimpleItemAnimator, as the default one
        // does.
        if (listView.getItemAnimator() != null) {
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private void handleItemClick(int position) {
        // NO_POSITION means the tapped holder no longer maps to an adapter row, so there is no
        // group to look up.
        if (position == RecyclerView.NO_POSITION) return;
        if (presenter != null) presenter.clickItem(listAdapter.getItem(position)._id);
    }

    private void onSettingsClicked(View view) {
        if (presenter != null) presenter.clickSettings();
    }

    private void onDoneBoxDismissed(int buttonId) {
        // Only the positive button saves and closes the screen; any other dismissal leaves it open
        // with nothing saved.
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            if (presenter != null) presenter.clickSave();

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(R.style.RepresentativeOicallSettingsListTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_representative_oicall_settings_list);

        // The views and adapter exist before the presenter starts, so an early updateUi finds
        // listAdapter ready.
        initView();

        setPresenter(new RepresentativeOicallSettingsListPresenter(this, new RepresentativeOicallSettingsListModel(this)));
        presenter.onStart(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter through a local copy, then nulls the field, so dialog or click
        // callbacks that arrive after destruction skip it.
        BasePresenter basePresenter = presenter;
        if (basePresenter != null) basePresenter.onDestroy();
        presenter = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(getString(R.string.label_representative_oicall));
    }

    @Override
    protected void setActionBarActionMenu(View thisActionMenu) {
        if (thisActionMenu != null && thisActionMenu instanceof FrameLayout) {
            thisActionMenu.setVisibility(View.VISIBLE);

            FrameLayout mainActionMenu = (FrameLayout) thisActionMenu;
            LayoutInflater inflater = LayoutInflater.from(thisActionMenu.getContext());
            // Inflated with no parent, so the root's layout_ attributes are dropped and addView
            // applies the FrameLayout's default params.
            View v = inflater.inflate(R.layout.layout_main_action_menu, null);

            mainActionMenu.addView(v);

            FrameLayout btnText = v.findViewById(R.id.btn_text);

            btnText.setVisibility(View.VISIBLE);

            btnText.setOnClickListener(view -> onSettingsClicked(view));
        }
    }

    @Override
    public void setPresenter(RepresentativeOicallSettingsListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateUi(List<Group> groups) {
        if (listAdapter != null) listAdapter.setItems(groups);
    }

    @Override
    public void showErrorToast(int errorCode) { }

    @Override
    public void showErrorBox(int errorCode, String... args) { }

    @Override
    public void showOicallSettingsDoneBox(String msg) {
        // A box with only an OK button; its dismissal goes to onDoneBoxDismissed, which decides
        // whether to save.
        MessageBox.with(this)
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(msg)
                .setOnDismissListener(buttonId -> onDoneBoxDismissed(buttonId))
                .show();
    }

    @Override
    public void startProgress() {
        BasePresenter basePresenter = presenter;
        // The progress handle is stored on the presenter so it can pass it back to stopProgress
        // later.
        if (basePresenter != null) basePresenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback) {
        hideProgress(progressId, callback);

        BasePresenter basePresenter = presenter;
        // Resets the stored handle to -1 after hiding, so the presenter no longer holds a finished
        // progress id.
        if (basePresenter != null) basePresenter.setProgressId(-1);
    }
}
