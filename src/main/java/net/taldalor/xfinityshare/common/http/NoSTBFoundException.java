package net.taldalor.xfinityshare.common.http;

/**
 * Thrown when the user's account has no set-top box to cast to.
 */
public class NoSTBFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  public NoSTBFoundException() {
    super();
  }
}
