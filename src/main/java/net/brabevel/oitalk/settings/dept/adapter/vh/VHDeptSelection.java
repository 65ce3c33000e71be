/*
 * Binds a department checkbox row. The checked state and the name text come from the department.
 * The department id is stored as the row's tag, so a checkbox tap can report it through the
 * selection listener.
 */
package net.brabevel.oitalk.settings.dept.adapter.vh;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Department;

public class VHDeptSelection extends BaseViewHolder<Department, OnDepartmentSelectionRecyclerItemClickListener> {

    private CheckBox checkBox;

    public VHDeptSelection(final View view, OnDepartmentSelectionRecyclerItemClickListener listener) {
        super(view, listener);

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // The row view is captured rather than its tag, so the id read at click time belongs to
        // whichever department is bound at that moment.
        checkBox.setOnClickListener((v) -> dispatchItemSelected(listener, view, v));
    }

    private static void dispatchItemSelected(OnDepartmentSelectionRecyclerItemClickListener listener, View view, View v) {
        if (listener != null) {
            // Falls back to an empty string if the row has not been bound yet and so carries no
            // tag.
            String id = (view.getTag() != null) ? (String)view.getTag() : "";
            listener.onItemSelected(id);

        }
    }

    @Override
    public void onBind(Department entity, @NonNull List<Object> payloads) {
        checkBox.setChecked(entity.isChecked());
        checkBox.setText(Utils.asDong(entity.getName()));
        // Updated on every bind, so a recycled row reports its new department's id.
        itemView.setTag(entity.getId());
    }
}
