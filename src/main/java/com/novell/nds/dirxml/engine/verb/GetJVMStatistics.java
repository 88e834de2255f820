/*
 * Answers a request for statistics about the running JVM. processSubVerb reads a version and a
 * cache timeout from the wire, then builds an "output" XML document by calling one or all of the
 * section builders. Each section builder reads a java.lang.management bean and appends one element
 * tree under the shared root. The finished document is serialized to UTF-8 bytes and registered as
 * a cached result, and the caller receives only a handle and the byte length. Helpers turn raw
 * byte counts and millisecond uptimes into readable text, and main builds every section locally
 * and prints it.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler for DSVR_JVM_STATS_ACTION verb
 */
public class GetJVMStatistics implements SubVerbHandler
{

    /**
     * Default timeout period for cached output
     */
    private static final int DEFAULT_TIMEOUT = 1;
    
    /**
     * Maximum timeout period for cached output
     */
    private static final int MAX_TIMEOUT = 10;

    /**
     * Fetch version number from wire
     */
    private int version = -1;

    /**
     * Fetch timeout period from wire
     */
    private int timeoutPeriod = -1;
    
    /** The memory units for displaying */
    private static final String[] MEM_UNIT = {"Bytes", "KB", "MB", "GB"};
    
    /**
     * Millisecond units for getUptimeWithUnit; DAY works out to 86,400,000, which still fits in an
     * int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    @Override
    public byte[] processSubVerb (
        long clientID,
        int subVerb,
        PositionInputStream is,
        byte [] rawWireData,
        int maxOutSize
    ) throws DSErr
    {

        // Both are set only after the version and timeout pass validation; every section builder
        // appends to outputEle and creates its elements through resultDoc as owner.
        Element outputEle = null;
        Document resultDoc = null;

        try
        {
            try
            {
                // Get the first parameter which is always the version
                version = DSWire.WGetInt32 (is);
                // Versions 0 through 6 each select a branch of the switch below; any other value
                // is rejected before the timeout is read.
                if ((version < 0) || (version > 6)) 
                    throw (new DSErr (DSErr.ERR_INVALID_REQUEST));
                    
                // Get the timeout period
                timeoutPeriod = DSWire.WGetInt32 (is);
        
                // Check timeout period
                if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT)
                {
                    // An out-of-range timeout is written to the status log with the offending
                    // value before the request fails; the accepted range is 0 to MAX_TIMEOUT, so
                    // 11 or -1 fail here.
                    StatusLog.logError (
                            Errors.E_SUBVERB_TIMEOUT_PERIOD,
                            new Integer (timeoutPeriod),
                            getSubVerbName());
                    throw (new DSErr (DSErr.ERR_INVALID_REQUEST));
                }
                
                // Use default timeout if user set it to zero
                if (timeoutPeriod == 0)
                {
                    timeoutPeriod = DEFAULT_TIMEOUT;
                }

                outputEle = NdsDtd.createDoc("output");
                resultDoc = outputEle.getOwnerDocument();
                
                // Version 0 builds every section in a fixed order (memory, threads, runtime, OS,
                // class loading, GC), while versions 1 to 6 build just one, so the root ends up
                // with six children or one.
                switch (version)
                {
                	case 0:
                		getMemoryInfo(outputEle);
                        getThreadInfo(outputEle);
                        getRuntimeInfo(outputEle);
                        getOSInfo(outputEle);
                        getClassLoaderInfo(outputEle);
                        getGCInfo(outputEle);
                        break;
                	case 1: //for memory info
                		getMemoryInfo(outputEle);
                		break;
                	case 2: //for thread info
                		getThreadInfo(outputEle);
                		break;
                	case 3: //for JVM runtime
                		getRuntimeInfo(outputEle);
                		break;
                	case 4: //for Operating system
                		getOSInfo(outputEle);
                		break;
                	case 5: //for class loader stats
                		getClassLoaderInfo(outputEle);
                		break;
                	case 6: //for garbage collection stats
                		getGCInfo(outputEle);
                		break;
                	default:
                		break;
                }
                
                long serverEntryId = MiscDS.getLocalServerEntryId();
                
                // Register result
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The document is written as UTF-8 into memory so its exact length is known before
                // registration; flushing before toByteArray makes sure buffered writer output has
                // reached baos.
                DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
                domWriter.write();
                domWriter.flush();
                baos.close();
                byte[] documentBytes = baos.toByteArray();
                
                // registerResult keeps the whole document under the validated timeoutPeriod, and
                // the client is sent only the returned handle and the length, not the document
                // itself.
                int resultHandle = DirXMLVerbs.registerResult (
                        documentBytes, 
                        timeoutPeriod, 
                        serverEntryId, 
                        "DirXML-AccessConfigure", 
                        2);

                // Format and return the result
                baos = new ByteArrayOutputStream (8);
                // The reply is 8 bytes: the result handle followed by the document length, each
                // written as a wire int32.
                DSWire.WPutInt32 (baos, resultHandle);
                DSWire.WPutInt32 (baos, documentBytes.length);
                
                baos.close();
                
                // This event is logged only once the reply bytes are complete, so any earlier
                // failure takes the DSErr path instead.
                DirXMLVerbs.logEvent(2015, 0, clientID, null, null);
                
                return baos.toByteArray();

            }
            catch (IOException e)
            {
                // I/O errors from reading the wire or writing the document are logged with their
                // text and turned into an invalid-request DSErr, which the outer catch then also
                // logs as an event.
                StatusLog.logError (
                    Errors.E_SUBVERB_EXCEPTION,
                    getSubVerbName(),
                    Errors.getThrowableString (e));
                
                throw (new DSErr (DSErr.ERR_INVALID_REQUEST));
            }
        }
        catch (DSErr dse)
        {
            // Every DSErr is logged as an event with the client id and rethrown unchanged, whether
            // it comes from validation, from the IOException path or from the calls above.
            DirXMLVerbs.logEvent(2019, 0, clientID, null, dse);
            throw dse;
        }
    }
    
    /**
     * Appends memory_stats with heap and non_heap children; each child is filled by
     * getMemoryItems, and its four values come from a single MemoryUsage object.
     */
    private void getMemoryInfo(Element outputEle)
    {
    	MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
    	
        MemoryUsage memUsage = memBean.getHeapMemoryUsage();
        long initial = memUsage.getInit();
        long commited = memUsage.getCommitted();
        long used = memUsage.getUsed();
        // getMax returns -1 when no maximum is defined, which getMemoryWithUnit renders as
        // "-1.0000 Bytes" because the loop never runs for negative values.
        long max = memUsage.getMax();
        
        Document doc = outputEle.getOwnerDocument();
        Element memory = doc.createElementNS(null,"memory_stats");
        outputEle.appendChild(memory);
        Element heap = doc.createElementNS(null,"heap");
        memory.appendChild(heap);
        getMemoryItems(heap, doc, initial, commited, used, max);
        
        memUsage = memBean.getNonHeapMemoryUsage();
        initial = memUsage.getInit();
        commited = memUsage.getCommitted();
        used = memUsage.getUsed();
        max = memUsage.getMax();
        
        Element nonHeap = doc.createElementNS(null,"non_heap");
        memory.appendChild(nonHeap);
        getMemoryItems(nonHeap, doc, initial, commited, used, max);
        
    }
    
