/*
 * Implements UriDeconstructorFactory by wrapping each URI string in a new GenericURI. A shared
 * instance is available through getInstance, although the implicit public constructor still allows
 * others.
 */
package internal.atlaslite.jcce.uri;

public class UriDeconstructorFactoryImpl implements UriDeconstructorFactory
{
    private static final UriDeconstructorFactoryImpl singleton = new UriDeconstructorFactoryImpl();

    public static UriDeconstructorFactoryImpl getInstance() {
        return singleton;
    }

    //> ==================================================================================================
    // UriDeconstructorFactory implementation
    //> ==================================================================================================
    @Override
    public UriDeconstructor newInstance(String uri) {
        // A new GenericURI is made on every call; nothing is cached here.
        return new GenericURI(uri);
    }
}
