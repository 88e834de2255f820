package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.net.MediaType;

/**
 * The header of a JWT.
 */
public interface JWTHeader {
  MediaType getContentType();

  void setContentType(MediaType type);
}