    /**
     * Writes four children in the order initial, comitted, used, total; the max value goes under
     * the element named total.
     */
    private void getMemoryItems(Element memEle, Document doc, long initial,
    	long commited, long used, long max) 
    {
    	Element initEle = doc.createElementNS(null, "initial");
		XdsUtil.setNodeText(initEle, getMemoryWithUnit(initial));
		memEle.appendChild(initEle);
		Element comEle = doc.createElementNS(null, "comitted");
		XdsUtil.setNodeText(comEle, getMemoryWithUnit(commited));
		memEle.appendChild(comEle);
		Element useEle = doc.createElementNS(null, "used");
		XdsUtil.setNodeText(useEle, getMemoryWithUnit(used));
		memEle.appendChild(useEle);
		Element maxEle = doc.createElementNS(null, "total");
		XdsUtil.setNodeText(maxEle, getMemoryWithUnit(max));
		memEle.appendChild(maxEle);
    }

    /**
     * Each loop pass multiplies by 10 and divides by 10240, which is one division by 1024, and
     * moves one step up MEM_UNIT. A value stays in a unit until it exceeds 10240 of it. For
     * example, 20,000,000 becomes 19531.25 (KB) and then 19.073 (MB), where the loop stops and
     * "19.073 MB" is returned.
     */
    private String getMemoryWithUnit(long value)
	{
		double dval = value;
		double threshold = 10240;
		int i = 0;
		while (dval > threshold) {
			dval *= 10;
			dval = dval / threshold;
			i++;
		}
		// %.5g keeps five significant digits, so 1536 bytes, which is below the threshold, prints
		// as "1536.0 Bytes".
		return String.format("%.5g " + MEM_UNIT[i], dval);
	}
    
