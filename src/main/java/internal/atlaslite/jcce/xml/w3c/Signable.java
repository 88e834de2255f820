package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriConstructor;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Base class for signable XML elements.
 */
public abstract class Signable extends XMLBase
{
   
   public static UriConstructor signQuery(final UriConstructor request, final PrivateKey key, final String algorithm, final Provider provider ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
   {
      // no explicit parameter list: sign all query items of the request
      return signQuery(request, null, key, algorithm, provider);
   }
   
   public static UriConstructor signQuery(final UriConstructor request, 
                                          final Iterable<? extends String> uriParameters, 
                                          final PrivateKey key, 
                                          final String algorithm, 
                                          final Provider provider ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
   {
      final GenericURI requestUri = new GenericURI( request.toString() );
      final GenericURI sigUri = new GenericURI();
      Iterable<? extends String> parmsForSigning = uriParameters;
     
      //check to see if any params were passed for what needs to be signed
      //by default the request signs it's self
      if(parmsForSigning == null)
      {
         parmsForSigning = requestUri.getQueryItems().keySet();
      }
      //make sure only non signature items are included
      for(String curKey : parmsForSigning)
      {
         if(!Signable.SIG_ALG.equals(curKey) && requestUri.existsQueryItem(curKey))
         {
            sigUri.addQueryItem(curKey, requestUri.getQueryItem(curKey));
         }
      }
      
      // add in the encoded sig alg
      String sigAlg = XmlDSig.fromJava(algorithm);
      if ( sigAlg == null )
      {
         sigAlg = algorithm;
      }
      sigUri.addQueryItem( Signable.SIG_ALG, sigAlg );
      
      // calculate the signature against the selected parms
      final String sigValue = signQueryString( sigUri.getEncodedQuery() , key, algorithm, provider );
      
      if(!requestUri.existsQueryItem(Signable.SIG_ALG))
      {
         requestUri.addQueryItem( Signable.SIG_ALG, sigAlg );
      }
      // add signature and its algorithm name to the request's parms
      requestUri.addQueryItem( Signable.SIGNATURE, sigValue );
      
      return requestUri;
   }
   
   public static String signQueryString( final String query, final PrivateKey key, final String algorithm, final Provider provider ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
   {
      // get the java name of the signature algorithm
      String instName = XmlDSig.toJava( algorithm );
      if( instName == null )
      {
         instName = algorithm;
      }
      
      // create the signature and calculate the signature value against the query
      final Signature sig;
      if( provider != null && ! "SUN".equalsIgnoreCase( provider.getName() ) )
      {
         sig = Signature.getInstance( instName, provider );
      }
      else
      {
         sig = Signature.getInstance( instName );
      }
      
      sig.initSign( key );
      
      sig.update( query.getBytes( StringUtil.US_ASCII ) );
      
      final String sigValue = Base64Util.encode( sig.sign() );
      
      return sigValue;
   }
   
   /**
    * Sign symbol.
    */
   public static final String SIGNATURE = "Signature";
   
   /**
    * SigAlg symbol
    */
   public static final String SIG_ALG = "SigAlg";
   
   /**
    * Protected constructor.
    * 
    * @param name
    * @param ns
    */
   protected Signable( String name, Namespace ns )
   {
      super( name, ns );
   }
   
   /**
    * Protected constructor.
    * 
    * @param name
    * @param ns
    * @param props
    */
   protected Signable( String name, Namespace ns, Properties props )
   {
      super( name, ns, props );
   }
   
   /**
    * Protected constructor.
    * 
    * @param e
    */
   protected Signable( Element e )
   {
      super( e );
   }
   
   /**
    * Protected constructor.
    * 
    * @param e
    * @param props
    */
   protected Signable( Element e, Properties props )
   {
      super( e, props );
      
   }
   
   /**
    * Verifies GET request signature of the query. Takes the attributes in the order they come in the query string.
    * 
    * @param query
    * @param certificate
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws SignatureException
    * @return true, if the signature matches the prescribed attributes and values and certificate, false - otherwise
    */
   public static boolean verifyQueryString( final String query, final X509Certificate certificate ) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
   {
      final Map<? extends String, ? extends String> parms = getParameterMap( query );
      
      return validateQuery( query, parms.keySet(), certificate.getPublicKey(), parms );
   }
   
   /**
    * Verifies GET request signature of the query. The signed attributes are taken in the order given.
    * 
    * @param query
    * @param signedAttributes
    * @param certificate
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws SignatureException
    * @return true, if the signature matches the prescribed attributes and certificate, false - otherwise
    */
   public static boolean verifyQueryString( final String query, final Iterable<? extends String> signedAttributes, final X509Certificate certificate ) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
   {
      return verifyQueryString( query, signedAttributes, certificate != null ? certificate.getPublicKey() : null );
   }
   
   /**
    * Verifies SIGNATURE of the GET request query. The signed attributes are taken in the order given.
    * 
    * @param query
    * @param signedAttributes
    * @param key
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws SignatureException
    */
   public static boolean verifyQueryString( final String query, final Iterable<? extends String> signedAttributes, final PublicKey key ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
   {
      return validateQuery( query, signedAttributes, key, getParameterMap( query ) );
   }
   
   /**
    * Validate signature in query
    * 
    * @param query
    *           the request query string
    * @param signedAttributes
    *           the names of the attributes signed for
    * @param key
    *           the key of the entity that signed
    * @param parms
    *           the map of name/value pairs
    * @return true, if signature is valid, false otherwise
    * @throws NoSuchAlgorithmException
    * @throws InvalidKeyException
    * @throws SignatureException
    */
   private static boolean validateQuery( final String query, final Iterable<? extends String> signedAttributes, final PublicKey key, final Map<? extends String, ? extends String> parms ) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
   {
      final String sigValue = parms.get( SIGNATURE );
      
      if( sigValue == null || key == null )
      {
         return false;
      }
      
      // exclude signature from verification
      parms.remove( SIGNATURE );
      
      // build the signature bits from the raw (still encoded) values
      boolean sigAlgPresent = false;
      final StringBuilder signatureBits = new StringBuilder();
      
      boolean firstParm = true;
      for( final String parName : signedAttributes )
      {
         if( parms.containsKey( parName ) )
         {
            if( !firstParm )
            {
               signatureBits.append( '&' );
            }
            
            signatureBits.append( parName );
            final String value = parms.get( parName );
            if( value != null )
            {
               signatureBits.append( '=' ).append( value );
            }
            
            firstParm = false;
            
            if( SIG_ALG.equals( parName ) )
            {
               sigAlgPresent = true;
            }
         }
      }
      
      // SigAlg not present in signedAttributes, but present in the request
      if( !sigAlgPresent && parms.containsKey( SIG_ALG ) )
      {
         if( !firstParm )
         {
            signatureBits.append( '&' );
         }
         
         signatureBits.append( SIG_ALG ).append( '=' ).append( parms.get( SIG_ALG ) );
      }
      
      // resolve java signature algorithm based on key type and sig alg
      
      // grab signature algorithm in signature
      String sigAlg = resolveSignatureAlgorithm( parms.get( SIG_ALG ), null );
      
      // if sigAlg is not defined by the time we reach here, derive it from the key algorithm
      if( !StringUtil.isDefined( sigAlg ) )
      {
         switch( key.getAlgorithm() )
         {
            case "DSA" :
               sigAlg = "SHA1withDSA";
               break;
            case "RSA" :
               sigAlg = "SHA1withRSA";
               break;
            case "EC" :
               sigAlg = "SHA256withECDSA";
               break;
            default :
               throw new IllegalArgumentException( "Unable to determine signature algorithm for key algorithm " + key.getAlgorithm() );
         }
      }
      
      final Signature sig = Signature.getInstance( sigAlg );
      sig.initVerify( key );
      
      sig.update( signatureBits.toString().getBytes( StringUtil.US_ASCII ) );
      
      try
      {
         return sig.verify( Base64Util.decode( URLDecoder.decode( sigValue, "UTF-8" ) ) );
      }
      catch( final UnsupportedEncodingException ex )
      {
         // utf-8 impossible unsupported
      }
      
      return false;
   }
   
   private static String resolveSignatureAlgorithm( String sigAlg, String defaultAlgorithm )
   {
      String sig = defaultAlgorithm;
      if( null != sigAlg )
      {
         try
         {
            sigAlg = URLDecoder.decode( sigAlg, "UTF-8" );
         }
         catch( UnsupportedEncodingException ex )
         {
         }
         // if earlier defined sigAlg is set and determined by XmlDSig.toJava than changing to it
         final String javaSigAlg = XmlDSig.toJava( sigAlg );
         if( javaSigAlg != null )
         {
            sig = javaSigAlg;
         }
      }
      return sig;
   }
   
   private static Map<? extends String, ? extends String> getParameterMap( final String uriInputStr )
   {
      final Map<String, String> parmMap = new LinkedHashMap<String, String>();
      final StringTokenizer st = new StringTokenizer( uriInputStr, "&" );
         
      while( st.hasMoreTokens() )
      {
         final String curParm = st.nextToken();
         final StringTokenizer pValStr = new StringTokenizer( curParm, "=" );
         String name, value = null;

         if( pValStr.hasMoreTokens() )
         {
            name = pValStr.nextToken();
            if( pValStr.hasMoreTokens() )
            {
               value = pValStr.nextToken();
            }
         }
         else
         {
            name = curParm;
         }
         
         if( name != null )
         {
            parmMap.put( name, value != null ? value : null );
         }
      }
      
      return parmMap;
   }
}
