package internal.atlaslite.jcce.jwt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.net.MediaType;

/**
 * Helpers shared by the JWT factories.
 */
public final class AbstractJWTFactory {
  private AbstractJWTFactory() {
  }

  /** True if the header of the compact serialization says its content is a JWT (cty). */
  public static boolean isNestedJWT(String data) {
    try {
      JsonNode cty = new ObjectMapper().readTree(Base64Url.decode(data.split("\\.", 2)[0]))
          .get("cty");
      return (cty != null) && (MediaType.fromContentType(cty.asText()) == MediaType.APPLICATION_JWT);
    } catch (Exception ex) {
      return false;
    }
  }
}
