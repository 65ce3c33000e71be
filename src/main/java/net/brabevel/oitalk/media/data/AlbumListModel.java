/*
 * Holds the state of the album list screen: the buckets reported by MediaStoreUtil behind a
 * leading "all" entry, plus thumbnail paths keyed by origId. init reads options from the Intent
 * and clears the Buckets cache so grid screens opened later reload it. loadMediaList fills items
 * through a callback, and loadThumbPaths then looks up every thumbnail in one query.
 * loadThumbPaths and uninit both lock on the model, so the background work sees either live
 * collections or the nulls uninit leaves.
 */
package net.brabevel.oitalk.media.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.media.Buckets;
import net.brabevel.oitalk.media.MediaStoreUtil;

/**
 *
 * 相册列表
 */
public class AlbumListModel {

    private String groupId;
    private String roomId;
    private String callId;
    private int accessType;
    private int mediaType;
    private boolean collagePhotosEnable;
    private boolean bomb;
    private boolean multiSelect;
    private int maxNum;
    private String[] mimeTypes;
    /**
     * After loading, index 0 is the "all" entry and the rest follow Bucket's natural ordering.
     */
    private List<MediaStoreUtil.Bucket> items;
    private Map<Long, String> thumbPaths;
    private OnAlbumListModelEventListener listener;
    private Context context;

    public AlbumListModel(Context context, OnAlbumListModelEventListener listener) {
        this.groupId = "";
        this.roomId = "";
        this.callId = "";
        this.accessType = 0;
        this.mediaType = 0;
        this.maxNum = 0;
        this.items = new ArrayList<MediaStoreUtil.Bucket>();
        this.thumbPaths = new HashMap<Long, String>();
        this.listener = null;
        this.context = null;
        this.context = context;
        this.listener = listener;
    }

    private int readIntExtra(Intent intent, String name, int defaultValue) {
        return intent.getIntExtra(name, defaultValue);
    }

    private String readStringExtra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return isEmpty(value) ? "" : value;
    }

    private boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public int getAccessType() {
        return this.accessType;
    }

    public String getCallId() {
        return this.callId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public MediaStoreUtil.Bucket getItem(int index) {
        int count = (this.items != null ? this.items.size() : 0);
        // Pre-decrementing turns size into the last valid index: size 3 accepts 0..2 and index 3
        // gives null; null items yields -1, so every index is rejected.
        if (index >= 0 && index <= --count) {
            return this.items.get(index);
        } else {
            return null;
        }
    }

    public List<MediaStoreUtil.Bucket> getItems() {
        return this.items;
    }

    public int getMaxNum() {
        return this.maxNum;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public String[] getMimeTypes() {
        return this.mimeTypes;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public Map<Long, String> getThumbPaths() {
        return this.thumbPaths;
    }

    public void init(Intent intent) {
        this.groupId = readStringExtra(intent, "group_id");
        this.roomId = readStringExtra(intent, "room_id");
        this.callId = readStringExtra(intent, "call_id");
        this.accessType = readIntExtra(intent, "access_type", 0);
        this.mediaType = readIntExtra(intent, "media_type", 0);
        this.collagePhotosEnable = intent.getBooleanExtra("is_collage_photos_enable", false);
        this.bomb = intent.getBooleanExtra("bomb", false);
        this.multiSelect = intent.getBooleanExtra("multi_select", true);
        this.maxNum = intent.getIntExtra("max_num", 0);
        // This is the standard Intent.EXTRA_MIME_TYPES key; a missing extra leaves mimeTypes null.
        this.mimeTypes = intent.getStringArrayExtra("android.intent.extra.MIME_TYPES");
        // Emptying the shared cache means grid models opened afterwards must call loadImageList
        // before their items appear.
        Buckets.clear();
        if (this.listener != null) {
            this.listener.onInitDone();
        }
    }

    public boolean isBomb() {
        return this.bomb;
    }

    public boolean isCollagePhotosEnable() { return this.collagePhotosEnable; }

    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    public void loadMediaList() {
        MediaStoreUtil.getBucketList(this.context, getMediaType(), this.mimeTypes, new Callbacks.Callback3() {
            public void onDone(int code, Object data, Object mediaType) {
                // The third callback argument carries the media type as an Integer.
                List<MediaStoreUtil.Bucket> list = (List) data;
                int i;
                if (list != null && list.size() > 0) {
                    MediaStoreUtil.Bucket item = null;
                    for (i = 0; i < list.size(); ++i) {
                        MediaStoreUtil.Bucket bucket = list.get(i);
                        if (bucket != null) {
                            // Built only from a non-null first element: it takes the empty id,
                            // which makes AlbumGridModel.getItems read Buckets.getAll, the
                            // localized label, and that bucket's date, data and origId as its
                            // cover.
                            if (i == 0) {
                                item = new MediaStoreUtil.Bucket("",
                                        AlbumListModel.this.context.getString(R.string.label_all_view),
                                        bucket.dateTime, bucket.data,
                                        bucket.origId, ((Integer) mediaType).intValue());
                            }
                            // Appends to whatever items already holds rather than replacing it.
                            AlbumListModel.this.items.add(bucket);
                        }
                    }
                    // Sorting before the insert below keeps the "all" entry first; it relies on
                    // Bucket's own compareTo.
                    Collections.sort(AlbumListModel.this.items);
                    AlbumListModel.this.items.add(0, item);
                }
                // Called even for a null or empty list, so the listener always hears that loading
                // ended.
                if (AlbumListModel.this.listener != null) {
                    AlbumListModel.this.listener.onLoadDone();
                }
            }
        });
    }

    public void loadThumbPaths() {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                List<String> origIds = new ArrayList<String>();
                Context ctx;
                int type;
                // Ids are copied under the lock and the query runs outside it, so uninit is not
                // blocked during the MediaStore lookup.
                synchronized (AlbumListModel.this) {
                    // Null here means uninit already ran; the runnable returns without a callback.
                    if (items == null) {
                        return;
                    }
                    for (MediaStoreUtil.Bucket bucket : items) {
                        origIds.add(Long.toString(bucket.origId));
                    }
                    ctx = AlbumListModel.this.context;
                    type = AlbumListModel.this.getMediaType();
                }
                // All ids go in a single call, unlike AlbumGridModel's batches of about 500.
                Map<Long, String> paths = MediaStoreUtil.getThumbPaths(ctx, origIds, type);
                OnAlbumListModelEventListener l;
                synchronized (AlbumListModel.this) {
                    // uninit may have run during the query, in which case the results are
                    // discarded silently.
                    if (AlbumListModel.this.thumbPaths == null) {
                        return;
                    }
                    AlbumListModel.this.thumbPaths.putAll(paths);
                    // The listener is captured under the lock but invoked outside it.
                    l = AlbumListModel.this.listener;
                }
                if (l != null) {
                    l.onThumbPathsDone();
                }
            }
        });
    }

    /**
     * Shares the model's lock with loadThumbPaths, so nulling the collections cannot interleave
     * with its two guarded blocks.
     */
    public synchronized void uninit() {
        if(items != null){
            items.clear();
        }
        items = null;
        if(thumbPaths != null){
            thumbPaths.clear();
        }
        thumbPaths = null;
        this.listener = null;
        context = null;
    }

    /**
     * onInitDone comes from init, onLoadDone from the bucket-list callback, and onThumbPathsDone
     * from the background runnable.
     */
    public interface OnAlbumListModelEventListener {
        void onInitDone();
        void onLoadDone();
        void onThumbPathsDone();
    }
}
