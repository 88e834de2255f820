/*
 * Supplies the concrete factory for OAuth2 authorization server metadata: it creates
 * OAuth2ProviderMetadata instances carrying its validate flag and names the path segment the base
 * class puts next to .well-known when it builds discovery locations. getInstance hands out one
 * shared immutable factory, while getNewInstance returns a fresh mutable one that callers may
 * configure through the base class setters.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.util.LazyAllocator;

public class OAuth2ProviderMetadataFactory
  extends OAuth2ProviderMetadataFactoryBase<OAuth2ProviderMetadata,
                                            OAuth2ProviderMetadataFactory>
{
  /**
   * Shared factory behind getInstance; it is created with immutable true, so each setter on it
   * throws UnsupportedOperationException through checkMutable.
   */
  private static final LazyAllocator<OAuth2ProviderMetadataFactory> SINGLETON =
      new LazyAllocator<>(new LazyAllocator.HasAllocate<OAuth2ProviderMetadataFactory>() 
      {
        @Override
        public OAuth2ProviderMetadataFactory allocate()
        {
          return new OAuth2ProviderMetadataFactory(true);
        }
      });
  
  private OAuth2ProviderMetadataFactory(boolean immutable)
  {
    super(immutable);
  }
  
  public static OAuth2ProviderMetadataFactory getInstance()
  {
    return SINGLETON.get();
  }
  
  public static OAuth2ProviderMetadataFactory getNewInstance()
  {
    // Each call returns a separate mutable factory, so configuring it never affects the shared
    // instance.
    return new OAuth2ProviderMetadataFactory(false);
  }
  
  @Override
  public OAuth2ProviderMetadata newInstance(String issuer)
  {
    return new OAuth2ProviderMetadata(issuer, isValidate());

  }

  @Override
  public OAuth2ProviderMetadata copyInstance(OAuth2ProviderMetadata source)
  {
    return new OAuth2ProviderMetadata(source, isValidate());
  }

  @Override
  public String getUrlPathSegment()
  {
    // Placed right after .well-known in RFC 8414 locations and as the final path part in legacy
    // locations.
    return "oauth-authorization-server";
  }  
}
