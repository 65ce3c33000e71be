/*
 * Binds one post row of a group news list: author avatar and name, a preview text or a security
 * notice, a post-type icon, a registration time, a reply count and a thumbnail of the first
 * attached file. Author details come from the local group user database on each bind and fall back
 * to the creator fields on the post. Unread posts mark the row as selected. Every image load
 * clones the Glide request given to the constructor, so per-load options stay off the shared
 * request.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Article;
import net.brabevel.oitalk.api.model.ArticleType;
import net.brabevel.oitalk.api.model.Board;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.emoticon.Emoticons;

public class VHGroupNews extends BaseViewHolder<Board, OnRecyclerItemClickListener> {
    private RoundedImageView ivProfile;
    private View vIcon;
    private TextView tvName;
    private LinkEnabledTextViewV2 tvContent;
    private TextView tvRegDate;
    private TextView tvReplyNum;
    private FrameLayout vThumbContainer;
    private RoundedImageView ivThumb;
    private View iconClip;

    public VHGroupNews(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);

        ivProfile = (RoundedImageView) findViewById(R.id.iv_profile);
        vIcon = findViewById(R.id.v_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvContent = (LinkEnabledTextViewV2) findViewById(R.id.tv_content);
        // The party-name view is cleared once here and is never set again during binding.
        TextView tvPartyName = (TextView) findViewById(R.id.tv_party_name);
        tvPartyName.setText("");
        tvRegDate = (TextView) findViewById(R.id.tv_reg_dt);
        tvReplyNum = (TextView) findViewById(R.id.tv_reply_num);
        vThumbContainer = (FrameLayout) findViewById(R.id.v_thumb_container);
        ivThumb = (RoundedImageView) findViewById(R.id.iv_thumb);
        iconClip = findViewById(R.id.icon_clip);
        // Assigns the field inherited from the base holder; loadThumb and drawProfile depend on it
        // being set.
        this.glideRequest = glideRequest;

        itemView.setOnClickListener(v -> onContainerClick(v));
    }

    private void loadThumb(ImageView imageView, String url) {
        // An empty URL clears the view so a recycled row does not keep the previous post's
        // thumbnail.
        if (Utils.isEmpty(url)) {
            imageView.setImageDrawable(null);
        } else {
            glideRequest.clone().load(url).into(imageView);
        }
    }

    /**
     * Maps the post type to an icon; types other than N, S and T give 0, which clears the icon.
     */
    private int getBoardIconRes(String type) {
        ArticleType._Value activeType = Article.getTypeValue(type);
        if (activeType.equals(ArticleType._Value.N)) {
            return R.drawable.icon_works_notice;
        } else if (activeType.equals(ArticleType._Value.S)) {
            return R.drawable.icon_works_schedule;
        } else if (activeType.equals(ArticleType._Value.T)) {
            return R.drawable.icon_works_timeline;
        } else {
            return 0;
        }
    }

    private _File getFirstFile(List<_File> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }

        return files.get(0);
    }

    private void drawProfile(ImageView target, String url) {
        // The same themed avatar resource is used as placeholder, as error image and as the source
        // itself when the URL is empty.
        glideRequest.clone()
                .placeholder(getResourceIdFromAttr(R.attr.profile_01_intall_small))
                .error(getResourceIdFromAttr(R.attr.profile_01_intall_small))
                .load(Utils.isEmpty(url) ? getResourceIdFromAttr(R.attr.profile_01_intall_small) : url)
                .into(target);
    }

    /**
     * The local user's name is used only when that user also has a thumbnail URL; a user without
     * one falls back to the post's creator name.
     */
    private String getDisplayName(GroupUser groupUser, String fallback) {
        if (groupUser != null && !Utils.isEmpty(groupUser.getThumbUrl())) {
            return groupUser.getName();
        }

        return fallback;
    }

    private String getProfileThumbUrl(GroupUser groupUser, String fallback) {
        if (groupUser != null && !Utils.isEmpty(groupUser.getThumbUrl())) {
            return groupUser.getThumbUrl();
        }

        return fallback;
    }

    /**
     * Builds a date pattern from the post's time in local time: same day gives "aa h:mm", another
     * day this year adds month and day, and another year also adds the year first. The localized
     * labels are placed after each field, so a post from last year gets year, month, day, then the
     * time.
     */
    private String formatRegDate(String regDt) {
        if (Utils.isEmpty(regDt)) {
            return "";
        }

        Date date = DateUtil.formattedStrToDate(DateUtil.convertUTCToLocalTime(regDt));
        Date currentDt = DateUtil.getCurrentTimeToDate();
        // A nonzero day comparison means the post is not from today, which selects the longer
        // pattern.
        boolean isDifferentDate = DateUtil.compareToDate(currentDt, date) != 0;
        boolean isCurrYear = DateUtil.compareToYear(currentDt, date) == 0;
        StringBuilder formatTimeline = new StringBuilder();
        if (isDifferentDate) {
            if (!isCurrYear) {
                formatTimeline.append("yyyy").append(getString(R.string.label_year)).append(" ");
            }

            formatTimeline.append("M").append(getString(R.string.label_month)).append(" ")
                    .append("d").append(getString(R.string.label_day)).append(" ");
        }

        formatTimeline.append("aa").append(" ")
                .append("h").append(":").append("mm");
        return DateUtil.formattedDateToStr(date, formatTimeline.toString());
    }

    private GroupUser getGroupUser(String groupId, String accId) {
        return GroupUserDB.getInstance().findByAccId(groupId, accId);
    }

    private void onContainerClick(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(Board item, @NonNull List<Object> payloads) {
        // The lookup may return null, and both name and avatar then use the post's creator fields.
        GroupUser groupUser = getGroupUser(item.group_id, item.creator_id);
        boolean isSec = item.sec != null && !Utils.isEmpty(item.sec.type);
        // The selected state marks unread posts so the layout can style them.
        itemView.setSelected(!item.read);
        drawProfile(ivProfile, getProfileThumbUrl(groupUser, item.getCreatorPhotoThumbUrl()));
        tvName.setText(getDisplayName(groupUser, item.getCreatorName()));
        if (isSec) {
            tvContent.setText(getString(R.string.msg_sec_contents));
        } else {
            // A null content gives an empty preview; extended emoticon tags are removed before
            // links are collected.
            String content = Emoticons.removeExtendTags(item.content != null ? item.content.getShortBody() : "");
            tvContent.gatherLinksForText(content);
        }

        // A non-secure row sets a null drawable, which clears any lock icon a recycled row still
        // shows.
        tvContent.setCompoundDrawablesWithIntrinsicBounds(isSec ? ContextCompat.getDrawable(getContext(), R.drawable.icon_security) : null, null, null, null);
        // Types other than N, S and T map to 0, which removes the background icon.
        vIcon.setBackgroundResource(getBoardIconRes(item.board_type));
        tvRegDate.setText(formatRegDate(item.reg_dt));
        if (item.num_reply > 0) {
            tvReplyNum.setVisibility(View.VISIBLE);
            tvReplyNum.setText(Integer.toString(item.num_reply));
        } else {
            tvReplyNum.setVisibility(View.GONE);
        }

        // The video overlay is cleared and the container hidden first, so a recycled row shows
        // nothing from its previous post.
        vThumbContainer.setForeground(null);
        vThumbContainer.setVisibility(View.GONE);
        _File thumbFile = getFirstFile(item.files);
        // Secured posts never show a thumbnail, even when they have files.
        if (!isSec && thumbFile != null) {
            vThumbContainer.setVisibility(View.VISIBLE);
            iconClip.setVisibility(View.GONE);
            vThumbContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
            // Images and videos show their thumbnail, with a video overlay on videos; any other
            // file shows a clip icon on a blue background.
            if (thumbFile.isImage() || thumbFile.isVideo()) {
                ivThumb.setVisibility(View.VISIBLE);
                loadThumb(ivThumb, thumbFile.thumb_url);
                if (thumbFile.isVideo()) {
                    vThumbContainer.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.video_cover_s));
                }
            } else {
                vThumbContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_blue_300));
                ivThumb.setVisibility(View.GONE);
                iconClip.setVisibility(View.VISIBLE);
            }
        }
    }
}
