// Stand-in for org.webrtc.VideoRendererGui of the maker's custom WebRTC build (a GL renderer with a
// local recorder). No frames are drawn. The recorder writes what it is handed into the two parts
// AVMuxerIntentService joins: "<file>.video" (the quality and the camera part) and "<file>.audio"
// (only when recorded audio is on), and reports Started, then Stopped and Ready.
package org.webrtc;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRendererGui {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    private static final VideoRendererGui instance = new VideoRendererGui();
    private static GLSurfaceView view;
    private static final List<VideoRenderer.Callbacks> renderers = new ArrayList<VideoRenderer.Callbacks>();

    private boolean recordAudio = true;
    private String file;
    private int quality;
    private long startedAt;
    private long stoppedAt;
    private AVRecorder.AVRecorderObserver observer;

    public static synchronized void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
        view = surface;
        if (eglContextReadyCallback != null) {
            // The callback runs at once in this stub, while the real renderer runs it only after
            // its GL surface has been created and the EGL context exists.
            eglContextReadyCallback.run();
        }
    }

    public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                             ScalingType scalingType, boolean mirror) {
        // These callbacks draw nothing, and the position, size, scaling and mirror arguments are
        // ignored here, while the real renderer checks the window percentages and throws when they
        // fall outside the view.
        VideoRenderer.Callbacks callbacks = new VideoRenderer.Callbacks() {
        };
        renderers.add(callbacks);
        return callbacks;
    }

    public static synchronized void remove(VideoRenderer.Callbacks renderer) {
        renderers.remove(renderer);
    }

    public static VideoRendererGui getInstance() {
        return instance;
    }

    public synchronized void setRecordedAudioMode(boolean enabled) {
        recordAudio = enabled;
    }

    public synchronized void startCapturing(Context context, String fileName, int quality,
                                            AVRecorder.AVRecorderObserver observer) throws IOException {
        this.file = fileName;
        this.quality = quality;
        this.observer = observer;
        this.startedAt = System.currentTimeMillis();
        this.stoppedAt = 0;
        write(fileName + ".video", "video quality=" + quality + " start=" + startedAt + "\n");
        if (recordAudio) {
            write(fileName + ".audio", "audio start=" + startedAt + "\n");
        }
        observer.onLmsRecordingEvent("Started");
    }

    public synchronized void stopCapturing() {
        if (file == null || stoppedAt != 0) {
            return;
        }
        stoppedAt = System.currentTimeMillis();
        observer.onLmsRecordingEvent("Stopped");
        observer.onLmsRecordingEvent("Ready");
    }

    public synchronized JSONObject getRecordingStatus() {
        if (file == null) {
            return null;
        }
        JSONObject status = new JSONObject();
        try {
            status.put("file", file);
            status.put("quality", quality);
            status.put("recording", stoppedAt == 0);
            status.put("audio", recordAudio);
            status.put("duration", (stoppedAt == 0 ? System.currentTimeMillis() : stoppedAt) - startedAt);
        } catch (JSONException e) {
            return null;
        }
        return status;
    }

    private void write(String path, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
