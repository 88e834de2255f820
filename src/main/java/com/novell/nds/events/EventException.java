/*
 * Exception that holds either an integer code or a nested DSErr; getCode and getMessage prefer the
 * nested error when one is set.
 */
package com.novell.nds.events;

import com.novell.nds.dhutil.DSErr;

/**
 * Event exception carrying either an error code or a nested DSErr.
 */
public class EventException extends java.lang.Exception
{
    protected int code;
    protected Throwable nestedException;

    public EventException ( int code, String msg )
    {
        super(msg);
        this.code = code;
    }
 
    public EventException ( DSErr nestedException, String msg )
    {
        super(msg);
        this.nestedException = nestedException;
    }

    public EventException ( DSErr nestedException )
    {
        this.nestedException = nestedException;
    }

    public int getCode()
    {
      // A nested DSErr's code wins; the DSErr constructors leave the stored code at 0.
      if ( nestedException != null && (nestedException instanceof DSErr) )
        return ((DSErr)nestedException).getCode();
      return code;
    }

    public String getMessage()
    {
      String s = super.getMessage();
      // An empty or missing own message falls back to the nested one; otherwise both join with a
      // space, so "Read failed" and "timeout" give "Read failed timeout".
      if ( s == null || s.length() == 0 )
      {
        return nestedException != null ? nestedException.getMessage() : null;
      }
      else
      {
        if ( nestedException != null )
        {
          StringBuffer sb = new StringBuffer(s);
          sb.append(' ');
          sb.append(nestedException.getMessage());
          return sb.toString();
        }
      }
      return s;
    }

    public Throwable getNestedException()
    {
      return nestedException;
    }

}
