/*
 * A ListView with a permanent footer holding a progress bar, which asks for more data when
 * scrolled to the end. It registers itself as its own scroll listener and forwards every scroll
 * callback to the listener stored by setOnScrollListener. A load starts only during an active
 * scroll when the last visible row reaches the total count, and the loading flag then blocks
 * further requests until onLoadMoreComplete clears it and hides the progress bar.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.brabevel.oitalk.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener scrollListener = null;
    private OnLoadMoreListener loadMoreListener = null;
    private LayoutInflater inflater = null;
    private RelativeLayout loadMoreView = null;
    private ProgressBar progressBar = null;
    private boolean loading = false;
    /**
     * Last reported scroll state; 0 is idle, and no load starts while idle.
     */
    private int scrollState;

    public CustomListView(Context context) {
        super(context);
        initView(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMoreView = (RelativeLayout) inflater.inflate(R.layout.layout_bottom_loading_view, this, false);
        progressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progressBar);
        addFooterView(loadMoreView);
        setFooterDividersEnabled(false);
        // Goes to super because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public void onLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete() {
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView l, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(l, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            // All rows, footer included, fit on screen, so nothing more is loaded and the progress
            // bar stays hidden.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Example: first visible 10, visible 8, total 18 gives 18 >= 18 and starts a load; the
            // total includes the footer row.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (!loading && loadMore && scrollState != 0) {
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 0) {
            // Redraws every visible row once scrolling comes to rest.
            view.invalidateViews();
        }
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter){
        super.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
