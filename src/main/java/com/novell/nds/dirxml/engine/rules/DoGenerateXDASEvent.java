/*
 * Builds an XDAS audit event from a policy action and hands it to a log sink. The constructor
 * reads the name and level attributes once. It resolves the event id only when the name is a
 * literal, and it rejects the action unless there is at least one argument and every argument is
 * of type 6. Each apply call evaluates the named arguments into the shared event object and stamps
 * it with the precomputed id, name and level. It then sends the event to the alternate persistent
 * log, the internal persistent log or a trace message, in that order of preference.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.rules.util.XDASEvent;

import org.w3c.dom.Element;

/**
 * Policy action whose per-call work happens in apply; everything set in the constructor stays
 * fixed for the life of the action.
 */
class DoGenerateXDASEvent extends Action
{

	/**
	 * Arguments from the action element, checked in the constructor to be non-empty and all of
	 * type 6, so apply can loop over them without checking types.
	 */
	private Arg args[] = null;

    /**
     * Parsed form of the name attribute; only its isStringOnly result is used, to decide whether
     * the id can be looked up at load time.
     */
    private VarString eventIDArg;

    /**
     * Id taken from XDASEvent.name2id; it stays null when the name is not a literal, and is also
     * null when the map has no entry for that name.
     */
    private String eventId;
    
	private String eventName;

    /**
     * Numeric level kept as a decimal string, for example "log-warning" becomes "5", because it is
     * copied straight into the event's string outcome field.
     */
    private String logLevel;
    
    // Instance of XDAS User event object
    XDASEvent event = new XDASEvent();
    
    public DoGenerateXDASEvent(
    	DirXMLScriptProcessor policy,
    	Element actionElement
    ) throws VRDException {
        super(policy, actionElement);
        String eventNameString = RuleUtil.getAttrString(actionElement, "name", 
                                            null); 
        eventIDArg = new VarString(staticContext,eventNameString);
        // The lookup happens only for a plain literal name; a name with variable content leaves
        // both eventId and eventName null for every apply call.
        if(eventIDArg.isStringOnly()) {
        	eventId = (String)XDASEvent.name2id.get(eventNameString);
        	eventName = eventNameString;
        }
        // A missing level attribute falls back to "log-info", which maps to 7.
        String level = RuleUtil.getAttrString(actionElement, "level", "log-info");
        logLevel = Integer.toString(getLogLevelFromString(level));

        // Every argument must be of argument type 6.
        args = Arg.getArgs(policy, actionElement);
        // An action with no argument elements is refused when the policy is loaded rather than
        // producing an empty event at run time.
        if (args == null || args.length == 0) {
        	throw new VRDException (Errors.E_MISSING_ELEMENT, location, "arg-value");
        }
        for (int i=0; i< args.length;i++){
			// Each argument is checked on its own so the error reports that argument's location
			// and element name.
			if (args[i].getType() != 6) {
				throw new VRDException(
						Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(),
						actionElement.getNodeName());
			}
        }
    }

