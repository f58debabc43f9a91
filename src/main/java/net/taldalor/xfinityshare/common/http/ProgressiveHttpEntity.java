/*
 * Wraps another HttpEntity and forwards every metadata and content call to it unchanged. The only
 * change is in writeTo, which sends the body through a ProgressiveOutputStream so the upload
 * handler receives progress for the given identifier and can abort the request. If the request is
 * already aborted, writeTo writes nothing.
 */
package net.taldalor.xfinityshare.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

/**
 * Delegate to progressible output stream
 *
 */
public class ProgressiveHttpEntity implements HttpEntity {

  private HttpEntity delegate;
  /**
   * Total bytes expected, used as the progress denominator instead of the delegate's own content
   * length.
   */
  private long totalSize;
  private HttpRequestBase request;
  private UploadProgressHandler progressHandler;
  private String uploadIdentifier;

  public ProgressiveHttpEntity(HttpEntity entity, long totalSize, HttpRequestBase request, UploadProgressHandler handler, String uploadIdentifier) {
    this.delegate = entity;
    this.totalSize = totalSize;
    this.request = request;
    this.progressHandler = handler;
    this.uploadIdentifier = uploadIdentifier;
  }

  @Override
  public void consumeContent() throws IOException {
    this.delegate.consumeContent();
  }

  @Override
  public InputStream getContent() throws IOException {
    return this.delegate.getContent();
  }

  @Override
  public Header getContentEncoding() {
    return this.delegate.getContentEncoding();
  }

  @Override
  public long getContentLength() {
    return this.delegate.getContentLength();
  }

  @Override
  public Header getContentType() {
    return this.delegate.getContentType();
  }

  @Override
  public boolean isChunked() {
    return this.delegate.isChunked();
  }

  @Override
  public boolean isRepeatable() {
    return this.delegate.isRepeatable();
  }

  @Override
  public boolean isStreaming() {
    return this.delegate.isStreaming();
  }

  @Override
  public void writeTo(OutputStream output) throws IOException {
    if (!request.isAborted()) {
      this.delegate.writeTo(new ProgressiveOutputStream(output, this.totalSize, request, progressHandler, uploadIdentifier));
    }
  }
}
