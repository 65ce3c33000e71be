/*
 * Binds one row of a sectioned list: an optional label, a one-line preview of the row's Notice or
 * Timeline, and a count. The preview is the content body when there is one, otherwise a summary of
 * the attached file kinds, and a secured notice replaces both with a fixed message and lock icon.
 * An object of any other type leaves content and files null, so the preview falls back to the
 * upload message alone. Tapping the row passes its adapter position to the listener.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Content;
import net.brabevel.oitalk.api.model.Notice;
import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._File;

public class VHArticleSection extends BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener> {
    private TextView tvType;
    private TextView tvContent;
    private TextView tvNum;

    public VHArticleSection(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        tvType = (TextView) itemView.findViewById(R.id.tv_type);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        tvNum = (TextView) itemView.findViewById(R.id.tv_num);

        itemView.setOnClickListener(v -> onContainerClick(v));
    }

    /**
     * Sorts each non-null file into a kind: one with a thumbnail is a video if isVideo() says so
     * and a picture otherwise, and one without a thumbnail is a video if isVideoType() says so and
     * a plain file otherwise. The kinds are joined with commas in the fixed order picture, video,
     * file, so one document plus two images gives the picture label, a comma, then the file label.
     */
    private String getFileTypeLabel(List<_File> files) {
        boolean hasImg = false;
        boolean hasVideo = false;
        boolean hasFile = false;
        if (files != null && !files.isEmpty()) {
            for (_File item : files) {
                if (item == null) {
                    continue;
                }
                if (!Utils.isEmpty(item.thumb_url)) {
                    if (item.isVideo()) {
                        hasVideo = true;
                    } else {
                        hasImg = true;
                    }
                } else if (item.isVideoType()) {
                    hasVideo = true;
                } else {
                    hasFile = true;
                }
            }
        }
        StringBuilder label = new StringBuilder();
        if (hasImg) {
            label.append(getString(R.string.label_picture));
        }
        if (hasVideo) {
            if (label.length() > 0) {
                label.append(",");
            }
            label.append(getString(R.string.label_video));
        }
        if (hasFile) {
            if (label.length() > 0) {
                label.append(",");
            }
            label.append(getString(R.string.label_file));
        }
        // The upload message is appended even when no kind was found, so a null or empty list
        // yields that message by itself.
        label.append(getString(R.string.msg_file_uploaded));
        return label.toString();
    }

    private void onContainerClick(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(SectionedRecyclerViewAdapter.Section item, @NonNull List<Object> payloads) {
        // A recycled holder may still show old text, a lock icon or a count, so every view is
        // cleared here.
        if (item.getObj() == null) {
            tvType.setVisibility(View.GONE);
            tvContent.setText("");
            tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvNum.setText("");
        } else {
            Notice notice = null;
            Timeline timeline = null;
            Content content = null;
            List<_File> files = null;
            if (item.getObj() instanceof Notice) {
                notice = (Notice) item.getObj();
                content = notice.content;
                files = notice.files;
            } else if (item.getObj() instanceof Timeline) {
                timeline = (Timeline) item.getObj();
                content = timeline.content;
                files = timeline.files;
            }

            tvType.setVisibility(Utils.isEmpty(item.getLabel()) ? View.GONE : View.VISIBLE);
            tvType.setText(item.getLabel());
            // Only notices carry the security check; a timeline always shows its body or file
            // summary.
            if (notice != null && notice.sec != null && !Utils.isEmpty(notice.sec.type)) {
                tvContent.setText(getString(R.string.msg_sec_contents));
                tvContent.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.icon_security), null, null, null);
            } else {
                tvContent.setText(content != null && !Utils.isEmpty(content.body) ? content.body : getFileTypeLabel(files));
                tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The value is truncated to an int, and a count of zero or less shows as blank, so 3
            // shows "3" and 0 shows nothing.
            int num = (int) item.getValue();
            tvNum.setText(num > 0 ? Integer.toString(num) : "");
        }
    }
}
