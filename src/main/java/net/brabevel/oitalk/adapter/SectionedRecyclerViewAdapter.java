/*
 * Maps rows between a wrapped adapter and a list that also holds section headers. setSections
 * fixes each header's row and keys the header by that row in a SparseArray. Every create, bind,
 * view type and id call first asks whether the row is a header; if not, it converts the row to the
 * wrapped position and delegates. Any change the wrapped adapter reports becomes a full refresh
 * here. Header state lives in the caller's Section objects, which both setSections and header taps
 * modify.
 */
package net.brabevel.oitalk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps an adapter and puts a section header row (sectionResourceId, title in textResourceId)
 * before the item at each section's first position. A header shows whether its section is open
 * (selected state); tapping it flips that and reports the section's index and new state.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of header rows; the wrapped adapter's own view types pass through unchanged. */
    private static final int SECTION_TYPE = Integer.MIN_VALUE;

    /**
     * Receives the section's index in first-position order, not its row, and the state after the
     * tap.
     */
    public interface OnSectionedClickListener {
        void onClick(int position, boolean isOpen);
    }

    /**
     * firstPosition is a position in the wrapped adapter; sectionedPosition and index are filled
     * in by setSections, and opened is flipped by header taps.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        int index;
        CharSequence title;
        boolean opened;

        public Section(int firstPosition, CharSequence title, boolean opened) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.opened = opened;
        }

        /**
         * A new value only moves the header once the section is passed to setSections again, since
         * the header's row is computed there.
         */
        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public CharSequence getTitle() {
            return title;
        }

        public boolean isOpened() {
            return opened;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        /**
         * title is null when the layout has no view with textResourceId; binding then skips the
         * text.
         */
        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    private final int sectionResourceId;
    private final int textResourceId;
    private final LayoutInflater layoutInflater;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Keyed by header row and kept in ascending order, since setSections appends the sections
     * sorted.
     */
    private final SparseArray<Section> sections = new SparseArray<>();
    private OnSectionedClickListener onSectionedClickListener;

    public SectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                        RecyclerView.Adapter baseAdapter) {
        this.layoutInflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;

        // Every kind of change is passed on as a full refresh, so no base positions need
        // translating into rows.
        this.baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnSectionedClickListener(OnSectionedClickListener listener) {
        this.onSectionedClickListener = listener;
    }

    /**
     * Replaces the headers. Sections are placed in order of their first position.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        // The array is copied before sorting, so the caller's array keeps its order, but the
        // Section objects are shared and get their index and row written.
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.firstPosition, o1.firstPosition);
            }
        });

        // Each earlier header pushes later rows down by one. For first positions 0 and 3, index 0
        // goes to row 0 and index 1 to row 3+1 = 4. Two sections with the same first position get
        // consecutive rows.
        int offset = 0;
        for (Section section : sorted) {
            section.index = offset;
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one for each section whose first position is at or before the given one; with sections
     * at 0 and 3, base position 3 maps to row 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * The wrapped adapter's position of the row, or RecyclerView.NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        // Subtracts one for each header row at or before the given row; with headers at rows 0 and
        // 4, row 5 maps to base position 3 and row 2 to 1.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = layoutInflater.inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            final Section section = sections.get(position);
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            if (sectionHolder.title != null) {
                sectionHolder.title.setText(section.title);
            }
            // Selected state mirrors opened, so the layout can style open and closed headers
            // differently.
            sectionHolder.itemView.setSelected(section.opened);
            // The listener is reset on every bind, so a recycled view acts on the section it now
            // shows. The tap changes the shared Section, not the data set, so no refresh is
            // issued.
            sectionHolder.itemView.setOnClickListener(v -> {
                section.opened = !section.opened;
                v.setSelected(section.opened);
                if (onSectionedClickListener != null) {
                    onSectionedClickListener.onClick(section.index, section.opened);
                }
            });
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE in header order: the first header gets
        // Integer.MAX_VALUE, the second one less.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // One row per section on top of the wrapped adapter's rows.
        return baseAdapter.getItemCount() + sections.size();
    }
}
