package internal.atlaslite.jcce.ldap.jndi.util;

import java.util.StringTokenizer;

/**
 * Convert LDAP name from a DN (cn=bob,o=example) to NDAP (bob.example)
 */
public class LDAPToNDAP {

  /**
   * Keeps the text after the first '=' of each comma-separated part and joins the parts with '.'.
   * Parts without '=' stay whole, empty parts are dropped, and a null DN throws.
   */
  public static String LDAPToNDAPForm( String strDN ) {

    String separator   = "";
    StringBuilder result = new StringBuilder( strDN.length() );

    StringTokenizer strTok    = new StringTokenizer(strDN, ",", false);
    while( strTok.hasMoreTokens() ) {
      String token = strTok.nextToken();
      String  value    = token;
      int position = token.indexOf( '=' );
      if( -1 != position ) {
        value = token.substring( position + 1 );
      }

      result.append( separator ).append( value );
      separator = "."; // This will be used for all following separators.
    }

    return( result.toString() );
  }
}
