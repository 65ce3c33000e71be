/*
 * Sits between BIDVModel and the View. User actions from the View are forwarded to the model, and
 * the model's OnBIDVModelListener callbacks are turned into View updates. State is shared only
 * through mView and mModel. Every action and callback returns early once either field is null, so
 * callbacks that arrive after detachView do nothing. The same download/save button rules are
 * recomputed on page change, init, delete and download completion, so a change to one rule has to
 * be repeated in each place.
 */
package net.brabevel.oitalk.imageviewer.base.presenter;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.base.data.BIDVModel;

public class BIDVPresenter implements BIDVContract.Presenter, BIDVModel.OnBIDVModelListener {
    protected BIDVContract.View mView = null;
    protected BIDVModel mModel = null;


    @Override
    public void attachView(BIDVContract.View view) {
        mView = view;
    }

    /**
     * The model is uninitialised before both references are dropped; from then on isFinished is
     * true and every guarded method becomes a no-op.
     */
    @Override
    public void detachView() {
        if (mModel != null)
            mModel.uninit();
        mModel = null;
        mView = null;
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished())
            return;

        mModel.setProgressId(id);
    }

    public boolean isFinished() {
        return mModel == null || mView == null;
    }

    @Override
    public void setIntent(Intent intent) {
        if (isFinished())
            return;

        mModel.init(intent);
    }

    @Override
    public int getItemCount() {
        return mModel != null ? mModel.getItemCount() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mModel != null ? mModel.getCurrentPosition() : 0;
    }

    /**
     * The file at the old position is read before moving, so the presenter can tell whether the
     * new page shows a different file.
     */
    @Override
    public void setCurrentPosition(int position) {
        if (isFinished())
            return;

        _File file = mModel.getFile(mModel.getCurrentPosition());

        mModel.setCurrentPosition(position);

        _File curfile = mModel.getFile(position);

        boolean enableDownload;
        // A video can be downloaded only while no local copy exists. Any other file can be
        // downloaded unless its position is a bomb or the file has expired.
        if (mModel.isVideoType(curfile)) {//동영상은 다운로드 가능
            enableDownload = !mModel.isExistLocal(curfile);
        } else {
            enableDownload = !mModel.isBomb(position) && !mModel.isExpired(curfile);
        }

        // Save is offered only for non-image files that already have a downloaded copy.
        boolean enableSave = !mModel.isImageType(curfile) && mModel.isExistDownloadFile(curfile);
        boolean enableDelete = true;
        mView.updateUi(position, enableDownload, enableDelete, enableSave, true,
                mModel.isCollagePhotos(), mModel.beginPos(), mModel.totalPageCount());

        // The file counts as changed when there was no previous file or its ref_id differs. Paging
        // between pages that share one ref_id, such as the photos of a single collage, therefore
        // skips resetting the collage items.
        boolean fileChanged = !(file != null && file.isEqualsRefId(curfile.ref_id));
        if (fileChanged) {
            if (mModel.isCollagePhotos()) {
                mView.setCollagePhotoItems(position, mModel.beginPos(), mModel.totalPageCount());
            } else {
                mView.setCollagePhotoItems(position, -1,  0);
            }
        }
    }

    @Override
    public void onInitDone() {
        if (isFinished())
            return;

        // A negative position means there is no item to show, so the pager is not built.
        int position = mModel.getCurrentPosition();
        if (position < 0)
            return ;

        _File file = mModel.getFile( position );
        if (file == null)
            return;

        boolean isVideoType = mModel.isVideoType(file);
        boolean enableDownload;
        if (isVideoType) {
            enableDownload = !mModel.isExistLocal(file);
        } else {
            enableDownload = !mModel.isBomb(position) && !mModel.isExpired(file);
        }

        boolean enableSave = !mModel.isImageType(file) && mModel.isExistDownloadFile(file);
        boolean enableDelete = true;

        mView.initPager(mModel.getItems(),
                mModel.getCurrentPosition(), mModel.getArticleType(),
                enableDownload, enableDelete, enableSave, true,  isVideoType,
                mModel.isCollagePhotos(), mModel.beginPos(), mModel.totalPageCount());

        // A video is opened right after the pager is set up. Its second argument is true when the
        // creator is the user's own account. This call passes true as the third argument, where
        // onClickVideo passes false.
        if (isVideoType) {
            boolean isExistOrErr = mModel.isEqualSelfAccountId( mModel.getCreatorId());
            mModel.openFile( mModel.getCurrentFile(), isExistOrErr,  true);
        }
    }

    @Override
    public int getBeginPosition() {
        return mModel != null ? mModel.beginPos() : 0;
    }

    @Override
    public boolean isCollagePhotosVisible() {
        return mModel != null && mModel.isCollagePhotos();
    }


    @Override
    public void onClickDownload() {
        if (isFinished())
            return;

        // Collage pages show the bottom menu instead of saving directly.
        if (isCollagePhotosVisible()) {
            mView.showBottomMenu();
        } else {
            _File file = mModel.getCurrentFile();
            // A null current file falls into the else branch together with videos and is handled
            // as a video tap.
            if (file != null && !file.isVideoType()) {
                boolean isExistLargeURL = mModel.isExistLargeUrl(file);
                if (isExistLargeURL) {//원본이 있다면, 고화질/원본 말풍선박스를 보여준다
                    mView.showSaveListBox(file);
                } else {
                    onSaveFile();
                }
            } else {
                //동영상 저장하기버튼
                onClickVideo(mModel.getCurrentPosition());
            }
        }
    }

    @Override
    public void onSaveCurrentFile() {
        if (isFinished())
            return;

        // This does the same as the non-collage image branch of onClickDownload, but without the
        // null or video check.
        _File file = mModel.getCurrentFile();
        boolean isExistLargeURL = mModel.isExistLargeUrl(file);
        if (isExistLargeURL) {//원본이 있다면, 고화질/원본 말풍선박스를 보여준다
            mView.showSaveListBox(file);
        } else {
            onSaveFile();
        }
    }

    @Override
    public void onSaveAllFiles() {
        if (isFinished())
            return;

        mModel.saveAllFiles();
    }

    @Override
    public void onSaveFile() {
        if (isFinished())
            return;

        _File file = mModel.getCurrentFile();
        mModel.saveFile(file);
    }

    @Override
    public void onSaveFailed() {
        if (isFinished())
            return;

        // Every save failure is reported with the expire error code, whatever the cause.
        mView.showToastError( BIDVContract.ERR_FILE_EXPIRE );
    }

    @Override
    public void openFileDone(Uri uri, String mimetype) {
        if (isFinished())
            return;

        mView.openFile(uri, mimetype);
    }

    @Override
    public void onClickVideo(int position) {
        if (isFinished())
            return;

        // Taps from any page other than the current one are ignored.
        if (position != mModel.getCurrentPosition()) {
            return;
        }
        boolean isExistOrErr = mModel.isEqualSelfAccountId( mModel.getCreatorId());
        mModel.openFile( mModel.getCurrentFile(), isExistOrErr, false);
    }

    @Override
    public boolean isVideoType() {
        // This has no isFinished guard, so it reads mModel directly.
        int position = mModel.getCurrentPosition();
        _File file = mModel.getFile(position);
        if (file == null)
            return false;

        return file.isVideoType();
    }


    /**
     * Pending and progress callbacks both map to the same two-argument View overload.
     */
    @Override
    public void onPending(int progress, int total) {
        if (isFinished())
            return;

        mView.updateProgress(progress, total);
    }

    @Override
    public void onUpdateProgress(int progress, int total) {
        if (isFinished())
            return;

        mView.updateProgress(progress, total);
    }


    @Override
    public void onClickDeleteDownloadFile() {
        if (isFinished())
            return;

        mView.showConfirmDeleteDownloadFile();
    }

    @Override
    public void onDeleteDownloadFile() {
        if (isFinished())
            return;

        mModel.deleteCurrentDownloadFile(null);
    }

    @Override
    public void deleteFileStart() {
        if (isFinished())
            return;

        // The View's progress id is parked in the model so that deleteFileDone can hand it back.
        int progressId = mView.startProgress();
        mModel.setProgressId(progressId);
    }

    @Override
    public void deleteFileDone() {
        if (isFinished())
            return;

        int position = mModel.getCurrentPosition();
        _File curfile = mModel.getFile(position);

        boolean enableDownload;

        if (mModel.isVideoType(curfile)) {//동영상은 다운로드 가능
            //동영상을 삭제하면 다시 다운로드 버튼활성화
            enableDownload = !mModel.isExistLocal(curfile);
        } else {
            enableDownload = !mModel.isBomb(position) && !mModel.isExpired(curfile);
        }

        boolean enableSave = !mModel.isImageType(curfile) && mModel.isExistDownloadFile(curfile);
        boolean enableDelete = true;
        // The stored progress id goes to the View so it can close that indicator. Resetting it to
        // -1 afterwards marks that no delete progress is active.
        mView.updateDelete(position, enableDownload, enableDelete, enableSave, true, mModel.getProgressId());
        mModel.setProgressId(-1);
    }

    @Override
    public void confirmDownload(String title, String message, boolean expired, boolean overlimitsize) {
        if (isFinished())
            return;

        // Expiry is checked before size, so an expired file that is also too large reports only
        // ERR_FILE_EXPIRE.
        if (expired) {
            mView.showErrorBox(BIDVContract.ERR_FILE_EXPIRE);
            return;
        }

        if (overlimitsize) {
            mView.showErrorBox(BIDVContract.ERR_DOWNLOAD_FILE_LIMIT_SIZE);
            return;
        }

        mView.showConfirmDownloadBox(title, message);
    }

    @Override
    public void onDownloadComplete(String filepath) {
        if (isFinished())
            return;

        // Download callbacks identify the file by path; paths that match no item give a negative
        // index and are ignored.
        int i = mModel.findPosition(filepath);
        if (i < 0)
            return;

        //파일 다운로드 완료
        mView.updateDonwload(i,  true, 0, mModel.isVideoType( mModel.getFile(i)));

        _File fi = mModel.getFile(i);
        if (fi != null) {
            // The finished download's id is cleared on the item before its button state is
            // recomputed.
            fi.down_id = -1;
        }

        boolean enableDownload;

        if (mModel.isVideoType( fi )) {
            //동영상을 다운로드하면 더이상 다운로드할수 없도록
            enableDownload = !mModel.isExistLocal(fi);
        } else {
            enableDownload = !mModel.isBomb(i) && !mModel.isExpired(fi);
        }

        boolean enableSave = !mModel.isImageType(fi) && mModel.isExistDownloadFile(fi);
        boolean enableDelete = true;
        mView.updateUi(i, enableDownload, enableDelete, enableSave, true,
                mModel.isCollagePhotos(), mModel.beginPos(), mModel.totalPageCount());
    }

    @Override
    public void onDownloadStart(String filepath) {
        if (isFinished())
            return;

        int i = mModel.findPosition(filepath);
        if (i < 0)
            return;
        mView.updateDownloadStart(i);
    }

    @Override
    public void onDownloadProgress(String filepath, int progress, long downbytes, long totalbytes) {
        if (isFinished())
            return;

        int i = mModel.findPosition(filepath);
        if (i < 0)
            return;
        mView.updateProgress(i, progress, downbytes, totalbytes);
    }

    @Override
    public void onDownloadFail(long downloadid, String filepath, int model_error, FileDownloader.Status s) {
        if (isFinished())
            return;

        int i = mModel.findPosition(filepath);
        if (i < 0)
            return;
        _File fi = mModel.getFile(i);
        // total size may still be unknown (0) when the download fails early
        int percent = s.totalBytes > 0 ? (int) ((s.downBytes * 100) / s.totalBytes) : 0;
        //다운로드 실패
        mView.updateDonwloadFail(i, false, model_error, percent
                , s.downBytes, s.totalBytes, mModel.isVideoType( fi ));
    }

    @Override
    public void onDownloadFile() {
        if (isFinished())
            return;

        _File fi = mModel.getCurrentFile();
        mModel.downloadFile(fi);
    }

    @Override
    public void onAllSaved(List<String> filepathlist) {
        if (isFinished())
            return;

        mView.updateDone();
    }
}
