package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.net.DnsName;
import internal.atlaslite.jcce.uri.GenericURI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.StringTokenizer;

/**
* Utilities for working with IP and network addresses. Some are similar to methods in classes like {@link java.net.InetAddress},
* but are much simpler to use and allow dealing only with strings instead of a variety of classes and different kinds of
* exceptions.
*/
public abstract class NetAddressUtil {

   public static final String LOCALHOST = "localhost";

   public static final InetAddress LOOPBACK_IPv4;
   public static final InetAddress LOOPBACK_IPv6;

   public static boolean isIPv4(final String addr) {
      return GenericURI.isIPv4(addr);
   }

   public static boolean isIPv6(final String addr) {
      return GenericURI.isIPv6(addr);
   }

   public static byte[] toIPv4(final String addrStr) throws InvalidParameterException {
      if (isIPv4(addrStr)) {
         final byte[] result = new byte[4];
         final StringTokenizer st = new StringTokenizer(addrStr,".",false);
         if (4 == st.countTokens()) {
            result[0] = (byte)Integer.parseInt(st.nextToken());
            result[1] = (byte)Integer.parseInt(st.nextToken());
            result[2] = (byte)Integer.parseInt(st.nextToken());
            result[3] = (byte)Integer.parseInt(st.nextToken());
            return result;
         } //end if 4 tokens
      } //end if isIPv4
      throw new InvalidParameterException();
   }

   public static String getMAC(final NetworkInterface nic){
      final StringBuilder sb = new StringBuilder();
      try {
         final byte[] mac = nic.getHardwareAddress();
         if(mac == null || mac.length <= 0) return null;
         for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X", mac[i]));
            if(i < mac.length - 1) sb.append(':');
         }
         return sb.toString();
      }
      catch(final SocketException e){
         return null;
      }
   }

   /**
    * Splits a full host name into its first label and the remaining domain.
    */
   public static ParsedDnsName parseDnsName(final String fullHostName) {
      return new ParsedDnsName(fullHostName);
   }

   /**
    * Wrap {@link DnsName#addLabel(String)} in simpler and almost bullet-proof (no exceptions) utility method.
    */
   public static String buildDnsName(final String hostName, final String domainName) {
      if (StringUtil.isDefined(domainName)) {
         try {
            final DnsName out = new DnsName(domainName);
            if (StringUtil.isDefined(hostName)) out.addLabel(hostName);
            return out.toString();
         }
         catch (final IllegalArgumentException ignored) {
         }
      }
      return StringUtil.notEmpty(hostName);
   }

   /**
    * Checks whether an IP address literal names a loopback address.
    * @param address An IP address string (IPv4 or IPv6).
    * @return true If the given string names a loopback IP address.
    */
   public static boolean isLoopbackLiteral(final String address) {
      return ((isIPv4(address) || isIPv6(address)) ? isLoopbackAddress(address) : false);
   }

   /**
    * Wrapper around loopback address resolution.
    * @param address An IP address string (IPv4 or IPv6) or a hostname that is understood by {@link InetAddress#getByName(String)}.
    * @return true If the given string names a loopback address, either directly in IP address form or via a mapping bound to a hostname.
    */
   public static boolean isLoopbackAddress(final String address) {
      if (!StringUtil.isDefined(address)) return false;
      if (LOCALHOST.equalsIgnoreCase(address)) return true;
      try {
         return InetAddress.getByName(address).isLoopbackAddress();
      } //end try
      catch (final UnknownHostException ignored) {
      }
      return false;
   }

   public static class ParsedDnsName {
      private final String m_name;
      private final String m_domain;
      private ParsedDnsName(final String fullHostName) {
         String parsedName = null;
         String parsedDomainName = null;
         if (StringUtil.isDefined(fullHostName)) {
            try {
               final DnsName dnsName = new DnsName(fullHostName);

               parsedName = CollectionUtil.getFirst(dnsName.getLabels());

               if (dnsName.getLabels().size() > 1) {
                  dnsName.removeLabel();
                  parsedDomainName = dnsName.toString();
               } //end if more than one label
            } //end try

            catch (final IllegalArgumentException ignored) {
               parsedName = fullHostName;
            } //end catch
         } // end if defined host name
         m_name = parsedName;
         m_domain = parsedDomainName;
      } //end constructor
      public String getName() {
         return m_name;
      }
      public String getDomain() {
         return m_domain;
      }
   } //end ParsedDnsName class

   static {
      InetAddress tmp = null;
      try {
         tmp = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
      }
      catch(final java.net.UnknownHostException e){
         throw new IllegalStateException("Unable to initialize IPv6 InetAddress to 127.0.0.1");
      }
      LOOPBACK_IPv4 = tmp;

      try {
         tmp = InetAddress.getByAddress(new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x1 });
      }
      catch(final java.net.UnknownHostException e){
         throw new IllegalStateException("Unable to initialize IPv6 InetAddress to ::1");
      }

      LOOPBACK_IPv6 = tmp;
   }

} // end NetAddressUtil class
