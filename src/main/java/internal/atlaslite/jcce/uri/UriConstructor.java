/*
 * Declares a builder for URI text. Every setter and append method returns a UriConstructor so
 * calls can be chained, and query items take their values either as varargs or as an Iterable.
 */
package internal.atlaslite.jcce.uri;

import java.util.Collection;

public interface UriConstructor
{
    UriConstructor setScheme(String scheme);

    UriConstructor setUserInfo(String userInfo);

    UriConstructor setHost(String host);

    UriConstructor setPort(int port);

    UriConstructor appendPath(String relativePath);

    UriConstructor appendPath(Collection<? extends String> pathArguments);

    UriConstructor appendPathComponent(String component);

    UriConstructor setQuery(String query);

    UriConstructor setQueryItem(String key, String... values);

    UriConstructor setQueryItem(String key, Iterable<? extends String> values);

    UriConstructor addQueryItem(String key, String... values);

    UriConstructor addQueryItem(String key, Iterable<? extends String> values);

    UriConstructor setFragment(String fragment);

    @Override
    String toString();
}
