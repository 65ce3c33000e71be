/*
 * Fires onLoadMore once when the last visible item comes within visibleThreshold positions of the
 * end, then stays quiet until onLoadingCompleted or init clears the loading flag. Each scroll
 * re-reads the item count and visible positions through a RecyclerViewPositionHelper, and
 * scroll-state changes go to the abstract one-argument callback.
 */
package net.brabevel.oitalk.customview.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	public static String TAG = "EndlessScrollListener";

    private int previousTotalItemCount = 0;
    private boolean loading = false;
    private int visibleThreshold = 1;
    private int currentPage = 1;

    int totalItemCount;
    int lastVisibleItem;
    int firstVisibleItem;
    int visibleItemCount;
    RecyclerViewPositionHelper positionHelper;

	
	public void init() {
        loading = false;
        totalItemCount = lastVisibleItem = previousTotalItemCount = 0;
	}
    public boolean isLoading() {
        return loading;
    }
	public abstract void onLoadMore(int current_page);
    public void onLoadingCompleted() {
        loading = false;
    }
    public abstract void onScrollStateChanged(int newState);

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        onScrollStateChanged(newState);
    }
    @Override 
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        positionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = positionHelper.getItemCount();
        firstVisibleItem = positionHelper.findFirstVisibleItemPosition();
        lastVisibleItem = positionHelper.findLastVisibleItemPosition();

        // With 20 items and a threshold of 1, this fires once the last visible position reaches
        // 19, because 20 <= 19 + 1. The flag is set after onLoadMore returns.
        if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
            onLoadMore(currentPage);
            loading = true;
            previousTotalItemCount = totalItemCount;
        }
    }
}
