package com.novell.service.security.net.nssl;

/**
 * Thrown for an error reported by a component that has no exception of its own.
 */
public class UnknownComponentException extends SASSocketException
{
  public UnknownComponentException(String s)
  {
	super(s);
  }
}
