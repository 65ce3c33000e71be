/*
 * Drives a RecyclerView that shows one article in detail. Position 0 holds the article (a Board,
 * which may be a Notice, Schedule or Timeline), and the following positions hold replies (view
 * type 0) and comments on replies (any other type). Callers fill the list with setItems or
 * setHeader; each bind then reads that list, resolves author names and thumbnails through the
 * OnArticleDetailEventListener, and loads profile pictures, attachments, emoticons and link
 * previews with the Glide RequestManager. Clickable child views carry their adapter position as a
 * tag, so the shared onClick and onLongClick handlers can find the row and report the action to
 * the listener. Link previews come from UrlPreviewDB or UrlPreviewWorker and are written back onto
 * the model objects. Video durations are cached until the next setItems, and attachment image
 * views are reused while loadedImageIds shows they still match.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.imageloader.CBImages;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.board.base.data.RCItem;
import net.brabevel.oitalk.chat.CustomRecyclerDecoration;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.EmoticonDB;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.group.main.data.GDInfo;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.map.adapter.MapListAdapter;
import net.brabevel.oitalk.media.MediaStoreUtil;

/**
 * Acts as the click and long-click listener for every holder it creates, so each event goes
 * through one handler that dispatches on the view id and reads the row position from the view's
 * tag.
 */
