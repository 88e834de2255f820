/*
 * Runs OpenIdConnectClient end to end against an OAuth2Provider on a loopback port. It covers
 * discovery, the authorization code flow with an ID token and refresh, and the client credentials,
 * password and JWT bearer grants. It also covers introspection, revocation, userinfo, unsigned
 * request objects and rejected ID tokens. start() runs once before all tests: it registers client
 * "app" with SECRET and user alice, then builds the shared client from the provider's issuer.
 * Every test shares that one provider and client, and stop() closes the provider after the last
 * test.
 */
package internal.atlaslite.jcce.oauth2.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.GenericJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.oauth2.client.data.AccessTokenResponse;
import internal.atlaslite.jcce.oauth2.client.data.IntrospectionClaims;
import internal.atlaslite.jcce.oauth2.client.data.TokenResponseBase;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactory;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase.LocationOrder;
import internal.atlaslite.jcce.oauth2.oic.BadNonceException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.oauth2.OAuth2Provider;

/** The OAuth 2.0 / OpenID Connect client's jobs against the stand-in provider on loopback. */
class OAuth2ClientTest {
  /**
   * The provider registers "app" with this secret, and the client's secret lookup returns it for
   * any client ID, so both sides hold the same value.
   */
  private static final String SECRET = "a-client-secret-of-more-than-32-bytes";
  private static OAuth2Provider provider;
  private static OpenIdConnectClient client;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free port, and the issuer URL is built from that port.
    provider = new OAuth2Provider(0);
    provider.addClient("app", SECRET);
    provider.addUser("alice", "pw", Map.of("email", "alice@example.test"));
    // The lookup ignores its argument and always answers with SECRET.
    client = new OpenIdConnectClient(provider.getIssuer(), "app", id -> SECRET.toCharArray());
  }

  @AfterAll
  static void stop() {
    provider.close();
  }

  /**
   * Pulls access_token out of any token response and fails the calling test when it is missing.
   */
  private static String token(TokenResponseBase response) {
    String token = response.getStringValue("access_token");
    assertNotNull(token);
    return token;
  }

  @Test
  void discovery() throws Exception {
    // The client fetched this metadata from the provider, so each endpoint is checked as the
    // issuer plus its fixed path.
    assertEquals(provider.getIssuer(), client.getProviderMd().getIssuer());
    assertEquals(provider.getIssuer() + "/token", client.getProviderMd().getTokenEndpoint());
    assertEquals(provider.getIssuer() + "/userinfo", client.getProviderMd().getUserInfoEndpoint());
  }

  @Test
  void discoveryOfIssuerWithPathPutsThePathAfterTheWellKnownSuffix() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // The issuer is built after binding so the real port is known; its path /tenant is what the
    // lookup must place correctly.
    String issuer = "http://127.0.0.1:" + server.getAddress().getPort() + "/tenant";
    // The only context has the well-known suffix between the host and the issuer's path. A lookup
    // that appended the suffix after /tenant would get the server's 404. RFC_8414_ONLY stops the
    // factory from trying other locations.
    server.createContext("/.well-known/oauth-authorization-server/tenant", ex -> {
      // Minimal metadata: a JSON object holding only the issuer.
      byte[] body = ("{\"issuer\":\"" + issuer + "\"}").getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try {
      assertEquals(issuer, OAuth2ProviderMetadataFactory.getNewInstance().setValidate(false)
          .setLocationOrder(LocationOrder.RFC_8414_ONLY).newInstanceFromProvider(issuer).getIssuer());
    } finally {
      // Runs in finally, so the port is freed even when the assertion fails.
      server.stop(0);
    }
  }

  @Test
  void authorizationCodeWithIdTokenAndRefresh() throws Exception {
    // Asks the provider for a code directly, with redirect URI and nonce "n-1"; the token request
    // must repeat the same redirect URI.
    String code = provider.authorize("app", "alice", "http://127.0.0.1/cb", "openid", "n-1");
    AccessTokenResponse response = client.requestAccessToken(code, "http://127.0.0.1/cb");
    String accessToken = token(response);
    // Passes the expected nonce "n-1", matching the one given at authorize; email is read from the
    // returned claims.
    Map<? extends String, ? extends java.util.Collection<? extends String>> claims =
        client.getClaims(response.getStringValue("id_token"), accessToken, List.of("email"), "n-1");
    assertEquals(List.of("alice@example.test"), List.copyOf(claims.get("email")));

    // The first use of the refresh token yields a different access token. The second use of the
    // same token throws, so the provider accepts a refresh token only once.
    AccessTokenResponse refreshed = client.refreshAccessToken(response.getStringValue("refresh_token"));
    assertNotEquals(accessToken, token(refreshed));
    assertThrows(OAuth2ErrorException.class,
                 () -> client.refreshAccessToken(response.getStringValue("refresh_token")));
  }

  @Test
  void clientCredentialsPasswordAndJwtBearer() throws Exception {
    assertNotNull(token(client.clientCredentialsGrant()));
    assertNotNull(token(client.resourceOwnerCredentialsGrant("alice", "pw")));
    // A wrong password makes the provider answer with an OAuth error whose code is invalid_grant.
    OAuth2ErrorException refused = assertThrows(OAuth2ErrorException.class,
        () -> client.resourceOwnerCredentialsGrant("alice", "wrong"));
    assertEquals("invalid_grant", refused.getError());
    // The bearer assertion is signed with the client secret rather than a private key.
    assertNotNull(token(client.jwtBearerGrant("alice", OAuth2ClientJwtBase.JwtBearerSignature.CLIENT_SECRET)));
  }

  @Test
  void introspectionRevocationAndUserInfo() throws Exception {
    String accessToken = token(client.resourceOwnerCredentialsGrant("alice", "pw"));
    // Reads the email attribute by presenting the access token.
    assertEquals(List.of("alice@example.test"),
                 List.copyOf(client.readAttrs(accessToken, List.of("email")).get("email")));
    IntrospectionClaims introspected = client.introspectToken(accessToken);
    // The default false means a missing "active" member fails the check; the later default true
    // means only an explicit false passes.
    assertTrue(introspected.getBooleanValue("active", false));
    assertEquals("alice", introspected.getSubject());
    client.revokeToken(accessToken);
    assertFalse(client.introspectToken(accessToken).getBooleanValue("active", true));
  }

  @Test
  void unsignedRequestObject() throws Exception {
    JWTClaims claims = GenericJWTClaimsFactory.getInstance().newInstance();
    claims.setSubject("alice");
    // With RequestObjectSignature.NONE and a null key, the result is a plain JWT whose signature
    // part is empty, so it ends with the last dot.
    String requestObject = client.createRequestObject(claims, null,
        OAuth2ClientJwtBase.RequestObjectSignature.NONE);
    assertTrue(requestObject.endsWith("."));
    assertEquals("alice", com.nimbusds.jwt.PlainJWT.parse(requestObject).getJWTClaimsSet().getSubject());
  }

  @Test
  void badIdTokenRejected() throws Exception {
    // Both the authorize call and the token request use a null redirect URI; the nonce is "n-2".
    String code = provider.authorize("app", "alice", null, "openid", "n-2");
    String idToken = client.requestAccessToken(code, null).getStringValue("id_token");
    // The expected nonce "other" differs from "n-2", so this overload without an access token
    // throws BadNonceException.
    assertThrows(BadNonceException.class, () -> client.getClaims(idToken, List.of("sub"), "other"));

    // The issuer, subject, audience and a 60-second expiry all look valid, and the key ID is the
    // provider's own.
    SignedJWT forged = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256)
        .keyID(provider.getKey().getKeyID()).build(), new JWTClaimsSet.Builder()
        .issuer(provider.getIssuer()).subject("mallory").audience("app")
        .expirationTime(new Date(System.currentTimeMillis() + 60000)).build());
    // The token is signed with a fresh 2048-bit RSA key, so only the signature is wrong and
    // validation must fail on it.
    forged.sign(new RSASSASigner(new RSAKeyGenerator(2048).generate()));
    assertThrows(JWValidationException.class,
                 () -> client.getClaims(forged.serialize(), List.of("sub")));
  }
}
