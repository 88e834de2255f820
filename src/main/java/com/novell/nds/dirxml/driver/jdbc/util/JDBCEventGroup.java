/*
 * Collects the events read from the event log for one key and tracks the range of log record IDs
 * behind them. setLastID is called once per fetched row: it moves prev and last forward, rejects
 * null or negative IDs and records where the IDs first stop being consecutive, which getNextID and
 * containsGap report later. addEvent drops NOOP events, raises the kind flags, merges perpetrators
 * and chains each kept event to the one added before it. reset clears all of this state, including
 * the error and warning lists, so the instance can be reused for another group.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JDBCEventGroup {

    private JDBCEventLog
        eventLog;

    /**
     * Holds one step of history, so stepBack can undo only the most recent setLastID.
     */
    private BigDecimal
        prev;        // ID of the previously fetched record.

    protected BigDecimal
        last;        // ID of the most recently fetched record.

    /**
     * Set at most once: when a fetched ID is not last + 1, this becomes last + 1. Example: last 5,
     * fetched 9, so next is 6.
     */
    private BigDecimal
        next;        // Start of the first gap in the IDs, if any.

    private LinkedList
        events;

    protected LinkedList
        errors,
        warnings;

    private boolean
        containsRename,
        containsDelete,
        containsIRQ,
        containsURQ,
        containsModify;

    /**
     * Last event kept by addEvent; the next kept event is linked to it in both directions.
     */
    private JDBCEvent
        prevEvent;

    protected String
        key = null;

    /**
     * Union of the perpetrator maps of the kept events, each perpetrator mapped to itself.
     */
    protected HashMap
        perpetrators;

    public JDBCEventGroup(JDBCEventLog eventLog,
                          JDBCTrace trace)
    {
        this.eventLog = eventLog;
        prev = null;
        last = null;
        next = null;
        events = new LinkedList();
        containsRename = false;
        containsDelete = false;
        containsModify = false;
        containsIRQ = false;
        containsURQ = false;
        errors = new LinkedList();
        warnings = new LinkedList();
        prevEvent = null;
        perpetrators = new HashMap();
    }
    
    public List getErrors() {
        
        return errors;
    }
    
    public List getWarnings() {
        
        return warnings;
    }

    // Set the last ID.  If the value is not one beyond the last ID, will set
    // 'next' to account for the gap.
    public void setLastID(JDBCResultSet rs)
        throws JDBCException
    {
        BigDecimal lastMostRecentlyFetched; 
        try {
            // RECORD_ID is column position 1 of the log table.
            lastMostRecentlyFetched = rs.getBigDecimal(JDBCEventLog.RECORD_ID, 0);
    	} catch (JDBCException repack) {
	    	// The driver exception is rethrown at level 0, with the log table name appended to its
	    	// message.
	    	repack.appendMessage("Unable to retrieve row(s) from table '"
	        	+ eventLog.getName());
		    repack.setLevel(0);
		    throw repack;
    	}
            

        if (lastMostRecentlyFetched == null) {
            throw new JDBCException("LOG table constraint violation."
                + "  Record missing required value for column '"
                + eventLog.getIDColumn()
                + "'.", 0);
        } else if (lastMostRecentlyFetched.signum() == -1) {
            throw new JDBCException("LOG table constraint violation."
                + "  Record " + lastMostRecentlyFetched + "is negative.", 0);
        }

        // On the first row of a group, prev and last both take the fetched ID and no gap check is
        // made.
        if (last == null) {
            prev = lastMostRecentlyFetched;
            last = prev;
        } else {
            // Gap detection stops after the first gap is found. BigDecimal.equals also compares
            // scale, so any ID other than last + 1 counts as a gap, including a lower ID.
            if (next == null) {
                BigDecimal increment = last.add(JDBCConstants.ONE);
                if (!lastMostRecentlyFetched.equals(increment)){
                    next = increment;
                }
            }
            prev = last;
            last = lastMostRecentlyFetched;
        }
    }

    public BigDecimal getLastID() {
        
        return last;
    }
    
    // Method does not check if the key's previously been set.
    public void setKey(JDBCResultSet rs)
        throws JDBCException
    {
        try {
        	key = rs.getString(JDBCEventLog.TABLE_KEY);
    	} catch (JDBCException repack) {
	    	repack.appendMessage("Unable to retrieve row(s) from table '"
	        	+ eventLog.getName());
		    repack.setLevel(0);
		    throw repack;
    	}

    	// The message includes last, which shows a record ID only if setLastID ran first for this
    	// row.
    	if(key == null) {
        	throw new JDBCException("LOG table constraint violation."
            	    + "  Record " + last + " missing required value for column '"
                	+ eventLog.getKeyColumn()
                	+ "'.", 0);
    	}
    }

    public void setContainsModify(boolean rv){
    
        containsModify = rv;
    }
    
    public void setContainsURQ(boolean rv){
    
        containsURQ = rv;
    }

    public boolean containsModify() {
        
        return containsModify;
    }
    
    public boolean containsIRQ() {
        
        return containsIRQ;
    }
    
    public boolean containsURQ() {
        
        return containsURQ;
    }
    
    public boolean containsDelete() {
        
        return containsDelete;
    }
    
    public boolean containsRename() {
        
        return containsRename;
    }
    
    // Note:  Adding a NOOP really adds nothing.
    public void addEvent(JDBCEvent event) {

        // A NOOP event is not stored or linked, and it changes no flags or perpetrators.
        if (event.isNOOP()) {

        } else {

            // A plain add sets no flag. Only query-back adds set containsIRQ, and query-back
            // modifies set containsURQ as well as containsModify.
            if (event.isModify()) {
                containsModify = true;
                
                if (event.getType() == JDBCEvent.TYPE_MOD_QB) {
                    containsURQ = true;
                }
                
            } else if (event.getType() == JDBCEvent.TYPE_ADD_QB) {
                containsIRQ = true;
                
            } else if (event.isDelete()) {
                containsDelete = true;
                
            } else if (event.isRename()) {
                containsRename = true;
            }
            events.add(event);
            addPerpetrators(event.getPerpetrators());
            // Builds a doubly linked chain in insertion order, so the first event has no previous
            // and the last has no next.
            if (prevEvent != null) {
                event.setPreviousEvent(prevEvent);
                prevEvent.setNextEvent(event);
            }
            prevEvent = event;
        }
    }
    
    private void addPerpetrators(Map p) {
        
        if (p != null) {
            perpetrators.putAll(p);
        }
    }
    
    public void stepBack(){
        
        // Repeated calls change nothing more, because prev is left as it was. next is not
        // restored.
        last = prev;
    }
    
    // Note well that the call is guaranteed to not return null.
    public BigDecimal getNextID () {
        
        // Needs at least one setLastID call since construction or reset. Example: last 7 and no
        // gap gives 8; a gap starting at 6 gives 6.
        if (next == null) {
            return last.add(JDBCConstants.ONE);
        } else {
            return next;
        }
    }
    
    public LinkedList getEvents() {
        
        return events;
    }
    
    public String getKeyString() {
        
        return key;
    }
    
    public boolean containsGap(){
        
        return next != null;
    }
        
    public boolean isEmpty(){
        
        return events.isEmpty();
    }

    public String getKey() {
        
        return key;
    }

    /**
     * Clears the lists in place, so lists returned earlier by getErrors, getWarnings or getEvents
     * are emptied too.
     */
    public void reset(){
        // Basic variable reset 
        key = null;
        prev = null;
        last = null;
        next = null;
        events.clear();
        errors.clear();
        warnings.clear();
        containsRename = false;
        containsDelete = false;
        containsModify = false;
        containsIRQ = false;
        containsURQ = false;
        prevEvent = null;
        perpetrators.clear();
    }
    
    // 2 records the last ID as an error, 3 as a warning.
    public void setErrorORWarning(int value) {
        
        switch (value) {
            case 2:
                errors.add(last); break;
            case 3:
                warnings.add(last); break;
            default:
                throw
                    new RuntimeException("Broken SWITCH statement.");
        }
    }

    /**
     * indexOf uses equals, which JDBCEvent does not override, so match is found by identity.
     * Example: match at index 2 gives events 0 to 1, or 0 to 2 when inclusive. The result is a
     * view backed by events.
     */
    public List getSublist(JDBCEvent match, boolean inclusive) {
        
        int num = events.indexOf(match);
        
        if (num == -1) {
            return Collections.EMPTY_LIST;
        } else { 
            if (inclusive) num += 1;
            return events.subList(0, num);
        }
    }
    
    
    /**
     * A missing class becomes a NoClassDefFoundError that keeps the message of the original
     * exception.
     */
    static Class loadClass(final String theClass) {

        try {
            return Class.forName(theClass);
        } catch (ClassNotFoundException fatal) {
            throw new NoClassDefFoundError(fatal.getMessage());
        }
    }

    static Class classJDBCEventLog;
    
    static Class classJDBCTrace;

    static Class classJDBCResultSet;

    static Class classJDBCEvent;

}
