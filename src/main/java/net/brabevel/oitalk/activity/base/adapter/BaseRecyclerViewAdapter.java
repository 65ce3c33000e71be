/*
 * Keeps a RecyclerView's items in one list owned by the adapter, and sends the matching insert,
 * remove or full-change notification on each edit. Binding hands the item at a position, plus any
 * payloads, to the view holder's onBind. Subclasses create the holders and get the listener,
 * context and inflate helpers from here. setItems refreshes the whole list, while updateItems with
 * a DiffUtil callback refreshes only what changed.
 */
package net.brabevel.oitalk.activity.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T, L extends BaseRecyclerListener, VH extends BaseViewHolder<T, L>> extends RecyclerView.Adapter<VH> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<T> items;
    private L listener;
    /**
     * This value is only stored and read back through getChoiceMode; nothing in this class acts on
     * it.
     */
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private boolean singleline = false;

    public BaseRecyclerViewAdapter(final Context context, final int choiceMode, final L listener) {

        this(context, listener);

        this.choiceMode = choiceMode;
    }

    public BaseRecyclerViewAdapter(final Context context, final int choiceMode, final boolean singleline, final L listener) {

        this(context, choiceMode, listener);

        this.singleline = singleline;
    }

    public BaseRecyclerViewAdapter(final Context context, final L listener) {

        this.context = context;
        this.listener = listener;

        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void add(final T item) {

        if (item == null) {
            return;
        }

        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Unlike add(T), a null item is not skipped. With isNotify false the caller must notify
     * RecyclerView itself.
     */
    public void add(final T item, final boolean isNotify) {

        items.add(item);

        if (isNotify) {
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addAll(final List<T> items) {

        if (items == null) {
            return;
        }

        this.items.addAll(items);

        // The block is appended at the end, so it starts at the new size minus its length. For
        // example, 3 existing items plus 2 added gives a start of 3 and a count of 2.
        final int addCount = items.size();
        final int first = this.items.size() - addCount;
        final int last = addCount;
        if ((first >= 0) == false) {
            return;
        }

        notifyItemRangeInserted(first, last);
    }

    public void addToBeginning(final T item) {

        if (item == null) {
            return;
        }

        items.add(0, item);
        notifyItemInserted(0);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {

        items.clear();
        notifyDataSetChanged();
    }


    public int getChoiceMode() {
        return choiceMode;
    }

    protected Context getContext() {
        return context;
    }

    public int getDimensionPixelSize(final int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * Returns null instead of throwing for a position below zero or past the last item.
     */
    public T getItem(final int position) {

        if ((position >= 0 && getItemCount() - 1 >= position) == false) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the live list, so changing it directly sends no notification to RecyclerView.
     */
    public List<T> getItems() {
        return items;
    }

    public L getListener() {
        return listener;
    }

    @NonNull
    protected View inflate(final int resId, final ViewGroup parent) {
        return inflate(resId, parent, false);
    }

    @NonNull
    protected View inflate(final int resId, final ViewGroup parent, final boolean attach) {
        return inflater.inflate(resId, parent, attach);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public boolean isSingleline() {
        return singleline;
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, final int position) {

        if (!(items.size() > position)) {
            return;
        }

        final T item = items.get(position);

        // onBind needs a non-null payload list, so a full bind passes an empty one.
        holder.onBind(item, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, final int position, @NonNull final List<Object> payloads) {

        // An empty payload list means a full rebind, and the base class routes that to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (!(items.size() > position)) {
            return;
        }

        final T item = items.get(position);

        holder.onBind(item, payloads);
    }

    @NonNull
    @Override
    public abstract VH onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType);

    @Override
    public void onViewAttachedToWindow(@NonNull final VH holder) {
        super.onViewAttachedToWindow(holder);

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final VH holder) {
        super.onViewDetachedFromWindow(holder);

    }

    @Override
    public void onViewRecycled(@NonNull final VH holder) {
        super.onViewRecycled(holder);

    }

    /**
     * Only negative positions are filtered out; a position at or past getItemCount() throws from
     * List.remove.
     */
    public void remove(final int position) {

        if (position < 0) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(final T item) {

        if (item == null) {
            return;
        }

        // indexOf matches by equals, so only the first equal item is removed.
        final int position = items.indexOf(item);

        if (position < 0) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setChoiceMode(final int choiceMode) {
        this.choiceMode = choiceMode;
    }

    @Override
    public void setHasStableIds(final boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    public void setItems(final List<T> items) {
        setItems(items, true);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(final List<T> items, final boolean isNotify) {

        if (items == null) {
            return;
        }

        // The adapter's own list is cleared and refilled rather than replaced. The caller's list
        // is not kept, so later changes to it do not reach the adapter.
        this.items.clear();
        this.items.addAll(items);

        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void setListener(final L listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents without any notification, so the caller must notify RecyclerView
     * itself.
     */
    public void updateItems(final List<T> items) {
        setItems(items, false);
    }

    public void updateItems(final List<T> items, final DiffUtil.Callback callback) {

        // The diff runs before setItems. This matters when the callback's old list is this
        // adapter's live list, because setItems clears and refills that same list. Moves are not
        // detected, so a moved item is sent as a removal and an insertion.
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, false);

        setItems(items, false);

        // The updates are sent after the list holds the new contents, so holders rebound by them
        // read the new items.
        diff.dispatchUpdatesTo(this);
    }
}
