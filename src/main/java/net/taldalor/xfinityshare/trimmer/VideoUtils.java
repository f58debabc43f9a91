/*
 * Holds two public static helpers and one private one. insertLocalRecording registers a finished
 * video file with the MediaStore. trimVideo cuts a time range out of a video by copying its
 * compressed samples from a MediaExtractor into a MediaMuxer. Before starting the muxer, it reads
 * the source's rotation through getRotation and sets it on the muxer.
 */
package net.taldalor.xfinityshare.trimmer;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.taldalor.xfinityshare.utilities.Log;

/**
 * Video file helpers for the trim and local recording flows.
 */
public class VideoUtils {

    private static final String TAG = VideoUtils.class.getSimpleName();

    private static final String MIME_MP4 = "video/mp4";

    /**
     * Adds a video file of this device (a local recording or a trimmed copy) to the MediaStore, so
     * that it shows in the device gallery.
     */
    public static void insertLocalRecording(Context context, String videoPath) {
        File file = new File(videoPath);
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // DATA holds the file's absolute path, and TITLE and DISPLAY_NAME both use its name. The
        // MIME type is always video/mp4, whatever the file holds.
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, MIME_MP4);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the division by 1000 of
        // the same clock reading.
        values.put(MediaStore.Video.Media.DATE_TAKEN, now);
        values.put(MediaStore.Video.Media.DATE_ADDED, now / 1000);
        Log.d(TAG, "Inserting local recording into the media store: " + videoPath);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Copies the samples of every track of srcPath between startMs and endMs into a new MPEG-4 file
     * at dstPath, without re-encoding. The copy begins at the sync frame before startMs.
     */
    public static void trimVideo(String srcPath, String dstPath, long startMs, long endMs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to the index the muxer gave the same track, because
            // writeSampleData needs the muxer's index.
            int[] trackMap = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any track, so the
            // buffer can hold the biggest sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so readSampleData returns the samples of all tracks
                // interleaved.
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // The orientation hint must be set before start, because MediaMuxer rejects it
            // afterwards. getRotation gives 0 when the rotation cannot be read.
            muxer.setOrientationHint(getRotation(srcPath));
            muxer.start();
            // Extractor times are microseconds. A startMs of 2500 seeks to 2,500,000 us, and with
            // sync frames at 2 s and 4 s it lands on the one at 2 s, so the cut may begin before
            // the requested mark.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                // readSampleData gives a negative size once no samples remain.
                info.size = extractor.readSampleData(buffer, 0);
                // The loop ends at the end of the file or at the first sample later than endMs,
                // for example after 7,000,000 us for an endMs of 7000. Samples keep their source
                // timestamps.
                if (info.size < 0 || extractor.getSampleTime() > endMs * 1000) {
                    break;
                }
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("Trim failed: " + e.getMessage(), e);
        } finally {
            // muxer stays null when setDataSource or the MediaMuxer constructor threw, so only a
            // created muxer is released.
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    private static int getRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The metadata is a number of degrees as text. A missing value counts as 0, and a
            // non-number throws NumberFormatException, which the catch also turns into 0.
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // A failure to release is only logged, so it never replaces the rotation being
                // returned.
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, "Could not release the retriever", e);
            }
        }
    }
}
