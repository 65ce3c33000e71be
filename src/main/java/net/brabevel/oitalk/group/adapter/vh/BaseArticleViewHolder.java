/*
 * Binds one article row of a RecyclerView list: author header, date, department and board labels,
 * body text with a link preview, image and file attachments, a map, and like/reply/read counters
 * with their buttons. Subclasses answer the abstract per-item questions and call the protected
 * draw and set methods while binding. The constructor prepares date patterns, a snapshot of the
 * current time, the display width, the font size and all view references; each later method first
 * checks that its views exist, so one holder class fits layouts that leave sections out. Link
 * previews may arrive later from UrlPreviewWorker, and the holder keeps the account and URL it
 * last bound so a late result is drawn only if it still matches. Taps on the header and bottom
 * buttons go back to the listener with the holder's adapter position.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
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
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.decorator.HorizontalDrawabledividerItemDecorator;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.customview.recyclerview.ScrollingLinearLayoutManager;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.group.adapter.ImageListAdapter;
import net.brabevel.oitalk.group.adapter.OnArticleRecyclerItemClickListener;

/**
 * Subclasses bind an item of type T by calling the draw and set methods below. The holder
 * registers itself as the click handler for the profile image, department label, more button and
 * the three bottom buttons.
 */
public abstract class BaseArticleViewHolder<T, L extends OnArticleRecyclerItemClickListener> extends BaseViewHolder<T, OnArticleRecyclerItemClickListener> implements View.OnClickListener {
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
    protected TextView tvGoodNum;
    protected TextView tvReplyNum;
    protected TextView tvReadCount;
    protected FrameLayout btnGood, btnReply, btnShare;
    protected View vIndividualIcon;
    private RecyclerView imageListView;
    private ImageListAdapter imageListAdapter;

    private View fileContainer, fileDownloadButton, fileNextButton;
    private TextView fileLabel, fileName;

    private View urlPreviewView, emptyUrlPreviewView;
    private ImageView urlPreviewImage;
    private TextView urlPreviewTitle, urlPreviewDesc, urlPreviewSiteName;
    /**
     * The account and URL last passed to drawUrlPreview. Asynchronous preview results are checked
     * against these so that a recycled holder never shows another item's preview.
     */
    private String boundPreviewAccId, boundPreviewUrl;

    private TextView goodText;

    private View mapContainer;
    private RoundedImageView mapImage;
    private TextView mapAddress;
    private FrameLayout mapErrorView;


    /**
     * Index 0 is time only, index 1 adds month and day, index 2 adds the year. getTemplateIndex
     * picks one by comparing the send date with currentCalendar.
     */
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[3];
    /**
     * Captured once in the constructor, so every date comparison uses the moment the holder was
     * created, not the moment of binding.
     */
    private Calendar currentCalendar;
    protected GroupUser gu = null;
    private int displayWidth, fontSize;
    /**
     * Shared scratch buffer for formatCountText and initDateFormats. Each use clears it first,
     * except the first pattern in initDateFormats, which relies on the buffer still being empty
     * while the constructor runs.
     */
    private StringBuilder textBuilder = new StringBuilder();

    public abstract boolean isShareButtonVisible(T item);

    public abstract boolean isMoreButtonVisible(T item);

    public abstract boolean isIndividualMessage(T item);

    public abstract String getName(String accId);

    public abstract String getPhotoThumbUrl(String accId);

