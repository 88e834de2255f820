package internal.atlaslite.jcce.net;

/**
 * Allows for a difference between this clock and a peer's, in milliseconds.
 */
public interface HasClockSkew {
  long getMaxClockSkew();

  void setMaxClockSkew(long maxSkew);
}
