/*
 * Streams a file as an upload body, choosing its copy buffer size once from the file's length.
 * Each constructor hands the file to FileBody and then sizes the buffer. writeTo opens a new input
 * stream on every call, copies it to the output in buffer-sized chunks, flushes, and closes the
 * file stream even if a write throws.
 */
package net.taldalor.xfinityshare.common.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.taldalor.xfinityshare.utilities.Log;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

/**
 * Upload object for file Media Items
 */
public class UploadFileBody extends FileBody {

    private final static String TAG = "UploadFileBody";
    
    private final int THRESHOLD_BUFFER_SIZE = 64 * 1024;
    private final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    private int BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
    
    public UploadFileBody(final File file) {
        super(file);
        initBufferSize();
    }

    public UploadFileBody(final File file, final ContentType contentType) {
        super(file, contentType);
        initBufferSize();
    }

    public UploadFileBody(final File file, final ContentType contentType, final String filename) {
        super(file, contentType, filename);
        initBufferSize();
    }
    
    private void initBufferSize() {
    	//Increasing Buffer size if its greater than our threshold.
    	if (getContentLength() > THRESHOLD_BUFFER_SIZE) {
            BUFFER_SIZE = THRESHOLD_BUFFER_SIZE;
        }
    	Log.d(TAG, "Initialize Buffer to : " + BUFFER_SIZE);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        final InputStream in = new FileInputStream(getFile());
        try {
            final byte[] tmp = new byte[BUFFER_SIZE];
            int l;
            // Only the l bytes just read are written, so a short final chunk does not resend stale
            // bytes from the previous read.
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            // Only the file stream is closed here; out belongs to the caller and stays open.
            in.close();
        }
    }

}
