/*
 * Shows a list of messages as RecyclerView rows, each with the creator's circular profile picture,
 * name, date, body text and attached images, plus an option menu that appears only on the current
 * user's own messages. A row's images are added one at a time. addImageView inflates a sized frame
 * for one file and hands it to imageLoaderListener, and the loader's completion callback starts
 * the next index until every image is placed. Image frames are fitted to the screen width minus
 * padding, and each Glide override dimension is capped at the device's maximum texture size.
 * Profile and option-menu taps go through the adapter's own onClick, which reads the row position
 * from the profile view's tag, while image taps call listener.showImage directly with the file
 * list and the tapped file's name.
 */
package net.brabevel.oitalk.organization.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.security.MessageDigest;
import java.util.List;

import net.brabevel.common.imageloader.CBImages;
import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Message;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

/**
 * One adapter instance is the click listener for the profile and option-menu views of every row,
 * so onClick tells them apart by view id rather than by listener object.
 */
public class OrganizationMessageDetailAdapter extends RecyclerView.Adapter<OrganizationMessageDetailAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Callbacks to the hosting screen; the adapter only reports taps and leaves the profile, image
     * viewer and menu handling to the implementer.
     */
    public interface OnMessageItemClickListener {
        void onDownloadFile(_File file);

        void onClickOptionMenu();

        void showProfile(String account);

        void showImage(List<_File> images, String selected);
    }

    /**
     * Finds each row's child views once and registers the adapter for the two clickable areas;
     * onBindViewHolder later only changes content, visibility and the position tag.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView createdDateTime;
        public TextView contents;
        public RoundedImageView profilePic;
        public FrameLayout profileLayout;
        public FrameLayout optionMenu;
        public View optionMenuIcon;
        public LinearLayout imageContents;
        public LinearLayout fileContainer;
        public View spacing;

        public ViewHolder(View v) {
            super(v);
            profileLayout = (FrameLayout) v.findViewById(R.id.v_profile);
            profilePic = (RoundedImageView) v.findViewById(R.id.ni_profile_pic);
            userName = (TextView) v.findViewById(R.id.tv_user_name);
            createdDateTime = (TextView) v.findViewById(R.id.tv_created_datetime);
            contents = (TextView) v.findViewById(R.id.tv_contents);
            optionMenu = (FrameLayout) v.findViewById(R.id.btn_option_menu);
            optionMenuIcon = v.findViewById(R.id.iv_option_menu);
            fileContainer = (LinearLayout) v.findViewById(R.id.v_file_container);
            imageContents = (LinearLayout) v.findViewById(R.id.ll_image_contents);
            spacing = v.findViewById(R.id.v_spacing);

            // Listeners are attached once per holder, not per bind, so the row identity must come
            // from the tag written in onBindViewHolder.
            profileLayout.setOnClickListener(OrganizationMessageDetailAdapter.this);
            optionMenu.setOnClickListener(OrganizationMessageDetailAdapter.this);
        }
    }

    private Activity activity;
    private List<Message> messages;
    /**
     * Index 0 holds the display width, the only part used to size image frames.
     */
    private int[] displaySize;
    private OnMessageItemClickListener listener = null;
    /**
     * Upper bound applied separately to each override dimension in the Glide loads below.
     */
    private int maxTextureSize = 0;

    public OrganizationMessageDetailAdapter(Activity activity, List<Message> messages, OnMessageItemClickListener listener) {
        this.activity = activity;
        this.messages = messages;

        // The display size and texture limit are read once here, so later configuration changes
        // are not reflected in image sizing.
        displaySize = DeviceUtil.getDisplaySize(this.activity);
        this.listener = listener;
        this.maxTextureSize = ImageUtil.getMaximumTextureSize();
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; setItems can replace it with another list.
        return messages.size();
    }

    /**
     * Looks the creator's display name up by group and account instead of reading it from the
     * message.
     */
    public String getProfileName(String groupId, String accountId) {
        String name = GroupUserManager.getGroupUserName(groupId, accountId);
        return name;
    }

    public String getProfileThumbUrl(String groupId, String accountId) {
        String thumb_url = GroupUserManager.getGroupUserThumbUrl(groupId, accountId);
        return thumb_url;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // If the item is null the method returns early, so the recycled holder keeps whatever a
        // previous bind put in it.
        Message item = messages.get(position);
        if (item == null || holder == null) {
            return;
        }
        String name = getProfileName(item.group_id, item.creator_id);
        String thumbUrl = getProfileThumbUrl(item.group_id, item.creator_id);
        // The same drawable serves as both placeholder and error image, so a failed load looks
        // like a missing avatar.
        loadCircleProfileImage(thumbUrl, holder.profilePic, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
        holder.userName.setText(name);
        holder.createdDateTime.setText(DateUtil.getDate(activity, item.reg_dt));

        // Empty or null bodies hide the text view so it takes no space in the row.
        if (TextUtils.isEmpty(item.body) == true) {
            holder.contents.setVisibility(View.GONE);
        } else {
            holder.contents.setVisibility(View.VISIBLE);
            holder.contents.setText(item.body);
        }
        // Holders are recycled, so image frames from the previously bound message must be cleared
        // first or they would pile up under the new one.
        holder.imageContents.removeAllViews();

        List<_File> files = item.files;
        if (files == null || files.isEmpty()) {
            holder.fileContainer.setVisibility(View.GONE);
            holder.imageContents.setVisibility(View.GONE);
            holder.spacing.setVisibility(View.GONE);
        } else {
            // The file container and spacing show whenever any file exists, but the image area
            // only when getImages returns at least one entry.
            List<_File> images = item.getImages();
            boolean isShowImages = !images.isEmpty();
            holder.fileContainer.setVisibility(View.VISIBLE);
            holder.imageContents.setVisibility(isShowImages == true ? View.VISIBLE : View.GONE);
            holder.spacing.setVisibility(View.VISIBLE);

            if (isShowImages == true) {
                int size = images == null ? 0 : images.size();
                // The images are chained: index 0 is added first, and each completion reports the
                // next index. For 3 images, onDone(1) adds image 1, onDone(2) adds image 2, and
                // onDone(3) fails the result < size test, so the chain stops. The same callback
                // object is passed again as this.
                addImageView(activity, holder.imageContents, images, 0, listener, imageLoaderListener, new Callbacks.Callback1() {
                    @Override
                    public void onDone(int result) {
                        if (result < size) {
                            addImageView(activity, holder.imageContents, images, result, listener, imageLoaderListener, this);
                        }
                    }
                });
            }
        }

        // The menu is shown only when the creator matches the signed-in account; any other
        // creator, or an empty creator id, hides it.
        holder.optionMenu.setVisibility(isCurrentUser(item.creator_id) == true ? View.VISIBLE : View.GONE);
        // Only the profile view carries the position tag; the option menu view has none, so its
        // clicks resolve to position -1, which its branch never uses.
        holder.profileLayout.setTag(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row correct layout params while
        // leaving attachment to RecyclerView.
        View v = LayoutInflater.from(activity).inflate(R.layout.activity_message_detail_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onClick(View v) {
        // A missing tag or an out-of-range position leaves item null, which stops only the profile
        // branch.
        int position = -1;
        if (v.getTag() == null) {
            position = -1;
        } else {
            position = (int)v.getTag();
        }
        // The message used for profile clicks is read from the tagged row position.
        Message item = (position >= 0 && position < messages.size()) ? messages.get(position) : null;

        int id = v.getId();
        // The profile tap needs a real message for its creator id; the option-menu tap sends no
        // message data at all.
        if (id == R.id.v_profile) {
            if (item == null) {
                return;
            }
            if (this.listener != null) {
                this.listener.showProfile(item.creator_id);
            }
        } else if (id == R.id.btn_option_menu) {
            if (this.listener != null) {
                this.listener.onClickOptionMenu();
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false, so a long press is not consumed and normal handling continues.
        return false;
    }

    /**
     * Only swaps the list reference and does not notify the adapter of the change itself.
     */
    public void setItems(List<Message> items) {
        this.messages = items;
    }


    /**
     * Adds the frame for the image at index and calls cb with index + 1 when that image is
     * finished, or at once when there is nothing to add. A null parent, an empty list or a null
     * entry advances the chain without adding a view, so one bad entry does not stop the images
     * after it.
     */
    private void addImageView(Context context, ViewGroup parent, List<_File> files, int index, OnMessageItemClickListener listener,
                              CBImages.OnImageLoaderListener imageLoaderListener, Callbacks.Callback1 cb) {
        if (parent == null || files == null || files.isEmpty() == true) {
            if (cb != null) {
                cb.onDone(index + 1);
            }
            return;
        }
        _File fileItem = files.get(index);
        if (fileItem == null) {
            if (cb != null) {
                cb.onDone(index + 1);
            }
            return;
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        // Available width is the display width minus 15dp on each side; the top margin uses the
        // same dimension.
        int width = displaySize[0] - (padding * 2);

        int marginTop = context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        // Inflating with no root gives the frame no layout params, so they are created and set
        // explicitly just below.
        final View imageLayout = LayoutInflater.from(context).inflate(R.layout.board_detail_image_view, null);

        final ImageView ivThumb = (ImageView) imageLayout.findViewById(R.id.iv_thumb);
        final ImageView ivImage = (ImageView) imageLayout.findViewById(R.id.imageView);
        final ProgressBar progress = (ProgressBar)imageLayout.findViewById(R.id.detail_progress);

        int realWidth = fileItem.getWidth();
        int realHeight = fileItem.getHeight();
        // The frame size is fixed before loading from the file's stored dimensions, so the row
        // height is already known while the image downloads.
        int[] size = this.computeImageSize(width, realWidth, realHeight);

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(size[0], size[1]);
        imageLayout.setLayoutParams(imageLayoutParams);
        ((LinearLayout.LayoutParams) imageLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) imageLayout.getLayoutParams()).setMargins(0, marginTop, 0, 0);
        ivImage.setAdjustViewBounds(true);

        // The tag holds the file name, which the click handler passes back so the viewer can
        // select that image within the full list.
        imageLayout.setTag(fileItem.name);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showImage(files, (String)imageLayout.getTag());
                }
            }
        });

        // The frame is attached before its load starts, which keeps the images in list order even
        // though they finish at different times.
        parent.addView(imageLayout);

        // Both views start hidden; the loader makes the needed ones visible when it starts.
        ivThumb.setVisibility(View.GONE);
        ivImage.setVisibility(View.GONE);

        // If no loader is given, cb is never called, so no later index is added for this row.
        if (imageLoaderListener != null) {
            // The computed view size becomes the override size for the full image, which is
            // decoded with no rotation.
            imageLoaderListener.onLoadImage(fileItem, ivThumb, ivImage, size, 0, progress, new Callbacks.Callback1() {
                @Override
                public void onDone(int result) {
                    // The loader's result is ignored, so a failed image (-1) still moves the chain
                    // on to the next index.
                    if (cb != null) {
                        cb.onDone(index + 1);
                    }
                }
            });
        }
    }

    /**
     * Unlike addImageView, this adds every file in a single loop without waiting for loads, and
     * calls cb once, after all views are added but before any load has finished.
     */
    private void addFileViews(Context context, ViewGroup parent, List<_File> files, CBImages.OnImageLoaderListener imageLoaderListener,
                              CBImages.OnImageLoaderListener fileLoaderListener, Callbacks.Callback0 cb) {
        if (parent == null || files == null || files.isEmpty() == true) {
            return;
        }

        int padding = activity.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        // Width and margin are read from the activity's resources while the views are inflated
        // from the given context.
        int width = displaySize[0] - (padding * 2);

        int marginTop = activity.getResources().getDimensionPixelSize(R.dimen.dimen_15dp);

        for (final _File fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            final View imageLayout = LayoutInflater.from(context).inflate(R.layout.board_detail_image_view, null);
            final ImageView ivThumb = (ImageView) imageLayout.findViewById(R.id.iv_thumb);
            final ImageView ivImage = (ImageView) imageLayout.findViewById(R.id.imageView);
            final ProgressBar progress = (ProgressBar)imageLayout.findViewById(R.id.detail_progress);

            int realWidth = fileItem.getWidth();
            int realHeight = fileItem.getHeight();
            int[] size = this.computeImageSize(width, realWidth, realHeight);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(size[0], size[1]);
            imageLayout.setLayoutParams(imageLayoutParams);
            ((LinearLayout.LayoutParams) imageLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            ((LinearLayout.LayoutParams) imageLayout.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            ivImage.setAdjustViewBounds(true);

            imageLayout.setTag(fileItem.name);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showImage(files, (String)imageLayout.getTag());
                    }
                }
            });

            parent.addView(imageLayout);
            parent.invalidate();

            // Files with a thumbnail URL go to the image loader with a computed rotation; files
            // without one go to the file loader with rotation 0 and both image views hidden.
            if (TextUtils.isEmpty(fileItem.thumb_url) == false) {
                ivThumb.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.GONE);
                if (imageLoaderListener != null) {
                    imageLoaderListener.onLoadImage(fileItem, ivThumb, ivImage, size, getImageRotation(fileItem), progress, null);
                }
            } else {
                ivThumb.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
                if (fileLoaderListener != null) {
                    fileLoaderListener.onLoadImage(fileItem, ivThumb, ivImage, size, 0, progress, null);
                }
            }
        }

        if (cb != null) {
            cb.onDone();
        }
    }


    /**
     * 이미지뷰의 크기를 결정한다.
     */
    private int[] computeImageSize(int w, int realWidth, int realHeight) {
        int[] size = new int[2];
        // When realWidth equals w the scaling branch runs and gives the original size back
        // unchanged.
        if (w > realWidth) {
            ///사용자가 올린 이미지원본의 크기가 표시매수보다 작다.
            size[0] = realWidth;
            size[1] = realHeight;
            return size;
        }
        // 이미지를 원본비률에 맞게 크기를 변경한다.
        size[0] = w;
        // Float division keeps the ratio, and the cast truncates: w = 1000 and a 3000x1001
        // original give 1001 * 0.3333 = 333.67, stored as 333.
        size[1] = (int)(realHeight * ((float)w / realWidth));
        return size;
    }

    /**
     * Picks the load path by file name: GIFs get a thumbnail first and then the animated image,
     * other files get a single load into the main view. Only the full-size URL is used for the
     * main view in both paths.
     */
    private CBImages.OnImageLoaderListener imageLoaderListener = new CBImages.OnImageLoaderListener() {

        @Override
        public void onLoadImage(_File fileItem, ImageView ivThumb, ImageView ivImage, int[] size, float rotation, ProgressBar progress, Callbacks.Callback1 cb) {
            if (fileItem == null) {
                return;
            }
            String fname = fileItem.name;
            String url = fileItem.url;
            String thumbUrl = fileItem.thumb_url;

            boolean isGifFile = isGifName(fname);
            if (isGifFile == true) {
                loadGifImage(url, thumbUrl, ivThumb, ivImage, size, progress, cb);
            } else {
                loadImageWithProgress(url, ivThumb, ivImage, size, progress, cb);
            }
        }
    };

    /**
     * Shows the progress bar and main view, loads the thumbnail into ivThumb, then requests the
     * GIF into ivImage. cb receives 0 on success and -1 on failure. Each override dimension is
     * capped separately, so a 5000x3000 frame with a 4096 limit becomes 4096x3000 and the aspect
     * ratio is not kept.
     */
    private void loadGifImage(final String url, String thumbUrl, ImageView ivThumb, final ImageView ivImage, final int[] size, final ProgressBar progress, final Callbacks.Callback1 cb) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (ivImage != null) {
            ivImage.setVisibility(View.VISIBLE);
        }

        this.loadImageWithCallback(thumbUrl, ivThumb, new Callbacks.Callback1() {
            @Override
            public void onDone(int request) {
                // The GIF is requested once the thumbnail load finishes, whether it succeeded or
                // failed.
                Glide.with(activity).asGif().load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .override((size[0] > maxTextureSize) ? maxTextureSize : size[0], (size[1] > maxTextureSize) ? maxTextureSize : size[1])
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                if (cb != null) {
                                    cb.onDone(-1);
                                }
                                // Returning false lets Glide go on with its normal handling of the
                                // failed or loaded resource after this listener runs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (progress != null) {
                                    progress.setVisibility(View.GONE);
                                }
                                if (cb != null) {
                                    cb.onDone(0);
                                }
                                return false;
                            }
                        })
                        .into(ivImage);
            }
        });
    }

    // 프로파일화상의 화면표시
    private void loadProfileImage(String imgUrl, RoundedImageView ivProfile) {
        try {
            if (TextUtils.isEmpty(imgUrl) == false) {
                PicassoImageLoader.loadImage(imgUrl, ivProfile, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            } else {
                PicassoImageLoader.loadImage(R.drawable.oitalk_profile_01_install, ivProfile, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 원형프로파일화상의 화면표시
    private void loadCircleProfileImage(String imgUrl, RoundedImageView ivProfile, int loadingImg, int errorImg) {
        try {
            // Exceptions from building or starting the request are printed and swallowed, so a bad
            // avatar never breaks binding of the row.
            if (TextUtils.isEmpty(imgUrl) == false) {
                Glide.with(activity).load(imgUrl).priority(Priority.HIGH).transform(new CropCircleTransformation(activity))
                        .placeholder(loadingImg).error(errorImg).into(ivProfile);
            } else {
                Glide.with(activity).load(loadingImg).priority(Priority.HIGH).transform(new CropCircleTransformation(activity))
                        .into(ivProfile);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the progress bar and target view, loads the full image at the capped frame size
     * without using the memory cache, and hides the progress bar on both outcomes. cb receives 0
     * for success and -1 for failure, which addImageView treats the same way.
     */
    private void loadImageWithProgress(String imgUrl, ImageView thumbView, ImageView imageView, int[] size, ProgressBar progress, Callbacks.Callback1 cb) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        Glide.with(activity).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .override((size[0] > maxTextureSize) ? maxTextureSize : size[0], (size[1] > maxTextureSize) ? maxTextureSize : size[1])
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (cb != null) {
                            cb.onDone(-1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (cb != null) {
                            cb.onDone(0);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * Loads with no override and without skipping the memory cache, so the image is sized by Glide
     * from the target view. It reports 0 or -1 and has no progress bar to manage.
     */
    private void loadImageWithCallback(String imgUrl, ImageView imageView, Callbacks.Callback1 cb) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        Glide.with(activity).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (cb != null) {
                            cb.onDone(-1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (cb != null) {
                            cb.onDone(0);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Applies the rotation transformation at the capped frame size; cb receives no result, so
     * callers cannot tell success from failure.
     */
    private void loadRotatedImage(String imgUrl, ImageView imageView, int[] size, float angle, ProgressBar progress, Callbacks.Callback0 cb) {
        Glide.with(activity).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override((size[0] > maxTextureSize) ? maxTextureSize : size[0], (size[1] > maxTextureSize) ? maxTextureSize : size[1])
                .transform(new RotateTransformation(activity, angle))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (cb != null) {
                            cb.onDone();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (cb != null) {
                            cb.onDone();
                        }
                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * Returns 90 when the full image is portrait but its thumbnail is landscape, for example a
     * 1080x1920 original with a 320x180 thumbnail. Equal or matching orientations give 0, as does
     * a null file.
     */
    private float getImageRotation(_File fileItem) {
        if (fileItem == null) {
            return 0;
        }
        if (fileItem.getWidth() < fileItem.getHeight() && fileItem.getThumbWidth() > fileItem.getThumbHeight()) {
            return 90;
        }
        return 0;
    }

    private boolean isGifName(String fname) {
        return FileUtil.isGifFile(fname);
    }

    /**
     * An empty id returns false at once; any exception from reading or comparing the signed-in
     * account id, such as a null id, is swallowed and also gives false.
     */
    private boolean isCurrentUser(String accountId) {
        boolean result = false;
        if (TextUtils.isEmpty(accountId) == true) {
            return result;
        }

        try {
            if (App.getAccountId().equals(accountId) == true) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Rotates the whole bitmap about its origin by the stored angle, ignoring the requested width
     * and height; the context argument is not kept.
     */
    public class RotateTransformation extends BitmapTransformation {
        private float rotate = 0;

        public RotateTransformation(Context context, float rotate) {
            this.rotate = rotate;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int width, int height) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // For 90 degrees a 400x300 bitmap comes back as 300x400, and the true flag filters the
            // result while it is resampled.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        }
    }
}
