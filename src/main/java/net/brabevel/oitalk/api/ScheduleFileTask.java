package net.brabevel.oitalk.api;

import android.text.TextUtils;

import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.media.MediaStoreUtil;

/**
 * 일정 첨부 데이터를 처리하는 백그라운드 업무 Runnable 클래스
 */
class ScheduleFileTask implements Runnable {
    final ScheduleFileListener listener;
    final List results;
    final boolean success;

    ScheduleFileTask(final ScheduleFileListener l, final List r, final boolean isSuccess){
        listener = l;
        results = r;
        success = isSuccess;
    }

    @Override
    public void run() {
        // 받은 목록의 마지막 첨부 데이터를 sqlite에 저장한다.
        _File result = null;
        // Only the last attachment is kept. With an empty list, result stays null and nothing is
        // inserted.
        for (int i=0; i<results.size(); i++){
            result = (_File) results.get(i);
        }
        if (result != null) {
            try {
                DBManager.getInstance().beginTransaction();
                DBManager.getInstance().insertScheduleFile(result, listener.scheduleId, listener.userId, listener.title, listener.content);    // 일정 첨부 데이터 저장하기
                DBManager.getInstance().setTransactionSuccessful();
            } finally {
                DBManager.getInstance().endTransaction();
            }
        }

        // Gallery picks: the type is taken from mediaPath if set. An image that is not a GIF loses
        // both the local and thumbnail files. A video loses only the local file. GIFs and other
        // types are kept.
        if (!listener.fromCamera){
            if (!TextUtils.isEmpty(listener.mediaPath)){
                if (FileUtil.isImageFile(listener.mediaPath) && !FileUtil.isGifFile(listener.mediaPath)){   // 이미지이고 gif가 아닌 경우 미디어 라이브러리와 파일에서 삭제하기
                    MediaStoreUtil.deletes(App.context(), listener.localPath, listener.thumbPath);   // 서버 요청 성공한 경우 로컬 사진/동영상 파일 삭제하기
                    FileUtil.deleteFile(listener.localPath);
                    FileUtil.deleteFile(listener.thumbPath);
                }
                else if (FileUtil.isVideoFile(listener.mediaPath)){    // 동영상인 경우
                    MediaStoreUtil.deletes(App.context(), listener.localPath);   // 서버 요청 성공한 경우 로컬 사진/동영상 파일 삭제하기
                    FileUtil.deleteFile(listener.localPath);
                }
            }
            else {
                // With no mediaPath, the type check uses thumbPath, and only non-GIF images are
                // deleted.
                if (FileUtil.isImageFile(listener.thumbPath) && !FileUtil.isGifFile(listener.thumbPath)){   // 이미지이고 gif가 아닌 경우 미디어 라이브러리와 파일에서 삭제하기
                    MediaStoreUtil.deletes(App.context(), listener.localPath, listener.thumbPath);   // 서버 요청 성공한 경우 로컬 사진/동영상 파일 삭제하기
                    FileUtil.deleteFile(listener.localPath);
                    FileUtil.deleteFile(listener.thumbPath);
                }
            }
        }
        else {
            // Camera captures: only the local file is removed, whatever its type. The thumbnail is
            // left in place.
            if (!TextUtils.isEmpty(listener.localPath)){
                MediaStoreUtil.deletes(App.context(), listener.localPath);   // 서버 요청 성공한 경우 로컬 사진/동영상 파일 삭제하기
                FileUtil.deleteFile(listener.localPath);
            }
        }

        // Runs after the cleanup, with an empty string as extra.
        if (listener.callback != null){
            listener.callback.onDone(listener.apiClient.toResultCode(success), result, "");
        }
    }
}
