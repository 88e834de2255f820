package internal.atlaslite.jcce.i18n.resources;

/**
 * Finds the resource descriptor that holds a resource key.
 */
public interface IResourceKeyResolver {
  ResDesc resolve(String resourceKey);
}
