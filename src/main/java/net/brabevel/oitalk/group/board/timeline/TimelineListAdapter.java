/*
 * Adapts a list of Timeline posts to a RecyclerView with three row kinds: a pinned-notice summary
 * at position 0 when that post has important_dt, a progress row for a null entry past position 0,
 * and a full post row otherwise. A post row shows author, date, board label, body with an optional
 * URL preview, an image strip, an attachment summary, the first map, counts and role-dependent
 * buttons. Most clicks carry the position in the view's tag and pass through onClick to
 * OnItemClickListener. Like taps go through GoodClickListener and GoodCallback. setItems supplies
 * the total count and role flags that binding reads.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.activity.base.adapter.decorator.HorizontalDrawabledividerItemDecorator;
import net.brabevel.oitalk.adapter.RowRecyclerAdapter;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.group.board.GetUrlPreviewListener;
import net.brabevel.oitalk.group.board.OnGoodClickListener;
import net.brabevel.oitalk.group.board.OnItemClickListener;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class TimelineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * getItemViewType returns these values. onCreateViewHolder inflates the plain post row for
     * both VIEW_TYPE_EMPTY and VIEW_TYPE_ITEM.
     */
    public static final int VIEW_TYPE_EMPTY = -1;
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LOADING = 1;
    public static final int VIEW_TYPE_IMPORTANT_ITEM = 2;
    private Context context = null;
    /**
     * Timeline entries. A null entry past position 0 is rendered as the loading row, so readers
     * check each entry for null.
     */
    private List<Timeline> items = null;

    private OnItemClickListener itemClickListener = null;
    /**
     * Package-private so GoodClickListener can forward like taps to it.
     */
    OnGoodClickListener goodClickListener = null;
    private RowRecyclerAdapter.ImageClickListener imageClickListener = null;
    private GetUrlPreviewListener urlPreviewListener = null;
    /**
     * Maps a board id to its BoardItem. When it is null or empty, board labels are hidden and
     * getBoardName falls back to the free-board label.
     */
    private Map<String, BoardItem> boardItems = null;
    private RequestManager requestManager;
    /**
     * Measured once in the constructor and used to size the image strip.
     */
    private int screenWidth = 0;
    /**
     * Post font size in sp, read once in the constructor, so a changed preference takes effect
     * only in a new adapter.
     */
    private int fontSize = 0;
    /**
     * Count shown in the pinned-notice row; it is set only through setItems.
     */
    private int totalCount = 0;
    private int currentGoodCount = 0;
    private String filterBoardId = null;
    private String goodLabel = "";
    private String replyLabel = "";
    /**
     * Scratch buffer shared by setReplyCount and setGoodCount; each call clears it before building
     * its label.
     */
    private StringBuilder countBuilder = new StringBuilder();
    /**
     * Id of the most recently bound post row, which need not be the row on screen.
     */
    private String currentItemId = "";
    /**
     * Indexed by getDateFormatIndex: 0 for today, 1 for earlier this year, 2 for other years.
     * Filled by initDateFormats.
     */
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[3];

    private String groupId = "";
    private boolean isManager = false;
    private boolean isAdmin = false;
    /**
     * When true, the share button stays hidden even for opened posts.
     */
    private boolean hidesOpened = false;

    /**
     * Takes the list and board map by reference. Group and role flags keep their defaults until
     * setItems or setGroupInfo is called.
     */
    public TimelineListAdapter(Context context, List<Timeline> items, Map<String, BoardItem> boardItems,
        String filterBoardId, RequestManager requestManager, OnItemClickListener itemClickListener,
        OnGoodClickListener goodClickListener, RowRecyclerAdapter.ImageClickListener imageClickListener,
        GetUrlPreviewListener urlPreviewListener) {
        this.context = context;
        this.items = items;
        this.boardItems = boardItems;
        this.filterBoardId = filterBoardId;
        this.requestManager = requestManager;
        this.itemClickListener = itemClickListener;
        this.goodClickListener = goodClickListener;
        this.imageClickListener = imageClickListener;
        this.urlPreviewListener = urlPreviewListener;

        // Screen width, font size, labels and date formats are resolved from this context once and
        // reused for every bind.
        screenWidth = getScreenWidth(context);
        fontSize = getFontSize(context);

        this.goodLabel = context.getString(R.string.default_good);
        this.replyLabel = context.getString(R.string.default_reply);

        initDateFormats(context);
    }

    private boolean isManager() {
        return isManager;
    }

    private boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder. The loading row only needs its
     * progress bar set to indeterminate.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingHolder) {
            LoadingHolder h = (LoadingHolder) holder;
            h.progressBar.setIndeterminate(true);
        } else if (holder instanceof ImportantBoardHolder) {
            bindImportantBoard((ImportantBoardHolder) holder, position);
        } else if (holder instanceof TimelineRowHolder) {
            bindItem((TimelineRowHolder) holder, position);
        }
    }

    /**
     * Example: items [post with important_dt, post, null] give types 2, 0 and 1. Only position 0
     * can be the pinned row, and a null at position 0 still yields VIEW_TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if ((this.items == null) || this.items.isEmpty()) {
            return VIEW_TYPE_EMPTY;
        }

        if (position >= 0) {
            try {
                Timeline item = this.items.get(position);
                if ((position > 0) && (item == null)) {
                    return VIEW_TYPE_LOADING;
                }

                if ((position == 0) && (item != null) && !TextUtils.isEmpty(item.important_dt)) {
                    return VIEW_TYPE_IMPORTANT_ITEM;
                }
            } catch (IndexOutOfBoundsException e) {
                // A position past the end is logged and falls through to VIEW_TYPE_ITEM.
                e.printStackTrace();
            }
        } else {
            return VIEW_TYPE_EMPTY;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no view types are requested for it.
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingHolder(view);
        } else if (viewType == VIEW_TYPE_IMPORTANT_ITEM) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_important_board_view, parent, false);
            return new ImportantBoardHolder(view);
        } else {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_board_row, parent, false);
            return new TimelineRowHolder(view);
        }
    }

    /**
     * Appends the entry and refreshes the whole list. Appending null past position 0 turns that
     * row into a loading row.
     */
    public void setLoading(Timeline object) {
        this.items.add(object);
        notifyDataSetChanged();
    }

    /**
     * Returns "" when the list is empty or when the last entry is null, as it is while a loading
     * row is at the end.
     */
    public String getLastItemRegDate() {
        int index = getItemCount();
        if (index <= 0) {
            return "";
        }

        Timeline item = this.items.get(index - 1);
        return (item != null) ? item.reg_dt : "";
    }

    /**
     * Replaces the list and board map by reference without notifying the RecyclerView; callers
     * refresh it themselves.
     */
    public void setItems(List<Timeline> items, Map<String, BoardItem> boardItems, int totalCount, String gId,
        boolean isManager, boolean isAdmin, boolean hidesOpened) {
        this.items = items;
        this.boardItems = boardItems;
        this.totalCount = totalCount;
        setGroupInfo(gId, isManager, isAdmin, hidesOpened);
    }

    /**
     * Scans from the end and removes only the last entry whose id equals accountId, then refreshes
     * the whole list. With no match, nothing is refreshed.
     */
    public void removeGood(List<_Good> goods, String accountId) {
        if ((goods == null) || goods.isEmpty()) {
            return;
        }

        for (int i = goods.size() - 1; i >= 0; i--) {
            _Good g = goods.get(i);
            if ((g != null) && g.id.equals(accountId)) {
                goods.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Adds good only when no entry already has an id equal to accountId, so a repeated callback
     * does not add a duplicate. The list is refreshed either way.
     */
    public void addGood(List<_Good> goods, _Good good, String accountId) {
        if (goods == null) {
            goods = new ArrayList<>();
        }

        if (!containsGood(goods, accountId)) {
            goods.add(good);
        }

        notifyDataSetChanged();
    }

    public void setGroupInfo(String groupId, boolean isManager, boolean isAdmin, boolean hidesOpened) {
        this.groupId = groupId;
        this.isManager = isManager;
        this.isAdmin = isAdmin;
        this.hidesOpened = hidesOpened;
    }

    /**
     * Skips null entries; every non-null entry must have a non-null id, or equals throws.
     */
    private boolean containsGood(List<_Good> goods, String accountId) {
        if ((goods == null) || goods.isEmpty()) {
            return false;
        }

        for (_Good g : goods) {
            if ((g != null) && g.id.equals(accountId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks only at the last line's ellipsis count. Before the first layout getLayout is null and
     * the result is false.
     */
    private boolean isEllipsized(TextView tv) {
        Layout l = tv.getLayout();
        return (l == null) ? false : (l.getEllipsisCount(tv.getLineCount() - 1) > 0);
    }

    /**
     * Shared click handler for views wired in the holder constructors and in bindItem. Where a
     * position is needed it comes from the tag set at bind time, and a missing or negative tag
     * ends the click.
     */
    @Override
    public void onClick(View v) {
        int pos = -1;

        switch (v.getId()) {
            case R.id.btn_more: {
                pos = -1;
                if (v.getTag() != null) {
                    pos = (Integer) v.getTag();
                }

                if (pos < 0) {
                    return;
                }

                Timeline item = this.items.get(pos);
                if ((item != null) && (this.itemClickListener != null)) {
                    this.itemClickListener.onClickMore(item);
                }
                break;
            }


            // Tapping the body opens the post detail.
            case R.id.tv_contents:
                pos = -1;
                if (v.getTag() != null) {
                    pos = (Integer) v.getTag();
                }

                if (pos < 0) {
                    return;
                }

                Timeline t = this.items.get(pos);
                if (t == null) {
                    return;
                }

                if (this.itemClickListener != null) {
                    this.itemClickListener.onClickBoardDetail(t._id);
                }
                break;

            //메시지 리스트 공유하기
            case R.id.btn_share: {
                pos = -1;
                if (v.getTag() != null) {
                    pos = (Integer) v.getTag();
                }

                if (pos < 0) {
                    return;
                }

                // Unlike the other cases, this branch does not check itemClickListener for null.
                Timeline t1 = this.items.get(pos);
                if (t1 != null) {
                    this.itemClickListener.onShare(t1);
                }
                break;
            }

            case R.id.ll_attach_file_yn: {
                pos = -1;
                if (v.getTag() != null) {
                    pos = (Integer) v.getTag();
                }

                if (pos < 0) {
                    return;
                }

                Timeline item = this.items.get(pos);
                if ((item == null) || (this.itemClickListener == null)) {
                    return;
                }

                // Counts attachments that are not images. More than one opens the detail screen,
                // exactly one is downloaded, and none does nothing. Example: [image, document]
                // gives count 1 and downloads the document.
                int count = 0;
                _File fileSrc = null;
                for (int i = 0; i < item.files.size(); i++) {
                    _File f = item.files.get(i);
                    if (!f.isImage()) {
                        fileSrc = f;
                        count++;
                    }
                }

                if (count > 1) {
                    this.itemClickListener.onClickBoardDetail(item._id);
                } else if (count == 1) {
                    this.itemClickListener.onClickFileDownload(fileSrc);
                }
                break;
            }

            // The container of the pinned-notice row opens the list of pinned posts.
            case R.id.v_container: {
                if (this.itemClickListener != null) {
                    this.itemClickListener.onClickImportantBoardList();
                }
                break;
            }

            default:
                break;
        }
    }

    public String getCurrentItemId() {
        return this.currentItemId;
    }

    /**
     * Returns null for positions outside the list and for loading entries.
     */
    public Timeline getItem(int position) {
        if ((position >= 0) && (position < getItemCount())) {
            return this.items.get(position);
        }
        return null;
    }

    /**
     * Builds "<reply label> <count>", showing negative counts as 0.
     */
    private void setReplyCount(TextView tv, int num_reply) {
        if (tv == null) {
            return;
        }

        countBuilder.setLength(0);
        countBuilder.append(this.replyLabel).append(" ").append((num_reply > 0) ? num_reply : 0);
        tv.setText(countBuilder.toString());
    }

    /**
     * Builds "<good label> <count>" with negatives shown as 0, e.g. -1 gives the label followed by
     * 0. GoodClickListener and GoodCallback call this on like taps.
     */
    final void setGoodCount(TextView tv, int num_good) {
        if (tv == null) {
            return;
        }

        countBuilder.setLength(0);
        countBuilder.append(this.goodLabel).append(" ").append((num_good > 0) ? num_good : 0);
        tv.setText(countBuilder.toString());
    }

    private int getDimen(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    private int getScreenWidth(Context context) {
        return DeviceUtil.getDisplayWidth(context);
    }

    /**
     * A stored size of 0 means no preference, so the medium size resource is used.
     */
    private int getFontSize(Context context) {
        int fontSize = PreferenceUtil.getInstance(context).getPostFontSize();
        if (fontSize == 0) {
            fontSize = context.getResources().getInteger(R.integer.font_size_medium);
        }
        return fontSize;
    }

    private int countGoods(List<_Good> goods) {
        return (goods == null) ? 0 : goods.size();
    }

    /**
     * Loads the author photo with Glide, cropped to a circle, with the theme's default profile
     * image as placeholder and error image. An empty URL sets that default directly, so a recycled
     * view does not keep the previous author's photo. Any exception is printed and ignored.
     */
    private void loadProfileImage(String url, RoundedImageView img) {
        try {
            if (!TextUtils.isEmpty(url)) {
                this.requestManager.load(url).transform(new CropCircleTransformation(this.context))
                    .placeholder(getResourceId(R.attr.profile_01_intall_small))
                    .error(getResourceId(R.attr.profile_01_intall_small))
                    .into(img);
            } else {
                img.setImageResource(getResourceId(R.attr.profile_01_intall_small));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a URL, the image container shows and the empty placeholder hides; without one it is the
     * reverse and nothing is loaded.
     */
    private void loadThumbnail(String url, ImageView imView, View emptyImg, FrameLayout layout) {
        if (!TextUtils.isEmpty(url)) {
            layout.setVisibility(View.VISIBLE);
            emptyImg.setVisibility(View.GONE);

            this.requestManager.load(url).into(imView);
        } else {
            layout.setVisibility(View.GONE);
            emptyImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves theme attribute ids such as R.attr.profile_01_intall_small through
     * CommonUtil.getResourceId with this adapter's context.
     */
    public int getResourceId(int resId) {
        return CommonUtil.getResourceId(this.context, resId);
    }

    /**
     * A null board map counts as empty.
     */
    private boolean isEmptyBoardList() {
        return this.boardItems != null ? this.boardItems.isEmpty() : true;
    }

    /**
     * Fills the pinned-notice row from the entry at its position; a null entry leaves the row as
     * it was.
     */
    private void bindImportantBoard(ImportantBoardHolder holder, int pos) {
        Timeline item = this.items.get(pos);
        if (item == null) {
            return;
        }

        if (holder.categoryText != null) {
            // The board label shows only when boards are known and this post's board differs from
            // the filtered board, or when no board filter is set. A post with no board id is
            // labelled as the free board.
            if (!isEmptyBoardList() && ((this.filterBoardId == null) || !this.filterBoardId.equals(item.board_id))) {
                holder.categoryText.setVisibility(View.VISIBLE);
                String name = TextUtils.isEmpty(item.board_id) ? this.context.getString(R.string.label_free_board) :
                    getBoardName(item.board_id);
                holder.categoryText.setText(name);
            } else {
                holder.categoryText.setVisibility(View.GONE);
            }
        }

        if (holder.contentsText != null) {
            // Content priority: a secured post shows the security message and icon; otherwise the
            // body cut to 200 characters; otherwise a label for the attachment kinds.
            if ((item.sec != null) && (!TextUtils.isEmpty(item.sec.type))) {
                holder.contentsText.setText(this.context.getString(R.string.msg_sec_list_contents));
                holder.contentsText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this.context, R.drawable.icon_security), null, null, null);
            } else if ((item.content != null) && (!TextUtils.isEmpty(item.content.body))) {
                holder.contentsText.setText(truncateBody(item.content.body));
                holder.contentsText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                holder.contentsText.setText(getAttachmentLabel(item.files));
                holder.contentsText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        // totalCount comes from setItems; the count is hidden when it is 0 or less.
        if (holder.numText != null) {
            holder.numText.setText(Integer.toString(this.totalCount));
            holder.numText.setVisibility((this.totalCount > 0) ? View.VISIBLE : View.GONE);
        }
    }

    private GroupUser findGroupUser(String groupId, String creatorId) {
        return GroupUserManager.findGroupUser(groupId, creatorId);
    }

    /**
     * Binds a full post row. New listeners are attached on each bind, and the locals they capture
     * hold this bind's values, so a recycled holder acts on the post bound last.
     */
    private void bindItem(TimelineRowHolder holder, int position) {
        Timeline item = getItem(position);

        this.currentItemId = item._id;

        String groupId = item.group_id;
        String creatorId = item.creator_id;
        // The author is looked up in the post's group. A missing user leaves _id empty and deleted
        // false.
        GroupUser user = findGroupUser(groupId, creatorId);

        String _id = (user != null) ? user._id : "";
        boolean deleted = (user != null) && user.deleted;

        this.currentGoodCount = item.num_good;
        String creatorName = getCreatorName(item, user);
        loadProfileImage(getCreatorThumbUrl(item, user), holder.profilePic);
        boolean isDeleted = deleted;
        holder.profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the resolved name is empty, the name stored on the post is passed instead.
                if (itemClickListener != null) {
                    itemClickListener.onShowProfile(item.group_id, _id, item.creator_id,
                        TextUtils.isEmpty(creatorName) ? item.creator_name : creatorName, isDeleted);
                }
            }
        });

        holder.userName.setText(creatorName);
        if (item.reg_dt != null) {
            holder.createdDate.setText(formatRegDate(item.reg_dt));
        }
        // A notice icon precedes the date for posts with important_dt.
        holder.createdDate.setCompoundDrawablesWithIntrinsicBounds(
            TextUtils.isEmpty(item.important_dt) ? null : ContextCompat.getDrawable(this.context, R.drawable.notice_icon_small), null, null, null);

        // Unlike the pinned row, this label shows for every post whenever boards are known,
        // without comparing against filterBoardId.
        if (isEmptyBoardList()) {
            holder.boardType.setVisibility(View.GONE);
        } else {
            holder.boardType.setVisibility(View.VISIBLE);
            holder.boardType.setText(getBoardName(item.board_id));
        }
        holder.titleView.setText(item.title);

        // Order matters: bindContents sets the URL preview visibility and bindFiles sets the
        // attachment and image visibility, and getMapSize reads all three when bindMaps runs.
        bindContents(holder, item, this.fontSize);
        setReplyCount(holder.replyText, item.num_reply);

        holder.boardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClickBoardDetail(item._id);
                }
            }
        });

        // 이미지 처리
        bindFiles(holder, item, position);
        // 맵 처리
        bindMaps(holder, item.maps, getMapSize(holder));

        // The icon's selected state and the count text start from the model; GoodClickListener
        // changes both on a tap.
        holder.goodIcon.setSelected(item.is_my_good);
        setGoodCount(holder.likeText, item.num_good);

        // GoodClickListener reads this tag to find the post.
        holder.likeLayout.setTag(position);
        holder.likeLayout.setOnClickListener(new GoodClickListener(this, holder, item));

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClickReply(item.group_id, item._id);
                }
            }
        });

        //게시글 메인페이지 새 글 뱃지
        if (holder.badgeView != null) {
            // The new-post badge shows only while the post is unread.
            holder.badgeView.setVisibility(item.read ? View.GONE : View.VISIBLE);
        }

        // The more button shows only to a manager, an admin or the post's author.
        if (!isManager() && !isAdmin() && !isMine(item.creator_id)) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // The position tag lets the adapter's onClick find the post for the more menu.
        holder.moreButton.setTag(position);

        // 공유하기
        if (!hidesOpened() && item.opened) {
            // The adapter handles share taps and reads the position tag set below.
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener(this);
        } else {
            holder.shareButton.setVisibility(View.GONE);
        }

        //읽은 사람 수 표시
        holder.readCountText.setText(String.valueOf(item.num_read));

        // These tags feed this adapter's onClick for the share and body taps.
        holder.shareButton.setTag(position);
        holder.contentsText.setTag(position);
    }

    private boolean hidesOpened() {
        return this.hidesOpened;
    }

    private String getGroupId() {
        return this.groupId;
    }

    /**
     * True when the given id equals the signed-in account id from App.
     */
    private boolean isMine(String myAccountId) {
        return App.getAccountId().equals(myAccountId);
    }

    /**
     * Falls back to the free-board label when the map is missing, the id is empty, or the id is
     * not in the map.
     */
    private String getBoardName(String boardId) {
        if ((this.boardItems == null) || TextUtils.isEmpty(boardId)) {
            return this.context.getString(R.string.label_free_board);
        }

        BoardItem item = this.boardItems.get(boardId);
        return (item != null) ? item.name : this.context.getString(R.string.label_free_board);
    }

    /**
     * Keeps the first 200 characters, e.g. a 250-character body becomes 200. body must not be
     * null.
     */
    private String truncateBody(String body) {
        return (body.length() > 200) ? body.substring(0, 200) : body;
    }

    /**
     * Converts the stored UTC string to a local Date and formats it with the pattern chosen by
     * getDateFormatIndex; an empty string gives "".
     */
    private String formatRegDate(String regDate) {
        if (TextUtils.isEmpty(regDate)) {
            return "";
        }

        Date date = DateUtil.convertUTCToLocalDate(regDate);
        int idx = getDateFormatIndex(date);
        return this.dateFormats[idx].format(date);
    }

    /**
     * Uses the group member's name only when that member's account_id matches the post's
     * creator_id; otherwise it uses the name stored on the post.
     */
    private String getCreatorName(Timeline tl, GroupUser user) {
        return (((user == null) || !tl.creator_id.equals(user.account_id)) ? tl.creator_name : user.getName());
    }

    /**
     * Same rule as getCreatorName, applied to the thumbnail URL.
     */
    private String getCreatorThumbUrl(Timeline tl, GroupUser user) {
        return (((user == null) || !tl.creator_id.equals(user.account_id)) ? tl.creator_photo_thumb_url :
            user.getThumbUrl());
    }

    /**
     * A file with a thumb_url counts as an image, and any other non-null file as a plain file.
     * Example: one of each gives the image-and-file message, while a null or empty list gives the
     * image message.
     */
    private String getAttachmentLabel(List<_File> files) {
        boolean hasImages = false;
        boolean hasFiles = false;
        if ((files != null) && !files.isEmpty()) {
            for (_File file : files) {
                if (file == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(file.thumb_url)) {
                    hasImages = true;
                } else {
                    hasFiles = true;
                }
            }
        }

        if (!hasImages && !hasFiles) {
            return this.context.getString(R.string.msg_uploaded_image);
        } else if (hasImages && hasFiles) {
            return this.context.getString(R.string.msg_uploaded_image_file);
        } else if (hasImages) {
            return this.context.getString(R.string.msg_uploaded_image);
        } else {
            return this.context.getString(R.string.msg_uploaded_file);
        }
    }

    /**
     * Binds the horizontal image strip and the attachment summary; with no files both are hidden.
     */
    private void bindFiles(TimelineRowHolder holder, Timeline item, int pos) {
        if ((item.files == null) || item.files.isEmpty()) {
            holder.attachLayout.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
            return;
        }

        List<_File> images = item.getImages();
        List<_File> files = item.getFiles();
        if ((images == null) || images.isEmpty()) {
            holder.imageList.setVisibility(View.GONE);
        } else {
            // A single image uses the post's own layout height for this screen width. Several
            // images use 40 percent of the width, e.g. 1080 px gives 432.
            final int maxHeight = (images.size() == 1) ? item.getImageViewLayoutHeight(screenWidth) :
                (int) (this.screenWidth / 2.5);
            if (holder.fileAdapter != null) {
                holder.fileAdapter.setItems(item._id, "", "", maxHeight, images);
            }

            // The strip's height is fixed to that value, so each recycled row takes the new size.
            holder.imageList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
            holder.imageList.setVisibility(View.VISIBLE);
        }


        if ((files == null) || files.isEmpty()) {
            holder.attachLayout.setVisibility(View.GONE);
        } else {
            // Shows the first file's name and the count. With more than one file, the next arrow
            // replaces the download icon, matching onClick, which opens the detail screen for
            // several files and downloads a single one.
            final int fileCount = files.size();
            holder.fileNameText.setText(files.get(0).name);
            holder.fileCountText.setText(String.format(this.context.getString(R.string.attach_file_count), Integer.toString
                (fileCount)));

            holder.downloadView.setVisibility(
                (fileCount > 1) ? View.GONE : View.VISIBLE);
            holder.nextView.setVisibility(
                (fileCount > 1) ? View.VISIBLE : View.GONE);

            holder.attachLayout.setVisibility(View.VISIBLE);
        }

        // Set even when the area is hidden, so the tag always matches this row.
        holder.attachLayout.setTag(pos);
    }

    /**
     * Binds the body text, the URL preview and the more label. Visibility depends on the full
     * body, but the text shown is the short body.
     */
    private void bindContents(TimelineRowHolder holder, Timeline item, final float fontSize) {
        String body = (item.content != null) ? item.content.body : "";
        String shortText = (item.content != null) ? item.content.getShortBody() : "";
        boolean isEmptyBody = TextUtils.isEmpty(body);
        holder.contentsText.setVisibility(isEmptyBody ? View.GONE : View.VISIBLE);

        if (!isEmptyBody) {
            holder.contentsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);


	        // A preview found in UrlPreviews is stored on the item, so later binds of the same
	        // item skip the lookup.
	        if (item.urlpreview == null && !TextUtils.isEmpty(item.preview_url)) {
		        item.urlpreview = UrlPreviews.get(item.preview_url);
	        }
            final UrlPreview item_preview = item.urlpreview;
            // With no preview yet, the card stays hidden and urlPreviewListener is asked for one
            // with the post id and body.
            if (item_preview == null) {
                holder.urlPreviewView.setVisibility(View.GONE);
                if (this.urlPreviewListener != null) {
                    this.urlPreviewListener.getUrlPreview(item._id, body);
                }
            } else {
                final String url = item_preview.url;
                // The card shows only for a preview that has a non-empty url and is both
                // successful and done.
                if (TextUtils.isEmpty(url) || !item_preview.is_succ || !item_preview.is_done) {
                    holder.urlPreviewView.setVisibility(View.GONE);
                } else {
                    holder.urlPreviewView.setVisibility(View.VISIBLE);

                    // The preview image, title and description are each hidden when their value is
                    // empty.
                    loadThumbnail(item_preview.img_url, holder.urlImage, holder.emptyUrlImage, holder.urlImageContainer);
                    if (!TextUtils.isEmpty(item_preview.title)) {
                        holder.urlTitle.setVisibility(View.VISIBLE);
                        holder.urlTitle.setText(item_preview.title);
                    } else {
                        holder.urlTitle.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item_preview.description)) {
                        holder.urlDesc.setVisibility(View.VISIBLE);
                        holder.urlDesc.setText(item_preview.description);
                    } else {
                        holder.urlDesc.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(item_preview.site_name) && TextUtils.isEmpty(url)) {
                        holder.urlSiteName.setVisibility(View.GONE);
                    } else {
                        holder.urlSiteName.setVisibility(View.VISIBLE);
                        // The site name falls back to the URL.
                        holder.urlSiteName.setText(!TextUtils.isEmpty(item_preview.site_name) ? item_preview.site_name : url);
                    }

                    // Replaces the adapter listener set in the holder's constructor, so this
                    // listener handles the card tap.
                    holder.urlPreviewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            StringBuilder sb = new StringBuilder();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                sb.append("http://");
                            }

                            sb.append(url);
                            // App is flagged with setNotCheckingPassword(true) before the external
                            // activity starts.
                            App.setNotCheckingPassword(true);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
                            context.startActivity(intent);
                        }
                    });
                }
            }

            holder.contentsText.setText(shortText);
            // getLineCount reflects the last layout. Before any layout it is 0, so the more label
            // stays hidden.
            int maxLine = TextViewCompat.getMaxLines(holder.contentsText);
            holder.moreText.setVisibility((holder.contentsText.getLineCount() <= maxLine) ? View.GONE : View.VISIBLE);
        } else {
            holder.urlPreviewView.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the text and, when the layout shows the last line ellipsized, rebuilds it with the more
     * label at the end in the given color. If there is no layout yet, only the text is set.
     */
    private void setEllipsizedText(TextView tv, String text, float fontSize, int fontColorResId) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tv.setText(text);

        Layout l = tv.getLayout();
        if (l == null) {
            return;
        }

        final int lineCount = l.getLineCount();
        int startMoreButtonPos = lineCount - 1;
        // The lineCount check prevents reading line -1 on an empty layout.
        if ((lineCount > 0) && (l.getEllipsisCount(startMoreButtonPos) > 0)) {
            Context context = tv.getContext();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String strMoreText = context.getString(R.string.label_more_content);
            try {
                if (startMoreButtonPos > 0) {
                    // Copies every line before the last, stopping one character before the last
                    // line's start.
                    ssb.append(text, 0, l.getLineStart(startMoreButtonPos) - 1);
                }

                int moreStartPos = l.getLineStart(startMoreButtonPos);
                int moreEndPos = l.getLineEnd(startMoreButtonPos);
                int copyEndPos;
                int moreLen = strMoreText.length();

                // If the last line is no longer than the label, the label goes on its own line.
                if ((moreEndPos - moreStartPos) <= moreLen) { // 개행 처리
                    ssb.append("\n").append(strMoreText);
                    moreStartPos = l.getLineStart(startMoreButtonPos);
                    moreEndPos = ssb.toString().length();
                } else {
                    // Otherwise the last line is cut by three characters plus the label length.
                    // Example: a last line from 40 to 70 with a 4-character label copies
                    // characters 40 to 63, then the label.
                    copyEndPos = moreEndPos - 3; // append ...
                    ssb.append(text, moreStartPos, copyEndPos - moreLen).append(strMoreText);
                    moreStartPos = copyEndPos - moreLen;
                    moreEndPos = ssb.toString().length();
                }

                // The color span runs from moreStartPos to the end of the built text.
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, fontColorResId)), moreStartPos, moreEndPos,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tv.setText(ssb);
            } catch (Exception e) {
                // Index errors from the layout offsets leave the plain text that was already set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first map is shown, and its size is written onto that _Map before binding.
     */
    private void bindMaps(TimelineRowHolder holder, List<_Map> maps, _Map._Size size) {
        if ((maps == null) || maps.isEmpty()) {
            holder.mapContainer.setVisibility(View.GONE);
        } else {
            holder.mapContainer.setVisibility(View.VISIBLE);
            _Map map = maps.get(0);
            map.setSize(size);
            holder.bindMap(map);
        }
    }

    /**
     * Caches the post row's views and wires taps. The more button, attachment area, URL preview
     * card and body go to the adapter's onClick; the map container goes to this holder's onClick.
     */
    class TimelineRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout boardLayout;
        public RoundedImageView profilePic;
        public TextView userName;
        public TextView createdDate;
        public TextView titleView;
        private View urlPreviewView = null;
        public LinearLayout contentsLayout;
        public TextView contentsText;
        public TextView moreText;
        public TextView favoriteCount;
        public TextView replyCount;
        public LinearLayout likeLayout;
        public LinearLayout replyLayout;
        public View goodIcon;
        public View replyIcon;
        public TextView boardType;
        public RecyclerView imageList;
        public LinearLayout mainInfoLayout;
        public View spareView;
        public LinearLayout secretLayout;
        public TextView secretType;
        public RelativeLayout attachLayout;
        public ImageView attendIcon;
        public TextView attendText;
        public TextView fileCountText;
        public TextView fileNameText;
        public LinearLayout mainNormalLayout;
        public View badgeView;
        public LinearLayout shareButton; //게시글 리스트 공유 버튼
        private FrameLayout moreButton;
        private FrameLayout buttonContainer;
        private ImageView urlImage;
        private View emptyUrlImage;
        private TextView urlTitle;
        private TextView urlDesc;
        private TextView urlSiteName;
        private FrameLayout urlImageContainer;
        private View nextView;
        private View downloadView;

        public RowRecyclerAdapter fileAdapter;
        public View mapContainer;
        public RoundedImageView mapView;
        public TextView addressText;
        public FrameLayout mapErrorContainer;

        //게시글 좋아요 개수, 답글 개수
        public RelativeLayout likeReplyLayout;
        public TextView likeText;
        public TextView replyText;

        // 읽은 사람 수
        public TextView readCountText;

        public TimelineRowHolder(View view) {
            super(view);

            this.boardLayout = (LinearLayout) view.findViewById(R.id.ll_board_layout);
            this.profilePic = (RoundedImageView) view.findViewById(R.id.ni_profile_pic);
            this.userName = (TextView) view.findViewById(R.id.tv_user_name);
            this.createdDate = (TextView) view.findViewById(R.id.tv_created_datetime);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);

            this.contentsLayout = (LinearLayout) view.findViewById(R.id.layout_contens);
            this.contentsText = (TextView) view.findViewById(R.id.tv_contents);
            this.moreText = (TextView) view.findViewById(R.id.tv_more);
            this.favoriteCount = (TextView) view.findViewById(R.id.tv_favorite_count);
            this.replyCount = (TextView) view.findViewById(R.id.tv_reply_count);
            this.likeLayout = (LinearLayout) view.findViewById(R.id.il_like);
            this.replyLayout = (LinearLayout) view.findViewById(R.id.il_reply);
            this.goodIcon = view.findViewById(R.id.v_icon_good);
            this.replyIcon = view.findViewById(R.id.v_icon_reply);
            this.boardType = (TextView) view.findViewById(R.id.tv_board_type);
            this.imageList = (RecyclerView) view.findViewById(R.id.rv_imageView);
            this.mainInfoLayout = (LinearLayout) view.findViewById(R.id.ll_main_info);

            this.secretLayout = (LinearLayout) view.findViewById(R.id.ll_secret_layout);
            this.secretType = (TextView) view.findViewById(R.id.tv_secret_type);
            this.attachLayout = (RelativeLayout) view.findViewById(R.id.ll_attach_file_yn);

            this.attendIcon = (ImageView) view.findViewById(R.id.iv_attend_yn);
            this.attendText = (TextView) view.findViewById(R.id.tv_attend_yn);
            this.fileCountText = (TextView) view.findViewById(R.id.file_count);
            this.fileNameText = (TextView) view.findViewById(R.id.file_name);
            this.mainNormalLayout = (LinearLayout) view.findViewById(R.id.main_normal);

            this.badgeView = view.findViewById(R.id.v_badge_point);

            this.moreButton = (FrameLayout) view.findViewById(R.id.btn_more);
            // The adapter's btn_more case reads the position tag set in bindItem.
            this.moreButton.setOnClickListener(TimelineListAdapter.this);

            this.buttonContainer = (FrameLayout) view.findViewById(R.id.btn_container);

            this.downloadView = view.findViewById(R.id.v_download);
            this.nextView = view.findViewById(R.id.v_next);

            this.attachLayout.setOnClickListener(TimelineListAdapter.this);

            this.shareButton = (LinearLayout) view.findViewById(R.id.btn_share);

            this.likeReplyLayout = (RelativeLayout) view.findViewById(R.id.rl_like_reply_count);
            // The combined like and reply counters are always shown, and the separate count views
            // are hidden.
            this.likeReplyLayout.setVisibility(View.VISIBLE);
            this.favoriteCount.setVisibility(View.GONE);
            this.replyCount.setVisibility(View.GONE);

            this.likeText = (TextView) view.findViewById(R.id.tv_like);
            this.replyText = (TextView) view.findViewById(R.id.tv_reply);

            // 읽은사람 수 XML id 매칭
            this.readCountText = (TextView) view.findViewById(R.id.tv_read_count);

            this.urlPreviewView = view.findViewById(R.id.url_preview);
            // The preview's child views are looked up only when the layout has a preview card.
            if (this.urlPreviewView != null) {
                this.urlImage = (ImageView) this.urlPreviewView.findViewById(R.id.iv_url_image);
                this.emptyUrlImage = this.urlPreviewView.findViewById(R.id.v_empty_url_image);

                this.urlTitle = (TextView) this.urlPreviewView.findViewById(R.id.tv_url_title);
                this.urlDesc = (TextView) this.urlPreviewView.findViewById(R.id.tv_url_desc);
                this.urlSiteName = (TextView) this.urlPreviewView.findViewById(R.id.tv_url_site_name);
                this.urlPreviewView.setOnClickListener(TimelineListAdapter.this);
                this.urlImageContainer = (FrameLayout) this.urlPreviewView.findViewById(R.id.v_img_container);
            }

            this.contentsText.setOnClickListener(TimelineListAdapter.this);

            // Horizontal, non-reversed layout for the image strip.
            ScrollingLinearLayoutManager manager = new ScrollingLinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false, 1000);
            this.imageList.setLayoutManager(manager);
            this.imageList.setHasFixedSize(true);

            Drawable divider = ContextCompat.getDrawable(context, R.drawable.list_item_transparent_divider_horiz);
            this.imageList.addItemDecoration(new HorizontalDrawabledividerItemDecorator(divider));
            // Keeps the strip from dispatching nested scrolls to its parents.
            this.imageList.setNestedScrollingEnabled(false);

            // One file adapter per holder, created with empty ids; bindFiles supplies the post id
            // and images on each bind.
            this.fileAdapter = new RowRecyclerAdapter(view.getContext(), "", "", "", null, requestManager,
                imageClickListener, 0);
            this.imageList.setAdapter(this.fileAdapter);

            this.mapContainer = view.findViewById(R.id.map_view_container);
            this.mapView = (RoundedImageView) this.mapContainer.findViewById(R.id.map_view);
            this.mapErrorContainer = (FrameLayout) this.mapContainer.findViewById(R.id.v_error_container);
            this.addressText = (TextView) this.mapContainer.findViewById(R.id.tv_addr);

            // Map taps are handled by this holder, not by the adapter.
            this.mapContainer.setOnClickListener(this);
        }

        /**
         * Loads a map image as a bitmap with Glide and shows the error container only when loading
         * fails. The container is hidden first, so a recycled row does not keep an old error.
         */
        private void loadImage(String url, ImageView imView, final FrameLayout container) {
            try {
                container.setVisibility(View.GONE);
                if (TextUtils.isEmpty(url)) {
                    // Clearing the drawable keeps a recycled row from showing another post's map.
                    imView.setImageDrawable(null);
                    return;
                }

                // DiskCacheStrategy.ALL caches both the source data and the decoded result.
                RequestBuilder<Bitmap> builder = requestManager.asBitmap().load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

                builder.listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                        dataSource, boolean isFirstResource) {
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide still set the result on the target.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap>
                        target, boolean isFirstResource) {
                        if (container != null) {
                            container.setVisibility(View.VISIBLE);
                        }
                        // Returning false lets Glide still apply its error handling to the target.
                        return false;
                    }
                }).into(imView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void clearMapPreview() {
        }

        /**
         * Small maps sit to the left of the address, which may wrap to three lines. Otherwise the
         * map spans the width with width 0, which means match-constraint, and the address sits
         * below with up to two lines.
         */
        private void applyMapLayout(boolean isSmallMap) {
            ViewGroup.LayoutParams params = this.mapView.getLayoutParams();
            params.width = isSmallMap ? getDimen(context, R.dimen.map_small_size_w) : 0;
            params.height = getDimen(context, isSmallMap ? R.dimen.map_small_size_h : R.dimen.map_def_size_h);
            this.mapView.setLayoutParams(params);

            params = this.addressText.getLayoutParams();
            params.height = getDimen(context, isSmallMap ? R.dimen.map_small_size_h : R.dimen.map_addr_def_size_h);
            this.addressText.setLayoutParams(params);

            ConstraintSet set = new ConstraintSet();
            // The set is cloned from the current container, so constraints not touched here are
            // kept.
            set.clone((ConstraintLayout) this.mapContainer);
            set.connect(R.id.map_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.map_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            if (isSmallMap) {
                set.connect(R.id.map_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                set.connect(R.id.map_view, ConstraintSet.END, R.id.tv_addr, ConstraintSet.START);

                set.connect(R.id.tv_addr, ConstraintSet.START, R.id.map_view, ConstraintSet.END);
                set.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.TOP);
                set.connect(R.id.tv_addr, ConstraintSet.BOTTOM, R.id.map_view, ConstraintSet.BOTTOM);

                this.addressText.setSingleLine(false);
                this.addressText.setMaxLines(3);
            } else {
                set.connect(R.id.map_view, ConstraintSet.BOTTOM, R.id.tv_addr, ConstraintSet.TOP);
                set.connect(R.id.map_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

                set.connect(R.id.tv_addr, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                set.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.BOTTOM);
                set.connect(R.id.tv_addr, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                this.addressText.setSingleLine(false);
                this.addressText.setMaxLines(2);
            }

            this.addressText.setEllipsize(TextUtils.TruncateAt.END);

            // Nothing changes on screen until the set is applied to the container.
            set.applyTo((ConstraintLayout) this.mapContainer);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.map_view_container:
                    if (itemClickListener != null) {
                        // getAdapterPosition may be NO_POSITION, for which getItem returns null.
                        itemClickListener.onClickItem(getItem(getAdapterPosition()));
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * The layout is adjusted only when the container is a ConstraintLayout, because
         * applyMapLayout casts it.
         */
        public void bindMap(_Map map) {
            if (this.mapContainer instanceof ConstraintLayout) {
                applyMapLayout(map.isSmallMap());
            }
            loadImage(map.static_url, this.mapView, this.mapErrorContainer);

            clearMapPreview();

            this.addressText.setText(map.getAddress());
        }
    }

    /**
     * 프로그래스바 (로딩)
     */
    class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(View view) {
            super(view);

            // onBindViewHolder only switches this bar to indeterminate.
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }


    /**
     * 중요게시 영역
     */
    class ImportantBoardHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container = null;
        public TextView categoryText = null;
        public TextView contentsText = null;
        public TextView numText = null;

        public ImportantBoardHolder(View view) {
            super(view);

            this.categoryText = (TextView) view.findViewById(R.id.tv_category);
            this.contentsText = (TextView) view.findViewById(R.id.tv_contents);
            this.numText = (TextView) view.findViewById(R.id.tv_num);

            this.container = (RelativeLayout) view.findViewById(R.id.v_container);
            // Taps anywhere on the row reach the adapter's v_container case.
            this.container.setOnClickListener(TimelineListAdapter.this);
        }
    }

    /**
     * Builds three date patterns: time only (AM/PM marker, hour 1 to 12, minutes), month and day
     * with time, and year, month and day with time. The unit words from resources are inserted
     * unquoted, so any ASCII letters in them would be read as pattern letters.
     */
    private void initDateFormats(Context context) {
        StringBuilder sb = new StringBuilder();
        // a h:mm  00:00 AM
        sb.append("aa").append(" ").append("h").append(":").append("mm");
        this.dateFormats[0] = DateUtil.initSimpleDateFormat(sb.toString());

        // M월 d일
        sb.setLength(0);
        // Each unit word follows its number, so the order of number, unit and space here sets the
        // display order.
        sb.append("M").append(context.getString(R.string.default_month)).append(" ");
        sb.append("d").append(context.getString(R.string.default_day)).append(" ");
        sb.append(" ").append("aa").append(" ").append("h").append(":").append("mm");
        this.dateFormats[1] = DateUtil.initSimpleDateFormat(sb.toString());

        // yyyy년 M월 d일
        sb.setLength(0);
        sb.append("yyyy").append(context.getString(R.string.default_year)).append(" ");
        sb.append("M").append(context.getString(R.string.default_month)).append(" ");
        sb.append("d").append(context.getString(R.string.default_day)).append(" ");
        sb.append(" ").append("aa").append(" ").append("h").append(":").append("mm");
        this.dateFormats[2] = DateUtil.initSimpleDateFormat(sb.toString());
    }

    /**
     * Uses a small map when the row already shows a URL preview, an attachment summary or images;
     * otherwise a medium one.
     */
    private _Map._Size getMapSize(TimelineRowHolder holder) {
        if ((holder.urlPreviewView.getVisibility() == View.VISIBLE) || (holder.attachLayout.getVisibility() == View
            .VISIBLE) || (holder.imageList.getVisibility() == View.VISIBLE)) {
            return _Map._Size.SMALL;
        }

        return _Map._Size.MEDIUM;
    }

    /**
     * Compares calendar fields in the device's default time zone: the same year, month and day
     * gives 0, the same year gives 1, and any other year gives 2. Example: a post from earlier
     * today uses the time-only pattern.
     */
    private int getDateFormatIndex(Date date) {
        Date now = DateUtil.getCurrentTimeToDate();

        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(now);

        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            return ((c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) && (c1.get(Calendar.DATE) == c2.get(Calendar.DATE))) ?
                0 : 1;
        }

        return 2;
    }
}
