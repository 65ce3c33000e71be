/*
 * Holds the state of a grid screen showing the media of one bucket, or of every bucket when the
 * bucket id is empty. init copies options from the launching Intent and signals onInintDone.
 * loadImageList then queries MediaStoreUtil inside a runnable handed to
 * ThreadUtil.runOnBackgroundThread, stores the result in the shared Buckets cache and signals
 * onLoadDone. loadThumbPaths reads those cached items back and fills thumbPaths in batches before
 * onThumbPathsDone. Collage choices are persisted through PreferenceUtil, and uninit drops
 * context, listener and the thumbnail map.
 */
package net.brabevel.oitalk.media.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.media.Buckets;
import net.brabevel.oitalk.media.MediaStoreUtil;

/**
 * 相册网格数据模型
 */
public class AlbumGridModel {

    private int accessType;
    private String bucketId;
    private String bucketName;
    private String callId;
    private String groupId;
    private int mediaType;
    private String roomId;

    private boolean attachLargeFile;
    private boolean collagePhotosEnable;
    /**
     * Overwritten by init only when collage is enabled; isDoNotRequest reads the preference
     * instead of this field.
     */
    private boolean doNotRequest;
    private boolean bomb;
    private boolean multiSelect;
    private int maxNum;
    private String[] mimeTypes;
    /**
     * Maps origId to a thumbnail path; loadThumbPaths fills it, and uninit sets it to null.
     */
    private Map<Long, String> thumbPaths;

    private Context context;
    private OnAlbumGridModelEventListener listener;

    public AlbumGridModel(Context context, OnAlbumGridModelEventListener listener) {
        this.groupId = "";
        this.roomId = "";
        this.callId = "";
        this.bucketName = "";
        this.bucketId = "";
        this.accessType = 0;
        this.mediaType = 0;
        this.attachLargeFile = false;
        this.collagePhotosEnable = false;
        this.doNotRequest = true;
        this.bomb = false;
        this.multiSelect = true;
        this.maxNum = 0;
        this.thumbPaths = new HashMap<Long, String>();
        this.context = null;
        this.listener = null;
        this.context = context;
        this.listener = listener;
    }

    private int readIntExtra(Intent intent, String name, int defaultValue) {
        return intent.getIntExtra(name, defaultValue);
    }

