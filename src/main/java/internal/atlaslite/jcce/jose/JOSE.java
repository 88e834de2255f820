package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.json.HasToJson;

/**
 * A JOSE object (a JWS or a JWE) with its header.
 */
public interface JOSE<H extends JOSEHeader> extends HasToJson {
  JOSEType getJOSEType();

  H getHeader();
}
