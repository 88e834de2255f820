package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * OAuth2 protocol constant Strings.
 */
public interface OAuth2Definitions {

    /** OAuth 2.0 discovery endpoint URI suffix. */
    String OAUTH2_DISCOVERY_PATH = "oauth-authorization-server";

    /** OAuth 2.0 grant type. */
    String PARAM_GRANT_TYPE = "grant_type";
    /** OAuth 2.0 authorization code grant type. */
    String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    /** OAuth 2.0 implicit grant type. */
    String GRANT_TYPE_IMPLICIT = "implicit";
    /** OAuth 2.0 resource owner password credentials grant type. */
    String GRANT_TYPE_PASSWORD = "password";
    /** OAuth 2.0 client credentials grant type. */
    String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    /** OAuth 2.0 refresh grant type. */
    String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /** OAuth 2.0 JWT Bearer Token grant type. */
    String EXT_GRANT_TYPE_JWT_BEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    /** OAuth 2.0 JWT Bearer Token client assertion type (client authentication using JWT). */
    String EXT_CLIENT_ASSERTION_TYPE_JWT_BEARER = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    /** OAuth 2.0 SAML 2.0 Bearer Token grant type. */
    String EXT_GRANT_TYPE_SAML2_BEARER = "urn:ietf:params:oauth:grant-type:saml2-bearer";

    /** OAuth 2.0 code. */
    String PARAM_CODE = "code";

    /** OAuth 2.0 access token. */
    String PARAM_ACCESS_TOKEN = "access_token";
    /** OAuth 2.0 refresh token. */
    String PARAM_REFRESH_TOKEN = "refresh_token";
    /** OAuth 2.0 token type. */
    String PARAM_TOKEN_TYPE = "token_type";
    /** OAuth 2.0 token type as "Bearer". */
    String TOKEN_TYPE_BEARER = "Bearer";
    /** OAuth 2.0 token lifetime (in seconds). */
    String PARAM_EXPIRES_IN = "expires_in";
    /** OAuth 2.0 client identifier. */
    String PARAM_CLIENT_ID = "client_id";
    /** OAuth 2.0 client secret key. */
    String PARAM_CLIENT_SECRET = "client_secret";
    /** OAuth 2.0 redirect URI. */
    String PARAM_REDIRECT_URI = "redirect_uri";
    /** OAuth 2.0 response type (indicates code or token). */
    String PARAM_RESPONSE_TYPE = "response_type";
    /** OAuth 2.0 response type "code". */
    String RESPONSE_TYPE_CODE = "code";
    /** OAuth 2.0 response type "token". */
    String RESPONSE_TYPE_TOKEN = "token";
    /** OAuth 2.0 scope request/response parameter. */
    String PARAM_SCOPE = "scope";
    /** OAuth 2.0 state parameter, typically a CSRF token. */
    String PARAM_STATE = "state";
    /** OAuth 2.0 username parameter. */
    String PARAM_USERNAME = "username";
    /** OAuth 2.0 password parameter. */
    String PARAM_PASSWORD = "password";

    /** OAuth 2.0 Proof Key for Code Exchange (PKCE) code challenge parameter. */
    String PARAM_CODE_CHALLENGE = "code_challenge";
    /** OAuth 2.0 PKCE code challenge method. */
    String PARAM_CODE_CHALLENGE_METHOD = "code_challenge_method";
    /** OAuth 2.0 Proof Key for Code Exchange (PKCE) code verifier. */
    String PARAM_CODE_VERIFIER = "code_verifier";

    /** OAuth 2.0 response modes. */
    String PARAM_RESPONSE_MODE = "response_mode";
    /** OAuth 2.0 response mode, query parameter where response parameters are part of a query string. */
    String RESPONSE_MODE_QUERY = "query";
    /** OAuth 2.0 response mode, query parameter where response parameters are part of a fragment identifier. */
    String RESPONSE_MODE_FRAGMENT = "fragment";
    /** OAuth 2.0 response mode, query parameter where response parameters are part of a form_post. */
    String RESPONSE_MODE_FORM_POST = "form_post";
    /** OAuth 2.0 token parameter. */
    String PARAM_TOKEN = "token";
    /** OAuth 2.0 JWT Bearer Token assertion parameter. */
    String PARAM_ASSERTION = "assertion";
    /** OAuth 2.0 client assertion type, for example as per JWT Bearer Token. */
    String PARAM_CLIENT_ASSERTION_TYPE = "client_assertion_type";
    /** OAuth 2.0 client assertion, for example as per JWT Bearer Token. */
    String PARAM_CLIENT_ASSERTION = "client_assertion";

