/*
 * Sends trace messages to a TraceInterface whose class is picked from those registered through
 * registerImpl, creating one tracer per instance. Each instance adds its identifier and the
 * current indent to a message before passing it on. The indent can be saved and restored with
 * pushIndent and popIndent. A message goes out only when the tracer's level is above NO_TRACE and
 * at least the requested level. Message IDs are looked up in a MessageSource, and DOM documents
 * are wrapped in XmlDocument.
 */
package com.novell.nds.dirxml.driver;

import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.MessageSource;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * @exclude
 */
public class Trace
{
    public static final int NO_TRACE = 0;
    public static final int DEFAULT_TRACE = 1;
    /**
     * Indicates that the Driver should trace Input and Output XML.
     * @see Trace
     */
    public static final int XML_TRACE = 2;

    /**
     * Keys are priorities in ascending order; registering a second class with the same priority
     * replaces the first.
     */
    public static void registerImpl(Class implementation, double priority)
    {
        synchronized(implMap)
        {
            implMap.put(new Double(priority), implementation);
        }
    }

    /**
     * Needs at least one registered class, and that class must be constructible through a declared
     * no-argument constructor; any failure becomes an Error.
     */
    public Trace(String idn)
    {
        identifier = idn;
        Class traceClass = null;

        synchronized(implMap)
        {
            // Iterating the TreeMap's values in key order leaves the last, highest-priority class,
            // e.g. A at 1.0 and B at 2.5 gives B.
            Iterator iter = implMap.values().iterator();
            if(!iter.hasNext())
                throw new Error("Unable to find a TraceInterface implementation");

            // use the implementation registered with the highest priority
            while(iter.hasNext())
                traceClass = (Class) iter.next();
        }

        try
        {
            Constructor ctor = traceClass.getDeclaredConstructor();
            tracer = (TraceInterface) ctor.newInstance();
        }
        catch(Throwable t)
        {
            throw new Error("Unable to construct a TraceInterface instance");
        }
    } // Trace(String)

    public int getTraceLevel()
    {
        return tracer.getLevel();
    } // getTraceLevel()
  
    /**
     * Saves the current indent and replaces it with the given count rather than adding to it.
     * Nothing is saved while tracing is off, which popIndent matches by ignoring an empty stack.
     */
    public void pushIndent(int _tabCount)
    {
        if(tracer.getLevel() > NO_TRACE)
        {
            if(stack == null)
                stack = new Stack();

            stack.push(new Integer(tabCount));
            tabCount = _tabCount;
        } // if
    } // pushIndent(int)

    public void popIndent()
    {
        if(tracer.getLevel() > NO_TRACE && stack != null && !stack.empty())
            tabCount = ((Integer) stack.pop()).intValue();
    } // popIndent()

    /**
     * Runs whatever the trace level, clearing all saved indents.
     */
    public void resetIndent()
    {
        tabCount = 0;
        if(stack != null)
            while(!stack.empty())
                stack.pop();
    } // resetIndent()

    public void trace(String message)
    {
        trace(message, DEFAULT_TRACE);
    } // trace(String)

    /**
     * Checks the level before delegating so that nothing is built while tracing is off; the
     * delegate sends at DEFAULT_TRACE.
     */
    public void trace(String msgID, MessageSource msgSrc)
    {
        if(tracer.getLevel() > NO_TRACE)
            trace(msgID, msgSrc, (Object[])null);
    } // trace(String, MessageSource)

    public void trace(String msgID, MessageSource msgSrc, int level)
    {
        int tracerLevel = tracer.getLevel();
        // Both tests are needed: a level of NO_TRACE suppresses output even for a request at level
        // 0, and with tracer level 1 an XML_TRACE request is skipped.
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
            trace(msgID, msgSrc, (Object[])null, level);
    } // trace(String, MessageSource, int)

    public void trace(String msgID, MessageSource msgSrc, Object parm1)
    {
        if(tracer.getLevel() > NO_TRACE)
            trace(msgID, msgSrc, new Object[] { parm1 });
    } // trace(String, MessageSource, Object)

    public void trace(String msgID, MessageSource msgSrc,
        Object parm1, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
            trace(msgID, msgSrc, new Object[] { parm1 }, level);
    } // trace(String, MessageSource, Object, int)

    public void trace(String msgID, MessageSource msgSrc,
        Object parm1, Object parm2)
    {
        if(tracer.getLevel() > NO_TRACE)
            trace(msgID, msgSrc, new Object[] { parm1, parm2 });
    } // trace(String, MessageSource, Object, Object)

