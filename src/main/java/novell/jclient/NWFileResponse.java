/*
 * Pairs a scan sequence number with an error code; the no-argument constructor zeroes both, and
 * toString prints each on its own line.
 */
package novell.jclient;

public class NWFileResponse
{
  public long  scanSequence;
  public short errorCode;


  public NWFileResponse()
  {
    this.scanSequence = 0;
    this.errorCode    = 0;
  }


  
  public NWFileResponse(
    long  scanSequence,         // in: scan sequence number
    short errorCode)            // in: error code
  {
    this.scanSequence = scanSequence;
    this.errorCode    = errorCode;
  }



  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("scanSequence    = " + scanSequence + '\n');
    sb.append("errorCode       = " + errorCode      + '\n');

    return sb.toString();
  }
}
