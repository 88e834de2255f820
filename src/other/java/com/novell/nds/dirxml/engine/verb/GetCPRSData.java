package com.novell.nds.dirxml.engine.verb;

import com.norberen.idm.cprs.exception.CPRSDataStoreException;
import com.norberen.idm.cprs.lucene.LuceneHandler;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler for DSVR_CPRS_DATA_ACTION verb
 */
public class GetCPRSData implements SubVerbHandler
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

    /**
     * Reads the version, runs the matching reader, registers the bytes it returns as a result held
     * for timeoutPeriod, and replies with an 8-byte handle and length pair.
     */
    @Override
    public byte[] processSubVerb (
        long clientID,
        int subVerb,
        PositionInputStream is,
        byte [] rawWireData,
        int maxOutSize
    ) throws DSErr
    {
        try
        {
            // The inner try turns I/O and data store failures into DSErr -641, so the outer catch
            // logs event 2022 for those as well as for errors thrown directly.
            try
            {
                byte [] resultBytes = null;
                // Get the first parameter which is always the version
                version = DSWire.WGetInt32 (is);
                if (version == 0)
                {
                    resultBytes = version0 (is);
                }
                else if (version == 1)
                {
                	resultBytes = version1 (is);
                }
                else if (version == 2)
                {
                	resultBytes = version2 (is);
                }

                // Versions other than 0, 1 and 2 arrive here with no bytes. A null from a
                // supported reader takes the same path and is reported as unsupported.
                if (resultBytes == null)
                {
                    StatusLog.logError (
                        9140,
                        getSubVerbName(),
                        "GetCPRSData results bytes version " + version + " not supported.");
                    
                    throw (new DSErr (-641));
                }
                
                // timeoutPeriod holds a checked value here only because every version reader sets
                // it from the wire before returning.
                long serverEntryId = MiscDS.getLocalServerEntryId();
                int resultHandle = DirXMLVerbs.registerResult (
                        resultBytes, 
                        timeoutPeriod, 
                        serverEntryId, 
                        "DirXML-AccessConfigure", 
                        2);

                // Format and return the result
                ByteArrayOutputStream baos = new ByteArrayOutputStream (8);
                // Reply layout: int32 result handle, then int32 byte count of the registered
                // result.
                DSWire.WPutInt32 (baos, resultHandle);
                DSWire.WPutInt32 (baos, resultBytes.length);
                
                baos.close();
                return baos.toByteArray();

            }
            catch (IOException e)
            {
                StatusLog.logError (
                    9140,
                    getSubVerbName(),
                    Errors.getThrowableString (e));
                
                throw (new DSErr (-641));
            }
            catch (CPRSDataStoreException e)
            {
                StatusLog.logError (
                    9140,
                    getSubVerbName(),
                    Errors.getThrowableString (e));
                
                throw (new DSErr (-641));
            }
        }
        catch (DSErr dse)
        {
            DirXMLVerbs.logEvent(2022, 0, clientID, null, dse);
            throw dse;
        }
    }
    
    /**
     * This method is to fetch pagination related data based on the given filter 
     * and range of records to be retrieved
     * 
     * @param is
     *            Input Stream object containing the raw wire data
     * @return byte array containing paginated entries
     */
    private byte[] version0(PositionInputStream is) throws DSErr, IOException, CPRSDataStoreException
    {
        // Fetch from the wire
    	String requestID = DSWire.WGetString(is);
        // Each string is followed by an alignment skip so that the next int32 starts on a 4-byte
        // boundary. Field order must match the sender exactly.
        DSWire.WGetAlign32(is);
        String filter = DSWire.WGetString(is);
        DSWire.WGetAlign32(is);
        int startIndex = DSWire.WGetInt32 (is);
        int size = DSWire.WGetInt32 (is);
        String sortBy = DSWire.WGetString(is);
        DSWire.WGetAlign32(is);
        String sortOrder = DSWire.WGetString(is);
        DSWire.WGetAlign32(is);
        // Accepted range is 0 to 10 inclusive, and zero becomes DEFAULT_TIMEOUT, 1.
        timeoutPeriod = DSWire.WGetInt32 (is);
        // Check timeout period
        if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT) {
            StatusLog.logError (
                    9137,
                    new Integer (timeoutPeriod),
                    getSubVerbName());
            throw (new DSErr (-641));
        }

        // Use default timeout if user set it to zero
        if (timeoutPeriod==0)
        {
            timeoutPeriod = DEFAULT_TIMEOUT;
        }
        
        Map<String, String> searchMap = new HashMap<String, String>();
        
        // Filter terms are separated by "aZbY", each as name=value
        String[] filterArray = filter.split("aZbY");
        
        for (int i = 0; i < filterArray.length; i++)
        {
        	// Only the first "=" splits, so a value may itself contain "=". Terms without "=" are
        	// dropped, and a repeated name keeps its last value. Example:
        	// "searchString=abcaZbYtype=user" gives searchString "abc" and type "user".
        	int index = filterArray[i].indexOf("=");
        	if (index != -1)
        	{
        		searchMap.put(filterArray[i].substring(0, index), filterArray[i].substring(index + 1));
        	}
        }
        
        boolean isReverseSort = false;
        // A null sortOrder, or "asc" in any case, sorts ascending. Every other value reverses the
        // order.
        if (sortOrder != null && !sortOrder.equalsIgnoreCase("asc"))
        {
        	isReverseSort = true;
        }
        
        LuceneHandler luceneHandler = new LuceneHandler(requestID, EngineTrace.staticTracer);
        luceneHandler.initSearcher();
        try
        {
            // The free-text term is passed on its own and is null when the filter has none. Only the
            // remaining pairs act as field filters.
            String searchString = searchMap.remove("searchString");
            byte[] resultBytes = luceneHandler.fetchPagedEntries(searchString, searchMap, sortBy, isReverseSort, startIndex, size); 
            return resultBytes;
        }
        finally
        {
            luceneHandler.closeAll();
        }
    }
    
    /**
     * This method is use to delete all the entries already available in cache
     * 
     * @param is
     *            Input Stream object containing the raw wire data
     */
    private byte[] version1(PositionInputStream is) throws DSErr, IOException, CPRSDataStoreException
    {
        // Fetch from the wire
    	String requestID = DSWire.WGetString(is);
        DSWire.WGetAlign32(is);
        // Wire order for this version: requestID, alignment skip, timeout.
        timeoutPeriod = DSWire.WGetInt32 (is);
      
        // Check timeout period
        if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT) {
            StatusLog.logError (
                    9137,
                    new Integer (timeoutPeriod),
                    getSubVerbName());
            throw (new DSErr (-641));
        }

        // Use default timeout if user set it to zero
        if (timeoutPeriod==0)
        {
            timeoutPeriod = DEFAULT_TIMEOUT;
        }
        
        LuceneHandler luceneHandler = new LuceneHandler(requestID, EngineTrace.staticTracer);
        luceneHandler.initWriter();
        try
        {
            byte[] resultBytes = luceneHandler.deleteAll(requestID);
            return resultBytes;
        }
        finally
        {
            luceneHandler.closeAll();
        }
    }
    
    /**
     * Deletes the index entries whose ids are given as a comma separated list
     * 
     * @param is
     *            Input Stream object containing the raw wire data
     */
    private byte[] version2(PositionInputStream is) throws DSErr, IOException, CPRSDataStoreException
    {
        // Fetch from the wire
    	String requestID = DSWire.WGetString(is);
        DSWire.WGetAlign32(is);
        // Wire order: requestID, alignment skip, comma list of ids, alignment skip, timeout.
        String UUIDSequence = DSWire.WGetString(is);
        DSWire.WGetAlign32(is);
        timeoutPeriod = DSWire.WGetInt32 (is);
      
        // Check timeout period
        if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT) {
            StatusLog.logError (
                    9137,
                    new Integer (timeoutPeriod),
                    getSubVerbName());
            throw (new DSErr (-641));
        }

        // Use default timeout if user set it to zero
        if (timeoutPeriod==0)
        {
            timeoutPeriod = DEFAULT_TIMEOUT;
        }
        
        // A plain comma split with no trimming: "a, b" yields "a" and " b", and an empty list
        // yields a single empty id.
        String[] indexIds = UUIDSequence.split(",");
        LuceneHandler luceneHandler = new LuceneHandler(requestID, EngineTrace.staticTracer);
        luceneHandler.initWriter();
        try
        {
            byte[] resultBytes = luceneHandler.deleteIndexById(requestID, indexIds);
            return resultBytes;
        }
        finally
        {
            luceneHandler.closeAll();
        }
    }

    @Override
    public String getSubVerbName ()
    {
        return "DSVR_CPRS_DATA_ACTION";
    }
    
    /*
     * Factory class for creating SubVerb handler
     *
     */
    static class Factory implements SubVerbHandlerFactory
    {

        @Override
        public SubVerbHandler newHandler ()
        {
            // Each call returns a new handler. processSubVerb writes version and timeoutPeriod
            // into instance fields.
            return new GetCPRSData();
        }
    }
}
