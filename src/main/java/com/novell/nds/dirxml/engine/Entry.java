/*
 * Entry names a directory object by DN, by numeric entry ID, or both, and carries an association
 * value and state that callers set. goTo points a JClient context at the object, and initDN then
 * reads the object's DN back from its entry info, so an Entry built from an ID alone gains a DN.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JClient;

public class Entry {
    /**
     * goTo tests for this marker to decide whether the DN must be resolved first.
     */
    public static final long INVALID_ID = -1L;

    private String dn;

    private long entryID;

    private String associationValue;

    private int associationState;

    public Entry(String _dn) {
        dn = null;
        entryID = INVALID_ID;
        associationValue = null;
        associationState = -16777210;
        dn = _dn;
    }

    public Entry(long _entryID) {
        dn = null;
        entryID = INVALID_ID;
        associationValue = null;
        associationState = -16777210;
        entryID = _entryID;
    }

    public Entry(String _dn, long _entryID) {
        dn = null;
        entryID = INVALID_ID;
        associationValue = null;
        associationState = -16777210;
        dn = _dn;
        entryID = _entryID;
    }

    public String getDN() {
        return dn;
    }

    public long getEntryID() {
        return entryID;
    }

    public void setAssociationValue(String value) {
        associationValue = value;
    }

    public void setAssociationState(int state) {
        associationState = state;
    }

    public String getAssociationValue() {
        return associationValue;
    }

    public int getAssociationState() {
        return associationState;
    }

    /**
     * The first call on a DN-only Entry resolves the DN and caches the ID, so later calls skip the
     * lookup; with neither ID nor DN it throws code -252.
     */
    public void goTo(JCContext context) throws JCException {
        if (entryID != -1L)
            context.setEntryID(entryID);
        else if (dn != null) {
            context.nameToID(1, dn);
            entryID = context.getEntryID();
        } else
            throw new JCException(-252);
    }

    public void initDN(JCContext context) throws JCException {
        goTo(context);
        JCEntryInfo entryInfo = JClient.getEntryInfo(context, 8192);
        try {
            // This overwrites any DN given to the constructor; an empty DN field is reported as no
            // such entry.
            dn = entryInfo.getEntryDN().toString();
        } catch (JCEntryInfoEmptyFieldException e) {
            throw new JCException(DSErr.ERR_NO_SUCH_ENTRY);
        }
    }
}
