/*
 * Shows one reply as a header row and its comments as the rows beneath it in a RecyclerView,
 * loading avatars, emoticons, attached images and link previews through the Glide RequestManager
 * given at construction. Each bind resolves the author from contacts for the default group, or
 * from GroupUserManager otherwise, then sets text, any link preview and images. Holder views send
 * their clicks back to the adapter itself, which reads the row position from each view's tag and
 * forwards the action to OnReplyItemClickListener. Link previews come from the item, then the
 * UrlPreviewDB cache, then an asynchronous UrlPreviewWorker fetch that stores the result on the
 * item and rebinds. Header images are appended to their container one at a time, each load's
 * completion callback starting the next.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.imageloader.CBImages;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.api.model._Reply;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;
import net.brabevel.oitalk.adapter.HeaderRecyclerViewAdapter;

/**
 * The header slot holds the reply (_Reply) and the list rows hold Comment objects; this class is
 * also the click and long-click listener for the holders' views and dispatches on view id.
 */
public class ReplyCommentAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, _Reply, Comment, Object> implements View.OnClickListener, View.OnLongClickListener {

    private ReplyActivity activity = null;
    private Context context = null;
    private OnReplyItemClickListener itemClickListener = null;
    private RequestManager requestManager;
    private int maxImgWidth = 0;
    private int maxImgHeight = 0;

    private int minImgWidth = 0;
    private int minImgHeight = 0;

    public CommentAdapter mCommentAdpater = null;

    /**
     * Screen size read once here; index 0, the width, bounds the header images in bindImageList,
     * so a later size change is not picked up by this instance.
     */
    private int[] displaySize;

    /**
     * Text size in sp applied to reply and comment text; a stored value of 0 means none was saved,
     * so the medium size from resources is used instead.
     */
    private int fontSize = 0;
    /**
     * Pixel density, used by calcImageSize to decide whether a small header image is shown at half
     * or full width.
     */
    private float density = 0f;

    private GetUrlPreviewListener urlPreviewListener = null;
    private boolean longClickPending = false;
    private LinkifyUtils.OnLinkEventListener linkEventListener = null;
    /**
     * Lets the long-press option menu open on comments written by other accounts, not just the
     * current user's.
     */
    private boolean isAdmin = false;

