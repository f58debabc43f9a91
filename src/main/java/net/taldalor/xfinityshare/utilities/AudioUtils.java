package net.taldalor.xfinityshare.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class AudioUtils.
 */
public class AudioUtils {
    /** TAG used for logging. */
    private static final String TAG = AudioUtils.class.getSimpleName();

    /** The vibrator that runs the device. */
    private static Vibrator mVibrator = null;

    private static MediaPlayer mPlayer = null;

    /**
     * Starts the repeating vibration pattern.
     * 
     * @param context
     *            the context
     * @param audioMode
     *            the audio mode
     */
    public static void vibratePhone(Context context, AudioMode audioMode) {
        Log.d(TAG, "+++ Starting vibration pattern");
        try {

            // Stop any current pattern first
            stopVibration();

            // shouldVibrate always returns true, so only the ringer mode decides whether vibration
            // starts.
            if (shouldVibrate(context, audioMode)) {
                mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Wait 0 ms, vibrate 200 ms, pause 200 ms. Repeat index 0 loops the whole pattern,
                // so it runs until stopVibration cancels it.
                long[] pattern = { 0, 200, 200 };
                mVibrator.vibrate(pattern, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Should vibrate.
     * 
     * @param context
     *            the context
     * @param notification
     *            the notification
     * @return true, if successful
     */
    private static boolean shouldVibrate(Context context, AudioMode notification) {
        return true;
    }

    /**
     * Stops the vibration if its running.
     */
    public static void stopVibration() {
        try {
            Log.d(TAG, "+++ Stopping vibration");
            if (mVibrator != null) {
                mVibrator.cancel();
                // Dropping the reference makes repeated stop calls no-ops.
                mVibrator = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void stopCallAlert(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both are stopped whatever the ringer mode, since either may still be running.
        if (audioManager != null) {
            // Stop the ringtone and vibrations in all cases
            stopRingTone(context);
            stopVibration();
        }
    }

    public static void startCallAlert(Context context, AudioMode audioMode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            // Normal mode plays and vibrates, vibrate mode only vibrates, and silent or unknown
            // modes do nothing.
            switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                playRingTone(context, audioMode);
                vibratePhone(context, audioMode);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibratePhone(context, audioMode);
                break;
            }
        }
    }

    /**
     * Plays the notification ringtone in a loop if the ring volume is above zero.
     * 
     * @param context
     *            the context
     * @param audioMode
     *            the audio mode
     */
    public static void playRingTone(Context context, AudioMode audioMode) {

        // First check if we should allow audio to play
        if (shouldPlayRingtone(context, audioMode)) {
            String playPath = getRingtoneUri(context, audioMode);

            // Attempt to play the sound
            try {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // Only attempt to play sound if the volume is high enough
                if (audio.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                    Uri uri = Uri.parse(playPath);
                    if (uri != null) {
                        // Any earlier player is stopped before the field is replaced, so at most
                        // one ringtone loops at a time.
                        stopRingTone(context);

                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mPlayer.setDataSource(context, uri);
                        mPlayer.setLooping(true);
                        mPlayer.prepare();
                        mPlayer.start();
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Stops the current ringtone.
     */
    public static void stopRingTone(Context context) {
        try {
            stopMediaPlayer();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Cleared even when stopping throws or the player was not playing, so the next
            // playRingTone always builds a fresh player.
            mPlayer = null;
        }
    }

    private static void stopMediaPlayer() {
        try {
            if (mPlayer != null) {
                try {
                    if (mPlayer.isPlaying()) {
                        Log.d(TAG, "+++ MediaPlayer playing: stopping");
                        mPlayer.stop();
                    }
                } finally {
                    mPlayer.release();
                    mPlayer = null;
                }
            }
        } catch (IllegalStateException ie) {
            Log.e(TAG, ie.getMessage(), ie);
        }
    }

    public static void addRingtone(Context context, String resource, boolean notification, boolean ringtone) {
        // A null or empty resource name does nothing.
        if (!TextUtils.isEmpty(resource)) {
            InputStream is = null;
            byte[] buffer = null;
            try {
                is = context.getAssets().open(resource);
                int size = is.available();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
                byte[] chunk = new byte[8192];
                int n;
                while ((n = is.read(chunk)) != -1) {
                    bos.write(chunk, 0, n);
                }
                buffer = bos.toByteArray();
                is.close();
            } catch (IOException ioe) {
                Log.e(TAG, ioe.getMessage(), ioe);
                // A read failure returns before anything is written or registered.
                return;
            }

            // determine our proper root directory
            File baseDirectory = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    ? Environment.getExternalStorageDirectory()
                    : context.getCacheDir();

            // External storage is used when mounted, otherwise the app cache directory. The
            // resource name is reused as the file name.
            String ringtoneFullPath = baseDirectory.getAbsoluteFile() + "/XShare/Notifications/";

            // make sure we have our ringtone directory
            File dir = new File(ringtoneFullPath);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory is missing, the
                // FileOutputStream below fails and is handled there.
                new File(ringtoneFullPath).mkdirs();
            }

            // Write the file to our directory

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(ringtoneFullPath + resource);
                fos.write(buffer);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            // Scan the file so that MediaStore can make it available as a library
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + ringtoneFullPath + resource)));

            // Store the path for updating
            File file = new File(ringtoneFullPath, resource);

            // Add as system ringtone
            ContentValues values = new ContentValues();
            // The resource name becomes the title, and the ringtone and notification flags come
            // from the arguments. Alarm and music are always false.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, resource);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            values.put(MediaStore.Audio.Media.ARTIST, "Example Media");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // Use MediaStore as we're adding to MediaStore.Audio.Media
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Any existing MediaStore row for this path is deleted before inserting, so repeated
            // calls leave one entry rather than duplicates.
            context.getContentResolver()
                    .delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * Defines if we are allowing audio to be played. Currently always true.
     * 
     * @param context
     *            the context
     * @param notification
     *            the notification
     * @return true is audio should be played
     */
    private static boolean shouldPlayRingtone(Context context, AudioMode notification) {
        switch (notification) {
        case NOTIFICATION:
        default:
            return true;
        }
    }

    /**
     * Gets the sound file by the given notification type.
     * 
     * @param context
     *            the context
     * @param notification
     *            the notification
     * @return the ringtone Uri string from the preferences
     */
    private static String getRingtoneUri(Context context, AudioMode notification) {
        switch (notification) {
        case NOTIFICATION:
        default:
            return XSPrefManager.getNotificationRingtone(context);
        }
    }

    public enum AudioMode {
        NOTIFICATION
    }

}