    /** OAuth 2.0 introspect/revocation token type hint. */
    String PARAM_TOKEN_TYPE_HINT = "token_type_hint";
    /** OAuth 2.0 token type hint for an access token. */
    String TOKEN_TYPE_HINT_ACCESS_TOKEN = "access_token";
    /** OAuth 2.0 token type hint for a refresh token. */
    String TOKEN_TYPE_HINT_REFRESH_TOKEN = "refresh_token";

    /** OAuth 2.0 token endpoint authentication method. */
    String AUTH_METHOD_CLIENT_SECRET_BASIC = "client_secret_basic";
    /** OAuth 2.0 token endpoint authentication method. */
    String AUTH_METHOD_CLIENT_SECRET_POST = "client_secret_post";
    /** OAuth 2.0 token endpoint authentication method. */
    String AUTH_METHOD_CLIENT_SECRET_JWT = "client_secret_jwt";

    /** OAuth 2.0 error response or return parameter. */
    String PARAM_ERROR = "error";
    /** OAuth 2.0 error code. */
    String ERROR_INVALID_REQUEST = "invalid_request";
    /** OAuth 2.0 error code. */
    String ERROR_INVALID_GRANT = "invalid_grant";
    /** OAuth 2.0 error code. */
    String ERROR_INVALID_CLIENT = "invalid_client";
    /** OAuth 2.0 error code. */
    String ERROR_UNAUTHORIZED_CLIENT = "unauthorized_client";
    /** OAuth 2.0 error code. */
    String ERROR_ACCESS_DENIED = "access_denied";
    /** OAuth 2.0 error code. */
    String ERROR_UNSUPPORTED_RESPONSE_TYPE = "unsupported_response_type";
    /** OAuth 2.0 error code. */
    String ERROR_UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type";
    /** OAuth 2.0 error code. */
    String ERROR_INVALID_SCOPE = "invalid_scope";
    /** OAuth 2.0 error code. */
    String ERROR_SERVER_ERROR = "server_error";
    /** OAuth 2.0 error code. */
    String ERROR_TEMPORARILY_UNAVAILABLE = "temporarily_unavailable";
    /** OAuth 2.0 error code. */
    String ERROR_UNSUPPORTED_TOKEN_TYPE = "unsupported_token_type";
    /** OAuth 2.0 error code for bearer errors. */
    String ERROR_INVALID_TOKEN = "invalid_token";
    /** OAuth 2.0 error code for bearer errors. */
    String ERROR_INSUFFICIENT_SCOPE = "insufficient_scope";

    /** OAuth 2.0 error description. */
    String PARAM_ERROR_DESCRIPTION = "error_description";
    /** OAuth 2.0 error uri. */
    String PARAM_ERROR_URI = "error_uri";

    /** Dynamic client registration metadata parameter - OPTIONAL. Client identifier. */
    String DYNAMIC_CLIENT_REG_CLIENT_ID = "client_id";
    /** Dynamic client registration metadata parameter - OPTIONAL. Client secret. */
    String DYNAMIC_CLIENT_REG_CLIENT_SECRET = "client_secret";
    /** Dynamic client registration metadata parameter - OPTIONAL. Time at which client_id was issued. */
    String DYNAMIC_CLIENT_REG_CLIENT_ID_ISSUED_AT = "client_id_issued_at";
    /**
     * Dynamic client registration metadata parameter - OPTIONAL. Time at which client_secret will expire
     * (value of never indicated by time equals 0).
     */
    String DYNAMIC_CLIENT_REG_CLIENT_SECRET_EXPIRES_AT = "client_secret_expires_at";
    /** The client secret value never expires when the value is 0. */
    int DYNAMIC_CLIENT_REG_CLIENT_SECRET_EXPIRES_AT_NEVER = 0;

