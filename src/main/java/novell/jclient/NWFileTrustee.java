package novell.jclient;

/**
 * A trustee of a file or directory: the DN of the object and the rights it is given.
 */
public class NWFileTrustee
{
  public String trusteeDN;
  public short  rights;

  public NWFileTrustee(String trusteeDN, short rights)
  {
    this.trusteeDN = trusteeDN;
    this.rights = rights;
  }
}
