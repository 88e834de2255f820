/*
 * Turns a generate-event rule action into a log record. The constructor reads the event id and
 * level from the action element's attributes and requires every argument to be of type 6. Each
 * apply call evaluates those arguments by name against the current operation and fills the
 * per-call fields. It then sends them to the static context's alternate persistent log if there is
 * one, otherwise to PersistentLog.logUserEvent when the engine is not external, and otherwise only
 * writes a trace message; it always returns false.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoGenerateEvent
    extends Action
{
    /**
     * Named arguments parsed once at construction; apply evaluates each of them again on every
     * call.
     */
    private Arg[] args = null;
    /**
     * Per-call event fields, cleared at the start of every apply and then set from whichever
     * arguments carry the matching name; a name that is not supplied leaves its field null or 0.
     */
    private String text1 = null;
    private String text2 = null;
    private String text3 = null;
    private String target = null;
    private String subTarget = null;
    private String data = null;
    private long mimeType = 0;
    private int targetType = 0;
    private int value = 0;
    private int value3 = 0;
    /**
     * Event id, set in the constructor from the id attribute; 1000 is only the field initializer.
     */
    private int eventID = 1000;
    /**
     * Numeric log level from getLogLevelFromString, in the range 1 to 8, where 7 matches log-info
     * and is the fallback.
     */
    private int level = 7;

    public DoGenerateEvent(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        // The id attribute is read through RuleUtil.getAttrInt, with the bounds 1000 and 1999
        // passed alongside it.
        eventID = RuleUtil.getAttrInt(actionElement, "id", 0, true, 1000, 1999);
        String logLevel = RuleUtil.getAttrString(actionElement, "level", "log-info");
        // A missing level attribute defaults to log-info, which getLogLevelFromString maps to 7.
        this.level = getLogLevelFromString(logLevel);
        args = Arg.getArgs(policy, actionElement);
        // At least one argument is required, so an action with none is rejected when the policy is
        // loaded rather than logging an empty event.
        if ((args == null) || (args.length == 0))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-value");
        }
        // Every argument must report type 6; the first one that does not fails construction with
        // E_ELEMENT_NOT_ALLOWED, naming that argument and this action element.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].getType() != 6)
            {
                throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
                                            args[i].location, args[i].getTypeElementName(),
                                            actionElement.getNodeName());
            }
        }
    }


    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        // These fields are instance state shared across calls, so they are reset here; without the
        // reset, a text or value from an earlier operation would be logged again when this
        // operation's arguments omit it.
        this.text1 = null;
        this.text2 = null;
        this.text3 = null;
        this.target = null;
        this.subTarget = null;
        this.data = null;
        this.mimeType = 0;
        this.targetType = 0;
        this.value = 0;
        this.value3 = 0;

        // Names are matched case-insensitively and an unrecognized name is skipped. When two
        // arguments share a name, the later one wins because it overwrites the field.
        for (int i = 0; i < args.length; i++)
        {
            String stringName = args[i].getName(dynamicContext);
            
            // An argument whose name evaluates to null is ignored, and its value is never
            // evaluated.
            if(stringName != null)
            {
                if(stringName.equalsIgnoreCase("target"))
                {
                    this.target = args[i].evaluate(operation, dynamicContext).toString();
                }
                else if(stringName.equalsIgnoreCase("subtarget"))
                {
                    this.subTarget = args[i].evaluate(operation, dynamicContext).toString();
                }
                else if(stringName.equalsIgnoreCase("text1"))
                {
                    this.text1 = args[i].evaluate(operation, dynamicContext).toString();
                }
                else if(stringName.equalsIgnoreCase("text2"))
                {
                    this.text2 = args[i].evaluate(operation, dynamicContext).toString();
                }
                else if(stringName.equalsIgnoreCase("text3"))
                {
                    this.text3 = args[i].evaluate(operation, dynamicContext).toString();
                }
                else if(stringName.equalsIgnoreCase("data"))
                {
                    this.data = args[i].evaluate(operation, dynamicContext).toString();
                }
                else if((stringName.equalsIgnoreCase("value")) || (stringName.equalsIgnoreCase("value1")))
                {
                    // The names value and value1 both feed the same field.
                    Integer intObject = null;
                    
                    try
                    {
                        // The evaluated text must parse as a plain decimal int: "42" gives 42,
                        // while "abc", " 42" with surrounding spaces, or a number outside the int
                        // range throws NumberFormatException and leaves 0.
                        intObject = new Integer(args[i].evaluate(operation, dynamicContext).toString());
                        this.value = intObject.intValue();
                    }
                    catch (NumberFormatException nfe)
                    {
                        this.value = 0;
                    }
                }
                else if(stringName.equalsIgnoreCase("value3"))
                {
                    Integer intObject = null;
                    
                    try
                    {
                        intObject = new Integer(args[i].evaluate(operation, dynamicContext).toString());
                        this.value3 = intObject.intValue();
                    }
                    catch (NumberFormatException nfe)
                    {
                        this.value3 = 0;
                    }
                }
                else if(stringName.equalsIgnoreCase("target-type"))
                {
                    // target-type is parsed the same way and falls back to 0 when parsing fails.
                    Integer intObject = null;
                    
                    try
                    {
                        intObject = new Integer(args[i].evaluate(operation, dynamicContext).toString());
                        this.targetType = intObject.intValue();
                    }
                    catch (NumberFormatException nfe)
                    {
                        this.targetType = 0;
                    }
                }
                else if(stringName.equalsIgnoreCase("data-type"))
                {
                    Integer intObject = null;
                    
                    try
                    {
                        intObject = new Integer(args[i].evaluate(operation, dynamicContext).toString());
                        // data-type is parsed as an int and then widened into the long mimeType
                        // field, so text beyond the int range still falls back to 0.
                        this.mimeType = intObject.intValue();
                    }
                    catch (NumberFormatException nfe)
                    {
                        this.mimeType = 0;
                    }
                }
            }
        }

        // The alternate persistent log takes precedence and is the only sink that also receives
        // both contexts; the other two paths are reached only when it is null.
        if (staticContext.altPersistentLog != null)
        {
            staticContext.altPersistentLog.logEvent(staticContext, dynamicContext, 
                                                                    this.eventID, this.level, 
                                                                    this.target, this.targetType, 
                                                                    this.subTarget, 
                                                                    this.text1, this.text2, this.text3, 
                                                                    this.value, this. value3, 
                                                                    this.mimeType, this.data);
        }
        else if (!DirXML.isExternal())
        {
            // Used only when DirXML.isExternal() is false; this call receives the event fields
            // without either context.
            PersistentLog.logUserEvent(this.eventID, this.level, 
                                        this.target, this.targetType, 
                                        this.subTarget, 
                                        this.text1, this.text2, 
                                        this.text3, 
                                        this.value, this.value3, 
                                        this.mimeType, this.data);
        }
        else
        {
            // In external mode with no alternate log, nothing is recorded and only a trace message
            // is written.
            staticContext.tracer.trace("rct_user_event", RuleConstants.messageSource);
        }

        return(false);
    }


    /**
     * Maps a level name to its number case-insensitively: log-emergency 1, log-alert 2,
     * log-critical 3, log-error 4, log-warning 5, log-notice 6, log-info 7, log-debug 8. For
     * example "LOG-ERROR" yields 4, while null or an unknown string such as "log-trace" yields the
     * default 7.
     */
    int getLogLevelFromString(String logString)
    {
        int logLevel = 7;
        
        if (logString == null)
        {
            return logLevel;
        }
        
        if (logString.equalsIgnoreCase("log-emergency"))
        {
            logLevel = 1;
        }
        else if (logString.equalsIgnoreCase("log-alert"))
        {
            logLevel = 2;
        }
        else if (logString.equalsIgnoreCase("log-critical"))
        {
            logLevel = 3;
        }
        else if (logString.equalsIgnoreCase("log-error"))
        {
            logLevel = 4;
        }
        else if (logString.equalsIgnoreCase("log-warning"))
        {
            logLevel = 5;
        }
        else if (logString.equalsIgnoreCase("log-notice"))
        {
            logLevel = 6;
        }
        else if (logString.equalsIgnoreCase("log-info"))
        {
            logLevel = 7;
        }
        else if (logString.equalsIgnoreCase("log-debug"))
        {
            logLevel = 8;
        }
            
        return logLevel;
    }

}
