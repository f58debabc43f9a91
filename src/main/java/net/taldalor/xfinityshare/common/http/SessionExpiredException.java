package net.taldalor.xfinityshare.common.http;

/**
 * Thrown when the server refuses a call because the user's session is no longer valid.
 */
public class SessionExpiredException extends Exception {

  private static final long serialVersionUID = 1L;

  public SessionExpiredException() {
    super();
  }

  public SessionExpiredException(String message) {
    super(message);
  }
}
