package internal.atlaslite.jcce.oauth2.oic.discovery;

import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase;
import internal.atlaslite.jcce.util.LazyAllocator;

/**
 * A factory for getting instances of {@link OpenIdProviderMetadata}
 * and copying them to new objects.
 *
 * <p>OpenID Connect Providers expose configuration documents at the
 * "openid-configuration" path segment.
 */
public class OpenIdProviderMetadataFactory
        extends OAuth2ProviderMetadataFactoryBase<OpenIdProviderMetadata,
        OpenIdProviderMetadataFactory> {

    /**
     * A lazy allocator for a singleton instance of this class.
     */
    private static final LazyAllocator<OpenIdProviderMetadataFactory> SINGLETON =
            new LazyAllocator<OpenIdProviderMetadataFactory>(
                    new LazyAllocator.HasAllocate<OpenIdProviderMetadataFactory>() {

                        @Override
                        public OpenIdProviderMetadataFactory allocate() {
                            // The shared singleton is the validating variant. It is built on the
                            // first get() call, not at class load.
                            return new OpenIdProviderMetadataFactory(true);
                        }
                    });

    /**
     * Constructs a new instance with the given validation setting.
     * @param doValidation whether to validate instances created by this object
     */
    private OpenIdProviderMetadataFactory(boolean doValidation) {
        super(doValidation);
    }

    /**
     * Returns the lazily allocated singleton instance of this class.
     *
     * @return the lazily allocated singleton instance of this class.
     */
    public static OpenIdProviderMetadataFactory getInstance() {
        // Every caller shares one validating factory.
        return SINGLETON.get();
    }

    /**
     * Returns an instance of this class without validation.
     *
     * @return an instance of this class without validation.
     */
    public static OpenIdProviderMetadataFactory getNewInstance() {
        // Builds a fresh non-validating factory on each call. It never returns the singleton.
        return new OpenIdProviderMetadataFactory(false);
    }

    @Override
    public OpenIdProviderMetadata newInstance(String json) {
        // The factory's own flag decides whether each instance is validated.
        return new OpenIdProviderMetadata(json, isValidate());
    }

    @Override
    public OpenIdProviderMetadata copyInstance(OpenIdProviderMetadata source) {
        // The copy takes this factory's validation flag, whatever flag produced the source.
        return new OpenIdProviderMetadata(source, isValidate());
    }

    @Override
    public String getUrlPathSegment() {
        // Used in place of the base's segment for this provider type.
        return "openid-configuration";
    }
}
