/*
 * Shows a list of _Map entries as rows, each with a map image loaded through Glide, an address
 * text and an optional remove button. The adapter holds the list and two settings fixed at
 * construction: the row style and whether rows are removable. Each ViewHolder reads those settings
 * once, when it is created, to arrange its views and wire its click handlers, and bindView fills
 * it for each position. Clicks turn the row's current adapter position back into an item through
 * getItem and pass it to the single OnClickListener, as onClick or onRemove.
 */
package net.brabevel.oitalk.map.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._Map;

public class MapListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater = null;
    private List<_Map> items = null;
    private OnClickListener listener = null;
    private RequestManager requestManager;

    private Context context;

    public final static int VIEW_TYPE_VERT = 0;
    public final static int VIEW_TYPE_HORZ = 1;

    /**
     * Set only by the second constructor. VIEW_TYPE_HORZ gives the small side-by-side row and any
     * other value gives the default stacked row; holders read it only when they are created.
     */
    private int viewType = VIEW_TYPE_VERT;

    /**
     * When true, the remove button is shown and sends onRemove, the image and the address send
     * onClick, and taps elsewhere on the row do nothing. When false, the address and the row as a
     * whole send onClick.
     */
    private boolean removable = false;

    /**
     * Uses the defaults: stacked rows and no remove button.
     */
    public MapListAdapter(Context context, List<_Map> items, RequestManager rm, OnClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.requestManager = rm;
        this.listener = listener;
    }

    public MapListAdapter(Context context
            , List<_Map> items, RequestManager rm, OnClickListener listener
            , int viewType, boolean removable) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.requestManager = rm;
        this.listener = listener;
        this.viewType = viewType;
        this.removable = removable;
    }

    private View inflateView(int layout, ViewGroup root) {
        return inflater.inflate(layout, root, false);
    }

    /**
     * Returns null instead of throwing when pos is out of range or the list is null. For example,
     * pos -1 (RecyclerView.NO_POSITION from getAdapterPosition) gives null, and so does pos equal
     * to the list size.
     */
    public _Map getItem(int pos) {
        _Map v = null;
        if (pos >= 0 && pos <= getItemCount() - 1 && this.items != null) {
            v = this.items.get(pos);
        }
        return v;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Uses the item's own id, so an id follows its item rather than its position. Falls back to
     * the base value when the list is empty or the position has no item.
     */
    @Override
    public long getItemId(int position) {
        if (this.items == null || this.items.isEmpty()) {
            return super.getItemId(position);
        }
        _Map v = getItem(position);
        return v != null ? v.getItemId() : super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        ((ViewHolder)vh).bindView(getItem(position));
    }

    /**
     * Every row uses the same layout whatever the viewType argument is. The row style comes from
     * the adapter's viewType field, which the ViewHolder constructor applies.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_map_view_row, parent, false)
        );
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must notify it or use
     * the overload below with refresh true.
     */
    public void setItems(List<_Map> items) {
        this.items = items;
    }

    /**
     * With refresh true, notifyDataSetChanged rebinds all visible rows; with false this acts like
     * setItems(items).
     */
    public void setItems(List<_Map> items, boolean refresh) {
        this.items = items;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Gets row taps as onClick and remove-button taps as onRemove. The item passed may be null
     * when the tapped row no longer has an adapter position.
     */
    public interface OnClickListener {
        void onClick(_Map item);
        void onRemove(_Map item);
    }

    /**
     * Layout and click wiring are set once per holder, in the constructor, from the adapter's
     * removable and viewType values; both are set only in the adapter constructors.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView  mapView;
        public TextView          tvAddr;
        public FrameLayout       vError;
        public FrameLayout       btnRemove;
        private View rowView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rowView = itemView;
            mapView = itemView.findViewById(R.id.map_view);
            vError = itemView.findViewById(R.id.v_error_container);

            tvAddr = itemView.findViewById(R.id.tv_addr);
            tvAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(getOuter().getItem(getAdapterPosition()));
                    }
                }
            });

            btnRemove = itemView.findViewById(R.id.btn_remove);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && removable) {
                        listener.onRemove(getOuter().getItem(getAdapterPosition()));
                    }
                }
            });

            // Only removable rows make the image send clicks, because in that mode the row-level
            // listener below ignores taps.
            if (removable) {
                mapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(getOuter().getItem(getAdapterPosition()));
                        }
                    }
                });
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !removable) {
                        listener.onClick(getOuter().getItem(getAdapterPosition()));
                    }
                }
            });

            // viewType here is the adapter's field, not an onCreateViewHolder argument;
            // VIEW_TYPE_HORZ selects the small side-by-side layout.
            applySizeLayout(viewType == VIEW_TYPE_HORZ);
        }

        /**
         * Hides the error overlay first, so a reused row does not keep the previous item's error.
         * A null or empty uri clears the image. Otherwise Glide loads a center-cropped bitmap,
         * caching both source and result on disk, and shows the overlay on failure or hides it on
         * success. Both callbacks return false, so Glide still puts the result or its error
         * drawable on the view.
         */
        private void loadImage(String uri, ImageView iv, final FrameLayout errorContainer) {
            try {
                errorContainer.setVisibility(View.GONE);
                if (TextUtils.isEmpty(uri)) {
                    // Clearing the request stops an earlier load for this reused view from writing
                    // its image in later.
                    requestManager.clear(iv);
                    iv.setImageDrawable(null);
                    return;
                }
                requestManager.asBitmap()
                        .load(uri)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (errorContainer != null) {errorContainer.setVisibility(View.VISIBLE);}
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (errorContainer != null) {errorContainer.setVisibility(View.GONE);}
                                return false;
                            }
                        })
                        .into(iv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Converts a dimension resource to whole pixels; a nonzero size gives at least 1.
         */
        private int getDimen(Context ctx, @DimenRes int resId) {
            return ctx.getResources().getDimensionPixelSize(resId);
        }

        private void resetState() {
        }

        /**
         * Small mode puts the image at the left with a fixed width and height, and places the
         * address to its right at the same height in up to three lines. Default mode gives the
         * image width 0, which under ConstraintLayout means it fills its constraints from start to
         * end, and puts the address below it in up to two lines. In both modes the remove button
         * sits right of the address, aligned to its top.
         */
        private void applySizeLayout(boolean isSmall) {
            ViewGroup.LayoutParams params = mapView.getLayoutParams();
            params.width  = isSmall ? getDimen(context, R.dimen.map_small_size_w) : 0;
            params.height = getDimen(context, (isSmall ? R.dimen.map_small_size_h : R.dimen.map_def_size_h));
            mapView.setLayoutParams(params);

            params = tvAddr.getLayoutParams();
            params.height = (getDimen(context, (!isSmall ? R.dimen.map_addr_def_size_h : R.dimen.map_small_size_h)));
            tvAddr.setLayoutParams(params);

            // The cast requires the row layout's root to be a ConstraintLayout. Cloning keeps its
            // existing constraints, so only the connections below change.
            ConstraintLayout cl = (ConstraintLayout) itemView;
            ConstraintSet cssHorz = new ConstraintSet();
            cssHorz.clone(cl);

            cssHorz.connect(R.id.map_view  , ConstraintSet.START , ConstraintSet.PARENT_ID , ConstraintSet.START);
            cssHorz.connect(R.id.map_view  , ConstraintSet.TOP   , ConstraintSet.PARENT_ID , ConstraintSet.TOP);
            if (isSmall) {
                cssHorz.connect(R.id.map_view  , ConstraintSet.BOTTOM   , ConstraintSet.PARENT_ID , ConstraintSet.BOTTOM);
                cssHorz.connect(R.id.map_view  , ConstraintSet.END    , R.id.tv_addr , ConstraintSet.START);

                cssHorz.connect(R.id.tv_addr   , ConstraintSet.START  , R.id.map_view , ConstraintSet.END);
                cssHorz.connect(R.id.tv_addr   , ConstraintSet.END    , R.id.btn_remove  , ConstraintSet.START);
                cssHorz.connect(R.id.tv_addr   , ConstraintSet.TOP    , R.id.map_view , ConstraintSet.TOP);
                cssHorz.connect(R.id.tv_addr   , ConstraintSet.BOTTOM , R.id.map_view , ConstraintSet.BOTTOM);

                cssHorz.connect(R.id.btn_remove   , ConstraintSet.TOP  , R.id.tv_addr   , ConstraintSet.TOP);
                cssHorz.connect(R.id.btn_remove   , ConstraintSet.START, R.id.tv_addr , ConstraintSet.END);
                cssHorz.connect(R.id.btn_remove   , ConstraintSet.END  , ConstraintSet.PARENT_ID, ConstraintSet.END);

                tvAddr.setSingleLine(false);
                tvAddr.setMaxLines(3);
            } else {
                cssHorz.connect(R.id.map_view   , ConstraintSet.BOTTOM    , R.id.tv_addr         , ConstraintSet.TOP);
                cssHorz.connect(R.id.map_view   , ConstraintSet.END       , ConstraintSet.PARENT_ID   , ConstraintSet.END);

                cssHorz.connect(R.id.tv_addr    , ConstraintSet.START , ConstraintSet.PARENT_ID , ConstraintSet.START);
                cssHorz.connect(R.id.tv_addr    , ConstraintSet.END   , R.id.btn_remove  , ConstraintSet.START);
                cssHorz.connect(R.id.tv_addr    , ConstraintSet.TOP   , R.id.map_view  , ConstraintSet.BOTTOM);
                cssHorz.connect(R.id.tv_addr    , ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID   , ConstraintSet.BOTTOM);

                cssHorz.connect(R.id.btn_remove   , ConstraintSet.TOP  , R.id.tv_addr   , ConstraintSet.TOP);
                cssHorz.connect(R.id.btn_remove   , ConstraintSet.START, R.id.tv_addr , ConstraintSet.END);
                cssHorz.connect(R.id.btn_remove   , ConstraintSet.END  , ConstraintSet.PARENT_ID, ConstraintSet.END);

                tvAddr.setSingleLine(false);
                tvAddr.setMaxLines(2);
            }
            tvAddr.setEllipsize(TextUtils.TruncateAt.END);

            // Applies the cloned constraints plus these changes to the row.
            cssHorz.applyTo(cl);
        }

        /**
         * Sets the remove button's visibility on every bind because holders are reused. item must
         * be non-null, since its fields are read directly.
         */
        public void bindView(_Map item) {
            // The tag lets code holding only the row view reach this holder.
            rowView.setTag(this);
            btnRemove.setVisibility(removable ? View.VISIBLE : View.GONE);
            loadImage(item.static_url, mapView, vError);
            resetState();
            tvAddr.setText(item.getAddress());
        }

        /**
         * Gives the anonymous click listeners the adapter, whose getItem maps this holder's
         * position back to an item.
         */
        final MapListAdapter getOuter() { return MapListAdapter.this; }
    }
}
