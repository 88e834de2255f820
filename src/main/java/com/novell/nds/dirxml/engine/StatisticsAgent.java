/*
 * Makes sure a statistics job object exists under the local driver set in the directory, and that
 * the local server is in its server list. initialize builds the singleton, and its constructor
 * does all the work. The constructor opens a local context, parses a bundled XML config, and
 * resolves the driver set. It then either creates the job with that XML stored on it, or adds the
 * local server to the existing job. Each helper works on a duplicate of the context and frees it
 * in a finally block.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.io.NDSStreamAttributeInputStream;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCStreamValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;

public class StatisticsAgent
{


  public static final String StatisticsRDN = "StatisticsJob";
  public static final String CN = "cn";
  public static final String configXML = "StatisticsJobConfig.xml";
  public static final String SCHEMA = "DirXML-TelemetryJob";



  // Singleton
  private static StatisticsAgent statisticsAgent = null;

  TraceChangeMonitor traceMonitor;
  Document doc;

  /**
   * Any Throwable from construction is logged with code 9213 and not rethrown, so the assignment
   * is skipped and the field keeps its previous value.
   */
  public static void initialize()
  {
    try
    {
      statisticsAgent = new StatisticsAgent();
    }
    catch (Throwable t)
    {
      StatusLog.logError(9213, t.toString());
    }
  }

  /**
   * Only drops the singleton reference; no directory object is touched.
   */
  public static void cleanup()
  {
    if (statisticsAgent != null)
    {
      statisticsAgent = null;
    }
  }

  private StatisticsAgent() throws JCException, DSErr, IOException
  {
    JCContext context = null;
    try
    {
      context = MiscDS.createLocalContext();
      // The config is parsed before any directory change, so a missing or bad resource aborts
      // before a job is created.
      doc = readConfigFileFromJar();

      long driverSetID = MiscDS.getDriverSetID(context);
      String driverSetDN = DDSServ.getLocalEntryName(driverSetID, 0);
      // Positions the context on the driver set, so the job entry later created by its RDN alone
      // is placed beneath it.
      context.nameToID(1, driverSetDN);

      // Both createJobObject and updateServerList read this array, and updateServerList uses only
      // its first element.
      String serverList[] = { MiscDS.getLocalServerDN() };

      if (!jobExists(context, driverSetDN))
        createJobObject(context, driverSetDN, serverList);
      else
        updateServerList(context, driverSetDN, serverList);
    }
    finally
    {
      if (context != null)
        context.free();
    }
  }

  /**
   * Existence is decided by whether the name resolves, and any exception counts as absent, which
   * leads the constructor to create the job.
   */
  private boolean jobExists(JCContext context, String driverSetDn)
  {
    JCContext tempCtxt = null;
    try
    {
      tempCtxt = context.duplicate();
      tempCtxt.nameToID(1, driverSetDn + "\\StatisticsJob");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (null != tempCtxt)
        tempCtxt.free();
    }
  }

  /**
   * A server already listed is detected by suffix. If the local DN is "A.B.C" and a stored value
   * is "B.C", the method returns without modifying anything.
   */
  private void updateServerList(JCContext context, String driverSetDn, String[] serverList) throws JCException
  {
    JCContext tempCtxt = null;
    try
    {
      tempCtxt = context.duplicate();
      tempCtxt.nameToID(1, driverSetDn + "\\StatisticsJob");

      JCReadFilter readFilt = new JCReadFilter();
      JCValue[] valArray = null;
      JCDistnameValue distVal = null;
      readFilt.attributeNames = new String[] { "DirXML-ServerList" };
      valArray = JClient.readEntry(tempCtxt, 1L, readFilt);
      // When no values come back, the loop is skipped and the local server is added.
      if (null != valArray)
      {
        for (int i = 0; i < valArray.length; i++)
        {
          // The cast relies on the filter requesting only the server list attribute.
          distVal = (JCDistnameValue) valArray[i];
          if (serverList[0].endsWith(distVal.getDistname()))
            return;
        }
      }

      JCValue valueArray[] = new JCValue[1];
      valueArray[0] = new JCDistnameValue("DirXML-ServerList", 2, 0, new JCTimestamp(), serverList[0]);
      JClient.modifyEntry(tempCtxt, valueArray);

    }
    finally
    {
      if (null != tempCtxt)
        tempCtxt.free();
    }
  }

  private void createJobObject(JCContext jcContext, String driverSetDn, String[] serverList) throws NoSuchMethodError,
      OutOfMemoryError, ClassFormatError, ClassCircularityError, NoClassDefFoundError, JCException
  {
    JCContext context = null;
    try
    {
      context = jcContext.duplicate();
      ArrayList values = new ArrayList();
      values.add(new JCClassnameValue("Object Class", 2, 0, new JCTimestamp(), "DirXML-Job"));
      values.add(new JCClassnameValue("Object Class", 2, 0, new JCTimestamp(), SCHEMA));

      JCCIstringValue cnVal = new JCCIstringValue(CN, 0, 0L, new JCTimestamp(), StatisticsRDN);
      values.add(cnVal);

      JCStreamValue streamVal = new JCStreamValue("XmlData", 0, 0L, new JCTimestamp());
      values.add(streamVal);

      // Only the first element is null-checked; when it is null, the job is created with no server
      // values.
      if (serverList[0] != null)
      {
        for (int i = 0; i < serverList.length; i++)
        {
          values.add(new JCDistnameValue("DirXML-ServerList", 0, 0, new JCTimestamp(), serverList[i]));
        }
      }
      JCValue valueArray[] = new JCValue[values.size()];
      values.toArray(valueArray);
      JClient.createEntry(context, StatisticsAgent.StatisticsRDN, valueArray);

      // Moves the context onto the new entry so the stream open, write and close act on its
      // XmlData attribute.
      context.nameToID(1, driverSetDn + "\\StatisticsJob");
      XmlDocument document = new XmlDocument();
      document.setDocument(doc);
      NDSStreamAttributeInputStream.openStream(context, "XmlData", 2);
      // The document is encoded twice, once for the length and once for the bytes, and the two
      // results must match.
      JClient.writeStream(context, 0, document.getDocumentBytes("UTF-8").length, document.getDocumentBytes("UTF-8"));
      JClient.closeStream(context);
    }
    finally
    {
      if (context != null)
        context.free();
    }
  }

  /**
   * The resource name resolves relative to this class's package, and the stream is closed even
   * when parsing throws.
   */
  public Document readConfigFileFromJar() throws IOException
  {
    Document document = null;
    InputStream is = null;
    try
    {
      is = StatisticsAgent.class.getResourceAsStream(configXML);
      XMLParser parser = XMLParserFactory.newParser();
      document = parser.parse(is);
    }
    finally
    {
      if (is != null)
      {
        is.close();
      }
    }
    return document;
  }
}
