package net.taldalor.xfinityshare.common.http;

/**
 * Thrown when a call fails without a usable server answer (no network, no connection, a local error).
 */
public class GeneralAPIException extends Exception {

  private static final long serialVersionUID = 1L;

  public GeneralAPIException(String message) {
    super(message);
  }
}
