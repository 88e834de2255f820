/*
 * Builds provider metadata objects either by parsing JSON the caller supplies or by fetching it
 * over HTTP from locations derived from the issuer. Subclasses supply the concrete metadata type,
 * the well-known path segment and instance creation, while this base holds the configuration
 * (validation flags, location order, JSON parser factory, TLS socket factory and hostname
 * verifier) behind chainable setters that an immutable factory rejects. Fetching builds candidate
 * URLs with the inner LocationBuilder classes and issues a GET to each until one succeeds, then
 * validates the result. Parsing wires a JSON parser to the handler of a new metadata instance,
 * runs it and then validates.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.net.JsonRequest;
import internal.atlaslite.jcce.net.content.JsonContentReader;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriDeconstructor;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p>
 * Factory that supports parsing of provider metadata, either from a supplied source or
 * retrieved from the provider.
 * </p>
 * <p>
 * Provider metadata requires data fields to be parsed based on their semantics, which are
 * defined by the concrete metadata types created by subclasses of this factory.
 * </p>
 * <p>
 * When retrieving metadata from a provider, the location is derived from the issuer:
 * <ul>
 *   <li>RFC 8414 style: `.well-known`, then the URL path segment, then the issuer's path,
 *   e.g. `https://example.com/issuer1` becomes
 *   `https://example.com/.well-known/oauth-authorization-server/issuer1`</li>
 *   <li>Legacy style: the issuer's path, then `.well-known`, then the URL path segment,
 *   e.g. `https://example.com/issuer1` becomes
 *   `https://example.com/issuer1/.well-known/oauth-authorization-server`</li>
 * </ul>
 * A user-specified location may also be given instead.
 * </p>
 *
 * @param <T>
 *     The type of the provider metadata being parsed
 * @param <F>
 *     The type of the class defining this factory: necessary for chaining
 */