    public void trace(String msgID, MessageSource msgSrc,
        Object parm1, Object parm2, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
            trace(msgID, msgSrc, new Object[] { parm1, parm2 }, level);
    } // trace(String, MessageSource, Object, Object, int)

    public void trace(String msgID, MessageSource msgSrc,
        Object parm1, Object parm2, Object parm3)
    {
        if(tracer.getLevel() > NO_TRACE)
            trace(msgID, msgSrc, new Object[] { parm1, parm2, parm3 });
    } // trace(String, MessageSource, Object, Object, Object)

    public void trace(String msgID, MessageSource msgSrc,
        Object parm1, Object parm2, Object parm3, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
            trace(msgID, msgSrc, new Object[] { parm1, parm2, parm3 }, level);
    } // trace(String, MessageSource, Object, Object, Object, int)

    public void trace(String msgID, MessageSource msgSrc, Object[] parms)
    {
        // Without a requested level the message goes at DEFAULT_TRACE, which any level above
        // NO_TRACE covers.
        if(tracer.getLevel() > NO_TRACE)
        {
            String msg = msgSrc.getMessage(msgID, parms);
            tracer.trace(DEFAULT_TRACE, buildMessage(msg));
        } // if
    } // trace(String, MessageSource, Object[])

    public void trace(String msgID, MessageSource msgSrc,
        Object[] parms, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
        {
            String msg = msgSrc.getMessage(msgID, parms);
            tracer.trace(level, buildMessage(msg));
        } // if
    } // trace(String, MessageSource, Object[], int)

    public void trace(String message, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
            tracer.trace(level, buildMessage(message));
    } // trace(String, int)

    public void trace(Document doc)
    {
        trace(doc, XML_TRACE);
    } // trace(Document)

    public void trace(Document document, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
        {
            // A null document is reported as a localized message at the same level instead of
            // being wrapped.
            if(document == null)
                trace(nullDocumentMsg, level);
            else
                tracer.trace(level, new XmlDocument(document));
        } // if
    } // trace(Document, int)

    public void trace(XmlDocument document)
    {
        trace(document, XML_TRACE);
    } // trace(XmlDocument)

    public void trace(XmlDocument document, int level)
    {
        int tracerLevel = tracer.getLevel();
        if(tracerLevel >= level && tracerLevel > NO_TRACE)
            tracer.trace(level, document);
    } // trace(XmlDocument, int)

    private String buildMessage(String message)
    {
        // Without an identifier or an indent, the message passes through unchanged.
        if(identifier == null && tabCount == 0)
            return message;

        String indent;
  
        try
        {
            // TABS covers counts 0 to 6 at two spaces per step; a larger count makes the exception
            // path build the indent, e.g. 9 gives 18 spaces.
            indent = TABS[tabCount];
        }
        catch(ArrayIndexOutOfBoundsException aioobe)
        {
            StringBuffer sb = new StringBuffer(tabCount);
            for(int i = 0; i < tabCount; i++)
                sb.append("  ");
            indent = sb.toString();
        }

        // With an identifier, the tm_fmt message receives identifier, indent and message as its
        // parameters in that order.
        if(identifier != null)
            return messageSource.getMessage(MSG_FORMAT,
                new Object[] { identifier, indent, message });
        else
            return indent + message;
    } // buildMessage(String)

    private int tabCount = 0;
    /**
     * Created on the first pushIndent while tracing is on.
     */
    private Stack stack = null;
    private String identifier;
    private TraceInterface tracer;
    /**
     * Shared by all instances and locked on itself in registerImpl and the constructor.
     */
    private static TreeMap implMap = new TreeMap();

    private static final String[] TABS =
    {
        "",
        "  ",
        "    ",
        "      ",
        "        ",
        "          ",
        "            "
    };
  
    static private LocalizedMessageSource messageSource =
        new LocalizedMessageSource("com.novell.nds.dirxml.driver.Trace");
    /**
     * Relies on messageSource being initialized first, which its earlier position in the class
     * ensures; MSG_NULL_DOCUMENT is a constant, so its later declaration does not matter.
     */
    static private String nullDocumentMsg =
        messageSource.getMessageString(Trace.MSG_NULL_DOCUMENT);

    private static final String MSG_FORMAT = "tm_fmt";
    private static final String MSG_NULL_DOCUMENT = "tm_nd";
} // class Trace
