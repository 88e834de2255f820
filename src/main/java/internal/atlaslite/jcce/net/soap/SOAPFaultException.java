/*
 * Wraps a SOAPFault in a checked SOAPException whose message is "faultcode: faultstring", and
 * keeps the fault for callers.
 */
package internal.atlaslite.jcce.net.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

/**
 * A SOAP response carried a fault.
 */
public class SOAPFaultException extends SOAPException {
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so the fault is not serialized with the exception and is null after
   * deserialization.
   */
  private final transient SOAPFault m_fault;

  public SOAPFaultException(SOAPFault fault) {
    // The fault must not be null, since its code and string are read here.
    super(fault.getFaultCode() + ": " + fault.getFaultString());
    m_fault = fault;
  }

  public SOAPFault getFault() {
    return m_fault;
  }
}
