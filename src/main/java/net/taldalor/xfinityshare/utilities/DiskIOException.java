package net.taldalor.xfinityshare.utilities;

import java.io.IOException;

/**
 * Thrown when a file cannot be written to or read from the device's storage.
 */
public class DiskIOException extends IOException {

  private static final long serialVersionUID = 1L;

  public DiskIOException() {
    super();
  }

  public DiskIOException(String message) {
    super(message);
  }
}
