/*
 * Shows the emails found for the user and returns the one confirmed with the OK button. onCreate
 * builds the list, then creates the presenter and either starts it from the launching intent or
 * restores it from saved state. The presenter pushes the emails through updateList and, on OK,
 * calls setResult with the selected email and the transaction id. The list draws a drawable
 * divider and adds an extra gap below its last row.
 */
package net.brabevel.oitalk.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.adapter.FindEmailResultAdapter;
import net.brabevel.oitalk.account.data.FindEmailResultModel;
import net.brabevel.oitalk.account.presenter.FindEmailResultContract;
import net.brabevel.oitalk.account.presenter.FindEmailResultPresenter;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Email;

public class FindEmailResultActivity extends BasePermissionActivityV2 implements FindEmailResultContract.View {
    private FindEmailResultContract.Presenter presenter = null;
    private RecyclerView resultList = null;
    private FindEmailResultAdapter resultAdapter = null;

    /**
     * Item taps are sent here but have no effect on this screen.
     */
    private static void onItemClick(int position){}

    private void initView(){
        resultList = findViewById(R.id.rv_list);
        resultAdapter = new FindEmailResultAdapter(this, position -> onItemClick(position));
        setupList(resultList, resultAdapter);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void setupList(@NonNull RecyclerView list, @NonNull BaseRecyclerViewAdapter adapter){
        // Vertical list with item prefetch, the shared divider drawable and the last-item gap
        // decoration, where true asks the divider base for a gap above the first item.
        Drawable drawable = ContextCompat.getDrawable(list.getContext(), R.drawable.list_divider_item_decorator);
        LinearLayoutManager lm = new LinearLayoutManager(list.getContext(), LinearLayoutManager.VERTICAL, false);
        lm.setItemPrefetchEnabled(true);
        list.setLayoutManager(lm);
        list.addItemDecoration(new LastItemGapDecoration(drawable, true));
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btn_ok:
                // OK sends the selection step to the presenter, which answers through setResult.
                if(presenter != null) presenter.clickOk();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.FindEmailResultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_email_result);

        initView();
        setPresenter(new FindEmailResultPresenter(this, new FindEmailResultModel(this)));
        if(savedInstanceState == null){
            // A null bundle means a fresh launch and reads the intent; otherwise the presenter
            // reloads its saved state.
            presenter.onStart(getIntent());
        }
        else{
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) presenter.onDestroy();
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
        setTitle(getString(R.string.label_id_find_completed), "");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter != null) presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(FindEmailResultContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResult(String selectedEmail, String thinkCallTid) {
        Intent data = new Intent();
        data.putExtra("email", selectedEmail);
        // tran_id is added only when it is not empty, while "email" is always set.
        if(!Utils.isEmpty(thinkCallTid)){
            data.putExtra("tran_id", thinkCallTid);
        }
        setResult(Activity.RESULT_OK, data);
        // Because the find screen forwarded its result, this result reaches that screen's caller,
        // not the find screen.
        finish();
    }

    @Override
    public void showErrorBox(int errorCode, String... args) {

    }

    @Override
    public void showErrorToast(int errorCode) {

    }

    @Override
    public void startProgress() {
        if(presenter == null) return;
        // The presenter keeps the progress id so it can close the dialog later; stopProgress
        // resets it to -1.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 cb) {
        if(presenter != null){
            presenter.setProgressId(-1);
        }
        hideProgress(progressId, cb);
    }

    @Override
    public void updateList(List<Email> emailList) {
        if(resultAdapter == null) return;
        // Passes the whole list to the adapter; updates before initView are dropped.
        resultAdapter.setItems(emailList);
    }


    /**
     * Inner, non-static class so it can read the activity's resources for the gap size.
     */
    private class LastItemGapDecoration extends DrawableDividerItemDecorator{
        public LastItemGapDecoration(Drawable divider, boolean setFirstItemGap) {
            super(divider, setFirstItemGap);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the adapter's last position gets the gap: with 3 items, position 2 gets it. Its
            // bottom offset from the divider base is replaced by the gap.
            int count = parent.getAdapter().getItemCount();
            if(parent.getChildAdapterPosition(view) == (count - 1)){
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.find_email_result_item_gap);
            }
        }
    }
}
