/*
 * Names the kinds of directory server, each with an XML value and a set of alias names, and maps
 * configuration text back to a kind. fromXml checks the input against each constant's XML value,
 * ignoring case, then against its aliases. It falls back to UNKNOWN when nothing matches. isCustom
 * flags the three custom slots.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;
import java.util.Collections;

public enum DirType implements XMLEnum<DirType>
{
  UNKNOWN( "" ), 
  EDIR( "eDir", "eDirectory" ),
  ACTIVE_DIRECTORY( "AD", "Active Directory", "ActiveDirectory" ),
  IPLANET( "iPlanet", "Sun", "Oracle", "SunOne", "Sun One", "ODSEE" ),
  
  CUSTOM1( "custom1", "custom" ),
  CUSTOM2( "custom2" ),
  CUSTOM3( "custom3" );

  private final String m_xmlValue;
  
  /**
   * Kept in a set ordered by StringUtil.CASE_IGNORE_COMPARATOR, or an empty list when the constant
   * declares no aliases, as CUSTOM2 does.
   */
  private final Collection<? extends String> m_aliases;

  private DirType( String xmlValue, String... aliases )
  {
    m_xmlValue = xmlValue;
    if( ArrayUtil.isEmpty( aliases ) ) {
      m_aliases = Collections.emptyList();
    } else {
      m_aliases = CollectionUtil.finalSortedSet( StringUtil.CASE_IGNORE_COMPARATOR, aliases );
    }
  }

  private Collection<? extends String> getAliases()
  {
    return m_aliases;
  }

  @Override
  public DirType fromXml( final String xml ) 
  {
    final DirType defaultValue = UNKNOWN;
    if( StringUtil.isDefined( xml ) ) {
      // Constants are scanned in declaration order and the first match wins, so "custom" resolves
      // to CUSTOM1 and "eDirectory" to EDIR through its alias.
      for( DirType dirType : values() ) {
        if( dirType.toXml().equalsIgnoreCase( xml ) || 
            dirType.getAliases().contains( xml ) )
        {
          return dirType;
        }
      }
    }
    
    // Reached for undefined input or for text that matches no XML value or alias.
    return defaultValue;
  }

  @Override
  public String toXml() 
  {
    return m_xmlValue;
  }

  @Override
  public DirType[] enumValues() 
  {
    return values();
  }

  public boolean isCustom()
  {
    switch( this ) {
      case CUSTOM1:
      case CUSTOM2:
      case CUSTOM3:
        return true;
        
      default:
        return false;
    }
  }
}