    public ReplyCommentAdapter(ReplyActivity activity, RequestManager requestManager, boolean isAdmin, OnReplyItemClickListener listener, GetUrlPreviewListener urlPreviewListener, LinkifyUtils.OnLinkEventListener linkEventListener) {
        this.activity = activity;
        this.context = activity;
        this.requestManager = requestManager;
        this.itemClickListener = listener;
        this.urlPreviewListener = urlPreviewListener;
        this.linkEventListener = linkEventListener;

        this.isAdmin = isAdmin;
        this.displaySize = DeviceUtil.getDisplaySize(activity);
        maxImgWidth = context.getResources().getDimensionPixelSize(R.dimen.reply_max_img_w);
        maxImgHeight = context.getResources().getDimensionPixelSize(R.dimen.reply_max_img_h);
        minImgWidth = context.getResources().getDimensionPixelSize(R.dimen.reply_min_img_w);
        minImgHeight = context.getResources().getDimensionPixelSize(R.dimen.reply_min_img_h);
        fontSize = PreferenceUtil.getInstance(activity).getPostFontSize();
        if(fontSize == 0) {
            fontSize = activity.getResources().getInteger(R.integer.font_size_medium);
        }
        density = DeviceUtil.getDensity(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // does the attaching itself.
        View v = inflaterFrom(parent).inflate(R.layout.item_reply_comment_header, parent, false);
        return new HeaderViewHolder(parent, v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflaterFrom(parent).inflate(R.layout.list_comment_row, parent, false);
        return new ItemViewHolder(parent, v);
    }

    private LayoutInflater inflaterFrom(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder vh = (HeaderViewHolder) holder;
        // The header can be null before setHeader is called; the row is then left as it was.
        _Reply header = getHeader();
        if (header == null || vh == null) {
            return;
        }

        String name = "";
        String profileUrl = "";

        // A null group id or the one fixed id counts as the default group, where names and photos
        // come from contacts; for other groups a missing member falls back to the name stored on
        // the reply and leaves the photo URL empty.
        if (isDefaultGroup(header.group_id)) {
            name = AccountContacts.getName(header.creator_id);
            profileUrl = AccountContacts.getPhotoThumbUrl(header.creator_id);
        }
        else {
            Account account = GroupUserManager.findGroupUser(header.group_id, header.creator_id);
            if (account != null) {
                name = account.getName();
                profileUrl = account.getThumbUrl();
            }
            else {
                name = header.creator_name;
            }

        }

        // An empty profileUrl makes loadProfileImage load the theme's default profile drawable in
        // place of a remote image.
        loadProfileImage(profileUrl, vh.ivReplyProfile, R.drawable.oitalk_profile_01_install_small, R.drawable.oitalk_profile_01_install_small);

        // The emoticon view is hidden when there is no tag so a recycled holder does not keep a
        // previous reply's emoticon.
        if (!TextUtils.isEmpty(header.emoticon)) {
            vh.ivEmoticonBigMain.setVisibility(View.VISIBLE);
            loadEmoticon(header.emoticon, vh.ivEmoticonBigMain);
        }
        else {
            vh.ivEmoticonBigMain.setVisibility(View.GONE);
        }

        vh.tvReplyName.setText(name);
        vh.tvReplyDate.setText(DateUtil.getDate(context, header.reg_dt));

        // Text must be bound first: bindReplyUrlPreview reads the first URL that
        // gatherLinksForText found in the text view.
        bindReplyText(vh.llReplyMain, vh.tvReply, header.text, fontSize, vh.rlUrlPreview, vh.ivUrlPreviewImg, vh.vUrlEmptyImg, vh.tvUrlPreviewTitle, vh.tvUrlPreviewDesc, vh.tvUrlPreviewSite, header, vh.flImgContainer);
        bindReplyUrlPreview(vh, header);

        // Recycled holders would otherwise keep the images added by an earlier bind and stack new
        // ones after them.
        vh.vReplyImgContainer.removeAllViews();

        List<_File> files = header.files;
        if (files == null || files.isEmpty()) {
            vh.vReplyImgContainer.setVisibility(View.GONE);
        }
        else {
            // Files can be present without any image among them, in which case the container stays
            // hidden.
            boolean isImage = ! header.getImages().isEmpty();

            vh.vReplyImgContainer.setVisibility(isImage ? View.VISIBLE : View.GONE);
            if (isImage) {
                List<_File> images = header.getImages();
                final int imageCount = (images == null) ? 0 : images.size();
                // 이미지를 하나씩 차례로 붙인다
                bindImageList(context, vh.vReplyImgContainer, header._id, images, 0, itemClickListener, imageLoaderListener, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int index) {
                        if (index < imageCount) {
                            bindImageList(context, vh.vReplyImgContainer, header._id, images, index, itemClickListener, imageLoaderListener, this);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        Comment Item = getItem(position);
        _Reply header = getHeader();
        if (Item == null || vh == null) {
            return;
        }

        Context context = holder.itemView.getContext();

        String name = "";
        String profileUrl = "";
        // Without a header the group id is "", which isDefaultGroup does not treat as default, so
        // the author lookup goes through GroupUserManager with an empty group id.
        String group_id = (header != null) ? header.group_id : "";
        if (isDefaultGroup(group_id)) {
            name = AccountContacts.getName(Item.creator_id);
            profileUrl = AccountContacts.getPhotoThumbUrl(Item.creator_id);
        }
        else {
            Account account = GroupUserManager.findGroupUser(group_id, Item.creator_id);
            if (account != null) {
                name = account.getName();
                profileUrl = account.getThumbUrl();
            }
            else {
                name = Item.creator_name;
            }
        }

        loadProfileImage(profileUrl, vh.ivCommentProfile, R.drawable.oitalk_profile_01_install_small, R.drawable.oitalk_profile_01_install_small);

        if (!TextUtils.isEmpty(Item.emoticon)) {
            vh.ivEmoticonBig.setVisibility(View.VISIBLE);
            loadEmoticon(Item.emoticon, vh.ivEmoticonBig);
        }
        else {
            vh.ivEmoticonBig.setVisibility(View.GONE);
        }

        vh.tvCommnetName.setText(name);
        vh.tvCommentDate.setText(DateUtil.getDate(this.context, Item.reg_dt));

        // Same order as the header: the text binding gathers the links that bindCommentUrlPreview
        // reads.
        bindCommentText(vh.llCommentMain, vh.tvComment, Item.text, fontSize, vh.urlPreviewView, vh.urlImageView, vh.urlEmptyImageView, vh.urlTitleView, vh.urlDescView, vh.urlSiteNameView, Item, vh.flImgContainer);
        bindCommentUrlPreview(vh, Item);

        // Only the first file that is an image with a thumbnail URL is shown in a comment row.
        _File image = findImageFile(Item.files);
        if (image != null) {
            // The larger of thumbnail and original size is the base for layout; thumb 200x150 with
            // original 1200x900 gives 1200x900.
            int imageWidth = image.getThumbWidth() < image.getWidth() ? image.getWidth() : image.getThumbWidth();
            int imageHeight = image.getThumbHeight() < image.getHeight() ? image.getHeight() : image.getThumbHeight();

            vh.vCommentImgContainer.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = createImageLayoutParams(imageWidth, imageHeight);
            vh.ivCommnetImage.setLayoutParams(params);

            // The loading icon is 30dp square, shrunk to the image width when the image is
            // narrower; with a 90px cap and a 60px wide image it becomes 60x60.
            final int iconMaxSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
            FrameLayout.LayoutParams iconlp = (FrameLayout.LayoutParams) vh.vIcon.getLayoutParams();
            iconlp.width = (params.width >= iconMaxSize) ? iconMaxSize : params.width;
            iconlp.height = (params.width < iconMaxSize) ? params.width : iconMaxSize;
            vh.vIcon.setLayoutParams(iconlp);
            vh.vIcon.setVisibility(View.VISIBLE);

            // Decoding is capped at whichever is smaller per axis, the thumbnail or the laid-out
            // size, so Glide never decodes more pixels than it needs.
            int loadWidth = (image.getThumbWidth() < params.width) ? image.getThumbWidth() : params.width;
            int loadHeight = (image.getThumbHeight() < params.height) ? image.getThumbHeight() : params.height;

            // The icon is hidden only once the thumbnail is ready; on failure it stays visible.
            // Both handlers return false so Glide still applies the result or error to the view.
            requestManager.load(image.thumb_url)
                    .override(loadWidth, loadHeight)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (vh.vIcon != null) {
                                vh.vIcon.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }).into(vh.ivCommnetImage);
        }
        else {
            vh.vCommentImgContainer.setVisibility(View.GONE);
        }

        // Tags carry the adapter position so onClick and onLongClick can find the comment; they
        // are set on every bind, so recycled views point at their current row.
        vh.llCommentMain.setTag(position);
        vh.vCommentProfile.setTag(position);
        vh.vCommentImgContainer.setTag(position);
        vh.itemView.setTag(position);
        vh.tvCommentWrite.setTag(position);
    }

    /**
     * Chooses the load strategy per file for bindImageList; the density argument is not used here.
     * A null file returns without calling back, but bindImageList already returns early for null
     * files, so its chain never reaches that case.
     */
    private CBImages.OnImageLoaderListener imageLoaderListener = new CBImages.OnImageLoaderListener() {
        @Override
        public void onLoadImage(_File file, ImageView vIcon, ImageView imageView, int[] loadSize, float density, ProgressBar progressbar, Callbacks.Callback1 callback) {
            if (file == null) {
                return;
            }

            String filename = file.name;
            String loadUrl = file.url;          // 원본 이미지 url
            String loadThumbUrl = file.thumb_url; // thumb 이미지 url

            if (isGif(filename)) { // gif 포멧이면 썸네일(정지) -> 원본 이미지 순서로 보여준다.
                loadImageWithThumb(loadUrl, loadThumbUrl, vIcon, imageView, loadSize, progressbar, callback);
            }
            else { // 일반 이미지면 원본 이미지만 로드한다.
                loadSizedImage(loadUrl, imageView, loadSize, progressbar, callback);
            }
        }
    };

    private boolean hasMyLike(List<_Good> goods) {
        if (goods == null || goods.isEmpty()) {
            return false;
        }

        for (_Good likeId : goods) {
            if (isMyAccount(likeId.id)) {
                return true;
            }
        }

        return false;
    }


    private String formatFullDate(String utcDate) {
        Date date = DateUtil.convertUtcToLocalDateTime(utcDate);
        String year = context.getString(R.string.default_year);
        String month = context.getString(R.string.default_month);
        String day = context.getString(R.string.default_day);

        return DateUtil.formattedDateToStr(date, "yyyy" + year + " MM" + month + " dd" + day + " (E)");
    }

    private String formatAmPmTime(String utcDate) {
        Date date = DateUtil.convertUtcToLocalDateTime(utcDate);
        return DateUtil.formattedDateToStr(date, "aa h:mm");
    }

    /**
     * Circle-cropped at high priority; with a URL the themed default drawable is both placeholder
     * and error image, and with no URL the default itself is loaded and cropped. Exceptions from
     * building the request are logged and the view keeps whatever it showed.
     */
    private void loadProfileImage(String profileUrl, RoundedImageView ivCommentProfile, int profile, int profileError) {
        try {
            RequestBuilder<Drawable> builder;
            if (!TextUtils.isEmpty(profileUrl)) {
                builder = requestManager.load(profileUrl)
                        .priority(Priority.HIGH)
                        .transform(new CropCircleTransformation(context))
                        .placeholder(getResourceId(R.attr.profile_install_small))
                        .error(getResourceId(R.attr.profile_install_small));
            }
            else {
                builder = requestManager
                        .load(getResourceId(R.attr.profile_install_small)).priority(Priority.HIGH)
                        .transform(new CropCircleTransformation(context));
            }

            builder.into(ivCommentProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private _File findFileById(List<_File> files, String fileId) {

        if (files == null || files.isEmpty() || TextUtils.isEmpty(fileId)) {
            return null;
        }

        _File file = null;
        for (_File f : files) {
            if (f._id.equals(fileId)) {
                file = f;
                break;
            }
        }

        return file;
    }

    /**
     * Returns the first file whose name is an image type, not a video, and that has a thumbnail
     * URL; an entry that throws, such as a null element, is logged and skipped. Null or empty
     * input yields null.
     */
    private _File findImageFile(List<_File> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }

        _File file = null;
        for (int i = 0; i < files.size(); i++) {
            try {
                _File f = files.get(i);

                if (!TextUtils.isEmpty(f.name) && isImageWithThumb(f.name, f.thumb_url)) {
                    file = f;
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Only null or this one fixed id counts as the default group; an empty string does not.
     */
    private static boolean isDefaultGroup(String groupId) {
        return (groupId == null || groupId.equals("000000010000010001000000"));
    }

    /**
     * Any exception from the comparison, such as the current account id being null, is swallowed
     * and reported as false.
     */
    private static boolean isMyAccount(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return false;
        }
        boolean ret = false;
        try {
            ret = App.getAccountId().equals(accountId);
        }
        catch (Exception e) {}
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag (header views, the option button) get -1, which the position-based
        // cases treat as nothing to do.
        int position = (v.getTag() != null) ? (int) v.getTag() : -1;
        Comment item;
        switch (v.getId()) {
            case R.id.btn_option_menu:
                if (itemClickListener != null) {
                    itemClickListener.onClickOptionMenu();
                }


                break;

            // The header profile uses the reply's own creator and group.
            case R.id.v_reply_profile_thumb:
                _Reply header = getHeader();
                if (header == null) {
                    break;
                }

                if (itemClickListener != null) {
                    itemClickListener.showProfile(header.creator_id, header.group_id);
                }
                break;

            // When there is no header the group id passed on is "".
            case R.id.v_comment_profile:
                if (position < 0) {
                    break;
                }

                item = getItem(position);
                header = getHeader();
                if (item != null) {
                    if (itemClickListener != null) {
                        itemClickListener.showProfile(item.creator_id, (header != null) ? header.group_id : "");
                    }
                }
                break;

            // Opens the comment's image viewer with an empty reply id; the image is looked up
            // again with findImageFile, the same choice the bind made for the row.
            case R.id.v_comment_img_container:
                if (position < 0) {
                    break;
                }

                item = getItem(position);
                if (item != null) {
                    if (itemClickListener != null) {
                        // the image shown in the row
                        _File image = findImageFile(item.files);
                        itemClickListener.showImage("", item._id, image.getId());
                    }
                }
                break;

            // Replying to a comment passes that comment's author so the reply can be addressed to
            // them.
            case R.id.tv_comment_write:
                if (position < 0) {
                    break;
                }

                item = getItem(position);
                if (item == null) {
                    break;
                }

                if (itemClickListener != null) {
                    itemClickListener.onClickReply(item.creator_id, item.creator_name);
                }
                break;

            // Replying to the reply itself passes empty author values.
            case R.id.tv_reply_comment_write:
                header = getHeader();
                if (header == null) {
                    break;
                }

                if (itemClickListener != null) {
                    itemClickListener.onClickReply("", "");
                }
                break;

            // Reached by a tap on the row's itemView, which behaves like the comment's reply
            // button.
            default:
                item = getItem(position);
                if (item == null) {
                    return;
                }

                if (itemClickListener != null) {
                    itemClickListener.onClickReply(item.creator_id, item.creator_name);
                }

                break;
        }
    }

    /**
     * The option menu opens only for the current user's comments or for admins. Returning false
     * leaves the long press unconsumed, so Android's normal click handling can still follow when
     * the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        int position = (v.getTag() != null) ? (int) v.getTag() : -1;
        longClickPending = false;

        if (position < 0) {
            return false;
        }

        _Reply header = getHeader();
        Comment item = getItem(position);
        if (item != null) {
            if (isMyAccount(item.creator_id) || isAdmin) {
                // The soft keyboard is hidden before the menu so it does not cover the menu.
                CommonUtil.hideKeypad(context, v);
                if (itemClickListener != null) {
                    itemClickListener.onLongClickOptionMenu(item, (header != null) ? header._id : "");
                }
            }
        }

        return false;
    }

    /**
     * Hidden first so a recycled row never shows a stale preview; the holder is tagged with this
     * comment so the asynchronous result below can tell if the row still shows it.
     */
    private void bindCommentUrlPreview(ItemViewHolder vh, Comment item) {
        vh.urlPreviewView.setVisibility(View.GONE);
        vh.urlPreviewView.setTag(item);

        // Only the first link found in the comment text gets a preview; no link means no preview.
        final String iURL = vh.tvComment.getUrl(0);
        if (Utils.isEmpty(iURL)) {
            return;
        }

        // Lookup order is the preview already on the comment, then the local UrlPreviewDB cache,
        // then a network fetch.
        UrlPreview preview = item.urlpreview;
        if (preview == null) {
            preview = UrlPreviewDB.getInstance().get(iURL);
        }

        if (preview != null) {
            vh.urlPreviewView.setVisibility(View.VISIBLE);

            loadUrlPreviewImage(preview.getImageUrl(), vh.urlImageView, vh.flImgContainer);
            setUrlTitle(vh.urlTitleView, preview.title);
            setUrlDescription(vh.urlDescView, preview.description);
            setUrlSiteName(vh.urlSiteNameView, preview.site_name);

            // Tapping the preview is treated the same as tapping the web link in the text.
            vh.urlPreviewView.setOnClickListener(view -> openCommentUrlPreview(iURL, view));
        }
        else {
            // The fetch result is ignored unless it succeeded and belongs to this comment's id; it
            // is then stored as a copy on the comment so later binds find it without fetching.
            UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(item._id, iURL, (success, position, id, urlpreview) -> {
                if (!success) {
                    return;
                }

                if (!item._id.equals(id)) {
                    return;
                }

                try {
                    item.urlpreview = urlpreview.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // A holder that was rebound to another comment meanwhile keeps its own preview.
                if (vh.urlPreviewView.getTag() != item) {
                    return;
                }

                bindCommentUrlPreview(vh, item);
            }));
        }
    }

    /**
     * Same lookup order and fetch as the comment version, for the header row; a matching result is
     * cloned onto the reply and the header holder is rebound directly.
     */
    private void bindReplyUrlPreview(HeaderViewHolder vh, _Reply item) {
        vh.rlUrlPreview.setVisibility(View.GONE);

        final String iURL = vh.tvReply.getUrl(0);
        if (Utils.isEmpty(iURL)) {
            return;
        }

        UrlPreview preview = item.urlpreview;
        if (preview == null) {
            preview = UrlPreviewDB.getInstance().get(iURL);
        }

        if (preview != null) {
            vh.rlUrlPreview.setVisibility(View.VISIBLE);

            loadUrlPreviewImage(preview.getImageUrl(), vh.ivUrlPreviewImg, vh.flImgContainer);
            setUrlTitle(vh.tvUrlPreviewTitle, preview.title);
            setUrlDescription(vh.tvUrlPreviewDesc, preview.description);
            setUrlSiteName(vh.tvUrlPreviewSite, preview.site_name);

            vh.rlUrlPreview.setOnClickListener(view -> openReplyUrlPreview(iURL, view));
        }
        else {
            UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(item._id, iURL, (success, position, id, urlpreview) -> {
                if (!success) {
                    return;
                }

                if (!item._id.equals(id)) {
                    return;
                }

                try {
                    item.urlpreview = urlpreview.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                bindReplyUrlPreview(vh, item);
            }));
        }
    }

    /**
     * The view argument is not used; the URL goes to the link listener as a web URL.
     */
    private void openCommentUrlPreview(String url, View v) {
        if (Utils.isEmpty(url)) {
            return;
        }

        if (linkEventListener != null) {
            linkEventListener.onHyperlink(url, TextViewLinkMovement.LinkType.WEB_URL);
        }
    }

    private void openReplyUrlPreview(String url, View v) {
        if (Utils.isEmpty(url)) {
            return;
        }
        if (linkEventListener != null) {
            linkEventListener.onHyperlink(url, TextViewLinkMovement.LinkType.WEB_URL);
        }
    }

    /**
     * Landscape images (w > h) use the horizontal width limits, others the vertical ones. The
     * ratio is first a percentage: w=800, max 600 gives old=8, ratio 75, then 0.75, so 800x600
     * becomes 600x450. Widths below the minimum scale to the minimum instead: w=100, min 200 gives
     * 2.0, so 200 wide. A zero width leaves ratio 0.01, so the width is 0.
     */
    private FrameLayout.LayoutParams createImageLayoutParams(int w, int h) {

        boolean isFullWidth = (w > h);
        int MAX_IMAGE_W = context.getResources().getDimensionPixelSize(isFullWidth ? R.dimen.reply_hor_max_img_w : R.dimen.reply_ver_max_img_w);
        int MIN_IMAGE_W = context.getResources().getDimensionPixelSize(isFullWidth ? R.dimen.reply_hor_min_img_w : R.dimen.reply_hor_min_img_h);
        int MAX_IMAGE_H_V = context.getResources().getDimensionPixelSize(R.dimen.reply_ver_max_img_h);

        float old = w / 100f;
        float ratio = (old > 0.0) ? MAX_IMAGE_W / old : 1.0f;

        if (old > 0.0 && w < MIN_IMAGE_W) {
            ratio = MIN_IMAGE_W / old;
        }

        ratio = ratio / 100f;
        int resizedWidth = (int) (w * ratio);
        int resizedHeight = (int) (h * ratio);

        // Portrait images whose scaled height would pass the vertical maximum are resized again by
        // ImageUtil against that height.
        if (isFullWidth == false) {
            if (MAX_IMAGE_H_V < h * ratio) {
                Point reSize = ImageUtil.getResizeImage(w, h, MAX_IMAGE_H_V);
                resizedWidth = reSize.x;
                resizedHeight = reSize.y;
                return new FrameLayout.LayoutParams(resizedWidth, resizedHeight);
            }
        }

        return new FrameLayout.LayoutParams(resizedWidth, resizedHeight);
    }

    /**
     * Empty text hides the text block and shows the small empty-image view; otherwise the text
     * gets the chosen sp size and its links are gathered, which bindCommentUrlPreview then reads
     * with getUrl(0).
     */
    private void bindCommentText(LinearLayout llCommentMain, LinkEnabledTextViewV2 tvMsg, String text, final float fontSize, final View urlPreviewView, ImageView ivIcon, View vSmallEmptyImage, TextView tvTitle, TextView tvDesc, TextView tvSiteName, Comment item, FrameLayout flImgContainer) {
        final boolean gone = TextUtils.isEmpty(text);

        llCommentMain.setVisibility(gone ? View.GONE : View.VISIBLE);
        vSmallEmptyImage.setVisibility(gone ? View.VISIBLE : View.GONE);
        if (gone == false) {
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            tvMsg.gatherLinksForText(text);
            // Link taps in the text go through openCommentLink to the shared link listener.
            tvMsg.setOnTextLinkClickListener((v, url) -> openCommentLink(v, url));
        }
    }

    /**
     * Mirrors bindCommentText for the header row, with links from the reply text handled by
     * openReplyLink.
     */
    private void bindReplyText(LinearLayout llReplyMain, LinkEnabledTextViewV2 tvReply, String text, final float fontSize, final View urlPreviewView, ImageView ivIcon, View vSmallEmptyImage, TextView tvTitle, TextView tvDesc, TextView tvSiteName, _Reply item, FrameLayout flImgContainer) {
        final boolean gone = TextUtils.isEmpty(text);

        llReplyMain.setVisibility(gone ? View.GONE : View.VISIBLE);
        vSmallEmptyImage.setVisibility(gone ? View.VISIBLE : View.GONE);
        if (gone == false) {
            tvReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            tvReply.gatherLinksForText(text);
            tvReply.setOnTextLinkClickListener((v, url) -> openReplyLink(v, url));
        }
    }

    private void openReplyLink(View v, String url) {
        if (Utils.isEmpty(url)) {
            return;
        }

        if (linkEventListener != null) {
            linkEventListener.onHyperlink(url, TextViewLinkMovement.LinkType.WEB_URL);
        }
    }

    private void openCommentLink(View v, String url) {
        if (Utils.isEmpty(url)) {
            return;
        }
        if (linkEventListener != null) {
            linkEventListener.onHyperlink(url, TextViewLinkMovement.LinkType.WEB_URL);
        }
    }
    /**
     * Each of these three setters hides its view first and shows it only with non-empty text, so a
     * recycled preview card drops fields the new preview lacks.
     */
    private void setUrlTitle(TextView view, String title) {
        view.setVisibility(View.GONE);
        if (Utils.isEmpty(title)) {
            return;
        }

        view.setText(title);
        view.setVisibility(View.VISIBLE);
    }

    private void setUrlDescription(TextView view, String description) {
        view.setVisibility(View.GONE);
        if (Utils.isEmpty(description)) {
            return;
        }

        view.setText(description);
        view.setVisibility(View.VISIBLE);
    }

    private void setUrlSiteName(TextView view, String title) {
        view.setVisibility(View.GONE);
        if (Utils.isEmpty(title)) {
            return;
        }

        view.setText(title);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Needs an image file name that is not also classed as video, plus a non-empty thumbnail URL.
     */
    private boolean isImageWithThumb(String filename, String thumbUrl) {
        return (FileUtil.isImageFile(filename) && (TextUtils.isEmpty(thumbUrl) == false) && FileUtil.isVideoFile(filename) == false);
    }

    private boolean isImageName(String filename) {
        return FileUtil.isImageFile(filename);
    }

    private boolean isGif(String filename) {
        return FileUtil.isGifFile(filename);
    }

    /**
     * Adds one image view for images[position] to parentView and reports position + 1 through
     * callback when done. With an empty list or a null entry it reports at once without adding a
     * view; with no loader it never reports, so the chain ends at this image.
     */
    private void bindImageList(Context context, ViewGroup parentView, final String itemId, List<_File> images, final int position, final OnReplyItemClickListener itemClickListener, final CBImages.OnImageLoaderListener loader, final Callbacks.Callback1 callback) {
        if (parentView == null || images == null || images.isEmpty()) {
            if (callback != null) {
                callback.onDone(position + 1);
            }
            return;
        }

        final _File file = images.get(position);
        if (file == null) {
            if (callback != null) {
                callback.onDone(position + 1);
            }
            return;
        }

        // Maximum width is the screen width minus 15dp on each side; on a 1080px screen at density
        // 3 that is 1080 - 2*45 = 990.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        int maxWidth = displaySize[0] - (margin * 2);
        int resizeMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        final View view = LayoutInflater.from(context).inflate(R.layout.board_detail_image_view, null);
        final ImageView vIcon = view.findViewById(R.id.iv_thumb);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final ProgressBar progressBar = view.findViewById(R.id.detail_progress);

        int width = file.getWidth();
        int height = file.getHeight();

        // calcImageSize turns the original size into the view's width and height, height following
        // the aspect ratio.
        int[] loadSize = calcImageSize(maxWidth, width, height);
        view.setLayoutParams(new LinearLayout.LayoutParams(loadSize[0], loadSize[1]));
        ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setAdjustViewBounds(true);

        // The file id is kept on the view and read back on tap, so the viewer opens at this image.
        view.setTag(file.getId());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Header images pass the reply id with an empty comment id, the reverse of the
                    // comment-row image tap.
                    itemClickListener.showImage(itemId, "", (String) view.getTag());
                }
            }
        });

        parentView.addView(view);

        // Both views start hidden; the load helpers make imageView visible when they start.
        vIcon.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        if (loader != null) {
            // The load size is the smaller of thumbnail and original per axis: thumb 320x240 with
            // original 1600x1200 loads at 320x240. The loader's result value is dropped; only
            // completion moves the chain on.
            loader.onLoadImage(file, vIcon, imageView, new int[]{(file.getThumbWidth() > file.getWidth()) ? file.getWidth() : file.getThumbWidth(), (file.getThumbHeight() > file.getHeight()) ? file.getHeight() : file.getThumbHeight()}, 0, progressBar, new Callbacks.Callback1() {
                @Override
                public void onDone(int result) {
                    if (callback != null) {
                        callback.onDone(position + 1);
                    }
                }
            });
        }
    }

    /**
     * Width: images at least as wide as the maximum take the full maximum; narrower ones take half
     * the maximum when also narrower than maximum divided by density, else the full maximum. With
     * max 990 and density 3, a 300px image gets 495 (330 > 300), a 500px image 990. Height keeps
     * the ratio: 300x200 at 495 wide gives 495*200/300 = 330.
     */
    private int[] calcImageSize(int maxImageWidth, int size_w, int size_h) {
        int[] maxSize = new int[2];

        if (maxImageWidth > size_w) {
            if ((maxImageWidth / density) > size_w) {
                maxSize[0] = (maxImageWidth / 2);
            } else {
                maxSize[0] = maxImageWidth;
            }
        }
        else {
            maxSize[0] = maxImageWidth;
        }

        // Integer math: the product is truncated by the division, so the height can be one pixel
        // short.
        // An unknown width leaves the height to the loaded image.
        maxSize[1] = (size_w > 0) ? (maxSize[0] * size_h) / size_w : ViewGroup.LayoutParams.WRAP_CONTENT;

        return maxSize;
    }

    /**
     * Resolves the emoticon tag in three ways: basic tags map to a bundled drawable, extended tags
     * to a local path loaded as a Uri, and any other tag to a remote URL. Without a known URL a
     * valid tag is requested from the server and loaded only if that request reports 0; any other
     * result hides the target. Invalid tags are not requested and the target is left as it was.
     */
    private void loadEmoticon(final String tag, final ImageView target) {

        if (TextUtils.isEmpty(tag) || requestManager == null) {
            return;
        }

        RequestBuilder<Drawable> builder;

        if (Emoticons.isBasicTag(tag)) {
            int resId = EmoticonTags.findBasicIconResByTag(tag, true);
            builder = requestManager.load(resId);
        }
        else if (Emoticons.isExtendTag(tag)) {
            String url = Emoticons.getEmoticonPath(tag, true);
            builder = requestManager.load(Uri.parse(url));
        }
        else {
            String url = Emoticons.getEmoticonUrl(tag);
            if (TextUtils.isEmpty(url)) {
                if (Emoticons.isInvalidTag(tag) == false) {
                    requestEmoticon(tag, new Callbacks.Callback1() {
                        @Override
                        public void onDone(int result) {
                            if (result == 0) {
                                // The URL is looked up again after the request, since before it
                                // there was none for this tag.
                                String url = Emoticons.getEmoticonUrl(tag);
                                if (!TextUtils.isEmpty(url)) {
                                    requestManager.load(url).into(target);
                                }
                            }
                            else {
                                target.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                return;
            }

            builder = requestManager.load(url);
        }

        builder
                .into(target);
    }
    /**
     * Looks up the header row's views once; the reply button, profile and image container all send
     * clicks to the adapter. The link preview parts are set only when the layout contains a
     * preview card, else they stay null.
     */
    public class  HeaderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llReplyMain;
        public FrameLayout vReplyProfile;
        public RoundedImageView ivReplyProfile;
        public TextView tvReplyName;
        public TextView tvReplyDate;
        public LinkEnabledTextViewV2 tvReply;
        public LinearLayout vReplyImgContainer;
        public RoundedImageView ivReplyImage;
        public TextView tvReplyCommentWrite;
        public View rlUrlPreview = null;
        public ImageView ivEmoticonBigMain;

        public ImageView ivUrlPreviewImg;
        public View vUrlEmptyImg;
        public TextView tvUrlPreviewTitle;
        public TextView tvUrlPreviewDesc;
        public TextView tvUrlPreviewSite;
        public FrameLayout flImgContainer;

        public HeaderViewHolder(ViewGroup parent, View itemView) {
            super(itemView);

            llReplyMain = itemView.findViewById(R.id.reply_main);
            vReplyProfile = itemView.findViewById(R.id.v_reply_profile_thumb);
            ivReplyProfile = itemView.findViewById(R.id.reply_thumbnail);
            tvReplyName = itemView.findViewById(R.id.tv_reply_writer);
            tvReplyDate = itemView.findViewById(R.id.tv_date);
            tvReply = itemView.findViewById(R.id.tv_reply);
            vReplyImgContainer = itemView.findViewById(R.id.v_reply_img_container);
            ivReplyImage = itemView.findViewById(R.id.iv_reply_image);
            tvReplyCommentWrite = itemView.findViewById(R.id.tv_reply_comment_write);
            tvReplyCommentWrite.setOnClickListener(ReplyCommentAdapter.this);
            ivEmoticonBigMain = itemView.findViewById(R.id.iv_emoticon_big_main);

            rlUrlPreview = itemView.findViewById(R.id.url_preview);
            if (rlUrlPreview != null) {
                ivUrlPreviewImg = rlUrlPreview.findViewById(R.id.iv_url_image);
                vUrlEmptyImg = rlUrlPreview.findViewById(R.id.v_empty_url_image);
                tvUrlPreviewTitle = rlUrlPreview.findViewById(R.id.tv_url_title);
                tvUrlPreviewDesc = rlUrlPreview.findViewById(R.id.tv_url_desc);
                tvUrlPreviewSite = rlUrlPreview.findViewById(R.id.tv_url_site_name);
                flImgContainer = rlUrlPreview.findViewById(R.id.v_img_container);
            }

            vReplyProfile.setOnClickListener(ReplyCommentAdapter.this);
            vReplyImgContainer.setOnClickListener(ReplyCommentAdapter.this);
        }
    }

    /**
     * Looks up a comment row's views once and routes its clicks and long presses to the adapter;
     * the divider line is always hidden in this list.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llCommentMain;
        public FrameLayout vCommentProfile;
        public RoundedImageView ivCommentProfile;
        public TextView tvCommnetName;
        public TextView tvCommentDate;
        public LinkEnabledTextViewV2 tvComment;
        public TextView tvCommentWrite;
        public FrameLayout vCommentImgContainer;
        public View vIcon;
        public RoundedImageView ivCommnetImage;
        public RecyclerView rcComments;
        public View vLine;
        public LinearLayout llComment;
        public ImageView ivEmoticonBig;

        public ItemViewHolder(ViewGroup parent, View itemView) {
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
            rcComments = itemView.findViewById(R.id.rc_comment);
            vLine = itemView.findViewById(R.id.v_line);
            vLine.setVisibility(View.GONE);
            llComment = itemView.findViewById(R.id.ll_comment);
            ivEmoticonBig = itemView.findViewById(R.id.iv_emoticon_big);

            // Long press is set on both the text block and the whole row so either opens the
            // option menu.
            llCommentMain.setOnLongClickListener(ReplyCommentAdapter.this);
            vCommentProfile.setOnClickListener(ReplyCommentAdapter.this);
            vCommentImgContainer.setOnClickListener(ReplyCommentAdapter.this);
            tvCommentWrite.setOnClickListener(ReplyCommentAdapter.this);
            itemView.setOnClickListener(ReplyCommentAdapter.this);
            itemView.setOnLongClickListener(ReplyCommentAdapter.this);

            // These fields are declared below the constructor, but Java runs their initializers
            // before the constructor body, so the null initializer does not overwrite what is set
            // here.
            urlPreviewView = itemView.findViewById(R.id.url_preview);
            if (urlPreviewView != null) {
                urlImageView = urlPreviewView.findViewById(R.id.iv_url_image);
                urlEmptyImageView = urlPreviewView.findViewById(R.id.v_small_empty_url_image);
                urlTitleView = urlPreviewView.findViewById(R.id.tv_url_title);
                urlDescView = urlPreviewView.findViewById(R.id.tv_url_desc);
                urlSiteNameView = urlPreviewView.findViewById(R.id.tv_url_site_name);
                flImgContainer = urlPreviewView.findViewById(R.id.v_img_container);
            }
        }

        private View urlPreviewView = null;
        private ImageView urlImageView;
        private View urlEmptyImageView;
        private TextView urlTitleView;
        private TextView urlDescView;
        private TextView urlSiteNameView;
        public FrameLayout flImgContainer;
    }

    /**
     * Wraps the single tag in a list for the batch emoticon API; callback receives that call's
     * result.
     */
    private void requestEmoticon(final String tag, final Callbacks.Callback1 callback) {

        List<String> tags = new ArrayList<>();
        tags.add(tag);

        ApiManager.getInstance().doEmoticons(tags, callback);
    }

    /* 일반사진 스타일(여기서는 썸네일 없음) - 원본 이미지만 로드 */
    private void loadSizedImage(String loadUrl, final ImageView imageView, int loadSize[], final ProgressBar progressBar, final Callbacks.Callback1 callback) {
        // The progress bar stays visible until the load ends; the callback gets 0 on success and
        // -1 on failure, and both paths hide the progress. Returning false lets Glide still place
        // the result or error in the view.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        requestManager.load(loadUrl)
                .override(loadSize[0], loadSize[1])
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onDone(-1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onDone(0);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /* GIF 이미지 처리 로직 - 썸네일 정지 이미지를 먼저 로딩 후 -> 원본 이미지 로드 */
    private void loadImageWithThumb(final String loadUrl, final String loadThumbUrl, final ImageView vIcon, final ImageView imageView, final int loadSize[], final ProgressBar progressBar, final Callbacks.Callback1 callback) {
        // The still thumbnail loads into vIcon first; only when it succeeds does the full image
        // load into imageView, and vIcon is hidden once that full image is ready.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        // A failed thumbnail ends the sequence with -1 and the full image is never requested.
        Callbacks.Callback1 iconCall = new Callbacks.Callback1() {
            @Override
            public void onDone(int result) {
                if (result == -1) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (callback != null) {
                        callback.onDone(-1);
                    }
                    return;
                }

                requestManager.load(loadUrl)
                        .override(loadSize[0], loadSize[1])
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (callback != null) {
                                    callback.onDone(-1);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (vIcon != null) {
                                    vIcon.setVisibility(View.GONE);
                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (callback != null) {
                                    callback.onDone(0);
                                }
                                return false;
                            }
                        })
                        .into(imageView);
            }
        };

        loadImageWithCallback(loadThumbUrl, vIcon, iconCall);
    }

    /**
     * Loads without a size override and reports 0 or -1 when the request ends.
     */
    private void loadImageWithCallback(final String loadUrl, final ImageView imageView, final Callbacks.Callback1 callback) {

        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        requestManager.load(loadUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onDone(-1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onDone(0);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * The empty-image icon shows while the preview image loads and is hidden only when it is
     * ready, so a failed load leaves the icon; with no image URL the whole image container is
     * hidden.
     */
    private void loadUrlPreviewImage(String uri, ImageView target, FrameLayout imgContainer) {

        if (TextUtils.isEmpty(uri) == false) {

            View emptyIcon = imgContainer.findViewById(R.id.v_small_empty_url_image);
            if (emptyIcon != null) {
                emptyIcon.setVisibility(View.VISIBLE);
            }

            imgContainer.setVisibility(View.VISIBLE);

            requestManager
                    .load(uri)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (emptyIcon != null) {
                                emptyIcon.setVisibility(View.GONE);
                            }

                            return false;
                        }
                    })
                    .into(target);
        }
        else {
            imgContainer.setVisibility(View.GONE);
        }
    }

    public void setItems(List<Comment> items) {
        super.setItems(items);
    }

    /**
     * Creates and installs a list when there is none, then appends to the list getItems returns;
     * nothing is refreshed here, and notifyAdapter does that.
     */
    public void addItem(Comment item) {

        List<Comment> items = getItems();
        if (items == null) {
            items = new ArrayList<>();
            setItems(items);
        }
        items.add(item);
    }

    /**
     * Scans from the end and removes only the first match found, which is the last comment with
     * that id; entries that throw, such as a null id, are logged and skipped.
     */
    public void removeItem(String item_id) {

        List<Comment> items = getItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = items.size()-1; i >= 0; i--) {
            try {
                if (items.get(i)._id.equals(item_id)) {
                    items.remove(i);
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setHeader(_Reply item) {
        super.setHeader(item);
    }

    public void notifyAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Resolves a theme attribute, such as the default profile drawable, to a resource id for the
     * adapter's context.
     */
    public int getResourceId(int attr) {
        return CommonUtil.getResourceId(context, attr);
    }

    /**
     * Actions raised from rows: onClickReply gets the addressed author, or empty strings for the
     * reply itself; showImage gets either a reply id or a comment id, the other empty, plus the
     * file id; onLongClickOptionMenu gets the comment and the header's reply id, or "" without a
     * header.
     */
    public interface OnReplyItemClickListener {
        void onClickOptionMenu();
        void onLongClickOptionMenu(Comment item, String reply_id);
        void onClickReply(String creator_id, String creator_name);
        void showImage(String reply_id, String comment_id, String file_id);
        void showProfile(String account_id, String group_id);
    }

    public interface GetUrlPreviewListener {
        void getUrlPreview(String reply_id, String comment_id, String url);
    }

}
