/*
 * Declares the view and presenter interfaces for the album list screen. The view shows buckets and
 * thumbnails, and the presenter turns a click on a bucket into a request to open the album grid
 * with that bucket's id and name.
 */
package net.brabevel.oitalk.media.presenter;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.media.MediaStoreUtil;

public class AlbumListContract {

    public interface View {
        void updateUi(int mediaType);
        void updateList(List<MediaStoreUtil.Bucket> itemList);
        void updateThumbPaths(Map<Long, String> thumbPaths);
        void startAlbumGridActivity(String groupId, String roomId, String callId, String bucketId, String bucketName, int accessType, int mediaType, boolean isCollagePhotosEnable, boolean isBomb, String[] mimeType, boolean isMultiSelect, int maxNum);
    }

    public interface Presenter {
        void init(Intent intent);
        void attachView(View view);
        void detachView();
        void onResuming();
        void onClickItem(int position);
    }

}