public class BaseArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Constructor context, kept for resource strings such as the birthday label built in
     * HeaderViewHolder; the bind methods use each holder's own context instead.
     */
    private Context context = null;
    /**
     * Screen width in pixels, read once at construction; attachment widths, the link preview width
     * and deptMaxWidth are all derived from it.
     */
    private int displayWidth = 0;

    private RequestManager requestManager = null;

    /**
     * 42.5dp in pixels. Here it only feeds the deptMaxWidth calculation, because bindHeader
     * recomputes the same size locally for the profile load.
     */
    private int profileSize = 0;
    private int profileHeight = 0;

    /**
     * Width and height in pixels of the article's link preview image, set in the constructor.
     * bindBoardUrlPreview passes them as the Glide override size and subtracts the height from the
     * card when there is no image.
     */
    private int[] urlPreviewSize = new int[] {0, 0};
    private int contentWidth = 0;
    /**
     * Full height of the article's link preview card (245dp); bindBoardUrlPreview shortens it by
     * the image height when the preview has no image url.
     */
    private int urlPreviewHeight = 0;

    /**
     * The widest the department line may be. Text measured wider than this gets an arrow and
     * becomes clickable.
     */
    private int deptMaxWidth = 0;
    /**
     * Right margin given to the department line only when the arrow is shown, so the arrow
     * drawable has room.
     */
    private int deptMargin = 0;
    /**
     * Display density, used by calcImageSize to compare an image's pixel width against the
     * container width expressed in dp.
     */
    private float density = 0;

    /**
     * Filled by initDateFormats: 0 is time of day, 1 month-day-time, 2 year-month-day-time, 3 the
     * schedule date with weekday, and 4 the birthday date. formatRegDate picks among 0 to 2
     * through dateFormatIndex.
     */
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[5];
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Captured once in the constructor. dateFormatIndex compares against this moment, not against
     * the time of each bind.
     */
    private Calendar today;
    /**
     * One Glide transformation reused by loadProfile for every profile thumbnail.
     */
    private CropCircleTransformation cropTransformation = null;
    /**
     * Department lookup by id for the target line, supplied by the three-argument setItems and
     * kept by reference. While it is null, findDepartment finds nothing, so a notice with target
     * ids shows just the "@ " prefix.
     */
    private Map<String, Department> departments;

    /**
     * Scratch buffer reused by buildTargetText. It is reset at the start of each call, so the
     * returned string must be taken before the next call.
     */
    private StringBuilder deptBuilder = new StringBuilder();

    /**
     * Nested adapters created in the constructor and attached to the header holder's lists;
     * setGoodItems and bindMaps push data into them rather than into the holder.
     */
    public GoodAdapter mGoodAdapter = null;
    public ImageListAdapter mImageListAdapter = null;
    public MapListAdapter mMapListAdapter = null;

    private WrappingLinearLayoutManager layoutManager = null;

    /**
     * Backing list for all rows, header first. It is also the lock used by setItems, and it is
     * never replaced, only cleared and refilled.
     */
    private List<RCItem> items = new ArrayList<>();
    /**
     * Used as a set of attachment ids that addImageViews has created views for. bindAttachments
     * reuses the current image views only when every image id is found here.
     */
    private Map<String, String> loadedImageIds = new ConcurrentHashMap<>();
    /**
     * Video length per file id, filled by ensureVideoDuration so the media store is asked about
     * each file once; setItems clears it.
     */
    private Map<String, Integer> videoDurations = new HashMap<>();

    /**
     * Receives every user action and supplies data the adapter does not hold: names, thumbnails,
     * group info and preview or emoticon requests. Most paths check it for null before use.
     */
    private OnArticleDetailEventListener listener = null;
    /**
     * Receives taps on links inside text bodies and on preview cards.
     */
    private LinkifyUtils.OnLinkEventListener linkListener = null;

    /**
     * Holds the article row: author, date, department line, title and body, schedule block,
     * attachments, maps, likes, counts, link preview and birthday block. Its constructor wires the
     * buttons to the adapter's handlers, so bindHeader only sets values.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout vContainer;

        public FrameLayout vProfile;
        public RoundedImageView ivProfile;
        public TextView tvName;
        public TextView tvDate;
        public TextView tvDept;
        public FrameLayout btnOptMenu;
        public TextView tvTitle;
        public LinearLayout llContent;
        public LinkEnabledTextViewV2 tvContents;
        public ImageView ivEmoticon;

        public LinearLayout btnGood;
        public LinearLayout btnReply;

        public View vIconGood;
        public TextView tvGood;
        public TextView tvGoodNum;
        public View vIconReply;
        public TextView tvReply;
        public TextView tvReplyNum;

        public View vSchedule;
        public LinearLayout vFileContainer;
        public LinearLayout vImgContents;
        public RecyclerView rvMap;
        public LinearLayout vFileContents;
        public View vSpacing;

        public LinearLayout vGoodContainer;
        public RecyclerView rvGoodList;

        public View rlUrlPreview = null;

        public ImageView ivUrlPreviewImg;
        public View vUrlEmptyImg;
        public TextView tvUrlPreviewTitle;
        public TextView tvUrlPreviewDesc;
        public TextView tvUrlPreviewSite;
        public FrameLayout flImgContainer;

        public TextView tvScheduleState;
        public TextView tvScheduleStartDt;
        public TextView tvScheduleEndDt;
        public TextView tvScheduleStartTime;
        public TextView tvScheduleEndTime;
        public RelativeLayout vAttendStatusContainer;
        public TextView tvAttendNum;
        public TextView tvNonAttendNum;

        public LinearLayout llShare;
        public RelativeLayout rlLikeReplyReadCount;
        public TextView tvLikeNum;
        public TextView tvReplyCount;
        public TextView tvReadCount;

        public View vBirthday;
        public TextView tvBirthdayName;
        public TextView tvBirthdayDate;
        public FrameLayout btnSave;

        public HeaderViewHolder(ViewGroup parent, View itemView, Board board) {
            super(itemView);
            vContainer = itemView.findViewById(R.id.v_container);

            vProfile = itemView.findViewById(R.id.v_profile);
            ivProfile = itemView.findViewById(R.id.ni_profile_pic);
            tvName = itemView.findViewById(R.id.tv_user_name);
            tvDate = itemView.findViewById(R.id.tv_created_datetime);
            tvDept = itemView.findViewById(R.id.tv_department);
            btnOptMenu = itemView.findViewById(R.id.btn_option_menu);
            tvTitle = itemView.findViewById(R.id.tv_title);
            llContent = itemView.findViewById(R.id.ll_content);
            tvContents = itemView.findViewById(R.id.tv_contents);
            ivEmoticon = itemView.findViewById(R.id.iv_emoticon);

            btnGood = itemView.findViewById(R.id.btn_good);
            btnReply = itemView.findViewById(R.id.btn_reply);

            vIconGood = itemView.findViewById(R.id.v_icon_good);
            tvGood = itemView.findViewById(R.id.tv_good);
            tvGoodNum = itemView.findViewById(R.id.tv_good_num);
            vIconReply = itemView.findViewById(R.id.v_icon_reply);
            tvReply = itemView.findViewById(R.id.tv_reply);
            tvReplyNum = itemView.findViewById(R.id.tv_reply_num);

            vSchedule = itemView.findViewById(R.id.layout_schedule_info);
            vFileContainer = itemView.findViewById(R.id.v_file_container);
            vImgContents = itemView.findViewById(R.id.ll_image_contents);
            rvMap = itemView.findViewById(R.id.rv_map);
            vFileContents = itemView.findViewById(R.id.ll_file_contents);
            vSpacing = itemView.findViewById(R.id.v_spacing);

            vGoodContainer = itemView.findViewById(R.id.v_good_container);
            rvGoodList = itemView.findViewById(R.id.rv_good);

            // Preview subviews are searched inside the preview root, so ids shared with other
            // parts of the row resolve to the preview's own views.
            rlUrlPreview = itemView.findViewById(R.id.url_preview);
            if (rlUrlPreview != null) {
                ivUrlPreviewImg = rlUrlPreview.findViewById(R.id.iv_url_image);
                vUrlEmptyImg = rlUrlPreview.findViewById(R.id.v_empty_url_image);
                tvUrlPreviewTitle = rlUrlPreview.findViewById(R.id.tv_url_title);
                tvUrlPreviewDesc = rlUrlPreview.findViewById(R.id.tv_url_desc);
                tvUrlPreviewSite = rlUrlPreview.findViewById(R.id.tv_url_site_name);
                // This listener is replaced by a link-opening lambda once bindBoardUrlPreview
                // binds a preview.
                rlUrlPreview.setOnClickListener(BaseArticleDetailAdapter.this);
                flImgContainer = rlUrlPreview.findViewById(R.id.v_img_container);
            }

            // The map list uses the shared mMapListAdapter. bindMaps sets the list height itself,
            // so the list does not size to its content.
            rvMap.setLayoutManager(new LinearLayoutManager(parent.getContext()));
            rvMap.addItemDecoration(new CustomRecyclerDecoration(getDimenPixelSize(parent.getContext(),
                    R.dimen.dimen_15dp)));
            rvMap.setAdapter(mMapListAdapter);
            rvMap.setHasFixedSize(true);

            // Likers are shown in a horizontal row fed by the shared mGoodAdapter.
            LinearLayoutManager llm2 = new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false);
            rvGoodList.setLayoutManager(llm2);
            rvGoodList.setHasFixedSize(true);

            vProfile.setOnClickListener(BaseArticleDetailAdapter.this);
            btnGood.setOnClickListener(BaseArticleDetailAdapter.this);
            btnReply.setOnClickListener(BaseArticleDetailAdapter.this);
            btnOptMenu.setOnClickListener(BaseArticleDetailAdapter.this);

            // Long presses on the whole row or on the body both reach onLongClick, which offers
            // sharing for opened articles.
            vContainer.setOnLongClickListener(BaseArticleDetailAdapter.this);
            llContent.setOnLongClickListener(BaseArticleDetailAdapter.this);

            rvGoodList.setAdapter(mGoodAdapter);

            // The schedule subviews are looked up inside the schedule block with no null check, so
            // the header layout has to include that block.
            tvScheduleState = vSchedule.findViewById(R.id.tv_state);
            tvScheduleStartDt = vSchedule.findViewById(R.id.tv_start_dt);
            tvScheduleEndDt = vSchedule.findViewById(R.id.tv_end_dt);
            tvScheduleStartTime = vSchedule.findViewById(R.id.tv_start_time);
            tvScheduleEndTime = vSchedule.findViewById(R.id.tv_end_time);
            vAttendStatusContainer = vSchedule.findViewById(R.id.v_attend_staus_container);
            tvAttendNum = vSchedule.findViewById(R.id.tv_attend_num);
            tvNonAttendNum = vSchedule.findViewById(R.id.tv_nonattend_num);

            llShare = itemView.findViewById(R.id.btn_share);
            llShare.setOnClickListener(BaseArticleDetailAdapter.this);
            rlLikeReplyReadCount = itemView.findViewById(R.id.rl_like_reply_count);
            // Counts are shown in the separate like, reply and read row, so the numbers beside the
            // like and reply buttons stay hidden.
            rlLikeReplyReadCount.setVisibility(View.VISIBLE);
            tvGoodNum.setVisibility(View.GONE);
            tvReplyNum.setVisibility(View.GONE);
            tvLikeNum = itemView.findViewById(R.id.tv_like_num);
            tvReplyCount = itemView.findViewById(R.id.tv_reply_count);
            tvReadCount = itemView.findViewById(R.id.tv_read_count);

            // The birthday block is optional in the layout. When present, its label joins two
            // resource strings with a space, using the constructor context, and it starts hidden
            // until bindBirthday decides.
            vBirthday = itemView.findViewById(R.id.v_birthday_container);
            if (vBirthday != null) {
                tvBirthdayName = vBirthday.findViewById(R.id.tv_name);
                tvBirthdayDate = vBirthday.findViewById(R.id.tv_date);
                ((TextView) vBirthday.findViewById(R.id.tv_label))
                        .setText(getStringOrEmpty(context, R.string.label_schedule) + " "
                                + getStringOrEmpty(context, R.string.action_save));
                vBirthday.setVisibility(View.GONE);
            }
            // The save button is shown and routed to onClick, which forwards it to
            // onClickBirthdaySave.
            btnSave = itemView.findViewById(R.id.btn_save);
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(BaseArticleDetailAdapter.this);
        }

        /**
         * Selection state drives the like icon's highlighted look; bindHeader sets it from
         * containsSelfGood.
         */
        public void setGoodSelected(boolean set) {
            vIconGood.setSelected(set);
        }

        public void setReplySelected(boolean set) {
            vIconReply.setSelected(set);
        }
    }

    /**
     * Row for a reply (view type 0): author, date, linked text, first previewable image, big
     * emoticon and a small link preview.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llReplyMain;
        public FrameLayout vProfile;
        public RoundedImageView ivProfile;
        public TextView tvName;
        public TextView tvDate;
        public LinkEnabledTextViewV2 tvReply;
        public FrameLayout vImgContainer;
        public View vIcon;
        public RoundedImageView ivImage;
        public TextView tvComment;
        public RecyclerView rcComments;
        public View vLine;
        public LinearLayout llComment;
        public ImageView ivEmoticonBig;

        private View rlUrlPreview = null;
        private ImageView ivUrlPreviewImg;
        private View vSmallUrlEmptyImg;
        private TextView tvUrlPreviewTitle;
        private TextView tvUrlPreviewDesc;
        private TextView tvUrlPreviewSite;
        public FrameLayout flImgContainer;
        public View vBtmDiv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            llReplyMain = itemView.findViewById(R.id.reply_main);
            vProfile = itemView.findViewById(R.id.v_profile_thumb);
            ivProfile = itemView.findViewById(R.id.thumbnail);
            tvName = itemView.findViewById(R.id.tv_writer);
            tvDate = itemView.findViewById(R.id.tv_created_datetime);
            tvReply = itemView.findViewById(R.id.tv_reply);
            vImgContainer = itemView.findViewById(R.id.v_img_container_img);
            vIcon = itemView.findViewById(R.id.v_icon);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvComment = itemView.findViewById(R.id.tv_reply_reply);
            // Tapping the write-comment text goes to onClick, which finds the reply id through the
            // row tag.
            tvComment.setOnClickListener(BaseArticleDetailAdapter.this);
            rcComments = itemView.findViewById(R.id.rc_comment);
            // The nested comment list stays hidden, because comments appear as their own rows in
            // this adapter.
            rcComments.setVisibility(View.GONE);
            vLine = itemView.findViewById(R.id.v_line);
            llComment = itemView.findViewById(R.id.ll_comment);
            ivEmoticonBig = itemView.findViewById(R.id.iv_emoticon_big);

            // The small preview has its own empty-image placeholder id, which bindReplyUrlPreview
            // looks up again when it loads the image.
            rlUrlPreview = itemView.findViewById(R.id.url_preview);
            if (rlUrlPreview != null) {
                ivUrlPreviewImg = rlUrlPreview.findViewById(R.id.iv_url_image);
                vSmallUrlEmptyImg = rlUrlPreview.findViewById(R.id.v_small_empty_url_image);
                tvUrlPreviewTitle = rlUrlPreview.findViewById(R.id.tv_url_title);
                tvUrlPreviewDesc = rlUrlPreview.findViewById(R.id.tv_url_desc);
                tvUrlPreviewSite = rlUrlPreview.findViewById(R.id.tv_url_site_name);
                flImgContainer = rlUrlPreview.findViewById(R.id.v_img_container);
            }
            vBtmDiv = itemView.findViewById(R.id.v_btm_div);

            vProfile.setOnClickListener(BaseArticleDetailAdapter.this);
            vImgContainer.setOnClickListener(BaseArticleDetailAdapter.this);

            // Both the text block and the whole row report long presses; onLongClick only acts
            // when the viewer is the author or an admin.
            llReplyMain.setOnLongClickListener(BaseArticleDetailAdapter.this);
            itemView.setOnLongClickListener(BaseArticleDetailAdapter.this);
        }
    }

    /**
     * Row for a comment on a reply (any view type other than -1 and 0), laid out like a reply row
     * but with its own view ids.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llCommentMain;
        public FrameLayout vCommentProfile;
        public RoundedImageView ivCommentProfile;
        public TextView tvCommnetName;
        public TextView tvCommentDate;
        public LinkEnabledTextViewV2 tvComment;
        public FrameLayout vCommentImgContainer;
        public View vIcon;
        public RoundedImageView ivCommnetImage;
        public TextView tvCommentWrite;
        public RecyclerView rcComments;
        public View vLine;
        public LinearLayout llComment;
        public ImageView ivEmoticonBig;

        public View rlUrlPreview = null;
        public ImageView ivUrlPreviewImg;
        public View vCSmallUrlEmptyImg;
        public TextView tvUrlPreviewTitle;
        public TextView tvUrlPreviewDesc;
        public TextView tvUrlPreviewSite;
        public FrameLayout lfImgContainer;

        public CommentViewHolder(View itemView) {
            super(itemView);

            llCommentMain = itemView.findViewById(R.id.comment_main);
            vCommentProfile = itemView.findViewById(R.id.v_comment_profile);
            ivCommentProfile = itemView.findViewById(R.id.comment_thumbnail);
            tvCommnetName = itemView.findViewById(R.id.tv_comment_writer);
            tvCommentDate = itemView.findViewById(R.id.tv_comment_date);
            tvComment = itemView.findViewById(R.id.tv_comment);
            vCommentImgContainer = itemView.findViewById(R.id.v_comment_img_container);
            vIcon = itemView.findViewById(R.id.v_icon);
            ivCommnetImage = itemView.findViewById(R.id.iv_comment_image);
            tvCommentWrite = itemView.findViewById(R.id.tv_comment_write);
            tvCommentWrite.setOnClickListener(BaseArticleDetailAdapter.this);
            rcComments = itemView.findViewById(R.id.rc_comment);
            vLine = itemView.findViewById(R.id.v_line);
            // The divider starts hidden; bindCommentItem styles it and shows it on each bind.
            vLine.setVisibility(View.GONE);
            llComment = itemView.findViewById(R.id.ll_comment);
            ivEmoticonBig = itemView.findViewById(R.id.iv_emoticon_big);

            vCommentProfile.setOnClickListener(BaseArticleDetailAdapter.this);
            vCommentImgContainer.setOnClickListener(BaseArticleDetailAdapter.this);
            tvCommentWrite.setOnClickListener(BaseArticleDetailAdapter.this);
            llCommentMain.setOnLongClickListener(BaseArticleDetailAdapter.this);
            itemView.setOnLongClickListener(BaseArticleDetailAdapter.this);

            rlUrlPreview = itemView.findViewById(R.id.url_preview);
            if (rlUrlPreview != null) {
                ivUrlPreviewImg = rlUrlPreview.findViewById(R.id.iv_url_image);
                vCSmallUrlEmptyImg = rlUrlPreview.findViewById(R.id.v_small_empty_url_image);
                tvUrlPreviewTitle = rlUrlPreview.findViewById(R.id.tv_url_title);
                tvUrlPreviewDesc = rlUrlPreview.findViewById(R.id.tv_url_desc);
                tvUrlPreviewSite = rlUrlPreview.findViewById(R.id.tv_url_site_name);
                lfImgContainer = rlUrlPreview.findViewById(R.id.v_img_container);
            }
        }
    }

    /**
     * Sets up the date formats and the reference day, derives the pixel sizes from the display,
     * and creates the nested map and like adapters, whose clicks are forwarded to listener.
     */
    public BaseArticleDetailAdapter(@NonNull Context context, RequestManager requestManager, OnArticleDetailEventListener listener,
                                    LinkifyUtils.OnLinkEventListener linkListener) {
        this.context = context;
        initDateFormats(context);
        initToday();

        cropTransformation = new CropCircleTransformation(context);
        layoutManager = new WrappingLinearLayoutManager(context);
        this.requestManager = requestManager;

        displayWidth = DeviceUtil.getDisplayWidth(context);
        profileSize = CommonUtil.dp2px(context, 42.5f);
        profileHeight = CommonUtil.dp2px(context, 42.5f);

        // The preview image leaves 7.5dp plus dimen_7dp on each side. For example, on a 1080 px
        // screen where those come to 22 and 21 px, the width is 1080 - 2 * 43 = 994 px.
        urlPreviewSize[0] = displayWidth - (CommonUtil.dp2px(context, 7.5f)
                + getDimenPixelSize(context, R.dimen.dimen_7dp)) * 2;
        urlPreviewSize[1] = CommonUtil.dp2px(context, 170.f);
        urlPreviewHeight = CommonUtil.dp2px(context, 245.0f);
        contentWidth = displayWidth - (context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp) * 2);
        // Room for the department line is the screen width minus the profile picture and 30dp plus
        // 9dp of spacing; with 128, 90 and 27 px that is 1080 - 245 = 835 px.
        deptMaxWidth = displayWidth - (profileSize
                + getDimenPixelSize(context, R.dimen.dimen_30dp)
                + getDimenPixelSize(context, R.dimen.dimen_9dp));
        deptMargin = getDimenPixelSize(context, R.dimen.dimen_18dp);
        density = DeviceUtil.getDensity(context);

        this.listener = listener;
        this.linkListener = linkListener;

        // Map taps go to listener.onClickMap. Maps cannot be removed from this screen, so onRemove
        // has no body.
        mMapListAdapter = new MapListAdapter(context, null, requestManager, new MapListAdapter.OnClickListener() {
            @Override
            public void onClick(_Map map) {
                if (BaseArticleDetailAdapter.this.listener != null) {
                    BaseArticleDetailAdapter.this.listener.onClickMap(map);
                }
            }

            @Override
            public void onRemove(_Map map) {

            }
        });
        mMapListAdapter.setHasStableIds(true);
        // Tapping a liker opens that profile with an empty name, and the more item opens the full
        // like list.
        mGoodAdapter = new GoodAdapter(context, requestManager, "", null, new GoodAdapter.OnItemClickListener() {
            @Override
            public void onClick(String accountId, String groupId) {
                if (BaseArticleDetailAdapter.this.listener != null) {
                    BaseArticleDetailAdapter.this.listener.onClickProfile(groupId, accountId, "");
                }
            }

            @Override
            public void onClickMore() {
                if (BaseArticleDetailAdapter.this.listener != null) {
                    BaseArticleDetailAdapter.this.listener.onClickGoodMoreList();
                }
            }
        });
    }

    /**
     * Returns the article at position 0, or null when the list is empty or that row holds no data.
     * The cast assumes position 0 always holds a Board, which callers of setHeader and setItems
     * must keep.
     */
    public Board getHeader() {
        RCItem item = getItem(0);
        if (item == null || item.getItem() == null) {
            return null;
        }

        return (Board) item.getItem();
    }

    /**
     * GIF path. It loads the cached thumbnail first and starts the full image only after that
     * succeeds; the full image is resized to imgSize and never disk-cached. finished gets -1 for
     * an empty url or any failure and 0 when the full image is ready.
     */
    private void loadImageWithProgress(String url, String thumbUrl, ImageView thumb, ImageView image, int[] imgSize,
                                       ProgressBar progress, Callbacks.Callback1 finished) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }

        // An empty url ends the load at once and hides both spinner and image, yet still reports,
        // so the caller's load chain moves on.
        if (isEmptyText(url)) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            if (image != null) {
                image.setVisibility(View.GONE);
            }
            if (finished != null) {
                finished.onDone(-1);
            }

            return;
        }

        // show the thumbnail first, then replace it with the full image
        loadImageWithCallback(thumbUrl, thumb, new Callbacks.Callback1() {
            @Override
            public void onDone(int result) {
                // A failed thumbnail stops here without trying the full image.
                if (result == -1) {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }

                    if (finished != null) {
                        finished.onDone(-1);
                    }
                    return;
                }
                ((RequestBuilder<Drawable>) requestManager.load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(imgSize[0], imgSize[1]))
                        .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        if (finished != null) {
                            finished.onDone(-1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Once the full image is ready, the thumbnail underneath is hidden.
                        if (thumb != null) {
                            thumb.setVisibility(View.GONE);
                        }

                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        if (finished != null) {
                            finished.onDone(0);
                        }
                        return false;
                    }
                }).into(image);
            }
        });
    }

    /**
     * Loads the image straight into image with no thumbnail step and no disk cache, resized to
     * imgSize. finished gets 0 on success and -1 on failure; the thumb view stays as loadImageAt
     * left it, hidden.
     */
    private void loadImageDirect(String url, ImageView thumb, ImageView image, int[] imgSize,
                                 ProgressBar progress, Callbacks.Callback1 finished) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }

        ((RequestBuilder<Drawable>) requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(imgSize[0], imgSize[1]))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        if (finished != null) {
                            finished.onDone(-1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }

                        if (finished != null) {
                            finished.onDone(0);
                        }
                        return false;
                    }
                }).into(image);
    }

    /**
     * Loads url into target with full disk caching and reports 0 or -1. The listener returns
     * false, so Glide still puts the drawable, or its error handling, into the view as usual.
     */
    private void loadImageWithCallback(String url, ImageView target, Callbacks.Callback1 finished) {
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        }

        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (finished != null) {
                    finished.onDone(-1);
                }

                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (finished != null) {
                    finished.onDone(0);
                }

                return false;
            }
        }).into(target);
    }

    /**
     * Loads the attachment shown by one child of the image container. The child's tag is the index
     * into files, set by addImageViews or bindExistingImages. finished receives position + 1,
     * which bindAttachments uses as the index of the next child to load; a missing view, list or
     * file reports that at once.
     */
    private void loadImageAt(View containerView, List<_File> files, int position, CBImages.OnImageLoaderListener loader,
                             Callbacks.Callback1 finished) {
        if (containerView == null || files == null || files.isEmpty()) {
            if (finished != null) {
                finished.onDone(position + 1);
            }
            return;
        }

        // A child without a tag gives index -1 and is skipped like a missing file.
        int tag = -1;
        if (containerView.getTag() != null) {
            tag = (int) containerView.getTag();
        }

        _File item = tag < 0 ? null : files.get(tag);
        if(item == null){
            if (finished != null) {
                finished.onDone(position + 1);
            }
            return;
        }

        ImageView thumb = containerView.findViewById(R.id.iv_thumb);
        ImageView image = containerView.findViewById(R.id.imageView);
        ProgressBar progress = containerView.findViewById(R.id.detail_progress);

        // Tapping the image reports the file id and name captured for this child.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseArticleDetailAdapter.this.listener != null) {
                    BaseArticleDetailAdapter.this.listener.onClickImage(item._id, item.name);
                }
            }
        });

        image.setAdjustViewBounds(true);

        // Both views start hidden. The chosen load method makes image visible, and
        // loadImageWithProgress also shows the thumbnail.
        thumb.setVisibility(View.GONE);
        image.setVisibility(View.GONE);

        if (loader != null) {
            int[] imgSize = new int[2];
            // Videos fill the container width (screen width less 15dp on each side) and take their
            // height from the aspect ratio, preferring full dimensions over thumbnail ones. For
            // example, width 990 and a 1920x1080 video give 990 * 1080 / 1920 = 556; a zero width
            // makes the area square.
            if (item.isVideo()) {
                int marginSize = getDimenPixelSize(containerView.getContext(), R.dimen.dimen_15dp);
                imgSize[0] = displayWidth - (marginSize * 2);

                int w = item.getWidth() > 0 ? item.getWidth() : item.getThumbWidth();
                int h = item.getHeight() > 0 ? item.getHeight() : item.getThumbHeight();

                imgSize[1] = w > 0 ? imgSize[0] * h / w : imgSize[0];
            } else {
                // Other images use the smaller of the full and thumbnail widths when the full
                // width is known: thumb 300 with full 200 gives 200, thumb 300 with full 1200
                // gives 300. Heights are chosen the same way.
                if(item.getThumbWidth() > item.getWidth()) {
                    imgSize[0] = item.getWidth() > 0 ? item.getWidth() : item.getThumbWidth();
                } else {
                    imgSize[0] = item.getThumbWidth();
                }

                if(item.getThumbHeight() > item.getHeight()) {
                    imgSize[1] = item.getHeight() > 0 ? item.getHeight() : item.getThumbHeight();
                } else {
                    imgSize[1] = item.getThumbHeight();
                }
            }

            // The loader's own result code is not passed on; only the next index is reported.
            loader.onLoadImage(item, thumb, image, imgSize, 0f, progress, new Callbacks.Callback1() {
                @Override
                public void onDone(int result) {
                    if (finished != null) {
                        finished.onDone(position + 1);
                    }
                }
            });
        }
    }

    /**
     * Empty string when there is no header.
     */
    private String getBoardType() {
        return getHeader() != null ? getHeader().board_type : "";
    }

    private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    /**
     * Uses the row's stored type: -1 header, 0 reply, anything else a comment. A missing row gives
     * -2, which onCreateViewHolder also turns into a comment holder.
     */
    @Override
    public int getItemViewType(int position) {
        RCItem item = getItem(position);
        return item != null ? item.getType() : -2;
    }

    /**
     * Resolves the id with the constructor context through CommonUtil; loadProfile calls it with
     * theme attribute ids such as R.attr.profile_install_small.
     */
    public int getResourceId(int resId) {
        return CommonUtil.getResourceId(context, resId);
    }

    /**
     * Converts the UTC string to local time and formats it with format 3, the date with weekday.
     */
    private String formatScheduleDate(String utcDt) {
        Date dt = DateUtil.convertUtcToLocalDateTime(utcDt);
        return dateFormats[3].format(dt);
    }

    /**
     * Picks the format by how close the date is: today shows only the time, another day of the
     * same year adds month and day, and other years add the year too. An empty input gives an
     * empty string.
     */
    private String formatRegDate(String utcDt) {
        if (isEmptyText(utcDt)) {
            return "";
        }

        Date dt = DateUtil.convertUtcToLocalDateTime(utcDt);

        return dateFormats[dateFormatIndex(dt)].format(dt);
    }

    /**
     * Time of day for timed schedules, using format 0 after the UTC to local conversion.
     */
    private String formatTime(String utcDt) {
        Date dt = DateUtil.convertUtcToLocalDateTime(utcDt);
        return dateFormats[0].format(dt);
    }

    /**
     * Builds the target line as "@ " followed by the comma-separated names of the notice's target
     * departments that are found in departments; unknown ids are skipped. For ids a, b, c where b
     * is unknown, the line reads "@ A, C". With no target, or an empty target list, it reads "@ "
     * plus the all label.
     */
    private String buildTargetText(Context context, net.brabevel.oitalk.api.model.Target target) {
        deptBuilder.setLength(0);

        deptBuilder.append("@").append(" ");

        if (target != null && (target.departments != null && !target.departments.isEmpty())) {
            Department dept = null;
            int len = target.departments.size();
            int prefixLen = deptBuilder.length();
            for (int i = 0; i < len; i++) {
                dept = findDepartment(target.departments.get(i));
                if (dept == null) {
                    continue;
                }

                // The first name found goes right after the prefix; each later name gets a comma
                // and a space before it.
                if(deptBuilder.length() == prefixLen){
                    deptBuilder.append(dept.name);
                }else if(i < len){
                    deptBuilder.append(",").append(" ").append(dept.name);
                }
            }
        } else {
            deptBuilder.append(getStringOrEmpty(context, R.string.label_all));
        }

        return deptBuilder.toString();
    }

    /**
     * Returns an empty string when there is no context, so callers can concatenate the result
     * without a null check.
     */
    private String getStringOrEmpty(Context context, int resId) {
        String out = "";

        if (context != null) {
            out = context.getString(resId);
        }

        return out;
    }

    /**
     * Null for an empty id or while no department map has been set.
     */
    private Department findDepartment(String id) {
        Department dept = null;

        if (isEmptyText(id)) {
            return dept;
        }

        return this.departments != null ? this.departments.get(id) : null;
    }

    /**
     * Reads the stored post font size and falls back to the medium size resource when the stored
     * value is zero or negative; the result is applied in sp.
     */
    private int getPostFontSize(Context context) {
        int postFontSize = PreferenceUtil.getInstance(context).getPostFontSize();
        if(postFontSize <= 0) {
            postFontSize = context.getResources().getInteger(R.integer.font_size_medium);
        }

        return postFontSize;
    }

    /**
     * Name and thumbnail lookups go through the listener and give null without one;
     * resolveUserName and resolveUserThumb then fall back to the values saved on the item.
     */
    private String findUserName(String groupId, String userId) {
        return this.listener != null ? this.listener.findUserName(groupId, userId) : null;
    }

    private String findUserThumbUrl(String groupId, String userId) {
        return this.listener != null ? this.listener.findUserThumbUrl(groupId, userId) : null;
    }

    private String resolveUserName(String groupId, String userId, String defaultName) {
        String name = findUserName(groupId, userId);
        return !isEmptyText(name) ? name : defaultName;
    }

    private String resolveUserThumb(String groupId, String userId, String defaultThumbUrl) {
        String thumbUrl = findUserThumbUrl(groupId, userId);
        return !isEmptyText(thumbUrl) ? thumbUrl : defaultThumbUrl;
    }

    /**
     * Refreshes every row and also the nested like list, which is not a row of this adapter and
     * needs its own notify.
     */
    public void notifyAdapter() {
        notifyDataSetChanged();

        RecyclerView.Adapter adapter = this.mGoodAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates by view type: -1 the article header, 0 a reply row, any other value a comment row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1:
                return new BaseArticleDetailAdapter.HeaderViewHolder(parent,
                        getInflater(parent).inflate(R.layout.item_detail_board_header, parent, false), null);
            case 0:
                return new BaseArticleDetailAdapter.ItemViewHolder(getInflater(parent).inflate(R.layout.item_reply_list_row, parent, false));
            default:
                return new BaseArticleDetailAdapter.CommentViewHolder(getInflater(parent).inflate(R.layout.list_comment_row,
                        parent, false));
        }
    }

    /**
     * Dispatches on the holder class made in onCreateViewHolder; anything that is not a header or
     * reply holder is bound as a comment.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (holder instanceof ItemViewHolder) {
            bindReplyItem((ItemViewHolder) holder, position);
        } else {
            bindCommentItem((CommentViewHolder) holder, position);
        }

    }

    /**
     * Binds the article from getHeader rather than from position. The order matters:
     * bindAttachments may hide vFileContainer, and bindMaps, which runs after it, shows the
     * container again when there are maps.
     */
    private void bindHeader(HeaderViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        Board board = getHeader();
        if (board == null) {
            return;
        }

        Context context = holder.itemView.getContext();
        holder.tvName.setText(resolveUserName(board.group_id, board.creator_id, board.creator_name));

        String profileUrl = resolveUserThumb(board.group_id, board.creator_id, board.creator_photo_thumb_url);
        // Profile size in pixels (42.5dp), used as the Glide override for both sides.
        int profileSize = CommonUtil.dp2px(context, 42.5f);

        loadProfile(profileUrl, holder.ivProfile, R.drawable.oitalk_profile_01_install,
                R.drawable.oitalk_profile_01_install, profileSize, profileSize);

        holder.tvDate.setText(formatRegDate(board.reg_dt));

        // An important date marks the article with a notice icon left of the date; without one the
        // drawable is cleared.
        holder.tvDate.setCompoundDrawablesWithIntrinsicBounds(isEmptyText(board.important_dt)
                ? null
                : ContextCompat.getDrawable(context, R.drawable.notice_icon_small), null, null, null);

        // The department line appears only outside B2C groups and for board type value 0, whose
        // board is then read as a Notice to get its target.
        if (isB2C() || Board.getTypeValue(getBoardType()) != 0) {
            holder.tvDept.setVisibility(View.GONE);
        } else {
            String deptStr = buildTargetText(context, ((Notice) board).target);
            holder.tvDept.setText(deptStr);

            // The measured text width decides the overflow case: wider than deptMaxWidth shows an
            // arrow and lets the line open the full target list through onClick.
            int deptTextWidth = (int) holder.tvDept.getPaint().measureText(deptStr);
            boolean showArrow = deptMaxWidth < deptTextWidth;

            holder.tvDept.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    showArrow ? ContextCompat.getDrawable(context,
                            R.drawable.notice_next_n) : null, null);

            if (showArrow) {
                holder.tvDept.setOnClickListener(this);
            }

            // The line's width is fixed to deptMaxWidth and gets a right margin only with the
            // arrow; the position tag lets onClick pass its tag check.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvDept.getLayoutParams();
            params.width = deptMaxWidth;
            params.setMargins(0, 0, showArrow ? deptMargin : 0, 0);

            holder.tvDept.setLayoutParams(params);
            holder.tvDept.setVisibility(View.VISIBLE);

            holder.tvDept.setTag(position);
        }

        bindBoardText(context, holder, board, getPostFontSize(context));

        if (board instanceof Schedule) {
            bindSchedule(context, holder, (Schedule) board);
            holder.vSchedule.setVisibility(View.VISIBLE);
        } else {
            holder.vSchedule.setVisibility(View.GONE);
        }

        bindAttachments(context, holder, board);

        bindMaps(context, holder, board.maps);

        bindBirthday(holder, board);

        // The like list shows when there are likes, except in plus groups, and the like icon is
        // highlighted when the current account is among the likers.
        if (board.good != null && !board.good.isEmpty()) {
            holder.vGoodContainer.setVisibility(View.VISIBLE);
            holder.setGoodSelected(containsSelfGood(board.good));
            holder.tvLikeNum.setText(Integer.toString(board.good.size()));

            if (isPlus()) {
                holder.vGoodContainer.setVisibility(View.GONE);
            }
        } else {
            holder.vGoodContainer.setVisibility(View.GONE);
            holder.setGoodSelected(false);
            holder.tvLikeNum.setText(Integer.toString(0));
        }

        // Sharing is offered for opened articles without a security type, unless the group turns
        // off opening articles.
        if (!isNotUseOpenArticle()) {
            holder.llShare.setVisibility(board.opened && isEmptyText(board.sec.type) ? View.VISIBLE : View.GONE);
        } else {
            holder.llShare.setVisibility(View.GONE);
        }

        // Option menu rule. In B2C groups only the author sees it. Elsewhere, for notices, a
        // department admin counts only when DBManager.isDepartmentContains returns true for the
        // group and the notice's target departments. The menu is hidden for a viewer who is
        // neither admin, department admin nor author while alone_id is empty, and shown in every
        // other case.
        boolean isSelf = isSelfAccount(board.creator_id);

        if (isB2C()) {
            holder.btnOptMenu.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        } else {
            boolean isDeptAdmin = isDepartmentAdmin();
            if (board instanceof Notice) {
                if (isDepartmentAdmin()) {
                    isDeptAdmin = DBManager.getInstance().isDepartmentContains(board.group_id, ((Notice) board).target != null
                            ? ((Notice) board).target.departments : null);
                } else {
                    isDeptAdmin = false;
                }
            }

            if (!isAdmin() && !isDeptAdmin && !isSelf && isEmptyText(board.alone_id)) {
                holder.btnOptMenu.setVisibility(!isTimelineHeader() || !isSelf
                        ? View.GONE : View.VISIBLE);
            } else {
                holder.btnOptMenu.setVisibility(View.VISIBLE);
            }
        }

        // num_reply is the total set through setReplyNum, not the number of loaded rows.
        holder.tvReplyCount.setText(Integer.toString(board.num_reply));
        holder.tvReadCount.setText(String.valueOf(board.num_read));

        // Positions are stored on the clickable views so onClick and onLongClick can find the row.
        holder.llShare.setTag(position);
        holder.rlUrlPreview.setTag(position);
        holder.llContent.setTag(position);
        holder.vContainer.setTag(position);
    }

    /**
     * Bounds-checked access: any position outside 0 to count - 1 gives null instead of throwing.
     */
    public RCItem getItem(int pos) {
        if (this.items == null || pos < 0 || pos > getItemCount() - 1) {
            return null;
        }

        return this.items.get(pos);
    }

    private boolean isEllipsized(TextView tv) {
        return tv.getLayout() != null && tv.getLayout().getEllipsisCount(tv.getLineCount() - 1) > 0;
    }

    private boolean isEmptyText(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Loads a circle-cropped profile thumbnail at high priority, with the theme's small profile
     * image as placeholder and error image; an empty url sets that image directly.
     */
    private void loadProfile(String profile, RoundedImageView target, @DrawableRes int placeholderResourceId, @DrawableRes int errorResId, int w, int h) {
        if (!isEmptyText(profile)) {
            requestManager.load(profile)
                    .priority(Priority.HIGH)
                    .transform(cropTransformation)
                    .placeholder(getResourceId(R.attr.profile_install_small))
                    .error(getResourceId(R.attr.profile_install_small))
                    .override(w, h)
                    .into(target);
        } else {
            target.setImageResource(getResourceId(R.attr.profile_install_small));
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Sets title and body. The body is parsed for links and emoticons before bindBoardUrlPreview
     * runs, because that method reads the first link back from the text view. An empty body hides
     * the text and the preview and skips the rest, but the emoticon is still handled.
     */
    private void bindBoardText(Context context, HeaderViewHolder holder, Board board, float fontSize) {
        String body = board.content != null ? board.content.body : "";

        holder.tvTitle.setText(board.title != null ? board.title : "");

        boolean isEmpty = isEmptyText(body);

        holder.tvContents.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // The preview starts hidden on each bind, so a recycled view does not show an old card.
        holder.rlUrlPreview.setVisibility(View.GONE);

        if (Utils.isEmpty(board.emoticon)) {
            holder.ivEmoticon.setVisibility(View.GONE);
        } else {
            holder.ivEmoticon.setVisibility(View.VISIBLE);

            loadEmoticon(board.emoticon, holder.ivEmoticon);
        }

        if(isEmpty){
            return;
        }

        holder.tvContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        holder.tvContents.gatherLinksForTextWithEmoticon(body);

        bindBoardUrlPreview(holder, board);

        // Link taps go to linkListener; long presses on links do nothing, and the body container
        // is handed to the movement method as well.
        holder.tvContents.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLinkClicked(String url, TextViewLinkMovement.LinkType linkType) {
                if (linkListener != null) {
                    linkListener.onHyperlink(url, linkType);
                }
            }

            @Override
            public void onLongClick(String url) {

            }
        }, context, holder.llContent));
    }

    /**
     * Shows an emoticon tag on the article. Invalid tags, or no request manager, hide the view. A
     * tag not yet known is first requested from the server and the method then runs again; a
     * failed request hides the view.
     */
    private void loadEmoticon(String tag, ImageView iv) {
        if (requestManager == null || iv == null) {
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
            return;
        } else if (EmoticonTags.isInvalidTag(tag)) {
            iv.setVisibility(View.GONE);
            return;
        }

        if (!EmoticonTags.isExist(tag)) {
            // fetch the emoticon info first, then load it again
            List<String> tags = new ArrayList<>();
            tags.add(tag);
            ApiClient.getInstance().emoticons(tags, (code, data) -> {
                if (code != 0) {
                    if (iv == null) {
                        return;
                    }

                    iv.setVisibility(View.GONE);
                    return;
                }

                loadEmoticon(tag, iv);
            });

            return;
        }

        // Downloaded emoticons load from the stored record's xh_url, all others from a local path
        // built by Emoticons; a failed load hides the view.
        Emoticon emojiData = EmoticonTags.isDownloadTag(tag) ? EmoticonDB.getInstance().getEmoticon(tag) : null;

        requestManager
                .asDrawable()
                .load(emojiData != null ? (Object) emojiData.xh_url : (Object) Uri.parse(Emoticons.getEmoticonPath(tag, true)))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (iv == null) {
                            return false;
                        }

                        iv.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(iv);
    }

    /**
     * Fills the schedule block: dates always, times only for timed schedules (all-day ones show a
     * label and hide the end time), a state label, and attend counts when the schedule has
     * members.
     */
    private void bindSchedule(Context context, HeaderViewHolder holder, Schedule item) {
        holder.tvScheduleStartDt.setText(formatScheduleDate(item.start_dt));
        holder.tvScheduleEndDt.setText(formatScheduleDate(item.end_dt));

        if (!item.allday) {
            holder.tvScheduleStartTime.setText(formatTime(item.start_dt));
            holder.tvScheduleEndTime.setText(formatTime(item.end_dt));
            holder.tvScheduleEndTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvScheduleStartTime.setText(context.getString(R.string.label_all_day));
            holder.tvScheduleEndTime.setVisibility(View.GONE);
        }

        boolean isEnd = DateUtil.isOverTime(item.end_dt);
        boolean isBefore = DateUtil.isBeforeTime(item.start_dt);

        // The state is ended when the end time has passed, upcoming when the start is still ahead,
        // and otherwise in progress; ended also selects the label for its styling.
        int scheduleState = (isEnd ? R.string.end_notic_schedule : (isBefore ? R.string.before_notic_schedule : R.string.ing_notic_schedule));
        holder.tvScheduleState.setText(context.getText(scheduleState));
        holder.tvScheduleState.setSelected(isEnd);

        if(item.getMemberNum() > 0) {
            holder.vAttendStatusContainer.setVisibility(View.VISIBLE);

            holder.tvAttendNum.setText(String.format(getStringOrEmpty(context, R.string.label_person),
                    Integer.toString(item.getAttendNum())));
            holder.tvNonAttendNum.setText(String.format(getStringOrEmpty(context, R.string.label_person),
                    Integer.toString(item.getNonAttendNum())));
        } else {
            holder.vAttendStatusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the board's files into images and other files. Images go to the image container and
     * load one at a time; other files become download rows. File rows are rebuilt on every bind,
     * while image views are kept when they already match.
     */
    private void bindAttachments(Context context, HeaderViewHolder holder, Board board) {
        holder.vFileContents.removeAllViews();

        if (board.files == null || board.files.isEmpty()) {
            holder.vFileContainer.setVisibility(View.GONE);
            holder.vImgContents.setVisibility(View.GONE);
            holder.vSpacing.setVisibility(View.GONE);
            holder.vFileContents.setVisibility(View.GONE);

            return;
        }

        List<_File> images = board.getImages();
        List<_File> files = board.getFiles();

        boolean hasImages = !images.isEmpty();
        boolean hasFiles = !files.isEmpty();

        holder.vFileContainer.setVisibility(View.VISIBLE);
        holder.vImgContents.setVisibility(hasImages ? View.VISIBLE : View.GONE);
        holder.vFileContents.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
        holder.vSpacing.setVisibility(hasFiles ? View.VISIBLE : View.GONE);

        if (hasImages) {
            int oldCount = holder.vImgContents.getChildCount();
            // Image views are reused when the child count matches and every image id was added
            // before; otherwise the id cache and the views are rebuilt from scratch.
            if(images.size() == oldCount && !hasUnloadedImage(images)) {
                bindExistingImages(context, holder.vImgContents, images);
            } else {
                loadedImageIds.clear();
                holder.vImgContents.removeAllViews();
                addImageViews(context, holder.vImgContents, images);
            }

            // The chain starts at child 0, and each finished load calls the same callback for the
            // next index, stopping once the index reaches childCount. With 3 children it loads 0,
            // 1 and 2 and stops when 3 arrives.
            final int childCount = holder.vImgContents.getChildCount();

            // images are loaded one after another
            loadImageAt(holder.vImgContents.getChildAt(0), images, 0, imageLoaderListener, new Callbacks.Callback1() {
                @Override
                public void onDone(int index) {
                    if (index < childCount) {
                        loadImageAt(holder.vImgContents.getChildAt(index), images, index, imageLoaderListener, this);
                    }
                }
            });
        }

        if (hasFiles) {
            addFileRows(context, holder.vFileContents, board.getFiles(), new Callbacks.Callback0() {
                @Override
                public void onDone() {}
            });
        }
    }

    /**
     * Refreshes the icons and video info on existing image views and re-tags each with its image
     * index, so loadImageAt can map a child back to its file.
     */
    private void bindExistingImages(final Context context, ViewGroup containerView, List<_File> images) {
        if (containerView == null || images == null || images.isEmpty()) {
            return;
        }

        final int imgCount = images.size();
        _File imgData = null;
        View child = null;
        boolean isVideo = false;

        // childIndex moves only when an image is applied, so a null entry in images does not use
        // up a child view.
        for (int childIndex = 0, imgIndex = 0; imgIndex < imgCount; imgIndex++) {
            child = containerView.getChildAt(childIndex);
            if (child == null) {
                continue;
            }

            imgData = images.get(imgIndex);
            if (imgData == null) {
                continue;
            }

            isVideo = imgData.isVideo();

            View v_icon_photo = child.findViewById(R.id.v_icon_photo);
            if (v_icon_photo != null) {
                v_icon_photo.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            }

            View v_icon_play = child.findViewById(R.id.v_icon_play);
            TextView tv_video = child.findViewById(R.id.tv_video);
            // Video rows show a play icon when the file is on the device and a download icon
            // otherwise, with duration or size text to match.
            tv_video.setVisibility(View.GONE);
            if (v_icon_play != null) {
                v_icon_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                if (isVideo) {
                    boolean isExist = ensureVideoDuration(imgData);

                    v_icon_play.setBackgroundResource(videoIconRes(isExist));

                    tv_video.setVisibility(View.VISIBLE);
                    tv_video.setText(videoInfoText(imgData,isExist));
                }
            }

            child.setTag(imgIndex);
            childIndex++;
        }
    }

    /**
     * Inflates one view per image, sized by calcImageSize, centred with a 15dp top margin, tagged
     * with its image index and recorded in loadedImageIds.
     */
    private void addImageViews(final Context context, ViewGroup containerView, List<_File> images) {
        if (containerView == null || images == null || images.isEmpty()) {
            return;
        }

        final int marginSize = getDimenPixelSize(context, R.dimen.dimen_15dp);
        final int maxWidth = displayWidth - (marginSize * 2);
        final int topMarginSize = getDimenPixelSize(context, R.dimen.dimen_15dp);
        final int imgCount = images.size();

        _File imgData = null;
        View child = null;
        View v_icon_photo = null;
        View v_icon_play = null;
        TextView tv_video = null;
        View v_cover = null;
        boolean isVideo = false;
        for (int childIndex = 0, imgIndex = 0; imgIndex < imgCount; imgIndex++) {
            child = containerView.getChildAt(childIndex);
            // Only empty slots are filled. The caller removes all views first, so each slot is
            // empty and childIndex advances once per added view.
            if (child != null) {
                continue;
            }

            imgData = images.get(imgIndex);
            if (imgData == null) {
                continue;
            }
            isVideo = imgData.isVideo();

            child = LayoutInflater.from(context).inflate(R.layout.board_detail_image_view, null);

            v_icon_photo = child.findViewById(R.id.v_icon_photo);
            if (v_icon_photo != null) {
                v_icon_photo.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            }

            v_icon_play = child.findViewById(R.id.v_icon_play);
            tv_video = child.findViewById(R.id.tv_video);
            tv_video.setVisibility(View.GONE);
            v_cover = child.findViewById(R.id.v_cover);
            v_cover.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            if (v_icon_play != null) {
                v_icon_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                if (isVideo) {
                    boolean isExist = ensureVideoDuration(imgData);

                    v_icon_play.setBackgroundResource(videoIconRes(isExist));

                    tv_video.setVisibility(View.VISIBLE);
                    tv_video.setText(videoInfoText(imgData,isExist));
                }
            }

            // Videos prefer full width and height over the thumbnail sizes; other images use their
            // full size as given.
            int w1 = imgData.getWidth();
            int h1 = 0;
            if (isVideo) {
                if (w1 <= 0) {
                    w1 = imgData.getThumbWidth();
                } else {
                    w1 = imgData.getWidth();
                }

                if (imgData.getHeight() <= 0) {
                    h1 = imgData.getThumbHeight();
                } else {
                    h1 = imgData.getHeight();
                }
            } else {
                h1 = imgData.getHeight();
            }

            int[] imageSize = calcImageSize(maxWidth, w1, h1, isVideo);

            child.setLayoutParams(new LinearLayout.LayoutParams(imageSize[0], imageSize[1]));

            ((LinearLayout.LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            ((LinearLayout.LayoutParams) child.getLayoutParams()).setMargins(0, topMarginSize, 0, 0);

            child.setTag(imgIndex);

            // Recording the id lets the next bind reuse this view instead of rebuilding it.
            loadedImageIds.put(imgData._id, imgData._id);

            containerView.addView(child, childIndex);
            childIndex++;
        }
    }

    private int calcImagesHeight(Context context, List<_File> images) {
        if (images == null || images.isEmpty()) {
            return 0;
        }

        final int marginSize = getDimenPixelSize(context, R.dimen.dimen_15dp);
        final int maxWidth = displayWidth - (marginSize * 2);
        final int topMarginSize = getDimenPixelSize(context, R.dimen.dimen_15dp);
        final int imgCount = images.size();

        int totalHeight = 0;
        for (int i = 0; i < imgCount; i++) {
            _File imgData = images.get(i);
            if (imgData == null) {
                continue;
            }

            boolean isVideo = imgData.isVideo();
            int w1 = imgData.getWidth();
            int h1;
            if (isVideo) {
                if (w1 <= 0) {
                    w1 = imgData.getThumbWidth();
                } else {
                    w1 = imgData.getWidth();
                }

                if (imgData.getHeight() <= 0) {
                    h1 = imgData.getThumbHeight();
                } else {
                    h1 = imgData.getHeight();
                }
            } else {
                h1 = imgData.getHeight();
            }

            totalHeight += calcImageSize(maxWidth, w1, h1, isVideo)[1] + topMarginSize;
        }

        return totalHeight;
    }

    /**
     * Videos take the full width. Other images narrower than the container are shown at half width
     * when their pixel width is below the container width in dp, else at full width. Height
     * follows the aspect ratio, or equals the width when w is not positive. Example: maxWidth
     * 1020, density 3, w 200, h 100: 340 > 200, so width 510 and height 510 * 100 / 200 = 255.
     */
    private int[] calcImageSize(int maxWidth, int w, int h, boolean isVideo) {
        int[] imageSize = new int[2];

        if (isVideo) {
            imageSize[0] = maxWidth;
            imageSize[1] = w > 0 ? imageSize[0] * h / w : imageSize[0];
        } else {
            if (maxWidth > w) {
                imageSize[0] = maxWidth / density > w ? maxWidth / 2 : maxWidth;
            } else {
                imageSize[0] = maxWidth;
            }

            imageSize[1] = w > 0 ? imageSize[0] * h / w : imageSize[0];
        }

        return imageSize;
    }

    /**
     * True for a null or empty list, or when any id is missing from loadedImageIds; false only
     * when every image already has a view.
     */
    private boolean hasUnloadedImage(List<_File> files) {
        if (files == null || files.isEmpty()) {
            return true;
        }

        for (_File f : files) {
            if (!loadedImageIds.containsKey(f._id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the map list with its height fixed to one item height times the count, because the
     * nested list sits inside the header row. The item height adds the map, address, 15dp spacing
     * and background padding sizes; items of 300 px and 3 maps give 900 px.
     */
    private void bindMaps(Context context, HeaderViewHolder holder, List<_Map> list) {
        if(list == null || list.isEmpty()) {
            holder.rvMap.setVisibility(View.GONE);
            return;
        }

        holder.vFileContainer.setVisibility(View.VISIBLE);
        holder.rvMap.setVisibility(View.VISIBLE);

        int height = getDimenPixelSize(context, R.dimen.map_def_size_h)
                + getDimenPixelSize(context, R.dimen.map_addr_def_size_h)
                + getDimenPixelSize(context, R.dimen.dimen_15dp)
                + getDimenPixelSize(context, R.dimen.map_bg_padding);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rvMap.getLayoutParams();
        layoutParams.height = height * list.size();
        holder.rvMap.setLayoutParams(layoutParams);

        if(mMapListAdapter != null) {
            mMapListAdapter.setItems(list);
        }
    }

    /**
     * Adds a 47dp row for each non-null file with its name and size info. The row's tag holds the
     * file id, and a tap passes it to listener.onDownloadFile; finished runs once after all rows
     * are added.
     */
    private void addFileRows(final Context context, ViewGroup containerView, List<_File> files, Callbacks.Callback0 finished) {
        if (containerView == null || files == null || files.isEmpty()) {
            return;
        }

        for (_File file : files) {
            if(file == null){
                continue;
            }

            View child = LayoutInflater.from(context).inflate(R.layout.item_file_list_row, null);

            TextView tv_file_name = child.findViewById(R.id.tv_file_name);
            TextView tv_file_size = child.findViewById(R.id.tv_file_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimenPixelSize(context, R.dimen.dimen_47dp));

            child.setLayoutParams(params);

            tv_file_name.setText(file.name);

            tv_file_size.setText(buildFileInfo(context, file));

            child.setTag(file._id);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }

                    if (BaseArticleDetailAdapter.this.listener != null) {
                        BaseArticleDetailAdapter.this.listener.onDownloadFile((String) v.getTag());
                    }
                }
            });

            containerView.addView(child);
            containerView.invalidate();
        }

        if (finished != null) {
            finished.onDone();
        }
    }

    /**
     * Size text, followed, when the file has an expiry date, by " / ", the storage label, the days
     * left from DateUtil.dday, the day unit and the remaining label.
     */
    private String buildFileInfo(Context context, _File file) {
        StringBuilder builder = new StringBuilder();

        builder.append(SysUtil.getStrByteSize(file.size()));

        if (!TextUtils.isEmpty(file.expire_dt)) {
            builder.append(" / ");

            String storagePeriod = getStringOrEmpty(context, R.string.label_storage_duration);
            String day = getStringOrEmpty(context, R.string.default_day);
            String remaining = getStringOrEmpty(context, R.string.label_remaining);

            builder.append(storagePeriod).append(DateUtil.dday(file.expire_dt)).append(day).append(remaining);
        }

        return builder.toString();
    }

    private boolean isPreviewReady(UrlPreview preview, String url) {
        return preview != null && preview.is_succ && preview.is_done && !TextUtils.isEmpty(url);
    }

    private void bindUrlPreview(String type, String id, String url, String requestUrl, UrlPreview preview,
                                View previewView, FrameLayout imgContainer, ImageView iv, View fallbackView,
                                TextView tvTitle, TextView tvDesc, TextView tvSite, int width, int height) {
        if (preview == null) {
            if (listener != null) {
                listener.getUrlPreview(type, id, requestUrl);
            }
        }

        boolean isReady = isPreviewReady(preview, url);
        previewView.setVisibility(isReady ? View.VISIBLE : View.GONE);
        fallbackView.setVisibility(isReady ? View.GONE : View.VISIBLE);
        if (!isReady) {
            return;
        }

        loadUrlPreviewImage(preview.getImageUrl(), iv, imgContainer, null, width, height);

        if (!isEmptyText(preview.title)) {
            tvTitle.setText(preview.title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!isEmptyText(preview.description)) {
            tvDesc.setText(preview.description);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        boolean noSiteName = isEmptyText(preview.site_name);
        if (noSiteName && isEmptyText(url)) {
            tvSite.setVisibility(View.GONE);
        } else {
            tvSite.setText(!noSiteName ? preview.site_name : url);
            tvSite.setVisibility(View.VISIBLE);
        }

        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = preview.url;
                if (!isEmptyText(link) && listener != null) {
                    linkListener.onHyperlink(link, TextViewLinkMovement.LinkType.WEB_URL);
                }
            }
        });
    }

    /**
     * Shows a preview card for the first link in the body. It sizes and hides the card and returns
     * when there is no link. A preview is taken from the board, then from UrlPreviewDB, and when
     * still missing is requested from UrlPreviewWorker, whose answer comes back through
     * onBoardPreviewLoaded.
     */
    private void bindBoardUrlPreview(final HeaderViewHolder holder, final Board board) {
        boolean hide = (board.urlpreview == null || isEmptyText(board.urlpreview.getImageUrl()));

        // Card height is the full 245dp, or 245dp less the 170dp image height when there is no
        // image url, leaving just the text area.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rlUrlPreview.getLayoutParams();
        params.height = urlPreviewHeight;
        if (hide) {
            params.height -= urlPreviewSize[1];
        }
        holder.rlUrlPreview.setLayoutParams(params);
        holder.rlUrlPreview.setVisibility(View.GONE);

        // Relies on bindBoardText having gathered links first; index 0 is the first link found.
        String url = holder.tvContents.getUrl(0);
        if (Utils.isEmpty(url)) {
            return;
        }
        if (board.urlpreview == null) {
            board.urlpreview = UrlPreviewDB.getInstance().get(url);
        }

        if (board.urlpreview != null) {
            holder.rlUrlPreview.setVisibility(View.VISIBLE);

            String imgUrl = board.urlpreview.getImageUrl();
            // The image loads at urlPreviewSize with the empty placeholder shown until it arrives,
            // and the site line falls back to the link itself.
            loadUrlPreviewImage(imgUrl, holder.ivUrlPreviewImg, holder.flImgContainer,
                    holder.flImgContainer.findViewById(R.id.v_empty_url_image),
                    urlPreviewSize[0], urlPreviewSize[1]);
            setTitleText(holder.tvUrlPreviewTitle, board.urlpreview.title);
            setDescriptionText(holder.tvUrlPreviewDesc, board.urlpreview.description);
            setSiteText(holder.tvUrlPreviewSite, Utils.isEmpty(board.urlpreview.site_name)
                    ? url : board.urlpreview.site_name);
            // Tapping the card opens the link, replacing the adapter listener set in the holder.
            holder.rlUrlPreview.setOnClickListener(v -> openBoardLink(url, v));
        } else {
            // The request is keyed by the board id, which onBoardPreviewLoaded checks against the
            // result before applying it.
            UrlPreviewWorker.getInstance()
                    .gets(new UrlPreviewWorker.Item(board._id, url,
                            (isSucc, resultCode, id, data)
                                    -> onBoardPreviewLoaded(url, board, holder, isSucc, resultCode, id, data)));
        }
    }

    /**
     * On success it stores the link for the current header in the table matching the header's
     * type. It then applies the preview only when the result id is this board's, copying it onto
     * the board and binding again, which now finds the preview and shows the card. A failure
     * changes nothing.
     */
    private void onBoardPreviewLoaded(String url, final Board board,final HeaderViewHolder holder, boolean isSucc, int resultCode, String id, UrlPreview data) {
        if (isSucc) {
            Board board2 = getHeader();
            if (board2 instanceof Notice) {
                DBManager.getInstance().updateNoticePreviewUrl(board2.group_id, board2.party_id, board2._id, url);
            } else if (board2 instanceof Schedule) {
                DBManager.getInstance().updateSchedulePreviewUrl(board2.group_id, board2.party_id, board2._id, url);
            } else if (board2 instanceof Timeline) {
                DBManager.getInstance().updateTimelinePreviewUrl(board2.group_id, board2.party_id, board2._id, url);
            }
            if (!board._id.equals(id)) {
                return;
            }

            try {
                board.urlpreview = data.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            bindBoardUrlPreview(holder,board);
        }
    }

    /**
     * Same flow as the article preview, for the first link in the reply text, with a 91 by 75dp
     * image and no change to the card height.
     */
    private void bindReplyUrlPreview(Context context, final ItemViewHolder holder, final _Reply reply) {
        final int w = CommonUtil.dp2px(context, 91.0f);
        final int h = CommonUtil.dp2px(context, 75.0f);

        holder.rlUrlPreview.setVisibility(View.GONE);

        String url = holder.tvReply.getUrl(0);
        if (Utils.isEmpty(url)) {
            return;
        }
        if (reply.urlpreview == null) {
            reply.urlpreview = UrlPreviewDB.getInstance().get(url);
        }

        if (reply.urlpreview != null) {
            holder.rlUrlPreview.setVisibility(View.VISIBLE);

            String imgUrl = reply.urlpreview.getImageUrl();
            loadUrlPreviewImage(imgUrl, holder.ivUrlPreviewImg, holder.flImgContainer,
                    holder.flImgContainer.findViewById(R.id.v_small_empty_url_image), w, h);
            setTitleText(holder.tvUrlPreviewTitle, reply.urlpreview.title);
            setDescriptionText(holder.tvUrlPreviewDesc, reply.urlpreview.description);
            setSiteText(holder.tvUrlPreviewSite, Utils.isEmpty(reply.urlpreview.site_name)
                    ? url : reply.urlpreview.site_name);

            holder.rlUrlPreview.setOnClickListener(v -> openReplyLink(url, v));
        } else {
            UrlPreviewWorker.getInstance()
                    .gets(new UrlPreviewWorker.Item(reply._id, url,
                            (isSucc, resultCode, id, data)
                                    -> onReplyPreviewLoaded(reply, url, context, holder, isSucc, resultCode, id, data)));
        }
    }

    /**
     * Stores the link for the reply in the table for the header's type, keeps the result only when
     * its id is the reply's, and copies it onto the reply.
     */
    private void onReplyPreviewLoaded(_Reply reply,String url,Context context,final ItemViewHolder holder, boolean isSucc,int resultCode, String id, UrlPreview data) {
        if (isSucc) {
            Board board = getHeader();
            if (board instanceof Notice) {
                DBManager.getInstance().updateNoticeReplyPreviewUrl(board._id, reply._id, url);
            } else if (board instanceof Schedule) {
                DBManager.getInstance().updateScheduleReplyPreviewUrl(board._id, reply._id, url);
            } else if (board instanceof Timeline) {
                DBManager.getInstance().updateTimelineReplyPreviewUrl(board._id, reply._id, url);
            }
            if (!reply._id.equals(id)) {
                return;
            }

            try {
                reply.urlpreview = data.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // The holder may show another row by now; the stored preview is used on its next bind.
            RCItem current = getItem(holder.getAdapterPosition());
            if (current == null || current.getItem() != reply) {
                return;
            }

            bindReplyUrlPreview(context, holder, reply);
        }
    }

    /**
     * Same flow as the reply preview, for the first link in the comment text.
     */
    private void bindCommentUrlPreview(Context context, final CommentViewHolder holder, final Comment comment) {
        final int w = CommonUtil.dp2px(context, 91.0f);
        final int h = CommonUtil.dp2px(context, 75.0f);

        holder.rlUrlPreview.setVisibility(View.GONE);

        String url = holder.tvComment.getUrl(0);
        if (Utils.isEmpty(url)) {
            return;
        }
        if (comment.urlpreview == null) {
            comment.urlpreview = UrlPreviewDB.getInstance().get(url);
        }

        if (comment.urlpreview != null) {
            holder.rlUrlPreview.setVisibility(View.VISIBLE);

            String imgUrl = comment.urlpreview.getImageUrl();
            loadUrlPreviewImage(imgUrl, holder.ivUrlPreviewImg, holder.lfImgContainer,
                    holder.lfImgContainer.findViewById(R.id.v_small_empty_url_image), w, h);
            setTitleText(holder.tvUrlPreviewTitle, comment.urlpreview.title);
            setDescriptionText(holder.tvUrlPreviewDesc, comment.urlpreview.description);
            setSiteText(holder.tvUrlPreviewSite, Utils.isEmpty(comment.urlpreview.site_name)
                    ? url : comment.urlpreview.site_name);

            holder.rlUrlPreview.setOnClickListener(v -> openCommentLink(url, v));
        } else {
            UrlPreviewWorker.getInstance()
                    .gets(new UrlPreviewWorker.Item(comment._id, url,
                            (isSucc, resultCode, id, data)
                                    -> onCommentPreviewLoaded(comment, url, context, holder, isSucc, resultCode, id, data)));
        }
    }

    /**
     * Stores the link for the comment under its reply in the table for the header's type, keeps
     * the result only when its id is the comment's, and copies it onto the comment.
     */
    private void onCommentPreviewLoaded(Comment comment, String url,Context context,final CommentViewHolder holder, boolean isSucc,int resultCode, String id, UrlPreview data) {
        if (isSucc) {
            Board board = getHeader();
            if (board instanceof Notice) {
                DBManager.getInstance().updateNoticeReplyCommentPreviewUrl(comment.reply_id, comment._id, url);
            } else if (board instanceof Schedule) {
                DBManager.getInstance().updateScheduleReplyCommentPreviewUrl(comment.reply_id, comment._id, url);
            } else if (board instanceof Timeline) {
                DBManager.getInstance().updateTimelineReplyCommentPreviewUrl(comment.reply_id, comment._id, url);
            }
            if (!comment._id.equals(id)) {
                return;
            }

            try {
                comment.urlpreview = data.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // The holder may show another row by now; the stored preview is used on its next bind.
            RCItem current = getItem(holder.getAdapterPosition());
            if (current == null || current.getItem() != comment) {
                return;
            }

            bindCommentUrlPreview(context, holder, comment);
        }
    }

    /**
     * Each of the three text setters hides the view first and shows it only with non-empty text,
     * so recycled rows drop old values.
     */
    private void setTitleText(TextView v, String text) {
        v.setVisibility(View.GONE);

        if (Utils.isEmpty(text)) {
            return;
        }

        v.setText(text);
        v.setVisibility(View.VISIBLE);
    }

    private void setDescriptionText(TextView v, String text) {
        v.setVisibility(View.GONE);

        if (Utils.isEmpty(text)) {
            return;
        }

        v.setText(text);
        v.setVisibility(View.VISIBLE);
    }

    private void setSiteText(TextView v, String text) {
        v.setVisibility(View.GONE);

        if (Utils.isEmpty(text)) {
            return;
        }

        v.setText(text);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty link goes to linkListener as a web URL when an event listener is set; an empty
     * link is ignored.
     */
    private void openBoardLink(String url, View v) {
        if (!isEmptyText(url)) {
            if (listener != null) {
                linkListener.onHyperlink(url,TextViewLinkMovement.LinkType.WEB_URL);
            }
        }
    }

    private void openReplyLink(String url, View v) {
        if (!isEmptyText(url)) {
            if (listener != null) {
                linkListener.onHyperlink(url,TextViewLinkMovement.LinkType.WEB_URL);
            }
        }
    }

    private void openCommentLink(String url, View v) {
        if (!isEmptyText(url)) {
            if (listener != null) {
                linkListener.onHyperlink(url,TextViewLinkMovement.LinkType.WEB_URL);
            }
        }
    }

    /**
     * The image area shows only with an image url. The optional empty placeholder stays visible
     * until Glide delivers the image, so a failed load leaves the placeholder in place.
     */
    private void loadUrlPreviewImage(String url, ImageView iv, FrameLayout flImgContainer, View empty, int width, int height) {
        boolean hasUrl = !isEmptyText(url);
        flImgContainer.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
        }

        if (hasUrl) {
            requestManager.load(url)
                    .override(width, height)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (empty != null) {
                                empty.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(iv);
        }
    }

    private boolean isTimelineHeader() {
        return getHeader() != null && getHeader() instanceof Timeline;
    }

    /**
     * Shown only for notices with a birthday date; the text comes from the birthday record, and
     * the date uses format 4 after the UTC to local conversion.
     */
    private void bindBirthday(HeaderViewHolder holder, Board board) {
        if (holder.vBirthday == null) {
            return;
        }

        boolean isVisible = (board instanceof Notice) && (board.birthday != null && !Utils.isEmpty(board.birthday.dt));
        holder.vBirthday.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            return;
        }

        holder.tvBirthdayName.setText(board.birthday.getText());

        Date dt = Utils.isEmpty(board.birthday.dt) ? null
                : DateUtil.convertUtcToLocalDateTime(board.birthday.dt);
        holder.tvBirthdayDate.setText(dt != null ? dateFormats[4].format(dt) : "");
    }

    /**
     * True when any like belongs to the current account; without group info no account matches.
     */
    private boolean containsSelfGood(List<_Good> list) {
        if (list != null && !list.isEmpty()) {
            for (_Good g : list) {
                if (isSelfAccount(g.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces position 0, or inserts it when the list is empty, and refreshes the like list from
     * the new board. No notify call is made here, so the caller has to redraw.
     */
    public void setHeader(RCItem item) {
        if (this.items == null) {
            return;
        }

        if (items.size() > 0) {
            this.items.set(0, item);
        } else {
            this.items.add(0, item);
        }

        Board board = (Board) item.getItem();
        if (board != null) {
            setGoodItems(board.group_id, board.good);
        }
    }

    /**
     * Binds a comment row: 30dp profile, date, text with links and preview, big emoticon, first
     * previewable image, and the divider style.
     */
    private void bindCommentItem(CommentViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        RCItem item = getItem(position);
        if (item == null || item.getItem() == null) {
            return;
        }

        Comment comment = (Comment) item.getItem();
        Context context = holder.itemView.getContext();

        holder.tvCommnetName.setText(resolveUserName(comment.group_id, comment.creator_id, comment.creator_name));

        String profileUrl = resolveUserThumb(comment.group_id, comment.creator_id, comment.creator_photo_thumb_url);
        int profileSize = CommonUtil.dp2px(context, 30f);

        loadProfile(profileUrl, holder.ivCommentProfile, R.drawable.oitalk_profile_01_install,
                R.drawable.oitalk_profile_01_install, profileSize, profileSize);

        holder.tvCommentDate.setText(formatRegDate(comment.reg_dt));

        bindCommentText(context, holder, comment, getPostFontSize(context));

        if (isEmptyText(comment.emoticon)) {
            holder.ivEmoticonBig.setVisibility(View.GONE);
        } else {
            holder.ivEmoticonBig.setVisibility(View.VISIBLE);
            loadEmoticonImage(comment.emoticon, holder.ivEmoticonBig);
        }

        // The layout size uses the larger of the thumbnail and full dimensions, so thumb 200x150
        // with full 1600x1200 passes 1600x1200 to createImageLayoutParams. The decode size is then
        // the smaller of the thumbnail and that layout size.
        _File fileData = findFirstImage(comment.files);
        if (fileData != null) {
            int w = fileData.getThumbWidth() < fileData.getWidth() ? fileData.getWidth() : fileData.getThumbWidth();
            int h = fileData.getThumbHeight() < fileData.getHeight() ? fileData.getHeight() : fileData.getThumbHeight();

            holder.vCommentImgContainer.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = createImageLayoutParams(context, w, h);
            holder.ivCommnetImage.setLayoutParams(params);

            int maxSize = getDimenPixelSize(context, R.dimen.dimen_30dp);
            // The loading icon is square, sized to the image width but at most 30dp, and it hides
            // once the thumbnail is ready.
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.vIcon.getLayoutParams();
            iconParams.width = params.width < maxSize ? params.width : maxSize;
            iconParams.height = params.width < maxSize ? params.width : maxSize;
            holder.vIcon.setLayoutParams(iconParams);

            holder.vIcon.setVisibility(View.VISIBLE);

            int fw = fileData.getThumbWidth() < params.width ? fileData.getThumbWidth() : params.width;
            int fh = fileData.getThumbHeight() < params.height ? fileData.getThumbHeight() : params.height;

            requestManager.load(fileData.thumb_url)
                    .override(fw, fh)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (holder.vIcon != null) {
                                holder.vIcon.setVisibility(View.GONE);
                            }

                            return false;
                        }
                    })
                    .into(holder.ivCommnetImage);
        } else {
            holder.vCommentImgContainer.setVisibility(View.GONE);
        }

        // Rows flagged to show a divider get 15dp side margins and the comment divider colour; the
        // rest use the list divider drawable edge to edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.vLine.getLayoutParams();
        int margin = 0;

        if (item.isDividerVisible()) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        }

        params.setMargins(margin, 0, margin, 0);

        if (item.isDividerVisible()) {
            holder.vLine.setBackgroundColor(ContextCompat.getColor(context, R.color.item_comment_div_color));
        } else {
            holder.vLine.setBackgroundResource(R.drawable.list_item_divider);
        }

        holder.vLine.setVisibility(View.VISIBLE);
        // These tags let onClick and onLongClick map each tapped view back to this row.
        holder.vCommentProfile.setTag(position);
        holder.vCommentImgContainer.setTag(position);
        holder.itemView.setTag(position);
        holder.tvCommentWrite.setTag(position);

        holder.llCommentMain.setTag(position);
    }

    /**
     * An empty comment hides the text block and the preview. Otherwise links are gathered before
     * bindCommentUrlPreview reads the first one.
     */
    private void bindCommentText(Context context, CommentViewHolder holder, Comment comment, float fontSize) {
        boolean isEmpty = isEmptyText(comment.text == null ? "" : comment.text);

        holder.llCommentMain.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if(isEmpty){
            holder.rlUrlPreview.setVisibility(View.GONE);
            return;
        }

        holder.tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        holder.tvComment.gatherLinksForText(comment.text);
        holder.tvComment.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLinkClicked(String url, TextViewLinkMovement.LinkType linkType) {
                if(linkListener != null) {
                    linkListener.onHyperlink(url, linkType);
                }
            }

            @Override
            public void onLongClick(String url) {

            }
        }, context, holder.llCommentMain));

        bindCommentUrlPreview(context, holder, comment);
    }

    /**
     * Same layout logic as bindCommentItem with a 38dp profile; the bottom divider follows the
     * row's divider flag, and the write-comment view is tagged so onClick finds the reply.
     */
    private void bindReplyItem(ItemViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        RCItem item = getItem(position);
        if (item == null || item.getItem() == null) {
            return;
        }

        _Reply reply = (_Reply) item.getItem();
        Context context = holder.itemView.getContext();

        holder.tvName.setText(resolveUserName(reply.group_id, reply.creator_id, reply.creator_name));

        String profileUrl = resolveUserThumb(reply.group_id, reply.creator_id, reply.creator_photo_thumb_url);
        int profileSize = CommonUtil.dp2px(context, 38.0f);

        loadProfile(profileUrl, holder.ivProfile, R.drawable.oitalk_profile_01_install,
                R.drawable.oitalk_profile_01_install, profileSize, profileSize);

        holder.tvDate.setText(formatRegDate(reply.reg_dt));

        if(isEmptyText(reply.emoticon)) {
            holder.ivEmoticonBig.setVisibility(View.GONE);
        } else {
            holder.ivEmoticonBig.setVisibility(View.VISIBLE);
            loadEmoticonImage(reply.emoticon, holder.ivEmoticonBig);
        }

        bindReplyText(context, holder, reply, getPostFontSize(context));

        // Same image sizing as comments: layout from the larger of thumbnail and full dimensions,
        // decode at no more than the layout size.
        _File fileData = findFirstImage(reply.files);
        if (fileData != null) {
            int w = fileData.getThumbWidth() < fileData.getWidth() ? fileData.getWidth() : fileData.getThumbWidth();
            int h = fileData.getThumbHeight() < fileData.getHeight() ? fileData.getHeight() : fileData.getThumbHeight();

            holder.vImgContainer.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = createImageLayoutParams(context, w, h);
            holder.ivImage.setLayoutParams(params);

            int maxSize = getDimenPixelSize(context, R.dimen.dimen_30dp);
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.vIcon.getLayoutParams();
            iconParams.width = params.width < maxSize ? params.width : maxSize;
            iconParams.height = params.width < maxSize ? params.width : maxSize;
            holder.vIcon.setLayoutParams(iconParams);

            holder.vIcon.setVisibility(View.VISIBLE);

            int fw = fileData.getThumbWidth() < params.width ? fileData.getThumbWidth() : params.width;
            int fh = fileData.getThumbHeight() < params.height ? fileData.getThumbHeight() : params.height;

            requestManager.load(fileData.thumb_url)
                    .override(fw, fh)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (holder.vIcon != null) {
                                holder.vIcon.setVisibility(View.GONE);
                            }

                            return false;
                        }
                    })
                    .into(holder.ivImage);
        } else {
            holder.vImgContainer.setVisibility(View.GONE);
        }

        holder.vBtmDiv.setVisibility(item.isDividerVisible() ? View.VISIBLE : View.GONE);

        holder.vProfile.setTag(position);
        holder.vImgContainer.setTag(position);
        holder.itemView.setTag(position);
        holder.tvComment.setTag(position);

        holder.llReplyMain.setTag(position);
    }

    /**
     * An empty reply hides the text block and the preview. Otherwise links are gathered before
     * bindReplyUrlPreview reads the first one.
     */
    private void bindReplyText(Context context, ItemViewHolder holder, _Reply reply, float fontSize) {
        boolean isEmpty = isEmptyText(reply.text == null ? "" : reply.text);

        holder.llReplyMain.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        if(isEmpty){
            holder.rlUrlPreview.setVisibility(View.GONE);
            return;
        }

        holder.tvReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        holder.tvReply.gatherLinksForText(reply.text);
        holder.tvReply.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLinkClicked(String url, TextViewLinkMovement.LinkType linkType) {
                if(linkListener != null) {
                    linkListener.onHyperlink(url, linkType);
                }
            }

            @Override
            public void onLongClick(String url) {

            }
        }, context, holder.llReplyMain));

        bindReplyUrlPreview(context, holder, reply);
    }

    /**
     * Basic tags load a bundled resource, extended tags a local file, and others a remote url.
     * When no url is known yet, a valid tag is requested from the listener and the view is hidden
     * until the row is bound again.
     */
    private void loadEmoticonImage(String emoticonTag, ImageView imageView) {
        RequestBuilder<Drawable> builder = null;

        if(Emoticons.isBasicTag(emoticonTag)) {
            builder = requestManager.load(EmoticonTags.findBasicIconResByTag(emoticonTag, true));
        }else if(Emoticons.isExtendTag(emoticonTag)) {
            builder = requestManager.load(Uri.parse(Emoticons.getEmoticonPath(emoticonTag, true)));
        } else {
            String emoticonUrl = Emoticons.getEmoticonUrl(emoticonTag);
            if(isEmptyText(emoticonUrl)){
                if(!Emoticons.isInvalidTag(emoticonTag)) {
                    if (listener != null) {
                        listener.getEmotiocn(emoticonTag);
                    }
                }

                imageView.setVisibility(View.GONE);
                return;
            } else {
                builder = requestManager.load(emoticonUrl);
            }
        }

        builder.into(imageView);
    }

    /**
     * Scales the image so its width becomes the minimum width when it is narrower than that, and
     * otherwise the maximum width for its orientation, keeping the aspect ratio: r = w / 100,
     * target = width / r, r = target / 100, so w * r equals the chosen width. For w 400, h 300 and
     * max 600: r 4, target 150, r 1.5, giving 600x450. Portrait images taller than the maximum
     * height are resized by ImageUtil.getResizeImage instead.
     */
    private FrameLayout.LayoutParams createImageLayoutParams(Context context, int w, int h) {
        boolean isHor = w > h;

        int maxImgWidth = getDimenPixelSize(context, isHor ? R.dimen.reply_hor_max_img_w : R.dimen.reply_ver_max_img_w);
        int minImgWidth = getDimenPixelSize(context, isHor ? R.dimen.reply_hor_min_img_w : R.dimen.reply_hor_min_img_h);
        int maxHeight = getDimenPixelSize(context, R.dimen.reply_ver_max_img_h);

        float r = (float) w / 100f;
        float target = r > 0.0f ? (float) (w < minImgWidth ? minImgWidth : maxImgWidth) / r : 1.0f;

        r = target / 100f;

        float t1 = (float) w * r;
        float t2 = (float) h * r;

        if (!isHor && maxHeight < t2) {
            Point pt = ImageUtil.getResizeImage(w, h, maxHeight);
            return new FrameLayout.LayoutParams(pt.x, pt.y);
        } else {
            return new FrameLayout.LayoutParams((int) t1, (int) t2);
        }
    }

    private _File findFileById(List<_File> files, String id) {
        if (files != null && !files.isEmpty() && !TextUtils.isEmpty(id)) {
            for (_File f : files) {
                if (f._id.equals(id)) {
                    return f;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first file whose name marks an image that is not a video and that has a
     * thumbnail url. A failing entry, such as a null one, is logged and skipped.
     */
    private _File findFirstImage(List<_File> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }

        for (int i = 0; i < files.size(); i++) {
            _File item = null;

            try {
                item = files.get(i);

                if (!TextUtils.isEmpty(item.name) && isPreviewableImage(item.name, item.thumb_url) == true) {
                    return item;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    private boolean isPreviewableImage(String fileName, String thumbUrl) {
        return FileUtil.isImageFile(fileName) && !isEmptyText(thumbUrl)
                && !FileUtil.isVideoFile(fileName);
    }

    /**
     * Copies up to 9 likes for mGoodAdapter and, when there are more, adds one marker item with
     * itemType 1 in their place: 12 likes give 9 plus the marker, and exactly 9 give no marker.
     */
    public void setGoodItems(String groupId, List<_Good> items) {
        List<_Good> goods = new ArrayList<>();

        int len = items != null ? items.size() : 0;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (i > 8) {
                    _Good plus = new _Good();
                    plus.itemType = 1;
                    goods.add(plus);

                    break;
                }

                goods.add(items.get(i));
            }
        }

        GoodAdapter adapter = this.mGoodAdapter;
        if (adapter != null) {
            adapter.setItems(groupId, goods);
        }
    }

    /**
     * Replaces all rows under a lock on the list, clears the cached video durations, refreshes the
     * likes from the new header and sets its total reply number. The reply number is set after the
     * copy because it writes into the header at position 0; the caller has to notify for the
     * change to show.
     */
    public void setItems(List<RCItem> items, int totalReplyNum) {
        synchronized (this.items) {
            videoDurations.clear();
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);

                Board header = getHeader();
                if (header != null) {
                    setGoodItems(header.group_id, header.good);
                }
            }
            setReplyNum(totalReplyNum);
        }
    }

    /**
     * Same as the two-argument form, and also takes the department map used for the target line.
     */
    public void setItems(List<RCItem> items, int totalReplyNum, Map<String, Department> deptMap) {
        synchronized (this.items) {
            videoDurations.clear();
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);

                Board header = getHeader();
                if (header != null) {
                    setGoodItems(header.group_id, header.good);
                }
            }
            setReplyNum(totalReplyNum);

            this.departments = deptMap;
        }
    }

    /**
     * Writes the total into the header board itself, where bindHeader reads it; without a header
     * nothing changes.
     */
    public void setReplyNum(int num) {
        Board header = this.getHeader();
        if (header != null) {
            header.num_reply = num;
        }
    }

    /**
     * Role and group checks read the listener's group info and give false without it; isB2C is the
     * one that gives true.
     */
    private boolean isAdmin() {
        return getGroupInfo() != null ? getGroupInfo().isAdmin() : false;
    }

    private boolean isDepartmentAdmin () {
        return getGroupInfo() != null ? getGroupInfo().isDepartmentAdmin() : false;
    }

    private boolean isPlus() {
        return getGroupInfo() != null ? getGroupInfo().isPlus() : false;
    }

    /**
     * Defaulting to true hides the department line and applies the author-only option menu rule
     * when there is no group info.
     */
    private boolean isB2C() {
        return getGroupInfo() != null ? getGroupInfo().isB2C() : true;
    }

    private boolean isSelfAccount(String accountId) {
        return getGroupInfo() != null ? getGroupInfo().isSelfAccountId(accountId) : false;
    }

    private GDInfo getGroupInfo() {
        return this.listener != null ? this.listener.getGroupInfo() : null;
    }

    private boolean isNotUseOpenArticle() {
        return getGroupInfo() != null ? getGroupInfo().isNotUseOpenArticle() : false;
    }

    /**
     * Returns 2 for a year other than today's, 0 for today's month and day, and 1 otherwise. With
     * today in March, a date on the same day gives 0, a week earlier gives 1, and any date last
     * year gives 2.
     */
    private int dateFormatIndex(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);

        boolean isSameYear = (c.get(Calendar.YEAR) == today.get(Calendar.YEAR));
        if (!isSameYear) {
            return 2;
        }

        boolean isSameMonth = c.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        boolean isSameDay = c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

        return isSameMonth && isSameDay ? 0 : 1;
    }

    private void initToday() {
        today = Calendar.getInstance();
        today.setTime(DateUtil.getCurrentTimeToDate());
    }

    /**
     * Patterns are assembled from SimpleDateFormat letters and unit strings taken from resources,
     * then handed to DateUtil.initSimpleDateFormat.
     */
    private void initDateFormats(Context context) {
        StringBuilder pattern = new StringBuilder();

        String ampmStr = "aa";
        String hourStr = "h";
        String divTime = ":";
        String minStr = "mm";

        pattern.append(ampmStr).append(" ")
                .append(hourStr).append(divTime).append(minStr);
        // Format 0: the am/pm marker followed by 12-hour time.
        dateFormats[0] = DateUtil.initSimpleDateFormat(pattern.toString());

        pattern.setLength(0);

        String monthStr = "M";
        String dayStr = "d";

        String monthUnitStr = getStringOrEmpty(context, R.string.default_month);
        String dayUnitStr = getStringOrEmpty(context, R.string.default_day);

        pattern.append(monthStr).append(monthUnitStr).append(" ")
                .append(dayStr).append(dayUnitStr).append(" ")
                .append(" ").append(ampmStr).append(" ").append(hourStr).append(divTime).append(minStr);
        // Format 1: month and day with their units, then the time.
        dateFormats[1] = DateUtil.initSimpleDateFormat(pattern.toString());

        pattern.setLength(0);

        String yearStr = "yyyy";

        String yearUnitStr = getStringOrEmpty(context, R.string.default_year);

        pattern.append(yearStr).append(yearUnitStr).append(" ").append(monthStr).append(monthUnitStr).append(" ")
                .append(dayStr).append(dayUnitStr).append(" ")
                .append(" ").append(ampmStr).append(" ").append(hourStr).append(divTime).append(minStr);
        // Format 2: format 1 with the year and its unit in front.
        dateFormats[2] = DateUtil.initSimpleDateFormat(pattern.toString());

        pattern.setLength(0);

        String weekFormat = "E";

        pattern.append(yearStr).append(yearUnitStr).append(" ").append("MM").append(monthUnitStr).append(" ")
                .append("dd").append(dayUnitStr).append(" ").append("(").append(weekFormat).append(")");
        // Format 3: year, two-digit month and day, and the weekday in parentheses, for schedule
        // dates.
        dateFormats[3] = DateUtil.initSimpleDateFormat(pattern.toString());

        pattern.setLength(0);

        String scheduleYearUnitFormat = getStringOrEmpty(context, R.string.label_year);
        String scheduleMonthUnitFormat = getStringOrEmpty(context, R.string.label_month);
        String scheduleDayUnitFormat = getStringOrEmpty(context, R.string.label_day);
        String scheduleWeekUnitFormat = getStringOrEmpty(context, R.string.label_week);
        String allDayUnitFormat = getStringOrEmpty(context, R.string.default_all_day);

        pattern.append(yearStr).append(scheduleYearUnitFormat).append(" ").append(monthStr).append(scheduleMonthUnitFormat).append(" ")
                .append(dayStr).append(scheduleDayUnitFormat).append(" ").append(weekFormat).append(scheduleWeekUnitFormat)
                .append(" ").append(allDayUnitFormat);

        // Format 4: the birthday date line, with its own year, month, day and week labels and the
        // all-day label.
        dateFormats[4] = DateUtil.initSimpleDateFormat(pattern.toString());
    }

    /**
     * One handler for every clickable view, dispatched on the view id. Positional views carry an
     * integer tag that is read first; -1 means no tag.
     */
    @Override
    public void onClick(View view) {
        int tag = -1;
        if (view.getTag() != null) {
            tag = (int) view.getTag();
        }

        switch (view.getId()) {
            case R.id.btn_option_menu: {
                if (listener != null) {
                    listener.onClickMoreMenu();
                }
            }
            break;
            // Reports whether the current account has already liked, so the listener can add or
            // remove the like.
            case R.id.btn_good: {
                Board header = this.getHeader();
                if (header == null || this.listener == null) {
                    return;
                }

                listener.onClickGood(containsSelfGood(header.good));
            }
            break;
            case R.id.btn_save: {
                if (this.listener == null) {
                    return;
                }

                listener.onClickBirthdaySave();
            }
            break;
            case R.id.btn_reply: {
                if (this.listener != null) {
                    this.listener.onClickReply(view);
                }
            }
            break;
            case R.id.btn_share: {
                if (listener != null) {
                    listener.onClickShare();
                }
            }
            break;
            // Profiles are not opened for articles posted as the group, by a B2C creator or by the
            // system creator.
            case R.id.v_profile: {
                Board board = this.getHeader();
                if (board == null || listener == null || board.group_id.equals(board.creator_id)
                        || Group.isB2C(board.creator_id) || Chatroom.SYS_CREATOR_ID.equals(board.creator_id)) {
                    return;
                }

                listener.onClickProfile(board.group_id, board.creator_id, board.creator_name);
            }
            break;
            // Type 0 rows are replies; any other type is a comment.
            case R.id.v_comment_profile:
            case R.id.v_profile_thumb: {
                if (tag < 0 || listener == null) {
                    return;
                }

                RCItem item = getItem(tag);

                if (item == null) {
                    return;
                }
                String groupId = "";
                String userId = "";
                String nickName = "";

                Object data = item.getItem();

                if (item.getType() == 0) { // reply msg
                    _Reply reply = (_Reply) data;
                    if (reply == null) {
                        return;
                    }

                    groupId = reply.group_id;
                    userId = reply.creator_id;
                    nickName = reply.creator_name;
                } else {
                    Comment comment = (Comment) data;
                    if (comment == null) {
                        return;
                    }

                    groupId = comment.group_id;
                    userId = comment.creator_id;
                    nickName = comment.creator_name;
                }

                listener.onClickProfile(groupId,userId, nickName);
            }
            break;
            // Image taps report the owning reply or comment id, and the other id stays empty.
            case R.id.v_img_container_img:
            case R.id.v_comment_img_container: {
                if (tag < 0 || listener == null) {
                    return;
                }

                RCItem item = getItem(tag);
                if (item == null) {
                    return;
                }

                String replyId = "";
                String commentId = "";

                Object obj = item.getItem();
                _File rFile = null;
                List<_File> images = null;

                if (item.getType() == 0) { // reply msg
                    _Reply reply = (_Reply) obj;
                    if (reply == null) {
                        return;
                    }

                    replyId = reply._id;
                    images = reply.files;
                } else {
                    Comment comment = (Comment) obj;
                    if (comment == null) {
                        return;
                    }

                    commentId = comment._id;
                    images = comment.files;
                }

                // Opens the image shown in the row, chosen by findFirstImage, passing an empty id
                // when there is none.
                rFile = findFirstImage(images);
                String imgId = rFile != null ? rFile._id : "";

                if (item.getType() == 0) {
                    listener.onClickReplyImage(replyId, imgId);
                } else {
                    listener.onClickCommentImage(commentId, imgId);
                }
            }
            break;
            // Reached only after bindHeader has given the department line this listener, which
            // happens when the line overflows.
            case R.id.tv_department: {
                Board board = this.getHeader();
                if(board == null || listener == null) {
                    return;
                }

                listener.onClickTargetDepts();
            }
            break;
            // Write-comment taps always target a reply: a comment row supplies its parent
            // reply_id.
            case R.id.tv_comment_write:
            case R.id.tv_reply_reply: {
                if (tag < 0 || listener == null) {
                    return;
                }

                RCItem item = getItem(tag);
                if (item == null) {
                    return;
                }

                Object obj = item.getItem();
                String replyId = "";
                if (item.getType() == 0) { // reply msg
                    _Reply reply = (_Reply) obj;
                    if (reply == null) {
                        return;
                    }

                    replyId = reply._id;
                } else {
                    Comment comment = (Comment) obj;
                    if (comment == null) {
                        return;
                    }

                    replyId = comment.reply_id;
                }

                listener.onClickWriteComment(view, replyId);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns false on every path, so a long press is never marked as consumed; untagged views do
     * nothing.
     */
    @Override
    public boolean onLongClick(View view) {
        int tag = -1;
        if (view.getTag() != null) {
            tag = (int) view.getTag();
        }

        if (tag < 0) {
            return false;
        }

        switch (view.getId()) {
            // A long press on the article offers sharing when it is opened and has no security
            // type.
            case R.id.ll_content:
            case R.id.v_container: {
                Board board = this.getHeader();
                if (board != null) {
                    if (board.opened && (board.sec == null || isEmptyText(board.sec.type))) {
                        if(listener != null) {
                            listener.onClickShare();
                        }
                    }
                }
            }
            break;
            default: {
                RCItem item = getItem(tag);
                if (item == null || item.getItem() == null) {
                    return false;
                }

                // Replies and comments open their menu only for the author or a group admin;
                // comments pass no view.
                if (item.getType() == 0) { // reply msg
                    _Reply reply = (_Reply) item.getItem();
                    if (reply == null) {
                        return false;
                    }

                    boolean isMine = isSelfAccount(reply.creator_id);
                    boolean isManager = isAdmin();

                    if (!isMine && !isManager) {
                        return false;
                    }

                    if (listener != null) {
                        listener.onLongClickReplyItem(view, reply._id);
                    }
                } else {
                    RCItem item2 = getItem(tag);
                    if (item2 == null || item2.getItem() == null) {
                        return false;
                    }

                    Comment comment = (Comment) item2.getItem();
                    if (comment == null) {
                        return false;
                    }

                    boolean isMine = isSelfAccount(comment.creator_id);
                    boolean isManager = isAdmin();

                    if (!isMine && !isManager) {
                        return false;
                    }

                    if (listener != null) {
                        listener.onLongClickCommentItem(null, comment.reply_id, comment._id);
                    }
                }
            }
            break;
        }

        return false;
    }

    /**
     * Chooses how attachments load: videos use their thumbnail url as the image, GIFs go through
     * the thumbnail-first loader, and everything else loads directly.
     */
    private CBImages.OnImageLoaderListener imageLoaderListener = new CBImages.OnImageLoaderListener() {
        @Override
        public void onLoadImage(_File rFile, ImageView thumb, ImageView image, int[] imgSize, float scale, ProgressBar progress, Callbacks.Callback1 finished) {
            if (rFile == null) {
                return;
            }

            String fileName = rFile.name;
            String imgUrl = rFile.isVideo() ? rFile.thumb_url : rFile.url;
            String thumbUrl = rFile.thumb_url;

            if (isGif(fileName)) {
                loadImageWithProgress(imgUrl, thumbUrl, thumb, image, imgSize, progress, finished);
            } else {
                loadImageDirect(imgUrl, thumb, image, imgSize, progress, finished);
            }
        }
    };

    private boolean isGif(String fileName) {
        return FileUtil.isGifFile(fileName);
    }

    /**
     * Zero when no duration is cached for the id.
     */
    private int getVideoDuration(String id){
        return videoDurations.containsKey(id) ? videoDurations.get(id) : 0;
    }

    private int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Returns whether the video is on the device and caches its duration. A cached entry is kept
     * only while the file or its download record still exists; otherwise it is dropped and false
     * returned. A new entry reads the length from the file's own path, or from the download
     * record's folder plus name; a missing download gives false and nothing is cached.
     */
    private boolean ensureVideoDuration(_File rFile) {
        String id = rFile.getId();
        String strPath = null;
        int duration = 0;

        if (videoDurations.containsKey(id)) {
            if (rFile.isExist() == false) {
                _File dlbItem = DBManager.getInstance().getDownloadItem("", id);
                if (dlbItem == null || dlbItem.isExist() == false) {
                    videoDurations.remove(id);
                    return false;
                }
            }

            return true;
        }

        if (rFile.isExist()) {
            strPath = rFile.path;
            if (strPath != null) {
                strPath = strPath.replace("file://", "");
            }

            duration = TextUtils.isEmpty(strPath) ? 0 : MediaStoreUtil.getVideoDuration(strPath);
            duration = duration < 0 ? 0 : duration;
        } else {
            _File dlbItem = DBManager.getInstance().getDownloadItem("", id);
            if (dlbItem == null) {
                return false;
            }

            // The download path must be a directory that contains the named file.
            if (FileUtil.isDirectory(dlbItem.path) == false || FileUtil.isExists(dlbItem.path + "/" + dlbItem.name) == false) {
                return false;
            }

            strPath = dlbItem.path;
            if (strPath != null) {
                strPath = strPath.replace("file://", "");
            }

            duration = TextUtils.isEmpty(strPath) ? 0
                    : MediaStoreUtil.getVideoDuration(strPath + "/" + dlbItem.name);
            duration = duration < 0 ? 0 : duration;
        }

        videoDurations.put(id, duration);

        return true;
    }

    private int videoIconRes(boolean isExist) {
        return isExist ? R.drawable.icon_video_play : R.drawable.icon_video_download;
    }

    /**
     * Shows the cached duration for videos on the device and the file size for those still to
     * download.
     */
    private String videoInfoText(_File rFile, boolean isExist) {
        if(rFile == null){
            return "";
        }

        return isExist ? MediaStoreUtil.getVideoDurationStr(getVideoDuration(rFile.getId()))
                : FileUtil.byteCalculation(String.valueOf(rFile.size()));
    }
}