public abstract class OAuth2ProviderMetadataFactoryBase
  <T extends OAuth2ProviderMetadataBase<?>, F extends OAuth2ProviderMetadataFactoryBase<T, F>>
{
  private static final String WELL_KNOWN_COMPONENT = ".well-known";
  
  /**
   * Chooses which derived discovery locations are tried and in what order when no explicit
   * location is given; each constant also carries the string used for its XML form.
   */
  public enum LocationOrder
    implements XMLEnum<LocationOrder>
  {
    RFC_8414_THEN_LEGACY("RFC-8414-then-legacy"),
    LEGACY_THEN_RFC_8414("legacy-then-RFC-8414"),
    RFC_8414_ONLY("RFC-8414-only"),
    LEGACY_ONLY("legacy-only");
    
    private final String m_xml;
    
    LocationOrder(String xml)
    {
      m_xml = xml;
    }

    @Override
    public LocationOrder fromXml(String xml)
    {
      return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml()
    {
      return m_xml;
    }

    @Override
    public LocationOrder[] enumValues()
    {
      return values();
    }
  }
  
  /**
   * Fixed at construction; when true, every setter fails in checkMutable.
   */
  private final boolean m_immutable;
  
  /**
   * Defaults: full validation with issuer check, RFC 8414 location first then legacy, and no
   * custom TLS socket factory or hostname verifier.
   */
  private boolean m_validate = true;
  private boolean m_validateIssuer = true;
  private LocationOrder m_locationOrder = LocationOrder.RFC_8414_THEN_LEGACY;
  private JSONParserFactory m_parserFactory;
  private SSLSocketFactory m_socketFactory;
  private HostnameVerifier m_hostnameVerifier;
  
  /**
   * setParserFactory runs before m_immutable is assigned, while the field still holds false, so
   * the check passes; reversing these steps would make building an immutable factory throw.
   */
  protected OAuth2ProviderMetadataFactoryBase(boolean immutable)
  {
    // Initialize defaults
    setParserFactory(null);
    
    m_immutable = immutable;
  }
  
  protected void checkMutable()
  {
    if(isImmutable())
    {
      throw new UnsupportedOperationException("Factory instance is immutable");
    }
  }
  
  public boolean isImmutable()
  {
    return m_immutable;
  }
  
  public boolean isValidate()
  {
    return m_validate;
  }

  /**
   * Setters return this cast to F so calls can be chained on the subclass type; the cast holds
   * only because each subclass names itself as F.
   */
  @SuppressWarnings("unchecked")
  public F setValidate(boolean validate)
    throws UnsupportedOperationException
  {
    checkMutable();
    
    m_validate = validate;
    
    return (F)this;
  }
  
  public boolean isValidateIssuer()
  {
    return m_validateIssuer;
  }

  @SuppressWarnings("unchecked")
  public F setValidateIssuer(boolean validateIssuer)
    throws UnsupportedOperationException
  {
    checkMutable();
    
    m_validateIssuer = validateIssuer;
    
    return (F)this;
  }
  
  public LocationOrder getLocationOrder()
  {
    return m_locationOrder;
  }

  @SuppressWarnings("unchecked")
  public F setLocationOrder(LocationOrder locationOrder)
    throws UnsupportedOperationException
  {
    checkMutable();
    
    // Null resets the order to the default instead of storing null, so getLocationOrder never
    // returns null.
    m_locationOrder =
        (locationOrder != null) ? locationOrder : LocationOrder.RFC_8414_THEN_LEGACY;
    
    return (F)this;
  }

  public JSONParserFactory getParserFactory()
  {
    return m_parserFactory;
  }

  @SuppressWarnings("unchecked")
  public F setParserFactory(JSONParserFactory parserFactory)
    throws UnsupportedOperationException
  {
    checkMutable();
    
    // Null selects the JW parser factory, so getParserFactory never returns null once constructed.
    if(parserFactory == null)
    {
      parserFactory = JWJsonParserFactory.getInstance();
    }
    
    m_parserFactory = parserFactory;
    
    return (F)this;
  }

  public SSLSocketFactory getSocketFactory()
  {
    return m_socketFactory;
  }

  @SuppressWarnings("unchecked")
  public F setSocketFactory(SSLSocketFactory socketFactory)
    throws UnsupportedOperationException
  {
    checkMutable();
    
    m_socketFactory = socketFactory;
    
    return (F)this;
  }

  public HostnameVerifier getHostnameVerifier()
  {
    return m_hostnameVerifier;
  }

  @SuppressWarnings("unchecked")
  public F setHostnameVerifier(HostnameVerifier hostnameVerifier)
    throws UnsupportedOperationException
  {
    checkMutable();
    
    m_hostnameVerifier = hostnameVerifier;
    
    return (F)this;
  }

  public abstract T newInstance(String issuer);
  
  public abstract T copyInstance(T source);
  
  public T newInstanceFromProvider(final String issuer)
    throws MalformedURLException, IOException, HttpException, ProviderMetadataValidationException
  {
    // Equivalent to passing no explicit location, so the locations are derived from the issuer
    // using getLocationOrder.
    return newInstanceFromProvider(issuer, null);
  }
  
  public T newInstanceFromProvider(final String issuer, final String location)
    throws MalformedURLException, IOException, HttpException, ProviderMetadataValidationException
  {
    Collection<LocationBuilder> builders;
    // An undefined location (as judged by StringUtil.isDefined) means the candidates come from the
    // issuer; a defined one is the only candidate and the location order is ignored.
    if(!StringUtil.isDefined(location))
    {
      builders = new ArrayList<>(2);
      switch(getLocationOrder())
      {
      case LEGACY_ONLY:
        builders.add(new LegacyLocationBuilder(issuer));
        break;
        
      case RFC_8414_ONLY:
        builders.add(new Rfc8414LocationBuilder(issuer));
        break;
        
      case LEGACY_THEN_RFC_8414:
        builders.add(new LegacyLocationBuilder(issuer));
        builders.add(new Rfc8414LocationBuilder(issuer));
        break;
        
      case RFC_8414_THEN_LEGACY:
      // getLocationOrder cannot return null, so the default label only shares the RFC-8414-first
      // branch.
      default:
        builders.add(new Rfc8414LocationBuilder(issuer));
        builders.add(new LegacyLocationBuilder(issuer));
        break;
      }
    }
    else
    {
      builders = Collections.singleton(new SpecifiedLocationBuilder(location));
    }
    
    Iterator<LocationBuilder> builderIter = builders.iterator();

    T result = null;
    
    // Try each location in turn; only the last failure is propagated
    while((result == null) && builderIter.hasNext())
    {
      try
      {
        // A fresh metadata instance is created for each attempt, so fields read from a failed
        // response do not carry over into the next one.
        result = new JsonRequest<>(HttpUtil.HttpMethod.GET,
                                   builderIter.next().getLocation(),
                                   new JsonContentReader<>(newInstance(issuer)),
                                   null,
                                   getSocketFactory(),
                                   getHostnameVerifier()).issue();
      }
      catch(IOException | HttpException ex)
      {
        // Failures are swallowed while another candidate remains; only the last candidate's
        // IOException or HttpException reaches the caller.
        if(!builderIter.hasNext())
        {
          throw ex;
        }
      }
    }
    
    // In this path the issuer check depends only on isValidateIssuer and runs even when isValidate
    // is false.
    if(isValidate())
    {
      result.validate();
    }
    
    if(isValidateIssuer())
    {
      validateIssuer(issuer, result);
    }
    
    return result;
  }

  public T newInstance(String issuer, String source)
    throws JSONParseException, ProviderMetadataValidationException
  {
    // The string itself is the JSON, not a location.
    return newInstance(issuer, new StringReader(source));
  }

  public T newInstance(String issuer, InputStream source)
    throws JSONParseException, ProviderMetadataValidationException
  {
    return newInstance(issuer, source, null);
  }

  public T newInstance(String issuer,
                       InputStream source,
                       Charset charset)
    throws JSONParseException, ProviderMetadataValidationException
  {
    if(charset == null)
    {
      // A null charset means the stream is decoded as UTF-8.
      charset = StringUtil.UTF_8;
    }

    return newInstance(issuer, new InputStreamReader(source, charset));
  }

  public T newInstance(String issuer, Reader source)
    throws JSONParseException, ProviderMetadataValidationException
  {
    // The parser pushes events into the new instance's handler, so the metadata is filled during
    // parse().
    JSONParser parser = getParserFactory().newParser(source);
    
    T result = newInstance(issuer);
    parser.setHandler(result.getHandler());

    parser.parse();
    
    // Here the issuer check runs only when isValidate is true; isValidateIssuer is not consulted
    // on this path.
    if(isValidate())
    {
      result.validate();
      
      validateIssuer(issuer, result);
    }
    
    return result;
  }

  public abstract String getUrlPathSegment();
  
  private void validateIssuer(final String issuer, final T metadata)
    throws WrongIssuerException
  {
    if(!StringUtil.isDefined(issuer))
    {
      // A missing expected issuer is a caller error and surfaces as IllegalArgumentException
      // rather than WrongIssuerException.
      throw new IllegalArgumentException("Expected issuer may not be null or empty");
    }
    
    if(!issuer.equals(metadata.getIssuer()))
    {
      throw new WrongIssuerException(issuer, metadata.getIssuer());
    }
  }
  
  /**
   * Parses the issuer once at construction; subclasses rebuild a URL from its parts on each
   * getLocation call.
   */
  private abstract class LocationBuilder
  {
    private final GenericURI m_parsedIssuer;
    
    protected LocationBuilder(String issuer)
    {
      m_parsedIssuer = new GenericURI(issuer);
      // A terminating "/" of the issuer path is dropped before the well-known parts are added.
      m_parsedIssuer.getPathComponents().remove("");
    }
    
    protected UriDeconstructor getParsedIssuer()
    {
      return m_parsedIssuer;
    }
    
    public abstract String getLocation();
  }
  
  private class Rfc8414LocationBuilder
    extends LocationBuilder
  {
    Rfc8414LocationBuilder(String issuer)
    {
      super(issuer);
    }

    @Override
    public String getLocation()
    {
      GenericURI uri = new GenericURI();
      uri.setScheme(getParsedIssuer().getScheme())
         .setHost(getParsedIssuer().getHost())
         .setPort(getParsedIssuer().getPort());
      uri.appendPathComponent(WELL_KNOWN_COMPONENT);
      uri.appendPathComponent(getUrlPathSegment());
      uri.appendPath(getParsedIssuer().getPathComponents());
      
      return uri.toString();
    }
  }
  
  private class LegacyLocationBuilder
    extends LocationBuilder
  {
    LegacyLocationBuilder(String issuer)
    {
      super(issuer);
    }

    @Override
    public String getLocation()
    {
      GenericURI uri = new GenericURI();
      uri.setScheme(getParsedIssuer().getScheme())
         .setHost(getParsedIssuer().getHost())
         .setPort(getParsedIssuer().getPort());
      uri.appendPath(getParsedIssuer().getPathComponents());
      uri.appendPathComponent(WELL_KNOWN_COMPONENT);
      uri.appendPathComponent(getUrlPathSegment());
      
      return uri.toString();
    }
  }
  
  /**
   * The location is still handed to the base constructor and parsed as a URI, but getLocation
   * returns the original string unchanged.
   */
  private class SpecifiedLocationBuilder
    extends LocationBuilder
  {
    private final String m_url;
    
    SpecifiedLocationBuilder(String location)
    {
      // The caller only passes a defined location.
      super(location);
      m_url = location;
    }

    @Override
    public String getLocation()
    {
      return m_url;
    }
  }  
}
