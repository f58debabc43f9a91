/*
 * Runs one recording from start to hand-off. onCreate gets the camera permission, startCapture
 * opens the system video capture activity, onActivityResult passes the returned content URI to
 * SaveRecordingTask, and that task's onPostExecute starts Trimmer with the copied file and the
 * contact from the launching intent. Every exit path ends in finish(), so the activity lives for
 * one recording only. A missing capture app or a failed copy goes through finishWithFailure. A
 * cancelled recording or a denied permission closes the screen without the failure event.
 */
package net.taldalor.xfinityshare.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.IOUtils;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

/**
 * Records a video for the contact chosen on the stream-to screen: the device camera records it,
 * the clip is copied into the app's recording folder and handed to the {@link Trimmer}, which
 * continues the share with that contact.
 */
public class VideoRecordingHolderActivity extends DetailsActivity {

    /**
     * Key for the SharedContact parcelable that startActivityForRecording puts in the intent and
     * onPostExecute reads back.
     */
    public static final String EXTRA_SHARED_CONTACT = "net.taldalor.xfinityshare.contacts.SharedContact";

    /**
     * onActivityResult matches this request code to tell the capture result apart from any other
     * result.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 301;

    private static final RequestPermissionHelper.XSharePermission CAMERA = RequestPermissionHelper.XSharePermission.CAMERA;

    public static void startActivityForRecording(Activity activity, SharedContact contact) {
        Intent intent = new Intent(activity, VideoRecordingHolderActivity.class);
        intent.putExtra(EXTRA_SHARED_CONTACT, contact);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation starts the flow. After a recreation, the capture activity or
        // permission dialog already started is still pending and reports back through the result
        // callbacks.
        if (savedInstanceState == null) {
            if (PermissionUtil.hasSelfPermission(this, CAMERA.getPermissions())) {
                startCapture();
            } else {
                ActivityCompat.requestPermissions(this, CAMERA.getPermissions(), CAMERA.getRequestCode());
            }
        }
    }

    private void startCapture() {
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity is null when no installed app handles ACTION_VIDEO_CAPTURE. Starting the
        // intent would then throw, so the screen fails instead.
        if (capture.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(capture, REQUEST_VIDEO_CAPTURE);
        } else {
            finishWithFailure();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Capture starts only for the camera request code with grant results that
        // PermissionUtil.verifyPermissions accepts. Every other outcome shows the denial toast and
        // closes the screen.
        if (requestCode == CAMERA.getRequestCode() && PermissionUtil.verifyPermissions(grantResults)) {
            startCapture();
        } else {
            Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        // A cancelled recording, or one that returns no URI, closes the screen quietly, without
        // the failure event or toast.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            new SaveRecordingTask().execute(data.getData());
        } else {
            finish();
        }
    }

    /**
     * Logs FAILURE_RECORD and shows a generic error toast before closing.
     */
    private void finishWithFailure() {
        XShareAnalytics.logEventData(getApplicationContext(), AnalyticsData.Event.FAILURE_RECORD);
        Toast.makeText(this, R.string.file_activity_error_msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Copies the recorded clip into the recording folder; the result is its path, or null.
     */
    private class SaveRecordingTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected String doInBackground(Uri... uris) {
            // Declared outside the try so the finally block can close whatever was opened. If
            // createFileForRecording or openInputStream throws, one or both streams are still null
            // when closeStream gets them.
            InputStream in = null;
            OutputStream out = null;
            try {
                String path = XSFileUtils.createFileForRecording();
                in = getContentResolver().openInputStream(uris[0]);
                out = new FileOutputStream(path);
                IOUtils.copy(in, out);
                return path;
            } catch (Exception e) {
                // Any failure, from creating the file to copying, becomes a null result, which
                // onPostExecute turns into finishWithFailure.
                return null;
            } finally {
                IOUtils.closeStream(in);
                IOUtils.closeStream(out);
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (path == null) {
                finishWithFailure();
                return;
            }
            ArrayList<SharedContact> contacts = new ArrayList<SharedContact>();
            // The contact is optional; without it Trimmer gets an empty list rather than null.
            SharedContact contact = getIntent().getParcelableExtra(EXTRA_SHARED_CONTACT);
            if (contact != null) {
                contacts.add(contact);
            }
            // The recording is always handed on as a video share. This activity then finishes, so
            // back from the trimmer does not return here.
            Trimmer.startActivity(VideoRecordingHolderActivity.this, path, UploadActionType.ACTION_SHARE_VIDEO, contacts);
            finish();
        }
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.NAVIGATE_VIDEO_RECORD;
    }
}
