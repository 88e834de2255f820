/*
 * Connects a directory-sync driver to one of many JMS providers and hands the resulting
 * connections to a subscription shim and a publication shim. init reads the driver parameters,
 * builds a queue factory and then a topic factory for the configured vendor, opens the
 * connections, and only then constructs both shims. onException rebuilds the connections after a
 * provider failure and passes them to the shims, while shutdown sets a flag that stops that
 * reconnect loop before it closes everything. SchemaQuery sends a document on a query queue and
 * waits for a reply that carries the request's message ID. Vendor, host, port, the JNDI
 * properties, the credentials, the factories and the connections are shared fields, so
 * setupQueueFactory must run before setupTopicFactory.
 */
package com.novell.nds.dirxml.driver.JMS;

import ch.softwired.jms.IBusQueueConnectionFactory;

import com.ibm.mq.jms.MQQueueConnection;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.novell.nds.dirxml.driver.DriverShim;
import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.spirit.wave.Configuration;
import com.spirit.wave.WaveProfile;
import com.spirit.wave.jms.WaveQueueConnectionFactory;
import com.spirit.wave.jms.WaveTopicConnectionFactory;
import com.sssw.jms.api.JMQTopicConnectionFactory;
import com.stc.jms.client.STCQueueConnectionFactory;
import com.stc.jms.client.STCTopicConnectionFactory;
import com.tibco.tibjms.TibjmsQueueConnectionFactory;
import com.tibco.tibjms.TibjmsSSL;
import com.tibco.tibjms.TibjmsTopicConnectionFactory;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jms.AQjmsFactory;

import org.w3c.dom.Element;

