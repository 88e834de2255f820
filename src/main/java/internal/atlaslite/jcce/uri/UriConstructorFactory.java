/*
 * Declares a no-argument factory that returns a UriConstructor.
 */
package internal.atlaslite.jcce.uri;

public interface UriConstructorFactory
{
    UriConstructor newInstance();
}