    /**
     * Appends thread_stats with four counters and a thread_info list holding one thread element
     * per thread that still has information. Each thread element carries id, NAME, STATE, lock and
     * wait_time attributes, with its stack trace as text.
     */
    private void getThreadInfo(Element outputEle) {
	   	ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
	   	long daemonThreadCount = threadBean.getDaemonThreadCount();
	   	long peakThreadCount = threadBean.getPeakThreadCount();
	   	long threadCount = threadBean.getThreadCount();
	   	long totalStartedThreadCount = threadBean.getTotalStartedThreadCount();
	   	
	   	long[] threadIds = threadBean.getAllThreadIds();
	   	// Passing true twice asks the bean for locked monitors and synchronizers as well; entries
	   	// line up with threadIds by index.
	   	ThreadInfo[] threadInfo = threadBean.getThreadInfo(threadIds, true, true);
       
	   	Document doc = outputEle.getOwnerDocument();
	     
	   	Element threadEle = doc.createElementNS(null,"thread_stats");
	   	outputEle.appendChild(threadEle);
	   	Element dtcEle = doc.createElementNS(null,"daemon_count");
	   	XdsUtil.setNodeText(dtcEle, ""+daemonThreadCount);
	   	threadEle.appendChild(dtcEle);
	   	Element ctcEle = doc.createElementNS(null,"current_count");
	   	XdsUtil.setNodeText(ctcEle, ""+threadCount);
	   	threadEle.appendChild(ctcEle);
	   	Element ptcEle = doc.createElementNS(null,"peak_count");
	   	XdsUtil.setNodeText(ptcEle, ""+peakThreadCount);
	   	threadEle.appendChild(ptcEle);
	   	// The element named total_shared_count holds the count of threads started since the JVM
	   	// began.
	   	Element tstcEle = doc.createElementNS(null,"total_shared_count");
	   	XdsUtil.setNodeText(tstcEle, ""+totalStartedThreadCount);
	   	threadEle.appendChild(tstcEle);
	     
	   	Element thInfoEle = doc.createElementNS(null,"thread_info");
	   	threadEle.appendChild(thInfoEle);
	     
	   	for (int i = 0; i < threadInfo.length; i++)
	   	{
	   		// A thread that ended after its id was read has no information.
	   		if (threadInfo[i] == null)
	   			continue;
	   		Element tEle = doc.createElementNS(null,"thread");
	   		tEle.setAttributeNS(null,"id",""+threadInfo[i].getThreadId());
	   		tEle.setAttributeNS(null,"name".toUpperCase(),threadInfo[i].getThreadName());
	   		tEle.setAttributeNS(null,"state".toUpperCase(),threadInfo[i].getThreadState().toString());
	   		tEle.setAttributeNS(null,"lock",threadInfo[i].getLockName());
	   		// getWaitedTime returns -1 when thread contention monitoring is disabled, and that
	   		// shows here as "-1 ms".
	   		tEle.setAttributeNS(null,"wait_time",threadInfo[i].getWaitedTime()+ " ms");
	   		Element stkEle = doc.createElementNS(null,"stackTrace");
	   		StackTraceElement[] stackTraceEles = threadInfo[i].getStackTrace(); 
	   		// Each frame goes on its own line after a leading newline and a final newline closes
	   		// the text, so an empty stack yields a single newline.
	   		StringBuilder strBuilder = new StringBuilder();
			for (int j = 0; j < stackTraceEles.length; j++) {
				strBuilder.append("\n" + stackTraceEles[j].toString());
			}
			strBuilder.append("\n");
	   		XdsUtil.setNodeText(stkEle, strBuilder.toString());
	   		tEle.appendChild(stkEle);
	   		thInfoEle.appendChild(tEle);
	      }
    }
    
