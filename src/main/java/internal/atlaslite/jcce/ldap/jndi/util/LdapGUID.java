/*
 * Holds an LDAP GUID as raw bytes, built from a byte array, from a hex string with two characters
 * per byte, or from any object through getGuid. It renders the bytes as lowercase hex, either
 * plain or with a backslash before each byte, and caches each rendering on first use. equals and
 * hashCode both work on the byte contents. isTemporary decodes the hex back to text and looks for
 * the temporary prefix.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Class which represents an LDAP guid value.
 */
public class LdapGUID
{
  /**
   * isTemporary treats a GUID as temporary when its bytes read as this prefix followed by an
   * integer, for example "TempNidp:42".
   */
  public static final String TEMPORARY_GUID_PREFIX = "TempNidp:";
  
  private final byte[] m_arGuid;
  
  /**
   * Both caches stay null until the matching getter first builds them.
   */
  private String m_strGuidEscaped;
  private String m_strGuid;
  
  public LdapGUID( byte[] arGuid )
  {
    super();
    
    m_arGuid = arGuid;
    
    m_strGuidEscaped = null;
    m_strGuid = null;
  }
  

  /**
   * Parses a plain hex string such as:
   * 
   * bce9645591922e488081974b2d545251
   * 820101344e8151eb4a991c450da769eb
   * 
   * 
   * @param strGuid hex string with two characters per byte
   * @throws Exception if the hex string has an odd length or is not valid hex
   */
  public LdapGUID( final String strGuid )
  throws Exception
  {
    super();
    
    m_strGuidEscaped = null;
    m_strGuid = null;
    
    // Convert from string to plain bytes.
    final int iLen = strGuid.length();
    if( ( iLen % 2 ) == 1 )
      throw( new Exception( "Invalid GUID: odd character count in hex string." ) );
    
    m_arGuid = new byte[ iLen / 2 ];
    
    for( int i = 0; i < strGuid.length(); i = i + 2 ) {
      final String strByte = strGuid.substring( i, i + 2 );

      final char c0 = strByte.charAt( 0 );
      
      // A first digit of 8 to f means the byte is 0x80 or above. For "ff", parseInt("-ff") gives
      // -255, which casts to byte 1, and 0 - 1 yields 0xff. For "80", it yields -128, which is
      // 0x80.
      if( ( c0 == '8' ) || ( c0 == '9' ) || ( ( c0 >= 'a' ) && ( c0 <= 'f' ) ) || ( ( c0 >= 'A' ) && ( c0 <= 'F' ) ) ) {
        // Byte.parseByte rejects values above 0x7f, so parse the negated value and flip it back.
        final byte b = (byte) ( 0 - (byte) Integer.parseInt( "-" + strByte, 16 ) );
        m_arGuid[ i / 2 ] = b;
      } else {
        // Bytes below 0x80 parse directly, so "7f" gives 127. Non-hex characters throw
        // NumberFormatException here or above.
        m_arGuid[ i / 2 ] = Byte.parseByte( strByte, 16 );
      }
    }
  }
  
  
  public byte[] get()
  {
    return( m_arGuid );
  }
  
  
  public String getAsEscapedHexString()
  {
    if( null == m_strGuidEscaped ) {
      m_strGuidEscaped = getAsString( true );
    }
    return( m_strGuidEscaped );
  }
  
  public String getAsHexString()
  {
    if( null == m_strGuid ) {
      m_strGuid = getAsString( false );
    }
    return( m_strGuid );
  }


  @Override
  public int hashCode()
  {
    return( HashCodeUtil.hash( 0, this.get() ) );
  }


  @Override
  public boolean equals( final Object object )
  {
    if( this == object ) return( true );

    if( object instanceof LdapGUID ) {
      return( ArrayUtil.compare( this.get(), ( (LdapGUID) object ).get() ) == 0 );
    }

    return( false );
  }
  
  
  /**
   * Integer.toHexString sign-extends negative bytes, so 0xab becomes "ffffffab" and substring(6)
   * keeps "ab". A value such as 0x05 gives "5" and is padded to "05". With escaping, the bytes
   * render as "\ab\05".
   */
  private String getAsString( final boolean bEscape )
  {
    final StringBuilder sb = new StringBuilder( m_arGuid.length * 4 );

    for( int i = 0; i < m_arGuid.length; i++ ) {

      if( bEscape ) sb.append( "\\" );
      final String strByte = Integer.toHexString( m_arGuid[ i ] );

      if( 1 == strByte.length() ) {
        sb.append( "0" ).append( strByte );

      } else if( 8 == strByte.length() ) {
        // Handle byte to int conversion issues.
        sb.append( strByte.substring( 6 ) );

      } else {
        sb.append( strByte );
      }
    }

    return( sb.toString() );
  }
  
  
  public static LdapGUID getGuid( final Object objIn )
  {
    return getGuid( objIn, null );
  }
  
  /**
   * A null input becomes the bytes of the default string, or an empty array when the default is
   * also null. A String is tried as hex first; an odd length or a non-hex character falls through
   * to the UTF-8 bytes of the text, so "abc" keeps its three UTF-8 bytes.
   */
  public static LdapGUID getGuid( final Object objIn, final String strGUIDDefault )
  {
    
    if( null == objIn ) {
      
      String strGUID = strGUIDDefault;
      if( null == strGUID ) strGUID = "";
      final byte[] arGUIDDefault = strGUID.getBytes();
      
      return( new LdapGUID( arGUIDDefault ) );
      
    } else {

      if( objIn instanceof LdapGUID ) return( (LdapGUID) objIn );

      if( objIn instanceof String ) {
        try { return ( new LdapGUID( (String) objIn ) ); } catch( Exception ex ) { /* Ignored */ }
      }

      return( new LdapGUID( StringUtil.toUTF8Bytes( objIn.toString() ) ) );
    }
    
  }
  
  
  public boolean isTemporary()
  {
    String strValue = this.getAsHexString();

    if( ( null != strValue ) &&
        ( 0 == ( strValue = new String( HexUtil.hexToBytes( strValue ) ) ).indexOf( TEMPORARY_GUID_PREFIX ) ) )
    {
      try {
        Integer.parseInt( strValue.substring( TEMPORARY_GUID_PREFIX.length() ) );
        return( true );
      } catch( Throwable e ) {
        return( false );
      }
    }

    return( false );
  }


  @Override
  public String toString()
  {
    return( this.getAsHexString() );
  }
  
}