public class JMSDirXMLDriverShim
  extends CommonImpl
  implements DriverShim, ExceptionListener
{
  /**
   * Set by init. It stays null until then, or if init fails before construction, so
   * getSubscriptionShim and shutdown depend on a successful init.
   */
  JMSDirXMLSubscriptionShim subscriptionShim = null;
  /**
   * Built by init after the subscription shim, from the same connections plus the second Oracle
   * queue connection; onException later pushes new connections into it.
   */
  JMSDirXMLPublicationShim publicationShim = null;
  /**
   * Parameters parsed from the init document's driver section using SHIM_PARAMS; init reads them
   * by name through getStringParam.
   */
  ShimParams params = null;
  /**
   * Every one of the 23 descriptors is string-typed and passes false as its third argument.
   * Numeric values such as port are parsed later with Integer.parseInt, and on-off values such as
   * ssl are compared as text.
   */
  private static final CommonImpl.ShimParamDesc[] SHIM_PARAMS = {
    new CommonImpl.ShimParamDesc("qmgr", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("msgbrk", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("icf", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("purl", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("failoverurl", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("failoverport", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("sp", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("sc", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("vb", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("ss", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("vendor", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("JNDIMode", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("Host", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("port", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("otable", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("ouser", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("clientid", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("osid", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("ssl", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("sslcertverify", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("JNDIFactory", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("schemaQueryQueue", CommonImpl.ShimParamDesc.STRING_TYPE, false), 
    new CommonImpl.ShimParamDesc("mqchannel", CommonImpl.ShimParamDesc.STRING_TYPE, false) };
  /**
   * Holds the clientid parameter, or "Dhost" plus generated digits when that parameter is absent;
   * generateClientId appends to this field each time it is called.
   */
  String clientid$ = null;
  Context context = null;
  private String unusedText = null;
  private String mqChannel = null;
  private String osId = null;
  private String unusedName = null;
  private String host = null;
  /**
   * Kept as text and parsed with Integer.parseInt in the SeeBeyond, MQSeriesRemote and Oracle
   * branches. A non-numeric value throws NumberFormatException, which init turns into a fatal
   * status.
   */
  private String port;
  private boolean flag;
  private String beaInitialFactory = null;
  QueueSession qsess = null;
  /**
   * Written by shutdown and read by onException, which the JMS provider may call on its own
   * thread. Declaring it volatile lets the reconnect loop see the change and stop.
   */
  private volatile boolean shuttingDown = false;
  CommonImpl.AuthenticationParams authParams = null;
  private QueueConnection queueConnection = null;
  /**
   * Created only in the Oracle path of setupQueueFactory and handed to the publication shim; it
   * stays null for every other vendor.
   */
  private QueueConnection queueConnection2 = null;
  private TopicConnection topicConnection = null;
  private String queueManager = null;
  private String topicManager = null;
  /**
   * init overwrites this default with the vendor parameter, which may be null; setupQueueFactory
   * then replaces null with "MQSeries" before any comparison.
   */
  private String vendor = "mqseries";
  private InitialContext initContext = null;
  /**
   * Read only by setupOpenJmsJndi to choose the OpenJMS naming scheme; within this class it keeps
   * its "tcp" default.
   */
  private String protocol = "tcp";
  /**
   * The OpenJMS naming host comes from this field, not from the purl parameter stored in host.
   */
  private String jndiHost = "127.0.0.1";
  private String jndiPort = null;
  /**
   * init replaces this default with the schemaQueryQueue parameter, so it can become null;
   * SchemaQuery then skips both the send and the receive.
   */
  private String schemaQueryQueue = "SchemaQueryQueue";
  /**
   * JNDI environment that the setup...Jndi helpers fill. The same instance serves queue and topic
   * setup, so entries put during queue setup are still present when the topic context is built.
   */
  Properties Prop = new Properties();
  private boolean sslEnabled = false;
  private boolean sslCertVerify = false;
  String ouser$ = null;
  /**
   * Kept after setup so onException can create replacement connections without repeating the
   * vendor selection.
   */
  QueueConnectionFactory Queuefactory = null;
  TopicConnectionFactory Topicfactory = null;
  /**
   * Copied from authParams in both setup methods. A connection is created with a user and password
   * only when both this and appPwrd$ are non-null.
   */
  String authId$ = null;
  String appPwrd$ = null;
  String failoverurl$ = null;
  String failoverport$ = null;
  String JNDIFactory = null;
  String JNDIFactory$ = null;
  
  public JMSDirXMLDriverShim()
  {
    super("JMSDirXMLDriverShim");
  }
  
  /**
   * Returns null before a successful init.
   */
  public PublicationShim getPublicationShim()
  {
    return this.publicationShim;
  }
  
  /**
   * Stores the authentication parameters from the request but queries no provider, and always
   * answers with a warning status.
   */
  public XmlDocument getSchema(XmlDocument document)
  {
    this.authParams = getAuthenticationParams(document.getDocument());
    
    return createStatusDocument(STATUS_WARNING, "JMSDirXMLDriverShim driver doesn't support the getSchema operation");
  }
  
  public SubscriptionShim getSubscriptionShim()
  {
    this.tracer.trace("getSubscriptionShim() called");
    return this.subscriptionShim;
  }
  
  /**
   * Takes the steps in order: authentication check, parameter parsing, queue then topic setup, and
   * shim construction. The shims therefore receive connections that already exist. Any Throwable,
   * including a NumberFormatException from a port value, becomes a fatal status carrying the
   * exception message, which may be null.
   */
  public XmlDocument init(XmlDocument document)
  {
    try
    {
      this.tracer.trace("init");
      Element output = createOutputDocument();
      this.authParams = getAuthenticationParams(document.getDocument());
      // The warning is added only when all three values are null; init goes on and the provider
      // may then be reached without credentials.
      if ((this.authParams.authenticationId == null) && (this.authParams.authenticationContext == null) && (this.authParams.applicationPassword == null)) {
        addStatusElement(output, STATUS_WARNING, "No authentication information", null);
      }
      this.params = getShimParams(document.getDocument(), "driver", SHIM_PARAMS);
      this.params.getStringParam("vb");
      // Writes every JVM system property to the trace, one line each, before the driver parameters
      // are read.
      Properties systemProperties = System.getProperties();
      Enumeration propertyNames = systemProperties.propertyNames();
      while (propertyNames.hasMoreElements())
      {
        String propertyName = (String)propertyNames.nextElement();
        this.tracer.trace(String.valueOf("\ninit() - " + propertyName + " = " + (String)systemProperties.get(propertyName)));
      }
      String queueManagerName = this.params.getStringParam("qmgr");
      this.tracer.trace("init() - params.getStringParam(qmgr) = " + String.valueOf(queueManagerName));
      String messageBroker = this.params.getStringParam("msgbrk");
      this.tracer.trace("init() - params.getStringParam(msgbrk) = " + String.valueOf(messageBroker));
      
      String initialContextFactory = this.params.getStringParam("icf");
      this.tracer.trace("init() - params.getStringParam(icf) = " + String.valueOf(initialContextFactory));
      this.host = this.params.getStringParam("purl");
      this.tracer.trace("init() - params.getStringParam(purl) = " + String.valueOf(this.host));
      
      String spValue = this.params.getStringParam("sp");
      this.failoverurl$ = this.params.getStringParam("failoverurl");
      this.tracer.trace("init() - params.getStringParam(failoverurl) = " + String.valueOf(this.failoverurl$));
      this.failoverport$ = this.params.getStringParam("failoverport");
      this.tracer.trace("init() - params.getStringParam(failoverport) = " + String.valueOf(this.failoverport$));
      this.tracer.trace("init() - params.getStringParam(sp) = " + String.valueOf(spValue));
      
      String scValue = this.params.getStringParam("sc");
      this.tracer.trace("init() - params.getStringParam(sc) = " + String.valueOf(scValue));
      String ssValue = this.params.getStringParam("ss");
      this.tracer.trace("init() - params.getStringParam(ss) = " + String.valueOf(ssValue));
      this.vendor = this.params.getStringParam("vendor");
      this.tracer.trace("init() - params.getStringParam(vendor) = " + String.valueOf(this.vendor));
      this.osId = this.params.getStringParam("osid");
      this.tracer.trace("init() - params.getStringParam(osid) = " + String.valueOf(this.osId));
      String oracleTable = this.params.getStringParam("otable");
      String oracleUser = this.params.getStringParam("ouser");
      
      this.tracer.trace("init() - params.getStringParam(ss) = " + String.valueOf(oracleUser));
      this.tracer.trace("init() - params.getStringParam(otable) = " + String.valueOf(oracleTable));
      this.port = this.params.getStringParam("port");
      this.tracer.trace("init() - params.getStringParam(port) = " + String.valueOf(this.port));
      this.mqChannel = this.params.getStringParam("mqchannel");
      this.tracer.trace("init() - params.getStringParam(mqchannel) = " + String.valueOf(this.mqChannel));
      
      this.tracer.trace("init() - params.getStringParam(clientid) = " + String.valueOf(this.clientid$));
      this.clientid$ = this.params.getStringParam("clientid");
      this.JNDIFactory$ = this.params.getStringParam("JNDIFactory");
      this.tracer.trace("init() - params.getStringParam(JNDIFactory) = " + String.valueOf(this.JNDIFactory$));
      // With no clientid parameter, the field is first set to "" so that generateClientId appends
      // its eight digits to an empty string. If those digits are 40217365, the call returns
      // "40217365" and the field becomes "Dhost40217365".
      if (this.clientid$ == null)
      {
        this.clientid$ = "";
        this.clientid$ = ("Dhost" + String.valueOf(generateClientId()));
      }
      this.schemaQueryQueue = this.params.getStringParam("schemaQueryQueue");
      this.tracer.trace("init() - params.getStringParam(schemaQueryQueue) = " + String.valueOf(this.schemaQueryQueue));
      this.tracer.trace("init() - params.getStringParam(vendor) = " + String.valueOf(this.vendor));
      
      // Only a case-insensitive "true" turns SSL on; null or any other text leaves it false.
      // sslcertverify follows the same rule below.
      String sslParam = this.params.getStringParam("ssl");
      if ((sslParam != null) && (sslParam.equalsIgnoreCase("true"))) {
        this.sslEnabled = true;
      }
      this.tracer.trace("init() - params.getStringParam(SSL) = " + String.valueOf(sslParam));
      
      String sslCertVerifyParam = this.params.getStringParam("sslcertverify");
      if ((sslCertVerifyParam != null) && (sslCertVerifyParam.equalsIgnoreCase("true"))) {
        this.sslCertVerify = true;
      }
      this.tracer.trace("init() - params.getStringParam(sslcertverify) = " + String.valueOf(sslCertVerifyParam));
      
      this.tracer.trace("After Parameters display");
      // The queue factory must be set up first: it is the only place that replaces a null vendor
      // with "MQSeries", and setupTopicFactory calls equalsIgnoreCase on vendor without a null
      // check. Defaults it writes to host and port are also reused by topic setup.
      setupQueueFactory(queueManagerName);
      setupTopicFactory(messageBroker);
      
      this.tracer.trace("init() - Creating the JMSDirXMLSubscriptionShim and JMSDirXMLPublicationShim");
      // For vendors whose name starts with MQSERIES the topic connection is null here, because
      // setupTopicFactory creates no topic connection for them.
      this.subscriptionShim = new JMSDirXMLSubscriptionShim(this.authParams, this.queueConnection, this.topicConnection, this.flag, this.vendor, oracleTable, oracleUser, this.initContext);
      if (this.topicConnection == null) {
        this.tracer.trace("Topic Connection is NULL in Main SHIM ");
      }
      this.publicationShim = new JMSDirXMLPublicationShim(this.authParams, this.queueConnection, this.topicConnection, this.flag, this.vendor, oracleTable, this.queueConnection2, oracleUser, this.initContext);
      // Success is added only when no status element exists yet, so the earlier
      // missing-credentials warning is kept in place of a success status.
      if (output.getElementsByTagName("status").item(0) == null) {
        addStatusElement(output, STATUS_SUCCESS, null, null);
      }
      return new XmlDocument(output.getOwnerDocument());
    }
    catch (Throwable throwable)
    {
      return createStatusDocument(STATUS_FATAL, throwable.getMessage());
    }
  }
  
  /**
   * The provider calls this through the listener registered on the queue connection. It acts only
   * when a queue connection exists, closes it, retries creating a new queue connection and a new
   * topic connection, and passes the new pair to both shims before refreshing their sessions.
   */
  public void onException(JMSException exception)
  {
    // A shutdown in progress closes the connections on purpose, so failures reported during it are
    // ignored.
    if (this.shuttingDown == true) {
      return;
    }
    this.tracer.trace("Main Method onException() called");
    Date failureDate = new Date();
    int attempt = 0;
    if (this.queueConnection != null)
    {
      try
      {
        this.queueConnection.toString();
        
        this.tracer.trace("On Exception Queue Connection is not Null Stopping Queue Connection ");
        // A failing stop is ignored so that close is still attempted.
        try
        {
          this.queueConnection.stop();
        }
        catch (JMSException stopException) {}
        this.tracer.trace("On Exception Queue Connection is not Null Closing Queue Connection ");
        this.queueConnection.close();
      }
      catch (JMSException closeException)
      {
        this.tracer.trace(closeException.toString());
      }
      // The field is cleared even when close fails, so the retry loop below runs at least once
      // unless a shutdown has started.
      this.queueConnection = null;
      // Retry every 10 seconds until a new queue connection is established
      while ((this.queueConnection == null) && (!this.shuttingDown))
      {
        this.tracer.trace(String.valueOf("onException() - JMSSeries connection  " + failureDate + "attempting to Reconnetiontion" + attempt++));
        try
        {
          this.tracer.trace("ON Exception Before Authparameters");
          // Each attempt first closes the topic connection from the previous state or attempt, so
          // at most one topic connection is held while a new one is made.
          if (this.topicConnection != null)
          {
            try
            {
              this.topicConnection.close();
            }
            catch (JMSException topicCloseException) {}
            this.topicConnection = null;
          }
          // Uses the same credential rule as the initial setup: both values must be non-null for
          // an authenticated connection, otherwise the provider's default identity is used.
          if ((this.authId$ != null) && (this.appPwrd$ != null))
          {
            this.tracer.trace(String.valueOf("Authenticating as '" + this.authId$ + "'"));
            this.queueConnection = this.Queuefactory.createQueueConnection(this.authId$, this.appPwrd$);
            
            // Topicfactory is null for vendors that have no topic branch, and the topic connection
            // then stays null.
            if (this.Topicfactory != null) {
              this.topicConnection = this.Topicfactory.createTopicConnection(this.authId$, this.appPwrd$);
            }
          }
          else
          {
            this.tracer.trace("Topic Connection authenticating using the system user id");
            if (this.Topicfactory != null) {
              this.topicConnection = this.Topicfactory.createTopicConnection();
            }
            this.queueConnection = this.Queuefactory.createQueueConnection();
          }
          
          this.queueConnection.start();
          // The listener is registered again on the new connection so that a later failure starts
          // another reconnect cycle.
          this.queueConnection.setExceptionListener(this);
          if (this.topicConnection != null) {
            this.topicConnection.start();
          }
          
          // Both shims receive the new queue and topic connections together with a reconnect flag
          // of true.
          this.subscriptionShim.SubSetReconnectFlag(true, this.queueConnection, this.topicConnection);
          this.publicationShim.SubSetReconnectFlag(true, this.queueConnection, this.topicConnection);
          this.tracer.trace(this.queueConnection.toString());
          this.tracer.trace(String.valueOf(this.topicConnection));
          this.tracer.trace("init() - Creating the JMSDirXMLSubscriptionShim and JMSDirXMLPublicationShim");
          if (this.topicConnection == null) {
            this.tracer.trace("Topic Connection is NULL in Main SHIM ");
          }
        }
        catch (JMSException reconnectException) {}
        try
        {
          // The sleep also runs after a successful attempt, so recovery takes at least ten
          // seconds.
          Thread.sleep(10000L);
        }
        catch (InterruptedException interruptedException)
        {
          this.tracer.trace("Interruped Exception  :" + String.valueOf(interruptedException.toString()));
        }
      }
      // A null connection here means the loop ended because shutdown began, so the shims are not
      // touched.
      if (this.queueConnection == null) {
        return;
      }
      try
      {
        // The publication shim's receiver and the subscription shim's session are rebuilt on the
        // new connection; a failure is only traced.
        this.publicationShim.setQrec_name();
        this.subscriptionShim.SetupQueueSession();
      }
      catch (JMSException sessionException)
      {
        this.tracer.trace("onException() - " + String.valueOf(sessionException.getMessage()));
      }
      this.tracer.trace(String.valueOf("onException() - JMSSeries connection re-established at " + new Date()));
    }
  }
  
  /**
   * Picks a queue connection factory by a case-insensitive match on vendor, then closes any
   * previous queue connection, opens a new one, registers this object as its exception listener
   * (except for Oracle) and starts it. Naming and JMS errors propagate to init.
   */
  private void setupQueueFactory(String queueManagerName)
    throws NamingException, JMSException
  {
    this.tracer.trace("Loading JMS Queue factories");
    this.Queuefactory = null;
    InitialContext jndiContext = null;
    // This is the only null check on vendor; every later comparison here and in setupTopicFactory
    // relies on it.
    if (this.vendor == null) {
      this.vendor = "MQSeries";
    }
    this.tracer.trace("vendor is :" + String.valueOf(this.vendor));
    if (this.vendor.equalsIgnoreCase("SeeBeyond"))
    {
      this.tracer.trace("SeeBeyond Selected");
      
      System.out.println("before new factory declaration");
      // Defaults are written into the shared fields, so setupTopicFactory sees the same host and
      // port.
      if (this.port == null) {
        this.port = "7555";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      this.Queuefactory = new STCQueueConnectionFactory();
      ((STCQueueConnectionFactory)this.Queuefactory).setHost(this.host);
      ((STCQueueConnectionFactory)this.Queuefactory).setPort(Integer.parseInt(this.port));
      
      System.out.println("after new factory declaration");
    }
    else if (this.vendor.equalsIgnoreCase("SonicMQ"))
    {
      this.tracer.trace("SonicMQ Selected");
      
      System.out.println("before new factory declaration");
      
      if (this.port == null) {
        this.port = "2506";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      String brokerUrl = String.valueOf("tcp://" + this.host + ":" + this.port);
      
      this.tracer.trace(brokerUrl);
      
      this.Queuefactory = new progress.message.jclient.QueueConnectionFactory(brokerUrl);
      
      System.out.println("after new factory declaration");
    }
    else if (this.vendor.equalsIgnoreCase("MQSeries"))
    {
      this.tracer.trace("MQSeries Selected");
      
      System.out.println("before new factory declaration");
      // This factory is replaced further down, where the MQSeries path builds a new factory before
      // connecting.
      this.Queuefactory = new MQQueueConnectionFactory();
      ((MQQueueConnectionFactory)this.Queuefactory).setQueueManager(queueManagerName);
      ((MQQueueConnectionFactory)this.Queuefactory).setClientId(this.clientid$);
      System.out.println("after new factory declaration");
    }
    else if (this.vendor.equalsIgnoreCase("MQSeriesRemote"))
    {
      this.tracer.trace("MQSeries Remote Selected");
      // Remote MQSeries gets a channel, host and port; each falls back to the shown default when
      // its parameter is absent.
      if (this.mqChannel == null) {
        this.mqChannel = "SYSTEM.DEF.SVRCONN";
      }
      this.tracer.trace("Channel is :" + String.valueOf(this.mqChannel));
      if (this.port == null) {
        this.port = "1414";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      this.tracer.trace("Port is : " + String.valueOf(this.port));
      
      this.Queuefactory = new MQQueueConnectionFactory();
      ((MQQueueConnectionFactory)this.Queuefactory).setQueueManager(queueManagerName);
      ((MQQueueConnectionFactory)this.Queuefactory).setTransportType(1);
      ((MQQueueConnectionFactory)this.Queuefactory).setHostName(this.host);
      ((MQQueueConnectionFactory)this.Queuefactory).setChannel(this.mqChannel);
      ((MQQueueConnectionFactory)this.Queuefactory).setPort(Integer.parseInt(this.port));
      ((MQQueueConnectionFactory)this.Queuefactory).setClientId(this.clientid$);
    }
    else if (this.vendor.equalsIgnoreCase("TibcoJMS"))
    {
      this.tracer.trace("Tibco JMS Selected");
      
      if (this.port == null) {
        this.port = "7222";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      String serverUrl = String.valueOf("tcp://" + this.host + ":" + this.port);
      if (this.sslEnabled) {
        serverUrl = String.valueOf("ssl://" + this.host + ":" + this.port);
      }
      this.tracer.trace("Tibco Connection to  :" + String.valueOf(serverUrl));
      if (this.failoverport$ == null) {
        this.failoverport$ = "7223";
      }
      // The failover URL is built even when failoverurl$ is null; it is used only in the two-URL
      // constructor below, which is chosen only when failoverurl$ is set.
      String failoverUrl = String.valueOf((this.sslEnabled ? "ssl://" : "tcp://") + this.failoverurl$ + ":" + this.failoverport$);
      this.tracer.trace("Tibco Connection to  :" + String.valueOf(serverUrl));
      
      this.tracer.trace("Tibco Fail Over URL  : " + String.valueOf(failoverUrl));
      if (this.failoverurl$ == null) {
        this.Queuefactory = new TibjmsQueueConnectionFactory(serverUrl);
      } else {
        this.tracer.trace(String.valueOf("Tibco Fail Over URL Selected : " + serverUrl + "|" + failoverUrl));
        this.Queuefactory = new TibjmsQueueConnectionFactory(serverUrl, failoverUrl);
      }
      // Applies the sslcertverify setting through a static call after the factory has been built.
      TibjmsSSL.setVerifyHost(this.sslCertVerify);
    }
    else if (this.vendor.equalsIgnoreCase("Novell"))
    {
      this.tracer.trace("Jbroker Selected");
      
      // Fills Prop with the ORB and naming settings from setupNovellJndi before the context is
      // created from it.
      setupJbrokerJndi();
      this.Queuefactory = null;
      InitialContext jbrokerContext = new InitialContext();
      this.tracer.trace("After Inital Context");
      jbrokerContext = new InitialContext(this.Prop);
      this.tracer.trace("After Inital Context Applying System Properties");
      try
      {
        this.tracer.trace("Jbroker Factory Definition");
        
        // The bound object must be a QueueConnectionFactory; any other failure, such as a failed
        // cast, is rethrown below as a NamingException.
        this.Queuefactory = ((QueueConnectionFactory)((Context)jbrokerContext).lookup("queue/connectionFactory"));
      }
      catch (NamingException namingException)
      {
        this.tracer.trace(namingException.toString());
        this.tracer.trace(String.valueOf("explanation :" + String.valueOf(namingException.getExplanation())));
        throw namingException;
      }
      catch (Exception lookupException)
      {
        this.tracer.trace(lookupException.toString());
        lookupException.printStackTrace();
        this.tracer.trace(String.valueOf("factory" + String.valueOf(this.Queuefactory)));
        this.tracer.trace(String.valueOf("context" + String.valueOf(jbrokerContext.toString())));
        throw new NamingException(lookupException.toString());
      }
    }
    else if (this.vendor.equalsIgnoreCase("OpenJMS"))
    {
      this.tracer.trace("Open JMS Selected");
      setupJbrokerJndi();
      jndiContext = new InitialContext(this.Prop);
      // The OpenJMS naming URL comes from jndiHost and jndiPort, not from the purl and port
      // parameters.
      this.Queuefactory = ((QueueConnectionFactory)jndiContext.lookup("JmsQueueConnectionFactory"));
    }
    else if (this.vendor.equalsIgnoreCase("IBUS"))
    {
      this.tracer.trace("IBUS Selected");
      setupJbrokerJndi();
      jndiContext = new InitialContext(this.Prop);
      // The cast fails with a ClassCastException if the bound object is not an IBus factory, and
      // init reports that as fatal.
      this.Queuefactory = ((IBusQueueConnectionFactory)jndiContext.lookup("QueueConnectionFactory"));
    }
    else if (this.vendor.equalsIgnoreCase("Tibco"))
    {
      this.tracer.trace("Tibco Selected");
      WaveProfile waveProfile = new WaveProfile();
      waveProfile.addProvider("RV6");
      this.Queuefactory = new WaveQueueConnectionFactory(waveProfile);
    }
    else if (this.vendor.equalsIgnoreCase("Oracle"))
    {
      this.tracer.trace("Oracle Selected");
      this.tracer.trace(String.valueOf("Setting Oracle Factory Class" + this.host + this.osId + this.port));
      
      // The port is parsed with no default, so an unset port for Oracle throws
      // NumberFormatException.
      this.Queuefactory = AQjmsFactory.getQueueConnectionFactory(this.host, this.osId, Integer.parseInt(this.port), "thin");
      
      AQjmsFactory.getQueueConnectionFactory(this.host, this.osId, Integer.parseInt(this.port), "thin");
      this.tracer.trace(String.valueOf("Setting Oracle Factory Class" + this.host + this.osId + this.port));
    }
    else if (this.vendor.equalsIgnoreCase("SUN"))
    {
      this.tracer.trace("Sun Message Broker Selected");
      System.out.println("Sun Message factory declaration");
      // The factory is created with its own defaults; neither host nor port is set here.
      this.Queuefactory = new com.sun.messaging.QueueConnectionFactory();
      System.out.println("after new factory declaration");
    }
    else if (this.vendor.equalsIgnoreCase("BEA"))
    {
      this.tracer.trace("Bea Weblogic Message Broker Selected");
      Hashtable environment = new Hashtable();
      if (this.beaInitialFactory == null) {
        this.beaInitialFactory = "weblogic.jndi.WLInitialContextFactory";
      }
      environment.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
      if (this.port == null) {
        this.port = "7001";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      this.tracer.trace(String.valueOf("Bea WebLogic Connect string : t3://" + this.host + ":" + this.port));
      
      environment.put("java.naming.provider.url", String.valueOf("t3://" + this.host + ":" + this.port));
      
      this.tracer.trace(String.valueOf("Bea WebLogic Connect string : t3://" + this.host + ":" + this.port));
      
      // The context is kept in a field because sendQueryMsg and RecQueryMsg look up BEA queues
      // through it and both shims receive it.
      this.initContext = null;
      try
      {
        this.tracer.trace("before ctx initalization");
        this.initContext = new InitialContext(environment);
      }
      catch (Exception contextException)
      {
        this.tracer.trace(contextException.toString());
        // Any failure while creating the context is rethrown as a NamingException carrying the
        // original text.
        throw new NamingException(contextException.toString());
      }
      this.tracer.trace("after ctx initalization");
      try
      {
        this.Queuefactory = ((QueueConnectionFactory)this.initContext.lookup("weblogic.jws.jms.QueueConnectionFactory"));
        
        this.tracer.trace("after ctx initalization");
      }
      catch (NamingException namingException)
      {
        this.tracer.trace("naming Exception" + String.valueOf(namingException.toString()));
        throw namingException;
      }
    }
    // These vendors are tested with separate if statements after the else-if chain; because each
    // test is an exact case-insensitive match, at most one branch sets the factory.
    if (this.vendor.equalsIgnoreCase("JBOSS"))
    {
      this.tracer.trace("JBOSS Message Queue Selected");
      setupJbrokerJndi();
      jndiContext = new InitialContext(this.Prop);
      this.Queuefactory = ((QueueConnectionFactory)jndiContext.lookup("XAConnectionFactory"));
    }
    if (this.vendor.equalsIgnoreCase("LDAP"))
    {
      this.tracer.trace("LDAP JNDI MOde Selected");
      
      Properties ldapProperties = new Properties();
      ldapProperties.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
      // host is used unchanged as the provider URL, so for LDAP the purl parameter must hold a
      // complete LDAP URL.
      ldapProperties.put("java.naming.provider.url", this.host);
      jndiContext = new InitialContext(ldapProperties);
      this.tracer.trace("Calling Context Lookup LDAP JNDI", 3);
      this.Queuefactory = ((QueueConnectionFactory)jndiContext.lookup("QueueConnectionFactory"));
    }
    if (this.vendor.equalsIgnoreCase("JNDI"))
    {
      this.tracer.trace("Generic JNDI Method Selected");
      
      Properties jndiProperties = new Properties();
      // The factory class comes from the JNDIFactory parameter. Properties rejects a null value,
      // so if that parameter is missing this put throws a NullPointerException and init reports it
      // as fatal.
      jndiProperties.put("java.naming.factory.initial", this.JNDIFactory$);
      jndiProperties.put("java.naming.provider.url", this.host);
      jndiContext = new InitialContext(jndiProperties);
      this.tracer.trace("Calling Context Lookup Generic JNDI", 3);
      this.Queuefactory = ((QueueConnectionFactory)jndiContext.lookup("QueueConnectionFactory"));
    }
    this.tracer.trace("Exiting Systems Setup");
    
    this.tracer.trace("Exiting QManager");
    this.queueManager = queueManagerName;
    // On the first init this is null; on a repeated call the old connection is closed before a new
    // one replaces it.
    if (this.queueConnection != null)
    {
      this.queueConnection.close();
      this.tracer.trace("setQmgr() - qconn ");
    }
    // Credentials are read from authParams, which init set before calling this method.
    this.authId$ = this.authParams.authenticationId;
    this.appPwrd$ = this.authParams.applicationPassword;
    System.out.println(String.valueOf("authId$: " + this.authId$));
    // For MQSeries a new factory is built here with only the queue manager set, replacing the one
    // from the vendor branch above.
    if (this.vendor.equalsIgnoreCase("MQSeries"))
    {
      this.tracer.trace("MQseries Factory Definition");
      this.Queuefactory = new MQQueueConnectionFactory();
      
      ((MQQueueConnectionFactory)this.Queuefactory).setQueueManager(queueManagerName);
      // Both values must be non-null for an authenticated connection; if either is missing, the
      // provider's default identity is used.
      if ((this.authId$ != null) && (this.appPwrd$ != null))
      {
        this.queueConnection = ((MQQueueConnection)this.Queuefactory.createQueueConnection(this.authId$, this.appPwrd$));
      }
      else
      {
        try
        {
          this.queueConnection = ((MQQueueConnection)this.Queuefactory.createQueueConnection());
        }
        catch (JMSException connectException)
        {
          this.tracer.trace(connectException.toString());
          this.tracer.trace(String.valueOf(connectException.getLinkedException()));
          throw connectException;
        }
      }
    }
    else
    {
      this.tracer.trace("Attempting Authentication");
      if ((this.authId$ != null) && (this.appPwrd$ != null))
      {
        this.tracer.trace("User Authenticated Connection");
        this.queueConnection = this.Queuefactory.createQueueConnection(this.authId$, this.appPwrd$);
        this.tracer.trace("User Authenticated Connection");
        // IBUS and Oracle connections are started right after an authenticated create. The
        // unconditional start below repeats this, and JMS ignores start on a connection that is
        // already started.
        if ((this.vendor.equalsIgnoreCase("ibus")) || (this.vendor.equalsIgnoreCase("oracle"))) {
          this.queueConnection.start();
        }
      }
      else
      {
        this.tracer.trace("System Authenticated Connection");
        try
        {
          this.queueConnection = this.Queuefactory.createQueueConnection();
        }
        catch (JMSException connectException)
        {
          this.tracer.trace(connectException.toString());
          this.tracer.trace(String.valueOf(connectException.getLinkedException()));
          throw connectException;
        }
        this.tracer.trace("After Qconn");
        if (this.vendor.equalsIgnoreCase("ibus")) {
          this.queueConnection.start();
        }
      }
    }
    // Oracle connections get no exception listener, so onException is not triggered by them.
    if (this.vendor.equalsIgnoreCase("Oracle")) {
      this.tracer.trace("Exception Listner Not support in Oracle JMS");
    } else {
      this.queueConnection.setExceptionListener(this);
    }
    this.tracer.trace("before metadata command");
    // Reading the metadata can throw a JMSException, which escapes to init and becomes a fatal
    // status.
    this.tracer.trace(String.valueOf("setQmgr() - JMSQueueConnection info: " + String.valueOf(this.queueConnection.getMetaData().toString())));
    if (this.vendor.equalsIgnoreCase("oracle"))
    {
      // Oracle gets a second queue connection with the same credential rule; it is started here
      // and later passed only to the publication shim.
      this.queueConnection2 = ((this.authId$ != null) && (this.appPwrd$ != null)) ? this.Queuefactory.createQueueConnection(this.authId$, this.appPwrd$) : this.Queuefactory.createQueueConnection();
      this.queueConnection2.start();
      this.tracer.trace("Queue Connection2 Start Command");
      this.queueConnection.start();
    }
    else
    {
      this.tracer.trace("Queue Connection Start Command");
    }
    // Start failures are traced and printed but not rethrown, so init can still report success
    // with a connection that did not start.
    try
    {
      this.queueConnection.start();
    }
    catch (JMSException startException)
    {
      this.tracer.trace("Queue connection start error :" + String.valueOf(startException.toString()));
      this.tracer.trace("Linked Exception :" + String.valueOf(startException.getLinkedException()));
      startException.getErrorCode();
      startException.printStackTrace();
    }
    catch (Exception startException)
    {
      startException.toString();
      startException.printStackTrace();
    }
    this.tracer.trace("After Queue Connection Start Command");
  }
  
  /**
   * Selects a topic connection factory for the vendor through a mix of independent if statements
   * and one else-if chain, then, for every vendor whose name does not start with MQSERIES, creates
   * and starts a topic connection. MQSeries and MQSeriesRemote finish without a topic connection.
   */
  private void setupTopicFactory(String topicManagerName)
    throws NamingException, JMSException
  {
    this.Topicfactory = null;
    // Host and port defaults were already written by setupQueueFactory for this vendor, so these
    // checks normally find the fields set.
    if (this.vendor.equalsIgnoreCase("SeeBeyond"))
    {
      this.tracer.trace("SeeBeyond Selected");
      
      System.out.println("before new factory declaration");
      if (this.port == null) {
        this.port = "7555";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      this.Topicfactory = new STCTopicConnectionFactory();
      ((STCTopicConnectionFactory)this.Topicfactory).setHost(this.host);
      ((STCTopicConnectionFactory)this.Topicfactory).setPort(Integer.parseInt(this.port));
    }
    else if (this.vendor.equalsIgnoreCase("SonicMQ"))
    {
      this.tracer.trace("SonicMQ Selected");
      
      System.out.println("before new factory declaration");
      
      if (this.port == null) {
        this.port = "2506";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      String brokerUrl = String.valueOf("tcp://" + this.host + ":" + this.port);
      
      this.Topicfactory = new progress.message.jclient.TopicConnectionFactory(brokerUrl);
    }
    if ((!this.vendor.equalsIgnoreCase("MQseries")) && (this.vendor.equalsIgnoreCase(null))) {}
    if (this.vendor.equalsIgnoreCase("Tibcojms"))
    {
      this.tracer.trace("Tibco JMS Selected");
      
      if (this.port == null) {
        this.port = "7222";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      if (this.failoverport$ == null) {
        this.failoverport$ = "7223";
      }
      // As in queue setup, the failover URL text is built in every case but passed only when
      // failoverurl$ is set.
      String failoverUrl = String.valueOf((this.sslEnabled ? "ssl://" : "tcp://") + this.failoverurl$ + ":" + this.failoverport$);
      String serverUrl = String.valueOf((this.sslEnabled ? "ssl://" : "tcp://") + this.host + ":" + this.port);
      this.tracer.trace("Tibco Connection to  :" + String.valueOf(serverUrl));
      
      this.tracer.trace("Tibco Fail Over URL  : " + String.valueOf(failoverUrl));
      if (this.failoverurl$ == null) {
        this.Topicfactory = new TibjmsTopicConnectionFactory(serverUrl);
      } else {
        this.tracer.trace(String.valueOf("Fail Over Configuration" + serverUrl + "|" + failoverUrl));
        this.Topicfactory = new TibjmsTopicConnectionFactory(serverUrl, failoverUrl);
      }
    }
    if (this.vendor.equalsIgnoreCase("Microsoft"))
    {
      this.tracer.trace("Tibco JMS Selected");
      
      if (this.port == null) {
        this.port = "7222";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      String serverUrl = String.valueOf("tcp://" + this.host + ":" + this.port);
      this.tracer.trace("Tibco Connection to  :" + String.valueOf(serverUrl));
      
      this.Topicfactory = new TibjmsTopicConnectionFactory(serverUrl);
    }
    if (this.vendor.equalsIgnoreCase("JBoss"))
    {
      this.tracer.trace("JBOSS Message Queue Selected");
      // Calls setupJbrokerJndi again, which puts the same JBoss keys into the shared Prop a second
      // time.
      setupJbrokerJndi();
      InitialContext jbossContext = new InitialContext(this.Prop);
      this.Topicfactory = ((TopicConnectionFactory)jbossContext.lookup("XAConnectionFactory"));
    }
    this.topicManager = topicManagerName;
    // Any previous topic connection is closed before a new one is created.
    if (this.topicConnection != null)
    {
      this.topicConnection.close();
      this.tracer.trace("Topic Connection Factory Exception(): ");
    }
    this.tracer.trace("setTmgr()");
    InitialContext jndiContext;
    if ((this.vendor.equalsIgnoreCase("MQSeries")) && (topicManagerName != null)) {}
    // When no failover URL is set, the factory from the earlier TibcoJMS block is replaced by one
    // built from the same single URL.
    if ((this.vendor.equalsIgnoreCase("TibcoJMS")) && (this.failoverurl$ == null))
    {
      this.tracer.trace("Tibco JMS Selected");
      
      if (this.port == null) {
        this.port = "7222";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      String serverUrl = String.valueOf((this.sslEnabled ? "ssl://" : "tcp://") + this.host + ":" + this.port);
      this.tracer.trace("Tibco Connection to  :" + String.valueOf(serverUrl));
      this.Topicfactory = new TibjmsTopicConnectionFactory(serverUrl);
    }
    if (this.vendor.equalsIgnoreCase("OpenJMS"))
    {
      setupJbrokerJndi();
      jndiContext = new InitialContext(this.Prop);
      this.Topicfactory = ((TopicConnectionFactory)jndiContext.lookup("JmsTopicConnectionFactory"));
    }
    if (this.vendor.equalsIgnoreCase("IBUS"))
    {
      setupJbrokerJndi();
      jndiContext = new InitialContext(this.Prop);
      this.Topicfactory = ((TopicConnectionFactory)jndiContext.lookup("TopicConnectionFactory"));
    }
    if (this.vendor.equalsIgnoreCase("Novell"))
    {
      setupJbrokerJndi();
      jndiContext = new InitialContext(this.Prop);
      this.Topicfactory = ((JMQTopicConnectionFactory)jndiContext.lookup("topic/connectionFactory"));
    }
    if (this.vendor.equalsIgnoreCase("Tibco"))
    {
      this.tracer.trace("Vendor Topic Tibco Selected");
      WaveProfile waveProfile = new WaveProfile();
      waveProfile.addProvider("RV6");
      // The RV6 provider configuration is adjusted before the factory is created, so the topic
      // factory gets these two settings and the queue factory does not.
      Configuration configuration = waveProfile.getConfiguration("RV6");
      configuration.setPropertyValue("RV6.transportType", "CmTransport");
      configuration.setPropertyValue("RV6.requestOld", "true");
      this.Topicfactory = new WaveTopicConnectionFactory(waveProfile);
      this.tracer.trace("topic factory meta data");
      this.tracer.trace(this.Topicfactory.toString());
    }
    else if (this.vendor.equalsIgnoreCase("Oracle"))
    {
      this.tracer.trace("Oracle Selected");
      this.tracer.trace(String.valueOf("Setting Oracle Factory Class" + this.host + this.osId + this.port));
      
      this.Topicfactory = AQjmsFactory.getTopicConnectionFactory(this.host, this.osId, Integer.parseInt(this.port), "thin");
      this.tracer.trace(String.valueOf("Setting Oracle Factory Class" + this.host + this.osId + this.port));
    }
    else if (this.vendor.equalsIgnoreCase("SUN"))
    {
      this.tracer.trace("Sun Message Broker Selected");
      System.out.println("Sun Message factory declaration");
      this.Topicfactory = new com.sun.messaging.TopicConnectionFactory();
    }
    else if (this.vendor.equalsIgnoreCase("BEA"))
    {
      this.tracer.trace("Bea Weblogic Message Broker Selected");
      Hashtable environment = new Hashtable();
      environment.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
      if (this.port == null) {
        this.port = "7001";
      }
      if (this.host == null) {
        this.host = "127.0.0.1";
      }
      environment.put("java.naming.provider.url", String.valueOf("t3://" + this.host + ":" + this.port));
      
      this.tracer.trace(String.valueOf("Bea WebLogic Connect string : t3://" + this.host + ":" + this.port));
      
      // Replaces the context that queue setup stored, so later BEA queue lookups in the query
      // methods use this newer context.
      this.initContext = new InitialContext(environment);
      this.tracer.trace("bea environment string" + String.valueOf(environment.toString()));
      // The topic factory is looked up under the same JNDI name as the queue factory and must
      // therefore also implement TopicConnectionFactory.
      this.Topicfactory = ((TopicConnectionFactory)this.initContext.lookup("weblogic.jws.jms.QueueConnectionFactory"));
      System.out.println("after new factory declaration");
    }
    else if (this.vendor.equalsIgnoreCase("LDAP"))
    {
      this.tracer.trace("LDAP JNDI Mode Selected");
      Properties ldapProperties = new Properties();
      ldapProperties.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
      ldapProperties.put("java.naming.provider.url", this.host);
      InitialContext ldapContext = new InitialContext(ldapProperties);
      this.Topicfactory = ((TopicConnectionFactory)ldapContext.lookup("TopicConnectionFactory"));
    }
    if (this.vendor.equalsIgnoreCase("JNDI"))
    {
      this.tracer.trace("Generic JNDI Method Selected");
      Properties jndiProperties = new Properties();
      jndiProperties.put("java.naming.factory.initial", this.JNDIFactory$);
      jndiProperties.put("java.naming.provider.url", this.host);
      InitialContext genericContext = new InitialContext(jndiProperties);
      this.Topicfactory = ((TopicConnectionFactory)genericContext.lookup("TopicConnectionFactory"));
    }
    // Upper-casing before startsWith makes the check case-insensitive, so "mqseriesremote" is
    // skipped as well as "MQSeries".
    if (!this.vendor.toUpperCase().startsWith("MQSERIES"))
    {
      this.tracer.trace("Set Topic Manager() - authenticating using the system user id");
      this.authId$ = this.authParams.authenticationId;
      this.appPwrd$ = this.authParams.applicationPassword;
      // The same credential rule as the queue connection applies: both values must be non-null for
      // an authenticated topic connection.
      if ((this.authId$ != null) && (this.appPwrd$ != null))
      {
        this.tracer.trace(String.valueOf("Authenticating as '" + this.authId$ + "'"));
        
        this.topicConnection = this.Topicfactory.createTopicConnection(this.authId$, this.appPwrd$);
      }
      else
      {
        this.tracer.trace("Topic Connection authenticating using the system user id");
        
        this.topicConnection = this.Topicfactory.createTopicConnection();
      }
      this.tracer.trace("tconn metadata" + String.valueOf(this.topicConnection.toString()));
      // IBUS is started here and again below; the second start has no effect under JMS.
      if (this.vendor.equalsIgnoreCase("IBUS")) {
        this.topicConnection.start();
      }
      if (this.topicConnection == null) {
        throw new JMSException("setTmgr() - ");
      }
      this.tracer.trace(String.valueOf("setTmgr() - TopicConnection info: " + String.valueOf(this.topicConnection.getMetaData().toString())));
      
      this.topicConnection.start();
    }
  }
  
  /**
   * Sets the shutdown flag first, so that failures raised by closing the connections are ignored
   * by onException. It then records the subscription state in the response, stops both shims and
   * closes the connections. It assumes init has built the shims.
   */
  public XmlDocument shutdown(XmlDocument document)
  {
    this.tracer.trace("shutdown() called");
    this.shuttingDown = true;
    Element output = createOutputDocument();
    this.subscriptionShim.setState(output);
    this.publicationShim.stop();
    this.subscriptionShim.stop();
    // The success status is added before the connections are closed, so a close error does not
    // change the result.
    addStatusElement(output, STATUS_SUCCESS, null, null);
    // All three closes share one try block, so the first JMSException ends the sequence and is
    // only traced.
    try
    {
      if (this.queueConnection != null)
      {
        this.queueConnection.close();
        this.tracer.trace("shutdown() - qconn ");
      }
      if (this.topicConnection != null)
      {
        this.topicConnection.close();
        this.tracer.trace("shutdown() - tconn ");
      }
      if (this.queueConnection2 != null)
      {
        this.queueConnection2.close();
        this.tracer.trace("shutdown() - qconn2 ");
      }
    }
    catch (JMSException closeException)
    {
      this.tracer.trace("shutdown() - " + String.valueOf(closeException.getMessage()));
    }
    return new XmlDocument(output.getOwnerDocument());
  }
  
  /**
   * Fills the shared Prop for the four vendors that use a JNDI context built from it; for any
   * other vendor Prop is left unchanged.
   */
  private void setupJbrokerJndi()
  {
    if (this.vendor.equalsIgnoreCase("Jboss")) {
      setupJBossJndi();
    } else if (this.vendor.equalsIgnoreCase("OpenJMS")) {
      setupOpenJmsJndi();
    } else if (this.vendor.equalsIgnoreCase("IBUS")) {
      setupIBusJndi();
    } else if (this.vendor.equalsIgnoreCase("Novell")) {
      setupNovellJndi();
      this.tracer.trace("Exiting Setup Jbroker Context");
    }
  }
  
  private void setupOpenJmsJndi()
  {
    String factoryClass = null;
    
    String scheme = null;
    if ((this.protocol.equalsIgnoreCase("ipc")) || (this.protocol.equalsIgnoreCase("tcp")))
    {
      if (this.jndiPort == null) {
        this.jndiPort = "3035";
      }
      scheme = "tcp://";
      this.Prop.put("java.naming.provider.url", String.valueOf(String.valueOf(scheme) + this.jndiHost + ":" + this.jndiPort + "/"));
      
      factoryClass = "org.exolab.jms.jndi.mipc.IpcJndiInitialContextFactory";
    }
    else if (this.protocol.equalsIgnoreCase("http"))
    {
      this.tracer.trace("Open JMS configured to Use HTTPS");
      scheme = "http://";
      if (this.jndiPort == null) {
        this.jndiPort = "8080";
      }
      factoryClass = "org.exolab.jms.jndi.http.HttpJndiInitialContextFactory";
      this.Prop.put("java.naming.provider.url", String.valueOf(String.valueOf(scheme) + this.jndiHost + ":" + this.jndiPort + "/" + "openjms/servlet/OpenJMSJndi"));
    }
    else if (this.protocol.equalsIgnoreCase("https"))
    {
      if (this.jndiPort == null) {
        this.jndiPort = "8443";
      }
      scheme = "https://";
      factoryClass = "org.exolab.jms.jndi.http.SslHttpJndiInitialContextFactory";
      this.Prop.put("java.naming.provider.url", String.valueOf(String.valueOf(scheme) + this.jndiHost + ":" + this.jndiPort + "/" + "openjms/servlet/OpenJMSJndi"));
    }
    else
    {
      if (this.jndiPort == null) {
        this.jndiPort = "1099";
      }
      scheme = "rmi://";
      this.Prop.put("java.naming.provider.url", String.valueOf(String.valueOf(scheme) + this.jndiHost + ":" + this.jndiPort + "/" + "JndiServer"));
    }
    // Prints the chosen provider URL to standard error in addition to the tracer output used
    // elsewhere.
    System.err.println("Using provider url " + String.valueOf(this.Prop.get("java.naming.provider.url")));
    this.Prop.put("java.naming.factory.initial", factoryClass);
  }
  
  private void setupJBossJndi()
  {
    if (this.port == null) {
      this.port = "1100";
    }
    if (this.host == null) {
      this.host = "127.0.0.1";
    }
    this.Prop.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
    this.Prop.put("java.naming.factory.url.pkgs", "jboss.naming:org.jnp.interfaces");
    this.Prop.put("java.naming.provider.url", String.valueOf(String.valueOf(this.host) + ":" + this.port));
    this.tracer.trace(this.Prop.toString());
  }
  
  /**
   * Sets the IBus client IDs as JVM-wide system properties instead of in Prop.
   */
  private void setupIBusJndi()
  {
    this.Prop.put("java.naming.factory.initial", "ch.softwired.jms.naming.IBusContextFactory");
    
    // Each generateClientId call appends eight more digits to clientid$. Starting from
    // "Dhost40217365", the traced value gains 8 digits, the queue client ID holds 16 extra digits
    // and the topic client ID holds 24.
    this.tracer.trace("setting clientid to :" + String.valueOf(generateClientId()));
    
    System.setProperty("ibusjms.queueConnectionFactory.clientID", generateClientId());
    System.setProperty("ibusjms.topicConnectionFactory.clientID", generateClientId());
  }
  
  private void setupNovellJndi()
  {
    if (this.port == null) {
      this.port = "53506";
    }
    if (this.host == null) {
      this.host = "127.0.0.1";
    }
    // This one setting is applied JVM-wide through System.setProperty as well as being placed in
    // Prop.
    System.setProperty("javax.rmi.CORBA.UtilClass", "com.sssw.jbroker.rmi.UtilDelegate");
    
    this.Prop.put("org.omg.CORBA.ORBClass", "com.sssw.jbroker.ORBLite");
    this.Prop.put("org.omg.CORBA.ORBSingletonClass", "com.sssw.jbroker.orb.SingletonORB");
    this.Prop.put("javax.rmi.CORBA.StubClass", "com.sssw.jbroker.rmi.StubDelegate");
    this.Prop.put("javax.rmi.CORBA.UtilClass", "com.sssw.jbroker.rmi.UtilDelegate");
    this.Prop.put("javax.rmi.CORBA.PortableRemoteObjectClass", "com.sssw.jbroker.rmi.PortableRemoteObjectDelegate");
    
    this.Prop.put("ORBDefaultInitRef", String.valueOf("iioploc://" + this.host + ":" + this.port));
    
    this.Prop.put("java.naming.factory.object", "com.sssw.jms.naming.JMQObjectFactory");
    this.Prop.put("java.naming.factory.initial", "com.sun.jndi.cosnaming.CNCtxFactory");
    this.tracer.trace(String.valueOf("iioploc://" + this.host + ":" + this.port));
  }
  
  // Appends eight random digits (0-7) to the current client id and returns it
  private String generateClientId()
  {
    // A new unseeded Random is created on each call. nextInt(8) yields 0 to 7, so the digits 8 and
    // 9 never occur, and the returned string includes whatever clientid$ held before the call.
    Random random = new Random();
    int[] digits = new int[8];
    for (int i = 0; i < 8; i++)
    {
      digits[i] = random.nextInt(8);
      int digit = digits[i];
      this.clientid$ += String.valueOf(Integer.toString(digit));
      this.tracer.trace("clientid :" + String.valueOf(this.clientid$));
    }
    return this.clientid$;
  }
  
  /**
   * Opens a session, sends the incoming document text to schemaQueryQueue, waits for a reply with
   * the matching correlation ID, and places that reply's text inside a success status element. A
   * JMSException yields a fatal status, and the session is closed in every case.
   */
  public XmlDocument SchemaQuery(XmlDocument document)
  {
    this.tracer.trace("Jms Driver Schema Query Initiation");
    String documentString = document.getDocumentString();
    this.tracer.trace(" Authenication Document received");
    String correlationId = null;
    String result = "<nds dtdversion=\"1.1\" ndsversion=\"8.x\"><source><product version=\"1.1\">DirXML</product><contact>Example Systems</contact></source><output><status event-id=\"0\" level=\"success\">";
    

    this.tracer.trace("sending document to query queue");
    try
    {
      // The session goes into the qsess field because sendQueryMsg and RecQueryMsg both read it,
      // so it must be created before either is called.
      this.qsess = this.queueConnection.createQueueSession(false, 1);
      if (this.schemaQueryQueue != null) {
        correlationId = sendQueryMsg(documentString, this.schemaQueryQueue);
      }
      this.tracer.trace("Correlation id is :" + String.valueOf(correlationId));
      if (this.schemaQueryQueue != null) {
        // The reply text is joined into the XML string without escaping, so the resulting document
        // parses only when the reply is valid XML content.
        result = String.valueOf(String.valueOf(result)) + String.valueOf(String.valueOf(RecQueryMsg(this.schemaQueryQueue, correlationId)));
      }
      result = result + "</status></output></nds>";
    }
    catch (JMSException queryException)
    {
      this.tracer.trace("Exception on Query Send Message" + String.valueOf(queryException.toString()));
      return createStatusDocument(STATUS_FATAL, queryException.getMessage());
    }
    finally
    {
      // Closing runs after success and after failure alike, and a close error is ignored so that
      // the already-built result is still returned.
      if (this.qsess != null)
      {
        try
        {
          this.qsess.close();
        }
        catch (JMSException sessionCloseException) {}
      }
    }
    // When schemaQueryQueue is null, the document holds only the success status with no body.
    XmlDocument resultDocument = new XmlDocument(result);
    this.tracer.trace(resultDocument.getDocumentString());
    return resultDocument;
  }
  
  /**
   * Sends text as a text message on the named queue through qsess and returns the message ID
   * assigned on send, which the caller uses as the correlation ID of the expected reply.
   */
  public String sendQueryMsg(String text, String queueName)
    throws JMSException
  {
    Queue queue = null;
    if (this.queueConnection == null) {
      throw new JMSException("Queue Connection is NULL");
    }
    this.tracer.trace(String.valueOf("~ Query Creating JMSQueue for " + String.valueOf(queueName)));
    // BEA queues are looked up through the JNDI context from setup. A lookup failure is only
    // traced, and the sender is then created for a null queue.
    if (this.vendor.equalsIgnoreCase("bea")) {
      try
      {
        queue = (Queue)this.initContext.lookup(queueName);
      }
      catch (Exception lookupException)
      {
        this.tracer.trace("JNDI Context Naming Exception :" + String.valueOf(lookupException.toString()));
      }
    } else {
      queue = this.qsess.createQueue(queueName);
    }
    this.tracer.trace("Creating JMSQueueSender");
    QueueSender sender = this.qsess.createSender(queue);
    TextMessage message = this.qsess.createTextMessage();
    message.setText(text);
    // This copies the message ID as it stands before send; the ID returned below is the one the
    // provider sets during send.
    message.setJMSCorrelationID(message.getJMSMessageID());
    sender.setDeliveryMode(1);
    this.tracer.trace("Sending Message to :" + String.valueOf(queueName));
    sender.send(message);
    sender.close();
    this.tracer.trace("`" + String.valueOf(message.toString()));
    return message.getJMSMessageID();
  }
  
  /**
   * Waits up to five seconds for a reply whose JMSCorrelationID equals correlationId. For "ID:abc"
   * the selector is "JMSCorrelationID='ID:abc'", and a null correlationId produces the literal
   * text 'null' in the selector.
   */
  public String RecQueryMsg(String queueName, String correlationId)
    throws JMSException
  {
    String text = null;
    Queue queue = null;
    String selector = "JMSCorrelationID='" + correlationId + "'";
    if (this.queueConnection == null) {
      throw new JMSException("~Null Queue Connection");
    }
    this.tracer.trace(String.valueOf("~ Creating JMS query reply Queue for " + String.valueOf(queueName)));
    if (this.vendor.equalsIgnoreCase("bea")) {
      try
      {
        queue = (Queue)this.initContext.lookup(queueName);
      }
      catch (Exception lookupException)
      {
        this.tracer.trace("JNDI Context Naming Exception :" + String.valueOf(lookupException.toString()));
      }
    } else {
      queue = this.qsess.createQueue(queueName);
    }
    this.tracer.trace("~ Creating JMSQueueReceiver");
    QueueReceiver receiver = this.qsess.createReceiver(queue, selector);
    this.tracer.trace("~Retrieving Reply Message :" + String.valueOf(this.qsess.toString()));
    this.qsess.createMessage();
    this.tracer.trace("Creating Query Reciver");
    // receive returns null on timeout; null and any non-text reply are both turned into a single
    // space, so the caller cannot tell them apart from a reply holding one space.
    Message reply = receiver.receive(5000L);
    this.tracer.trace("Retrieving Query Message");
    if ((reply instanceof TextMessage)) {
      text = ((TextMessage)reply).getText();
    } else {
      text = " ";
    }
    this.tracer.trace("Query Result Message is" + String.valueOf(text));
    return text;
  }
}
