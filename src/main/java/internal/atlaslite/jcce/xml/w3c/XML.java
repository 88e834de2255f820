package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XML {

	/**
	 * Default Constructor.  Should provide the path to the XML files to resolve.
	 * @param resolverSource path to the files
	 * @throws Exception
	 */
	public XML( String resolverSource) throws Exception {
		XMLParserPoolInstance.getPool().registerResolver(new XMLEntityResolver(resolverSource));
	}

    /**
     * Creates a SHA1 source id from the given id.
     * 
     * @param id
     * @return digest bytes
     * @throws NoSuchAlgorithmException
     */
    public static byte[] createSourceID( final String id ) throws NoSuchAlgorithmException
    {
        final MessageDigest sha1Digest = MessageDigest.getInstance( "SHA1" );
        return sha1Digest.digest(id.getBytes());
    }

    /**
     * Creates a Base64 encoded source id from the given id.
     * 
     * @param id
     * @return Base64 encoded digest
     * @throws Exception
     */
    public static String createB64SourceID( final String id ) throws Exception
    {
        return Base64Util.encode( createSourceID( id ) );
    }
    
    /**
     * Creates a hex encoded source id from the given id.
     * 
     * @param id
     * @return hex encoded digest
     * @throws Exception
     */
    public static String createHexSourceID( final String id ) throws Exception
    {
        return encodeHex( createSourceID( id ) );
    }
    
    public static byte[] decodeHex(String hexString)
    {
       return HexUtil.hexToBytes( hexString );
    }
    
    public static String encodeHex(byte[] bytes)
    {
       return HexUtil.bytesToHex( bytes ).replaceAll( " ", "" ).toLowerCase();
    }
}
