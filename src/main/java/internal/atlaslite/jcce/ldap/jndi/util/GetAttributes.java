package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.encoding.EncodingUtil;
import internal.atlaslite.jcce.encoding.HasEncodingDefinition;
import internal.atlaslite.jcce.ldap.jndi.JNDIException;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HexUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Helper class for retrieving LDAP Directory Attributes.
 */
public class GetAttributes {

  /**
   * Returns the first value cast to String, or null when the attribute is absent. Naming failures
   * are rethrown as JNDIException.
   */
  public static String getStringAttr(Attributes attrs, String attrName)
               throws JNDIException {
    try {
      Attribute attr = attrs.get(attrName);
      if(attr == null) {
        return null;
      }
      return (String)attr.get();

    } catch(NamingException e1) {
        throw new JNDIException(e1);
    }
  }

  /**
   * Returns the first value uncast, whatever type the provider supplied, or null when the
   * attribute is absent.
   */
  public static Object getByteArrayAttr(Attributes attrs, String attrName)
                throws JNDIException {
    try {
      Attribute attr = attrs.get(attrName);
      if(attr == null) {
        return null;
      }
      return attr.get();
    } catch(NamingException e1) {
      throw new JNDIException(e1);
    }
  }


  public static Collection<String> getStringAttrs(Attributes attrs,
          String attrName) throws JNDIException {
    // Filled with every value in enumeration order, without a type check.
    final Collection vector = new ArrayList();
    try {
      final Attribute attr = attrs.get(attrName);
      if (null != attr) {
        final NamingEnumeration ne = attr.getAll();
        while (ne.hasMore()) {
          vector.add(ne.next());
        }
        // A present attribute yields this mutable list. An absent one yields the immutable empty
        // list below.
        return vector;
      }
    } catch (NamingException e1) {
      throw new JNDIException(e1);
    }
    return Collections.emptyList();
  }

  /**
   * Given an LDAP distinguished name and the attribute name,
   * returns the value of the attribute in the leftmost RDN of this DN.
   * So, for example if the attribute is "cn" and the DN is
   * "cn=bob,ou=service accounts,dc=example,dc=com", then the
   * value "bob" is returned.
   *
   * @param strDN LDAP Distinguished name.
   * @param name Name of the LDAP attribute whose value is sought.
   * @return a String containing the value of the LDAP attribute, or null if
   * the attribute does not exist in the leftmost RDN or the DN is invalid.
   */
  public static String getNameFromDN( final String strDN, final String name )
  {
    String strReturnValue = null;
    
    // An unparsable DN throws a NamingException, which is swallowed, so the method returns null.
    try {
      final LdapName ldapName = new LdapName( strDN );
      // LdapName orders RDNs right to left, so the last entry is the leftmost RDN, e.g. "cn=bob"
      // in "cn=bob,o=example".
      final List<Rdn> rdns    = ldapName.getRdns();
      final Rdn  rdn  = CollectionUtil.getLast( rdns );
      if (rdn != null) {
        final Attributes attrs = rdn.toAttributes();
        if (attrs.size() > 0) {
          // A multi-valued RDN such as "cn=bob+uid=7" holds several attributes. The first whose
          // type matches name ignoring case and whose first value is non-null is used.
          for (Attribute attr : Collections.list(attrs.getAll())) {
            if (name.equalsIgnoreCase(attr.getID())) {
              final Object obj = attr.get(0);
              if( null != obj ){
                strReturnValue = obj.toString();
                break;
              }
            }
          }
        }
      }
    } catch( NamingException exception ) {
      // Ignored
    }

    return( strReturnValue );
  }


  /**
   * Returns the parent of the specified entry
   * @param strChildDN distinguished name of the child
   * @return string containing the parent dn, an empty string if
   * there is no parent, or null if the child dn is null
   */
  public static String getParentFromDN( final String strChildDN )
  {
    
    int ipos;
    String parent = null;
    
    if( strChildDN != null )
    {
      // Look for ',' as start of parent.
      ipos = strChildDN.indexOf( ',' );
      
      // Splits at the first comma only. "cn=bob,o=example" gives "o=example", "o=example" gives
      // "", and a space after the comma is kept.
      if( ipos == -1 ) ipos = strChildDN.length();
      else ipos = ipos + 1;
      parent = strChildDN.substring( ipos );
    }
    
    return( parent );
    
  }


