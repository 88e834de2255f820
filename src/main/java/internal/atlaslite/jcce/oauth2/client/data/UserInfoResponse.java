package internal.atlaslite.jcce.oauth2.client.data;

import internal.atlaslite.jcce.jw.AbstractJWBody;
import internal.atlaslite.jcce.jw.AbstractJWBodyFactory;
import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.jw.JWBodyFactory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The claims of a user info response (OpenID Connect Core 5.3.2).
 */
public class UserInfoResponse extends AbstractJWBody<JWBody, JWBodyFactory<?>> {
  private static final JWBodyFactory<UserInfoResponse> FACTORY =
      new AbstractJWBodyFactory<UserInfoResponse>(null, true) {
        @Override
        public UserInfoResponse newInstance() {
          return new UserInfoResponse();
        }
      };

  public UserInfoResponse() {
    super(FACTORY);
  }

  /** Each claim's values as strings (a single value gives a list of one). */
  public Map<? extends String, ? extends Collection<? extends String>> getClaims() {
    Map<String, Collection<? extends String>> ret = new LinkedHashMap<>();
    for (String name : getValueNames()) {
      ret.put(name, getArrayOfStringsValue(name));
    }
    return ret;
  }
}
