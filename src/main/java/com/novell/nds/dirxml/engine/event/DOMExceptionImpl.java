/*
 * Builds a DOMException from a message with code -1.
 */
package com.novell.nds.dirxml.engine.event;

import org.w3c.dom.DOMException;

public class DOMExceptionImpl extends DOMException
{
 public DOMExceptionImpl(String msg)
 {
  super((short)-1, msg);
 }
}
