/*
 * Compresses the first video named in the starting intent into a new temp file and reports each
 * stage to an OnCompressionListener. The compressor's callbacks are not passed on directly: each
 * one becomes a Message on handler, and handleMessage then makes the listener call on the
 * handler's thread. uninit clears pending messages and nulls handler, listener and context. After
 * that, sendMessage drops any further compressor callback. lastProgress is the only state the
 * progress callback keeps between calls.
 */
package net.brabevel.oitalk.videocompression.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.videocompressor.VideoCompress;

public class VCModel {

    private static final int MSG_START      = 0;
    private static final int MSG_PROGRESS   = 1;
    private static final int MSG_COMPLETE   = 2;
    private static final int MSG_FAIL       = -1;

    private Context context = null;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * model.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    if (listener != null) {
                        listener.onCompressionStart();
                    }
                    break;

                case MSG_PROGRESS:
                    float progress = 0.0f;
                    if (msg.obj != null) {
                        // Progress arrives boxed as a Float and is unboxed by this cast.
                        progress = (float) msg.obj;
                    }

                    if (listener != null) {
                        listener.onCompressionProgress(progress);
                    }
                    break;

                case MSG_COMPLETE:
                    String outputPath = "";
                    if (msg.obj != null) {
                        outputPath = (String) msg.obj;
                    }

                    if (listener != null) {
                        // arg1 carries the attach-large-file flag as 1 or 0.
                        listener.onCompressionComplete(outputPath, msg.arg1 > 0);
                    }
                    break;

                case MSG_FAIL:
                    String partialOutputPath = "";
                    if (msg.obj != null) {
                        partialOutputPath = (String) msg.obj;
                    }

                    // remove the partially written output
                    deleteFile(partialOutputPath);

                    if (listener != null) {
                        listener.onCompressionFail();
                    }
                    break;
            }
        }
    };

    private List<String> filePaths = null;
    private boolean attachLargeFile = false;

    private OnCompressionListener listener = null;

    private int lastProgress = 0;

    public VCModel(Context context, OnCompressionListener listener) {
        this.context = context;

        this.listener = listener;
    }

    private void compressVideo(String inputPath, String outputPath, boolean attachLargeFile) {
        VideoCompress.compressVideoLow(inputPath, outputPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                // The output path is sent here, but the MSG_START case never reads it.
                sendMessage(MSG_START, 0, outputPath);
            }

            @Override
            public void onSuccess() {
                sendMessage(MSG_COMPLETE, attachLargeFile ? 1 : 0, outputPath);
            }

            @Override
            public void onFail() {
                sendMessage(MSG_FAIL, 0, outputPath);
            }

            @Override
            public void onProgress(float percent) {
                // only report whole-percent changes
                if (lastProgress == (int) percent) {
                    return;
                }

                // Truncation turns 12.3 and 12.9 into 12, so the second is dropped; 13.1 then
                // passes with its full value. Because lastProgress starts at 0, values below 1 are
                // never sent.
                lastProgress = (int) percent;
                sendMessage(MSG_PROGRESS, 0, percent);
            }
        });
    }

    private String createOutputPath() {
        String outputPath = "";

        // With no temp directory the path stays empty, and compression is still started with it.
        if (isEmptyString(getTempDir())) {
            outputPath = "";
        } else {
            File parent = new File(getTempDir());
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // The millisecond timestamp gives each run its own file name, such as
            // Oitalk_<millis>.mp4, unless two runs start in the same millisecond.
            outputPath = parent.getPath() + "/Oitalk_" + DateUtil.getCurrentTimeMillis() + ".mp4";
        }

        return outputPath;
    }

    private String getTempDir() {
        return FileUtil.getExternalFilesTempDir(getContext());
    }

    private void deleteFile(String filePath) {
        new File(filePath).delete();
    }

    private boolean isEmptyString(String message) {
        return TextUtils.isEmpty(message);
    }

    private void sendMessage(int what, int arg1, Object obj) {
        // Reading the field once means that a handler already nulled by uninit drops the message
        // instead of being used.
        Handler target = handler;
        if (target == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        // A null obj is left as obtained, and the handler cases treat it as zero progress or an
        // empty path.
        if (obj != null)
            msg.obj = obj;
        target.sendMessage(msg);
    }

    private void sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public Context getContext() {
        return context;
    }

    public void init(Intent intent) {
        setFromIntent(intent);
    }

    public void setFromIntent(Intent intent) {
        filePaths = intent.getStringArrayListExtra("file_paths");
        attachLargeFile = intent.getBooleanExtra("is_attach_largefile", false);

        // Only the first path is compressed. A missing or empty list starts nothing, so no
        // callback ever fires.
        if (filePaths != null && !filePaths.isEmpty()) {
            compressVideo(filePaths.get(0), createOutputPath(), attachLargeFile);
        }
    }

    public void uninit() {
        context = null;

        if (handler != null) {
            // Passing null removes every pending message, so a queued progress or completion
            // message is never handled after release.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if (filePaths != null) {
            filePaths.clear();
        }
        filePaths = null;

        listener = null;
    }

    public interface OnCompressionListener {
        void onCompressionStart();
        void onCompressionProgress(float progress);
        void onCompressionComplete(String filePath, boolean attachLargeFile);
        void onCompressionFail();
    }
}
