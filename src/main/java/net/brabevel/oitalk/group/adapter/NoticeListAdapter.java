/*
 * Shows a notice list with three kinds of row. A null entry becomes a loading row, a notice
 * flagged as security uses the security row layout, and every other notice uses the normal article
 * row. startLoading appends that null placeholder to the end of the list. The font size is read
 * from preferences once, and one Glide request is shared by the content holders.
 * onNotifyDataSetChanged lets any caller that holds the adapter as an OnBaseAdapterListener ask
 * for a full refresh.
 */
package net.brabevel.oitalk.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.OnBaseAdapterListener;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.group.adapter.vh.VHLoading;
import net.brabevel.oitalk.group.adapter.vh.VHNotice;
import net.brabevel.oitalk.group.adapter.vh.VHNoticeSec;

/**
 *  공지사항 목록을 표시할 때, 데이터 관련하여 gateway 역할을 수행하는 RecyclerView adapter class
 */

public class NoticeListAdapter extends BaseRecyclerViewAdapter<Notice, OnArticleRecyclerItemClickListener, BaseViewHolder<Notice, OnArticleRecyclerItemClickListener>> implements OnBaseAdapterListener {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; loading
     * is the code for null entries.
     */
    private static final int viewTypeLoading = 0; // 불러들이기
    private static final int viewTypeSecurity = 1; // 비밀게시글
    private static final int viewTypeNormal = 2; // 일반게시글

    /**
     * A snapshot taken at construction; a font size changed in preferences afterwards is not
     * picked up by this adapter.
     */
    private int fontSize;
    private GlideRequest<Drawable> imageRequest;

    public NoticeListAdapter(Context context, OnArticleRecyclerItemClickListener listener) {
        super(context, listener);
        this.fontSize = PreferenceUtil.getInstance().getFontSize();

        imageRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop();
    }

    @Override
    public long getItemId(int position) {
        Board item = (Notice) getItem(position);
        return item != null ? item.getItemId() : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Notice item = getItem(position);
        // A null item gives loading (0); otherwise a notice whose isSecurity() is true gives 1 and
        // any other notice gives 2.
        return item == null ? viewTypeLoading : (item.isSecurity() ? viewTypeSecurity : viewTypeNormal);
    }

    @Override
    public BaseViewHolder<Notice, OnArticleRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default branch handles viewTypeNormal and also any code not listed, which all get
        // the normal row.
        switch (viewType) {
            case viewTypeLoading: {
                // The loading row gets only the listener and needs neither the image request nor
                // the font size.
                BaseViewHolder<Notice, OnArticleRecyclerItemClickListener> vh = new VHLoading(inflate(R.layout.layout_loading_item_v2, parent), getListener());
                return vh;
            }

            case viewTypeSecurity: {
                // Security notices share the same image request and font size as normal rows but
                // use their own layout.
                BaseViewHolder<Notice, OnArticleRecyclerItemClickListener> vh = new VHNoticeSec(inflate(R.layout.layout_article_list_security_item_row, parent), getListener(), imageRequest, fontSize);
                return vh;
            }

            default: {
                BaseViewHolder<Notice, OnArticleRecyclerItemClickListener> vh = new VHNotice(inflate(R.layout.layout_article_list_item_row, parent), getListener(), imageRequest, fontSize);
                return vh;
            }
        }
    }

    /**
     * The null entry added here is what getItemViewType turns into a loading row. The full refresh
     * is requested explicitly after the add.
     */
    public void startLoading() {
        add(null, false);
        notifyDataSetChanged();
    }

    @Override
    public void onNotifyDataSetChanged() {
        // Lets code that sees only the OnBaseAdapterListener type refresh the whole list.
        notifyDataSetChanged();
    }
}
