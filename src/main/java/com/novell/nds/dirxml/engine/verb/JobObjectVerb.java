/*
 * Handles a sub verb aimed at a DirXML-Job entry. processSubVerb reads a version, DN flags and a
 * DN from the wire and resolves the DN to an entry ID. It then rejects entries whose base class is
 * not DirXML-Job and checks the caller's rights on the configured attribute. Only after these
 * checks does it let a subclass read extra input through readWireData and act through
 * performAction, which reads the stored entryID and version. Errors are logged and rethrown as
 * DSErr, and the outer catch records the audit event with the exception attached.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

/**
*	Base for sub verbs that act on a DirXML-Job object.
*/
abstract class JobObjectVerb
	implements SubVerbHandler
{
	protected final String subVerbName;
	protected final String accessAttr;
	protected final int rightsNeeded;
	protected final int auditEvent;

	/**
	 * Set by processSubVerb before readWireData and performAction run; until the DN is resolved it
	 * keeps its default of 0.
	 */
	protected long entryID;
	/**
	 * Stays -1 until the envelope is read, so a subclass sees the caller's value only once
	 * processSubVerb has reached it.
	 */
	protected int version = -1;
	protected int dnFlags;

	protected JobObjectVerb(String subVerbName, String rightsAttr,
					int rightsNeeded, int auditEvent)
	{
		this.subVerbName = subVerbName;
		this.accessAttr = rightsAttr;
		this.rightsNeeded = rightsNeeded;
		this.auditEvent = auditEvent;
	}


	protected abstract byte[] performAction()
		throws DSErr, JobConfigException;


	public byte[] processSubVerb(long connHandle, int verb,
								 PositionInputStream is,
								 byte[] rawWireData,
								 int inputHandle)
		throws DSErr
	{

		try {	// outer try so the audit event is generated on failure

		try {
	
		// Extract the outer envelope
		version = DSWire.WGetInt32(is);
        dnFlags = DSWire.WGetInt32(is);
        String dn = DSWire.WGetString(is);

        entryID = DirXMLVerbs.resolveDN(dn, dnFlags);

        // Check if the entry is a job object
		JCContext jcCtx = null;
		try {
			jcCtx = MiscDS.createLocalContext();
			jcCtx.setEntryID(entryID);
			JCEntryInfo entryInfo = JClient.getEntryInfo(jcCtx, 2048);
			String baseClass = entryInfo.getBaseClass();
			if (!"DirXML-Job".equals(baseClass))
				throw new DSErr(DSErr.ERR_OBJECT_CLASS_VIOLATION);
		} finally {
			// Frees the context even when getEntryInfo or the class check throws.
			if (jcCtx != null) jcCtx.free();
		}

		// Check for rights
		long rights = MiscDS.getAttributeRights(entryID, connHandle, accessAttr);

		// Every bit of rightsNeeded must be granted: with rightsNeeded 4, rights 6 passes and
		// rights 3 fails.
		if ((rights & rightsNeeded) != rightsNeeded)
			throw new DSErr(DSErr.ERR_NO_ACCESS);

		// Runs after the class and rights checks, so extra input is read only for permitted
		// callers; the default consumes nothing.
		readWireData(is);

		// Perform the action
		byte[] retVal = performAction();

		// Audit the event
		DirXMLVerbs.logEvent(auditEvent, entryID, connHandle,
			rawWireData, null);

		return retVal;

	} catch (DSErr ex) {
		StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
			Errors.getThrowableString(ex));
		throw ex;

	} catch (JobConfigException ex) {
		StatusLog.logError(Errors.E_JOB_CONFIGURATION, getSubVerbName(),
			Errors.getThrowableString(ex));
		// Configuration problems reach the caller under the engine's job configuration code rather
		// than a directory error code.
		throw new DSErr(Errors.E_JOB_CONFIGURATION);

    } catch (Throwable th) {
        StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
				Errors.getThrowableString(th));
		throw new DSErr(DSErr.ERR_OF_SOME_SORT);
	}

	} catch (DSErr ex) {
		// Every failure arrives here as a DSErr because the inner handlers convert other
		// throwables, so the failure audit always runs before the rethrow.
		DirXMLVerbs.logEvent(auditEvent, entryID, connHandle,
			rawWireData, ex);
		throw ex;
	}
	}

	/**
	*	Optional method to let any additional data in the verb be consumed.
	*/
	protected void readWireData(PositionInputStream is)
		throws DSErr
	{}

	public String getSubVerbName()
	{
		return subVerbName;
	}
}
