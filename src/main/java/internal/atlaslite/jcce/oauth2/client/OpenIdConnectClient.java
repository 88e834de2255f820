/*
 * Collects OpenID Connect claims for a user from three sources, in this order: the validated ID
 * token, the access token when it can be read as a JWT, and finally the provider's userinfo
 * endpoint. The ID token is decoded through the JWT factory, validators and provider key selector
 * inherited from OAuth2ClientJwtBase. Nonce and at_hash are then verified before any claim is
 * taken from it. Names not found in one source are carried forward to the next. Provider metadata
 * from the OpenID metadata factory supplies the userinfo endpoint.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEKeyManagementException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jwt.SignedJWT;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.net.content.JsonContentReader;
import internal.atlaslite.jcce.oauth2.client.data.UserInfoResponse;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;
import internal.atlaslite.jcce.oauth2.oic.BadNonceException;
import internal.atlaslite.jcce.oauth2.oic.BadTokenHashException;
import internal.atlaslite.jcce.oauth2.oic.MissingNonceException;
import internal.atlaslite.jcce.oauth2.oic.OpenIdConnect;
import internal.atlaslite.jcce.oauth2.oic.discovery.OpenIdProviderMetadata;
import internal.atlaslite.jcce.oauth2.oic.discovery.OpenIdProviderMetadataFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OpenIdConnectClient extends OAuth2ClientJwtBase<OpenIdProviderMetadata> {

    public OpenIdConnectClient(String providerUri) { this(providerUri, null, null); }
    public OpenIdConnectClient(String providerUri, String clientId, HasClientSecrets clientCredentials) {
        super(providerUri, clientId, clientCredentials);
    }

    @Override
    protected OAuth2ProviderMetadataFactoryBase<OpenIdProviderMetadata, ?> getProviderMdFactory() {
        // The raw cast adapts the OpenID metadata factory to the generic type the base class
        // expects.
        return (OAuth2ProviderMetadataFactoryBase) OpenIdProviderMetadataFactory.getNewInstance();
    }

    /**
     * The shorter overloads pass null for whichever of access token and nonce is not given. A null
     * nonce skips the nonce check, and a null access token skips the at_hash check and every
     * source beyond the ID token.
     */
    public Map<? extends String, ? extends Collection<? extends String>>
            getClaims(String idToken, Collection<? extends String> attrs)
                    throws JWValidationException, JSONParseException,
                           ProviderMetadataValidationException, IOException, HttpException
    {
        return getClaims(idToken, null, attrs, null);
    }
    public Map<? extends String, ? extends Collection<? extends String>>
            getClaims(String idToken, Collection<? extends String> attrs, String nonce)
                    throws JWValidationException, JSONParseException,
                           ProviderMetadataValidationException, IOException, HttpException
    {
        return getClaims(idToken, null, attrs, nonce);
    }
    public Map<? extends String, ? extends Collection<? extends String>>
            getClaims(String idToken, String accessToken, Collection<? extends String> attrs)
                    throws JWValidationException, JSONParseException,
                           ProviderMetadataValidationException, IOException, HttpException
    {
        return getClaims(idToken, accessToken, attrs, null);
    }
    /**
     * Returns a new map from claim name to values. When attrs is null or empty, the map is sized
     * for 16 entries, and the access token and userinfo steps run whenever an access token is
     * given, since the size comparison cannot show that all names were found.
     */
    public Map<? extends String, ? extends Collection<? extends String>>
            getClaims(String idToken, String accessToken, Collection<? extends String> attrs, String nonce)
                    throws JWValidationException, JSONParseException,
                           ProviderMetadataValidationException, IOException, HttpException
    {
        //Check the ID token
        SignedJWT idTokenData = getJwtFactory()
                                    .newInstance(idToken, getEncAlgValidator(), getEncKeySelector(),
                                                 getSigAlgValidator(), getProviderKeys().getKeySelector());

        //Verify the nonce if present
        if (StringUtil.isDefined(nonce)) {
            // A nonce passed in by the caller must appear in the token. A token without one raises
            // MissingNonceException, and a different value raises BadNonceException.
            String idNonce = idTokenData.getClaims().getStringValue("nonce");
            if (!StringUtil.isDefined(idNonce))
                throw new MissingNonceException();
            if (!nonce.equals(idNonce))
                throw new BadNonceException(nonce, idNonce);
        }

        //Verify the access token hash
        String atHash = idTokenData.getClaims().getStringValue("at_hash");
        // at_hash is checked only when both the claim and the access token are present, so a token
        // without at_hash is accepted without this check.
        if (StringUtil.isDefined(atHash) && StringUtil.isDefined(accessToken)) {
            //Digest algorithm for the hash
            String calcHash;
            try {
                // The ID token header's signing algorithm is passed to calcTokenHash, and the
                // resulting digest is base64url encoded so that it can be compared with the claim
                // text.
                byte[] digest = OpenIdConnect.calcTokenHash(idTokenData.getHeader().getAlgorithm(), accessToken);
                calcHash = Base64Url.encode(digest);
            } catch (NoSuchAlgorithmException e) {
                // An algorithm without a matching digest rejects the ID token instead of skipping
                // the check.
                throw new JWValidationException("Unsupported signature algorithm", e);
            }

            //Verify the hash
            try {
                if (!calcHash.equals(atHash))
                    throw new BadTokenHashException("at_hash", calcHash, atHash);
            } catch (IllegalArgumentException e) {
                throw new BadTokenHashException("at_hash", calcHash, atHash, e);
            }
        }

        //Extract the requested claims from ID token values
        Map<String, Collection<? extends String>> claims =
                new HashMap<>(CollectionUtil.getHashInitialCapacity(attrs != null ? attrs.size() : 16));
        // getAttrsFromToken puts the claims found in the ID token into the map and returns the
        // names it still lacks. Those names are carried into the later steps.
        Collection<? extends String> missing = getAttrsFromToken(claims, idTokenData, attrs);

        //Request the requested claims not in the ID token from the access token
        if ((CollectionUtil.isEmpty(attrs) || claims.size() < attrs.size()) && StringUtil.isDefined(accessToken)) {
            boolean isJwt = false;
            // Only a token that looks like a compact serialization is parsed. Any other token
            // skips straight to the userinfo fallback.
            if (getJwtFactory().isLikelyCompactSerialization(accessToken))
                try {
                    SignedJWT atData = getJwtFactory()
                                           .newInstance(accessToken, getEncAlgValidator(), getEncKeySelector(),
                                                        getSigAlgValidator(), getProviderKeys().getKeySelector());

                    //Get the attributes which we don't have from the access token
                    Collection<String> atAttrs = null;
                    // Only names not already taken from the ID token are looked up in the access
                    // token. null is passed when no specific names were requested.
                    if (!CollectionUtil.isEmpty(attrs)) {
                        atAttrs = new HashSet<>(attrs);
                        atAttrs.removeAll(claims.keySet());
                    }

                    //Get attributes from the access token
                    Collection<? extends String> moreMissing = getAttrsFromToken(claims, atData, atAttrs);

                    //Add attributes yet missing
                    if (!CollectionUtil.isEmpty(moreMissing)) {
                        // Names missing from both tokens are merged into one set, so each is
                        // requested from userinfo only once.
                        if (!CollectionUtil.isEmpty(missing)) {
                            Collection<String> unknownMissing =
                                    new HashSet<>(CollectionUtil.getHashInitialCapacity(missing.size() + moreMissing.size()));
                            unknownMissing.addAll(missing);  unknownMissing.addAll(moreMissing);
                            missing = unknownMissing;
                        } else
                            missing = moreMissing;
                    }
                } catch (JWEKeyManagementException e) {
                    // A key management failure on the access token is handled like a token that
                    // cannot be parsed, so it also falls back to userinfo.
                    isJwt = true;
                }
            else
                isJwt = true;

            //The access token is not a JWT. Ask for all remaining missing attributes
            if (isJwt) {
                // Builds the userinfo request from every requested name not yet in the map, plus
                // the names the ID token step reported missing. If nothing was requested and
                // nothing is missing, missing becomes null and userinfo is not called.
                Collection<String> atAttrs = null;
                if (!CollectionUtil.isEmpty(attrs)) {
                    atAttrs = new HashSet<>(attrs);
                    atAttrs.removeAll(claims.keySet());
                }
                if (!CollectionUtil.isEmpty(missing)) {
                    if (atAttrs == null)
                        atAttrs = new HashSet<>();
                    atAttrs.addAll(missing);
                }
                missing = atAttrs;
            }
        }

        //Ask for remaining missing attributes from the provider
        if (!CollectionUtil.isEmpty(missing) && StringUtil.isDefined(accessToken))
            for (Map.Entry<? extends String, ? extends Collection<? extends String>> x :
                                                          readAttrs(accessToken, missing).entrySet())
                if (!claims.containsKey(x.getKey()))
                    claims.put(x.getKey(), (Collection<String>) (Collection) x.getValue());

        // Userinfo entries were added only for names not already present, so a value taken from a
        // token wins when both sources supply the same claim.
        return claims;
    }

    /**
     * Fetches the provider metadata, then sends a GET to its userinfo endpoint with the access
     * token as a Bearer credential. Returns the claims parsed from the JSON reply. If the metadata
     * has no userinfo endpoint, UnsupportedOperationException is thrown before any request is
     * made.
     */
    @Override
    public Map<? extends String, ? extends Collection<? extends String>>
            readAttrs(String accessToken, Collection<? extends String> attrs)
                    throws MalformedURLException, ProviderMetadataValidationException, IOException, HttpException
    {
        //Validate metadata
        OpenIdProviderMetadata p = getProviderMd();
        if (!StringUtil.isDefined(p.getUserInfoEndpoint()))
            throw new UnsupportedOperationException("No userinfo endpoint in provider metadata");

        //Issue the request
        JsonRequest r =
                new JsonRequest(HttpUtil.HttpMethod.GET, p.getUserInfoEndpoint(),
                                (ResponseReader) new JsonContentReader(new UserInfoResponse()), null,
                                OAuth2ErrorException.getFactory(), null,
                                getSocketFactory(), getHostnameVerifier());
        //Bearer token authorization
        r.setAuthorization(HttpUtil.newAuthorization("Bearer", accessToken));
        //Send and return the response
        return ((UserInfoResponse) r.issue()).getClaims();
    }
}