    /**
     * Looks the member up in the local group-user database each time it is called; nothing is
     * cached in the holder.
     */
    public GroupUser getGroupUser(String groupId, String accId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accId);
    }

    /**
     * Builds "header n", or just "n" when the header is empty, with negative counts shown as 0.
     * For example, a header H with n = -2 gives "H 0", and an empty header with n = 7 gives "7"
     * with no leading space.
     */
    private String formatCountText(String header, int n) {
        textBuilder.setLength(0);
        if (!Utils.isEmpty(header)) textBuilder.append(header).append(" ");
        textBuilder.append((n > 0 ? n : 0));
        return textBuilder.toString();
    }

    /**
     * Builds three SimpleDateFormat patterns: the am/pm marker, the 12-hour hour and minutes, with
     * localized year, month and day labels from string resources placed after their fields. The
     * two longer patterns put two spaces between the date part and the time part.
     */
    private void initDateFormats() {
        textBuilder.append("aa").append(" ").append("h").append(":")
                .append("mm");
        dateFormats[0] = DateUtil.initSimpleDateFormat(textBuilder.toString());

        textBuilder.setLength(0);
        textBuilder.append("M").append(getString(R.string.label_month))
                .append(" ").append("d").append(getString(R.string.label_day))
                .append(" ").append(" ").append("aa").append(" ").append("h")
                .append(":").append("mm");
        dateFormats[1] = DateUtil.initSimpleDateFormat(textBuilder.toString());

        textBuilder.setLength(0);
        textBuilder.append("yyyy").append(getString(R.string.label_year))
                .append(" ").append("M").append(getString(R.string.label_month))
                .append(" ").append("d").append(getString(R.string.label_day))
                .append(" ").append(" ").append("aa").append(" ").append("h")
                .append(":").append("mm");
        dateFormats[2] = DateUtil.initSimpleDateFormat(textBuilder.toString());
    }

    /**
     * Sets the calendar from DateUtil's current time rather than from the system clock directly.
     */
    private void initCalendar() {
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(DateUtil.getCurrentTimeToDate());
    }

    /**
     * The order matters: date formats need string resources, and displayWidth must be set before
     * initView because initView creates the ImageListAdapter with getImageWidth(). The Glide
     * request is cloned, so options that this holder adds do not touch the caller's request.
     */
    public BaseArticleViewHolder(View itemView, OnArticleRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        initDateFormats();
        initCalendar();
        displayWidth = DisplayUtil.getDisplayWidth(getContext());
        if (glideRequest != null) this.glideRequest = glideRequest.clone();
        initView(itemView);

        // A stored font size of zero or less means it was never set, so the medium size from
        // integer resources is used. drawContent applies this value in sp.
        fontSize = PreferenceUtil.getInstance().getFontSize();
        if (fontSize <= 0)
            fontSize = getContext().getResources().getInteger(R.integer.font_size_medium);
    }

    /**
     * An empty input gives an empty string. Otherwise the UTC string is turned into a local Date
     * and formatted with the pattern that getTemplateIndex picks for it.
     */
    public String getDateTime(String dateTimeUTC) {
        if (Utils.isEmpty(dateTimeUTC)) return "";
        Date sendDate = DateUtil.convertUtcToLocalDateTime(dateTimeUTC);
        return dateFormats[getTemplateIndex(sendDate)].format(sendDate);
    }

    /**
     * The display width minus both sides of the item margin, the image-list margin and the
     * divider. For example, on a 1080 px display with 16, 8 and 1 px values this is 1080 - (32 +
     * 16 + 2) = 1030.
     */
    public int getImageWidth() {
        return displayWidth - (
                getDimensionPixelSize(R.dimen.article_list_item_margin) * 2 +
                        getDimensionPixelSize(R.dimen.article_image_list_margin) * 2 +
                        getDimensionPixelSize(R.dimen.common_divider_h) * 2
        );
    }

    /**
     * The display width minus both sides of the item margin and padding. The map and the
     * link-preview image are both sized from this width.
     */
    public int getMapWidth() {
        return displayWidth - (
                getDimensionPixelSize(R.dimen.article_list_item_margin) * 2 +
                        getDimensionPixelSize(R.dimen.article_list_item_padding) * 2
        );
    }

    /**
     * Any view may be missing from the layout, and findViewById then gives null, which every later
     * method checks. Child views of the file, preview and map sections are looked up inside their
     * containers, so the same ids such as tv_name can be reused in different sections.
     */
    protected View initView(View itemView) {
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
        if (btnGood != null) goodText = btnGood.findViewById(R.id.tv_good);
        vIndividualIcon = itemView.findViewById(R.id.v_icon_individual);

        imageListView = itemView.findViewById(R.id.rv_img_list);
        if (imageListView != null) {
            // The adapter receives the image width here, so displayWidth must already be set when
            // this runs.
            imageListAdapter = new ImageListAdapter(getContext(), pos -> {
                onImageItemClick(pos);
            }, getImageWidth());
            imageListAdapter.setHasStableIds(true);
            // The image list scrolls horizontally and has stable ids, with a transparent drawable
            // divider between items.
            imageListView.setLayoutManager(new ScrollingLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, 1000));
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.list_item_transparent_divider_horiz);
            imageListView.addItemDecoration(new HorizontalDrawabledividerItemDecorator(divider));
            imageListView.setAdapter(imageListAdapter);
        }

        fileContainer = itemView.findViewById(R.id.v_file_container);
        if (fileContainer != null) {
            fileLabel = fileContainer.findViewById(R.id.tv_label);
            fileName = fileContainer.findViewById(R.id.tv_name);
            fileDownloadButton = fileContainer.findViewById(R.id.v_download);
            fileNextButton = fileContainer.findViewById(R.id.v_next);
        }

        urlPreviewView = itemView.findViewById(R.id.v_url_preview);
        if (urlPreviewView != null) {
            emptyUrlPreviewView = urlPreviewView.findViewById(R.id.v_empty_url_preview);
            urlPreviewImage = urlPreviewView.findViewById(R.id.iv_img);
            urlPreviewTitle = urlPreviewView.findViewById(R.id.tv_title);
            urlPreviewDesc = urlPreviewView.findViewById(R.id.tv_desc);
            urlPreviewSiteName = urlPreviewView.findViewById(R.id.tv_site_name);
        }

        mapContainer = itemView.findViewById(R.id.v_map_container);
        if (mapContainer != null) {
            mapImage = mapContainer.findViewById(R.id.map_view);
            mapErrorView = mapContainer.findViewById(R.id.v_error);
            mapAddress = mapContainer.findViewById(R.id.tv_addr);
        }

        // onClick sends each of these views to the listener according to its id.
        if (ivProfile != null) ivProfile.setOnClickListener(this);
        if (btnMore != null) btnMore.setOnClickListener(this);
        if (tvDept != null) tvDept.setOnClickListener(this);
        if (btnGood != null) btnGood.setOnClickListener(this);
        if (btnReply != null) btnReply.setOnClickListener(this);
        if (btnShare != null) btnShare.setOnClickListener(this);
        return itemView;
    }

    /**
     * A resource id of 0 or less leaves the current background as it is.
     */
    protected void setBackground(int resId) {
        if (vBg != null && resId > 0) vBg.setBackgroundResource(resId);
    }

    protected void setIndividualIconVisible(boolean visible) {
        if (vIndividualIcon == null) return;
        vIndividualIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A read item hides the dot; an unread item shows it.
     */
    protected void setBadgePoint(boolean read) {
        if (vBadgePoint == null) return;
        vBadgePoint.setVisibility(read ? View.GONE : View.VISIBLE);
    }

    protected void setName(String name) {
        if (tvName == null) return;
        tvName.setText(name);
    }

    /**
     * When lock is false, the small notice icon is drawn at the start of the date; when lock is
     * true, no start icon is drawn.
     */
    protected void setDate(String dateTimeUTC, boolean lock) {
        if (tvDate == null) return;
        tvDate.setText(getDateTime(dateTimeUTC));
        tvDate.setCompoundDrawablesWithIntrinsicBounds(lock ? null : getDrawable(R.drawable.notice_icon_small), null, null, null);
    }

    /**
     * After the text is set, the label shows the "next" icon only when its last line is cut off
     * with an ellipsis. The Boolean tag is read by onClick, so taps on the label reach the
     * listener only when names are hidden. isEllipsis returns false while the view has no layout
     * yet.
     */
    protected void setDepartmentNames(String names) {
        if (tvDept == null) return;
        tvDept.setText(names);

        boolean ellipsis = !Utils.isEmpty(names) && isEllipsis(tvDept);
        tvDept.setCompoundDrawablesWithIntrinsicBounds(ellipsis ? getDrawable(R.drawable.notice_next_n) : null, null, null, null);
        tvDept.setTag(ellipsis);
    }

    protected void setBoardType(String type) {
        if (tvBoardType == null) return;
        tvBoardType.setText(type);
    }

    protected void setMoreVisible(boolean visible) {
        if (btnMore == null) return;
        btnMore.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With no URL, the default avatar from the theme attribute is set directly and Glide is
     * skipped. Otherwise Glide loads a square image of the profile dimension and uses the default
     * avatar as both placeholder and error image.
     */
    protected void drawProfile(String profilePictureUrl) {
        if (ivProfile == null) return;

        int defaultDrawableId = getResourceIdFromAttr(R.attr.profile_01_intall_small);
        if (Utils.isEmpty(profilePictureUrl)) {
            ivProfile.setImageDrawable(getDrawable(defaultDrawableId));
            return;
        }

        int size = getDimensionPixelSize(R.dimen.article_list_item_profile_w);
        glideRequest.clone().placeholder(defaultDrawableId).error(defaultDrawableId).override(size, size)
                .load(Utils.isEmpty(profilePictureUrl) ? defaultDrawableId : profilePictureUrl).into(ivProfile);
    }

    private static void onImageItemClick(int pos) {
    }

    /**
     * files are the images shown in the horizontal list; futures are the attachments shown in the
     * single file row. If both lists are null or empty, both sections are hidden. If the layout
     * has no image list, the method returns at once and the file row is left untouched too.
     */
    protected void drawFiles(List<_File> files, List<_File> futures) {
        if (imageListView == null) return;

        if ((files == null || files.isEmpty()) && (futures == null || futures.isEmpty())) {
            imageListView.setVisibility(View.GONE);
            fileContainer.setVisibility(View.GONE);
            return;
        }

        if (files == null || files.isEmpty()) imageListView.setVisibility(View.GONE);
        else {
            imageListView.setVisibility(View.VISIBLE);

            int size = files.size();
            int width = getImageWidth(), height;
            // With several images each row item is width / 2.5 tall, so a 1030 px width gives 412
            // px. A single image gets an aspect-based height from getImageViewLayoutHeight.
            if (size > 1) height = (int) ((double) width / 2.5);
            else height = getImageViewLayoutHeight(files.get(0), width);

            // The list height is changed in its existing layout params before the items are handed
            // over, so the adapter and the list use the same height.
            imageListView.getLayoutParams().height = height;
            if (imageListAdapter != null) imageListAdapter.setItems(files, height);
        }

        if (fileContainer == null) return;
        if (futures == null || futures.isEmpty()) fileContainer.setVisibility(View.GONE);
        else {
            fileContainer.setVisibility(View.VISIBLE);

            int size = futures.size();
            _File file = futures.get(0);

            // The label shows how many attachments there are, but only the first file's name is
            // shown.
            fileLabel.setText(String.format(getString(R.string.label_attach_file_count), size));
            fileName.setText(file.name);
            // With several attachments the next arrow replaces the download button; with one, the
            // download button is shown.
            if (size > 1) {
                fileDownloadButton.setVisibility(View.GONE);
                fileNextButton.setVisibility(View.VISIBLE);
            } else {
                fileDownloadButton.setVisibility(View.VISIBLE);
                fileNextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message body is used ahead of the content body. Empty text hides the body, the "more"
     * label and the preview and returns before drawUrlPreview is reached.
     */
    protected void drawContent(String accountId, Content content, Message message, UrlPreview urlPreview, String firstUrl) {
        if (tvContent != null) {
            String text = message != null ? message.body : (content != null ? content.body : "");
            boolean empty = Utils.isEmpty(text);

            if (empty) {
                tvContent.setVisibility(View.GONE);
                tvMoreContent.setVisibility(View.GONE);
                urlPreviewView.setVisibility(View.GONE);

                return;
            } else tvContent.setVisibility(View.VISIBLE);

            int maxLines = TextViewCompat.getMaxLines(tvContent);

            int textLength = text != null ? text.length() : 0;
            // When the caller gives no URL, the first URL found in the full text is used for the
            // preview.
            if (Utils.isEmpty(firstUrl)) {
                firstUrl = LinkEnabledTextViewV2.findUrl(text);
            }

            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // Only the first 200 characters are passed to gatherLinksForText; a 350-character body
            // is shown as its first 200.
            String t = text;
            if (textLength > 200)
                t = text.substring(0, 200);
            tvContent.gatherLinksForText(t);
            // The "more" label appears when the text view reports more lines than its maximum line
            // setting. This depends on the line count the view has at this moment.
            tvMoreContent.setVisibility(tvContent.getLineCount() > maxLines ? View.VISIBLE : View.GONE);
        }

        drawUrlPreview(accountId, urlPreview, firstUrl);
    }

    /**
     * Records what is now bound and hides the preview before anything else. A preview that is
     * already known is drawn at once; without one, a request to UrlPreviewWorker is queued and the
     * view stays hidden until onUrlPreviewLoaded draws the result.
     */
    protected void drawUrlPreview(String accountId, UrlPreview urlPreview, String firstUrl) {
        if (urlPreviewView == null) return;
        // These are set before the empty-URL return, so binding an item without a link also makes
        // any pending result for the earlier item be ignored.
        boundPreviewAccId = accountId;
        boundPreviewUrl = firstUrl;
        urlPreviewView.setVisibility(View.GONE);
        if (Utils.isEmpty(firstUrl)) return;

        int width = getMapWidth();
        // The preview image is half as tall as it is wide, for example 515 px for a width of 1030.
        int height = (int) ((double) width / 2);
        urlPreviewImage.getLayoutParams().height = height;

        if (urlPreview != null) {
            urlPreviewView.setVisibility(View.VISIBLE);

            // With no image URL, both the image and the view tied to it are hidden, and only the
            // text lines remain.
            if (Utils.isEmpty(urlPreview.getImageUrl())) {
                emptyUrlPreviewView.setVisibility(View.GONE);
                urlPreviewImage.setVisibility(View.GONE);
            } else {
                emptyUrlPreviewView.setVisibility(View.VISIBLE);
                urlPreviewImage.setVisibility(View.VISIBLE);
                glideRequest.clone().load(urlPreview.img_url).override(width, height).into(urlPreviewImage);
            }

            setTitle(urlPreview.title);
            setDescription(urlPreview.description);
            // When the preview has no site name, the URL itself is shown in its place.
            setSiteName(Utils.isEmpty(urlPreview.site_name) ? firstUrl : urlPreview.site_name);
        } else {
            // The callback keeps the account and URL from this call, and onUrlPreviewLoaded
            // compares them with the fields when the result arrives.
            UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(accountId, firstUrl, (success, reqId, cacheKey, preview) -> {
                onUrlPreviewLoaded(accountId, firstUrl, success, reqId, cacheKey, preview);
            }));
        }
    }

    /**
     * A null or empty title hides its line instead of leaving a blank line.
     */
    protected void setTitle(String title) {
        if (urlPreviewTitle == null) return;
        urlPreviewTitle.setVisibility(Utils.isEmpty(title) ? View.GONE : View.VISIBLE);
        urlPreviewTitle.setText(title);
    }

    /**
     * Hides the description line when it is empty, in the same way as the title.
     */
    protected void setDescription(String description) {
        if (urlPreviewDesc == null) return;
        urlPreviewDesc.setVisibility(Utils.isEmpty(description) ? View.GONE : View.VISIBLE);
        urlPreviewDesc.setText(description);
    }

    /**
     * Hides the site-name line when it is empty, in the same way as the title.
     */
    protected void setSiteName(String siteName) {
        if (urlPreviewSiteName == null) return;
        urlPreviewSiteName.setVisibility(Utils.isEmpty(siteName) ? View.GONE : View.VISIBLE);
        urlPreviewSiteName.setText(siteName);
    }

    /**
     * Failed requests are ignored, so the preview stays hidden. A successful result goes back
     * through drawUrlPreview with the loaded preview.
     */
    private void onUrlPreviewLoaded(String accId, String url, boolean success, int reqId, String cacheKey, UrlPreview urlPreview) {
        if (success) {
            Debug.trace("######### UrlPreviewWorker done");

            // Only draw when the result still belongs to the item this holder shows
            if (TextUtils.equals(accId, boundPreviewAccId) && TextUtils.equals(url, boundPreviewUrl))
                drawUrlPreview(accId, urlPreview, url);
        }
    }

    /**
     * Only the first map in the list is drawn. The layout params and constraints are rewritten on
     * every bind, because a recycled holder may switch between the wide and the small mode. The
     * error view is reset to hidden here; the Glide listener then shows or hides it once the load
     * ends.
     */
    protected void drawMap(final List<_Map> maps, final boolean smallMapMode) {
        if (mapContainer == null) return;
        if (maps == null || maps.isEmpty()) {
            mapContainer.setVisibility(View.GONE);
            return;
        }

        mapContainer.setVisibility(View.VISIBLE);
        mapErrorView.setVisibility(View.GONE);

        int width, height;
        // Wide mode: the map spans the width at half its height, for example 1030 by 515, and the
        // address sits below it with at most two lines.
        if (!smallMapMode) {
            width = getMapWidth();
            height = width / 2;

            ConstraintLayout.LayoutParams mapParams = (ConstraintLayout.LayoutParams)mapImage.getLayoutParams();
            // In ConstraintLayout a size of 0 means match constraints, so the map's width comes
            // from the constraints set below.
            mapParams.width = 0;
            mapParams.height = height;
            mapImage.setLayoutParams(mapParams);

            ConstraintLayout.LayoutParams addrParams = (ConstraintLayout.LayoutParams)mapAddress.getLayoutParams();
            addrParams.width = 0;
            addrParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mapAddress.setLayoutParams(addrParams);
            mapAddress.setMinHeight(getDimensionPixelSize(R.dimen.map_addr_min_h));
            mapAddress.setMaxLines(2);
        } else {
            width = getDimensionPixelSize(R.dimen.map_small_w);
            height = width;

            ConstraintLayout.LayoutParams mapParams = (ConstraintLayout.LayoutParams)mapImage.getLayoutParams();
            mapParams.width = width;
            mapParams.height = height;
            mapImage.setLayoutParams(mapParams);

            ConstraintLayout.LayoutParams addrParams = (ConstraintLayout.LayoutParams)mapAddress.getLayoutParams();
            addrParams.width = 0;
            addrParams.height = 0;
            mapAddress.setLayoutParams(addrParams);
            mapAddress.setMaxLines(3);
        }

        // The container's current constraints are copied first; then only the map and address
        // edges are reconnected for the chosen mode and applied back.
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout)mapContainer);
        set.connect(R.id.map_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.map_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        if (!smallMapMode) {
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
        set.applyTo((ConstraintLayout)mapContainer);

        _Map map = maps.get(0);
        mapAddress.setText(map.getAddress());

        // An empty static map URL clears any image left from an earlier bind and skips the load;
        // the address text is still shown.
        if (Utils.isEmpty(map.static_url)) {
            mapImage.setImageDrawable(null);
            return;
        }

        // Both listener methods return false, so Glide still sets the result or error on the view
        // itself. They only switch the error view.
        glideRequest.clone().load(map.static_url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (mapErrorView != null) mapErrorView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target
                            , DataSource dataSource, boolean isFirstResource) {
                        if (mapErrorView != null) mapErrorView.setVisibility(View.GONE);
                        return false;
                    }
                }).override(width, height).into(mapImage);
    }

    /**
     * Likes and replies get their label in front; the read count is shown as the bare number.
     * Negative values appear as 0.
     */
    protected void drawGoodReplyNum(int goodNum, int replyNum, int readNum) {
        if (tvGoodNum != null) tvGoodNum.setText(formatCountText(getString(R.string.label_good), goodNum));
        if (tvReplyNum != null) tvReplyNum.setText(formatCountText(getString(R.string.label_reply), replyNum));
        if (tvReadCount != null) tvReadCount.setText(formatCountText("", readNum));
    }

    protected void setGood(boolean selected) {
        if (goodText == null) return;
        goodText.setSelected(selected);
    }

    /**
     * g, r and s control the good, reply and share buttons, in that order.
     */
    protected void setBottomButtonVisibles(boolean g, boolean r, boolean s) {
        if (btnGood != null) btnGood.setVisibility(g ? View.VISIBLE : View.GONE);
        if (btnReply != null) btnReply.setVisibility(r ? View.VISIBLE : View.GONE);
        if (btnShare != null) btnShare.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    /**
     * Scales the image to the bounds width while keeping its aspect ratio, and caps the height at
     * the bounds width. For example, 500x400 in 1000 px gives 400 × 2 = 800; 2000x3000 gives 3000
     * / 2 = 1500, capped to 1000. A zero width or height gives a square of the bounds width, and
     * null gives 0.
     */
    protected int getImageViewLayoutHeight(_File data, int boundsWidth) {
        if (data == null) return 0;

        double width = data.getWidth(), height = data.getHeight();
        if (width == 0 || height == 0) width = height = boundsWidth;

        if (width < boundsWidth) height = (int) (height * (boundsWidth / width));
        else if (width > boundsWidth) height = (int) (height / (width / boundsWidth));

        if (height > boundsWidth) height = boundsWidth;
        return (int) (0 < height ? height : 0);
    }

    /**
     * Nothing happens without a listener. The position comes from getAdapterPosition, which
     * RecyclerView reports as NO_POSITION when the holder is no longer bound, and it is passed on
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        if (getListener() == null) return;

        final int pos = getAdapterPosition();

        switch (v.getId()) {
            case R.id.iv_profile:
                getListener().onClickProfile(pos);
                break;
            case R.id.tv_dept:
                // A missing or false tag, meaning the names were not cut off, stops the tap here.
                if (v.getTag() == null || !(Boolean)v.getTag()) break;
                getListener().onClickDepartmentNames(pos);
                break;
            case R.id.btn_more:
                getListener().onClickMore(pos);
                break;
            case R.id.btn_good:
                getListener().onClickGood(pos);
                break;
            case R.id.btn_reply:
                getListener().onClickReply(pos);
                break;
            case R.id.btn_share:
                getListener().onClickShare(pos);
                break;
        }
    }

    /**
     * Compares the send date with the snapshot in currentCalendar, using the default time zone.
     * The same year, month and day gives 0, time only; the same year but another day gives 1;
     * another year gives 2. For example, a message sent earlier today uses index 0 and one from
     * the previous year uses index 2.
     */
    public int getTemplateIndex(@NonNull Date sentDate) {
        Calendar calen = Calendar.getInstance();
        calen.setTime(sentDate);

        if (calen.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            return (calen.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH)
                    || calen.get(Calendar.DATE) != currentCalendar.get(Calendar.DATE)) ? 1 : 0;
        }

        return 2;
    }

    /**
     * Only the last line is checked for ellipsized characters. A view with no layout yet counts as
     * not ellipsized.
     */
    public boolean isEllipsis(@NonNull TextView t) {
        return t.getLayout() != null && t.getLayout().getEllipsisCount(t.getLineCount() - 1) > 0;
    }
}
