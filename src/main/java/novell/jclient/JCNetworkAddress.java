/*
 * Packs a server address into a type number and raw bytes. The host and InetAddress constructors
 * write a two-byte port followed by the IP, and toString unpacks that form for type 9, otherwise
 * printing only type and length.
 */
package novell.jclient;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A network address of a server: its type (9 is TCP) and its bytes. A TCP address is the port in
 * two bytes, high byte first, followed by the IP address.
 */
public class JCNetworkAddress
{
  public static final int NT_TCP = 9;

  private final int    type;
  private final byte[] address;

  public JCNetworkAddress(int type, byte[] address)
  {
    this.type = type;
    this.address = address;
  }

  public JCNetworkAddress(int type, String host, long port)
  {
    // The long port is cast to int and only its low 16 bits survive the packing; an unresolvable
    // host becomes IllegalArgumentException.
    this(type, lookUp(host), (int) port);
  }

  public JCNetworkAddress(int type, InetAddress host, int port)
  {
    this.type = type;
    byte[] ip = host.getAddress();
    address = new byte[ip.length + 2];
    // Port 8080 is 0x1F90: byte 0 gets 0x1F, byte 1 gets 0x90, and the 4 or 16 IP bytes follow.
    address[0] = (byte) (port >> 8);
    address[1] = (byte) port;
    System.arraycopy(ip, 0, address, 2, ip.length);
  }

  private static InetAddress lookUp(String host)
  {
    try
    {
      return InetAddress.getByName(host);
    }
    catch (UnknownHostException e)
    {
      throw new IllegalArgumentException("unknown host " + host);
    }
  }

  public int getType()
  {
    return type;
  }

  public byte[] getAddress()
  {
    return address;
  }

  public String toString()
  {
    // Masking with 0xFF stops byte 0x90 from sign-extending, so 0x1F, 0x90 reads back as 8080.
    if (type == NT_TCP && address != null && address.length > 2)
    {
      try
      {
        byte[] ip = new byte[address.length - 2];
        System.arraycopy(address, 2, ip, 0, ip.length);
        return InetAddress.getByAddress(ip).getHostAddress() + ":"
               + (((address[0] & 0xFF) << 8) | (address[1] & 0xFF));
      }
      catch (UnknownHostException e)
      {
      }
    }
    // Reached for other types, arrays of 2 bytes or fewer, or an IP part whose length getByAddress
    // rejects.
    return "type=" + type + ", length=" + (address == null ? 0 : address.length);
  }
}
