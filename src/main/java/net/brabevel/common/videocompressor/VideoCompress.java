/*
 * Each call starts one worker thread that runs one transcode from a source path to a destination
 * MP4. Video samples go from an extractor to a decoder, then through the encoder's input surface
 * to the encoder, then to the muxer. Audio samples go straight from a second extractor to the
 * muxer, and only after the video loop has ended. The muxer can start only after the encoder
 * reports its output format, so both tracks are added at that moment. After a failure or an
 * exception, the partly written destination file is deleted before onFail.
 */
package net.brabevel.common.videocompressor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;

import net.brabevel.common.Debug;

/**
 * Re-encodes a video into a smaller MP4 on a background thread. The video track is decoded
 * straight onto the input surface of an H.264 encoder running at a low bit rate (same frame
 * size, so no scaling pass is needed); the audio track is copied as it is. The listener hears
 * onStart, onProgress (0 to 100) and then onSuccess or onFail, all from that thread.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /** Bit rate of the "low" quality output, in bits per second. */
    private static final int LOW_BIT_RATE = 1000 * 1000;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue waits at most 10 ms (10000 µs), so the loop keeps cycling through decoder
     * input, decoder output and encoder output without blocking on a single stage.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Returns at once. The listener must not be null because every callback is made on it without
     * a check, and callers that touch views must post back to the main thread.
     */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        new Thread(() -> {
            listener.onStart();
            boolean ok;
            try {
                ok = new VideoCompress().transcode(srcPath, destPath, LOW_BIT_RATE, listener);
            } catch (Exception e) {
                Debug.error("VideoCompress: " + e);
                ok = false;
            }
            if (ok) {
                listener.onSuccess();
            } else {
                // Removes whatever partial output the muxer left; deleting a file that was never
                // created just returns false.
                new File(destPath).delete();
                listener.onFail();
            }
        }, "VideoCompress").start();
    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix, so "video/"
     * matches "video/avc". Returns -1 when no track matches.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) return i;
        }
        return -1;
    }

    /**
     * Returns false when there is no video track or the encoder never reported an output format;
     * codec and I/O errors propagate as exceptions. The finally block releases everything created
     * here, whichever way the method exits.
     */
    private boolean transcode(String srcPath, String destPath, int bitRate, CompressListener listener) throws Exception {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface inputSurface = null;
        boolean muxerStarted = false;
        try {
            videoExtractor.setDataSource(srcPath);
            int videoTrack = findTrack(videoExtractor, "video/");
            if (videoTrack < 0) return false;
            videoExtractor.selectTrack(videoTrack);
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);

            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // A duration of 0 means unknown and turns off progress reports inside the loop.
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            // The rotation is passed to the muxer as a hint, so frames are encoded in their stored
            // orientation and players rotate them.
            int rotation = inputFormat.containsKey("rotation-degrees") ? inputFormat.getInteger("rotation-degrees") : 0;
            if (inputFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                // Never encodes above the source's bit rate: a 600000 bit/s source is encoded at
                // 600000 rather than 1000000.
                bitRate = Math.min(bitRate, inputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
            }

            // A separate extractor gives the audio its own read position, so reading video samples
            // never moves it.
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(srcPath);
            int audioTrack = findTrack(audioExtractor, "audio/");
            MediaFormat audioFormat = null;
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                audioFormat = audioExtractor.getTrackFormat(audioTrack);
            }

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            // The surface colour format makes the encoder take its frames from an input surface
            // instead of byte buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The surface has to be created after configure and before start. It is handed to the
            // decoder so that decoded frames render straight into the encoder.
            inputSurface = encoder.createInputSurface();
            encoder.start();

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, inputSurface, null, 0);
            decoder.start();

            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            int muxVideoTrack = -1;
            int muxAudioTrack = -1;
            int lastPercent = -1;

            // Each pass feeds at most one sample to the decoder, releases at most one decoded
            // frame and handles one encoder output. Only the encoder's end-of-stream flag ends the
            // loop.
            while (!encoderDone) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int size = videoExtractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer carrying the end-of-stream flag tells the decoder
                            // that no more samples will come.
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, videoExtractor.getSampleTime(), 0);
                            videoExtractor.advance();
                        }
                    }
                }

                if (!decoderDone) {
                    int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (outIndex >= 0) {
                        // Rendering a buffer to the surface is what hands the frame to the
                        // encoder; empty buffers are released without rendering.
                        boolean render = info.size > 0;
                        decoder.releaseOutputBuffer(outIndex, render);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // An encoder fed from a surface learns that input has ended only
                            // through this call, not through a queued flag.
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }

                int encIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Tracks can only be added before the muxer starts, so the audio track is added
                // here together with the video track.
                if (encIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioFormat != null) muxAudioTrack = muxer.addTrack(audioFormat);
                    muxer.start();
                    muxerStarted = true;
                } else if (encIndex >= 0) {
                    ByteBuffer encoded = encoder.getOutputBuffer(encIndex);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Codec config data is already part of the output format given to
                        // addTrack, so it is not written as a sample.
                        info.size = 0;
                    }
                    if (info.size > 0 && muxerStarted && encoded != null) {
                        encoded.position(info.offset);
                        encoded.limit(info.offset + info.size);
                        muxer.writeSampleData(muxVideoTrack, encoded, info);
                        if (durationUs > 0) {
                            // Progress comes from presentation time: a frame at 4.5 s of a 9 s
                            // video gives 50. The value is capped at 100, and a repeated value is
                            // not reported again.
                            int percent = (int) Math.min(100, info.presentationTimeUs * 100 / durationUs);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onProgress(percent);
                            }
                        }
                    }
                    encoder.releaseOutputBuffer(encIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoderDone = true;
                    }
                }
            }

            // If the encoder never reported a format, no track was added and nothing was written,
            // so the run counts as failed.
            if (!muxerStarted) return false;

            if (muxAudioTrack >= 0) {
                // The sample buffer is sized by the track's maximum input size, or 256 KiB when
                // the format does not give one.
                int maxSize = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
                ByteBuffer buffer = ByteBuffer.allocate(maxSize);
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                while (true) {
                    int size = audioExtractor.readSampleData(buffer, 0);
                    if (size < 0) break;
                    audioInfo.set(0, size, audioExtractor.getSampleTime(),
                            (audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(muxAudioTrack, buffer, audioInfo);
                    audioExtractor.advance();
                }
            }
            // Sends a final 100 even when the duration was unknown or the last video frame fell
            // short of it.
            listener.onProgress(100);
            return true;
        } finally {
            if (decoder != null) {
                // stop may throw if the codec never started or has already failed; release still
                // runs either way.
                try { decoder.stop(); } catch (Exception ignored) { }
                decoder.release();
            }
            if (encoder != null) {
                try { encoder.stop(); } catch (Exception ignored) { }
                encoder.release();
            }
            if (inputSurface != null) inputSurface.release();
            if (muxer != null) {
                try {
                    // Only a started muxer is stopped, because MediaMuxer.stop throws on a muxer
                    // that was never started.
                    if (muxerStarted) muxer.stop();
                } catch (Exception ignored) {
                }
                muxer.release();
            }
            videoExtractor.release();
            if (audioExtractor != null) audioExtractor.release();
        }
    }
}
