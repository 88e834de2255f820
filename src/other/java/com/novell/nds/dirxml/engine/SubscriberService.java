/*
 * Runs a dedicated worker thread that takes action documents queued by callers and passes each one
 * through the subscriber pipeline to a service shim, then hands the reply back to the caller, who
 * waits for it. submitAction queues an ActionEntry and blocks on it. On the thread created by
 * start, run takes entries from the queue, calls execute and stores the result in the entry.
 * performShutdownTasks sets the shutdown flag and releases every queued waiter; a released waiter
 * gets no result and so receives a DSErr. init loads the rules, builds the processors and dynamic
 * contexts that execute uses, and initialises the shim.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.SubscriptionServiceShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.rules.RuleDynamicContext;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DocumentImpl;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SubscriberService is the Subscriber component of driver processor.
 * It is responsible for all input transformations, operation preprocessing,
 * driver shim execution, and resulting operation post processing.
 */
public class SubscriberService
    extends Subscriber
    implements Runnable
{
  /**
   * Resolves the trace message keys declared below; Transformer.messageSource is passed in with
   * this class's bundle name.
   */
  protected static LocalizedMessageSource messageSource =
    new LocalizedMessageSource(
      "com.novell.nds.dirxml.engine.SubscriberService",
      Transformer.messageSource);

  /**
   * These are keys looked up in messageSource when tracing, not literal message text.
   */
  protected static final String INIT_SUBSCRIBER_SVC = "sst_isubch";
  protected static final String INST_SUBSCRIBER_SVC = "sst_insubch";
  protected static final String CREATING_SUBSCRIBER_SVC_THREAD =
    "sst_crtssthd";
  protected static final String SUBSCRIBER_SVC_THREAD_CREATED = "sst_crdssthd";
  protected static final String INIT_SUBSCRIBER_SVC_SHIM = "sst_isubsh";
  protected static final String SUBSCRIBER_SVC_SHIM_INIT_RETURNED =
    "sst_isubret";
  protected static final String SUBMITTING_DOC_TO_SUBSCRIBER_SVC =
    "sst_subsmt";
  protected static final String SUBSCRIBER_SVC_EXECUTE_RETURNED =
    "sst_subxret";
  protected static final String KILL_DRIVER_FROM_SUBSCRIBER_SVC =
    "sst_subkill";
  protected static final String INJECTING_USER_AGENT_DOC_SUB_SVC =
    "sst_subuadoc";

  /**
   * Volatile because run reads it on the worker thread while performShutdownTasks sets it from
   * another thread; once it is true, no new entries are queued and the loop in run ends after its
   * current pass.
   */
  protected volatile boolean shutdown = false;
  /**
   * Pending ActionEntry objects in arrival order. The list is also the monitor for all queue
   * access and for the wait/notify handoff between submitters and the worker thread.
   */
  List actionQueue = new LinkedList();

  private Thread m_subscriberServiceThread = null;

  /**
   * Passes the shims and registry to Subscriber, points the subscriber service trace file at the
   * driver's trace file settings, then installs the operation processors; the worker thread is
   * started later, by start.
   */
  public SubscriberService(Driver driver, ConfigAbstraction _registry,
                           SubscriptionShim _shim,
                           SubscriptionServiceShim _svcShim,
                           EngineTrace _tracer)
      throws VRDException
  {
    super(driver, _registry, _shim, _svcShim, _tracer);
    _tracer.trace("Instantiating Subscriber Service ....");
    _tracer.setSubSvcTraceFile(_registry.getDriverTraceFileInfo());

    serviceInit();
  }

  /**
   * Creates the worker thread in the caller's thread group, named from the vrDriverDN thread-group
   * variable plus " - SubscriberService". It registers this object as the thread's "channel"
   * before start(), so the entry exists when run begins.
   */
  protected void start()
  {
    tracer.trace(CREATING_SUBSCRIBER_SVC_THREAD, messageSource);

    String vrDriverDN = (String) ThreadGroupVars.get("vrDriverDN");
    m_subscriberServiceThread =
        new Thread(Thread.currentThread().getThreadGroup(), this,
                   vrDriverDN + " - SubscriberService");

    // Register this channel for the new thread.
    ThreadVars.put(m_subscriberServiceThread, "channel",
                   this);
    m_subscriberServiceThread.start();

    tracer.trace(SUBSCRIBER_SVC_THREAD_CREATED, messageSource);
  }

  private void serviceInit()
  {
    // Only query operations get processors on this channel.
    opProcessors = new OperationProcessor[]
        {
        new QueryProcessor(),
        new QueryExProcessor()
    };
  }

  /**
   * Blocks the calling thread until the worker thread has executed the action, then returns the
   * reply document. Actions are always queued with the event flag false.
   */
  public Document submitAction(Document action)
      throws DSErr
  {
    return submitDocument(new ActionEntry(action, false));
  }

  private Document submitDocument(ActionEntry actionEntry)
      throws DSErr
  {
    Document result = null;

    // Do not queue entries once shutdown has begun.
    synchronized (actionQueue)
    {
      // Checked inside the queue lock; performShutdownTasks sets the flag before abortActions
      // drains under the same lock, so any entry added here is either processed or released.
      if (!shutdown)
      {
        actionQueue.add(actionEntry);
        // Wakes the worker thread if it is in its timed wait on the queue.
        actionQueue.notify();
      }
    }

    // If shutting down, don't wait for a result.
    if (!shutdown)
    {
      // Blocks until setResult or releaseWaiting is called on this entry.
      result = actionEntry.getResult();
    }

    // No result means the action was aborted or failed.
    if (result == null)
    {
      // Reached in three cases: shutdown was already set, abortActions released the entry, or
      // execute threw a VRDException in run so the stored result was null.
      throw new DSErr(-255);
    }

    return result;
  }

  /**
   * Empties the queue and wakes each waiting submitter with no result; submitDocument turns that
   * null into a DSErr.
   */
  private void abortActions()
  {
    synchronized (actionQueue)
    {
      while (!actionQueue.isEmpty())
      {
        ActionEntry actionEntry = (ActionEntry) actionQueue.remove(0);
        actionEntry.releaseWaiting();
      }
    }
  }

  @Override
  protected void init()
      throws VRDException
  {
    Entry driver = registry.getDriver();
    tracer.trace(INIT_SUBSCRIBER_SVC, messageSource, registry.getSubscriberDN(), driver.getDN());

    registry.setDriverThreadID(driver.getEntryID(), 3L);

    NDSURLConnection.setThreadBaseContext(context);
    loadDriverRules();

    // Rules are loaded first, then the query-only input processor and the output processor are
    // configured with the driver DN.
    queryProcessor = new XmlInputProcessor(context, this.driver, tracer);
    queryProcessor.setDriverDN(driver.getDN());
    queryProcessor.setQueryOnly(true);

    outputProcessor = new XmlOutputProcessor(context, tracer);
    outputProcessor.setDriverDN(driver.getDN());
    outputProcessor.setRegistry(registry);

    if (registry.getSubscriber() != null)
    {
      // Channel rules are loaded only when the registry has a subscriber entry.
      loadChannelRules(registry.getSubscriber(), 3);
    }

    // dynamicContext puts this service first and appQueryProcessor second, and
    // reverseDynamicContext swaps both those and the command processors. The raw output and raw
    // input contexts likewise mirror the raw NDS and raw application processors.
    // nullDynamicContext has no processors and is used for the init documents.
    dynamicContext =
        new RuleDynamicContext(this, appQueryProcessor,
                               srcCommandProcessor, destCommandProcessor,
                               context);

    rawOutputDynamicContext =
        new RuleDynamicContext(rawNdsProcessor, rawAppProcessor,
                               rawNdsProcessor, rawAppProcessor, context);

    rawInputDynamicContext =
        new RuleDynamicContext(rawAppProcessor, rawNdsProcessor,
                               rawAppProcessor, rawNdsProcessor, context);

    reverseDynamicContext =
        new RuleDynamicContext(appQueryProcessor, this,
                               destCommandProcessor, srcCommandProcessor,
                               context);

    nullDynamicContext = new RuleDynamicContext(null, null, null, null, context);

    setTraceSuppression();

    // init the sub channel
    tracer.trace(INIT_SUBSCRIBER_SVC_SHIM, messageSource);

    // The init document is built from the subscriber options and state. It passes through
    // outputMapper if one exists, and for a remote driver its connection objects are resolved
    // before it reaches svcShim.init.
    Document initParams = registry.getInitParams(NdsDtd.EX_SUBSCRIBER_OPTIONS,
                                                 NdsDtd.EX_SUBSCRIBER_STATE);

    if (outputMapper != null)
    {
      initParams = outputMapper.applyRules(initParams, nullDynamicContext);
    }

    XmlDocument initXDoc = new XmlDocument(initParams);

    if (this.driver.isRemote())
    {
      ConnectionInfo.ResolveConnObjects(initXDoc, registry);
    }
    tracer.trace(initXDoc);
    XmlDocument initReturn = svcShim.init(initXDoc);
    XdsUtil.ensureDOMImpl(initReturn);
    if (tracer.getLevel() > 1)
    {
      tracer.trace(SUBSCRIBER_SVC_SHIM_INIT_RETURNED, messageSource);
      tracer.trace(initReturn);
    }
    // A non-null reply from the shim goes through the input transformation and is written as
    // driver state; checkShimError then inspects the reply even when it is null.
    if (initReturn != null)
    {
      initReturn.setDocument(applyInputTransformation(
          initReturn.getDocumentEx(), nullDynamicContext));
      registry.writeDriverState(initReturn.getDocumentEx(),
                                NdsDtd.EX_OUTPUT);
    }

    Driver.checkShimError(initReturn, true);
  }

  @Override
  DocumentImpl execute(DocumentImpl doc, boolean applyCommandTransformation,
                       boolean applyInputOutputTransforms, boolean outOfBand)
      throws VRDException
  {
    DocumentImpl returnDoc = null;
    int result = 0;
    int statusLevel = 0;
    RuleDynamicListenerState listenerState;
    StatusAggregator statusAggregator;
    // For out-of-band calls, a StatusAggregator and listener state are created here; in finally
    // the listener state is restored and the aggregator receives the returned document.
    if (outOfBand)
    {
      statusAggregator = new StatusAggregator();
      listenerState = new RuleDynamicListenerState(statusAggregator);
    }
    else
    {
      statusAggregator = null;
      listenerState = null;
    }

    OperationsProcessor preOpProcessor = new OperationsProcessor();
    OperationsProcessor postOpProcessor = new OperationsProcessor();

    try
    {
      // Command transformation, then notify and reset filters, run only on request; run always
      // passes true.
      if (applyCommandTransformation)
      {
        if (commandTransformationRule != null)
        {
          tracer.trace("tt_acxform", messageSource);
          doc = (DocumentImpl) commandTransformationRule.applyRules(
              doc, dynamicContext);
          PersistentLog.logEvent(29,
                                 7, doc.getDocumentElement());
        }
        else
        {
          tracer.trace("tt_ncxform", messageSource);
          PersistentLog.logEvent(29,
                                 7, messageSource.getMessageString("tt_ncxform"));
        }

        doc = applyNotifyAndResetFilters(doc, dynamicContext);
      }

      // The first pass runs OpIDFilter and a subscriber counter over the document before the
      // output transformation.
      preOpProcessor.addFilter(new OpIDFilter());
      preOpProcessor.addFilter(
          new OpCounterFilter(
          registry.getOpCounters().getSubscriberCounter(2)));
      preOpProcessor.processOperations(doc);

      if (applyInputOutputTransforms)
      {
        doc = applyOutputTransformation(doc, rawOutputDynamicContext);
      }

      XmlDocument xDoc = new XmlDocument(doc);

      if (tracer.getLevel() > 1)
      {
        tracer.trace(SUBMITTING_DOC_TO_SUBSCRIBER_SVC, messageSource);
        tracer.trace(xDoc);
      }

      // The second pass counts again after the transformation and lets OpDataFilter alter
      // operation data. If the filter reports needRestore, it is run in restore mode over the
      // shim's reply so the reply carries the original values.
      postOpProcessor.addFilter(
          new OpCounterFilter(
          registry.getOpCounters().getSubscriberCounter(3)));

      OpDataFilter opDataFilter = new OpDataFilter();
      postOpProcessor.addFilter(opDataFilter);
      postOpProcessor.processOperations(doc);
      opDataFilter.displayMessages();

      // Evaluated before the shim call, on the document actually sent to the shim.
      boolean isCPRSQuery = isPCRSQuery(doc);

      XmlDocument returnXDoc = svcShim.execute(xDoc, this);
      XdsUtil.ensureDOMImpl(returnXDoc);

      if (returnXDoc != null)
      {
        if (opDataFilter.needRestore())
        {
          // Restore the original values in the returned document.
          OperationsProcessor returnOpProcessor = new OperationsProcessor();
          opDataFilter.setRestore();
          returnOpProcessor.addFilter(opDataFilter);
          returnOpProcessor.processOperations(returnXDoc.getDocumentEx());
          opDataFilter.displayMessages();
        }

        // Only the first status element in the reply is marked from-cprs="true"; a reply with no
        // status element is left unchanged.
        if (isCPRSQuery)
        {
          NodeList statusList = (returnXDoc.getDocument()).
              getElementsByTagNameNS(null, "status");
          Element statusEle = (Element) statusList.item(0);
          if (statusEle != null)
          {
            statusEle.setAttributeNS(null, "from-cprs", "true");
          }
        }
      }

      if (tracer.getLevel() > 1)
      {
        tracer.trace(SUBSCRIBER_SVC_EXECUTE_RETURNED, messageSource);
        tracer.trace(returnXDoc);
      }

      if (returnXDoc != null)
      {
        returnDoc = returnXDoc.getDocumentEx();
        if (applyInputOutputTransforms)
        {
          returnDoc = applyInputTransformation(returnDoc, rawInputDynamicContext);
        }

        // Count the results.
        OperationsProcessor resultsProcessor = new OperationsProcessor();
        resultsProcessor.addFilter(
            new OpCounterFilter(
            registry.getOpCounters().getSubscriberCounter(4)));
        resultsProcessor.processOperations(returnDoc);

        registry.writeDriverState(returnDoc, NdsDtd.EX_OUTPUT);
        Driver.checkShimError(returnDoc, false, outOfBand);
      }
      else
      {
        // A null reply is replaced by a generated status document, so this path never returns null
        // and writes no driver state.
        returnDoc =
            NdsDtd.createStatusDocument(0, null, "");
      }
    }
    catch (VRDException e)
    {
      // A VRDException that is neither fatal nor retry is absorbed: the status document built from
      // it is returned. A fatal error kills the driver and is rethrown. A retry error is rethrown,
      // and for in-band calls only the driver retry delay is set first. In both rethrow cases the
      // finally block still logs.
      result = e.getErrorCode();
      statusLevel = e.getSeverity();
      returnDoc = NdsDtd.createStatusDocument(e, null);
      if (e.isFatal())
      {
        if ( passwordSyncEventInfo != null &&
          passwordSyncEventInfo.getStatusLevel() != 4 )
        {
          passwordSyncEventInfo.addStatus(e);
        }

        tracer.trace(KILL_DRIVER_FROM_SUBSCRIBER_SVC, messageSource);
        driver.killDriver();
        throw e;
      }
      else if (e.isRetry())
      {
        // Overrides the exception's severity so the event is logged with level 1.
        statusLevel = 1;
        if (!outOfBand)
        {
          driver.setDriverRetryDelay();
          if ( passwordSyncEventInfo != null &&
            passwordSyncEventInfo.getStatusLevel() != 1 )
          {
            passwordSyncEventInfo.addStatus(e);
          }
        }
        throw e;
      }
    }
    catch (Throwable t)
    {
      // Any other throwable, such as a runtime error from the shim or the rules, is turned into a
      // status document with result 9010 and returned instead of propagated.
      result = 9010;
      statusLevel = 3;
      returnDoc = NdsDtd.createStatusDocument(t, null);
      if (passwordSyncEventInfo != null)
      {
        passwordSyncEventInfo.addStatus(returnDoc);
      }
    }
    finally
    {
      // Runs on every path with doc as last transformed and with the reply or status document,
      // which may still be null if an error escaped before it was set.
      logSubscriberEvents(doc, returnDoc, result, statusLevel);
      if (outOfBand)
      {
        // Errors here are swallowed so they cannot replace the exception or return value of the
        // try block.
        try
        {
          listenerState.restore();
          statusAggregator.attachOutput(returnDoc);
        }
        catch (Throwable t)
        {
          // Cannot do anything here.
        }
      }
    }

    return returnDoc;
  }

  @Override
  protected void performShutdownTasks()
  {
    // The flag is set before draining, so submitDocument cannot queue an entry after abortActions
    // has emptied the queue.
    shutdown = true;
    abortActions();
  }

  @Override
  public void run()
  {
    // put the thread as the subscriber service thread
    tracer.setSubscriberServiceThread();

    // Each pass takes the head entry under the lock and executes it outside the lock, so
    // submitters can keep queuing meanwhile. The thread waits up to 5000 ms only when the queue is
    // empty, so shutdown is noticed within about five seconds even without a notify.
    while (!shutdown)
    {
      // Get an entry to process.
      ActionEntry actionEntry = null;
      synchronized (actionQueue)
      {
        if (!actionQueue.isEmpty())
        {
          actionEntry = (ActionEntry) actionQueue.remove(0);
        }
      }

      if (actionEntry != null)
      {
        // Process action command.
        Document result = null;
        try
        {
          tracer.trace(INJECTING_USER_AGENT_DOC_SUB_SVC, messageSource);
          driver.markIsSensitive(actionEntry.getAction());
          // Runs with command transformation, input/output transforms and out-of-band status all
          // enabled. A VRDException leaves result null, and setResult is still called so the
          // submitter wakes and gets a DSErr.
          result = execute((DocumentImpl)actionEntry.getAction(), true, true, true);
        }
        catch (VRDException e)
        {
          e.printStackTrace();
        }
        actionEntry.setResult(result);
      }

      // If there is nothing to do, wait.
      synchronized (actionQueue)
      {
        if (actionQueue.isEmpty())
        {
          try
          {
            actionQueue.wait(5000L);
          }
          catch (InterruptedException e)
          {
          }
        }
      }
    }
  }

  /**
   * Holds one queued action and hands its result back: the submitting thread waits on the entry's
   * own monitor in getResult, and the worker thread or abortActions wakes it.
   */
  private static class ActionEntry
  {
    Document action;
    Document result;
    boolean event;
    boolean released;

    ActionEntry(Document action, boolean isEvent)
    {
      this.action = action;
      this.result = null;
      this.event = isEvent;
    }

    boolean isEvent()
    {
      return event;
    }

    Document getAction()
    {
      return action;
    }

    Document getResult()
    {
      synchronized (this)
      {
        // The wait happens only if no result is set and the entry is not released, so a completion
        // before the caller arrives is not missed. An interrupt also ends the wait and returns
        // whatever result is present, possibly null.
        if (result == null && !released)
        {
          try
          {
            this.wait();
          }
          catch (InterruptedException e)
          {
          }
        }
        return result;
      }
    }

    void setResult(Document result)
    {
      synchronized (this)
      {
        this.result = result;
        // notifyAll under the entry's lock pairs with the wait in getResult.
        this.notifyAll();
      }
    }

    void releaseWaiting()
    {
      synchronized (this)
      {
        // With released set, getResult returns null without waiting even if abortActions ran
        // before the caller reached it.
        released = true;
        this.notifyAll();
      }
    }
  }
}
