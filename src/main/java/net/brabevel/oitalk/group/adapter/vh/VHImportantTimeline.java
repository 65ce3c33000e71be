/*
 * Binds one Timeline post into the same compact important-article row, with the board name in
 * place of the category. Security only masks the body text here: the file icon and thumbnail still
 * show for secure posts. The constructor caches the child views, the group, the board filter and
 * the pixel widths. onBind resets each view's state on every call for recycled holders and ends by
 * capping the creator name so it fits beside the board label. Row and more-button clicks forward
 * the adapter position to the listener.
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
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.group.adapter.OnImportantArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.BoardData;

public class VHImportantTimeline extends BaseViewHolder<Timeline, OnImportantArticleRecyclerItemClickListener> {
    /**
     * Board id the list is filtered by. The empty string hides the label on every row; null hides
     * it only when no board name is found.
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
     * Display width less a fixed margin. onBind subtracts padding, the thumbnail and the more
     * button or gap from it to get the width left for the name and label.
     */
    private int contentMaxWidth;
    private int paddingWidth;
    private int thumbWidth;
    private int moreButtonWidth;
    private int moreButtonGap;

    public VHImportantTimeline(View view, OnImportantArticleRecyclerItemClickListener listener, GlideRequest<Drawable> request, Group group, String filterId) {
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

        // Positions come from getAbsoluteAdapterPosition(), which can be NO_POSITION (-1) while
        // the holder is being removed.
        moreButton.setOnClickListener(this::onMoreClick);

        view.setOnClickListener(this::onItemClick);
    }

    /**
     * Returns "" until BoardData is loaded, which hides the label. A blank board id maps to the
     * public-timeline label, and any other id to the looked-up name.
     */
    private String getBoardName(String boardId) {
        if (BoardData.getInstance().isEmpty()) {
            return "";
        }

        String type = getString(R.string.label_public_timeline);
        if (!Utils.isEmpty(boardId)) {
            type = BoardData.getInstance().getName(boardId);
        }
        return type;
    }

    private boolean isGroupAdmin() {
        return group != null && group.isAdmin();
    }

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
    public void onBind(Timeline data, @NonNull List<Object> payload) {
        Account account = GroupUserDB.getInstance().findByAccId(data.group_id, data.creator_id);
        boolean isSec = data.isSecurity();
        boolean empty = data.getFiles().isEmpty();

        // Secure posts swap the body for a fixed message and add a security icon; null drawables
        // clear that icon on rows that are not secure.
        contentView.setText(isSec ? getString(R.string.msg_sec_contents) : data.content.getShortBody());
        contentView.setCompoundDrawablesWithIntrinsicBounds(isSec ? ContextCompat.getDrawable(getContext(), R.drawable.icon_security) : null, null, null, null);

        nameView.setText(account != null ? account.getName() : data.creator_name);
        // The file icon depends only on whether files exist, not on security.
        nameView.setCompoundDrawablesWithIntrinsicBounds(!empty ? ContextCompat.getDrawable(getContext(), R.drawable.notice_file) : null, null, null, null);

        String type = getBoardName(data.board_id);
        boolean isEmptyType = Utils.isEmpty(type);
        // The label is hidden when there is no name, when the filter is the empty string, or when
        // the list is already filtered to this post's board.
        if (isEmptyType || isFilterEmpty()
                || (filterId != null && filterId.equals(data.board_id))) {
            dividerView.setVisibility(View.GONE);
            typeView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            typeView.setVisibility(View.VISIBLE);
            typeView.setText(type);
        }

        // Only the first image is shown, and this is not gated on security; a null first entry
        // hides the container.
        if (!data.getImages().isEmpty()) {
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

        // Group admins always see the more button; department admins see it only on their own
        // posts.
        if (isGroupAdmin() || (isDepartmentAdmin() && isSelfAccount(data.creator_id))) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        // Example: if totalWidth is 500, the half is 250. A 300px name with a 100px type is capped
        // at 400, a 300px name with a 260px type is cut to 250, and a 200px name is not capped.
        int widthName = (int) nameView.getPaint().measureText(nameView.getText().toString());
        int widthType = typeView.getVisibility() != View.VISIBLE || Utils.isEmpty(type) ? 0 : (int) typeView.getPaint().measureText(type);
        int totalWidth = contentMaxWidth - paddingWidth;
        totalWidth = thumbContainer.getVisibility() == View.VISIBLE ? totalWidth - thumbWidth : totalWidth;
        // Takes the button's width when it is visible, otherwise the smaller gap.
        totalWidth = totalWidth - (moreButton.getVisibility() == View.VISIBLE ? moreButtonWidth : moreButtonGap);
        int halfWidth = totalWidth / 2;
        if (widthName > halfWidth && widthType > halfWidth) {
            nameView.setMaxWidth(halfWidth);
        } else if (widthName > halfWidth && widthType < halfWidth) {
            nameView.setMaxWidth(totalWidth - widthType);
        } else {
            // Removes a cap set by an earlier bind of this recycled view.
            nameView.setMaxWidth(Integer.MAX_VALUE);
        }
    }
}
