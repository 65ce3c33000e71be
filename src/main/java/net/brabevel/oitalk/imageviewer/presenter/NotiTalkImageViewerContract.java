/*
 * Declares the three-way contract for the notification image viewer. The presenter drives the View
 * interface with page, download and progress state, and it takes user actions through the
 * Presenter interface. It also receives model events through OnNotiTalkImageViewerListener and
 * forwards most of them to the View.
 */
package net.brabevel.oitalk.imageviewer.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class NotiTalkImageViewerContract {
    public interface View extends BaseView<Presenter> {
        /**
         * The presenter passes a localFileLength of 0 and the model's total count for collages.
         * For a single image it passes -1 and 0.
         */
        void setCollagePhotoItems(int position, int localFileLength, int fileMaxLength);

        void initUi(List<_File> image, int defaultPosition, boolean isPhotoCollage);

        /**
         * Carries the whole per-page state in one call so the view can refresh toolbar, pager and
         * indicator together. The presenter always passes 0 as localFileLength and the model's
         * total count as fileMaxLength.
         */
        void updateUi(int position, boolean downloadEnable, boolean pagerEnable, boolean dotsIndicatorEnable, boolean collageLayout, boolean menuVisibility, int localFileLength, int fileMaxLength);

        void updateProgress(int current, int total);

        void showDownloadCompleted();

        void showBottomMenu();

        void showSaveListBox(List<LBItem> items);

        void updateDone();
    }

    public interface Presenter extends BasePresenter {
        /**
         * @brief current position
         */
        void setCurrentPosition(int position);

        /**
         * @brief 다운로드 클릭 시 처리
         * @see {@link NotiTalkImageViewerPresenter#onSaveAllPhotos()}
         * @see {@link NotiTalkImageViewerPresenter#onSaveCurrentPhotoOnly()}
         */
        void clickDownload();

        /**
         * @brief 사진 모아 보기 여부 확인
         *
         * @return boolean
         */
        boolean isCollagePhotos();

        /**
         * @brief 모든 사진
         */
        void onSaveAllPhotos();

        /**
         * @brief 현재 사진
         */
        void onSaveCurrentPhotoOnly();
    }

    /**
     * The presenter registers itself as this listener in its constructor, so these callbacks
     * arrive there before reaching the View.
     */
    public interface OnNotiTalkImageViewerListener extends BaseModelListener {
        void onPending(int ind, int state);

        void onAllSaved(List<String> downloadList);

        void onUpdateProgress(int state, int max);

        void onDownloadComplete();
    }
}
