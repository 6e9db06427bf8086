/*
 * Makes a smaller copy of a video file before it is sent. convertVideo reads the bit rate,
 * duration and rotation from the file's metadata. If the rate is already low enough, it tells the
 * EncodeVideoObserver that no work is needed; otherwise it runs transcode and then reports success
 * or error. transcode chains an extractor, a decoder, the encoder's input surface and a muxer in
 * one polling loop, then appends the sound track.
 */
package it.wind.windtalk.Foundations.Utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.view.Surface;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Compresses a video before it is sent: the picture is re-encoded as H.264 at TARGET_BIT_RATE,
 * same size, and the sound is copied as it is. Runs on the caller's thread.
 */
public class UtilsVideo {

    /**
     * A video at or under this bit rate (bits per second) is sent as it is.
     */
    public static final int TARGET_BIT_RATE = 1000000;

    private static final String OUTPUT_MIME = "video/avc";
    /**
     * Each dequeue in the transcode loop waits this many microseconds (10 ms), so one pass of the
     * loop's three dequeues blocks for at most about 30 ms.
     */
    private static final long TIMEOUT_US = 10000;

    public interface EncodeVideoObserver {
        void onProgress(int progress);

        void onSuccess(String path);

        void onError();

        void onTranscodeNotNeeded(String path);
    }

    public void convertVideo(String sourcePath, String destinationPath, EncodeVideoObserver observer) {
        // With any argument null the call returns here, and no callback is made.
        if (!ErrorManager.check(sourcePath != null && destinationPath != null && observer != null)) {
            return;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long bitRate;
            long durationUs;
            int rotation;
            try {
                retriever.setDataSource(sourcePath);
                // toLong turns a missing or unparsable value into 0, so an unknown bit rate fails
                // the check below and the video is transcoded.
                bitRate = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                // The duration comes in milliseconds; multiplying by 1000 gives microseconds to
                // match presentation times, so 12000 ms becomes 12,000,000 µs.
                durationUs = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                rotation = (int) toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } finally {
                retriever.release();
            }
            // A rate of 800000 bps is within the target, so the source path is handed back
            // unchanged; 2000000 bps, or a rate of 0, goes on to transcoding.
            if (bitRate > 0 && bitRate <= TARGET_BIT_RATE) {
                observer.onTranscodeNotNeeded(sourcePath);
                return;
            }
            File destination = new File(destinationPath);
            if (destination.getParentFile() != null) {
                destination.getParentFile().mkdirs();
            }
            transcode(sourcePath, destinationPath, durationUs, rotation, observer);
            observer.onSuccess(destinationPath);
        } catch (Exception e) {
            // A failure in the metadata, codecs or muxer is logged as a warning, the partly
            // written destination file is deleted and onError is called.
            ErrorManager.exception(e, ErrorManager.Severity.WARNING);
            new File(destinationPath).delete();
            observer.onError();
        }
    }

    /**
     * Parses a metadata string after trimming spaces: " 1500 " gives 1500, while null or "abc"
     * gives 0.
     */
    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decoder output goes straight to the encoder's input surface; the encoder's output, then the
     * copied sound, go to the muxer.
     */
    private void transcode(String sourcePath, String destinationPath, long durationUs, int rotation,
                           EncodeVideoObserver observer) throws IOException {
        MediaExtractor videoExtractor = new MediaExtractor();
        // A second extractor on the same file reads the sound after the video loop, without moving
        // the video extractor's read position.
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface surface = null;
        boolean muxerStarted = false;
        try {
            videoExtractor.setDataSource(sourcePath);
            int videoTrack = selectTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("No video track in " + sourcePath);
            }
            videoExtractor.selectTrack(videoTrack);
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);

            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME,
                    inputFormat.getInteger(MediaFormat.KEY_WIDTH), inputFormat.getInteger(MediaFormat.KEY_HEIGHT));
            // The surface color format is needed because the encoder takes its frames from the
            // input surface, not from byte buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, TARGET_BIT_RATE);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                    inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start; the decoder below renders onto it.
            surface = encoder.createInputSurface();
            encoder.start();
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, surface, null, 0);
            decoder.start();

            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            audioExtractor.setDataSource(sourcePath);
            int audioTrack = selectTrack(audioExtractor, "audio/");
            int muxerAudioTrack = -1;
            MediaFormat audioFormat = null;
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                audioFormat = audioExtractor.getTrackFormat(audioTrack);
                // The sound track must be added before the loop, because the muxer accepts no new
                // track once started, and it starts as soon as the video track is added.
                muxerAudioTrack = muxer.addTrack(audioFormat);
            }

            ByteBuffer[] decoderInputs = decoder.getInputBuffers();
            ByteBuffer[] encoderOutputs = encoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            int muxerVideoTrack = -1;
            int lastProgress = -1;
            // Each pass does at most one step of each stage: it feeds one sample to the decoder,
            // takes one decoded frame and takes one encoded buffer. The loop ends on the encoder's
            // end-of-stream flag.
            while (!encoderDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = videoExtractor.readSampleData(decoderInputs[index], 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, videoExtractor.getSampleTime(), 0);
                            videoExtractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        // Releasing a buffer that holds data renders that frame onto the encoder's
                        // surface; an empty buffer is dropped.
                        decoder.releaseOutputBuffer(index, info.size > 0);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Surface input has no buffer that could carry an end-of-stream flag,
                            // so the encoder is told this way instead.
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The encoder's real output format, with its codec setup data, is known only at
                // this point, so the video track is added and the muxer started here.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputs = encoder.getOutputBuffers();
                } else if (index >= 0) {
                    // Codec setup buffers are skipped because the track format given to the muxer
                    // already holds them; samples arriving before the muxer starts are dropped.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                        ByteBuffer data = encoderOutputs[index];
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(muxerVideoTrack, data, info);
                        if (durationUs > 0) {
                            // Progress is the percent of the duration covered, capped at 99 so
                            // that 100 comes only after the sound is copied; a frame at 6,000,000
                            // µs of 12,000,000 µs gives 50.
                            int progress = (int) Math.min(99, info.presentationTimeUs * 100 / durationUs);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                observer.onProgress(progress);
                            }
                        }
                    }
                    encoder.releaseOutputBuffer(index, false);
                    encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }

            if (muxerAudioTrack >= 0 && muxerStarted) {
                int bufferSize = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                while (true) {
                    info.offset = 0;
                    info.size = audioExtractor.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    info.presentationTimeUs = audioExtractor.getSampleTime();
                    info.flags = (audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerAudioTrack, buffer, info);
                    audioExtractor.advance();
                }
            }
            // If the encoder never reported an output format, nothing was written; convertVideo
            // turns this exception into a deleted file and onError.
            if (!muxerStarted) {
                throw new IOException("The encoder gave no output");
            }
            observer.onProgress(100);
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (surface != null) {
                surface.release();
            }
            if (muxer != null) {
                try {
                    // stop is called only on a started muxer, since MediaMuxer rejects it
                    // otherwise; release sits in an inner finally so it still runs if stop throws.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } finally {
                    muxer.release();
                }
            }
        }
    }
}