    /** Dynamic client registration metadata parameter - REQUIRED. Redirect URIs strings array. */
    String DYNAMIC_CLIENT_REG_REDIRECT_URIS = "redirect_uris";
    /** Dynamic client registration metadata parameter - REQUIRED. Client authentication method for token endpoint. */
    String DYNAMIC_CLIENT_REG_TOKEN_ENDPOINT_AUTH_METHOD = "token_endpoint_auth_method";

    /** "none"(the value of token_endpoint_auth_method), the client is a public client as defined in OAuth 2.0 and does not have a client secret. */
    String DYNAMIC_CLIENT_REG_AUTH_METHOD_NONE = "none";
    /** "client_secret_basic"(the value of token_endpoint_auth_method). */
    String DYNAMIC_CLIENT_REG_AUTH_METHOD_BASIC = "client_secret_basic";
    /** "client_secret_post"(the value of token_endpoint_auth_method). */
    String DYNAMIC_CLIENT_REG_AUTH_METHOD_POST = "client_secret_post";

    /** Dynamic client registration metadata parameter - OPTIONAL. Array of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPES = "grant_types";
    /** Dynamic client registration metadata parameter - OPTIONAL. "authorization_code" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    /** Dynamic client registration metadata parameter - OPTIONAL. "implicit" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_IMPLICIT = "implicit";
    /** Dynamic client registration metadata parameter - OPTIONAL. "password" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_PASSWORD = "password";
    /** Dynamic client registration metadata parameter - OPTIONAL. "client_credentials" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    /** Dynamic client registration metadata parameter - OPTIONAL. "refresh_token" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /** Dynamic client registration metadata parameter - OPTIONAL. "urn:ietf:params:oauth:grant-type:jwt-bearer" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_JWTBEARER = "urn:ietf:params:oauth:grant-type:jwt-bearer";
    /** Dynamic client registration metadata parameter - OPTIONAL. "urn:ietf:params:oauth:grant-type:saml2-bearer" the value of grant_type. */
    String DYNAMIC_CLIENT_REG_GRANT_TYPE_SAML2BEARER = "urn:ietf:params:oauth:grant-type:saml2-bearer";

    /** dynamic client registration metadata parameter - OPTIONAL. Array of response_type. */
    String DYNAMIC_CLIENT_REG_RESPONSE_TYPES = "response_types";
    /** dynamic client registration metadata parameter - OPTIONAL. "code" the value of response_type. */
    String DYNAMIC_CLIENT_REG_RESPONSE_TYPE_CODE = "code";
    /** dynamic client registration metadata parameter - OPTIONAL. "token" the value of response_type. */
    String DYNAMIC_CLIENT_REG_RESPONSE_TYPE_TOKEN = "token";

    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_CLIENT_NAME = "client_name";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_CLIENT_URI = "client_uri";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_LOGO_URI = "logo_uri";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_SCOPE = "scope";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_CONTACTS = "contacts";
    /** dynamic client registration metadata parameter - OPTIONAL. Terms of Services URI. */
    String DYNAMIC_CLIENT_REG_TERMS_OF_SERVICE_URI = "tos_uri";

    /** dynamic client registration metadata parameter - OPTIONAL. Privacy Policy URI. */
    String DYNAMIC_CLIENT_REG_POLICY_URI = "policy_uri";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_JWKS_URI = "jwks_uri";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_JWKS = "jwks";

    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_SOFTWARE_ID = "software_id";
    /** dynamic client registration metadata parameter - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_SOFTWARE_VERSION = "software_version";

    /** dynamic client registration metadata claim - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_ERROR = "error";
    /** dynamic client registration metadata claim - OPTIONAL. */
    String DYNAMIC_CLIENT_REG_ERROR_DESCRIPTION = "error_description";

    /** dynamic client registration error code. */
    String DYNAMIC_CLIENT_REG_INVALID_REDIRECT_URI = "invalid_redirect_uri";
    /** dynamic client registration error code. */
    String DYNAMIC_CLIENT_REG_INVALID_CLIENT_METADATA = "invalid_client_metadata";
    /** dynamic client registration error code. */
    String DYNAMIC_CLIENT_REG_INVALID_SOFTWARE_STATEMENT = "invalid_software_statement";
    /** dynamic client registration error code. */
    String DYNAMIC_CLIENT_REG_UNAPPROVED_SOFTWARE_STATEMENT = "unapproved_software_statement";
    /** dynamic client registration error code. */
    String DYNAMIC_CLIENT_REG_INVALID_CLIENT_NAME = "invalid_client_name";

