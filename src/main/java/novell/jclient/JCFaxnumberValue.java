/*
 * Holds one fax number attribute value under syntax number 11: a telephone number and a bit string
 * whose length in bits is kept separately as bitCount.
 */
package novell.jclient;

public class JCFaxnumberValue extends JCValue
{
  private String telephoneNumber;
  /**
   * Nothing ties this to the length of bitString; the constructor and the setters store each one
   * as given.
   */
  private int bitCount;
  private byte[] bitString;

  public JCFaxnumberValue()
  {
    syntax = 11;
  }

  public JCFaxnumberValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                          String telephoneNumber, int bitCount, byte[] bitString)
  {
    super(attributeName, 11, operation, flags, timestamp);
    this.telephoneNumber = telephoneNumber;
    this.bitCount = bitCount;
    this.bitString = bitString;
  }

  /**
   * bitString is concatenated as an array, so the text shows the array's type and identity hash,
   * not its bytes.
   */
  public String toString()
  {
    return "Syntax=SYNTAX_FAX_NUMBER, attributename=" + attributeName
           + ", telephoneNumber=" + telephoneNumber
           + ", bitCount=" + bitCount
           + ", bitString=" + bitString;
  }

  public String getTelephoneNumber()
  {
    return telephoneNumber;
  }

  public void setTelephoneNumber(String telephoneNumber)
  {
    this.telephoneNumber = telephoneNumber;
  }

  public int getBitCount()
  {
    return bitCount;
  }

  public void setBitCount(int bitCount)
  {
    this.bitCount = bitCount;
  }

  public byte[] getBitString()
  {
    return bitString;
  }

  public void setBitString(byte[] bitString)
  {
    this.bitString = bitString;
  }
}
