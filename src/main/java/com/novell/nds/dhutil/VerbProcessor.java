/*
 * Routes numbered verb requests arriving through native methods to registered VerbHandler objects
 * and hands the results back natively. initialize starts a JNI thread that blocks in waitForVerbs,
 * and processVerb queues each request as VerbData on a shared WorkQueue. HandlerThread workers
 * take requests from that queue, call the handler and report the result through notifyVerbSuccess
 * or notifyVerbFailure. The pool grows or shrinks with queue length up to threadLimit, and
 * initialize and cleanup are reference counted under gate, with registerHandler needing a prior
 * initialize.
 */
package com.novell.nds.dhutil;

import com.novell.nds.dstrace.DDSTrace;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VerbProcessor {

  private static final String CLASS_NAME = "com.novell.nds.dhutil.VerbProcessor";

  private static final String TRACE_PROPERTY = CLASS_NAME + ".Tracing";
  private static final String THREADS_PROPERTY = CLASS_NAME + ".ThreadLimit";
  private static final int MAX_THREADS = 4;
  /**
   * Starts at 4; the static block may replace it from the ThreadLimit property.
   */
  private static int threadLimit = MAX_THREADS;

  private static boolean showTrace = false;
  private static Object gate = new Object();
  /**
   * Only the first initialize builds the shared state, and only the cleanup that brings this back
   * to zero tears it down.
   */
  private static int initCount = 0;
  private static Map handlerMap = null;
  private static WorkQueue workQueue = null;
  private static Thread jniThread = null;
  private static volatile DSErr threadError = null;
  private static volatile boolean waiting = false;
  private static int startingThreads = 0; // handler threads created but not yet registered
  private static int MAX_WAIT = 5000; //in millisec

  static {
    try {
      // A missing native library is printed and rethrown, so the class fails to load instead of
      // running without its native methods.
      System.loadLibrary("dhutilj");
    } catch (UnsatisfiedLinkError e) {
      System.err.println(e.toString());
      throw e;
    }
    try {
      showTrace = "ON".equalsIgnoreCase(System.getProperty(TRACE_PROPERTY));
      String threadLimitProp = System.getProperty(THREADS_PROPERTY);
      if (threadLimitProp != null) {
        try {
          int tempLimit = Integer.parseInt(threadLimitProp);
          // For example, ThreadLimit=8 sets the cap to 8, while 0, -3 or abc are traced and the
          // default of 4 stays.
          if (tempLimit < 1) {
            trace(DDSTrace.BRRED, "ignoring " + THREADS_PROPERTY + 
                "value because it is less than 1");
          } else {
            trace(DDSTrace.BRGREEN, "setting max verb service threads to " +
                tempLimit);
            threadLimit = tempLimit;
          }
        } catch (NumberFormatException nfe) {
          trace(DDSTrace.BRRED, "ignoring non-integer value for property " + 
                THREADS_PROPERTY);
        }
      }
    } catch (Throwable e) { // property access or tracing failures are ignored
    }
  }

  private static void trace(int level, String msg) {
    DDSTrace.trace(DDSTrace.DSE_DB_MISC, level, CLASS_NAME + ": " + msg);
  }

  private static void trace(int level, String msg, Throwable t) {
    DDSTrace.trace(DDSTrace.DSE_DB_MISC, level, CLASS_NAME + ": " + msg + 
        DDSTrace.getStackTrace(t));
  }

  public static void initialize() throws DSErr {
    synchronized (gate) {
      if (++initCount == 1) {
        if (showTrace) trace(DDSTrace.BRGREEN, "initializing");
        threadError = null;
        waiting = false;
        handlerMap = Collections.synchronizedMap(new HashMap());
        workQueue = new WorkQueue();
        jniThread = new Thread(new JNIThread());
        jniThread.start();
        // wait for the thread to start
        while (threadError == null && ! waiting) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ie) {
          }
        }
        // cleanup runs here under the same reentrant gate lock, undoing the count taken above, and
        // then the original DSErr is rethrown.
        if (threadError != null) {
          DSErr err = threadError;
          cleanup();
          throw err;
        }
      }
    }
  }

  public static void cleanup() {
    synchronized (gate) {
      if (--initCount == 0) {
        if (showTrace) trace(DDSTrace.BRGREEN, "cleaning up");
        // A JNI thread still alive after the bounded join is only traced, and the reference is
        // dropped either way.
        shutdown();
        if (jniThread != null) {
          try {
            jniThread.join(MAX_WAIT);
          } catch (InterruptedException ie) {
          }
          if (jniThread.isAlive()) trace(DDSTrace.BRRED, "JNI thread didn't exit");
          jniThread = null;
        }
        handlerMap = null;
        if (workQueue != null) {
          try {
            // make sure that the work queue gets cleaned up
            int slept = 0;
            // Handler threads get up to 5000 ms, checked every 100 ms, to drain the queue before
            // leftover requests are failed.
            while (! workQueue.isEmpty() && slept < MAX_WAIT) {
              Thread.sleep(100);
              slept += 100;
            }
          } catch (InterruptedException ie) {
          }
          if (! workQueue.isEmpty()) {
            // something went wrong with the work queue, it has verbs on
            // it that didn't get services.  Tell them it failed.
            trace(DDSTrace.YELLOW, "not all verb requests processed");
            while (! workQueue.isEmpty()) {
              try {
                VerbData requestData = (VerbData)workQueue.getNoWait();
                if (requestData != null) {
                  notifyVerbFailure(requestData.getNativeObject(), DSErr.ERR_OF_SOME_SORT);
                }
              } catch (InterruptedException ie) {
                break;
              }
            }
          }
          // close clears the queue and wakes all waiting handler threads; their get calls then
          // throw InterruptedException and their loops end.
          workQueue.close();
          workQueue = null;
        }
      } else if (initCount < 0) {
        initCount = 0;
      }
    }
  }

  public static void registerHandler(VerbHandler handler, int verb) throws IllegalArgumentException,
      IllegalStateException {
    synchronized (gate) {
      // handlerMap exists only while initialized, and a second handler for the same verb number is
      // rejected instead of replacing the first.
      if (initCount < 1) {
        throw new IllegalStateException(CLASS_NAME +
          " is not initialized");
      }
      Integer key = new Integer(verb);
      if (handlerMap.containsKey(key)) {
        throw new IllegalArgumentException(CLASS_NAME + ": verb " +
          handler.getVerbName() + " already has a handler");
      }
      handlerMap.put(key, handler);
    }
  }

  public static void unregisterHandler(int verb) {
    synchronized (gate) {
      if (initCount > 0) {
        handlerMap.remove(new Integer(verb));
      }
    }
  }

  private static void setWaiting() {
    waiting = true;
  }

  /**
   * Locks the class, the same lock HandlerThread.run takes to move a thread from startingThreads
   * to the registered count, so each new thread is counted once. Growth: 1 thread and 2 queued
   * verbs gives 2 >= 2, so a second starts if under the limit. Shrink: 2 threads and 0 verbs gives
   * 0 <= 2, so releaseOneThread wakes one waiter, which finds the queue empty and exits; the last
   * thread is never released.
   */
  private static synchronized void adjustServiceThreads() {
    int threadCount = workQueue.getThreadCount() + startingThreads;
    if (workQueue.getWorkCount() >= (2 * threadCount)) { // at least twice as many verbs queued as threads
      // but don't make more threads than max
      if (threadCount < threadLimit) {
        if (showTrace) trace(DDSTrace.BRGREEN, "adding a verb servicing thread " +
            "(new total: " + (threadCount + 1) + ")");
        // The constructor starts the thread itself. The count rises only when run registers it, so
        // threads not yet registered are counted in startingThreads until then.
        new HandlerThread(workQueue);
        startingThreads++;
      }
    } else if ((workQueue.getWorkCount() * 2) <= workQueue.getThreadCount()) {
      // at least twice as many threads as queued verbs
      // but don't kill off all the threads
      if (workQueue.getThreadCount() > 1) {
        if (showTrace) trace(DDSTrace.BRGREEN, "removing a verb servicing thread " +
            "(new total: " + (workQueue.getThreadCount() - 1) + ")");
        workQueue.releaseOneThread(); // cause one to exit
      }
    }
  }

  /**
   * Returns 0 once queued, ERR_NOT_IMPLEMENTED when no handler is registered for the verb, and
   * ERR_OF_SOME_SORT if anything throws, such as null state outside an initialized period.
   */
  private static int processVerb(long nativeObject, int verb, long clientID,
      byte[] inBuffer, int maxOutSize) {
    try {
      VerbHandler verbHandler = (VerbHandler)handlerMap.get(new Integer(verb));
      if (verbHandler == null) {
        // no verb handler, let directory services handle it
        return DSErr.ERR_NOT_IMPLEMENTED; // eDIR err
      }
      workQueue.put(new VerbData(nativeObject, clientID, verbHandler,
        inBuffer, maxOutSize));
      adjustServiceThreads();
    } catch (Throwable t) {
      trace(DDSTrace.BRRED, "exception occurred while queuing verb work: ", t);
      return DSErr.ERR_OF_SOME_SORT;
    }
    return 0;
  }

  private static native void waitForVerbs() throws DSErr;

  private static native void shutdown();

  private static native void notifyVerbSuccess(long nativeObject, byte[] out);

  private static native void notifyVerbFailure(long nativeObject, int dserr);

  /**
   * A DSErr is stored as is and any other failure as ERR_OF_SOME_SORT in threadError, which ends
   * initialize's startup wait.
   */
  private static class JNIThread implements Runnable {
    public void run() {
      try {
        waitForVerbs();
      } catch (DSErr err) {
        trace(DDSTrace.BRRED, "waitForVerbs error: ", err);
        threadError = err;
      } catch (Throwable t) {
        trace(DDSTrace.BRRED, "waitForVerbs exception: ", t);
        threadError = new DSErr(DSErr.ERR_OF_SOME_SORT);
      }
    }
  }

  private static class HandlerThread implements Runnable {

    private WorkQueue workQueue;

    HandlerThread(WorkQueue workQueue) {
      this.workQueue = workQueue;
      Thread handlerThread = new Thread(this);
      handlerThread.start();
    }

    public void run() {

      // Both steps share the class lock so adjustServiceThreads never sees this thread in both
      // counts or in neither.
      synchronized (VerbProcessor.class) {
        startingThreads--;
        workQueue.registerThread();
      }

      VerbData currentWork = null;
      boolean shutdown = false;
      // Only an InterruptedException from get ends the loop; other exceptions are traced and the
      // thread keeps serving.
      while (! shutdown) {
        try {

          // wait for work
          currentWork = (VerbData)workQueue.get();
          try {
            // process the verb
            if (showTrace) trace(DDSTrace.BRGREEN, "handler thread processing verb " + currentWork.getHandler().getVerbName());
            byte[] response = currentWork.getHandler().processVerb(
              currentWork.getClientID(), currentWork.getInBuffer(),
              currentWork.getMaxOutSize());
            // send response to directory services, done with this request
            notifyVerbSuccess(currentWork.getNativeObject(), response);
          } catch (DSErr dserr) {
            // A handler's DSErr is passed back with its own code, while any other failure is
            // traced and reported as ERR_OF_SOME_SORT.
            notifyVerbFailure(currentWork.getNativeObject(), dserr.getCode());
          } catch (Throwable t) {
            trace(DDSTrace.BRRED, "unexpected exception while handling verb " +
                currentWork.getHandler().getVerbName() + ": ", t);
            notifyVerbFailure(currentWork.getNativeObject(), DSErr.ERR_OF_SOME_SORT);
          }
          currentWork = null;
        } catch (InterruptedException ie) {
          // wait was interrupted, we're shutting down
          shutdown = true;
        } catch (Throwable t) {
          trace(DDSTrace.BRRED, "exception in handler thread: ", t);
        }
      }

      workQueue.unregisterThread();
    }
  }

  /**
   * Carries one request from processVerb to a handler thread; nativeObject identifies the request
   * in the notify calls.
   */
  private static class VerbData {

    private long nativeObject;
    private VerbHandler handler;
    private long clientID;
    private byte[] inBuffer;
    private int maxOutSize;

    VerbData(long nativeObject, long clientID, VerbHandler handler,
        byte[] inBuffer, int maxOutSize) {
          this.nativeObject = nativeObject;
          this.handler = handler;
          this.clientID = clientID;
          this.inBuffer = inBuffer;
          this.maxOutSize = maxOutSize;
    }

    long getNativeObject() {
      return nativeObject;
    }

    VerbHandler getHandler() {
      return handler;
    }

    long getClientID() {
      return clientID;
    }

    byte[] getInBuffer() {
      return inBuffer;
    }

    int getMaxOutSize() {
      return maxOutSize;
    }
  }
}
