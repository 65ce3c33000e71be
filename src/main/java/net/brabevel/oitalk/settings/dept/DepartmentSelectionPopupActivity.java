/*
 * Modal popup listing departments, driven by a presenter that receives item selections and the OK
 * press, supplies the list through initUi, and returns chosen ids through setResult. The popup
 * stays hidden until a non-empty list arrives. Four chained animations then fade the root in while
 * the container slides up, and on close slide the container down while the root fades out,
 * finishing the activity at the end. Selected ids go back as a "dept_ids" string-list extra, and
 * presenter state is saved and restored across recreation instead of restarting from the intent.
 */
package net.brabevel.oitalk.settings.dept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.settings.dept.adapter.DepartmentSelectionPopupAdapter;
import net.brabevel.oitalk.settings.dept.adapter.vh.OnDepartmentSelectionRecyclerItemClickListener;
import net.brabevel.oitalk.settings.dept.model.DepartmentSelectionPopupModel;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentSelectionPopupContract;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentSelectionPopupPresenter;

public class DepartmentSelectionPopupActivity extends BasePermissionActivityV2 implements DepartmentSelectionPopupContract.View
{
    private DepartmentSelectionPopupContract.Presenter presenter;
    private ConstraintLayout rootView;
    private LinearLayout popupContainer;
    private RecyclerView deptList;
    private DepartmentSelectionPopupAdapter adapter;

    /**
     * Indices 0 and 1 are the show pair (container, root) and 2 and 3 the hide pair.
     * initAnimations links them so starting 1 starts 0, starting 2 starts 3, and the end of 3
     * finishes the activity.
     */
    private Animation[] animations = new Animation[4];

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Member Function
    ///////////////////////////////////////////////////////////////////////////////////////////
    private void initView()
    {
        rootView = findViewById(R.id.v_root);
        // The root stays GONE until initUi gets items. showPopup treats VISIBLE as already shown,
        // and hide finishes at once while the root is hidden.
        rootView.setVisibility(View.GONE);

        popupContainer = findViewById(R.id.popup_container);

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        deptList = findViewById(R.id.rv_list);
        adapter = new DepartmentSelectionPopupAdapter(this, new OnDepartmentSelectionRecyclerItemClickListener()
        {
            @Override
            public void onItemClicked(int position) { }

            @Override
            public void onItemSelected(String deptId)
            {
                // Selections made after the presenter is gone are ignored.
                if( presenter == null )
                    return;

                presenter.clickItem(deptId);
            }
        });
        adapter.setHasStableIds(true);

        setupRecyclerView(deptList,adapter);
        initAnimations();
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter)
    {
        RecyclerView.LayoutManager manager = new LinearLayoutManager(recyclerView.getContext(),RecyclerView.VERTICAL,false);
        manager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void initAnimations()
    {
        animations[0] = AnimationUtils.loadAnimation(this, R.anim.up_anim);
        animations[1] = AnimationUtils.loadAnimation(this,R.anim.anim_oicall_time_alpha_show);
        animations[2] = AnimationUtils.loadAnimation(this, R.anim.down_anim);
        animations[3] = AnimationUtils.loadAnimation(this,R.anim.anim_oicall_time_alpha_hide);

        // The container's slide-up starts together with the root's fade-in, so the popup enters as
        // one motion.
        animations[1].setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                applyVisibility(popupContainer,true,animations[0]);
            }

            @Override
            public void onAnimationEnd(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        animations[2].setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The root is set visible again only so its fade-out animation can run. The
                // container goes GONE once its slide-down ends.
                applyVisibility(rootView,true,animations[3]);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                applyVisibility(popupContainer,false,null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        animations[3].setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The root is hidden and the activity finished only after the fade-out ends, so a
                // close always plays through before the screen leaves.
                applyVisibility(rootView,false,null);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Visibility is applied first and the animation started afterwards. A null animation makes the
     * change instant.
     */
    private void applyVisibility(View view, boolean visible, Animation animation)
    {
        if( view == null )
            return;

        view.setVisibility(visible ? View.VISIBLE : View.GONE);

        if( animation == null )
            return;

        view.startAnimation(animation);
    }

    private void showPopup()
    {
        // A second initUi with items only refreshes the adapter. The animation is not restarted
        // while the root is already visible.
        if( rootView == null || rootView.getVisibility() == View.VISIBLE )
            return;

        applyVisibility(rootView,true,animations[1]);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Every finish, including the one at the end of the hide chain, leaves with the down_anim
        // transition.
        overridePendingTransition(0,R.anim.down_anim);
    }

    public void hide()
    {
        if( popupContainer == null )
            return;

        // An animation in a hidden root never runs, so finish at once.
        if( rootView.getVisibility() != View.VISIBLE )
        {
            finish();
            return;
        }

        // Finishing happens in the end callback of animations[3], started through the listener on
        // this slide-down.
        popupContainer.startAnimation(animations[2]);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Override Function
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void initUi(List<Department> items)
    {
        // A null or empty list leaves the adapter untouched and the popup hidden.
        boolean isEmpty = items == null || items.isEmpty();

        if( !isEmpty )
            adapter.setItems(items);

        if( !isEmpty )
            showPopup();
    }

    @Override
    public void onBackPressed()
    {
        // Back animates the popup out instead of closing at once.
        hide();
    }

    @Override
    public void onClick(View v)
    {
        // The activity itself is the click listener for close and OK. Other ids go to the base
        // class.
        switch( v.getId() )
        {
            case R.id.btn_close:
                hide();
                break;

            case R.id.btn_ok:
                if( presenter != null )
                    presenter.clickOk();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_department_selection_popup);
        initView();

        setPresenter(new DepartmentSelectionPopupPresenter(this,new DepartmentSelectionPopupModel(this)));
        // A fresh launch reads its input from the intent, and a recreated one restores the
        // presenter from the saved bundle instead.
        if( savedInstanceState == null )
            presenter.onStart(getIntent());
        else
            presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if( presenter != null )
            presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setPresenter(DepartmentSelectionPopupContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void setResult(List<String> selectedList)
    {
        // RESULT_OK is set even when nothing is selected; the extra is then left out. The list is
        // cast to ArrayList, so it has to be one.
        Intent intent = new Intent();
        if( selectedList != null && !selectedList.isEmpty() )
            intent.putStringArrayListExtra("dept_ids",(ArrayList<String>) selectedList);

        setResult(RESULT_OK,intent);
        hide();
    }

    @Override
    public void showErrorBox(int errorCode, String... messages)
    {
        // Only code -100072 is shown. A blank first message is replaced by the group label before
        // formatting.
        if( errorCode == -100072 )
        {
            showMessageBox(String.format(getString(R.string.warning_msg_only_one_selected),
                    isEmptyText(messages[0]) ? getString(R.string.label_group) : messages[0]));
        }
    }

    @Override
    public void showErrorToast(int errorCode)
    {
    }

    @Override
    public void startProgress()
    {
        if( presenter == null )
            return;

        // The id is kept on the presenter so the matching stopProgress can hide this indicator.
        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId)
    {
        stopProgress(progressId,null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback)
    {
        hideProgress(progressId,callback);
        // Resetting to -1 leaves the presenter with no running progress id.
        if( presenter != null )
            presenter.setProgressId(-1);
    }
}
