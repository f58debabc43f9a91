package net.taldalor.xfinityshare.common.http;

/**
 * Thrown when the server answers a call with an error (API error, resource not found, no change, custom states).
 */
public class ServerAPIErrorException extends Exception {

  private static final long serialVersionUID = 1L;

  public ServerAPIErrorException(String message) {
    super(message);
  }
}
