/*
 * Starts a DirXML-Job entry through the job scheduler once JobObjectVerb has checked its class and
 * DirXML-AccessRun rights. Versions above 0 are rejected.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.dirxml.engine.job.JobScheduler;

class StartJob
	extends JobObjectVerb
{
	static class Factory
		implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new StartJob();
		}
	}

	private StartJob()
	{
		super("DSVR_START_JOB", "DirXML-AccessRun",
			4, 2017);
	}


	protected byte[] performAction()
		throws DSErr, JobConfigException
	{
		if (version > 0)
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);

		// Start the job
		if (!JobScheduler.startJob(entryID))
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		return null;
	}
}
