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
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoCB;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCListFilter;
import novell.jclient.JCStreamValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;


/**
 * Makes sure one DirXML-Job entry named TelemetryJob exists under the driver set, creating it from
 * TelemetryJobConfig.xml loaded from the class path.
 */
public class TelemetryAgent 
{

	public static final String TelemtryRDN = "TelemetryJob";
	public static final String CN = "cn";
	public static final String configXML = "TelemetryJobConfig.xml";
	public static final String SCHEMA = "DirXML-TelemetryJob";
	private static TelemetryAgent telemetryAgent = null;
	
	TraceChangeMonitor traceMonitor;
	Document doc;
	
	
	/**
	 * Creates the telemetry agent, logging an error if that fails.
	 */
	public static void initialize()
	{
		try
		{
			telemetryAgent = new TelemetryAgent();
		}
		catch (Throwable t)
		{
			StatusLog.logError(9213, t.toString());
		}
	}
	
	/**
	 * Releases the telemetry agent.
	 */
	public static void cleanup()
	{
		if (telemetryAgent != null)
		{
			telemetryAgent = null;
		}
	}
	
	/**
	 * Reads the XML configuration file from the jar and creates the
	 * telemetry job object with it if no such object is found.
	 */
	private TelemetryAgent() throws JCException, DSErr, IOException
	{
		JCContext context = null;
		
		try
		{
			//create a local context to create the job object
			context = MiscDS.createLocalContext();

			// get the contents of the TelemetryJobConfig.xml file
			doc = readConfigFileFromJar();
			
			long driverSetID = MiscDS.getDriverSetID(context);
			String driverSetDN = DDSServ.getLocalEntryName(driverSetID, 0);
			// Positions the context at the driver set so the listing and creation below are
			// relative to it.
			context.nameToID(1, driverSetDN);
			
			//list of servers - just the local server
			String[] serverList = {MiscDS.getLocalServerDN()};
			
			//find if a telemetry job object already exists
			if (findJobObject(context) == 0) //does not exist
			{
				//create the job object
				createJobObject(context, serverList);
			}
			
		}
		finally
		{
			if (context != null)
			{
				context.free();
			}
		}
		
	}
	
	/**
	 * Finds a job object (we need to find only one)
	 * and if exists, returns its ID
	 * @param context context to list from
	 * @return the entry ID of the job object, or 0 if none was found
	 * @throws JCException
	 * @throws DSErr
	 */
	private int findJobObject(JCContext context) throws JCException, DSErr
	{
		JCListFilter jcFilt = new JCListFilter(true,
				 true, false,
				 false, "DirXML-Job", "", new JCTimestamp());
		
		final int[] foundID = { 0 };
		JClient.listToCB(context, jcFilt, 2050, new JCEntryInfoCB ()
		{
			public int entryInfoCallback(JCContext context, JCEntryInfo entryInfo)
			{
				try
				{
					String baseClassName = entryInfo.getBaseClass();
					if (!"DirXML-Job".equals(baseClassName) || !entryInfo.getEntryRDN().equals(TelemtryRDN))
					{
						return 0;
					}
						foundID[0] = (int) entryInfo.getEntryID();
						return foundID[0];
				}
				catch (JCEntryInfoEmptyFieldException jce)
				{ return 0;
				}
			}
		});
		return foundID[0];
	}
	
	/**
	 * Creates a job object
	 * 
	 * @param jcContext Local context to create the object with
	 * @param serverList DNs of the servers to run the job on
	 * @throws NoSuchMethodError
	 * @throws OutOfMemoryError
	 * @throws ClassFormatError
	 * @throws ClassCircularityError
	 * @throws NoClassDefFoundError
	 * @throws JCException
	 */
	private void createJobObject(JCContext jcContext, String[] serverList) throws NoSuchMethodError, OutOfMemoryError, ClassFormatError, ClassCircularityError, NoClassDefFoundError, JCException
	{
		
    	JCContext context = null;
		try
    	{
    		context = jcContext.duplicate();

			// prepare the parameters for creating the object instance
	    	ArrayList values = new ArrayList();
			values.add(new JCClassnameValue ("Object Class", 
	    						2, 0L, 
	    						new JCTimestamp(), "DirXML-Job"));
			values.add(new JCClassnameValue ("Object Class", 
	    						2, 0L, 
	    						new JCTimestamp(), SCHEMA));
			values.add(new JCCIstringValue(CN, 0, 0L,
						new JCTimestamp(), TelemtryRDN));
			
	    	//Stream data to be added later - create JCStreamValue object now
			JCStreamValue xmlStream = new JCStreamValue("XmlData", 0, 0L, new JCTimestamp());
			values.add(xmlStream);
			
			if (serverList[0] != null)
			{
				for (int i=0; i< serverList.length; i++)
				{
					values.add(new JCDistnameValue("DirXML-ServerList",
								  0, 0L, 
								  new JCTimestamp(), serverList[i]));
				}
			}
			
			//prepare the JCValue array for the entry creation
			JCValue [] valueArray = new JCValue[values.size()]; 
			values.toArray(valueArray);
			
			JClient.createEntry(context, TelemtryRDN, valueArray);
			
			//read the object back to get the ID and update context to search relative to this
			JCListFilter jcListFilt = new JCListFilter(false, true , false, false , "DirXML-Job" , TelemtryRDN, new JCTimestamp());

			
			// The callback moves this context to the new entry so openStream targets it. If the
			// lookup fails, the context stays where it was.
			JClient.listToCB(context, jcListFilt, 2, new JCEntryInfoCB ()
			{
				public int entryInfoCallback(JCContext context, JCEntryInfo entryInfo)
				{
					try
					{
						long entryID = entryInfo.getEntryID();
						try
						{
							context.nameToID(1, MiscDS.getEntryDN(entryID));
							
						}
						catch (JCException e)
						{
							// ignore
						}

						return 0;
						
					}
					
					catch (JCEntryInfoEmptyFieldException jce)
					{ return 0;
					}
				}
			});
			
			//write the stream
			XmlDocument xmlDoc = new XmlDocument();
			xmlDoc.setDocument(doc);
			NDSStreamAttributeInputStream.openStream(context, "XmlData", 
                    2);
			// The document is written as UTF-8, and the length passed is that byte array's length.
			JClient.writeStream(context, 0L, xmlDoc.getDocumentBytes("UTF-8").length, xmlDoc.getDocumentBytes("UTF-8"));
			JClient.closeStream(context);
    		} 
    	
    	finally
		{
    		if (context != null)
		context.free();
		}
	}
	
	/**
	 * reads the XML tracer configuration file from the jar/jar folder in
	 * which this class is present
	 * @return the parsed configuration document
	 * @throws IOException 
	 */
	public Document readConfigFileFromJar() throws IOException
	{
		Document document = null;
		InputStream is = null;
		try
		{
			is = TelemetryAgent.class.getResourceAsStream(configXML);

			XMLParser parser = XMLParserFactory.newParser();
			document = parser.parse(is);

		} 

		finally
		{
			if (is != null)
				is.close();
		}
    	return document;
	}
	
}
