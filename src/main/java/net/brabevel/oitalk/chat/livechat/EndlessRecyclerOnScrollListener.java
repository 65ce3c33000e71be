package net.brabevel.oitalk.chat.livechat;

import androidx.recyclerview.widget.RecyclerView;
import net.brabevel.oitalk.customview.recyclerview.RecyclerViewPositionHelper;

/**
 * Calls onLoadMore once per page when the list scrolls within visibleThreshold items of its end.
 * The next call waits until the item count has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessScrollListener";

    // The current offset index of data you have loaded
    private int currentPage = 1;

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int visibleThreshold = 5;

    RecyclerViewPositionHelper positionHelper;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        positionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = positionHelper.getItemCount();
        firstVisibleItem = positionHelper.findFirstVisibleItemPosition();

        // A load counts as finished only when the item count rises above the count seen after the
        // last load. A load that adds nothing leaves loading true, so no further pages are
        // requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 40 items, 10 visible and the first visible at 26, 40-10 = 30 <= 26+5 = 31,
        // so the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold) ) {
            // End has been reached
            currentPage++;
            // currentPage starts at 1, so the first call passes page 2.
            onLoadMore(currentPage);
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page);
}