  public static String getLDAPAttr(Attributes attrs, String attrName)
              throws JNDIException {
    try {
      Attribute attr = attrs.get(attrName);
      if(attr == null) {
        return null;
      }
      
      Object obj = attr.get();
      // Binary values are converted with HexUtil.bytesToHex. Any other type, or a null value, is
      // an error. Null is returned only for an absent attribute.
      if( obj instanceof String ) {
        return ( (String) obj );
      } else if( obj instanceof byte[] ) {
        return ( HexUtil.bytesToHex( (byte[]) obj ) );
      } else if( null != obj ) {
        throw new JNDIException( "Unknown LDAP Attribute Value Syntax: " + obj.getClass().getName() + " for Attribute Named: " + attrName );
      } else {
        throw new JNDIException( "Null Value for LDAP Attribute Named: " + attrName );
      }
      
    } catch(NamingException e1) {
      throw new JNDIException(e1);
    }
  }

  
  /**
   * Same contract as getByteArrayAttr.
   */
  public static Object getByteArrayLDAPAttr(Attributes attrs, String attrName)
                throws JNDIException {
    try {
      Attribute attr = attrs.get(attrName);
      if(attr == null) {
        return null;
      }
      return attr.get();
    } catch(NamingException e1) {
      throw new JNDIException(e1);
    }
  }
  
  /**
   * Returns a collection of all of the LDAP Attribute values for the
   * specified input, honoring the encoding.
   *
   * @param attr The Attribute to be retrieved.
   * @param hasEncoding The encoding defintion to be applied to the retrieved
   * data.
   *
   * @return Collection An unordered Collection of the Attribute values.
   *
   * @throws JNDIException Indicates a failure reading or decoding the
   * attribute values.
   */
  public static Collection<? extends String> getLDAPAttr( final Attribute attr, 
      final HasEncodingDefinition hasEncoding )
  throws JNDIException
  {
    // A null or empty attribute yields an empty set without calling the decoder.
    if( ( attr == null ) || ( attr.size() == 0 ) )
      return( Collections.emptySet() );
    // Any Throwable from reading or decoding, runtime errors included, is wrapped in
    // JNDIException.
    try
    {
      // A null hasEncoding passes null for all three settings, leaving their handling to
      // EncodingUtil.decode.
      return EncodingUtil.decode( Collections.list( attr.getAll() ), 
          ( ( hasEncoding != null ) ? hasEncoding.getInEncoding() : null ),
          ( ( hasEncoding != null ) ? hasEncoding.getOutEncoding() : null ),
          ( ( hasEncoding != null ) ? hasEncoding.getCharset() : null ) );
    
    } catch( Throwable e )
    {
      throw new JNDIException( e );
    }

  }

  /**
   * Returns a collection of each value for the specified attribute, honoring
   * the encoding.
   *
   * @param ldapattrs LDAP Attributes from which the values will be retrieved.
   * @param attrInfo LDAP Attribute to return, and what encoding should be 
   * applied to it for each value.
   *
   * @return Collection an unordered collection of the attribute values.
   *
   * @throws JNDIException Indicates a failure reading or decoding the
   * attribute values.
   */
  public static Collection<? extends String> getLDAPAttrs( final Attributes ldapattrs, final LDAPAttrInfo attrInfo  )
  throws JNDIException
  {
    Attribute attr = null;
    
    // A null ldapattrs or attrInfo leaves attr null, which the call below turns into an empty set.
    if( ( ldapattrs != null) && ( attrInfo != null ) )
      attr = ldapattrs.get( attrInfo.getName() );
    
    // attrInfo serves as the HasEncodingDefinition, so its encodings and charset drive decoding.
    return( getLDAPAttr( attr, attrInfo ) );

  }

  /**
   * Returns a collection of each value for the specified attribute, honoring
   * the encoding.
   *
   * @param ldapattrs LDAP Attributes from which the values will be retrieved.
   * @param attrName Name of the LDAP Attribute to return.
   * @param inEncodingType Encoding which values were originally encoded as 
   * within the underlying LDAP user data store.
   * @param outEncodingType Encoding to convert the values from when they are
   * returned.
   * @param charset Character set the values are to be translated into when 
   * returned.
   *
   * @return Collection an unordered collection of the attribute values.
   *
   * @throws JNDIException Indicates a failure reading or decoding the
   * attribute values.
   */
  public static Collection<? extends String> getLDAPAttrs( final Attributes ldapattrs, final String attrName, 
      final EncodingType inEncodingType, final EncodingType outEncodingType, final Charset charset )
  throws JNDIException
  {

    // Wraps the separate settings in an LDAPAttrInfo so both overloads share one decode path.
    return( getLDAPAttrs( ldapattrs, new LDAPAttrInfo( 
        attrName, inEncodingType, outEncodingType, charset, false )
        ) );

  }

}
