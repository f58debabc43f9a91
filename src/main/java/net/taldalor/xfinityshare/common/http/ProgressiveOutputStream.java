package net.taldalor.xfinityshare.common.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.ProxyOutputStream;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

/**
 * An output stream that calculates progress and speed of an upload.
 */
public class ProgressiveOutputStream extends ProxyOutputStream {

  /**
   * Set at construction, so the first speed window runs from when the stream was created, not from
   * the first write.
   */
  private long lastUploadTime = System.currentTimeMillis();
  private long trunkSize;
  private long totalSize;
  private long totalWritten;
  private float uploadSpeed;

  private HttpRequestBase request;
  private UploadProgressHandler progressHandler;
  private String uploadIdentifier;

  public ProgressiveOutputStream(OutputStream delegate, long totalSize, HttpRequestBase request, UploadProgressHandler handler, String uploadIdentifier) {
    super(delegate);
    this.totalSize = totalSize;
    this.request = request;
    this.progressHandler = handler;
    this.uploadIdentifier = uploadIdentifier;
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException {

    // When the request is aborted, or the handler asks to abort, the bytes are dropped and the
    // call returns without throwing.
    if (request != null && !request.isAborted()) {
      boolean canceled = false;
      // check if this upload need to be stopped
      if (progressHandler != null) {
        if (progressHandler.shouldAbort()) {
          canceled = true;
          request.abort();
        }
      }

      if (!canceled) {
        super.write(buffer, offset, count);
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastUploadTime;
        // The speed is long division of bytes by milliseconds, e.g. 250000 bytes over 1250 ms
        // gives 200, while 999 bytes in a 1000 ms window truncates to 0. It keeps its last value
        // between windows and stays 0 until the first window closes.
        trunkSize += count;

        // if time between current stream write and last upload is greater than 1 second
        // then calculate the upload speed for that time window and reset the tracking
        if (timeDiff >= 1000) {
          //  upload speed unit is KB/s
          uploadSpeed = trunkSize / timeDiff;
          lastUploadTime = currentTime;
          trunkSize = 0;
        }

        float step;
        // E.g. 5000000 of 20000000 bytes gives 250. The clamp holds the value at 1000 when more
        // bytes are written than totalSize.
        totalWritten += count;
        // progress on a scale of 0 to 1000
        step = (totalWritten * 1000.0F) / totalSize;
        if (step > 1000.0F) {
          step = 1000.0F;
        }
        // send notification with obtained data
        if (progressHandler != null) {
          // The handler is called on every write, not once per speed window.
          progressHandler.onProgressChange(step, uploadSpeed, totalWritten, uploadIdentifier);
        }
      }
    }
  }
}
