/*
 * Binds a board entry to a row that shows a thumbnail, a name and a description, and reports a tap
 * on the row to the listener as an adapter position. An empty board id marks the group's public
 * timeline. That row gets a fixed name label, a description built from the group's name in
 * GroupDB, and the fixed board icon. Thumbnails are loaded through the holder's own copy of the
 * Glide request it was given; with no request, no image is loaded.
 */
package net.brabevel.oitalk.group.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.BoardItem;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.group.model.BoardData;

public class VHTimelineBoard extends BaseViewHolder<BoardItem, OnRecyclerItemClickListener> {
    private ImageView thumbView;
    private TextView nameView;
    private TextView descView;

    public VHTimelineBoard(View itemView, OnRecyclerItemClickListener itemListener, GlideRequest<Drawable> glideRequest) {
        super(itemView, itemListener);
        this.thumbView = (ImageView)itemView.findViewById(R.id.iv_icon);
        this.nameView = (TextView)itemView.findViewById(R.id.tv_name);
        this.descView = (TextView)itemView.findViewById(R.id.tv_desc);
        if (glideRequest != null) {
            // Cloning keeps the placeholder, error and load settings made in loadThumbnail off the
            // request object the caller passed in.
            this.glideRequest = glideRequest.clone();
        }
        itemView.setOnClickListener(v -> onRootClick(v));
    }

    @Override
    public void onBind(BoardItem item, @NonNull List<Object> payloads) {
        loadThumbnail(item._id, item.photo);
        nameView.setText(getName(item._id, item.name));
        String desc = buildDescription(item.group_id, item._id, item.desc);
        // A null or empty description becomes "" and hides the view, so the row collapses to the
        // name alone.
        descView.setVisibility(Utils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        descView.setText(desc);
    }

    private void loadThumbnail(String boardId, Photo photo) {
        if (thumbView == null || glideRequest == null)
            return;
        RequestBuilder<Drawable> builder;
        // A photo with a thumb_url loads remotely, with the added-board drawable as placeholder
        // and error image. Otherwise a local drawable is used: the fixed icon for the public
        // timeline or a board BoardData reports as all-public, and the added icon for every other
        // board.
        if (photo != null && !Utils.isEmpty(photo.thumb_url)) {
            builder = glideRequest.load(photo.getThumbUrl())
                    .placeholder(R.drawable.img_added_board)
                    .error(R.drawable.img_added_board);
        } else {
            int resId = Utils.isEmpty(boardId) || BoardData.getInstance().isAllPublic(boardId)
                    ? R.drawable.img_fixed_board
                    : R.drawable.img_added_board;
            builder = glideRequest.load(resId);
        }
        builder.into(thumbView);
    }

    /**
     * An empty board id always shows the public timeline label, whatever name the item carries; a
     * null name becomes "".
     */
    private String getName(String boardId, String name) {
        if (Utils.isEmpty(boardId))
            return getString(R.string.label_public_timeline);
        return name == null ? "" : name;
    }

    private String buildDescription(String groupId, String boardId, String desc) {
        if (Utils.isEmpty(boardId)) {
            // The group may be missing from GroupDB, in which case the template is formatted with
            // "" in place of the group name.
            Group group = GroupDB.getInstance().get(groupId);
            return String.format(getString(R.string.label_public_timeline_desc),
                    group != null ? group.name : "");
        }
        return desc == null ? "" : desc;
    }

    private void onRootClick(View v) {
        if (getListener() != null) {
            // The position is read when the tap happens, so it tracks moves since binding;
            // RecyclerView returns NO_POSITION (-1) for a holder that is no longer bound.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }
}
