package net.brabevel.oitalk.chat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.chat.livechat.EndlessRecyclerOnScrollListener;
import net.brabevel.oitalk.imageviewer.base.snappyscroll.SnappyLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Scrolling rules the chat lists rest on: the live chat asks for the next page once when the list
 * comes within five rows of its end (and again only after that page arrived), and the image
 * viewer's thumbnail strip settles on the thumbnail that shows more than half.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListScrollRulesTest {

    private static final int ROW = 50;

    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        Rows(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = new View(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(ROW, ROW));
            return new RecyclerView.ViewHolder(v) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private static RecyclerView list(RecyclerView.LayoutManager lm, Rows rows, int w, int h) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(lm);
        rv.setAdapter(rows);
        layout(rv, w, h);
        return rv;
    }

    private static void layout(RecyclerView rv, int w, int h) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, w, h);
    }

    @Test
    public void liveChatAsksForTheNextPageNearTheEndOncePerPage() {
        Context context = RuntimeEnvironment.getApplication();
        Rows rows = new Rows(40);
        // 10 rows of 50 px are on screen.
        RecyclerView rv = list(new LinearLayoutManager(context), rows, 100, 10 * ROW);
        List<Integer> pages = new ArrayList<>();
        rv.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });

        // First visible row 20: 40 - 10 > 20 + 5, so no page yet.
        rv.scrollBy(0, 20 * ROW);
        assertEquals(0, pages.size());

        // First visible row 26: 40 - 10 <= 26 + 5, page 2 is asked for, once.
        rv.scrollBy(0, 6 * ROW);
        rv.scrollBy(0, 2 * ROW);
        assertEquals(1, pages.size());
        assertEquals(2, (int) pages.get(0));

        // Page 2 arrived (20 more rows); near the new end page 3 is asked for.
        rows.count = 60;
        rows.notifyDataSetChanged();
        layout(rv, 100, 10 * ROW);
        rv.scrollBy(0, 1);
        assertEquals(1, pages.size());
        rv.scrollBy(0, 20 * ROW);
        assertEquals(2, pages.size());
        assertEquals(3, (int) pages.get(1));
    }

    @Test
    public void thumbnailStripSettlesOnTheThumbnailShowingMoreThanHalf() {
        Context context = RuntimeEnvironment.getApplication();
        SnappyLinearLayoutManager lm = new SnappyLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        RecyclerView rv = list(lm, new Rows(20), 5 * ROW, ROW);

        rv.scrollBy(3 * ROW + ROW * 4 / 10, 0);
        assertEquals(3, lm.getFixScrollPos());

        rv.scrollBy(ROW * 2 / 10, 0);
        assertEquals(4, lm.getFixScrollPos());
    }
}