    /**
     * Appends runtime_stats with the JVM start time as Date text and the readable uptime. It also
     * adds one property element per system property, each with NAME and VALUE children.
     */
    private void getRuntimeInfo(Element outputEle)
    {
        RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
        long uptime = runtimeBean.getUptime();
        long startTime = runtimeBean.getStartTime();
        Map<String,String> sysProp = runtimeBean.getSystemProperties();
        
        Document doc = outputEle.getOwnerDocument();
        Element rtStatEle = doc.createElementNS(null,"runtime_stats");
        outputEle.appendChild(rtStatEle);
        Element startTimeEle = doc.createElementNS(null,"start_time");
        XdsUtil.setNodeText(startTimeEle, new Date(startTime).toString());
        rtStatEle.appendChild(startTimeEle);
        Element upTimeEle = doc.createElementNS(null,"upTime");
        XdsUtil.setNodeText(upTimeEle, getUptimeWithUnit(uptime));
        rtStatEle.appendChild(upTimeEle);
        Element sysPropEle = doc.createElementNS(null,"system_properties");
        rtStatEle.appendChild(sysPropEle);
        Set<String> keySet = sysProp.keySet();
        for (String key : keySet) 
        {
            Element propElement = doc.createElementNS(null,"property");
        	sysPropEle.appendChild(propElement);
        	Element nEle = doc.createElementNS(null,"name".toUpperCase());
        	XdsUtil.setNodeText(nEle, key);
        	propElement.appendChild(nEle);
        	Element vEle = doc.createElementNS(null,"value".toUpperCase());
        	XdsUtil.setNodeText(vEle, sysProp.get(key));
        	propElement.appendChild(vEle);
        }
    }

	/**
	 * Peels off days, hours, minutes and seconds in turn, keeping the remainder each time. For
	 * example, 90,061,001 ms gives "1 days 1 hours 1 minutes 1 seconds 1 milliseconds".
	 */
	private String getUptimeWithUnit(long uptime)
	{
		StringBuffer text = new StringBuffer("");
		// The comparisons are strict, so a value of exactly one unit falls to the next smaller
		// unit: 86,400,000 ms prints as "24 hours 0 milliseconds".
		if (uptime > DAY) {
			text.append(uptime / DAY).append(" days ");
			uptime %= DAY;
		}
		if (uptime > HOUR) {
			text.append(uptime / HOUR).append(" hours ");
			uptime %= HOUR;
		}
		if (uptime > MINUTE) {
			text.append(uptime / MINUTE).append(" minutes ");
			uptime %= MINUTE;
		}
		if (uptime > SECOND) {
			text.append(uptime / SECOND).append(" seconds ");
			uptime %= SECOND;
		}
		text.append(uptime + " milliseconds");
		return text.toString();
	}

	/**
	 * Appends operating_system_stats with NAME, version, arch, processors and average_load;
	 * getSystemLoadAverage is negative when the platform cannot report it, and that value is
	 * written as is.
	 */
	private void getOSInfo(Element outputEle)
	{
		OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        String name = osBean.getName();
        String version = osBean.getVersion();
        int procCount = osBean.getAvailableProcessors();
        String arch = osBean.getArch();
        double sysAvgLoad = osBean.getSystemLoadAverage();
       
        Document doc = outputEle.getOwnerDocument();
        Element osStatEle = doc.createElementNS(null,"operating_system_stats");
        outputEle.appendChild(osStatEle);
        Element nameEle = doc.createElementNS(null,"name".toUpperCase());
        XdsUtil.setNodeText(nameEle, name);
        osStatEle.appendChild(nameEle);
        Element verEle = doc.createElementNS(null,"version");
        XdsUtil.setNodeText(verEle, version);
        osStatEle.appendChild(verEle);
        Element archEle = doc.createElementNS(null,"arch");
        XdsUtil.setNodeText(archEle, arch);
        osStatEle.appendChild(archEle);
        Element procEle = doc.createElementNS(null,"processors");
        XdsUtil.setNodeText(procEle, ""+procCount);
        osStatEle.appendChild(procEle);
        Element avSLEle = doc.createElementNS(null,"average_load");
        XdsUtil.setNodeText(avSLEle, ""+sysAvgLoad);
        osStatEle.appendChild(avSLEle);
	}
	
