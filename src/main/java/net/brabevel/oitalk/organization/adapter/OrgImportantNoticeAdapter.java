/*
 * Shows board posts as RecyclerView rows. Each row has up to 200 characters of text, the author,
 * an optional category or board label, a first-image thumbnail and an optional more button.
 * onBindViewHolder draws each row from mData and from the label maps given to setItems, then sizes
 * the author view so the author and the label fit beside the thumbnail and the button. The row's
 * position is stored as a tag on the row and on its more button at bind time, and onClick reads it
 * back to report the post's group id and post id to the listener. A cache keyed by file id records
 * which video files were found on the device.
 */
package net.brabevel.oitalk.organization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Category;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

/**
 * Every row and every more button it creates use this adapter as their click listener, so both
 * kinds of click arrive in onClick.
 */
public class OrgImportantNoticeAdapter extends RecyclerView.Adapter<OrgImportantNoticeAdapter.OrgImportantNoticeViewHolder> implements View.OnClickListener {
    private Context context = null;
    private List<Board> mData = null;
    private Map<String, Category> mCategory = null;
    private Map<String, BoardItem> mBoardItem = null;
    private Group mGroup = null;
    private String mSelectCategoryId = "";  //필터링된 category
    private String mSelectBoardId = "";     //필터링된 게시판
    private int mMode = 0;  //0:카테고리 1:자유게시판
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Holds the ids of video files found on the device, each with the duration read through
     * MediaStoreUtil, or 0 when none was read; checkVideoFile fills this map and removes entries
     * from it.
     */
    private Map<String, Integer> videoDurationMap = new HashMap<String, Integer>();
    /**
     * Read once in the constructor; onBindViewHolder subtracts fixed widths from it to get the
     * room left for the author and the label.
     */
    private int _displayWidth = 0;

    public interface OnItemClickListener {
        void onItemClick(String groupId, String postId);
        void onItemMoreClick(String groupId, String postId);
    }

    /**
     * The row and its more button send clicks to the same onClick, which tells them apart by view
     * id.
     */
    class OrgImportantNoticeViewHolder extends RecyclerView.ViewHolder {
        private TextView contentsView;         // 내용
        private TextView nameView;            // 작성자
        private TextView categoryView;        // 카테고리
        private FrameLayout thumbLayout;       // 썸네일 뷰
        private View videoIconView;              // 비디오 아이콘
        private ImageView thumbView;           // 썸네일 미리보기
        private View divider;                   // |
        private View coverView;                 // border
        private FrameLayout moreButton;         // 더보기 버튼

        public OrgImportantNoticeViewHolder(View view) {
            super(view);
            contentsView = (TextView) view.findViewById(R.id.tv_contents);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            categoryView = (TextView) view.findViewById(R.id.tv_category);
            thumbLayout = (FrameLayout) view.findViewById(R.id.v_thumb);
            videoIconView = view.findViewById(R.id.v_icon_video);
            thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
            divider = view.findViewById(R.id.v_div);
            coverView = view.findViewById(R.id.v_cover);
            moreButton = (FrameLayout) view.findViewById(R.id.btn_more);
            moreButton.setOnClickListener(OrgImportantNoticeAdapter.this);
            view.setOnClickListener(OrgImportantNoticeAdapter.this);
        }
    }

    /**
     * categoryId and boardId decide which labels are hidden. With null, labels are kept; with an
     * empty string, all labels are hidden; with any other id, only the labels of posts in that
     * category or board are hidden. A mode of 0 labels posts by category, and any other value
     * labels them by board.
     */
    public OrgImportantNoticeAdapter(Context context, Group group, List<Board> data, String categoryId, String boardId, int mode, OnItemClickListener mOnItemClickListener) {
        this.context = context;
        mGroup = group;
        mData = data;
        mSelectCategoryId = categoryId; //필터링된 category
        mSelectBoardId = boardId;       //필터링된 게시판
        mMode = mode;   //0:카테고리 1:자유게시판
        this.mOnItemClickListener = mOnItemClickListener;
        _displayWidth = DeviceUtil.getDisplayWidth(context);
    }

