/*
 * Holds a list of strings as one attribute value with syntax number 6, kept in a plain array that
 * addString grows by one slot per call.
 */
package novell.jclient;

public class JCCIlistValue extends JCValue
{
  private String[] strings;

  public JCCIlistValue()
  {
    syntax = 6;
  }

  public JCCIlistValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                       String[] strings)
  {
    super(attributeName, 6, operation, flags, timestamp);
    this.strings = strings;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_CI_LIST, attributename=" + attributeName
           + ", strings=" + java.util.Arrays.toString(strings);
  }

  public String[] getStrings()
  {
    return strings;
  }

  public void setStrings(String[] strings)
  {
    this.strings = strings;
  }

  /**
   * Appends one string to the end of the list.
   */
  public void addString(String s)
  {
    // A null array counts as empty, so the first addString on a default-constructed value yields a
    // one-element array.
    int n = strings == null ? 0 : strings.length;
    // Each call copies the whole array, so adding n strings one at a time costs time proportional
    // to n squared.
    String[] list = new String[n + 1];
    if (n > 0)
    {
      System.arraycopy(strings, 0, list, 0, n);
    }
    list[n] = s;
    strings = list;
  }
}
