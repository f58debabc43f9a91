package net.taldalor.xfinityshare.utilities;

import java.io.IOException;

/**
 * Thrown when the device's storage has no room left for a file.
 */
public class NoDiskSpaceException extends IOException {

  private static final long serialVersionUID = 1L;

  public NoDiskSpaceException() {
    super();
  }
}
