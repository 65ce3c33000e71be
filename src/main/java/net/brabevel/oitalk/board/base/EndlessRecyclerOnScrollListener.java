/*
 * Triggers paging in a RecyclerView: on each scroll it asks RecyclerViewPositionHelper for the
 * item count and the visible positions. It calls onLoadMore once the last visible item is within
 * visibleThreshold of the end. The loading flag then blocks further triggers until the subclass
 * calls onLoadingCompleted, or until init resets the state. Scroll-state changes are forwarded to
 * the abstract onScrollStateChanged(int).
 */
package net.brabevel.oitalk.board.base;

import androidx.recyclerview.widget.RecyclerView;
import net.brabevel.oitalk.customview.recyclerview.RecyclerViewPositionHelper;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollListener";

    private int previousTotalItemCount = 0;
    /**
     * True from the moment onLoadMore fires until onLoadingCompleted() or init(); while true,
     * onScrolled never triggers another load.
     */
    private boolean loading = false;
    private int visibleThreshold = 1;                        // 1개만 남아도 다음 컨텐츠를 로딩할 수 있도록
    /**
     * Passed unchanged to every onLoadMore call; nothing in this class changes it.
     */
    private int startingPageIndex = 1;

    RecyclerViewPositionHelper positionHelper;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    int lastVisibleItem;

    /**
     * Clears the loading flag and the counters so a freshly reset list can trigger loading again
     * from the first scroll.
     */
    public void init() {
        loading = false;
        totalItemCount = 0;
        lastVisibleItem = 0;
        previousTotalItemCount = 0;
    }

    public EndlessRecyclerOnScrollListener() {
    }

    public boolean isLoading() {
        return loading;
    }

    public abstract void onLoadMore(int current_page);

    public void onLoadingCompleted() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        onScrollStateChanged(newState);
    }

    public abstract void onScrollStateChanged(int newState);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A new helper is built from the RecyclerView on every scroll callback, so the counts
        // always reflect the current adapter and layout manager.
        positionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

        visibleItemCount = recyclerView.getChildCount();

        totalItemCount = positionHelper.getItemCount();
        firstVisibleItem = positionHelper.findFirstVisibleItemPosition();
        lastVisibleItem = positionHelper.findLastVisibleItemPosition();

        // Example with threshold 1: 20 items and last visible position 19 gives 20 <= 20, so a
        // load starts; with last visible 18 it gives 20 <= 19, so nothing happens.
        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
            onLoadMore(startingPageIndex);
            loading = true;
            previousTotalItemCount = totalItemCount;
        }
    }
}
