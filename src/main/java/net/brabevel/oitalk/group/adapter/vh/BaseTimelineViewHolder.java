/*
 * Binds one timeline entry into a recycled list row and forwards the row's clicks to a listener by
 * adapter position. The constructor formats dates once, measures the display, and looks up
 * optional child views, so layouts may omit most sections. Each onBind then fills the header, body
 * text, URL preview, images, files, map and counts in a fixed order. The map size depends on
 * whether the preview, images or files were just made visible. A URL preview that is neither on
 * the item nor in the local store is fetched asynchronously, and the row is rebound when the
 * worker reports success. Subclasses decide names, photo URLs and which buttons and labels appear.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import net.brabevel.common.Debug;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.decorator.HorizontalDrawabledividerItemDecorator;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.ArticleDB;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.emoticon.Emoticons;
import net.brabevel.oitalk.group.adapter.ImageListAdapter;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;
import net.brabevel.oitalk.group.model.BoardData;

public abstract class BaseTimelineViewHolder extends BaseViewHolder<Timeline, OnArticleRecyclerItemClickListener> implements View.OnClickListener {

    protected View vBg;
    protected RoundedImageView ivProfile;
    protected TextView tvName;
    protected TextView tvDate;
    protected TextView tvDept;
    protected TextView tvBoardType;
    protected FrameLayout btnMore;
    protected View vBadgePoint;
    protected LinkEnabledTextViewV2 tvContent;
    protected TextView tvMoreContent;

    private RecyclerView imageList;
    private ImageListAdapter imageAdapter;

    private View fileContainer;
    private TextView fileLabel;
    private TextView fileName;
    private View downloadView;
    private View nextView;

    private View urlPreview;
    private View emptyUrlPreview;
    private ImageView urlPreviewImage;
    private TextView urlPreviewTitle;
    private TextView urlPreviewDesc;
    private TextView urlPreviewSiteName;

    protected TextView tvGoodNum;
    protected TextView tvReplyNum;
    protected TextView tvReadCount;
    protected ConstraintLayout btnGood;
    protected FrameLayout btnReply;
    protected FrameLayout btnShare;
    private View goodIcon;
    protected View vIndividualIcon;

    /**
     * Snapshot of "now" taken once in the constructor; a holder reused past midnight keeps
     * comparing dates against the day it was created.
     */
    private Calendar currentCalendar;
    /**
     * Four date patterns built in initDateFormats; slots 0 to 2 are chosen by getTemplateIndex for
     * today, this year and other years.
     */
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[4];
    /**
     * Shared scratch buffer, used by initDateFormats and again by formatCount on every bind; it is
     * reset with setLength(0) before each use, and its contents are copied out with toString.
     */
    private StringBuilder formatBuilder = new StringBuilder();

    private View mapContainer;
    private FrameLayout mapError;
    private RoundedImageView mapView;
    private TextView mapAddress;

    private View birthdayContainer;
    private TextView birthdayName;
    private TextView birthdayDate;

    /**
     * Display width in pixels, measured in the constructor; image, map and preview sizes are this
     * width minus fixed margins.
     */
    protected int width;
    /**
     * Body text size in sp, applied to tvContent on every bind.
     */
    protected int fontSize;

    /**
     * Subclass hook that turns the creator's stored photo URL into the URL actually loaded; an
     * empty result shows the default profile drawable.
     */
    public abstract String getPhotoThumbUrl(String url);

    public abstract String getName(String name);

    public abstract boolean isTypeVisible();

    /**
     * Subclass hooks deciding per item whether the more and share buttons show; the share result
     * is ignored for individual messages.
     */
    public abstract boolean isMoreButtonVisible(Timeline item);

    public abstract boolean isShareButtonVisible(Timeline item);

    public abstract boolean isIndividualMessage(Timeline item);

    /**
     * Order matters here: initDateFormats reads string resources, and width must be set before
     * bindViews, because bindViews creates the image adapter with getImageWidth(), which subtracts
     * margins from width.
     */
    public BaseTimelineViewHolder(final View itemView, final OnArticleRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest, int fontSize) {
        super(itemView, listener);

        initDateFormats();
        initCalendar();
        width = DisplayUtil.getDisplayWidth(getContext());
        this.fontSize = fontSize;
        this.glideRequest = glideRequest;
        bindViews(itemView);

        itemView.setOnClickListener(v -> onRootClicked(v));
    }

    @Override
    public void onBind(final Timeline item, @NonNull final List<Object> payloads) {

        boolean individualMessage = isIndividualMessage(item);

        if (vBg != null)
            vBg.setBackgroundResource(individualMessage ? R.drawable.individual_message_bg : R.drawable.article_list_item_bg);

        setIndividualIconVisible(individualMessage);

        drawProfile(ivProfile, getPhotoThumbUrl(item.getCreatorPhotoThumbUrl()));

        if (tvName != null)
            tvName.setText(getName(item.getCreatorName()));

        if (tvDate != null) {
            tvDate.setText(getDateTime(item.reg_dt));
            // A non-empty important_dt puts the small notice icon at the start of the date text;
            // otherwise the start drawable is cleared, so a recycled row does not keep the icon.
            tvDate.setCompoundDrawablesWithIntrinsicBounds(Utils.isEmpty(item.important_dt) ? null : getDrawable(R.drawable.notice_icon_small), null, null, null);
        }

        if (tvBoardType != null) {
            String type = "";
            // The board label shows only when the subclass allows it, board data is loaded, and no
            // single board is selected. An item without board_id is labelled as the public
            // timeline, and in every other case the text is set to empty so a recycled row is
            // cleared.
            boolean visible = isTypeVisible() && (!BoardData.getInstance().isEmpty() && BoardData.getInstance().getSelectId() == null);
            if (visible) {
                if (Utils.isEmpty(item.board_id))
                    type = getString(R.string.label_public_timeline);
                else
                    type = BoardData.getInstance().getName(item.board_id);
            }
            tvBoardType.setText(type);
        }

        if (tvDept != null)
            tvDept.setVisibility(View.GONE);

        if (btnMore != null)
            btnMore.setVisibility(isMoreButtonVisible(item) ? View.VISIBLE : View.GONE);

        // An unread item shows the badge dot.
        if (vBadgePoint != null)
            vBadgePoint.setVisibility(item.read ? View.GONE : View.VISIBLE);

        // Always called with a null message here, so the body comes from the item's content.
        bindContent(item, null);

        bindFiles(item);
        drawMap(item.maps, isAttachmentVisible());
        hideBirthday(item);

        bindCounts(item);

        // Individual messages hide good, reply and share; other items always show good and reply
        // and let the subclass decide share.
        setBottomButtonVisibles(!individualMessage, !individualMessage, individualMessage ? false : isShareButtonVisible(item));

        if (goodIcon != null)
            goodIcon.setSelected(item.is_my_good);
    }

    /**
     * Looks up every optional child and wires its click to onClick. Sections whose container is
     * absent leave their child fields null, and the bind methods check those fields before use.
     */
    private void bindViews(View itemView) {
        vBg = itemView.findViewById(R.id.v_container);
        ivProfile = itemView.findViewById(R.id.iv_profile);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvDept = itemView.findViewById(R.id.tv_dept);
        tvBoardType = itemView.findViewById(R.id.tv_board_type);
        btnMore = itemView.findViewById(R.id.btn_more);
        vBadgePoint = itemView.findViewById(R.id.v_badge_point);
        tvContent = itemView.findViewById(R.id.tv_content);
        tvMoreContent = itemView.findViewById(R.id.tv_more_content);

        tvGoodNum = itemView.findViewById(R.id.tv_good_num);
        tvReplyNum = itemView.findViewById(R.id.tv_reply_num);
        tvReadCount = itemView.findViewById(R.id.tv_read_count);
        btnGood = itemView.findViewById(R.id.btn_good);
        btnReply = itemView.findViewById(R.id.btn_reply);
        btnShare = itemView.findViewById(R.id.btn_share);
        if (btnGood != null)
            goodIcon = btnGood.findViewById(R.id.v_good_icon);
        vIndividualIcon = itemView.findViewById(R.id.v_icon_individual);

        imageList = itemView.findViewById(R.id.rv_img_list);
        if (imageList != null) {
            // The adapter gets the same image width that bindFiles later uses to size the list, so
            // row height and image width stay consistent.
            imageAdapter = new ImageListAdapter(getContext(), position -> onImageClicked(position), getImageWidth());
            imageAdapter.setHasStableIds(true);
            // A horizontal strip of images; the last argument is handed to the custom scrolling
            // layout manager as given.
            ScrollingLinearLayoutManager layoutManager = new ScrollingLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, 1000);
            imageList.setLayoutManager(layoutManager);
            Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.list_item_transparent_divider_horiz);
            imageList.addItemDecoration(new HorizontalDrawabledividerItemDecorator(dividerDrawable));
            imageList.setAdapter(imageAdapter);
        }

        fileContainer = itemView.findViewById(R.id.v_file_container);
        if (fileContainer != null) {
            fileLabel = fileContainer.findViewById(R.id.tv_label);
            fileName = fileContainer.findViewById(R.id.tv_name);
            downloadView = fileContainer.findViewById(R.id.v_download);
            nextView = fileContainer.findViewById(R.id.v_next);
            fileContainer.setOnClickListener(this);
        }

        urlPreview = itemView.findViewById(R.id.v_url_preview);
        if (urlPreview != null) {
            emptyUrlPreview = urlPreview.findViewById(R.id.v_empty_url_preview);
            urlPreviewImage = urlPreview.findViewById(R.id.iv_img);
            urlPreviewTitle = urlPreview.findViewById(R.id.tv_title);
            urlPreviewDesc = urlPreview.findViewById(R.id.tv_desc);
            urlPreviewSiteName = urlPreview.findViewById(R.id.tv_site_name);
            urlPreview.setOnClickListener(this);
        }

        mapContainer = itemView.findViewById(R.id.v_map_container);
        if (mapContainer != null) {
            mapView = mapContainer.findViewById(R.id.map_view);
            mapError = mapContainer.findViewById(R.id.v_error);
            mapAddress = mapContainer.findViewById(R.id.tv_addr);
            mapContainer.setOnClickListener(this);
        }

        birthdayContainer = itemView.findViewById(R.id.v_birthday_container);
        if (birthdayContainer != null) {
            birthdayName = birthdayContainer.findViewById(R.id.tv_name);
            birthdayDate = birthdayContainer.findViewById(R.id.tv_date);
        }

        // These six views are used without null checks, so every layout bound to this holder must
        // contain them.
        ivProfile.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        tvDept.setOnClickListener(this);
        btnGood.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Builds the four patterns: [0] am/pm hour:minute, [1] month and day then time, [2] year,
     * month and day then time, [3] year, month, day and weekday followed by the all-day label. The
     * year, month, day and week suffixes come from string resources.
     */
    private void initDateFormats() {
        formatBuilder.append("aa").append(" ").append("h").append(":").append("mm");
        dateFormats[0] = DateUtil.initSimpleDateFormat(formatBuilder.toString());

        formatBuilder.setLength(0);
        formatBuilder.append("M").append(getString(R.string.label_month)).append(" ").append("d").append(getString(R.string.label_day)).append(" ").append(" ").append("aa").append(" ").append("h").append(":").append("mm");
        dateFormats[1] = DateUtil.initSimpleDateFormat(formatBuilder.toString());

        formatBuilder.setLength(0);
        formatBuilder.append("yyyy").append(getString(R.string.label_year)).append(" ").append("M").append(getString(R.string.label_month)).append(" ").append("d").append(getString(R.string.label_day)).append(" ").append(" ").append("aa").append(" ").append("h").append(":").append("mm");
        dateFormats[2] = DateUtil.initSimpleDateFormat(formatBuilder.toString());

        formatBuilder.setLength(0);
        formatBuilder.append("yyyy").append(getString(R.string.label_year)).append(" ").append("M").append(getString(R.string.label_month)).append(" ").append("d").append(getString(R.string.label_day)).append(" ").append("E").append(getString(R.string.label_week)).append(" ").append(getString(R.string.default_all_day));
        dateFormats[3] = DateUtil.initSimpleDateFormat(formatBuilder.toString());
    }

    private void initCalendar() {
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(DateUtil.getCurrentTimeToDate());
    }

    /**
     * Chooses the pattern slot: same year, month and day as currentCalendar gives 0 (time only),
     * same year but another day gives 1, and any other year gives 2. For example, with a snapshot
     * taken in March, a date from last December gives 2 even though it is only a few months
     * earlier.
     */
    private int getTemplateIndex(final Date target) {
        final Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(target);

        if (targetCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            if (targetCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH) && targetCalendar.get(Calendar.DATE) == currentCalendar.get(Calendar.DATE)) {
                return 0;
            } else
                return 1;
        } else {
            return 2;
        }
    }

    /**
     * reg_dt is a UTC string; it is converted to local time before both the template choice and
     * the formatting, so "today" is judged in the device's zone. An empty value gives an empty
     * label.
     */
    private String getDateTime(String regDt) {
        if (Utils.isEmpty(regDt))
            return "";
        final Date date = DateUtil.convertUtcToLocalDateTime(regDt);
        final int templateIndex = getTemplateIndex(date);
        final String dateTime = dateFormats[templateIndex].format(date);
        return dateTime;
    }

    /**
     * Loads the creator photo square-cropped to the profile dimension, with the default drawable
     * as placeholder and on error; an empty URL sets that drawable directly without a request.
     */
    private void drawProfile(final ImageView profile, String url) {
        if (profile == null)
            return;

        if (Utils.isEmpty(url)) {
            profile.setImageDrawable(getDrawable(R.drawable.oitalk_profile_03_install_small));
        } else {
            int w = getDimensionPixelSize(R.dimen.article_list_item_profile_w);
            // glideRequest is cloned so per-row options such as the size override do not change
            // the shared request builder.
            glideRequest.clone()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.oitalk_profile_03_install_small)
                    .error(R.drawable.oitalk_profile_03_install_small)
                    .override(w, w)
                    .load(Utils.isEmpty(url) ? (Object) Integer.valueOf(R.drawable.oitalk_profile_03_install_small) : url)
                    .addListener(new RequestListener<Drawable>() {
                        // Both listener methods return false, so the library still handles placing
                        // the result or the error drawable into the view.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(profile);
        }
    }

    /**
     * Shows at most the first 200 characters of the body and reveals the more label only when the
     * laid-out text is ellipsized on its last line. It also fills preview_url from the full body
     * when the item has none, then hands over to bindUrlPreview.
     */
    private void bindContent(final Timeline articleItem, final Message messageItem) {
        if (tvContent != null) {
            String body;
            if (messageItem != null) {
                body = messageItem.body;
            } else if (articleItem.content != null) {
                body = articleItem.content.body;
            } else
                body = "";

            // With an empty body, the text, the more label and the preview are hidden, and the
            // method returns before bindUrlPreview runs.
            if (Utils.isEmpty(body)) {
                tvContent.setVisibility(View.GONE);
                tvMoreContent.setVisibility(View.GONE);
                urlPreview.setVisibility(View.GONE);
                return;
            } else
                tvContent.setVisibility(View.VISIBLE);

            int length = body != null ? body.length() : 0;

            // The URL is searched in the full body before truncation and stored on the item
            // itself, so a link beyond character 200 still gets a preview, and later binds reuse
            // the stored value.
            if (Utils.isEmpty(articleItem.preview_url))
                articleItem.preview_url = LinkEnabledTextViewV2.findUrl(body);

            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // For example, a 350-character body is cut to its first 200 characters before the
            // emoticon tags are stripped and the links are gathered.
            if (length > 200)
                body = body.substring(0, 200);

            body = Emoticons.removeExtendTags(body);

            tvContent.gatherLinksForText(body);

            // The ellipsis count is known only after layout, so the check runs once on the next
            // pre-draw pass and the listener removes itself to avoid running on every frame.
            tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    Layout l = tvContent.getLayout();
                    tvMoreContent.setVisibility(l != null && l.getEllipsisCount(tvContent.getLineCount() - 1) > 0 ? View.VISIBLE : View.GONE);
                    return true;
                }
            });
        }

        bindUrlPreview(articleItem);
    }

    /**
     * Splits the item's attachments into images and other files. It sizes the image strip and
     * shows a label with the count of non-image files plus the first file's name.
     */
    private void bindFiles(final Timeline item) {
        // Without an image list the method returns at once, so the file section is also left
        // untouched.
        if (imageList == null)
            return;

        if (item.files == null || item.files.isEmpty()) {
            imageList.setVisibility(View.GONE);
            fileContainer.setVisibility(View.GONE);
            return;
        }

        final List<_File> images = item.getImages();
        final List<_File> files = item.getFiles();

        if (images.isEmpty()) {
            imageList.setVisibility(View.GONE);
        } else {
            imageList.setVisibility(View.VISIBLE);
            int w = getImageWidth();
            int h;
            int imageCount = images.size();
            // Several images share one strip height of width / 2.5; for example, a 1000 px width
            // gives 400 px. A single image uses its own scaled height.
            if (imageCount > 1)
                h = (int) (w / 2.5);
            else
                h = getImageViewLayoutHeight(images.get(0), w);
            // The height is written into the existing layout params, and the same height is passed
            // to the adapter for its items.
            imageList.getLayoutParams().height = h;
            if (imageAdapter != null)
                imageAdapter.setItems(images, h);
        }

        if (fileContainer == null)
            return;

        if (files.isEmpty()) {
            fileContainer.setVisibility(View.GONE);
        } else {
            fileContainer.setVisibility(View.VISIBLE);
            int cnt = files.size();
            _File file = files.get(0);
            fileLabel.setText(String.format(getString(R.string.label_attach_file_count), cnt));
            fileName.setText(file.name);
            // More than one file shows the next arrow instead of the download icon, since the row
            // can name only the first file.
            if (cnt > 1) {
                downloadView.setVisibility(View.GONE);
                nextView.setVisibility(View.VISIBLE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
                nextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the first location's static map image and address. When reduced is true, the map is a
     * small square at the start with the address beside it; otherwise the map spans the width at
     * half its height, with the address below.
     */
    private void drawMap(List<_Map> maps, boolean reduced) {
        if (mapContainer == null)
            return;

        if (maps == null || maps.isEmpty()) {
            mapContainer.setVisibility(View.GONE);
            return;
        }

        mapContainer.setVisibility(View.VISIBLE);
        // The error overlay is hidden before every load and shown again only by the failure
        // callback, so a recycled row does not keep an old error.
        mapError.setVisibility(View.GONE);

        final int w;
        final int h;
        if (!reduced) {
            w = getMapWidth();
            // Full layout: for example, a 1000 px map width gives a 500 px tall image. Width 0
            // lets the constraints set below stretch it between the parent edges.
            h = w / 2;

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mapView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = h;
            mapView.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) mapAddress.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            mapAddress.setLayoutParams(layoutParams);
            mapAddress.setMinHeight(getDimensionPixelSize(R.dimen.map_addr_min_h));
            mapAddress.setMaxLines(2);
        } else {
            // Reduced layout: a fixed square thumbnail, and an address of height 0, which the
            // constraints set below stretch to the thumbnail's height with up to three lines.
            h = w = getDimensionPixelSize(R.dimen.map_small_w);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mapView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            mapView.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) mapAddress.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            mapAddress.setLayoutParams(layoutParams);
            mapAddress.setMaxLines(3);
        }

        // The constraints are rebuilt on every bind because the same container alternates between
        // the two arrangements; the clone keeps its other constraints.
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout) mapContainer);

        set.connect(R.id.map_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.map_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        if (!reduced) {
            set.connect(R.id.map_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(R.id.map_view, ConstraintSet.BOTTOM, R.id.tv_addr, ConstraintSet.TOP);

            set.connect(R.id.tv_addr, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.BOTTOM);
            set.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(R.id.tv_addr, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            set.connect(R.id.map_view, ConstraintSet.END, R.id.tv_addr, ConstraintSet.START);
            set.connect(R.id.map_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            set.connect(R.id.tv_addr, ConstraintSet.START, R.id.map_view, ConstraintSet.END);
            set.connect(R.id.tv_addr, ConstraintSet.TOP, R.id.map_view, ConstraintSet.TOP);
            set.connect(R.id.tv_addr, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(R.id.tv_addr, ConstraintSet.BOTTOM, R.id.map_view, ConstraintSet.BOTTOM);
        }

        set.applyTo((ConstraintLayout) mapContainer);

        _Map map = maps.get(0);
        mapAddress.setText(map.getAddress());
        // The old bitmap is cleared first so a recycled row shows nothing while loading, or when
        // this map has no static_url.
        mapView.setImageDrawable(null);
        if (Utils.isEmpty(map.static_url))
            return;

        glideRequest.clone()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(map.static_url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mapError != null)
                            mapError.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (mapError != null)
                            mapError.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .override(w, h)
                .into(mapView);
    }

    /**
     * Birthday content is never filled here; the container is only hidden when present.
     */
    private void hideBirthday(Timeline item) {
        if (birthdayContainer == null)
            return;

        birthdayContainer.setVisibility(View.GONE);
    }

    /**
     * True when the last laid-out line is ellipsized; false before layout, when getLayout() is
     * still null.
     */
    private boolean isEllipsis(TextView tv) {
        Layout l = tv.getLayout();
        return l != null && l.getEllipsisCount(tv.getLineCount() - 1) > 0;
    }

    /**
     * Shows a preview card for preview_url, using the item's attached preview or the stored copy,
     * and otherwise requests one asynchronously. The card stays hidden until a preview exists.
     */
    private void bindUrlPreview(final Timeline item) {
        if (urlPreview == null)
            return;

        urlPreview.setVisibility(View.GONE);

        if (Utils.isEmpty(item.preview_url))
            return;

        // The preview image uses the map width and half of it as height, both for its layout
        // height and for the load size.
        int w = getMapWidth();
        int h = w / 2;

        urlPreviewImage.getLayoutParams().height = h;

        UrlPreview dbUrlPreview = item.urlpreview; // 수신한 프리뷰가 있으면 그것으로 뿌림
        if (dbUrlPreview == null) // 수신한 프리뷰가 없으면 DB에 있는지 확인
            dbUrlPreview = UrlPreviewDB.getInstance().get(item.preview_url);

        if (dbUrlPreview != null) {
            urlPreview.setVisibility(View.VISIBLE);

            if (Utils.isEmpty(dbUrlPreview.getImageUrl())) { // 이미지가 없는 경우
                emptyUrlPreview.setVisibility(View.GONE);
                urlPreviewImage.setVisibility(View.GONE);
            } else { // 이미지가 있는 경우
                // When the preview has an image, the empty placeholder stays visible until the
                // image is ready, and it stays visible if loading fails.
                emptyUrlPreview.setVisibility(View.VISIBLE);
                urlPreviewImage.setVisibility(View.VISIBLE);

                glideRequest.clone()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load(dbUrlPreview.img_url)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (emptyUrlPreview != null)
                                    emptyUrlPreview.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .override(w, h)
                        .into(urlPreviewImage);
            }

            setTitle(dbUrlPreview.title);
            setDescription(dbUrlPreview.description);
            // Without a site name, the preview URL itself is shown in its place.
            setSiteName(Utils.isEmpty(dbUrlPreview.site_name) ? item.preview_url : dbUrlPreview.site_name);
        } else {
            // Nothing is shown yet; the worker's callback rebinds this preview through
            // onUrlPreviewLoaded.
            UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(item._id, item.preview_url, (success, requestId, url, urlPreview) -> {
                onUrlPreviewLoaded(item, success, requestId, url, urlPreview);
            }));
        }
    }

    private void bindCounts(final Timeline item) {
        if (tvGoodNum != null)
            tvGoodNum.setText(formatCount(getString(R.string.label_good), item.num_good));

        if (tvReplyNum != null)
            tvReplyNum.setText(formatCount(getString(R.string.label_reply), item.num_reply));

        if (tvReadCount != null)
            tvReadCount.setText(formatCount("", item.num_read));
    }

    /**
     * Builds "prefix count" with a single space between, or just the count when the prefix is
     * empty; negative counts show as 0. For example, a prefix label and 5 give that label, a space
     * and 5.
     */
    private String formatCount(String prefix, int count) {
        formatBuilder.setLength(0);
        if (!Utils.isEmpty(prefix))
            formatBuilder.append(prefix).append(" ");
        formatBuilder.append(count > 0 ? count : 0);
        return formatBuilder.toString();
    }

    /**
     * Scales the image's height so its width matches the given width while keeping its aspect
     * ratio, and caps the result at that width, so the tallest case is square. Zero dimensions are
     * treated as a square.
     */
    public int getImageViewLayoutHeight(_File image, int width) {
        if (image == null)
            return 0;

        double w = image.getWidth();
        double h = image.getHeight();

        if (w == 0 || h == 0) {
            w = h = width;
        }

        // For example, a 500x400 image with width 1000 has ratio 2, so h = 800. A 2000x3000 image
        // also has ratio 2, so h = 1500, and the cap below cuts it to 1000.
        if (w < width) {
            double ratio = (double) width / w;
            h *= ratio;
            h = (int) h;
        } else if (w > width) {
            double ratio = w / (double) width;
            h /= ratio;
            h = (int) h;
        }

        if (h > width)
            h = width;

        return h > 0 ? (int) h : 0;
    }

    private void setIndividualIconVisible(final boolean visible) {
        if (vIndividualIcon == null)
            return;

        this.vIndividualIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isImageListVisible() {
        return imageList != null && imageList.getVisibility() == View.VISIBLE;
    }

    private boolean isFileVisible() {
        return fileContainer != null && fileContainer.getVisibility() == View.VISIBLE;
    }

    private boolean isUrlPreviewVisible() {
        return urlPreview != null && urlPreview.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads visibility that the current bind has already set, so it is valid only after
     * bindContent and bindFiles have run.
     */
    private boolean isAttachmentVisible() {
        return isUrlPreviewVisible() || isImageListVisible() || isFileVisible();
    }

    private void setBottomButtonVisibles(final boolean visibleGood, final boolean visibleReply, final boolean visibleShare) {
        if (btnGood != null)
            btnGood.setVisibility(visibleGood ? View.VISIBLE : View.GONE);

        if (btnReply != null)
            btnReply.setVisibility(visibleReply ? View.VISIBLE : View.GONE);

        if (btnShare != null)
            btnShare.setVisibility(visibleShare ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes each clickable child to the matching listener call with the current adapter position.
     * Clicks are dropped when no listener is set.
     */
    @Override
    public void onClick(final View v) {
        if (getListener() == null)
            return;

        final int position = getAdapterPosition();
        switch (v.getId()) {
            case R.id.iv_profile:
                getListener().onClickProfile(position);
                break;
            case R.id.btn_good:
                getListener().onClickGood(position);
                break;
            case R.id.btn_reply:
                getListener().onClickReply(position);
                break;
            case R.id.btn_share:
                getListener().onClickShare(position);
                break;
            case R.id.btn_more:
                getListener().onClickMore(position);
                break;
            // The department view forwards only when its tag is true; with a null or false tag the
            // click is ignored.
            case R.id.tv_dept: {
                Object tag = v.getTag();
                if (tag == null || !(boolean) tag)
                    return;
                getListener().onClickDepartmentNames(position);
                break;
            }
            case R.id.v_file_container:
                getListener().onClickFile(position);
                break;
            case R.id.v_map_container:
                getListener().onClickMap(position);
                break;
            case R.id.v_url_preview:
                getListener().onClickUrl(position);
                break;
        }
    }

    public abstract void onNotifyDataSetChanged();

    private void onRootClicked(View view) {
        if (getListener() != null)
            getListener().onItemClicked(getAdapterPosition());
    }

    /**
     * The tapped image's index is not passed on; an image tap is reported as a click on the whole
     * item.
     */
    private void onImageClicked(int position) {
        if (getListener() != null)
            getListener().onItemClicked(getAdapterPosition());
    }

    /**
     * The display width minus item margin, image list margin and divider, each taken on both
     * sides.
     */
    private int getImageWidth() {
        return width - (getDimensionPixelSize(R.dimen.article_list_item_margin) * 2 + getDimensionPixelSize(R.dimen.article_image_list_margin) * 2 + getDimensionPixelSize(R.dimen.common_divider_h) * 2);
    }

    /**
     * The display width minus item margin and item padding on both sides; the map and the URL
     * preview both use this width.
     */
    private int getMapWidth() {
        return width - (getDimensionPixelSize(R.dimen.article_list_item_margin) * 2 + getDimensionPixelSize(R.dimen.article_list_item_padding) * 2);
    }

    /**
     * The three preview setters hide their view when the text is empty and skip views the layout
     * lacks.
     */
    private void setDescription(String desc) {
        if (urlPreviewDesc == null)
            return;

        urlPreviewDesc.setVisibility(Utils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        urlPreviewDesc.setText(desc);
    }

    private void setSiteName(String siteName) {
        if (urlPreviewSiteName == null)
            return;

        urlPreviewSiteName.setVisibility(Utils.isEmpty(siteName) ? View.GONE : View.VISIBLE);
        urlPreviewSiteName.setText(siteName);
    }

    private void setTitle(String title) {
        if (urlPreviewTitle == null)
            return;

        urlPreviewTitle.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
        urlPreviewTitle.setText(title);
    }

    /**
     * Runs when the preview worker finishes. Failures are ignored. On success, the item's
     * preview_url is saved to the article store before any other check.
     */
    private void onUrlPreviewLoaded(Timeline itemIn, boolean success, int requestId, String url, UrlPreview urlPreview) {
        if (success) {
            Debug.trace("######### UrlPreviewWorker done");
            ArticleDB.getInstance().updateTimelinePreviewUrl(itemIn._id, itemIn.preview_url);

            Timeline item = itemIn;

            // Continues only when the callback's url argument equals the item's _id; otherwise the
            // preview is not attached or shown.
            if (!item._id.equals(url))
                return;

            // The preview is stored on the item so later binds show it without another request.
            // The map is redrawn because a newly visible preview switches it to the reduced
            // layout.
            item.urlpreview = urlPreview;

            bindUrlPreview(item);
            drawMap(item.maps, isAttachmentVisible());
        }
    }
}
