/*
 * Declares the pair of interfaces that split the album grid screen into a passive view and a
 * presenter. The presenter reads state from its model and pushes it to the view through these
 * calls, while the view forwards menu and checkbox events back to the presenter.
 */
package net.brabevel.oitalk.media.presenter;

import android.content.Intent;
import android.view.Menu;

import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.media.MediaStoreUtil;

public class AlbumGridContract {
    public interface View {

        /**
         * Receives all screen settings in one call. The presenter builds it on resume from model
         * values, passing the model's isB2C flag as isDefault.
         */
        void initUi(String bucketName, int accessType, int mediaType,
                    boolean isDefault, final long uploadFileSizeLimit,
                    boolean isCollagePhotosEnable, boolean isCollagePhotosChecked,
                    boolean isBomb, boolean isMultiSelect, int maxNum);
        void updateList(List<MediaStoreUtil.Bucket> itemList);

        void updateThumbPaths(Map<Long, String> thumbPaths);
        void startActivity(String groupId, String roomId, String callId, int accessType, int mediaType, List<String> checkedFilePaths, boolean isAttachLargeFile, boolean isCollagePhotos);

        void initOptionsMenu(Menu menu, int accessType);

    }
    public interface Presenter {

        void init(Intent intent);
        void attachView(View view);
        void detachView();
        void onResuming();

        void createOptionsMenu(Menu menu);
        void optionsItemSelected(List<Integer> checkedPositions);

        boolean isCollagePhotosEnable();
        boolean isBomb();
        boolean isMultiSelect();

        boolean isCollagePhotosDoNotRequest();
        void setCollagePhotosChecked(boolean isChecked);
        void setCollagePhotosDoNotRequest(boolean isChecked);
        void setAttachLargeFile(boolean isAttach);
    }
}
