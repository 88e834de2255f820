package internal.atlaslite.jcce.xml.exception;

/**
 * An XML document could not be parsed.
 */
public class XmlParseException extends XmlException {
  private static final long serialVersionUID = 1L;

  public XmlParseException(Exception cause) { super(cause); }
}
