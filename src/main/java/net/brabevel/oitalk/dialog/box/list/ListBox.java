/*
 * Shows a list of LBItem rows inside a dialog and tracks which rows are checked. The Builder
 * copies the supplied items, hides the title, sets its own list layout as the custom view and
 * registers itself as the dismiss listener. When the dialog calls addView, it wires a RecyclerView
 * to a ListBoxItemAdapter. Row clicks change check flags according to the dialog's choice mode,
 * report the row's value to the dialog's item listener and may dismiss the dialog. On dismissal
 * close drops the handler, view and adapter, so later check queries return nothing.
 */
package net.brabevel.oitalk.dialog.box.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.BaseDialogBuilder;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class ListBox {
    public static class Builder extends BaseDialogBuilder<Builder> implements BaseDialog.OnCustomViewListener, BaseDialog.OnDismissListener {
        private RecyclerView recyclerView = null;
        private ListBoxItemAdapter adapter = null;
        /**
         * Holds a copy of the constructor's items, so the caller's list object is not kept.
         * addView hands this copy to the adapter.
         */
        private final List<LBItem> items = new ArrayList<>();

        private Handler handler = new Handler();
        /**
         * Posted through handler by refreshAdapter. It checks the adapter again because close may
         * clear it before the posted task runs.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (getAdapter() == null) {
                    return;
                }
                getAdapter().notifyDataSetChanged();
            }
        };

        public Builder(Context context, List<LBItem> items) {
            super(context);

            if (items != null) {
                this.items.addAll(items);
            }

            setTitleVisible(false);
            setButtonType(BaseDialog.BTNType.NONE_EXTRA);
            setCustomView(R.layout.layout_base_dialog_list, this);
            setOnDismissListener(this);
        }

        @Override
        public void addView(View customView) {
            ContextCompat.getDrawable(customView.getContext(), R.drawable.list_item_divider);

            recyclerView = customView.findViewById(R.id.rv_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(customView.getContext(), RecyclerView.VERTICAL, false));
            // The choice mode and single-line flag are read from the dialog only here, when the
            // view is added. Changing them afterwards does not reach this adapter.
            adapter = new ListBoxItemAdapter(customView.getContext(), getDialog().getChoiceMode(), getDialog().isSingleline(), new OnRecyclerItemClickListener() {
                @Override
                public void onItemClicked(int position) {
                    int choiceMode = adapter != null ? adapter.getChoiceMode() : BaseDialog.CHOICE_MODE_NONE;
                    // CHOICE_MODE_NONE is a plain list: notify and dismiss. CHOICE_MODE_SINGLE keeps
                    // one check, and any other mode toggles independently.
                    if (choiceMode != BaseDialog.CHOICE_MODE_NONE) {
                        List<LBItem> items = adapter.getItems();
                        // single choice: clear the other checks first
                        if (choiceMode == BaseDialog.CHOICE_MODE_SINGLE) {
                            // For example, with row 2 checked, clicking row 0 clears every row and
                            // then turns row 0 on. Clicking the checked row itself clears it and
                            // toggles it back on, so a click in single mode always leaves the
                            // clicked row checked.
                            unCheckeds(items);
                        }
                        setChecked(items, position);

                        // Without an item listener, a choice click returns here and the dialog
                        // stays open whatever its button type.
                        if (getDialog().getOnItemClickListener() == null) return;

                        LBItem item = adapter.getItem(position);
                        getDialog().getOnItemClickListener().onItemClick(position, item.getValue());
                        // With any button type other than NONE or NONE_EXTRA, the dialog stays
                        // open after a choice click. With those two types it falls through and
                        // dismisses.
                        if (!(getDialog().getButtonType() == BaseDialog.BTNType.NONE || getDialog().getButtonType() == BaseDialog.BTNType.NONE_EXTRA)) {
                            return;
                        }
                    } else {
                        if (getDialog().getOnItemClickListener() != null) {
                            LBItem item = adapter.getItem(position);
                            getDialog().getOnItemClickListener().onItemClick(position, item.getValue());
                        }
                    }

                    // Reached for every plain-list click, and for choice clicks only under the
                    // NONE or NONE_EXTRA button types.
                    getDialog().dismiss();
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.setItems(items);
        }

        /**
         * Repeat calls are harmless: after the first call handler is null, so this method and
         * refreshAdapter do nothing more.
         */
        public void close() {
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
            handler = null;
            recyclerView = null;
            adapter = null;
        }

        /**
         * Returns the first checked item in adapter order. Returns null when no row is checked,
         * and before addView or after close.
         */
        public LBItem getChecked() {
            if (adapter == null) return null;

            for (LBItem item : adapter.getItems()) {
                if (item.isChecked()) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Never returns null; the list is empty before addView or after close.
         */
        public List<LBItem> getCheckeds() {
            List<LBItem> list = new ArrayList<>();

            if (adapter == null) return list;

            for (LBItem item : adapter.getItems()) {
                if (!item.isChecked()) {
                    continue;
                }
                list.add(item);
            }

            return list;
        }

        private ListBoxItemAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void onDismiss(int reason)   {
            close();
        }

        private void refreshAdapter() {
            if (handler == null || getAdapter() == null) return;

            handler.post(refreshTask);
        }

        /**
         * Flips the item's flag in place, so the object in the passed list changes too. The copy
         * is then handed to the adapter with animation on. A position outside the list makes
         * items.get throw.
         */
        public void setChecked(List<LBItem> items, int position) {
            LBItem item = items.get(position);
            if (item == null) return;

            List<LBItem> newList = new ArrayList<>(items);
            item.setChecked(!item.isChecked());
            newList.set(position, item);
            adapter.setItems(newList, true);
        }

        public void unChecked(int position) {
            int itemCount = adapter != null ? adapter.getItemCount() : 0;
            // Accepts positions 0 to itemCount - 1 only; with 3 items, position 3 or -1 returns
            // here.
            if(itemCount == 0 || position < 0 || itemCount - 1 < position) return;

            LBItem item = adapter.getItem(position);
            if (item == null) return;

            item.setChecked(false);

            // The redraw is posted to the handler rather than run at once.
            refreshAdapter();
        }

        /**
         * Only clears flags and posts no refresh, so the caller must push the list to the adapter
         * afterwards, as setChecked does.
         */
        public void unCheckeds(List<LBItem> checkes) {
            if (checkes == null || checkes.size() == 0) return;
            for (LBItem item : checkes) {
                item.setChecked(false);
            }
        }
    }

    public static Builder with(Context context) {
        // Starts with no items.
        return with(context, (List<LBItem>) null);
    }

    /**
     * Each string of the array resource becomes an LBItem with that text and a null value.
     */
    public static Builder with(Context context, int resId) {
        String[] arr = context.getResources().getStringArray(resId);
        List<LBItem> items = new ArrayList<>();
        for (String str : arr) {
            items.add(new LBItem(str));
        }
        return new Builder(context, items);
    }

    public static Builder with(Context context, List<LBItem> items) {
        return new Builder(context, items);
    }

    public static Builder show(Context context, List<LBItem> items) {
        return with(context, items).show();
    }
}