	/**
	 * Always returns false after logging. The single event instance is reused by every call, so a
	 * field whose name appears in none of the arguments keeps whatever value an earlier call left
	 * in it.
	 */
	boolean apply(
    	Element operation, 
    	RuleDynamicContext dynamicContext
    ) throws VRDException {
        String stringName;
        //write the event-information into log
        for (int i=0;i<args.length;i++){
        	// Names are resolved on every call against the dynamic context; an argument whose name
        	// is null, or matches none of the names below, is skipped without error.
        	stringName = args[i].getName(dynamicContext);
        	if (stringName != null) {
           		// Matching ignores case, and when two arguments share a name the later one wins
           		// because its assignment runs last. "Id" fills event.Id, which is a different
           		// field from ActionEventId.
           		if (stringName.equalsIgnoreCase("Id")) {
           			event.Id = args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase("Source")) {  
           			event.Source = args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Observer.Account.Domain")) {  
           			event.ObserverAccountDomain = args[i].evaluate(operation, 
           					dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Observer.Account.Name")) {  
           			event.ObserverAccountName = args[i].evaluate(operation, 
		    				dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase("Observer.Account.Id")) {  
           			event.ObserverAccountId = args[i].evaluate(operation, 
		    				dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Observer.Entity.SysAddr")) {  
           			event.ObserverEntitySystemAddress = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Observer.Entity.SysName")) {  
           			event.ObserverEntitySystemName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Observer.Entity.SvcName")) {  
           			event.ObserverEntityServiceName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Observer.Entity.SvcComp")) {  
           			event.ObserverEntityServiceComponent = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Account.Domain")) {  
           			event.InitiatorAccountDomain = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Account.Name")) {  
           			event.InitiatorAccountName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Account.Id")) {  
           			event.InitiatorAccountId = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Entity.SysAddr")) {  
           			event.InitiatorEntitySystemAddress = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Entity.SysName")) {  
           			event.InitiatorEntitySystemName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Entity.SvcName")) {  
           			event.InitiatorEntityServiceName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Entity.SvcComp")) {  
           			event.InitiatorEntityServiceComponent = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Initiator.Assertions")) {  
           			event.InitiatorAssertions = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Account.Domain")) {  
           			event.TargetAccountDomain = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Account.Name")) {  
           			event.TargetAccountName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Account.Id")) {  
           			event.TargetAccountId = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Entity.SysAddr")) {  
           			event.TargetEntitySystemAddress = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Entity.SysName")) {  
           			event.TargetEntitySystemName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Entity.SvcName")) {  
           			event.TargetEntityServiceName = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Target.Entity.SvcComp")) {  
           			event.TargetEntityServiceComponent = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if(stringName.equalsIgnoreCase("Target.Data")) {  
           			event.TargetData = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Action.Event.CorrelationID")) {
           			event.ActionEventCorrelationId = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Action.Event.Subevent")) {
           			event.ActionEventSubevent = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		} else if (stringName.equalsIgnoreCase(
           				"Action.Time.Offset")) {
           			event.ActionTimeOffset = 
           				args[i].evaluate(operation, dynamicContext).toString();
           		}
           	}
       	}
        
       	// These are set after the loop, so no argument can override the id, name or outcome fixed
       	// when the action was constructed.
       	event.ActionEventId = eventId;
       	event.ActionEventName = eventName;
       	event.ActionOutcome = logLevel;
    	// An alternate persistent log on the static context takes the event first. Otherwise the
    	// event is logged internally unless DirXML reports it runs externally, in which case only
    	// a trace message is written and the event itself is not logged.
    	if(staticContext.altPersistentLog != null)
    		staticContext.altPersistentLog.logXDASEvent(
    				staticContext, dynamicContext, event);
    	else if (!DirXML.isExternal())
    		// Log this user-event internally
    		PersistentLog.logXDASUserEvent(event);
    	else
    		staticContext.tracer.trace("rct_user_event", messageSource);
        
        return false;
    }
    /**
     * Maps a level keyword, ignoring case, to 1 through 8, from log-emergency down to log-debug.
     * Null and any unrecognised keyword both give 7, the same as log-info, so a misspelt level
     * attribute quietly becomes info level.
     */
    int getLogLevelFromString(String logString) {
       	if(logString == null) return 7; // log-info is the default
       	if(logString.equalsIgnoreCase("log-emergency"))
       				return 1;
       	else if (logString.equalsIgnoreCase("log-alert"))
       				return 2;
       	else if(logString.equalsIgnoreCase("log-critical"))
       				return 3;
       	else if(logString.equalsIgnoreCase("log-error"))
       				return 4;
       	else if(logString.equalsIgnoreCase("log-warning"))
       				return 5;
       	else if(logString.equalsIgnoreCase("log-notice"))
       				return 6;
       	else if(logString.equalsIgnoreCase("log-info"))
       				return 7;
       	else if(logString.equalsIgnoreCase("log-debug"))
       				return 8;
       	else
       				return 7; // log-info is the default
    }
}
