/*
 * Spacing and divider drawing for the chat list, with the ChatAdapter usually wrapped in a
 * SectionedRecyclerViewAdapter. getItemOffsets gives the first row topOffset and a row right after
 * a section header no gap. Other rows get the divider's height, or no gap when the chat it checks
 * is a system message. The last row gets a bottom margin. onDraw paints the divider below every
 * attached child except the last one, across the list's padded width.
 */
package net.brabevel.oitalk.chat;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Chat;

public class ChatDrawableDividerItemDecorator extends DrawableDividerItemDecorator {
    /**
     * Top spacing for the first row; it stays 0 until setTopOffset is called.
     */
    private int topOffset = 0;

    private Drawable headerDrawable;
    public ChatDrawableDividerItemDecorator(Drawable drawable, Drawable headerDrawable) {
        super(drawable);
        this.headerDrawable = headerDrawable;
    }

    /**
     * Returns the ChatAdapter wrapped by a sectioned adapter, or null for any other adapter,
     * including a ChatAdapter set directly.
     */
    private ChatAdapter getChatAdapter(final RecyclerView.Adapter adapter) {
        if(adapter instanceof SectionedRecyclerViewAdapter) {
            SectionedRecyclerViewAdapter a = (SectionedRecyclerViewAdapter)adapter;
            if(a != null && a.getBaseAdapter() instanceof ChatAdapter) {
                return (ChatAdapter) a.getBaseAdapter();
            }
        }

        return null;
    }

    /**
     * Returns -1 when the adapter is not sectioned; otherwise returns whatever
     * getSectionedPosition maps the position to.
     */
    private int getSectionPosition(final RecyclerView.Adapter adapter, final int position) {
        int sectionPosition = -1;

        if(adapter instanceof SectionedRecyclerViewAdapter) {
            SectionedRecyclerViewAdapter sectionAdatper = (SectionedRecyclerViewAdapter) adapter;
            if(sectionAdatper != null) {
                sectionPosition = sectionAdatper.getSectionedPosition(position);
            }
        }

        return sectionPosition;
    }

    private boolean isSectioned(final RecyclerView.Adapter adapter, final int position) {
        if(adapter instanceof SectionedRecyclerViewAdapter) {
            SectionedRecyclerViewAdapter a = (SectionedRecyclerViewAdapter)adapter;
            return a != null && a.isSectioned(position);
        }

        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        SectionedRecyclerViewAdapter sectionAdapter = (adapter instanceof SectionedRecyclerViewAdapter) ? (SectionedRecyclerViewAdapter)adapter : null;
        ChatAdapter chatAdapter = getChatAdapter(sectionAdapter);

        final int position = parent.getChildAdapterPosition(view);
        // The gap equals the divider's intrinsic height, the same height onDraw paints below the
        // row above.
        final int bottomSpacing = drawable.getIntrinsicHeight();
        // Also covers -1, which getChildAdapterPosition returns for a view that no longer has an
        // adapter position.
        if(position <= 0) {
            outRect.top = topOffset;
        } else if(isSectioned(sectionAdapter, position-1)) {
            outRect.top = 0;
        } else {
            int sectionPosition = getSectionPosition(sectionAdapter, position);
            if(sectionPosition >= 0) {
                // Reads the ChatAdapter item at sectionPosition - 1; for example, sectionPosition
                // 5 reads item 4. With no ChatAdapter, chat is null and the gap is 0.
                Chat chat = (chatAdapter != null) ? chatAdapter.getItem(sectionPosition-1) : null;

                if ((chat != null && !chat.isSystemMessage()))
                { // 시스템 메시지가 아니면, 연속메시지의 세로 간격 설정
                    boolean paddingDivider = false;
                    if (!Utils.isEmpty(chat.tail))
                    {
                        paddingDivider = chat.tail.equals(chat.getId());
                    }

                    outRect.top = bottomSpacing;
                }
                else {
                    outRect.top = 0;
                }
            }
            else {
                // Without a sectioned adapter sectionPosition is -1, so every row after the first
                // gets the divider height.
                outRect.top = bottomSpacing;
            }
        }

        // Only the row at the adapter's last position gets the extra bottom space.
        if(position == parent.getAdapter().getItemCount() -1) {
            outRect.bottom = view.getResources().getDimensionPixelSize(R.dimen.chat_margin_t);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if(adapter == null) return;

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for(int i=0; i<childCount; i++) {
            View child = parent.getChildAt(i);
            if(child == null) continue;
            // Skipping the last attached child means no divider is drawn below the bottom visible
            // row.
            if(i == childCount -1) continue;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider starts just under the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(c);
        }
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }
}