    private void showImage(String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Returns an empty string, which hides the label, while the board map is unset or empty.
     * Otherwise it returns the board's name, or the generic free-board label when the id is empty
     * or not in the map.
     */
    private String getFreeBoardName(String id) {
        if (mBoardItem == null || mBoardItem.isEmpty()) return "";
        String name = context.getString(R.string.label_free_board);
        if (!TextUtils.isEmpty(id) && mBoardItem != null) {
            BoardItem item = mBoardItem.get(id);
            if (item != null) name = item.name;
        }
        return name;
    }

    /**
     * Follows the same rules as getFreeBoardName but uses the category map, and falls back to the
     * general-category label.
     */
    private String getCategoryName(String id) {
        if (mCategory == null || mCategory.isEmpty()) return "";
        String name = context.getString(R.string.label_category_general);
        if (!TextUtils.isEmpty(id) && mCategory != null) {
            Category category = mCategory.get(id);
            if (category != null) name = category.name;
        }
        return name;
    }

    /**
     * Keeps only the first 200 characters and returns shorter text as it is; the caller passes ""
     * for a post without content, because a null would throw here.
     */
    private String getContentBody(String contents) {
        return contents.length() > 200 ? contents.substring(0, 200) : contents;
    }

    private String getGroupId() {
        return mGroup != null ? mGroup._id : "";
    }

    private boolean isAdmin() {
        return mGroup != null ? mGroup.isAdmin() : false;
    }

    private boolean isSelectedBoard(String id) {
        return mSelectBoardId != null ? mSelectBoardId.equals(id) : false;
    }

    private boolean isBoardFilter() {
        return mSelectBoardId != null ? mSelectBoardId.equals("") : false;
    }

    private boolean isBoardFilterNull() {
        return mSelectBoardId == null ? true : false;
    }

    private boolean isSelectedCategory(String id) {
        return mSelectCategoryId != null ? mSelectCategoryId.equals(id) : false;
    }

    private boolean isCategoryFilter() {
        return mSelectCategoryId != null ? mSelectCategoryId.equals("") : false;
    }

    private boolean isCategoryFilterNull() {
        return mSelectCategoryId == null ? true : false;
    }

    private boolean isDeptAdmin() {
        return mGroup != null ? mGroup.isDepartmentAdamin() : false;
    }

    private boolean checkVideoFile(_File file) {
        String fileId = file.getId();
        int videoDuration = 0;
        String path;
        boolean isExist = file.isExist();

        if (videoDurationMap.containsKey(fileId)) {
            if (isExist) return true;
            _File dFile = DBManager.getInstance().getDownloadItem("", fileId);
            if (dFile == null || !dFile.isExist()) {
                videoDurationMap.remove(fileId);
                return false;
            }
        } else {
            if (isExist) {
                path = file.path != null ? file.path.replace("file://", "") : "";
                videoDuration = TextUtils.isEmpty(path) ? 0 : MediaStoreUtil.getVideoDuration(path);
            } else {
                _File dFile = DBManager.getInstance().getDownloadItem("", fileId);
                // No download record or no file on disk: return false without caching, so later
                // binds look again.
                if (dFile == null || !dFile.isExist()) return false;
                path = dFile.path != null ? dFile.path.replace("file://", "") : "";
                videoDuration = TextUtils.isEmpty(path) ? 0 : MediaStoreUtil.getVideoDuration(path + '/' + dFile.name);
            }
            // A negative duration is stored as 0; later binds test only whether the entry is
            // present.
            videoDurationMap.put(fileId, videoDuration > 0 ? videoDuration : 0);
        }
        return true;
    }

    private boolean isCategoryMode() {
        return mMode == 0;
    }

    private boolean isOwnAccount(String creatorId) {
        return App.getAccountId().equals(creatorId);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(OrgImportantNoticeViewHolder viewHolder, int position) {
        Board item = mData.get(position);
        if (item == null) return;
        // 기본 여백
        int fullWidth = DeviceUtil.dipTopx(context, 15);
        // A post counts as secured when it has a sec object with a non-empty type: its text
        // becomes a fixed message with a security icon in front, and its thumbnail is hidden.
        boolean isSecu = item.sec != null && !TextUtils.isEmpty(item.sec.type);
        // 작성자
        Account account = GroupUserManager.findGroupUser(getGroupId(), item.creator_id);
        // The name from the group's member list is used first; the name stored on the post is the
        // fallback when the member is not found or has no name.
        String name = account != null ? account.getName() : "";
        if (TextUtils.isEmpty(name)) name = item.creator_name;
        // 내용
        viewHolder.contentsView.setText(isSecu ? context.getString(R.string.msg_sec_list_contents) : getContentBody(item.content != null ? item.content.body : ""));
        // 보안생성
        viewHolder.contentsView.setCompoundDrawablesWithIntrinsicBounds(isSecu ? ContextCompat.getDrawable(context, R.drawable.icon_security) : null, null, null, null);
        // 첨부파일
        boolean isNoFiles = item.getFiles().isEmpty();
        // 작성자, 첨부파일
        viewHolder.nameView.setText(name);
        // The icon is set or cleared on every bind, so a recycled row drops the file icon of its
        // previous post; when the icon shows, 12dp is added to the measured name width.
        viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(!isNoFiles ? ContextCompat.getDrawable(context, R.drawable.notice_file) : null, null, null, null);
        // 작성자 길이
        int nameLength = name != null ? (int) viewHolder.nameView.getPaint().measureText(name) : 0;
        // 첨부파일 길이
        nameLength += !isNoFiles ? DeviceUtil.dipTopx(context, 12) : 0;
        // 카테고리, 게시판
        String categoryName = isCategoryMode() ? getCategoryName(item.category_id) : getFreeBoardName(item.board_id);
        // Both stay 0 while the label is hidden, so a hidden label takes no room in the width sums
        // below.
        int categoryMargin = 0;
        int categoryWidth = 0;
        // The label is hidden when it has no text, when the selected id is the empty string, or
        // when the post is in the selected category or board. Example in category mode with
        // selection "a": a post in "a" gets no label, and a post in "b" shows its label.
        boolean isFilter = isCategoryMode() ?
                (TextUtils.isEmpty(categoryName) || isCategoryFilter() || (!isCategoryFilterNull() && isSelectedCategory(item.category_id))) :
                (TextUtils.isEmpty(categoryName) || isBoardFilter() || (!isBoardFilterNull() && isSelectedBoard(item.board_id)));
        if (isFilter) {
            // filter false
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.categoryView.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.categoryView.setVisibility(View.VISIBLE);
            viewHolder.categoryView.setText(categoryName);
            // A 15dp margin is added to the fixed widths that are subtracted from the screen
            // width.
            categoryMargin = DeviceUtil.dipTopx(context, 15);
            categoryWidth = categoryName != null ? (int) viewHolder.categoryView.getPaint().measureText(categoryName) : 0;
        }
        // Thumbnail
        int cateThumbLength = 0;
        // Skipped when the layout has no thumbnail frame; cateThumbLength then stays 0.
        if (viewHolder.thumbLayout != null) {
            // The cover is reset on every bind because holders are reused; only a video thumbnail
            // turns it back on.
            viewHolder.coverView.setVisibility(View.GONE);
            List<_File> images = item.getImages();
            if (images.isEmpty() || isSecu) {
                // thumbnail false
                viewHolder.thumbLayout.setVisibility(View.GONE);
            } else {
                // Only the first image is shown, and it reserves 81dp of row width.
                _File file = images.get(0);
                if (file != null) {
                    viewHolder.thumbLayout.setVisibility(View.VISIBLE);
                    showImage(file.thumb_url, viewHolder.thumbView);
                    cateThumbLength = DeviceUtil.dipTopx(context, 81);
                    if (file.isVideo()) {
                        viewHolder.coverView.setVisibility(View.VISIBLE);
                        boolean isDownloaded = checkVideoFile(file);
                        viewHolder.videoIconView.setVisibility(View.VISIBLE);
                        viewHolder.videoIconView.setBackgroundResource(isDownloaded ? R.drawable.icon_video_play : R.drawable.icon_video_download);
                    } else {
                        viewHolder.videoIconView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.thumbLayout.setVisibility(View.GONE);
                }
            }
        }
        // more icon
        int moreWidth = 0;
        // Group admins get the more button on every post, and department admins only on their own
        // posts; when it shows, it reserves 49dp.
        if (isAdmin() || (isDeptAdmin() && isOwnAccount(item.creator_id))) {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            moreWidth = DeviceUtil.dipTopx(context, 49);
        } else {
            viewHolder.moreButton.setVisibility(View.GONE);
            moreWidth = 0;
        }
        // layout params
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
        // The room left is the screen width minus 15dp of base spacing, plus 81dp for a thumbnail,
        // 49dp for the more button and 15dp for the label when each is shown.
        int totalWidth = _displayWidth - (fullWidth + cateThumbLength + moreWidth + categoryMargin);
        if (totalWidth <= (nameLength + categoryWidth)) {
            // When the author is shorter than the label, it keeps its full width unless both are
            // wider than half the room, in which case it gets half. Example with a room of 600:
            // author 250 and label 400 give 250; author 350 and label 400 give 300.
            int nameWidth = totalWidth / 2;
            if (nameLength == categoryWidth) {
                // 2단 작성자, 오른쪽 카테고리
                nameWidth = totalWidth / 2;
            } else if (nameLength > categoryWidth) {
                // 전체길이 일단 잘라냄
                nameWidth = nameLength - categoryWidth;
                // Example: totalWidth 600, name 900, label 200. The first guess of 700 plus the
                // label is over 600, so the name gets 600-200 = 400. If the label alone fills the
                // space, the name gets half.
                if (totalWidth < nameWidth + categoryWidth) {
                    nameWidth = totalWidth - categoryWidth;
                    if (nameWidth <= 0) nameWidth = totalWidth / 2;
                }
            } else {
                // nameLength < categoryWidth
                nameWidth = (nameLength > (totalWidth / 2) && categoryWidth > (totalWidth / 2)) ? totalWidth / 2 : nameLength;
            }
            lp.width = nameWidth;
        } else {
            // -2 is LayoutParams.WRAP_CONTENT, which removes any fixed width left on this holder
            // by an earlier bind.
            lp.width = -2;
        }
        viewHolder.nameView.setLayoutParams(lp);
        // onClick reads these tags to find the post; both views carry the same position.
        viewHolder.itemView.setTag(position);
        viewHolder.moreButton.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // A view with no tag gives -1 and is ignored. The more button is matched by its id, and
        // any other view, which here is the row itself, opens the post.
        int position = v.getTag() != null ? (Integer) v.getTag() : -1;
        if (position < 0) return;
        Board item = mData.get(position);
        if (item == null) return;

        switch (v.getId()) {
            case R.id.btn_more :
                if (mOnItemClickListener != null) mOnItemClickListener.onItemMoreClick(item.group_id, item._id);
                break;
            default :
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(item.group_id, item._id);
                break;
        }
    }

    @Override
    public OrgImportantNoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_important_notice_list_row, parent, false);
        OrgImportantNoticeViewHolder viewHolder = new OrgImportantNoticeViewHolder(view);
        return viewHolder;
    }

    /**
     * Replaces the list and both label maps; labels stay empty until the maps are set here. It
     * does not notify the RecyclerView, so the caller has to do that before rows redraw.
     */
    public void setItems(List<Board> data, Map<String, Category> category, Map<String, BoardItem> freeBoard) {
        mData = data;
        mCategory = category;
        mBoardItem = freeBoard;
    }
}