    private String readStringExtra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        // Missing or empty extras become "", so the string fields are never null after init.
        return isEmpty(value) ? "" : value;
    }

    private boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public int getAccessType() {
        return this.accessType;
    }

    public String getBucketId() {
        return this.bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public String getCallId() {
        return this.callId;
    }

    /**
     * Each entry in list is a position in getItems(), cast to MediaInfo to read its path. Null or
     * empty input, or no cached items, returns null. Any exception is printed, and the paths
     * gathered so far are returned: for positions [0, 5] with four items, index 5 throws and only
     * item 0's path comes back.
     */
    public List<String> getCheckedFilePaths(List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        try {
            List<MediaStoreUtil.Bucket> items = getItems();
            if (items == null || items.isEmpty()) {
                return null;
            }
            for (int i = 0; i < list.size(); ++i) {
                MediaStoreUtil.MediaInfo item = (MediaStoreUtil.MediaInfo) items.get(list.get(i).intValue());
                if (item != null) {
                    paths.add(item.path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public List<MediaStoreUtil.Bucket> getItems() {
        // An empty bucket id selects the combined list, which is null if never cached; otherwise
        // Buckets.get returns a sorted copy, which is empty if that id was never stored.
        if (isEmpty(getBucketId())) {
            return Buckets.getAll();
        }
        return Buckets.get(getBucketId());
    }

    public int getMaxNum() {
        // Single-select caps the count at 1 whatever max_num says; for example, multi_select false
        // with max_num 9 gives 1.
        return (this.multiSelect ? this.maxNum : 1);
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public Map<Long, String> getThumbPaths() {
        return this.thumbPaths;
    }

    public long getUploadFileSizeLimit() {
        return Consts.getUploadFileSizeLimit(getGroupId());
    }

    public void init(Intent intent) {
        this.groupId = readStringExtra(intent, "group_id");
        this.roomId = readStringExtra(intent, "room_id");
        this.callId = readStringExtra(intent, "call_id");
        this.bucketName = readStringExtra(intent, "bucket_name");
        this.bucketId = readStringExtra(intent, "bucket_id");
        this.accessType = readIntExtra(intent, "access_type", 0);
        this.mediaType = readIntExtra(intent, "media_type", 0);
        this.bomb = intent.getBooleanExtra("bomb", false);
        this.collagePhotosEnable = intent.getBooleanExtra("is_collage_photos_enable", false);
        this.multiSelect = intent.getBooleanExtra("multi_select", true);
        this.maxNum = intent.getIntExtra("max_num", 0);
        // Android returns null here when the extra is absent, and that null is passed on to
        // MediaStoreUtil.getBuckets.
        this.mimeTypes = intent.getStringArrayExtra("mime_types");
        if (this.collagePhotosEnable) {
            // With collage enabled, the field starts from the stored collage-checked preference.
            this.doNotRequest = isCollagePhotosChecked();
        }
        if (this.listener != null) {
            // Fires synchronously on the thread that called init.
            this.listener.onInintDone();
        }
    }

    public boolean isAttachLargeFile() {
        return this.attachLargeFile;
    }

    public boolean isB2C() {
        // True for an empty group id or for that single fixed id.
        return (isEmpty(this.groupId) || this.groupId.equals("000000010000010001000000"));
    }

    public boolean isBomb() {
        return this.bomb;
    }

    public boolean isCollagePhotos() {
        return (isCollagePhotosEnable() && isCollagePhotosChecked());
    }

    public boolean isCollagePhotosChecked() {
        return PreferenceUtil.getInstance(this.context).isCollagePhotosChecked();
    }

    public boolean isCollagePhotosEnable() {
        return this.collagePhotosEnable;
    }

    public boolean isDoNotRequest() {
        // When bomb is set, the stored preference is ignored and the result is true.
        return (this.bomb ? true : PreferenceUtil.getInstance(this.context).isCollagePhotosDoNotRequest());
    }

    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    public void loadImageList() {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                String bucketId = AlbumGridModel.this.getBucketId();
                // The id is read once and the result is cached under it, so later getItems calls
                // read the same entry; an empty result is not cached at all.
                Buckets.put(bucketId, MediaStoreUtil.getBuckets(AlbumGridModel.this.context, bucketId, AlbumGridModel.this.getMediaType(), AlbumGridModel.this.mimeTypes));
                if (AlbumGridModel.this.listener != null) {
                    AlbumGridModel.this.listener.onLoadDone();
                }
            }
        });
    }

    public void loadThumbPaths() {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                List<MediaStoreUtil.Bucket> items = AlbumGridModel.this.getItems();
                if (items != null && !items.isEmpty()) {
                    List<String> origIds = new ArrayList<String>();
                    int count = items.size();
                    for (int i = 0; i < count; ++i) {
                        origIds.add(Long.toString(items.get(i).origId));
                        // Flushes at each nonzero multiple of 500 and at the last index. For 1200
                        // items, batches hold ids 0..500 (501 ids), 501..1000 (500 ids) and
                        // 1001..1199 (199 ids).
                        if (((i > 0) && (i % 500 == 0)) || (i == count - 1)) {
                            Map<Long, String> paths = AlbumGridModel.this.thumbPaths;
                            Context ctx = AlbumGridModel.this.context;
                            // If uninit ran meanwhile, the runnable returns without calling
                            // onThumbPathsDone.
                            if (paths == null || ctx == null) {
                                return;
                            }
                            paths.putAll(MediaStoreUtil.getThumbPaths(ctx, origIds, AlbumGridModel.this.getMediaType()));
                            origIds.clear();
                        }
                    }
                    if (AlbumGridModel.this.listener != null) {
                        AlbumGridModel.this.listener.onThumbPathsDone();
                    }
                } else {
                    // Signalled even with no items, so the listener always learns the pass
                    // finished unless uninit intervened.
                    if (AlbumGridModel.this.listener != null) {
                        AlbumGridModel.this.listener.onThumbPathsDone();
                    }
                }
            }
        });
    }

    public void setAttchLargeFile(boolean attachLargeFile) {
        this.attachLargeFile = attachLargeFile;
    }

    public void setCollagePhotosChecked(boolean checked) {
        PreferenceUtil.getInstance(this.context).setCollagePhotosChecked(checked);
    }

    public void setDoNotRequest(boolean doNotRequest) {
        this.doNotRequest = doNotRequest;
        // Persisting the value makes isDoNotRequest report it on later calls.
        PreferenceUtil.getInstance(this.context).setCollagePhotosDoNotRequest(doNotRequest);
    }

    public void uninit() {
        this.context = null;
        this.listener = null;
        if(this.thumbPaths != null){
            this.thumbPaths.clear();
        }
        // After this, getThumbPaths returns null.
        this.thumbPaths = null;
    }

    /**
     * onInintDone comes from init; the other two come from the background runnables.
     */
    public interface OnAlbumGridModelEventListener {
        void onInintDone();
        void onLoadDone();
        void onThumbPathsDone();
    }
}
