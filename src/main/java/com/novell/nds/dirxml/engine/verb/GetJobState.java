/*
 * Reports a job object's running state, configure state and next start time as a 16-byte reply. A
 * job found among the scheduled ones supplies the running flag; otherwise the job is looked up
 * directly and stays reported as stopped. A missing job or a JobConfigException leaves the
 * defaults: stopped, misconfigured and a next time of 0.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.job.Job;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.dirxml.engine.job.JobScheduler;
import com.novell.nds.wire.DSWire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/* Get Job State
 *
 * Result (version 0):
 * 032W     length of the following data (12)
 * 032W     running state
 * 032W     configure state
 * 032W     next start time (seconds)
 */

/**
 * Get the state of the job associated with an object.
 */
class GetJobState extends JobObjectVerb
{
	/**
	 * Running and configure states share the values 0 and 1 but go into separate fields of the
	 * reply.
	 */
	private static final int STATE_STOPPED = 0;
	private static final int STATE_RUNNING = 1;

	private static final int STATE_DISABLED = 0;
	private static final int STATE_ENABLED = 1;

	/**
	 * Default configure state, kept when no job is found or its configuration fails to load.
	 */
	private static final int STATE_MISCONFIGURED = 2;

	private GetJobState()
	{
	  super("DSVR_GET_JOB_STATE", "DirXML-AccessConfigure",
	        2, -1);
	}

	//***************************************************************************
	// Implementation of superclass abstracts.

	protected byte [] performAction()
		throws DSErr, JobConfigException
	{

		if (version > 0) {
            throw new DSErr(DSErr.ERR_INVALID_REQUEST);
        }

        int runningState = STATE_STOPPED;
        int configureState = STATE_MISCONFIGURED;
        int nextTime = 0;
        try
        {
            // One-element array used as an out parameter that getScheduledJob fills with the
            // running flag.
            boolean[] isRunning = new boolean[1];
            Job job = JobScheduler.getScheduledJob(entryID, isRunning);
            if ( job != null )
            {
                runningState = isRunning[0] ? STATE_RUNNING : STATE_STOPPED;
            }
            else
            {
                // An unscheduled job can still report enabled or disabled, but its running state
                // stays STOPPED.
                job = JobScheduler.getJob( entryID );
            }

            if ( job != null )
            {
                configureState = job.isDisabled() ? STATE_DISABLED : STATE_ENABLED;

                // Milliseconds are divided down to seconds and narrowed to int, e.g. 90000 becomes
                // 90.
                nextTime = (int)(job.getNextTime()/1000);
            }
        }
        catch ( JobConfigException jce )
        {
            /* FALL THROUGH */
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(16);
            // The leading 12 counts the three 4-byte values that follow, giving 16 bytes in all to
            // match the buffer size.
            DSWire.WPutInt32(baos, 12);
            DSWire.WPutInt32(baos, runningState);
            DSWire.WPutInt32(baos, configureState);
            DSWire.WPutInt32(baos, nextTime);
            baos.close();

            return baos.toByteArray();
        }
        catch (IOException ioe) {
            throw new DSErr(-255);
        }
	}

	//***************************************************************************
	// Inner class Factory.

	static class Factory implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new GetJobState();
		}
	}
}
