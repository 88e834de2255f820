package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * An enum representing LDAP scopes.  Used for search, cache keys, etc.
 * Defaults to BASE.
 */
public enum SearchScope implements XMLEnum<SearchScope> 
{
  /**
   * The numbers match the LDAP and SearchControls scope codes: 0 base object, 1 one level, 2
   * subtree.
   */
  BASE( 0, "base" ),
  ONE_LEVEL( 1, "onelevel" ),
  SUBTREE( 2, "subtree" );
  
  private final int number;
  private final String xmlValue;

  private SearchScope( final int number, final String xmlValue )
  {
    this.number = number;
    this.xmlValue = xmlValue;
  }

  @Override
  public String toXml()
  {
    return( this.xmlValue );
  }
  
  public int toNumber()
  {
    return( this.number );
  }

  /**
   * Performs a lookup by the xmlValue first, if that fails will try to parse
   * the value as an integer and use toNumber as the lookup
   * @param xmlValue the xml value or number to look up
   * @return the matching scope, or BASE if none matches
   */
  @Override
  public SearchScope fromXml( final String xmlValue )
  {
    final SearchScope defaultScope = BASE;
    
    if( null != xmlValue ) {

      // Names match ignoring case, e.g. "SubTree". Only then is a number tried, so "1" gives
      // ONE_LEVEL, while "7", "" or " 2" give BASE.
      for( SearchScope ss : values() ) {
        if( ss.toXml().equalsIgnoreCase( xmlValue ) ) {
          return ss;
        }
      }

      try {
        final int temp = Integer.parseInt( xmlValue );
        for( SearchScope ss : values() ) {
          if( ss.toNumber() == temp )
            return ss;
        }
        return defaultScope;
      } catch( NumberFormatException e ) {
        return defaultScope;
      }

    }

    return defaultScope;
    
  }
  
  /**
   * Unknown numbers fall back to BASE, as in fromXml.
   */
  public static SearchScope fromNumber( final int number )
  {
    
    for( SearchScope ss : values() ) {
      if( ss.toNumber() == number ) {
        return ss;
      }
    }
    
    return BASE;
  }

  @Override
  public SearchScope[] enumValues()
  {
    return values();
  }
  
}
