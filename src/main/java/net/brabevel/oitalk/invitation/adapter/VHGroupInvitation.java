/*
 * Binds one group invitation row with the group name, caller name and an image. The agree and
 * delete buttons become onClickAgree and onClickReject calls that carry the row's adapter
 * position. The image is a Glide-loaded thumbnail when the photo has a URL. Otherwise it is a
 * bundled pattern picked by the photo's pattern name through GroupPatternImages.
 */
package net.brabevel.oitalk.invitation.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.Invitation;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.invitation.OnInvitationClickListener;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class VHGroupInvitation extends BaseViewHolder<Invitation, OnInvitationClickListener> {
    private RoundedImageView image;
    private TextView groupName;
    private TextView contents;
    private TextView name;
    private RequestManager requestManager;

    public VHGroupInvitation(View view, OnInvitationClickListener listener, RequestManager manager) {
        super(view, listener);
        this.requestManager = manager;

        image = (RoundedImageView) findViewById(R.id.iv_img);
        groupName = (TextView) findViewById(R.id.tv_group_name);
        contents = (TextView) findViewById(R.id.tv_contents);
        name = (TextView) findViewById(R.id.tv_name);

        // Listeners are attached once per holder and read the position at click time, so they stay
        // correct after the holder is rebound to another row. The position can be
        // RecyclerView.NO_POSITION while the row is being removed.
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onClickAgree(getAbsoluteAdapterPosition());
                }
            }
        });
        findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onClickReject(getAbsoluteAdapterPosition());
                }
            }
        });
    }

    /**
     * With a URL, the default pattern shows while loading and replaces a failed load, and both the
     * original and transformed images are cached on disk. With an empty URL, the image is set at
     * once from the pattern name.
     */
    private void loadPatternImage(String thumbUrl, String patternName, ImageView imageView) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            requestManager.asBitmap().load(thumbUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(GroupPatternImages.getDefPatternResId())
                    .error(GroupPatternImages.getDefPatternResId())
                    .into(imageView);
        } else {
            imageView.setImageResource(GroupPatternImages.getPatternResId(patternName));
        }
    }

    private String resolvePatternName(Photo photo) {
        return photo != null ? photo.getPatternName() : "";
    }

    private String resolveThumbUrl(Photo photo) {
        // A null photo or an empty thumb_url both give an empty string, which sends
        // loadPatternImage to the pattern branch.
        return photo != null && !TextUtils.isEmpty(photo.thumb_url) ? photo.thumb_url : "";
    }

    @Override
    public void onBind(Invitation data, @NonNull List<Object> payloads) {
        this.groupName.setText(data.group_name);
        // A missing caller or caller name shows as blank.
        this.name.setText((data.caller == null || data.caller.name == null) ? "" : data.caller.name);

        loadPatternImage(resolveThumbUrl(data.photo), resolvePatternName(data.photo), image);
    }
}
