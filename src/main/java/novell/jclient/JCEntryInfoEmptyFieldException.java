package novell.jclient;

/**
 * Thrown by a JCEntryInfo getter whose field was not asked for when the information was read.
 */
public class JCEntryInfoEmptyFieldException extends Exception
{
  public JCEntryInfoEmptyFieldException()
  {
    super("the field was not requested");
  }
}
