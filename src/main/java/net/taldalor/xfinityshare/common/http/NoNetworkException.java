package net.taldalor.xfinityshare.common.http;

import java.io.IOException;

/**
 * Thrown before a call when the device has no network.
 */
public class NoNetworkException extends IOException {

  private static final long serialVersionUID = 1L;

  public NoNetworkException() {
    super();
  }
}
