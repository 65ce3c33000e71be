/*
 * Feeds a RecyclerView with a group's board timeline and picks one of three row kinds for each
 * position: a full post row, a loading spinner row, or a compact summary row for an important post
 * at position 0. onCreateViewHolder inflates a layout for the view type, and onBindViewHolder
 * sends each holder to bindItem, bindImportantBoard or bindLoading. bindItem in turn calls helpers
 * for the body, URL preview, images, files, map, like, reply and share parts. Callers supply data
 * through setItems, which also refreshes the cached "today" used for dates and the membership
 * flags that decide which buttons appear. Tagged child views report clicks to the shared onClick,
 * which reads the row index from the tag and forwards the event to OnTimelineEventListener.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import net.brabevel.oitalk.activity.base.adapter.decorator.HorizontalDrawabledividerItemDecorator;
import net.brabevel.oitalk.adapter.RowRecyclerAdapter;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

/**
 * One adapter-wide click handler serves the board layout, attachment strip, share button, more
 * button and important-post container. Each of these views carries its row position as an Integer
 * tag, set while binding, so the handler can find the Timeline for the clicked row.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /** Normal Item */
    public static final int VIEW_TYPE_ITEM = 0;

    /** Loading view */
    public static final int VIEW_TYPE_LOADING = 1;

    /** Important Timeline Item */
    public static final int VIEW_TYPE_IMPORTANT_ITEM = 2;

    /**
     * Held by reference, not copied, so setLoading appends straight into the caller's list. A null
     * entry at any position after 0 is drawn as a loading row by getItemViewType.
     */
    private List<Timeline> timelineItems;

    /**
     * Built from the constructor's context and used by inflateRow for every view type.
     */
    private LayoutInflater inflater = null;

    /**
     * May be null. Every callback site checks for null first, so clicks and URL preview requests
     * are dropped quietly when no listener is set.
     */
    private OnTimelineEventListener listener = null;
    /**
     * Passed to each row's image strip adapter when the holder is created, not when it is bound.
     */
    private RowRecyclerAdapter.ImageClickListener imageClickListener = null;

    /**
     * Maps a board id to its BoardItem for getBoardName. Only the seven-argument setItems replaces
     * it; the six-argument overload keeps whatever map was set earlier. Null or empty hides board
     * labels on both row kinds.
     */
    private Map<String,BoardItem> boardItems = null;

    /** 날짜 포멧 */
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[3];

    /** 선택된 게시판 ID */
    private String selectedBoardId = null;

    /** 전체 게시글 갯수 */
    private int totalCount = 0;

    /** 첨부파일 라벨 */
    private String[] attachLabels = new String[4];

    /** 폰트 크기 */
    private int fontSize = 0;

    /**
     * Shared image loader for avatars, URL preview images, map snapshots and the per-row image
     * strips.
     */
    private RequestManager glideManager = null;

    /**
     * Scratch buffer shared by setGoodCount and setReplyCount. Each of them clears it with
     * setLength(0) before building its label, so one call cannot leak text into the next.
     */
    private StringBuilder textBuilder = new StringBuilder();

    /**
     * Snapshot of the current date that getDateCategory compares against. Only the constructor and
     * the setItems overloads refresh it.
     */
    private Calendar today;

    /**
     * Screen width in pixels, the base for imageSizes[0] and contentWidth.
     */
    private int displayWidth = 0;
    /**
     * Width of the post content area. bindImages divides it to size the image strip.
     */
    private int contentWidth = 0;

    /**
     * Used by bindItem to look up the author's current GroupUser record. setGroupInfo sets it.
     */
    private String groupId = "";
    /**
     * Together with isGroupManager and authorship, this decides whether bindMoreButton shows the
     * overflow button.
     */
    private boolean isGroupMember = false;
    private boolean isGroupManager = false;
    /**
     * When true, bindShareButton hides the share button on every row whatever the post's own flags
     * say.
     */
    private boolean hideImportant = false;

    /**
     * Crops each avatar to a circle in loadProfileImage.
     */
    private CropCircleTransformation circleTransform = null;

    /**
     * Avatar width and height, both 42.5dp, passed to the image request override so avatars are
     * decoded at display size.
     */
    private int avatarWidth = 0;
    private int avatarHeight = 0;

    /**
     * Kept for string, drawable, dimension and theme lookups after construction. getStringById
     * falls back to empty strings if it is null.
     */
    private Context context;

    /** 이미지 크기 */
    private int[] imageSizes = new int[2];

    /** URL 미리보기 영역의 기본 높이 */
    private int mapHeight = 0;


    /**
     * 생성자
     * @param context Context
     * @param requestManager 이미지 매니져
     * @param listener 이벤트 리스너
     */
    public TimelineAdapter(Context context
            , RequestManager requestManager
            , OnTimelineEventListener listener
            , RowRecyclerAdapter.ImageClickListener imageCList) {

        // The collaborators are stored first because initDateFormats and initAttachLabels, called
        // next, resolve strings through getStringById, which needs context.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.glideManager = requestManager;
        this.listener = listener;
        this.imageClickListener = imageCList;

        initDateFormats(context);
        initAttachLabels();

        // Read once here. A font size changed in preferences later is not seen until a new adapter
        // is built.
        this.fontSize = loadFontSize(context);
        this.displayWidth = DeviceUtil.getDisplayWidth(context);
        this.circleTransform = new CropCircleTransformation(context);
        this.avatarWidth = CommonUtil.dp2px(context, 42.5f);
        this.avatarHeight = CommonUtil.dp2px(context, 42.5f);;

        // Width of the URL preview image: the display width minus (7.5dp plus the dimen_7dp
        // resource) on each side. If dp2px gives 22 px and dimen_7dp is 21 px on a 1080 px screen,
        // the result is 1080 - 43 * 2 = 994.
        this.imageSizes[0] = this.displayWidth
                - ((CommonUtil.dp2px(context, 7.5f) + context.getResources().getDimensionPixelSize(R.dimen.dimen_7dp)) * 2);
        // Height of the URL preview image. bindUrlPreview also subtracts this value from the
        // preview height when a preview has no image.
        this.imageSizes[1] = CommonUtil.dp2px(context, 170.0f);

        // Default URL preview height. Without an image it shrinks by the 170dp image height to
        // 75dp; at density 3 that is 735 - 510 = 225 px.
        this.mapHeight = CommonUtil.dp2px(context, 245.0f);

        // Display width minus the dimen_10dp resource on both sides. For example, with a 30 px
        // resource on a 1080 px screen it is 1020 px.
        this.contentWidth = this.displayWidth - (context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp) * 2);

        // Sets today so that rows bound before the first setItems still have a reference date.
        updateToday();
    }


    /**
     * Returns an empty string instead of throwing when no context is present. Label builders such
     * as setGoodCount then produce text with an empty prefix.
     */
    private String getStringById(int res_id) {
        return (context != null) ? context.getString(res_id) : "";
    }


    /**
     * Picks an index into dateFormats. 0 means the same calendar day as today (time only), 1 means
     * another day of the current year (month, day and time), and 2 means any other year (full
     * date). For example, a post from this morning gives 0, one from last week in the same year
     * gives 1, and one from last year gives 2.
     */
    private int getDateCategory(Date date) {
        Calendar pubCal = Calendar.getInstance();
        pubCal.setTime(date);

        int year = pubCal.get(Calendar.YEAR);
        int month = pubCal.get(Calendar.MONTH);

        // The year is checked first, so a post with today's month and day but from a past year
        // still falls to category 2.
        if(year == this.today.get(Calendar.YEAR)) {
            if(month == this.today.get(Calendar.MONTH)
                    && pubCal.get(Calendar.DAY_OF_MONTH) == this.today.get(Calendar.DAY_OF_MONTH))
                return 0;
            else
                return 1; // MM월 DD일
        }
        else
            return 2; // YYYY년 MM월 DD일
    }


    /**
     * Takes the current time from DateUtil rather than the Calendar default, so the day boundary
     * follows whatever that utility reports.
     */
    private void updateToday() {
        this.today = Calendar.getInstance();
        this.today.setTime(DateUtil.getCurrentTimeToDate());
    }


    /**
     * Filled in a fixed order: index 0 uploaded image, 1 uploaded image file, 2 uploaded video, 3
     * uploaded file.
     */
    private void initAttachLabels() {
        this.attachLabels[0] = getStringById(R.string.msg_uploaded_image);
        this.attachLabels[1] = getStringById(R.string.msg_uploaded_image_file);
        this.attachLabels[2] = getStringById(R.string.msg_uploaded_video);
        this.attachLabels[3] = getStringById(R.string.msg_uploaded_file);
    }

    /**
     * Builds three SimpleDateFormat patterns from pattern letters plus localized year, month and
     * day suffix strings from resources. "aa" is the AM/PM marker, "h" the 12-hour hour and "mm"
     * the minutes. Indexes 1 and 2 end in "  aa h:mm" with two spaces, because a space follows the
     * day suffix and a second space is appended before the marker.
     */
    private void initDateFormats(Context context) {
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append("aa");
        strBuffer.append(" ");

        strBuffer.append("h");
        strBuffer.append(":");
        strBuffer.append("mm");
        // Index 0, time only, used for posts from the current day.
        this.dateFormats[0] = DateUtil.initSimpleDateFormat(strBuffer.toString());

        // The same builder is cleared and reused for each pattern. Without setLength(0), each
        // pattern would carry the previous one as a prefix.
        strBuffer.setLength(0);
        strBuffer.append("M");
        strBuffer.append(getStringById(R.string.default_month));
        strBuffer.append(" ");
        strBuffer.append("d");
        strBuffer.append(getStringById(R.string.default_day));
        strBuffer.append(" ");

        strBuffer.append(" ");
        strBuffer.append("aa");
        strBuffer.append(" ");
        strBuffer.append("h");
        strBuffer.append(":");
        strBuffer.append("mm");
        // Index 1, used for posts from earlier days of the current year.
        this.dateFormats[1] = DateUtil.initSimpleDateFormat(strBuffer.toString());

        strBuffer.setLength(0);
        strBuffer.append("yyyy");
        strBuffer.append(getStringById(R.string.default_year));
        strBuffer.append(" ");

        strBuffer.append("M");
        strBuffer.append(getStringById(R.string.default_month));
        strBuffer.append(" ");

        strBuffer.append("d");
        strBuffer.append(getStringById(R.string.default_day));
        strBuffer.append(" ");

        strBuffer.append(" ");
        strBuffer.append("aa");
        strBuffer.append(" ");

        strBuffer.append("h");
        strBuffer.append(":");
        strBuffer.append("mm");
        // Index 2, used for posts from any other year.
        this.dateFormats[2] = DateUtil.initSimpleDateFormat(strBuffer.toString());
    }


    private boolean isGroupMember() {
        return this.isGroupMember;
    }


    private boolean isGroupManager() {
        return this.isGroupManager;
    }


    private boolean isEmptyText(String body) {
        return TextUtils.isEmpty(body);
    }


    private boolean isImportantHidden() {
        return this.hideImportant;
    }


    /**
     * The logged-in account id is the receiver of equals, so a null accountId gives false instead
     * of throwing.
     */
    private boolean isMyAccount(String accountId) {
        return App.getAccountId().equals(accountId);
    }


    /**
     * A preview counts as displayable only when the fetch both finished and succeeded and the post
     * has a non-empty preview URL. bindUrlPreview passes item.preview_url here.
     */
    private boolean hasValidUrlPreview(UrlPreview urlPreview, String url) {
        return (urlPreview != null && urlPreview.is_succ
                && urlPreview.is_done && !TextUtils.isEmpty(url));
    }


    /**
     * attachToRoot is false because RecyclerView attaches row views itself. The parent is still
     * passed so the layout's own layout params are honored.
     */
    private View inflateRow(int layoutId, ViewGroup container) {
        return this.inflater.inflate(layoutId, container, false);
    }


    /**
     * Prefers the thumbnail from the author's current group member record over the one stored with
     * the post, so profile photo changes show up on older posts.
     */
    private String getCreatorThumb(GroupUser groupUser, String thumbUrl) {
        return (groupUser != null) ? groupUser.getThumbUrl() : thumbUrl;
    }


    /**
     * Sets up the image strip and the file strip separately, using item.getImages and
     * item.getFiles. With no files at all, both strips are hidden and the attachment tag is left
     * untouched. The strip height is contentWidth / 2.5 for several images (1020 / 2.5 = 408 px)
     * and otherwise comes from the single image's own size.
     */
    private void bindImages(BoardItemViewHolder viewHolder, Timeline item, Message message, String textTitle, int idx) {
        if(item.files == null || item.files.isEmpty()) {
            viewHolder.attachLayout.setVisibility(View.GONE);
            viewHolder.imageList.setVisibility(View.GONE);
        }
        else {
            int layoutHeight = 0;
            List<_File> images = item.getImages();
            List<_File> files = item.getFiles();

            if(images != null && !images.isEmpty()) {
                // 컨탠츠 영역의 넓이로 이미지 영역의 높이 계산
                if(images.size() > 1)
                    layoutHeight = (int)(contentWidth / 2.5);
                else
                    layoutHeight = item.getImageViewLayoutHeight(images.get(0), contentWidth);

                // Each holder owns its image adapter. Here it receives the post id, the message id
                // (or "" with no message), the title, the computed height and the images.
                if(viewHolder.imageAdapter != null)
                    viewHolder.imageAdapter.setItems(item._id
                            , (message != null) ? message._id : ""
                            , textTitle
                            , layoutHeight
                            , images);

                // New layout params are set on every bind because a recycled row may still carry
                // the height from a different post.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        layoutHeight);
                viewHolder.imageList.setLayoutParams(layoutParams);
                viewHolder.imageList.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.imageList.setVisibility(View.GONE);
            }

            // Only the first file's name is shown, next to the total count. A single file shows
            // the download icon; two or more show the next arrow, which points to a file list.
            if(files != null && !files.isEmpty()) {
                int total_size = files.size();

                viewHolder.fileName.setText(files.get(0).name);
                viewHolder.fileCount.setText(String.format(getStringById(R.string.attach_file_count), Integer.toString(total_size)));

                viewHolder.downloadView.setVisibility((total_size > 1) ? View.GONE : View.VISIBLE);
                viewHolder.nextView.setVisibility((total_size > 1) ? View.VISIBLE : View.GONE);
                viewHolder.attachLayout.setVisibility(View.VISIBLE);
            }
            else
                viewHolder.attachLayout.setVisibility(View.GONE);

            // The tag lets the shared onClick map a tap on the attachment strip back to this row's
            // Timeline.
            viewHolder.attachLayout.setTag(Integer.valueOf(idx));
        }
    }


    /**
     * Chooses the body text: the message body truncated to 200 characters if a message is given,
     * otherwise the post content body, otherwise "". bindItem passes a null message, so timeline
     * rows take the content path. The same text decides visibility and is what bindUrlPreview
     * scans when it asks for a preview.
     */
    private void bindBody(BoardItemViewHolder viewHolder, Timeline item, Message message, float fontSize, int idx) {
        String bodyText = (message != null) ? truncateBody(message.body)
                : (item.content != null) ? item.content.body : "";

        boolean isHideBody = isEmptyText(bodyText);
        viewHolder.contentText.setVisibility((isHideBody) ? View.GONE : View.VISIBLE);
        if(!isHideBody) {
            viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The text passed to addLinks is the content's short body rather than the full body
            // used for the emptiness check and preview lookup. The item's ss value goes along with
            // it.
            viewHolder.contentText.addLinks(
                    message != null ? bodyText : item.content != null ? item.content.getShortBody() : ""
                    , item.ss);

            // The "...more" label appears only when the laid-out text has more lines than the
            // view's max line limit.
            int maxLine = TextViewCompat.getMaxLines(viewHolder.contentText);
            viewHolder.moreText.setVisibility(viewHolder.contentText.getLineCount() <= maxLine ? View.GONE : View.VISIBLE);

            bindUrlPreview(viewHolder, item, bodyText);
        }
        else
            viewHolder.urlPreview.setVisibility(View.GONE);

        // Tagged with the row index so a click on the content area can be mapped back to the post
        // in the shared onClick.
        viewHolder.contentLayout.setTag(Integer.valueOf(idx));
    }


    /**
     * A new listener is attached on every bind and captures this item, so a recycled row never
     * toggles a previous post.
     */
    private void bindLikeButton(final BoardItemViewHolder viewHolder, final Timeline item) {
        viewHolder.goodIcon.setSelected(item.is_my_good);
        setGoodCount(viewHolder.likeCount, item.num_good);

        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag is toggled; num_good itself is not changed. The label shows
                // num_good + 1 when liked and num_good - 1 when unliked. For example, num_good 5
                // and not liked shows 6 after a tap and 5 after a second tap. The listener is then
                // told the new state.
                item.is_my_good = !item.is_my_good;
                setGoodCount(viewHolder.likeCount, (item.is_my_good ? item.num_good + 1 : item.num_good - 1));

                viewHolder.goodIcon.setSelected(item.is_my_good);
                viewHolder.goodIcon.invalidate();

                if(listener != null)
                    listener.onClickGood(item._id, item.is_my_good);
            }
        });
    }




    /**
     * Builds "<good label> <count>" in the shared buffer. Counts of zero or below are shown as 0,
     * so an unlike from 0 shows 0 rather than -1.
     */
    private void setGoodCount(TextView textView, int goodCnt) {
        if(textView == null) {
            return;
        }

        textBuilder.setLength(0);

        textBuilder.append(getStringById(R.string.default_good)).append(" ").append((goodCnt > 0) ? goodCnt : 0);
        textView.setText(textBuilder.toString());
    }


    /**
     * Only the first map of the list is shown. The chosen size is written onto that _Map object
     * before binding, and bindMap reads it back through isSmallMap.
     */
    private void bindMaps(BoardItemViewHolder viewHolder, List<_Map> maps, _Map._Size defSize) {
        if (maps == null || maps.isEmpty()) {
            viewHolder.mapContainer.setVisibility(View.GONE);
        }
        else {
            viewHolder.mapContainer.setVisibility(View.VISIBLE);

            _Map item = maps.get(0);
            item.setSize(defSize);

            viewHolder.bindMap(item);
        }
    }


    /**
     * The tag carries the row index that onClick uses to report the post id for the overflow menu.
     */
    private void bindMoreButton(BoardItemViewHolder viewHolder, boolean isVisibleMenu, int idx) {
        viewHolder.moreButton.setVisibility((isVisibleMenu) ? View.VISIBLE : View.GONE);
        viewHolder.moreButton.setTag(Integer.valueOf(idx));
    }


    /**
     * The count label is refreshed on each bind. The click listener is replaced on each bind and
     * forwards the whole Timeline rather than an index.
     */
    private void bindReplyButton(BoardItemViewHolder viewHolder, final Timeline item) {
        setReplyCount(viewHolder.replyCountText, item.num_reply);
        viewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClickReply(item);
            }
        });
    }


    /**
     * Same layout as setGoodCount: "<reply label> <count>", with zero or below clamped to 0.
     */
    private void setReplyCount(TextView textView, int replyCnt) {
        if(textView == null) {
            return;
        }

        textBuilder.setLength(0);

        textBuilder.append(getStringById(R.string.default_reply)).append(" ").append((replyCnt > 0) ? replyCnt : 0);
        textView.setText(textBuilder.toString());
    }


    /**
     * The share button appears only when the adapter is not hiding it, the post is opened, and it
     * has no security type. The adapter is attached as the listener only in the visible case,
     * together with the index tag that onClick reads.
     */
    private void bindShareButton(BoardItemViewHolder viewHolder, Timeline item, int idx) {
        if(this.isImportantHidden()) {
            viewHolder.shareButton.setVisibility(View.GONE);
        }
        else {
            // item.sec is read without a null check here and in bindItem, so posts bound as full
            // rows need a sec object.
            boolean visibleShare = (item.opened) && isEmptyText(item.sec.type);
            viewHolder.shareButton.setVisibility(visibleShare ? View.VISIBLE : View.GONE);

            if(visibleShare) {
                viewHolder.shareButton.setOnClickListener(this);
                viewHolder.shareButton.setTag(Integer.valueOf(idx));
            }
        }
    }


    /**
     * The click listener is set before loading, so the avatar stays tappable even if the image
     * fails or the URL is empty. With no URL, the themed small profile placeholder is shown
     * directly. Otherwise the request crops the image to a circle and decodes it at avatar size,
     * and the same placeholder is used while loading and on error. Any exception from the request
     * is printed, not rethrown.
     */
    private void loadProfileImage(String url, RoundedImageView imageView, View.OnClickListener listener) {
        imageView.setOnClickListener(listener);

        try {
            if (!TextUtils.isEmpty(url)) {
                RequestBuilder<Drawable> requester = glideManager.load(url);
                requester = requester
                        .transform(this.circleTransform)
                        .placeholder(getResourceId(R.attr.profile_install_small))
                        .error(getResourceId(R.attr.profile_install_small))
                        .override(avatarWidth, avatarHeight);
                requester.into(imageView);
            }
            else {
                imageView.setImageResource(getResourceId(R.attr.profile_install_small));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 이미지 로드
     * @param url 이미지 URL
     * @param img URL 이미지
     * @param emptyView URL이 없을 때 표시될 View
     * @param imgContainer 이미지 컨테이너 View
     * @param imgWidth 이미지 넓이
     * @param imgHeight 이미지 높이
     */
    private void loadImage(String url, ImageView img, View emptyView, FrameLayout imgContainer, int imgWidth, int imgHeight) {
        // An empty URL hides both the image and its container and shows emptyView instead; a
        // non-empty URL does the reverse and starts a bitmap load sized to imgWidth by imgHeight.
        boolean isHide = this.isEmptyText(url);

        img.setVisibility(isHide ? View.GONE : View.VISIBLE);
        imgContainer.setVisibility(isHide ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isHide ? View.VISIBLE : View.GONE);
        if(!isHide) {
            RequestBuilder<Bitmap> requester = glideManager.asBitmap().load(url);
            requester.override(imgWidth, imgHeight).into(img);
        }
    }


    /**
     * Switches a row between important styling (message background, notice icon, no like/reply
     * bar) and regular styling. bindItem passes false, so full rows use the regular look.
     */
    private void bindBackground(BoardItemViewHolder viewHolder, boolean isImportant, int idx) {
        viewHolder.boardLayout.setBackgroundResource((isImportant) ? R.drawable.back_layout_message_background : R.drawable.back_layout_no_padding);
        viewHolder.likeReplyLayout.setVisibility((isImportant) ? View.GONE : View.VISIBLE);
        viewHolder.noticeIcon.setVisibility((isImportant) ? View.VISIBLE : View.GONE);

        // The index tag lets a tap on the whole row open the post through the shared onClick.
        viewHolder.boardLayout.setTag(Integer.valueOf(idx));
    }


    /**
     * Fills the compact row shown at position 0 for an important post. A null item leaves the
     * holder untouched.
     */
    private void bindImportantBoard(ImportantBoardViewHolder viewHolder, int idx) {
        Timeline item = getItem(idx);
        if(item == null) {
            return;
        }

        if(viewHolder.categoryText != null) {
            // The category is shown only when a board map exists. With no board selected, it names
            // the post's board. When the selected board is the post's own board, the label is
            // hidden as redundant.
            boolean hasItem = !isEmptyBoardList();
            viewHolder.categoryText.setVisibility(hasItem ? View.VISIBLE : View.GONE);
            if(hasItem) {
                if(this.selectedBoardId == null) {
                    viewHolder.categoryText.setText( getBoardName(item.board_id) );
                }
                else if(this.selectedBoardId.equals(item.board_id)) {
                    viewHolder.categoryText.setVisibility(View.GONE);
                }
            }
        }

        if(viewHolder.contentText != null) {
            // A post with a security type shows a fixed "secured contents" message with a lock
            // icon instead of its body.
            if(item.sec != null && !isEmptyText(item.sec.type)) {
                viewHolder.contentText.setText(getStringById(R.string.msg_sec_list_contents));
                viewHolder.contentText.setCompoundDrawablesWithIntrinsicBounds(getDrawableById(R.drawable.icon_security), null, null, null);
            }
            else {
                // Falls back to a summary of attachment kinds when the post has no body text. The
                // icon is cleared because a recycled holder may have shown a secured post.
                String contents = "";

                if(item.content != null && !isEmptyText(item.content.body)) {
                    contents = truncateBody(item.content.body);
                }
                else {
                    contents = buildFileSummary(item.files);
                }

                viewHolder.contentText.setText(contents);
                viewHolder.contentText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        if(viewHolder.countText != null) {
            // Shows the total post count set by setItems, and hides it when that count is zero or
            // below.
            boolean isVisible = (this.totalCount > 0);
            if(isVisible) {
                viewHolder.countText.setText(Integer.toString(this.totalCount));
            }
            viewHolder.countText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        // Tapping the container triggers onItemClickImportantTimeline in the shared onClick, which
        // does not need the item.
        viewHolder.container.setTag(Integer.valueOf(idx));
    }


    /**
     * Loading rows need no data; only the spinner's indeterminate mode is set.
     */
    private void bindLoading(LoadingViewHolder viewHolder) {
        if(viewHolder == null) {
            return;
        }

        if(viewHolder.progressBar != null)
            viewHolder.progressBar.setIndeterminate(true);
    }


    /**
     * Asks the listener for preview data when it is missing or unfinished, then shows whatever the
     * item already holds. With no preview yet, a known preview_url goes to findUrlPreview;
     * otherwise the body text goes to getUrlPreview for a URL to be found. A preview that exists
     * but is not done is requested again through getUrlPreview. These requests run on every bind
     * that meets the condition, so scrolling a row back into view can repeat them.
     */
    private void bindUrlPreview(BoardItemViewHolder viewHolder, Timeline item, String bodyText) {
        int lh = 0;

        if(item.urlpreview == null) {
            if(!isEmptyText(item.preview_url)) {
                if(this.listener != null)
                    this.listener.findUrlPreview(item._id, item.preview_url);
            }
            else {
                if(this.listener != null)
                    this.listener.getUrlPreview(item._id, bodyText);
            }
        }
        else {
            if(!isEmptyText(item.preview_url) && !item.urlpreview.is_done) {
                if(this.listener != null)
                    this.listener.getUrlPreview(item._id, bodyText);
            }
        }

        UrlPreview urlPreview = item.urlpreview;
        // Results arrive later through the listener and are not pushed in here. This bind only
        // reads item.urlpreview, so a new bind is needed before a fetched preview appears.
        boolean hasPreview = hasValidUrlPreview(urlPreview, item.preview_url);

        viewHolder.urlPreview.setVisibility(hasPreview ? View.VISIBLE : View.GONE);

        if(hasPreview) {
            final UrlPreview preview = urlPreview;
            boolean isImageEmpty = this.isEmptyText(preview.img_url);

            // The card height is the full default height, minus the image height when the preview
            // has no image.
            lh = this.mapHeight;
            if(isImageEmpty) {
                lh -= this.imageSizes[1];
            }

            // The cast requires the preview card's parent to be a LinearLayout. The layout params
            // are modified in place and set back so the new height takes effect.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.urlPreview.getLayoutParams();
            layoutParams.height = lh;

            viewHolder.urlPreview.setLayoutParams(layoutParams);

            String urlImageUrl = preview.img_url;
            // The image is sized imageSizes[0] by imageSizes[1]. loadImage also switches the empty
            // placeholder in or out.
            loadImage(urlImageUrl, viewHolder.urlImage, viewHolder.urlEmptyView, viewHolder.urlImageContainer, this.imageSizes[0], this.imageSizes[1]);

            if(!isEmptyText(preview.title)) {
                viewHolder.urlTitle.setVisibility(View.VISIBLE);
                viewHolder.urlTitle.setText(preview.title);
            }
            else
                viewHolder.urlTitle.setVisibility(View.GONE);

            if(!isEmptyText(preview.description)) {
                viewHolder.urlDesc.setVisibility(View.VISIBLE);
                viewHolder.urlDesc.setText(preview.description);
            }
            else
                viewHolder.urlDesc.setVisibility(View.GONE);

            // The site label falls back to the raw preview URL when the preview has no site name.
            if(!isEmptyText(preview.site_name) || !isEmptyText(item.preview_url)) {
                String siteName = !TextUtils.isEmpty(preview.site_name) ? preview.site_name : item.preview_url;

                viewHolder.urlSiteName.setVisibility(View.VISIBLE);
                viewHolder.urlSiteName.setText(siteName);
            }
            else
                viewHolder.urlSiteName.setVisibility(View.GONE);

            // Opens the preview's own url field, not item.preview_url, and does nothing when that
            // field is empty.
            viewHolder.urlPreview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(listener != null && !isEmptyText(preview.url)) {
                        listener.onClickUrl(preview.url);
                    }
                }

            });
        }
    }


    /**
     * Binds a full post row. It resolves the author, fills the header, chooses between the normal
     * and the secret body, then binds the like, reply and share controls. A null item, which is a
     * loading placeholder or an out-of-range position, leaves the holder unchanged.
     */
    private void bindItem(BoardItemViewHolder viewHolder, int idx) {
        Timeline item = getItem(idx);
        if(item == null)
            return;

        boolean isMyWrite = isMyAccount(item.creator_id);

        // Author details come from the group member record when one exists and fall back to the
        // name and thumbnail stored on the post. The member id and deleted flag are captured for
        // the profile click.
        GroupUser groupUser = findGroupUser(getGroupId(), item.creator_id);
        String creator_name = getCreatorName(groupUser, item.creator_name);
        String creator_thumb_url = getCreatorThumb(groupUser, item.creator_photo_thumb_url);
        String gruopUserId = groupUser != null ? groupUser._id : "";
        boolean deleted = groupUser != null && groupUser.deleted;

        bindBackground(viewHolder, false, idx);

        viewHolder.titleView.setText(item.title);
        loadProfileImage(creator_thumb_url, viewHolder.profileImage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClickProfile(
                            item.group_id,
                            item.creator_id,
                            gruopUserId,
                            creator_name,
                            deleted);
            }
        });

        viewHolder.userName.setText(creator_name);

        // The notice icon is placed before the date only when the post has an important date,
        // which marks important posts that land in regular rows.
        viewHolder.createdDate.setText(formatRegDate(item.reg_dt));
        viewHolder.createdDate.setCompoundDrawablesWithIntrinsicBounds(
                (isEmptyText(item.important_dt)) ? null : getDrawableById(R.drawable.notice_icon_small)
                , null, null, null);

        // Despite the variable name, this is true when a board map exists and no board is
        // selected, which is the all-boards view where each post needs its board label.
        boolean isEmptyBoard = !isEmptyBoardList() && (getSelectedBoardId() == null);
        viewHolder.boardType.setVisibility(isEmptyBoard ? View.VISIBLE : View.GONE);
        if(isEmptyBoard)
            viewHolder.boardType.setText(getBoardName(item.board_id));

        // The overflow button appears for group members, group managers and the post's author.
        bindMoreButton(viewHolder, isGroupMember() || isGroupManager() || isMyWrite, idx);

        // Only the "phone" security type hides the body behind the secret layout. Other non-empty
        // types still render the body here, though bindShareButton hides sharing for any non-empty
        // type.
        boolean isSecretBody = !isEmptyText(item.sec.type) && item.sec.type.equals("phone");
        if(!isSecretBody) {
            // Widened to float because bindBody hands it to setTextSize in SP units.
            float fontSize = this.fontSize;

            bindBody(viewHolder, item, null, fontSize, idx);
            bindImages(viewHolder, item, null, "", idx);

            // This must come after bindBody and bindImages. getMapSize reads the visibility of the
            // URL preview, attachment strip and image strip that those calls just set, and picks a
            // small map when any of them is showing.
            bindMaps(viewHolder, item.maps, this.getMapSize(viewHolder));

            viewHolder.normalLayout.setVisibility(View.VISIBLE);
            viewHolder.secretLayout.setVisibility(View.GONE);
        }
        else {
            viewHolder.normalLayout.setVisibility(View.GONE);
            viewHolder.secretLayout.setVisibility(View.VISIBLE);

            // Secret posts never show a map, even when the post has one.
            viewHolder.mapContainer.setVisibility(View.GONE);
        }

        bindLikeButton(viewHolder, item);
        bindReplyButton(viewHolder, item);
        bindShareButton(viewHolder, item, idx);

        // The unread dot is shown until the post is marked read. The view may be absent from the
        // layout, hence the null check.
        if(viewHolder.badgeView != null)
            viewHolder.badgeView.setVisibility(item.read ? View.GONE : View.VISIBLE);

        viewHolder.readCount.setText(Integer.toString(item.num_read));
    }


    private GroupUser findGroupUser(String groupId, String accountId) {
        return GroupUserManager.findGroupUser(groupId, accountId);
    }


    /**
     * Defaults to the free-board label when the map is missing or empty, the id is empty, or the
     * id has no entry.
     */
    private String getBoardName(String boardId) {
        String boardName = getStringById(R.string.label_free_board);

        if(boardItems != null && !boardItems.isEmpty() && !isEmptyText(boardId)) {
            BoardItem boardItem = boardItems.get(boardId);
            if(boardItem != null)
                boardName = boardItem.name;
        }

        return boardName;
    }


    /**
     * Keeps at most the first 200 characters, so a 350-character body becomes its first 200 and a
     * 120-character body is returned unchanged.
     */
    private String truncateBody(String bodyText) {
        if(bodyText.length() > 200) {
            return bodyText.substring(0, 200);
        }

        return bodyText;
    }


    private String getCreatorName(GroupUser groupUser, String default_name) {
        return (groupUser != null) ? groupUser.getName() : default_name;
    }


    /**
     * 작성일자 날자 포멧팅
     * @param regDate_utc 작성일자(UTC)
     * @return 날짜
     */
    private String formatRegDate(String regDate_utc) {
        if(isEmptyText(regDate_utc)) {
            return "";
        }

        Date date = DateUtil.convertUtcToLocalDateTime(regDate_utc);
        int categoryIdx = this.getDateCategory(date);

        return dateFormats[categoryIdx].format(date);
    }


    private int getDimensionPixel(Context context, int res_id) {
        return context.getResources().getDimensionPixelSize(res_id);
    }
    private Drawable getDrawableById(int id) { return ContextCompat.getDrawable(context, id); }


    /**
     * Summarizes attachment kinds as labels joined by "," followed by the uploaded message. The
     * flags are set per file in list order, and each branch also clears a sibling flag. For
     * example, an image with a thumbnail followed by a document without one gives picture and
     * file. A document followed by a video without a thumbnail leaves only movie, because the
     * video clears isFile. An empty or null list yields only the uploaded message.
     */
    private String buildFileSummary(List<_File> files) {
        boolean isImage = false, isVideo = false, isFile = false;

        if(files != null && !files.isEmpty()) {
            for(_File file : files) {
                if(file == null)
                    continue;

                // Files without a thumbnail are classed with isVideoType, and files with one are
                // classed with isVideo. The two checks are different methods on _File.
                if(this.isEmptyText(file.thumb_url)) {
                    if(file.isVideoType()) {
                        isVideo = true;
                        isFile = false;
                    }
                    else {
                        isFile = true;
                        isVideo = false;
                    }
                }
                else {
                    if(file.isVideo()) {
                        isVideo = true;
                        isImage = false;
                    }
                    else {
                        isImage = true;
                        isVideo = false;
                    }
                }
            }
        }

        StringBuilder strBuffer = new StringBuilder();
        if(isImage)
            strBuffer.append(getStringById(R.string.label_picture));
        if(isVideo) {
            if(strBuffer.length() > 0)
                strBuffer.append(",");
            strBuffer.append(getStringById(R.string.label_movie));
        }
        if(isFile) {
            if(strBuffer.length() > 0)
                strBuffer.append(",");
            strBuffer.append(getStringById(R.string.label_file));
        }
        strBuffer.append(getStringById(R.string.msg_uploaded));

        return strBuffer.toString();
    }


    /**
     * A stored size of 0 means no preference was saved, so the medium size from integer resources
     * is used.
     */
    private int loadFontSize(Context context) {
        int size = PreferenceUtil.getInstance(context).getPostFontSize();
        if(size == 0) {
            size = context.getResources().getInteger(R.integer.font_size_medium);
        }
        return size;
    }


    private String getGroupId() {
        return this.groupId;
    }


    /**
     * Chooses a compact map when any other media block is visible in the row, and the default size
     * otherwise. The result depends on visibility set earlier in the same bind.
     */
    private _Map._Size getMapSize(BoardItemViewHolder viewHolder) {
        if (viewHolder.urlPreview.getVisibility() == View.VISIBLE
                || viewHolder.attachLayout.getVisibility() == View.VISIBLE
                || viewHolder.imageList.getVisibility() == View.VISIBLE) {
            return _Map._Size.SMALL;
        }
        return _Map._Size.MEDIUM;
    }


    private String getSelectedBoardId() {
        return selectedBoardId;
    }


    /**
     * 해당 위치의 타임라인 아이템을 리턴 (범위를 벗어나면 null)
     * @return Timeline
     */
    public Timeline getItem(int position) {
        if(this.timelineItems == null || position < 0 || position > getItemCount() - 1) {
            return null;
        }

        return this.timelineItems.get(position);
    }


    @Override
    public int getItemCount() {
        return (timelineItems != null) ? timelineItems.size() : 0;
    }


    /**
     * Uses the model's own id when the entry exists. Empty lists, out-of-range positions and
     * loading placeholders fall back to the RecyclerView default.
     */
    @Override
    public long getItemId(int position) {
        if(timelineItems == null || timelineItems.isEmpty()) {
            return super.getItemId(position);
        }

        Board item = getItem(position);

        return (item != null) ? item.getItemId() : super.getItemId(position);
    }


    /**
     * A null entry at any position after 0 becomes a loading row. A post at position 0 with an
     * important date becomes the compact important row. Everything else, including a null at
     * position 0 and important posts further down, is a regular row. bindItem skips null entries.
     */
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_ITEM;

        if(this.timelineItems != null && position >= 0 && position <= getItemCount() - 1) {
            Board item = this.timelineItems.get(position);

            if(position > 0 && item == null)
                type = VIEW_TYPE_LOADING;
            else if(position == 0 && item != null) {
                if(!isEmptyText(item.important_dt)) {
                    type = VIEW_TYPE_IMPORTANT_ITEM;
                }
            }
        }

        return type;
    }


    /**
     * 리스트의 마지막 아이템의 작성일자를 리턴
     * @return 작성일자
     */
    public String getLastItemRegDate() {
        int lastPosition = getItemCount();
        if(lastPosition <= 0)
            return "";

        lastPosition = lastPosition - 1;

        Board item = getItem(lastPosition);
        return ( item != null) ? item.reg_dt : "";
    }


    /* -- Simple function -- */
    public int getResourceId(int res_id) {
        return CommonUtil.getResourceId(context, res_id);
    }


    public boolean isEmptyBoardList() {
        return (this.boardItems == null || this.boardItems.isEmpty());
    }


    /**
     * Dispatches on the holder's class rather than the view type. This matches onCreateViewHolder,
     * which builds exactly one holder class per view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // depending on the view type, we bind the respective ViewHolder
        if (holder instanceof LoadingViewHolder) {
            bindLoading((LoadingViewHolder)holder);
        }
        else if(holder instanceof ImportantBoardViewHolder) {
            bindImportantBoard((ImportantBoardViewHolder)holder, position);
        }
        else {
            bindItem((BoardItemViewHolder) holder, position);
        }
    }


    @Override
    public void onClick(View v) {
        // Views without a tag are ignored. The tag is always an Integer index set during binding,
        // and it may point past the end of a list that has since changed, in which case getItem
        // returns null.
        int idx = (v.getTag() != null) ? (Integer)v.getTag() : -1;
        if(idx < 0) {
            return;
        }

        Timeline item = getItem(idx);
        // Post-level actions need both an item and a listener, and return quietly otherwise. The
        // important container needs only the listener, because it opens the important-post list as
        // a whole.
        switch(v.getId()) {
            case R.id.ll_board_layout:
            case R.id.layout_contens:
                if(item == null || this.listener == null)
                    return;

                this.listener.onClickItem(item);
            break;

            case R.id.ll_attach_file_yn:
                if(item == null || this.listener == null)
                    return;

                this.listener.onClickFile(item._id);
            break;

            case R.id.btn_share:
                if(item == null || this.listener == null)
                    return;

                this.listener.onClickShare(item);
            break;

            case R.id.btn_more:
                if(item == null || this.listener == null)
                    return;

                this.listener.onClickMoreButton(item._id);
            break;


            case R.id.v_container:
                if(this.listener == null)
                    return ;

                this.listener.onItemClickImportantTimeline();
                break;
        }
    }


    /**
     * Inflates the layout that matches getItemViewType. Any type other than loading or important
     * gets the full post row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_LOADING:
                int resId = R.layout.layout_loading_item;
                holder = new LoadingViewHolder(inflateRow(resId, parent));
                break;
            case VIEW_TYPE_IMPORTANT_ITEM:
                holder = new ImportantBoardViewHolder(inflateRow(R.layout.layout_important_board_view, parent));
                break;
            default:
                holder = new BoardItemViewHolder(inflateRow(R.layout.layout_board_list_item_row, parent));
                break;
        }

        return holder;
    }


    /**
     * Only stores the values; it does not refresh any rows, so the caller must trigger a rebind
     * for them to take effect.
     */
    public void setGroupInfo(String groupId, boolean isGroupMember, boolean isGroupManager, boolean hideImportant) {
        this.groupId = groupId;
        this.isGroupMember = isGroupMember;
        this.isGroupManager = isGroupManager;
        this.hideImportant = hideImportant;
    }


    /**
     * 타임라인 데이터를 설정
     * @param lists Timeline List
     * @param totalCount 전체 갯수
     * @param groupId 그룹 ID
     * @param isGroupMember 그룹 멤버 유무
     * @param isGroupManager 그룹 매니져 유무
     * @param hideImportant 중요 글 유무
     */
    public void setItems(List<Timeline> lists
            , int totalCount
            , String groupId
            , boolean isGroupMember
            , boolean isGroupManager
            , boolean hideImportant) {

        // Neither setItems overload calls notifyDataSetChanged, so callers refresh the list after
        // setting data. updateToday runs here so that date categories match the moment the data
        // arrived.
        this.timelineItems = lists;
        this.totalCount = totalCount;

        updateToday();

        setGroupInfo(groupId
                , isGroupMember
                , isGroupManager
                , hideImportant);
    }


    /**
     * 타임라인 데이터를 설정
     * @param lists Timeline List
     * @param boardLists BoardList
     * @param totalCount 전체 갯수
     * @param groupId 그룹 ID
     * @param isGroupMember 그룹 멤버 유무
     * @param isGroupManager 그룹 매니져 유무
     * @param hideImportant 중요 글 유무
     */
    public void setItems(List<Timeline> lists
            , Map<String,BoardItem> boardLists
            , int totalCount
            , String groupId
            , boolean isGroupMember
            , boolean isGroupManager
            , boolean hideImportant) {

        this.timelineItems = lists;
        // A null or empty board map hides board labels in both row kinds.
        this.boardItems = boardLists;
        this.totalCount = totalCount;

        updateToday();

        setGroupInfo(groupId
                , isGroupMember
                , isGroupManager
                , hideImportant);
    }


    /**
     * Appends the given entry and redraws everything. Passing null makes the new last row a
     * loading row, as long as it is not position 0. If no list has been set, nothing is appended
     * but the redraw still happens.
     */
    public void setLoading(Timeline load_item) {
        if(this.timelineItems != null) {
            this.timelineItems.add(load_item);
        }

        notifyDataSetChanged();
    }


    /**
     * Holds only the spinner of the loading row layout.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);

            this.progressBar = view.findViewById(R.id.progressBar1);
        }

    }


    /**
     * 게시판 아이템
     * ViewHolder
     */
    class BoardItemViewHolder extends RecyclerView.ViewHolder
                                    implements View.OnClickListener {

        /**
         * Root of the post card. Its click opens the post through the adapter, and bindBackground
         * swaps its background.
         */
        public LinearLayout boardLayout;

        /** 프로필 이미지 */
        public RoundedImageView profileImage;

        /** 유저 이름 */
        public TextView userName;

        /** 생성일 / 수정일 */
        public TextView createdDate;

        /** 게시글 타이틀 */
        public TextView titleView;

        /** 게시글 컨탠츠 */
        public LinearLayout contentLayout;

        /** 게시글 내용 */
        public LinkEnabledTextView contentText;

        /** "...더보기" */
        public TextView moreText;

        /** 즐겨찾기 숫자 */
        public TextView favoriteCount;

        /** 댓글 숫자 */
        public TextView replyCount;

        /** 좋아요, 댓글 버튼 */
        public LinearLayout likeLayout, replyLayout;

        /** 좋아요에 대한 Image View*/
        public View goodIcon;

        /** 댓글이 있는 에 대한 Image View*/
        public View replyIcon;

        /** 전체 게시글 체크 일때 게시판 타입 표시 */
        public TextView boardType;

        /** 이미지/비디오 첨부시 */
        public RecyclerView imageList;

        /** Main Information */
        public LinearLayout mainInfo;

        public LinearLayout secretLayout;

        public TextView secretType;

        /** 파일첨부시 */
        public RelativeLayout attachLayout;

        public ImageView attendIcon;
        public TextView attendText;

        public TextView fileCount;
        public TextView fileName;

        public LinearLayout normalLayout;
        public View badgeView;

        /** 공지사항항 */
        public View noticeIcon;

        public RelativeLayout likeReplyCount;
        public TextView likeCount, replyCountText, readCount;
        public LinearLayout likeReplyLayout;
        public LinearLayout shareButton;
        private FrameLayout moreButton;
        private View nextView, downloadView;

        private View urlPreview = null;

        private ImageView urlImage;
        private View urlEmptyView;
        private TextView urlTitle, urlDesc, urlSiteName;
        public FrameLayout urlImageContainer;

        public RowRecyclerAdapter imageAdapter;

        // -- Map View --
        public View mapContainer;
        public RoundedImageView mapView;
        public FrameLayout mapErrorContainer;
        public TextView mapAddress;

        /**
         * Looks up every child view once and wires the static listeners. Listeners that depend on
         * the post (like, reply, share, preview) are set in the bind methods instead.
         */
        public BoardItemViewHolder(View view) {
            super(view);

            this.boardLayout = (LinearLayout)view.findViewById(R.id.ll_board_layout);

            this.profileImage = (RoundedImageView)view.findViewById(R.id.ni_profile_pic);
            this.userName = (TextView)view.findViewById(R.id.tv_user_name);
            this.createdDate = (TextView)view.findViewById(R.id.tv_created_datetime);
            this.titleView = (TextView)view.findViewById(R.id.tv_title);
            this.contentLayout = (LinearLayout)view.findViewById(R.id.layout_contens);
            this.contentText = (LinkEnabledTextView)view.findViewById(R.id.tv_contents);
            this.moreText = (TextView)view.findViewById(R.id.tv_more);
            this.favoriteCount = (TextView)view.findViewById(R.id.tv_favorite_count);
            this.replyCount = (TextView)view.findViewById(R.id.tv_reply_count);
            this.likeLayout = (LinearLayout)view.findViewById(R.id.il_like);
            this.replyLayout = (LinearLayout)view.findViewById(R.id.il_reply);

            this.goodIcon = view.findViewById(R.id.v_icon_good);
            this.replyIcon = view.findViewById(R.id.v_icon_reply);

            this.boardType = (TextView)view.findViewById(R.id.tv_board_type);

            this.imageList = (RecyclerView)view.findViewById(R.id.rv_imageView);
            this.mainInfo = (LinearLayout)view.findViewById(R.id.ll_main_info);
            this.secretLayout = (LinearLayout)view.findViewById(R.id.ll_secret_layout);
            this.secretType = (TextView)view.findViewById(R.id.tv_secret_type);

            this.attachLayout = (RelativeLayout)view.findViewById(R.id.ll_attach_file_yn);
            this.attendIcon = (ImageView)view.findViewById(R.id.iv_attend_yn);
            this.attendText = (TextView)view.findViewById(R.id.tv_attend_yn);

            this.fileCount = (TextView)view.findViewById(R.id.file_count);
            this.fileName = (TextView)view.findViewById(R.id.file_name);

            this.normalLayout = (LinearLayout)view.findViewById(R.id.main_normal);

            this.noticeIcon = view.findViewById(R.id.iv_individual_notice);

            this.likeReplyLayout = (LinearLayout)view.findViewById(R.id.like_reply_layout);
            this.badgeView = view.findViewById(R.id.v_badge_point);

            this.moreButton = (FrameLayout)view.findViewById(R.id.btn_more);
            // The more button, board layout and attachment strip all report to the adapter's
            // onClick, which relies on the index tags set during binding.
            this.moreButton.setOnClickListener(TimelineAdapter.this);

            this.downloadView = view.findViewById(R.id.v_download);
            this.nextView = view.findViewById(R.id.v_next);

            this.boardLayout.setOnClickListener(TimelineAdapter.this);

            this.attachLayout.setOnClickListener(TimelineAdapter.this);
            this.shareButton = (LinearLayout)view.findViewById(R.id.btn_share);

            this.likeReplyCount = (RelativeLayout)view.findViewById(R.id.rl_like_reply_count);
            // The combined like/reply/read count bar is forced visible, while the older separate
            // favorite and reply counters are always hidden.
            this.likeReplyCount.setVisibility(View.VISIBLE);
            this.favoriteCount.setVisibility(View.GONE);
            this.replyCount.setVisibility(View.GONE);

            this.likeCount = (TextView)view.findViewById(R.id.tv_like);
            this.replyCountText = (TextView)view.findViewById(R.id.tv_reply);
            this.readCount = (TextView)view.findViewById(R.id.tv_read_count);

            this.urlPreview = view.findViewById(R.id.url_preview);
            if(this.urlPreview != null) {
                this.urlImage = (ImageView)this.urlPreview.findViewById(R.id.iv_url_image);
                this.urlEmptyView = this.urlPreview.findViewById(R.id.v_empty_url_image);
                this.urlTitle = (TextView)this.urlPreview.findViewById(R.id.tv_url_title);
                this.urlDesc = (TextView)this.urlPreview.findViewById(R.id.tv_url_desc);
                this.urlSiteName = (TextView)this.urlPreview.findViewById(R.id.tv_url_site_name);
                this.urlImageContainer = (FrameLayout)this.urlPreview.findViewById(R.id.v_img_container);
            }

            // The image strip scrolls horizontally with transparent dividers between items.
            // setHasFixedSize is enabled and nested scrolling is turned off, so the strip does not
            // take part in nested scrolling with the outer list.
            this.imageList.setLayoutManager(new ScrollingLinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false, 1000));
            Drawable separatorDrawable = ContextCompat.getDrawable(context, R.drawable.list_item_transparent_divider_horiz);
            this.imageList.addItemDecoration(new HorizontalDrawabledividerItemDecorator(separatorDrawable));
            this.imageList.setHasFixedSize(true);
            this.imageList.setNestedScrollingEnabled(false);

            // Each holder gets its own strip adapter, created empty here and filled by bindImages
            // on every bind.
            this.imageAdapter = new RowRecyclerAdapter(view.getContext(), "", "", "", null, glideManager, imageClickListener, 0);
            this.imageList.setAdapter(this.imageAdapter);

            // Link handling uses TextViewLinkMovement with the row layout passed along. Both
            // callbacks here are empty, so link taps and long presses cause no adapter-level
            // action.
            this.contentText.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
                @Override
                public void onLinkClicked(final String linkText, TextViewLinkMovement.LinkType type) {

                }


                @Override
                public void onLongClick(final String clickedText) {

                }
            }, view.getContext(), this.boardLayout));

            this.mapContainer = view.findViewById(R.id.map_view_container);
            this.mapView = (RoundedImageView)this.mapContainer.findViewById(R.id.map_view);
            this.mapErrorContainer = (FrameLayout)this.mapContainer.findViewById(R.id.v_error_container);
            this.mapAddress = (TextView)this.mapContainer.findViewById(R.id.tv_addr);
            // Map taps go to this holder's own onClick rather than the adapter's, since the map
            // container carries no index tag.
            this.mapContainer.setOnClickListener(this);
        }


        /**
         * The error overlay is hidden up front so a recycled row does not keep an old error. An
         * empty URL clears the image without a request. The request caches both source and decoded
         * data on disk, and its listener shows or hides the error overlay. Returning false from
         * both callbacks lets the loader still update the ImageView as usual.
         */
        private void loadMapImage(String url, ImageView imageView, FrameLayout errorContainer) {
            try {
                errorContainer.setVisibility(View.GONE);

                if (TextUtils.isEmpty(url)) {
                    imageView.setImageDrawable(null);
                    return;
                }

                RequestBuilder<Bitmap> requester = glideManager.asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
                requester.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (errorContainer != null)
                            errorContainer.setVisibility(View.GONE);
                        return false;
                    }


                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (errorContainer != null)
                            errorContainer.setVisibility(View.VISIBLE);
                        return false;
                    }

                }).into(imageView);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        private void resetMapState() {

        }


        /**
         * Small maps use a fixed width and height, with the address beside the map on the right
         * and up to 3 lines. Default maps use width 0, so the constraints stretch the map between
         * both parent edges, with the address below it and up to 2 lines. The ConstraintSet is
         * cloned from the container's current constraints, edited and applied back, so constraints
         * left unchanged are kept.
         */
        private void layoutMap(boolean isSmallSize) {
            ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
            layoutParams.width = (isSmallSize) ? getDimensionPixel(context, R.dimen.map_small_size_w) : 0;
            layoutParams.height = (isSmallSize) ? getDimensionPixel(context, R.dimen.map_small_size_h) : getDimensionPixel(context, R.dimen.map_def_size_h);
            mapView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams map_address_params = mapAddress.getLayoutParams();
            map_address_params.height = (!isSmallSize) ? getDimensionPixel(context, R.dimen.map_addr_def_size_h) : getDimensionPixel(context, R.dimen.map_small_size_h);
            mapAddress.setLayoutParams(map_address_params);

            final ConstraintSet map_set = new ConstraintSet();
            map_set.clone((ConstraintLayout) mapContainer);

            map_set.connect(R.id.map_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            map_set.connect(R.id.map_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            if (isSmallSize) {
                map_set.connect(R.id.map_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                map_set.connect(R.id.map_view, ConstraintSet.END, R.id.tv_addr, ConstraintSet.START);

                map_set.connect(R.id.tv_addr, ConstraintSet.START, R.id.map_view, ConstraintSet.END);
                map_set.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                map_set.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.TOP);
                map_set.connect(R.id.tv_addr, ConstraintSet.BOTTOM, R.id.map_view, ConstraintSet.BOTTOM);

                mapAddress.setSingleLine(false);
                mapAddress.setMaxLines(3);
            }
            else {
                map_set.connect(R.id.map_view, ConstraintSet.BOTTOM, R.id.tv_addr, ConstraintSet.TOP);
                map_set.connect(R.id.map_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

                map_set.connect(R.id.tv_addr, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                map_set.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                map_set.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.BOTTOM);
                map_set.connect(R.id.tv_addr, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

                mapAddress.setSingleLine(false);
                mapAddress.setMaxLines(2);
            }

            mapAddress.setEllipsize(TextUtils.TruncateAt.END);
            map_set.applyTo((ConstraintLayout) mapContainer);
        }


        /**
         * layoutMap casts the container to ConstraintLayout, so it runs only when the container
         * really is one. The image and address are set in either case.
         */
        public void bindMap(_Map map) {
            if(mapContainer instanceof ConstraintLayout)
                this.layoutMap(map.isSmallMap());

            loadMapImage(map.static_url, mapView, mapErrorContainer);
            resetMapState();

            mapAddress.setText(map.getAddress());
        }


        /**
         * Looks up the post from the holder's current adapter position. If the holder is no longer
         * bound, that position is invalid and getItem returns null, which is passed on to the
         * listener.
         */
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.map_view_container:
                    if(TimelineAdapter.this.listener == null)
                        return;

                    TimelineAdapter.this.listener.onClickItem(getItem(getAdapterPosition()));
                    break;
            }
        }

    }


    /**
     * 중요 게시글에 대한 ViewHolder
     */
    class ImportantBoardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the compact important-post row. The container's click reaches the adapter's
         * onClick through its v_container id.
         */
        public RelativeLayout container = null;
        public TextView categoryText = null;
        public TextView contentText = null;
        public TextView countText = null;

        public ImportantBoardViewHolder(View view) {
            super(view);

            this.categoryText = (TextView)view.findViewById(R.id.tv_category);
            this.contentText = (TextView)view.findViewById(R.id.tv_contents);
            this.countText = (TextView)view.findViewById(R.id.tv_num);
            this.container = (RelativeLayout)view.findViewById(R.id.v_container);

            this.container.setOnClickListener(TimelineAdapter.this);
        }

    }

}
