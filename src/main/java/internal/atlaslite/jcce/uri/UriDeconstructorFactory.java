package internal.atlaslite.jcce.uri;

/**
 * Parses URIs.
 */
public interface UriDeconstructorFactory {
  UriDeconstructor newInstance(String uri);
}
