package novell.jclient;

/**
 * The network addresses under which a server can be reached.
 */
public class JCReferral
{
  private final JCNetworkAddress[] referral;

  public JCReferral(JCNetworkAddress[] referral)
  {
    this.referral = referral;
  }

  public JCNetworkAddress[] getReferral()
  {
    return referral;
  }
}
