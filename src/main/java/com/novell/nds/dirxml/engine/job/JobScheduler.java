package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.TraceChangeMonitor;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.job.JobResult;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.events.EntryEventHandler;
import com.novell.nds.events.EventNotification;
import com.novell.nds.events.entries.DSEEntryInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoCB;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCListFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JClient;

/**
* Single instance implementation of a class that schedules and executes jobs.
* The JobScheduler loads the job configuration data from the DS during
* construction.  After that, it performs all the DS operations pertaining
* to the jobs that it manages.
*
* The scheduler creates a thread upon construction if there are jobs to
* manage and shuts down the thread when the server is exiting.  The thread
* wakes up at each minute boundary (or when a job is to run immediately)
* and starts any jobs that are due. Note that the scheduler thread will
* only schedule jobs to run; to actually get a job to run, the scheduler
* calls the start method of the job and the job runs in its own thread.
*/
public class JobScheduler 
   implements Runnable, JobEndHandler, EntryEventHandler
{
   //-----------------------------------------------------------
   // static members
   //-----------------------------------------------------------
   /** Base name for scheduler thread. */
   static final String SCHEDULER_THREAD_NAME = "DirXML Job Scheduler";
   /** 
   * Fully-qualified name of the Java interface that a job class must implement.
   */
   static final String JOB_INTERFACE_NAME = "com.novell.nds.dirxml.job.Job";
   /** Cached fully qualified Class object for the Job interface. */
   static Class jobInterfaceClass;
   /** Trace level at which "minutia" messages will be output. */
   private static final int MINUTIA_TRACE_LEVEL = 6;
   /** Maximum time to wait for jobs to shutdown (in milliseconds). */
   private static final long MAX_SHUTDOWN_WAIT = 60 * 1000;
   /** 60 seconds in milliseconds. */
   private static final long ONE_MINUTE = 60 * 1000;

   /** The single instance object for the job scheduler. */
   private static JobScheduler scheduler = null;
   
   //-----------------------------------------------------------
   // instance members
   //-----------------------------------------------------------
   /** Object used for synchronizing access to critical sections. */
   private Object gate = new Object();
   /**
    * Sorted set of scheduled entries for jobs that are NOT running. The
    * elements are stored in ascending order sorted on the date and time of
    * next execution.
    */
   private SortedSet jobsByTime;
   /** 
    * Map of managed Job objects keyed by their corresponding JOB object
    * entry IDs.
    */
   private Map jobsByEntryID;
   /** Map of job objects that are in the middle of running. */
   private Map runningJobs;
   /** List of job objects to be immediately executed. */
   private List runNow = null;
   
   /** Reference to the scheduler thread. */
   private Thread schedulerThread = null;
   /** 
   * Object on which the scheduler thread waits. Any object which needs to
   * wake up the scheduler thread should notify() on this object. 
   */
   private Object trigger = new Object();
   /** Flag indicating that the scheduler is shutting down. */
   private boolean exit = false;

   /** Object that helps us monitor the event trace file. */
   TraceChangeMonitor traceMonitor;
   /** Trace file object. */
   private EngineTrace tracer;
   /** Message source for reading trace messages from the resource bundle. */
   private static LocalizedMessageSource messageSource =
      new LocalizedMessageSource("com.novell.nds.dirxml.engine.job.JobScheduler");
   /** Message key for the trace thread prefix. */
   private static final String TRACE_THREAD_PREFIX = "jsm_tpfx";
   /** Message key for "Job scheduler thread starting" trace message. */
   private static final String JOBS_THREAD_STARTING = "jsm_thst";
   /** Message key for "Job scheduler thread exiting" trace message. */
   private static final String JOBS_THREAD_EXITING = "jsm_thex";
   /** Message key for "Job thread waking up" trace message. */
   private static final String JOBS_THREAD_WAKE_UP = "jsm_thwu";
   /** Message key for "Job thread sleeping" trace message. */
   private static final String JOBS_THREAD_SLEEP = "jsm_thslp";
   /** Message key for "Scheduling job" trace message. */
   private static final String SCHEDULING_JOB_OBJECT = "jsm_schjb";
   /** Message key for "Job object disabled" trace message. */
   private static final String JOB_OBJECT_DISABLED = "jsm_nschj";
   /** Message key for "Job unscheduled - inactive on this server" message. */
   private static final String JOB_OBJECT_INACTIVE_SERVER = "jsm_nscjs";
   /** Message key for "updating job object" trace message. */
   private static final String UPDATING_JOB = "jsm_upjbo";
   /** Message key for 'job shutting down' trace message. */
   private static final String JOB_ABORT = "jsm_jobsd";
   /** Message key for 'deleting job object' trace message. */
   private static final String DELETING_JOB_OBJECT = "jsm_rmjo";
   /** Message key for 'job next run time' trace message. */
   private static final String JOB_NEXT_RUN_TIME = "jsm_jobt";

   //-----------------------------------------------------------
   // static methods - job scheduler lifetime management
   //-----------------------------------------------------------
   /**
   * Initializes for job scheduling. Creates a JobScheduler instance and loads
   * all active and non-disabled Job objects from the driver set in the DS.
   * Then it starts a thread that arranges for the jobs to execute.
   */
   public static void initialize()
   {
      try {
         // Loading the Job interface first makes a missing class fail before any DS work; any
         // failure here is logged as 9197.
         jobInterfaceClass = Class.forName(JOB_INTERFACE_NAME);
         // may throw...
         scheduler = new JobScheduler();
         // assuming we got this far, register for job object entry events
         EventNotification.registerForEntryEvent(2, 2, 0, 
            scheduler, "DirXML-Job");
      } catch (Throwable t) {
         StatusLog.logError(Errors.E_JOB_SCHEDULER_INITIALIZATION, t.toString());
      }
   }
   
   /**
   * Cleanup method required by engine shutdown.
   */   
   public static void cleanup()
   {
      if (scheduler != null) {
         // Stops the thread before unregistering, then clears scheduler so later static calls are
         // no-ops.
         scheduler.quit();
         try {
            EventNotification.unregisterForEntryEvent(
               2, 2, scheduler, "DirXML-Job");
         } catch (Throwable t) {
            // no real recovery from an exception here
         }
         scheduler = null;
      }
   }

   
   //-----------------------------------------------------------
   // constructors
   //-----------------------------------------------------------
   /**
   * Private constructor for internal job scheduler setup. Finds all active
   * and non-disabled Job objects on the driver set and schedules each Job.
   * Starts a thread to do the job scheduling.
   *
   * @throws JCException -- if there is an error
   * @throws DSErr -- if there is an error
   */
   private JobScheduler()
      throws JCException, DSErr
   {
      JCContext context = null;
      boolean constructed = false;
      
      try {
         // create a local DS context for this instance
         context = MiscDS.createLocalContext();
         // initialize our event tracing functionality
         initTrace(context);
         // initialize data structures
         jobsByTime = new TreeSet();
         jobsByEntryID = new TreeMap();
         runningJobs = new TreeMap();
         
         // search for job objects
         List jobObjects = findJobObjects(context);
         // create corresponding Job objects and schedule them
         Iterator jobObjectIt = jobObjects.iterator();
         while (jobObjectIt.hasNext()) {
            long jobEntryID = ((Long)jobObjectIt.next()).longValue();
            // Each JOB object is read in its own try, so one bad entry is logged as 9196 and the
            // rest are still loaded.
            try {
               Job job = new Job(jobEntryID, context);
               if (job.isActiveOnThisServer()) {
                  if (!job.isDisabled()) {
                     jobsByEntryID.put(new Long(job.getEntryID()), job);
                     // Runs without gate: scheduler is not assigned yet and the thread is not
                     // started, so neither the static API nor run() can reach these collections.
                     scheduleJob(job);
                  } else {
                     tracer.trace(JOB_OBJECT_DISABLED, messageSource, 
                        MiscDS.getEntryDN(jobEntryID));
                  }
               } else {
                  tracer.trace(JOB_OBJECT_INACTIVE_SERVER, messageSource,
                     MiscDS.getEntryDN(jobEntryID));
               }
            } catch (Throwable t) {
               StatusLog.logError(Errors.E_JOB_CONFIGURATION,
                  MiscDS.getEntryDN(jobEntryID), Errors.getThrowableString(t));
            }
         }
         
         // start job scheduling
         if (!jobsByEntryID.isEmpty()) {
            // No thread is started when no job is managed; _updateJobObject starts one when the
            // first job is added.
            schedulerThread = new Thread(this, SCHEDULER_THREAD_NAME);
            schedulerThread.start();
         }
         constructed = true;
      } finally {
         if (!constructed) {
            cleanupTrace();
         }
         if (context != null) {
            // The context serves only the loading phase and is freed even when loading throws.
            context.free();
         }
      }
   }

   /** Sets up the event trace facility for the job scheduler. */
   private void initTrace(JCContext context)
   {
      tracer = new EngineTrace(0, null);
      tracer.setLevel(ConfigAbstraction.getGlobalTraceLevel(context));
      tracer.setTraceFile(ConfigAbstraction.getGlobalTraceFilename(context));
      tracer.setMaxTraceFileSize(
         ConfigAbstraction.getGlobalTraceSizeLimit(context));
      this.traceMonitor = new TraceChangeMonitor(tracer);
   }
   
   /** Puts the event trace facility into its cleanup state. */
   private void cleanupTrace()
   {
      if (traceMonitor != null) {
         traceMonitor.cleanup();
      }
   }

   /**
   * Private method to handle scheduling a job.
   * Assumes that the calling method has the gate locked.
   */
   private void scheduleJob(Job job)
   {
      long nextTime = job.getNextTime();
      // A next time of 0 leaves the job managed in jobsByEntryID but off the time list, so it then
      // runs only through startJob.
      if (nextTime != 0) {
         tracer.trace(SCHEDULING_JOB_OBJECT, messageSource, 
            MiscDS.getEntryDN(job.getEntryID()));
         jobsByTime.add(new ScheduledJobEntry(nextTime, job));
      }
   }
   
   
   /** Runs in the context of the calling thread. */
   private void quit()
   {
      if (schedulerThread != null && schedulerThread.isAlive()) {
         // exit is set before the notify so the woken thread sees it on its first check.
         exit = true;
         // wake up the scheduler thread so that it can honor the exit flag
         synchronized(trigger) {
            trigger.notify();
         }
         try {
            // Waits up to two minutes, longer than the one minute shutdownJobs may spend on
            // running jobs.
            schedulerThread.join(120000L);
         } catch (Throwable t) {
            // Safe to ignore; there is nothing more we can do here anyway.
         }
      }
      // Trace cleanup runs even when no thread was ever started.
      cleanupTrace();
      schedulerThread = null;
   }

   //-----------------------------------------------------------
   // static methods - job object public API
   //-----------------------------------------------------------
   /**
   * Informs the job scheduler to reload a job object from the DS. Any job
   * previously managed for this entry is dropped first. If the JOB object
   * could not be read, the exception is thrown to the caller and the job
   * is no longer scheduled.
   *
   * @param entryID the entryID of the JOB object
   * @throws JobConfigException is thrown if the JOB object could not be read
   */
   public static void updateJobObject(long entryID) throws JobConfigException
   {
      if (scheduler != null && !scheduler.exit) {
         scheduler._updateJobObject(entryID);
      }
   }
   
   /**
   * Convenience method to obtain a job on the list of scheduled jobs.
   * This method looks on the list of scheduled jobs for the requested job
   * and returns that object. If the job object is not currently being
   * managed by this scheduler at this time, null is returned.
   *
   * @param entryID the entryID of the JOB object
   * @param isRunning ref param isRunning[0] is set to true iff job is running
   * @return the existing Job object, null if the job is not found
   */
   public static Job getScheduledJob(long entryID, boolean[] isRunning)
   {
      if (scheduler != null && !scheduler.exit) {
         return scheduler._getScheduledJob(entryID, isRunning);
      } else {
         return null;
      }
   }
   
   private Job _getScheduledJob(long entryID, boolean[] isRunning)
   {
      // isRunning is optional; null or an empty array is left alone, otherwise element 0 is
      // cleared before the lookup.
      if (isRunning != null && isRunning.length > 0) {
         isRunning[0] = false;
      }
      Job job = null;
      Long key = new Long(entryID);
      synchronized(gate) {
         // Running jobs are checked first so isRunning can be set; gate is reentrant, so _startJob
         // can call this while holding it.
         job = (Job)runningJobs.get(key);
         if (job != null) {
            if (isRunning != null && isRunning.length > 0) {
               isRunning[0] = true;
            }
         } else {
            job = (Job)jobsByEntryID.get(key);
         }
      }
      return job;
   }

   /**
   * Convenience method to obtain a Job object for a JOB object entry. If the
   * JobScheduler currently manages the job, that Job object is returned.
   * Otherwise, this method creates and returns a new Job instance for the
   * requested JOB object.
   *
   * @param entryID the entryID of the JOB object
   * @return a Job object for the JOB object
   */
   public static Job getJob(long entryID)
      throws JobConfigException, DSErr
   {
      // Note that getScheduledJob can handle the case where our instance
      // or thread is already dead.
      Job job = getScheduledJob(entryID, null);
      if (job != null) {
         return job;
      } else {
         JCContext context = null;
         try {
            context = MiscDS.createLocalContext();
            // The returned Job is built from the DS entry alone and is not scheduled or managed; a
            // JCException becomes a DSErr with the same code.
            return new Job(entryID, context);
         } catch (JCException jce) {
            throw new DSErr(jce.getErrorCode());
         } finally {
            if (context != null) {
               context.free();
            }
         }
      }
   }

   /**
   * Instructs the job scheduler to immediately start the job object
   * represented by the specified entryID. This method should only be
   * called for job entries that are scheduled with the scheduler, not
   * disabled, and currently not running. Returns true if the scheduler
   * accepts the request and false otherwise.
   *
   * @param entryID the entryID of the JOB object
   * @return true if the request was accepted, false otherwise
   */
   public static boolean startJob(long entryID)
   {
      if (scheduler != null && !scheduler.exit) {
         return scheduler._startJob(entryID);
      } else {
         return false;
      }
   }

   private boolean _startJob(long entryID)
   {
      boolean result = false;
      synchronized(gate) {// protect the jobsByEntryID and jobsByTime sets
         boolean[] isRunning = new boolean[1];
         Job job = _getScheduledJob(entryID, isRunning);
         // Refused when the job is not managed or is already running; a managed job with no next
         // time is still accepted.
         if (job != null && !isRunning[0]) {
            // runNow is null when there is no run-now work; run() tests for null, not for an empty
            // list.
            if (runNow == null) {
               runNow = new LinkedList();
            }
            // take the job off the scheduled list; it is scheduled again
            // when it ends
            removeJobFromScheduledList(job);
            runNow.add(job);
            // wake the scheduler thread
            synchronized(trigger) {
               // Lock order here is gate then trigger; run() waits on trigger without holding
               // gate, so the two threads never wait on each other.
               trigger.notify();
               result = true;
            }
         }
      }
      return result;
   }

   /**
   * Instructs the job scheduler to abort the job object represented by the
   * specified entryID. Note that it is up to the individual job instance to
   * implement this feature and there is no guarantee that this will have
   * any effect on the operation at all. Returns true if the job is
   * currently running and false otherwise.
   *
   * @param entryID the entryID of the JOB object
   * @return true if the request was accepted, false otherwise
   */
   public static boolean abortJob(long entryID)
   {
      if (scheduler != null && !scheduler.exit) {
         return scheduler._abortJob(entryID);
      } else {
         return false;
      }
   }

   private boolean _abortJob(long entryID)
   {
      boolean result = false;
      synchronized(gate) {// protect the runningJobs sets
         Job job = (Job)runningJobs.get(new Long(entryID));
         if (job != null) {
            tracer.trace(JOB_ABORT, messageSource, job.getDN());
            job.abort();
            result = true;
         }
      }
      return result;
   }
   
   /** 
   * Convenience method so that callers do not have to obtain a direct
   * reference to the Job or JOB objects. Calls the Job.checkConfig method
   * on a Job configured with data from the specified JOB object. The JOB
   * object need not be currently scheduled or enabled.
   *
   * @param entryID -- the entryID of the JOB object to check
   * @param msgLocale -- locale for any error messages that should be returned
   * @return the job's validation results, null if the scheduler is not active
   */
   public static JobResult[] checkJobConfig(long entryID, Locale msgLocale)
      throws DSErr
   {
      if (scheduler != null && !scheduler.exit) {
         return scheduler._checkJobConfig(entryID, msgLocale);
      } else {
         return null;
      }
   }
   
   private JobResult[] _checkJobConfig(long entryID, Locale msgLocale)
      throws DSErr
   {
      JobResult[] results = null;
      JCContext context = null;
      
      try {
         context = MiscDS.createLocalContext();
         Job job = new Job(entryID, context);
         return job.checkConfig(msgLocale);
      } catch (JCException jce) {
         throw new DSErr(jce.getErrorCode(), jce);
      } catch (JobConfigException jce) {
         // A JOB object that cannot be read yields one result with code 9196 at level 2 instead of
         // an exception; DS errors are still thrown as DSErr.
         JobResult result = new JobResultImpl();
         result.setCode(Errors.E_JOB_CONFIGURATION);
         result.setLevel(2);
         result.setMessage(Errors.getMessage(Errors.E_JOB_CONFIGURATION,
            MiscDS.getEntryDN(entryID), jce.getMessage()));
         results = new JobResult[] { result };
      } finally {
         if (context != null) {
            context.free();
         }
      }
      return results;
   }

   
   //-----------------------------------------------------------
   // private instance methods
   //-----------------------------------------------------------

   /** 
   * Removes the specified job from our scheduled list if it exists.
   * NOTE: It is up to the caller to lock the 'gate' monitor before calling
   * this method.
   */
   private boolean removeJobFromScheduledList(Job job)
   {
      // The set is ordered by time, not by job, so the entry is found by a linear scan on job
      // identity; the first match ends it.
      Iterator jtIt = jobsByTime.iterator();
      while (jtIt.hasNext()) {
         ScheduledJobEntry entry = (ScheduledJobEntry)jtIt.next();
         if (entry.getJob() == job) {
            jtIt.remove();
            return true;
         }
      }
      return false;
   }
   
   /**
   * Refresh a Job object. First creates a new Job instance configured with
   * the specified JOB object. Then puts the newly-created Job instance onto
   * the scheduled list, removing any old instance that was there before.
   */
   private void _updateJobObject(long entryID)
      throws JobConfigException
   {
      tracer.trace(UPDATING_JOB, messageSource, MiscDS.getEntryDN(entryID));
      // first read the job object
      JobConfigException errorForCaller = null;
      Job newJob = null;
      JCContext context = null;
      // The DS read happens before gate is taken, so directory I/O does not block the scheduler
      // thread; a failure is held and thrown only after the old job has been dropped, so a JOB
      // object that cannot be read ends up unscheduled.
      try {
         context = MiscDS.createLocalContext();
         newJob = new Job(entryID, context);
      } catch (Throwable t) {
         errorForCaller = new JobConfigException(t);
      } finally {
         if (context != null) {
            context.free();
         }
      }
      // next get everything in order in our data structures
      synchronized(gate) {
         boolean isRunning = false;
         Job job = null;
         Long key = new Long(entryID);
         // remove the old job object
         job = (Job)jobsByEntryID.remove(key);
         if (job != null) {
            // Taking a running job out of runningJobs means abortJob no longer reaches it, and its
            // later notifyJobEnd finds the new instance under the same key and schedules that one.
            isRunning = runningJobs.remove(key) != null;
            if (!isRunning) {
               removeJobFromScheduledList(job);
            }
         }
         if (newJob != null && newJob.isActiveOnThisServer() 
                            && !newJob.isDisabled()) {
            jobsByEntryID.put(key, newJob);
            if (!isRunning) {
               // if it was running before and isn't now, scheduling it here
               // might cause it to execute twice, but that should at least
               // ONLY happen if the job was told to stop and did not stop
               scheduleJob(newJob);
            }
         }
         // if our set of jobs was empty but no longer is, stand back up
         if (schedulerThread == null && !jobsByEntryID.isEmpty()) {
            schedulerThread = new Thread(this, SCHEDULER_THREAD_NAME);
            schedulerThread.start();
         }
      }
      if (errorForCaller != null) {
         throw errorForCaller;
      }
   }

   
   //-----------------------------------------------------------
   // implementation of Runnable for instance thread
   //-----------------------------------------------------------
   /**
   * The thread part of the job scheduler. This method wakes up at a minute 
   * boundary and schedules any and all jobs that are required for execution.
   */
   public void run()
   {
      try {
         // label in our event trace that we're running
         tracer.setThreadPrefix(messageSource.getMessageString(TRACE_THREAD_PREFIX));
         tracer.trace(JOBS_THREAD_STARTING, messageSource);
         SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
      
         long nextMinute = 0;
         boolean calcNextMinute = true;
         // wake up once a minute and see if we have to run anything...
         while (true) {
            long now = System.currentTimeMillis();
            // calculate the next minute boundary and how long to sleep
            if (calcNextMinute) {
               // Rounds up to the next whole minute, strictly after now: now = 125,300 gives
               // 185,300 / 60,000 = 3, so 180,000; now = 120,000 exactly also gives 180,000, a
               // full minute later.
               nextMinute = ((now + ONE_MINUTE) / ONE_MINUTE) * ONE_MINUTE;
            }
            // Resets so the boundary is recomputed on every pass unless the previous pass cleared
            // it.
            calcNextMinute = true;
            long waitTime = nextMinute - now;
            boolean tooSoon = false;
            // if we haven't reached the nextMinute boundary yet, sleep...
            // BUT, if there are some jobs on the runNow list, go into the loop
            // just once to handle run-now jobs
            if (waitTime > 0) {
               // Repeats the wait while woken before the boundary with no run-now work, so a stray
               // notify does not cause an early scan. exit is examined after every wake, before
               // gate is taken.
               do {
                  if (tracer.getLevel() >= MINUTIA_TRACE_LEVEL) {
                     tracer.trace(MINUTIA_TRACE_LEVEL, JOBS_THREAD_SLEEP, 
                        messageSource, new Integer((int)waitTime));
                  }
                  synchronized(trigger) {
                     if (!exit && runNow == null) {
                        trigger.wait(waitTime);
                     }
                  }
                  now = System.currentTimeMillis();
                  // see if we should exit
                  if (exit) {// exit OUTSIDE of sync block!!!
                     shutdownJobs();
                     tracer.trace(JOBS_THREAD_EXITING, messageSource);
                     return;
                  }
                  // we either woke when the minute changed or when we were
                  // triggered either to say we're exiting or to say that we
                  // have some run-now jobs to execute - figure out which...
                  if (now < nextMinute) {
                     // early wakeup - slept then received a run-now job
                     waitTime = nextMinute - now;
                     tooSoon = true;
                  } else {
                     tooSoon = false;
                  }
               } while (tooSoon && runNow == null);
            }
            // at this point, we should know we have to do something
            tracer.trace(MINUTIA_TRACE_LEVEL, JOBS_THREAD_WAKE_UP, 
               messageSource);
            // now find all jobs scheduled for this minute and execute them
            Set runSet = new HashSet();
            synchronized(gate) {
               // handle any run-now job requests first
               if (runNow != null) {
                  Iterator it = runNow.iterator();
                  while (it.hasNext()) {
                     // runSet is a set, so a job that is both requested to run now and due on
                     // schedule is started once.
                     runSet.add(it.next());
                  }
                  runNow = null;
                  // After an early wake that only served run-now jobs, the boundary is kept, so
                  // the next pass still waits for the same minute and the jobs due then are not
                  // skipped.
                  calcNextMinute = !tooSoon;
               }
               // See if any scheduled jobs have to run. Put them into the
               // current run set, these jobs will be removed there.
               if (!tooSoon) {
                  // Takes every entry due at or before nextMinute, including overdue ones; because
                  // jobsByTime is ascending, the first later entry ends the scan.
                  Iterator jobIt = jobsByTime.iterator();
                  while (jobIt.hasNext()) {
                     ScheduledJobEntry entry = (ScheduledJobEntry)jobIt.next();
                     long jobTime = entry.getNextScheduledTime();
                     // output for debugging
                     if (tracer.getLevel() >= MINUTIA_TRACE_LEVEL) {
                        tracer.trace(MINUTIA_TRACE_LEVEL, JOB_NEXT_RUN_TIME, 
                           messageSource,
                           formatter.format(new Date(jobTime)),
                           entry.getJob().getDN());
                     }
                     // the set is sorted by time, so a later job means the
                     // remaining jobs should not execute yet
                     if (jobTime <= nextMinute) {
                        // put this job on the list for execution
                        runSet.add(entry.getJob());
                        // removal from the TreeSet is OK
                        jobIt.remove();
                     } else {
                        break;
                     }
                  }
               }
               // now...
               if (runSet.size() > 0) {
                  // try starting each job
                  Iterator setIt = runSet.iterator();
                  while (setIt.hasNext()) {
                     Job job = (Job)setIt.next();
                     try {
                        job.start(this);
                        // Added under gate after start; a job that ends at once calls notifyJobEnd
                        // from its own thread, which blocks on gate, so this put happens before
                        // the matching remove.
                        runningJobs.put(new Long(job.getEntryID()), job);
                     } catch (Throwable t) {
                        // A job that fails to start goes back on the time list at its next time
                        // and is not entered in runningJobs.
                        StatusLog.logError(Errors.E_WHILE_RUNNING_JOB, job.getDN(), 
                           Errors.getThrowableString(t));
                        // regardless of why we weren't able to start the
                        // thread, we re-schedule the job
                        scheduleJob(job);
                     }
                  }
               }
            }
         }
      } catch (Throwable t) {
         // we've gotta be sure to catch ALL throwables since there's no one
         // else around to catch any that we miss
         StatusLog.logError(Errors.E_JOB_SCHEDULER_THREAD, t.toString());
      }
   }
   
   
   /**
   * Cleanup routine. Asks all running jobs to abort and waits up to
   * MAX_SHUTDOWN_WAIT for them to end.
   */
   private void shutdownJobs()
   {
      boolean stillWaiting = false;
      // first try to start all jobs executing their shutdown flows
      long start = System.currentTimeMillis();
      synchronized(gate) {
         // No running jobs means nothing to abort or wait for.
         if (runningJobs.isEmpty()) {
            return;
         }
         Iterator it = runningJobs.values().iterator();
         while (it.hasNext()) {
            Job job = (Job)it.next();
            tracer.trace(JOB_ABORT, messageSource, job.getDN());
            // The wait below happens only when at least one abort() returned false.
            stillWaiting = !job.abort() || stillWaiting;
         }
      }
      
      if (!stillWaiting) {
         return;
      }
      
      // now wait until the running jobs all terminate...
      while (true) {
         // Polls every 100 ms and releases gate between checks so ending jobs can remove
         // themselves through notifyJobEnd; after 60 s it logs warning 8035 and stops waiting.
         if (System.currentTimeMillis() - start > MAX_SHUTDOWN_WAIT) {
            StatusLog.logWarning(Warnings.W_ABORT_JOBS_TIMEOUT);
            return;
         }
         synchronized(gate) {
            if (runningJobs.isEmpty()) {
               return;
            }
         }
         try {
            Thread.sleep(100);
         } catch (Throwable t) {
            // throw it away
         }
      }
   }

   
   //-----------------------------------------------------------
   // other private instance methods
   //-----------------------------------------------------------
   /** 
   * Finds all job objects in the DS, including disabled ones, both directly
   * under the driver set and under its driver objects. Returns the list of
   * entry IDs for the found JOB objects.
   *
   * @param context a JCContext object to use to list the job objects 
   */  
   private List findJobObjects(JCContext context) 
      throws JCException, DSErr
   {
      // JOB objects are looked for only directly under the driver set and directly under each of
      // its drivers.
      long driverSetID = MiscDS.getDriverSetID(context);
      // position the context on the driver set
      context.setEntryID(driverSetID);
      // list everything under the driver set
      JCListFilter jcFilt = new JCListFilter(true, true, false, false, "", "",
         new JCTimestamp());
      // lists to hold the discovered job and driver objects
      final List jobObjects = new LinkedList();
      final List driverObjects = new LinkedList();
      // list the direct children of the driver set
      JClient.listToCB(context, jcFilt, 2050,
         new JCEntryInfoCB() {
            public int entryInfoCallback(JCContext context, 
               JCEntryInfo entryInfo)
            {
               try {
                  // Entries missing a needed field are skipped; returning 0 lets the listing go
                  // on.
                  String baseClassName = entryInfo.getBaseClass();
                  if ("DirXML-Driver".equals(baseClassName)) {
                     driverObjects.add(new Long(entryInfo.getEntryID()));
                  } else if ("DirXML-Job".equals(baseClassName)) {
                     jobObjects.add(new Long(entryInfo.getEntryID()));
                  }
               } catch (JCEntryInfoEmptyFieldException jce) {
                  // ignore it
               }
               return 0;
            }
         });
      // now list children of all the driver objects
      jcFilt = new JCListFilter(false, true, false, false, 
         "DirXML-Job", "", new JCTimestamp());
      // The second filter lists only DirXML-Job children, so every entry it yields is taken as a
      // job.
      Iterator driverIt = driverObjects.iterator();
      while (driverIt.hasNext()) {
         long driverID = ((Long)driverIt.next()).longValue();
         // The same context is repositioned on each driver in turn.
         context.setEntryID(driverID);
         JClient.listToCB(context, jcFilt, 2, 
            new JCEntryInfoCB() {
               public int entryInfoCallback(JCContext context, 
                  JCEntryInfo entryInfo)
               {
                  try {
                     jobObjects.add(new Long(entryInfo.getEntryID()));
                  } catch (JCEntryInfoEmptyFieldException jce) {
                     // ignore it
                  }
                  return 0;
               }
            });
      }
      
      return jobObjects;
   }
   
   //-----------------------------------------------------------
   // JobEndHandler implementation
   //-----------------------------------------------------------
   
   /**
   * Method for job threads to inform the controller that they've stopped.
   */
   public void notifyJobEnd(Job job)
   {
      Long key = new Long(job.getEntryID());
      synchronized(gate) {
         // Removing by key is a no-op when _updateJobObject or handleEvent already dropped the
         // running entry.
         runningJobs.remove(key);
         // Check the auto-delete flag on the currently managed job object
         // for this entry, since another thread may have replaced it while
         // the job was running.
         job = (Job)jobsByEntryID.get(key);
         // job now refers to the currently managed instance, which may differ from the one that
         // ended if _updateJobObject replaced it; null means the entry was dropped or the
         // replacement was disabled or inactive, and then nothing is rescheduled or deleted.
         if (job != null) {
            if (!job.isAutoDelete()) {
               scheduleJob(job);
            } else {
               // An auto-delete job stops being managed, so it is never rescheduled.
               jobsByEntryID.remove(key);
            }
         }
      }
      // Deletion runs outside gate on its own thread, so the DS removal does not hold up the
      // scheduler or the ending job thread.
      if (job != null && job.isAutoDelete()) {
         new AutoDeleteJob(job);
      }
   }
   
   /** 
   * Wrapper class to delay the deletion of a job configuration entry.
   */
   private class AutoDeleteJob implements Runnable
   {
      private final Job job;
   
      /**
       * Starting the thread from the constructor makes creating the object the whole request;
       * nothing keeps a reference to it.
       */
      AutoDeleteJob(Job job)
      {
         this.job = job;
         new Thread(this).start();
      }
      
      public void run()
      {
         // first wait for the job to end (shouldn't be too long if the job
         // has really terminated)
         job.waitForJobEnd(MAX_SHUTDOWN_WAIT);
         
         JCContext context = null;
         try {
            // delete the JOB object entry
            context = MiscDS.createLocalContext();
            context.setEntryID(job.getEntryID());
            tracer.trace(DELETING_JOB_OBJECT, messageSource, 
               new Object[]{job.getDN()});
            // Removes the JOB object entry itself; a failure is logged with 9198 and not retried.
            JClient.removeEntry(context);
         } catch (Throwable t) {// catch 'em all!
            StatusLog.logError(Errors.E_WHILE_RUNNING_JOB, 
               job == null ? "" : job.getDN(), Errors.getThrowableString(t));
         } finally {
            if (context != null) {
               context.free();
            }
         }
      }
   }

   //-----------------------------------------------------------
   // EntryEventHandler implementation
   //-----------------------------------------------------------
   /**
   * Method called to handle a job object entry event. Drops the job from
   * the scheduler's containers.
   */
   public int handleEvent(int type, DSEEntryInfo info, int resultCode)
   {
      // if the operation was not successful, leave the job alone
      if (resultCode == 0) {
         // A zero resultCode marks a successful DS operation on the JOB object.
         Long key = new Long(info.getEntryID());
         synchronized(gate) {
            // first remove the job object from our container
            Job job = (Job)jobsByEntryID.remove(key);
            if (job != null) {
               // A running job is only dropped from runningJobs and is not asked to abort; when it
               // ends, notifyJobEnd finds no managed entry and neither reschedules nor deletes it.
               if (runningJobs.remove(new Long(job.getEntryID())) == null) {
                  // a job that is not running is on the scheduled list
                  removeJobFromScheduledList(job);
               }
            }
         }
      }
      // Returns 0 whatever happened to the job.
      return 0;
   }

   /**
   * Entry in the time-sorted schedule. Entries are ordered by next scheduled
   * time, then by job entry ID.
   */
   private class ScheduledJobEntry implements Comparable
   {
      private final long nextScheduledTime;
      private final Job job;

      ScheduledJobEntry(long nextScheduledTime, Job job)
      {
         this.job = job;
         this.nextScheduledTime = nextScheduledTime;
      }

      Job getJob()
      {
         return job;
      }

      long getNextScheduledTime()
      {
         return nextScheduledTime;
      }

      /**
       * TreeSet uses this order to decide equality, so two jobs due at the same time are told
       * apart by entry ID; without the tie-break the second add would be dropped as a duplicate.
       */
      public int compareTo(Object o)
      {
         ScheduledJobEntry je = (ScheduledJobEntry)o;
         long c1 = getNextScheduledTime();
         long c2 = je.getNextScheduledTime();
         if (c1 == c2) {
            c1 = getJob().getEntryID();
            c2 = je.getJob().getEntryID();
         }
         // The long difference is reduced to its sign instead of being cast to int; a difference
         // of 3,000,000,000 ms cast to int would come out negative and invert the order.
         long result = c1 - c2;
         return result < 0 ? -1 : result > 0 ? 1 : 0;
      }
   }

}
