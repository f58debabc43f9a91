package net.taldalor.xfinityshare.common.http;

import java.io.IOException;

/**
 * Thrown when the server cannot be reached or the connection breaks during a call.
 */
public class NoConnectionException extends IOException {

  private static final long serialVersionUID = 1L;

  public NoConnectionException() {
    super();
  }

  public NoConnectionException(String message) {
    super(message);
  }
}
