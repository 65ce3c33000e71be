/*
 * Wraps another RecyclerView adapter and interleaves clickable header rows among its items.
 * setItems places each header by shifting its base position by the number of headers before it.
 * Every other call translates a list position back to the base position before handing count, id,
 * view type, view creation and binding to the wrapped adapter. Change events from the wrapped
 * adapter are forwarded, falling back to a full refresh whenever headers make the two position
 * schemes differ. Header rows use the nested Section data and VHSection holder, whose click
 * toggles the section's opened flag and reports the section type to the listener.
 */
package net.brabevel.oitalk.activity.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.brabevel.oitalk.R;

public class SectionedRecyclerViewAdapter
        extends BaseRecyclerViewAdapter<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener, BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener>> {
    /**
     * View type returned for header rows; onCreateViewHolder matches on it to build a VHSection,
     * so the wrapped adapter's own view types must not use -1.
     */
    public static final int VT_SECTION = -1;
    public static final int VT_SECTION_EXTENDS = -2;
    /**
     * Headers keyed by their row in the combined list (sectionPosition), not by base position;
     * SparseArray keeps keys sorted, which getSectionedPosition relies on when it walks valueAt in
     * order.
     */
    private SparseArray<Section> sections = new SparseArray<>();
    private boolean sectionsEnabled = false;

    @SuppressWarnings("FieldCanBeLocal")
    private BaseRecyclerViewAdapter baseAdapter;
    /**
     * Registers an observer on the wrapped adapter so that its change events are re-sent from this
     * adapter.
     */
    public SectionedRecyclerViewAdapter(Context mContext, BaseRecyclerViewAdapter baseAdapter, OnRecyclerItemClickListener listener) {
        super(mContext, listener);
        this.baseAdapter = baseAdapter;
        this.baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (getSectionItemCount() > 0) {
                    // Base positions do not match list positions while headers are shown.
                    notifyDataSetChanged();
                } else {
                    // With no headers a list position equals the base position, so the exact range
                    // can be forwarded.
                    notifyItemRangeChanged(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (getSectionItemCount() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (getSectionItemCount() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            }
        });
    }

    public BaseRecyclerViewAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public Section getItem(int position) {
        return sections.get(position);
    }

    @Override
    public int getItemCount() {
        // Each header adds one row, e.g. 10 base items and 2 sections give 12 rows.
        return baseAdapter.getItemCount() + sections.size();
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index (first header MAX_VALUE,
        // second MAX_VALUE - 1); other rows take the base adapter's id at the translated position.
        return (isSectioned(position)) ? Integer.MAX_VALUE - sections.indexOfKey(position) : baseAdapter.getItemId(getSectionedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectioned(position) ? VT_SECTION : baseAdapter.getItemViewType(getSectionedPosition(position));
    }

    /**
     * The null check covers the state after uninit, which sets sections to null.
     */
    public int getSectionItemCount() {
        return sections != null ? sections.size() : 0;
    }

    /**
     * Subtracts one for every header at or before the position to get the base position: with
     * headers at 0 and 4, position 5 gives 5 - 2 = 3. Header positions have no base item and
     * return -1.
     */
    public int getSectionedPosition(int position) {
        if (isSectioned(position)) {
            return -1;
        } else {
            int offset = 0;
            // The loop can stop at the first header past the position because the keys are in
            // ascending order.
            for (int i = 0; i < sections.size() && sections.valueAt(i).sectionPosition <= position; i++) {
                offset--;
            }

            return position + offset;
        }
    }

    public boolean isSectioned(int position) {
        return sections.get(position) != null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<Section, OnRecyclerItemClickListener> holder, int position, @NonNull List<Object> payloads) {
        // Header rows bind here; all other rows are bound by the wrapped adapter at the translated
        // position, using the holder this adapter received.
        if (isSectioned(position)) {
            holder.onBind(getItem(position), payloads);
        } else {
            baseAdapter.onBindViewHolder(holder, getSectionedPosition(position), payloads);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VT_SECTION) {
            return new VHSection(inflate(R.layout.layout_section_item_row, parent), getListener());
        }

        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Rebuilds the headers from the given list, which is sorted in place by value. Each header's
     * row is its base position plus the number of headers placed before it, so sections at base
     * positions 0 and 3 land at rows 0 and 4. No change notification is sent here.
     */
    @Override
    public void setItems(List<Section> dataSet) {
        sections.clear();
        Collections.sort(dataSet);

        int offset = 0;
        for (Section section : dataSet) {
            section.sectionPosition = section.position + offset++;
            sections.append(section.sectionPosition, section);
        }
    }

    /**
     * After this call getSectionItemCount reports 0.
     */
    public void uninit() {
        if (sections != null) {
            sections.clear();
        }

        sections = null;
    }

    /**
     * Header data: position is the base adapter position the header comes before, and
     * sectionPosition is its row in the combined list once setItems has run. Ordering uses value,
     * which defaults to 0.
     */
    public static class Section implements Comparable<Section> {
        private String label;
        private Object obj;
        private int type;
        private Integer position;
        private int level = -1;
        private Integer sectionPosition;
        private Long value = 0L;
        private boolean opened, showSymbol, showDivider;

        public Section(String label, int position, int type, boolean opened) {
            this(label, position, type, opened, true, true);
        }

        public Section(String label, int position, int type, boolean opened, boolean showSymbol, boolean showDivider) {
            this(label, position, type, -1, opened, showSymbol, showDivider);
        }

        public Section(String label, int position, Long value) {
            this(label, position, VT_SECTION, true, true, true);
            this.value = value;
        }

        public Section(String label, int position, boolean opened) {
            this(label, position, VT_SECTION, opened, true, true);
        }

        public Section(String label, Object obj, int position, int type, Long value) {
            this(label, position, type, true, true, true);
            this.obj = obj;
            this.value = value;
        }

        public Section(String label, Object obj, int position, Long value) {
            this(label, position, VT_SECTION, true, true, true);
            this.obj = obj;
            this.value = value;
        }

        /**
         * Every other constructor chains down to this one; where no level is given it is passed as
         * -1.
         */
        public Section(String label, int position, int type, int level, boolean opened, boolean showSymbol, boolean showDivider) {
            this.label = label;
            this.position = position;
            this.type = type;
            this.level = level;
            this.opened = opened;
            this.showSymbol = showSymbol;
            this.showDivider = showDivider;
        }

        @Override
        public int compareTo(Section o) {
            // Sorts ascending by value for setItems; sections with equal values keep their input
            // order, since Collections.sort is stable.
            return value.compareTo(o.value);
        }

        public String getLabel() {
            return label;
        }

        public Object getObj() {
            return obj;
        }

        public int getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public long getValue() {
            return value;
        }

        public boolean isOpened() {
            return opened;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setOpened(boolean opened) {
            this.opened = opened;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void toggle() {
            setOpened(!isOpened());
        }
    }

    /**
     * Non-static, so its click handler can look up sections in the outer adapter and refresh it.
     */
    public class VHSection extends BaseViewHolder<Section, OnRecyclerItemClickListener> {
        private View symbolView;
        private TextView labelView;
        private View dividerView;

        public VHSection(View itemView, OnRecyclerItemClickListener listener) {
            super(itemView, listener);

            symbolView = findViewById(R.id.v_symbol);
            labelView = (TextView) findViewById(R.id.tv_label);
            dividerView = findViewById(R.id.v_btm_div);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the header's list row, set in onBind; a row without a tag is
                    // ignored.
                    int position = (v.getTag() != null) ? (Integer) v.getTag() : -1;
                    if (position < 0) return;

                    Section item = SectionedRecyclerViewAdapter.this.getItem(position);
                    if (item == null) return;

                    // Refreshing the whole list rebinds the header so its symbol shows the new
                    // opened state; the listener then receives the section's type, not a position.
                    item.toggle();
                    SectionedRecyclerViewAdapter.this.notifyDataSetChanged();

                    if (getListener() != null) {
                        getListener().onItemClicked(item.type);
                    }
                }
            });
        }

        @Override
        public void onBind(Section item, @NonNull List<Object> payLoadArgs) {
            if (symbolView != null) {
                if (item.showSymbol) {
                    symbolView.setVisibility(View.VISIBLE);
                    // The symbol is selected while the section is closed.
                    symbolView.setSelected(!item.isOpened());
                } else {
                    symbolView.setVisibility(View.GONE);
                }
            }

            if (labelView != null) labelView.setText(item.getLabel());
            if (dividerView != null) dividerView.setVisibility(!item.showDivider ? View.GONE : View.VISIBLE);

            // Stores the list row for the click handler, which uses it as the key into sections.
            itemView.setTag(item.sectionPosition);
        }
    }
}
