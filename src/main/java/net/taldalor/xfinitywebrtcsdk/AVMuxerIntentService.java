package net.taldalor.xfinitywebrtcsdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finishes a local recording: on CMD 1 it joins the recorder's video and audio parts
 * ("FILE_NAME_VIDEO" + ".video" / ".audio", written by the renderer stand-in, README's org.webrtc)
 * end to end into FILE_NAME_VIDEO, removes the parts, and sends the local "recording-ready"
 * broadcast that WebRTCStream waits for.
 */
public class AVMuxerIntentService extends IntentService {

    static final String TAG = "AVMuxerIntentService";

    public AVMuxerIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getIntExtra("CMD", 0) != 1) {
            return;
        }
        String fileName = intent.getStringExtra("FILE_NAME_VIDEO");
        try {
            OutputStream out = new FileOutputStream(fileName);
            try {
                for (String part : new String[]{".video", ".audio"}) {
                    File partFile = new File(fileName + part);
                    if (!partFile.exists()) {
                        continue;
                    }
                    InputStream in = new FileInputStream(partFile);
                    try {
                        byte[] buffer = new byte[16384];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    partFile.delete();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            log.Error(TAG, "Muxing " + fileName + " failed: " + e.getMessage());
        }
        Intent ready = new Intent("recording-ready");
        ready.putExtra("FILE_NAME_VIDEO", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(ready);
    }
}
