/*
 * Minimal holder base that wraps a row view and reaches resources through that view's context.
 * findViewById and getContext return null while itemView is null. The resource helpers call
 * getContext() without a check, so they need a non-null itemView.
 */
package net.brabevel.oitalk.chat.vh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

import net.brabevel.common.util.CommonUtil;

public class VHBase {
    protected View itemView;

    public VHBase(View itemView) {
        this.itemView = itemView;
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast,
     * so a wrong type only fails at the assignment.
     */
    public <T extends View> T findViewById(int id) {
        if (itemView == null) {
            return null;
        }
        return itemView.findViewById(id);
    }

    protected Context getContext() {
        if (itemView == null) {
            return null;
        }
        return itemView.getContext();
    }

    public int getDimensionPixelSize(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(getContext(), res);
    }

    public int getResourceIdFromAttr(@AttrRes int attr) {
        return CommonUtil.getResourceId(getContext(), attr);
    }

    public String getString(int res) {
        return getContext().getString(res);
    }
}
