/*
 * Defines the contract between a paged file viewer's presenter and its view, covering images,
 * videos and collage pages built from a list of _File items. The Presenter side takes user actions
 * (download, save, delete, video tap) and page changes. The View side gets the pager setup, the
 * download/delete/save/open button flags, progress updates and download results. The negative
 * error codes below are the values handed to the View's error toast and error dialog.
 */
package net.brabevel.oitalk.imageviewer.base.presenter;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import net.brabevel.oitalk.api.model._File;

public  class BIDVContract {

    /**
     * The error codes are negative and distinct, so a View can switch on them; they reach
     * showToastError or showErrorBox as the int error argument.
     */
    public static final int ERR_FILE_EXPIRE = -100;
    public static final int ERR_FILE_NOT_FOUND = -101;
    public static final int ERR_IMAGE_NOT_FOUND=-102;
    public static final int ERR_LAUNCHER_NOT_FOUND=-103;
    public static final int ERR_DOWNLOAD_FILE_LIMIT_SIZE = -104;

    public interface Presenter
    {
        void attachView(View view);
        void detachView();
        void setProgressId(int id);

        void setIntent(Intent intent);

        int getItemCount();
        int getCurrentPosition();
        void setCurrentPosition(int position);

        int getBeginPosition();
        boolean isCollagePhotosVisible();//콜라쥬뷰에 대책

        /**
         * The click variants only open a box or menu; the plain on... variants do the actual work.
         * For example, onClickDeleteDownloadFile asks for confirmation and onDeleteDownloadFile
         * deletes.
         */
        void onClickDownload();
        void onClickDeleteDownloadFile();
        void onDeleteDownloadFile();
        void onSaveFile();
        void onDownloadFile();

        void onSaveCurrentFile();
        void onSaveAllFiles();

        void onClickVideo(int position);
        boolean isVideoType();
    }

    public interface View
    {
        /**
         * The four enable flags always come in the order download, delete, save, open, matching
         * updateUi, setButtonEnable and updateDelete.
         */
        void initPager( List<_File> files,
                        int position, int articleType,
                        boolean enableDownload, boolean enableDelete,
                        boolean enableSave, boolean enableOpen,
                        boolean isVideoFile, boolean isCollagePhotos,
                        int collageBeginPos, int collageTotalPhotos);
        void updateUi(int position, boolean enableDownload, boolean enableDelete,
                      boolean enableSave, boolean enableOpen,
                      boolean isCollagePhotos, int collageBeginPos, int collageTotalPhotos);
        /**
         * Non-collage files are sent here with collageBeginPos -1 and collageTotalPhotos 0.
         */
        void setCollagePhotoItems(int position, int collageBeginPos, int collageTotalPhotos);
        void showBottomMenu();
        void showSaveListBox(_File f);

        /**
         * The returned id is kept by the presenter and handed back later through updateDelete's
         * progressId.
         */
        int startProgress();
        void updateProgress(int progress, int total);
        /**
         * This per-page overload carries byte counts for one download, while the two-argument form
         * reports overall progress.
         */
        void updateProgress(int position, int progress, long downbytes, long totalbytes);
        void openFile(Uri uri, String mimetype);

        void setButtonEnable(boolean enableDownload, boolean enableDelete, boolean enableSave, boolean enableOpen);

        void showToastError(int error);
        void showErrorBox(int error);
        void stopProgress(int id);
        void updateDownloadStart(int position);
        void updateDonwload(int position, boolean complete, int error,  boolean isVideoType);
        void updateDonwloadFail(int position, boolean result, int error, int progress, long downsize, long totalsize, boolean isVideoType);
        void updateDelete(int position, boolean enableDownload, boolean enableDelete,
                          boolean enableSave, boolean enableOpen, int progressId);

        void showConfirmDownloadBox(String pubshorturl, String large_url);
        void showConfirmDeleteDownloadFile();

        void updateDone();
    }
}
