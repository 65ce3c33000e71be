/*
 * Binds board comments to rows of a RecyclerView, showing each writer's name and photo, a date,
 * linked text, an optional large emoticon, the first previewable image attachment and an optional
 * URL preview card. The adapter is itself the click and long-click listener for every row.
 * onBindViewHolder stores the adapter position as the tag of each clickable view, and onClick and
 * onLongClick read that tag back to find the Comment and pass the action to
 * OnReplyCommentItemClickListener. Images load through the shared Glide RequestManager. Missing
 * emoticon data is fetched from the server, and missing URL previews are requested through
 * GetUrlPreviewListener. setItems swaps the backing list and the board, thread and group fields in
 * place.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.UrlPreviews;
import net.brabevel.oitalk.api.ApiManager;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Comment;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextView;
import net.brabevel.oitalk.customview.textview.LinkifyUtils;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context = null;
    private String boardKey = "";
    private String threadId = "";
    /**
     * The backing list is held by reference, so removeItem and setItems change what getItemCount
     * and getItem report.
     */
    private List<Comment> comments = null;
    private OnReplyCommentItemClickListener replyListener = null;
    private String groupId = "";
    private String parentId = "";
    private int replyMaxImgWidth = 0;
    private int replyMaxImgHeight = 0;
    private int replyMinImgWidth = 0;
    private int replyMinImgHeight = 0;
    /**
     * Text size in sp for comment text, read from preferences once at construction.
     */
    private int postFontSize = 0;
    private GetUrlPreviewListener urlPreviewListener = null;
    private boolean longClickPending = false;
    private boolean isAdmin = false;
    /**
     * Indexed by getDateFormatIndex: 0 for today, 1 for another day of the current year, 2 for any
     * other year. It therefore needs at least three entries.
     */
    private SimpleDateFormat[] dateFormats = null;
    private LinkifyUtils.OnLinkEventListener linkEventListener = null;
    private RequestManager glide = null;
    /**
     * Created once and shared by every profile image load, so each bind does not build a new
     * circle-crop transformation.
     */
    private CropCircleTransformation profileTransformation = null;
    private int[] displaySize = null;

    public CommentAdapter(Context context,
                            String boardKey,
                            String threadId,
                            String groupId,
                            String parentId,
                            List<Comment> items,
                            SimpleDateFormat[] dateFormats,
                            boolean isAdmin,
                            RequestManager glide,
                            final OnReplyCommentItemClickListener listener,
                            final GetUrlPreviewListener urlPreviewListener,
                            LinkifyUtils.OnLinkEventListener linkEventListener) {

        this.context = context;
        this.groupId = groupId;
        this.parentId = parentId;
        this.comments = items;
        replyListener = listener;
        this.boardKey = boardKey;
        this.threadId = threadId;
        this.urlPreviewListener = urlPreviewListener;
        this.linkEventListener = linkEventListener;
        this.isAdmin = isAdmin;
        displaySize = DeviceUtil.getDisplaySize(context);
        replyMaxImgWidth = this.context.getResources().getDimensionPixelSize(R.dimen.reply_max_img_w);
        replyMaxImgHeight = this.context.getResources().getDimensionPixelSize(R.dimen.reply_max_img_h);
        replyMinImgWidth = this.context.getResources().getDimensionPixelSize(R.dimen.reply_min_img_w);
        replyMinImgHeight = this.context.getResources().getDimensionPixelSize(R.dimen.reply_min_img_h);
        postFontSize = PreferenceUtil.getInstance(this.context).getPostFontSize();
        // A stored size of 0 means no size was chosen, so the medium font size resource is used
        // instead.
        if (postFontSize == 0) {
            postFontSize = this.context.getResources().getInteger(R.integer.font_size_medium);
        }
        this.dateFormats = dateFormats;
        this.glide = glide;
        profileTransformation = new CropCircleTransformation(this.context);
    }

    /**
     * Returns null instead of throwing when the list is null or the index is out of range. Each
     * caller treats null as nothing to bind or act on.
     */
    public Comment getItem(int index) {
        try {
            if (comments != null) {
                return comments.get(index);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (comments != null) ? comments.size() : 0;
    }

    /**
     * Fills one row: writer identity, date, emoticon, divider, text with URL preview, and image
     * attachment. It ends by tagging the clickable views with the position that the listeners
     * depend on.
     */
    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        Comment comment = getItem(position);
        if (comment == null) {
            return;
        }

        Context context = holder.itemView.getContext();
        String creatorName = "";
        String creatorPhoto = "";

        // With no group, the name and photo come from the account contacts. Otherwise they come
        // from the group's member list.
        if (hasNoGroup()) {
            creatorName = AccountContacts.getName(comment.creator_id);
            creatorPhoto = AccountContacts.getPhotoThumbUrl(comment.creator_id);
        }
        else {
            Account user = GroupUserManager.findGroupUser(groupId, comment.creator_id);
            if (user != null) {
                String name = user.getName();
                String photo = user.getThumbUrl();
                // Each group member field falls back on its own to the copy stored in the comment,
                // so a member with a name but no photo still gets the comment's photo.
                creatorName = (TextUtils.isEmpty(name) ? comment.creator_name : name);
                creatorPhoto = (TextUtils.isEmpty(photo) ? comment.creator_photo_thumb_url : photo);
            }
            else {
                creatorName = comment.creator_name;
                creatorPhoto = comment.creator_photo_thumb_url;
            }
        }

        holder.tvCommnetName.setText(creatorName);
        holder.tvCommentDate.setText(formatCommentDate(comment.reg_dt));
        loadProfileImage(creatorPhoto, holder.ivCommentProfile);

        if (!TextUtils.isEmpty(comment.emoticon)) {
            holder.ivEmoticonBig.setVisibility(View.VISIBLE);
            loadEmoticon(comment.emoticon, holder.ivEmoticonBig);
        }
        else {
            holder.ivEmoticonBig.setVisibility(View.GONE);
            // Clearing the tag makes any pending emoticon fetch for an earlier binding of this
            // recycled view fail its tag check, so it cannot draw into this row.
            holder.ivEmoticonBig.setTag(R.id.iv_emoticon_big, null);
        }

        // The divider is shown under every row except the last one.
        if (position < getItemCount() - 1) {
            holder.vLine.setVisibility(View.VISIBLE);
        }
        else {
            holder.vLine.setVisibility(View.GONE);
        }

        bindCommentText(holder.llCommentMain, holder.tvComment, comment.text, postFontSize,
                holder.rlUrlPreview, holder.ivUrlPreviewImg, holder.tvUrlPreviewTitle,
                holder.tvUrlPreviewDesc, holder.tvUrlPreviewSite, comment, position,
                holder.lfImgContainer);

        int imgWidth = 0;
        int imgHeight = 0;
        _File imgFile = null;

        List<_File> files = comment.files;
        if (files != null && files.size() > 0) {
            // Whether the container stays visible is settled below by whether any attachment is a
            // previewable image.
            holder.vCommentImgContainer.setVisibility(View.VISIBLE);
        }
        imgFile = findImageFile(comment.files);

        if (imgFile != null) {
            // The larger of the thumbnail and original sizes is used for layout. For example, a
            // 200x150 thumbnail of a 1600x1200 original gives 1600x1200.
            imgWidth = (imgFile.getThumbWidth() < imgFile.getWidth()) ? imgFile.getWidth() : imgFile.getThumbWidth();
            imgHeight = (imgFile.getThumbHeight() < imgFile.getHeight()) ? imgFile.getHeight() : imgFile.getThumbHeight();

            holder.vCommentImgContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams imageParams = createImageLayoutParams(imgWidth, imgHeight);
            holder.ivCommnetImage.setLayoutParams(imageParams);

            // The overlay icon is kept square. Both its sides are the smaller of the laid-out
            // image width and 30dp.
            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.vIcon.getLayoutParams();
            iconParams.width = (imageParams.width < iconSize) ? imageParams.width : iconSize;
            iconParams.height = (imageParams.width < iconSize) ? imageParams.width : iconSize;
            holder.vIcon.setLayoutParams(iconParams);

            // The decode size is capped by both the thumbnail's own size and the laid-out size, so
            // Glide never decodes the thumbnail larger than it is displayed.
            int thumbWidth = (imgFile.getThumbWidth() < imageParams.width) ? imgFile.getThumbWidth() : imageParams.width;
            int thumbHeight = (imgFile.getThumbHeight() < imageParams.height) ? imgFile.getThumbHeight() : imageParams.height;

            glide.asBitmap().load(imgFile.thumb_url).override(thumbWidth, thumbHeight).into(holder.ivCommnetImage);
        }
        else {
            holder.vCommentImgContainer.setVisibility(View.GONE);
        }

        // These Integer tags are what onClick and onLongClick cast back to positions. They are
        // refreshed on every bind, so a recycled view reports its current row.
        holder.vCommentProfile.setTag(position);
        holder.vCommentImgContainer.setTag(position);
        holder.itemView.setTag(position);
        holder.tvCommentWrite.setTag(position);
        holder.llCommentMain.setTag(position);
    }


    /**
     * True when the name marks an image that is not also classed as video, and a thumbnail URL
     * exists to show.
     */
    private boolean isPreviewableImage(String fileName, String thumbUrl) {
        if (FileUtil.isImageFile(fileName) && !TextUtils.isEmpty(thumbUrl) &&
                !FileUtil.isVideoFile(fileName)) {
            return true;
        }
        return false;
    }

    /**
     * A null group id, or one equal to this fixed id, is handled as having no group. Names and
     * photos then come from account contacts, not group membership.
     */
    private boolean hasNoGroup() {
        return (groupId == null || groupId.equals("000000010000010001000000"));
    }

    /**
     * Shared handler for the reply, profile and image views of every row. The row is found from
     * the Integer position tag set in onBindViewHolder, and a missing tag gives -1, which is
     * ignored.
     */
    @Override
    public void onClick(View v) {

        int position = (v.getTag() != null) ? (int) v.getTag() : -1;
        if (position < 0) {
            return;
        }

        Comment comment = getItem(position);
        if (comment == null) {
            return;
        }
        String myGroupId = groupId;

        switch (v.getId()) {
            case R.id.tv_comment_write:
                if (position < 0) {
                    return;
                }
                if (replyListener != null) {
                    replyListener.showReply(v, boardKey, threadId, myGroupId, parentId,
                            comment.creator_id, comment.creator_name);
                }
                break;
            case R.id.v_comment_profile:
                if (replyListener != null) {
                    replyListener.showProfile(comment.creator_id, myGroupId);
                }
                break;
            case R.id.v_comment_img_container:
                if (position < 0) {
                    return;
                }
                if (replyListener != null) {
                    // Passes the comment's whole file list, not only the previewable image, with
                    // an empty server id.
                    replyListener.showImage(comment.files, "");
                }
                break;
        }

    }

    /**
     * Receives the row actions that the adapter does not handle itself.
     */
    public interface OnReplyCommentItemClickListener {
        void showReply(View view, String boardKey, String threadId, String groupId, String parentId, String userId, String userName);
        void showProfile(String userId, String groupId);
        void showImage(List<_File> files, String serverId);
        void showCommentOptionDialog(String boardKey, Comment c, String threadId);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_comment_row, parent, false);
        return new CommentViewHolder(v);
    }

    /**
     * Wraps a single tag in a list for the batch emoticon API. The callback receives its result
     * code.
     */
    private void requestEmoticon(String tag, Callbacks.Callback1 callback) {
        List<String> tags = new ArrayList<String>();
        tags.add(tag);
        ApiManager.getInstance().doEmoticons(tags, callback);
    }

    /**
     * Picks the source by tag kind: a bundled drawable for basic tags, a local file URI for
     * extended tags, or a known download URL. For an unknown tag, it clears the view and asks the
     * server for the tag's info before loading.
     */
    private void loadEmoticon(String tag, ImageView view) {
        if (TextUtils.isEmpty(tag) || glide == null) {
            return;
        }
        // The tag is stored before any async work so the server callback can tell whether this
        // view has since been rebound to another emoticon.
        view.setTag(R.id.iv_emoticon_big, tag);
        RequestBuilder<Bitmap> builder = null;
        if (Emoticons.isBasicTag(tag)) {
            int drawableId = EmoticonTags.findBasicIconResByTag(tag, true);
            builder = glide.asBitmap().load(drawableId);
        }
        else if (Emoticons.isExtendTag(tag)) {
            builder = glide.asBitmap().load(Uri.parse(Emoticons.getEmoticonPath(tag, true)));
        }
        else {
            String emoticonUrl = Emoticons.getEmoticonUrl(tag);
            if (!TextUtils.isEmpty(emoticonUrl)) {
                builder = glide.asBitmap().load(emoticonUrl);
            }
            else {
                // unknown tag: fetch its info from the server, then load it
                glide.clear(view);
                // Tags already known to be invalid are not requested again, so the view simply
                // stays empty.
                if (!Emoticons.isInvalidTag(tag)) {
                    requestEmoticon(tag, new Callbacks.Callback1() {
                        @Override
                        public void onDone(int ret) {
                            // The view may have been recycled for another comment while the
                            // request ran. The image is only applied if the view still holds this
                            // tag.
                            if (!tag.equals(view.getTag(R.id.iv_emoticon_big))) {
                                return;
                            }
                            // A result of 0 means the fetch succeeded, so the URL is now known.
                            // Any other result hides the view.
                            if (ret == 0) {
                                String url = Emoticons.getEmoticonUrl(tag);
                                if (!TextUtils.isEmpty(url)) {
                                    glide.asBitmap().load(url).into(view);
                                }
                            }
                            else {
                                view.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                return;
            }
        }
        if (builder != null) {
            builder.into(view);
        }
    }

    /**
     * Loads a profile picture with high priority and a circle crop. The default profile drawable
     * is used both for an empty URL and as the placeholder and error image. Any exception while
     * building the request is printed and ignored.
     */
    private void loadProfileImage(String profileUrl, RoundedImageView imageView) {
        try {
            if (!TextUtils.isEmpty(profileUrl)) {
                glide.load(profileUrl)
                        .priority(Priority.HIGH)
                        .transform(profileTransformation)
                        .placeholder(R.drawable.oitalk_profile_01_install_small)
                        .error(R.drawable.oitalk_profile_01_install_small)
                        .into(imageView);
            }
            else {
                glide.load(R.drawable.oitalk_profile_01_install_small)
                        .priority(Priority.HIGH)
                        .transform(profileTransformation)
                        .into(imageView);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the preview image container only when the preview has an image URL.
     */
    private void loadPreviewImage(String url, ImageView imageView, FrameLayout container) {

        if (!TextUtils.isEmpty(url)) {
            container.setVisibility(View.VISIBLE);
            glide.load(url).into(imageView);
        }
        else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the comment text, its links and its URL preview card. When the text is empty, the text
     * block and the preview are hidden.
     */
    private void bindCommentText(LinearLayout llCommentMain, LinkEnabledTextView textView, String text, float textSize,
                                 View vUrlPreview, ImageView ivUrlImage, TextView tvUrlTitle, TextView tvUrlDesc, TextView tvUrlSite,
                                 final Comment comment, final int position, FrameLayout imgEdge) {

        boolean isEmptyText = TextUtils.isEmpty(text);
        llCommentMain.setVisibility(isEmptyText ? View.GONE : View.VISIBLE);
        if (!isEmptyText) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // The linkified text is cached on the Comment after the first bind, so rebinding skips
            // the link parsing and reuses the same Spannable.
            Spannable linkSpec = comment.getSpannable();
            if (linkSpec == null) {
                linkSpec = textView.setText(text, comment.linkspecs, null);
                comment.setSpannable(linkSpec);
            }
            else {
                textView.setText(linkSpec);
            }

            // Looks in the shared preview cache by the comment's preview URL before asking for a
            // fetch.
            if (comment.urlpreview == null) {
                if (!TextUtils.isEmpty(comment.preview_url)) {
                    comment.urlpreview = UrlPreviews.get(comment.preview_url);
                }
            }

            // With no preview yet, the card stays hidden and the listener is asked to fetch one
            // for the first link in the text. The row is expected to be rebound once the preview
            // arrives.
            if (comment.urlpreview == null) {
                vUrlPreview.setVisibility(View.GONE);
                String previewUrl = comment.getUrlLink();
                if (urlPreviewListener != null && !TextUtils.isEmpty(previewUrl)) {
                    urlPreviewListener.getUrlPreview(boardKey, threadId, comment._id, position, previewUrl);
                }
            }
            else {
                final String previewUrl = comment.preview_url;
                final UrlPreview urlPreview = comment.urlpreview;

                // The card appears only when the preview URL is set and the fetch both finished
                // and succeeded. Partial or failed previews stay hidden.
                if (!TextUtils.isEmpty(previewUrl) && urlPreview.is_succ && urlPreview.is_done) {
                    vUrlPreview.setVisibility(View.VISIBLE);
                    loadPreviewImage(urlPreview.img_url, ivUrlImage, imgEdge);

                    if (!TextUtils.isEmpty(urlPreview.title)) {
                        tvUrlTitle.setVisibility(View.VISIBLE);
                        tvUrlTitle.setText(urlPreview.title);
                    }
                    else {
                        tvUrlTitle.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(urlPreview.description)) {
                        tvUrlDesc.setVisibility(View.VISIBLE);
                        tvUrlDesc.setText(urlPreview.description);
                    }
                    else {
                        tvUrlDesc.setVisibility(View.GONE);
                    }
                    // The site line shows the site name, or the preview's URL when there is no
                    // site name, and is hidden only when both are empty.
                    if (!TextUtils.isEmpty(urlPreview.site_name) || !TextUtils.isEmpty(urlPreview.url)) {
                        tvUrlSite.setVisibility(View.VISIBLE);
                        tvUrlSite.setText(TextUtils.isEmpty(urlPreview.site_name) ? urlPreview.url : urlPreview.site_name);
                    }
                    else {
                        tvUrlSite.setVisibility(View.GONE);
                    }

                    // Tapping the card opens the preview URL as a web link through the same
                    // listener used for links inside the text.
                    vUrlPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(previewUrl)) {
                                return;
                            }
                            if (linkEventListener != null) {
                                linkEventListener.onHyperlink(previewUrl, TextViewLinkMovement.LinkType.WEB_URL);
                            }
                        }
                    });
                }
                else {
                    vUrlPreview.setVisibility(View.GONE);
                }
            }

            // A new movement method is set on each bind so link taps go to the current link
            // listener.
            textView.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
                @Override
                public void onLinkClicked(String linkText, TextViewLinkMovement.LinkType type) {
                    if (linkEventListener != null) {
                        linkEventListener.onHyperlink(linkText, type);
                    }
                }

                @Override
                public void onLongClick(String text) {

                }
            }, context, llCommentMain));
        }
        else {
            vUrlPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string for a missing date. Otherwise it converts the UTC string to local
     * time and formats it with the style chosen for its age.
     */
    private String formatCommentDate(String regDate) {

        if (TextUtils.isEmpty(regDate)) {
            return "";
        }

        Date lastDate = DateUtil.convertUTCToLocalDate(regDate);
        int index = getDateFormatIndex(lastDate);
        return dateFormats[index].format(lastDate);
    }

    /**
     * Compares the year first, then the month and day. For example, a comment from the current day
     * gives 0, one from another day of the current year gives 1, and one from a different year
     * gives 2.
     */
    private int getDateFormatIndex(Date lastDate) {

        int idx = 0;
        Date today = DateUtil.getCurrentTimeToDate();
        Calendar lastCorrectedCalendar = Calendar.getInstance();
        lastCorrectedCalendar.setTime(lastDate);
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(today);
        if (lastCorrectedCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR)) {
            idx = 2;
        }
        else {
            if (lastCorrectedCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH) &&
                    lastCorrectedCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
                idx = 0;
            }
            else {
                idx = 1;
            }
        }
        return idx;
    }

    /**
     * Opens the comment options for the writer's own comments, or for any comment when the user is
     * an admin. It returns false on every path, so the long click is never reported as consumed.
     */
    @Override
    public boolean onLongClick(View v) {

        int position = (v.getTag() != null) ? (int)v.getTag() : -1;

        longClickPending = false;

        if (position < 0) {
            return false;
        }

        Comment comment = getItem(position);
        if (comment == null) {
            return false;
        }

        if (isMyAccount(comment.creator_id) || isAdmin) {
            CommonUtil.hideKeypad(context, v);
            if (replyListener != null) {
                replyListener.showCommentOptionDialog(boardKey, comment, threadId);
            }
        }
        return false;
    }

    /**
     * True only when the signed-in account id equals the given id. Any exception while reading the
     * account id is swallowed and counts as not mine.
     */
    private boolean isMyAccount(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        try {
            if (App.getAccountId().equals(userId)) {
                return true;
            }
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * Searches from the end and removes only the last comment with this id. Per-item exceptions,
     * such as a null id, are printed and skipped. It posts no change notification itself.
     */
    public void removeItem(String commentId) {

        if (comments == null || comments.isEmpty()) {
            return;
        }
        for (int i = comments.size() - 1; i >= 0; i--) {
            try {
                if (comments.get(i)._id.equals(commentId)) {
                    comments.remove(i);
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the list and the context fields, then redraws every row.
     */
    public void setItems(String groupId, String parentId, String threadId, List<Comment> comments, String boardKey, boolean isAdmin) {

        this.groupId = groupId;
        this.parentId = parentId;
        this.threadId = threadId;
        this.comments = comments;
        this.boardKey = boardKey;
        this.isAdmin = isAdmin;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the group and the list, without posting any change notification.
     */
    public void setItems(String groupId, List<Comment> comments) {

        this.groupId = groupId;
        this.comments = comments;
    }

    /**
     * Returns the first file, in list order, that has a name and counts as a previewable image, or
     * null when none does. A failing entry is printed and skipped.
     */
    private _File findImageFile(List<_File> files) {

        if (files == null || files.isEmpty()) {
            return null;
        }

        for (int i = 0; i < files.size(); i++) {
            try {
                _File f = files.get(i);
                if (!TextUtils.isEmpty(f.name)) {
                    if (isPreviewableImage(f.name, f.thumb_url)) {
                        return f;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Scales the source so its width becomes the orientation's minimum width when the source is
     * narrower than that minimum, and the maximum width otherwise, keeping the aspect ratio.
     * Portrait results taller than the maximum height are resized again to fit that height.
     */
    private FrameLayout.LayoutParams createImageLayoutParams(int srcWidth, int srcHeight) {

        boolean isHorizontal = (srcWidth > srcHeight);
        int maxImgWidth = context.getResources().getDimensionPixelSize(isHorizontal ? R.dimen.reply_hor_max_img_w : R.dimen.reply_ver_max_img_w);
        int minImgWidth = context.getResources().getDimensionPixelSize(isHorizontal ? R.dimen.reply_hor_min_img_w : R.dimen.reply_hor_min_img_h);
        int maxImgHeight = context.getResources().getDimensionPixelSize(R.dimen.reply_ver_max_img_h);
        float percent = 0.0f;
        // percent works out to targetImageWidth / srcWidth. For example, with an 800x400 source
        // and a 240px maximum: widthPercent is 8, realPercent is 30, percent is 0.3, and the
        // result is 240x120.
        float widthPercent = (float)srcWidth / 100.0f;

        float realPercent;
        int targetImageWidth = 0;
        if (widthPercent > 0) {
            targetImageWidth = (srcWidth < minImgWidth) ? minImgWidth : maxImgWidth;
            realPercent = (float)(targetImageWidth / widthPercent);
        }
        else {
            // For a zero width, the scale becomes 0.01. The result is then 0 wide and one
            // hundredth of the source height.
            realPercent = 1;
        }

        percent = (float)realPercent / 100.0f;
        float setWidth = srcWidth * percent;
        float setHeight = srcHeight * percent;

        Point pt;
        // Only portrait or square sources, where width is not greater than height, are capped by
        // height.
        if (!isHorizontal && maxImgHeight < setHeight) {
            pt = ImageUtil.getResizeImage(srcWidth, srcHeight, maxImgHeight);
            return new FrameLayout.LayoutParams(pt.x, pt.y);
        }
        else {
            return new FrameLayout.LayoutParams((int)setWidth, (int)setHeight);
        }
    }

    /**
     * Asks the host to fetch a preview for a comment's link. commentIndex is the adapter position
     * at bind time.
     */
    public interface GetUrlPreviewListener {

        void getUrlPreview(String boardKey, String threadId, String commentId, int commentIndex, String url);
    }

    /**
     * Holds one row's views. Its constructor routes every clickable view's clicks and long clicks
     * to the adapter.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llCommentMain;
        public FrameLayout vCommentProfile;
        public RoundedImageView ivCommentProfile;
        public TextView tvCommnetName;
        public TextView tvCommentDate;
        public LinkEnabledTextView tvComment;
        public FrameLayout vCommentImgContainer;
        public RoundedImageView ivCommnetImage;
        public View vIcon;
        public TextView tvCommentWrite;
        public RecyclerView rcComments;
        public View vLine;
        public LinearLayout llComment;
        public ImageView ivEmoticonBig;
        public View rlUrlPreview = null;
        public ImageView ivUrlPreviewImg;
        public TextView tvUrlPreviewTitle;
        public TextView tvUrlPreviewDesc;
        public TextView tvUrlPreviewSite;
        public FrameLayout lfImgContainer;

        public CommentViewHolder(View itemView) {
            super(itemView);
            llCommentMain = (LinearLayout) itemView.findViewById(R.id.comment_main);
            vCommentProfile = (FrameLayout) itemView.findViewById(R.id.v_comment_profile);
            ivCommentProfile = (RoundedImageView) itemView.findViewById(R.id.comment_thumbnail);
            tvCommnetName = (TextView) itemView.findViewById(R.id.tv_comment_writer);
            tvCommentDate = (TextView) itemView.findViewById(R.id.tv_comment_date);
            tvComment = (LinkEnabledTextView) itemView.findViewById(R.id.tv_comment);
            vCommentImgContainer = (FrameLayout) itemView.findViewById(R.id.v_comment_img_container);
            vIcon = (View) itemView.findViewById(R.id.v_icon);
            ivCommnetImage = (RoundedImageView) itemView.findViewById(R.id.iv_comment_image);
            tvCommentWrite = (TextView) itemView.findViewById(R.id.tv_comment_write);
            tvCommentWrite.setOnClickListener(CommentAdapter.this);
            rcComments = (RecyclerView) itemView.findViewById(R.id.rc_comment);
            vLine = (View) itemView.findViewById(R.id.v_line);
            // Hidden until onBindViewHolder decides whether this row is the last one.
            vLine.setVisibility(View.GONE);
            llComment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            ivEmoticonBig = (ImageView) itemView.findViewById(R.id.iv_emoticon_big);

            vCommentProfile.setOnClickListener(CommentAdapter.this);
            vCommentImgContainer.setOnClickListener(CommentAdapter.this);
            tvCommentWrite.setOnClickListener(CommentAdapter.this);
            llCommentMain.setOnLongClickListener(CommentAdapter.this);
            // Both the text block and the whole row open the options dialog on a long press. Both
            // read the same position tag.
            itemView.setOnLongClickListener(CommentAdapter.this);
            rlUrlPreview = itemView.findViewById(R.id.url_preview);
            // The preview card views are looked up only when the row layout contains the card.
            if (rlUrlPreview != null) {
                ivUrlPreviewImg = (ImageView) rlUrlPreview.findViewById(R.id.iv_url_image);
                tvUrlPreviewTitle = (TextView) rlUrlPreview.findViewById(R.id.tv_url_title);
                tvUrlPreviewDesc = (TextView) rlUrlPreview.findViewById(R.id.tv_url_desc);
                tvUrlPreviewSite = (TextView) rlUrlPreview.findViewById(R.id.tv_url_site_name);
                lfImgContainer = (FrameLayout) rlUrlPreview.findViewById(R.id.v_img_container);
            }
        }
    }
    
}
