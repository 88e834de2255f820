/*
 * Handles the abort-job sub-verb: it rejects any request whose inherited version is above zero,
 * then asks the job scheduler to abort the job identified by the inherited entryID.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.dirxml.engine.job.JobScheduler;

class AbortJob extends JobObjectVerb {
	static class Factory implements SubVerbHandlerFactory {
		public SubVerbHandler newHandler() {
			return (new AbortJob());
		}
	}
	
	private AbortJob() {
		super(
			"DSVR_ABORT_JOB",
			"DirXML-AccessRun",
			4,
			2018);
	}

	protected byte[]
	performAction() throws DSErr, JobConfigException {
		if (version > 0) {
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}

		// A false result from the scheduler is reported as an invalid request; on success the
		// method returns no payload.
		if (!JobScheduler.abortJob(entryID)) {
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}

		return null;
	}
}
