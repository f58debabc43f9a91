package net.taldalor.xfinityshare.utilities;

/**
 * Thrown when the free space of the device's storage cannot be read.
 */
public class MediaReadException extends Exception {

  private static final long serialVersionUID = 1L;

  public MediaReadException() {
    super();
  }

  public MediaReadException(String message) {
    super(message);
  }
}