    /**
     * Standardized request parameters for OAuth 2.0.
     */
    Collection<? extends String> OAUTH2_STANDARD_REQUEST_PARAMETERS = CollectionUtil.finalCollection(PARAM_GRANT_TYPE, PARAM_CODE, PARAM_ACCESS_TOKEN,
            PARAM_REFRESH_TOKEN, PARAM_CLIENT_ID, PARAM_CLIENT_SECRET, PARAM_REDIRECT_URI, PARAM_RESPONSE_TYPE, PARAM_TOKEN, PARAM_SCOPE, PARAM_STATE, PARAM_USERNAME,
            PARAM_PASSWORD, PARAM_CODE_CHALLENGE, PARAM_CODE_CHALLENGE_METHOD, PARAM_CODE_VERIFIER, PARAM_RESPONSE_MODE, PARAM_TOKEN, PARAM_ASSERTION,
            PARAM_CLIENT_ASSERTION_TYPE, PARAM_CLIENT_ASSERTION, PARAM_TOKEN_TYPE_HINT);

    /** Special char set. */
    String SPL_CHAR_SET = "~!@#$%^&*()=+\\[\\]{}\\|;:'\"<>,./?";
    /** Special char set with space. */
    String SPL_CHAR_SET_SPACE = SPL_CHAR_SET + " ";
    /** Regular expression to detect presence of special chars. */
    String SPL_CHAR_REG_EX = ".*[" + SPL_CHAR_SET + "]+.*";
    /** Regular expression to detect presence of special chars with space. */
    String SPL_CHAR_REG_EX_SPACE = ".*[" + SPL_CHAR_SET_SPACE + "]+.*";

    /**
     * Static interface methods are not inherited by implementing classes, so callers must write
     * OAuth2Definitions.isStandardParameter even inside a class that implements this interface.
     * The check is an exact, case-sensitive equals lookup against
     * OAUTH2_STANDARD_REQUEST_PARAMETERS. For example, "grant_type" is standard but "Grant_Type"
     * is not. Extension names such as a custom "prompt" return false unless they are added to that
     * collection.
     */
    public static boolean isStandardParameter(String parameterName) {
        return OAUTH2_STANDARD_REQUEST_PARAMETERS.contains(parameterName);
    }

    /**
     * This uses the stricter default, in which a space also counts as special. For example, "my
     * client" returns true, while "my_client" and "a-b" return false, because underscore and
     * hyphen are not in SPL_CHAR_SET. A null str throws NullPointerException from the regex
     * matcher rather than returning false.
     */
    public static boolean containsSpecialChar(String str) {
        return containsSpecialChar(str, false);
    }

    /** When ignoreSpace is false, a space also counts as a special char. */
    public static boolean containsSpecialChar(String str, boolean ignoreSpace) {
        // SPL_CHAR_SET is regex text meant to sit inside a character class, not a plain list of
        // characters. Its backslashes escape '[', ']' and '|' so the class stays well formed, and
        // '^' is literal because it is not the first character in the class. Adding a character
        // such as '-' or '\' to the set needs the same escaping, or the class becomes a range or
        // breaks compilation.
        if (ignoreSpace) {
            // Spaces are allowed here. "my client" returns false and "my client!" returns true.
            return patternMatches(SPL_CHAR_REG_EX, str);
        } else {
            // The same character class plus a literal space. "my client" returns true and
            // "myclient" returns false. An empty string returns false under either pattern,
            // because the class needs at least one character.
            return patternMatches(SPL_CHAR_REG_EX_SPACE, str);
        }
    }

    /**
     * The pattern must match the whole string, not just a part of it. This is why the special-char
     * expressions are wrapped in ".*" on both sides. For example, patternMatches("[a-z]+", "abc1")
     * is false even though "abc" matches. Callers passing their own pattern need to anchor it the
     * same way if they mean "contains".
     */
    public static boolean patternMatches(String pattern, String str) {
        // The pattern is compiled again on every call. An invalid pattern string throws
        // PatternSyntaxException here, at the moment of use rather than at class load.
        return Pattern.compile(pattern).matcher(str).matches();
    }

}