	/**
	 * Appends classloader_stats, where loaded_class_stats holds the classes loaded right now and
	 * total_loaded_class_count counts every class loaded since the JVM started.
	 */
	private void getClassLoaderInfo(Element outputEle)
	{
		ClassLoadingMXBean classLoaderBean = ManagementFactory.getClassLoadingMXBean();

        long loadedClassCount = classLoaderBean.getLoadedClassCount();
        long totalLoadedClassCount  = classLoaderBean.getTotalLoadedClassCount();
        long unloadedClassCount =  classLoaderBean.getUnloadedClassCount();
        
        Document doc = outputEle.getOwnerDocument();
        Element clStatEle = doc.createElementNS(null,"classloader_stats");
        outputEle.appendChild(clStatEle);
        Element lccEle = doc.createElementNS(null,"loaded_class_stats");
        XdsUtil.setNodeText(lccEle, ""+loadedClassCount);
        clStatEle.appendChild(lccEle);
        Element uccEle = doc.createElementNS(null,"unloaded_class_count");
        XdsUtil.setNodeText(uccEle, ""+unloadedClassCount);
        clStatEle.appendChild(uccEle);
        Element tlccEle = doc.createElementNS(null,"total_loaded_class_count");
        XdsUtil.setNodeText(tlccEle, ""+totalLoadedClassCount);
        clStatEle.appendChild(tlccEle);

	}
	
	/**
	 * Appends garbage_collection_stats with one collector element per GC bean, each giving NAME,
	 * count and accumulated time. A count or time of -1 means the bean does not report it, and an
	 * empty bean list leaves the parent empty.
	 */
	private void getGCInfo(Element outputEle)
	{
		List<GarbageCollectorMXBean> gcBeanList = ManagementFactory.getGarbageCollectorMXBeans();
	   	
	   	Document doc = outputEle.getOwnerDocument();
	     
	   	Element gcStatEle = doc.createElementNS(null,"garbage_collection_stats");
	   	outputEle.appendChild(gcStatEle);
	      
	   	for (GarbageCollectorMXBean gcBean : gcBeanList)
	   	{
	   		String name = gcBean.getName();
	       	long collectionCount = gcBean.getCollectionCount();
	       	long collectionTime = gcBean.getCollectionTime();
	       	Element collEle = doc.createElementNS(null, "collector");
	       	gcStatEle.appendChild(collEle);
	       	Element nameEle = doc.createElementNS(null, "name".toUpperCase());
	       	XdsUtil.setNodeText(nameEle, name);
	       	collEle.appendChild(nameEle);
	       	Element ccEle = doc.createElementNS(null, "collection_count");
	       	XdsUtil.setNodeText(ccEle, ""+collectionCount);
	       	collEle.appendChild(ccEle);
	       	Element ctEle = doc.createElementNS(null, "collection_time");
	       	XdsUtil.setNodeText(ctEle, collectionTime + " ms");
	       	collEle.appendChild(ctEle);
	    }

	}

    @Override
    public String getSubVerbName ()
    {
        // This name labels the status log entries written by processSubVerb.
        return "DSVR_JVM_STATS_ACTION";
    }
    
    /**
     * Factory class for creating SubVerb handler
     *
     */
    static class Factory implements SubVerbHandlerFactory
    {

        @Override
        public SubVerbHandler newHandler ()
        {
            // Each call returns a fresh handler, so the version and timeout fields that
            // processSubVerb writes belong to that instance alone.
            return new GetJVMStatistics();
        }
    }
    
    /**
     * Builds all six sections as version 0 does, but outside the wire protocol: no timeout check,
     * no registration, and the UTF-8 bytes are printed to standard output.
     */
    public static void main(String[] args)
    {
        GetJVMStatistics jStat = new GetJVMStatistics();
        Element outputEle = NdsDtd.createDoc("output");
        Document resultDoc = outputEle.getOwnerDocument();
        
        jStat.getMemoryInfo(outputEle);
        jStat.getThreadInfo(outputEle);
        jStat.getRuntimeInfo(outputEle);
        jStat.getOSInfo(outputEle);
        jStat.getClassLoaderInfo(outputEle);
        jStat.getGCInfo(outputEle);
        
        byte[] docbytes = new XmlDocument(resultDoc).getDocumentBytes("UTF-8");
        System.out.println(new String(docbytes));
    }

}
