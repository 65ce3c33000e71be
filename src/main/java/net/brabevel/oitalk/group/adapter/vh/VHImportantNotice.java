/*
 * Binds one Notice into a compact important-article row. The row shows the short body text, or a
 * masked message for secure notices, plus the creator name, an optional category label, an
 * optional first-image thumbnail with a video overlay, and a more button shown by role. The
 * constructor looks up the child views, stores the group and category filter, and computes pixel
 * widths once. onBind sets each view's state in both branches, so a recycled holder keeps nothing
 * from its previous item, and it ends by capping the name so the name and the label share one
 * line. Row and more-button clicks report the adapter position to the listener.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.group.adapter.OnImportantArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.CategoryData;

public class VHImportantNotice extends BaseViewHolder<Notice, OnImportantArticleRecyclerItemClickListener> {
    /**
     * Category id the list is filtered by. An empty string hides the label on every row; null
     * hides it only when the category name is empty.
     */
    private String filterId;
    private Group group;

    private TextView contentView;
    private TextView nameView;
    private TextView typeView;
    private View dividerView;
    private FrameLayout thumbContainer;
    private ImageView thumbView;
    private View coverView;
    private View videoIconView;
    private FrameLayout moreButton;

    /**
     * Pixel budget for the name and type line: the display width less a fixed margin. onBind
     * subtracts paddingWidth, and then thumbWidth, moreButtonWidth or moreButtonGap depending on
     * which views are visible.
     */
    private int contentMaxWidth;
    private int paddingWidth;
    private int thumbWidth;
    private int moreButtonWidth;
    private int moreButtonGap;

    public VHImportantNotice(View view, OnImportantArticleRecyclerItemClickListener listener, GlideRequest<Drawable> request, Group group, String filterId) {
        super(view, listener);

        contentView = view.findViewById(R.id.tv_content);
        nameView = view.findViewById(R.id.tv_name);
        typeView = view.findViewById(R.id.tv_type);
        dividerView = view.findViewById(R.id.v_div);
        thumbContainer = view.findViewById(R.id.v_thumb_container);
        thumbView = view.findViewById(R.id.iv_thumb);
        coverView = view.findViewById(R.id.v_cover);
        videoIconView = view.findViewById(R.id.v_video_icon);
        moreButton = (FrameLayout) view.findViewById(R.id.btn_more);

        glideRequest = request;
        this.group = group;
        this.filterId = filterId;

        contentMaxWidth = DisplayUtil.getDisplayWidth(getContext()) - DisplayUtil.dipTopx(getContext(), 30);
        paddingWidth = DisplayUtil.dipTopx(getContext(), 24);

        thumbWidth = DisplayUtil.dipTopx(getContext(), 66);
        moreButtonWidth = DisplayUtil.dipTopx(getContext(), 34);
        moreButtonGap = DisplayUtil.dipTopx(getContext(), 15);

        // Both handlers pass getAbsoluteAdapterPosition(), which RecyclerView reports as
        // NO_POSITION (-1) while the holder is being removed, so the listener can receive -1.
        moreButton.setOnClickListener(this::onMoreClick);

        view.setOnClickListener(this::onItemClick);
    }

    /**
     * Returns "" while CategoryData holds nothing, which onBind treats as "hide the label".
     * Otherwise a blank id maps to the normal-category label and any other id to the looked-up
     * name; an empty looked-up name also hides the label.
     */
    private String getCategoryName2(String categoryId) {
        if (CategoryData.getInstance().isEmpty()) {
            return "";
        }

        String type = getString(R.string.label_category_normal);
        if (!Utils.isEmpty(categoryId)) {
            type = CategoryData.getInstance().getCategoryName(categoryId);
        }
        return type;
    }

    private boolean isGroupAdmin() {
        return group != null && group.isAdmin();
    }

    /**
     * Without a Glide request the thumbnail view is left untouched.
     */
    private void drawImage(ImageView imageView, String thumbUrl) {
        if (glideRequest == null) {
            return;
        }

        glideRequest.load(thumbUrl).into(imageView);
    }

    private boolean isDepartmentAdmin() {
        return group != null && group.isDepartmentAdamin();
    }

    private boolean isVideoPlayable(_File file) {
        return false;
    }

    private boolean isFilterEmpty() {
        return "".equals(filterId);
    }

    private boolean isSelfAccount(String accountId) {
        return MyAccount.getInstance().isSelf(accountId);
    }

    private void onMoreClick(View view) {
        if (getListener() != null) {
            getListener().onClickMore(getAbsoluteAdapterPosition());
        }
    }

    private void onItemClick(View view) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(Notice data, @NonNull List<Object> payload) {
        Account account = GroupUserDB.getInstance().findByAccId(data.group_id, data.creator_id);
        boolean isSec = data.isSecurity();
        boolean empty = data.getFiles().isEmpty();

        // Secure notices show a fixed message and a leading security icon in place of the body;
        // passing null drawables clears the icon on rows that are not secure.
        contentView.setText(isSec ? getString(R.string.msg_sec_contents) : data.content.getShortBody());
        contentView.setCompoundDrawablesWithIntrinsicBounds(isSec ? ContextCompat.getDrawable(getContext(), R.drawable.icon_security) : null, null, null, null);

        nameView.setText(account != null ? account.getName() : data.creator_name);
        // The file icon appears only for notices that are not secure and have files.
        nameView.setCompoundDrawablesWithIntrinsicBounds(!isSec && !empty ? ContextCompat.getDrawable(getContext(), R.drawable.notice_file) : null, null, null, null);

        String type = getCategoryName2(data.category_id);
        boolean isEmptyType = Utils.isEmpty(type);
        // The label and divider are hidden when the name is empty, when the filter is the empty
        // string, or when the list is filtered to this notice's category, where every row would
        // carry the same label.
        if (isEmptyType || isFilterEmpty()
                || (filterId != null && filterId.equals(data.category_id))) {
            dividerView.setVisibility(View.GONE);
            typeView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(type);
        }

        // Only the first image is used, and secure notices never get a thumbnail; a null first
        // entry also hides the container.
        if (!isSec && !data.getImages().isEmpty()) {
            _File image = data.getImages().get(0);
            if (image != null) {
                thumbContainer.setVisibility(View.VISIBLE);
                drawImage(thumbView, image.thumb_url);
                if (image.isVideo()) {
                    coverView.setVisibility(View.VISIBLE);
                    videoIconView.setVisibility(View.VISIBLE);
                    videoIconView.setBackgroundResource(isVideoPlayable(image) ? R.drawable.icon_video_play : R.drawable.icon_video_download);
                } else {
                    coverView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                }
            } else {
                thumbContainer.setVisibility(View.GONE);
            }
        } else {
            thumbContainer.setVisibility(View.GONE);
        }

        // Group admins always see the more button; department admins see it only on notices they
        // created.
        if (isGroupAdmin() || (isDepartmentAdmin() && isSelfAccount(data.creator_id))) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        // Example: if totalWidth is 618, the half is 309. A 400px name beside a 200px type is
        // capped at 618 - 200 = 418, a 400px name beside a 350px type is cut to 309, and a name of
        // 309px or less is not capped.
        int widthName = (int) nameView.getPaint().measureText(nameView.getText().toString());
        // A hidden label counts as zero, so a long name then gets the whole of totalWidth.
        int widthType = typeView.getVisibility() != View.VISIBLE ? 0 : (int) typeView.getPaint().measureText(type);
        int totalWidth = contentMaxWidth - paddingWidth;
        totalWidth = thumbContainer.getVisibility() == View.VISIBLE ? totalWidth - thumbWidth : totalWidth;
        // Reserves the button's width when it shows, otherwise only the smaller gap.
        totalWidth = totalWidth - (moreButton.getVisibility() == View.VISIBLE ? moreButtonWidth : moreButtonGap);
        int halfWidth = totalWidth / 2;
        if (widthName > halfWidth && widthType > halfWidth) {
            nameView.setMaxWidth(halfWidth);
        } else if (widthName > halfWidth && widthType < halfWidth) {
            nameView.setMaxWidth(totalWidth - widthType);
        } else {
            // Clears any cap left on this recycled view by an earlier bind.
            nameView.setMaxWidth(Integer.MAX_VALUE);
        }
    }
}
