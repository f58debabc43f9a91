/*
 * IOException that marks a deliberate cancellation. getMessage and toString return the stored
 * message field, not the superclass message. The no-argument and Throwable-only constructors
 * therefore report "Request Aborted", even when a cause with its own text is wrapped.
 */
package net.taldalor.xfinityshare.common.http;

import java.io.IOException;

/**
 * An exception that designates an expected cancellation event
 *
 */
public class RequestAbortedException extends IOException {

  private static final long serialVersionUID = 1L;
  private String message = "Request Aborted";

  public RequestAbortedException() {
    super();
  }

  public RequestAbortedException(String message) {
    super(message);
    this.message = message;
  }

  public RequestAbortedException(String message, Throwable throwable) {
    super(message, throwable);
    this.message = message;
  }

  public RequestAbortedException(Throwable throwable) {
    super(throwable);
  }

  @Override
  public String toString() {
    return message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
