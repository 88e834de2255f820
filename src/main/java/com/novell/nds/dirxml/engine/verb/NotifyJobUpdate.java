/*
 * Tells the job scheduler to reload a DirXML-Job entry's configuration once JobObjectVerb has
 * checked the entry's class and DirXML-AccessConfigure rights.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.dirxml.engine.job.JobScheduler;

class NotifyJobUpdate
	extends JobObjectVerb
{
	static class Factory
		implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new NotifyJobUpdate();
		}
	}

	private NotifyJobUpdate()
	{
		super("DSVR_NOTIFY_JOB_UPDATE", "DirXML-AccessConfigure",
			4, 2014);
	}


	protected byte[] performAction()
		throws DSErr, JobConfigException
	{
		// Only versions up to 0 are accepted, and the reply carries no data.
		if (version > 0)
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);

		// Update the job configuration
		JobScheduler.updateJobObject(entryID);
		return null;
	}
}
