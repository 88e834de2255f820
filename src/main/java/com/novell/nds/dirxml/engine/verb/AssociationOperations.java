package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *This class defines the delegation methods that get called from the
 * Association sub verb
 * 
 * getNoRefEntries() looks up all the entries under the given subtree 
 * for "no references" associations and returns a list of all 
 * entries that were found to be holding the association.
 * 
 * deleteNoRefEntries() deletes the no-ref association from the entries 
 * found. Depending on the rename type, the association is then added back
 * under the new driver DN or with the connection DN replaced.
 */
public class AssociationOperations extends AssociationUtil
{
	
	public static final int RENAME_DRIVER_DN = 0;
	public static final int RENAME_CONNECTION_DN = 1;
	public static final int RENAME_DRIVER_DN_AND_CONNECTION_DN = 2;
	public static final int NO_RENAME = -1;
	private String newDriverDn = null;
	private String newConnDn = null;
	private String oldConnDn = null;
	
    public AssociationOperations(String driverDn, String containerDn, int scope, 
    			int timeoutPeriod, int drvDnFlags, int contDnFlag, long entryID, String newDriverDn){

        this.driverDn = driverDn;
        this.containerDn = containerDn;
        this.scope = scope;
        this.timeoutPeriod = timeoutPeriod;
        this.drvDnFlags = drvDnFlags;
        this.contDnFlag = contDnFlag;
    	this.entryID = entryID; 
    	this.newDriverDn = newDriverDn;

    }
    
    public String getNewConnDn() {
		return this.newConnDn;
	}
	
	public void setNewConnDn(String newConnDn) {
		this.newConnDn = newConnDn;
	}
	
	public void setOldConnDn(String oldConnDn) {
		this.oldConnDn = oldConnDn;
	}

	/**
     * This method returns all those entries that have the specified 
     * no-ref association.
     */
    public byte[] getNoRefEntries() throws DSErr, JCException, JCEntryInfoEmptyFieldException
    {
    	
		Element outputElement = NdsDtd.createDoc("output");
		Document doc = outputElement.getOwnerDocument();
		
        try
        {        	
            this.context = MiscDS.createLocalContext();
            long contEntryID = DirXMLVerbs.resolveDN(this.containerDn, this.contDnFlag);
    			
    		Entry[] associatedEntries = lookupNoRefAssocEntry(
    						context, this.driverDn, contEntryID /*DS entry id*/, this.scope);
    		
    		if(associatedEntries != null){
    			for(int i=0; i<associatedEntries.length;i++){
	    			String assocValue = associatedEntries[i].getAssociationValue(); 
	    			        			
	    			Element instance = doc.createElementNS(null, "instance");
	    			instance.setAttribute("src-dn", 
	    					MiscDS.getEntryDN(associatedEntries[i].getEntryID()));
					Element assoc = doc.createElementNS (null, "association");
					XdsUtil.setNodeText(assoc, assocValue);
					instance.appendChild(assoc);
					outputElement.appendChild(instance);
	    		}
    		}
    		
    		// Save results in cache and return statistics information.
			return saveResult(doc, this.timeoutPeriod, this.entryID);
			
        }
        finally
        {
            // Free the local context.
            if(this.context != null)
            {
                this.context.free();
            }
        }
    	
    }

    /**
     * Deletes the no-ref associations, optionally re-adding them under
     * the new driver DN.
     */
    public byte[] deleteNoRefEntries(boolean renameDriverDn) 
    		throws DSErr, JCException, JCEntryInfoEmptyFieldException{
    	if (renameDriverDn) {
    		return deleteNoRefEntries(RENAME_DRIVER_DN);
    	} else {
    		return deleteNoRefEntries(NO_RENAME);
    	}
    }

    /**
     * Deletes the no-ref association from every entry found under the
     * container and returns those entries. Depending on the rename type:
     * 		RENAME_DRIVER_DN: the association is added back under the new driver DN
     * 		RENAME_CONNECTION_DN: the association is added back with the old
     * 			connection DN replaced by the new one; associations without '$'
     * 			are rejected
     * 		RENAME_DRIVER_DN_AND_CONNECTION_DN: both of the above;
     * 		otherwise the association is only removed.
     */
    public byte[] deleteNoRefEntries(int renameType)
    		throws DSErr, JCException, JCEntryInfoEmptyFieldException{
    	
		Element outputElement = NdsDtd.createDoc("output");
		Document doc = outputElement.getOwnerDocument();
        boolean renameDriverDN = false;
        boolean renameConnectionDN = false;
		
        switch (renameType)
        {
        case RENAME_DRIVER_DN:
            renameDriverDN = true;
            break;
        case RENAME_CONNECTION_DN:
            renameConnectionDN = true;
            break;
        case RENAME_DRIVER_DN_AND_CONNECTION_DN:
            renameDriverDN = true;
            renameConnectionDN = true;
            break;
        default:
            renameDriverDN = false;
            renameConnectionDN = false;
            break;
            
        }
        
        try
        {        	
            this.context = MiscDS.createLocalContext();
            long contEntryID = DirXMLVerbs.resolveDN(this.containerDn, this.contDnFlag);
            
    		Entry[] associatedEntries = lookupNoRefAssocEntry(
    				context, this.driverDn, contEntryID /*DS entry id*/, this.scope);
    		
    		if(associatedEntries != null){
    			for(int i=0; i<associatedEntries.length;i++){
	    			String assocValue = associatedEntries[i].getAssociationValue();
	    			 	        			
	    			int state = associatedEntries[i].getAssociationState();
        			
                	if (assocValue != null) {
                		if (renameConnectionDN && ! assocValue.contains("$")) {
                            throw new DSErr(DSErr.ERR_INVALID_REQUEST,
                            		new VRDException(9239, assocValue));
                		} 
                	}
                	removeEntryNoRefAssociation(context, this.driverDn, associatedEntries[i], assocValue, false);

                	if(renameConnectionDN){
		        		addEntryNoRefAssociation(context, renameDriverDN ? this.newDriverDn : this.driverDn, 
			        					associatedEntries[i], assocValue, this.oldConnDn, this.newConnDn, state);
	        		} else if(renameDriverDN && ! renameConnectionDN) {
		        		addEntryNoRefAssociation(context, this.newDriverDn, 
			        					associatedEntries[i], assocValue, state);
	        		}
        			
        			Element instance = doc.createElementNS(null, "instance");
	    			instance.setAttribute("src-dn", 
	    					MiscDS.getEntryDN(associatedEntries[i].getEntryID()));
					Element assoc = doc.createElementNS (null, "association");
					XdsUtil.setNodeText(assoc, assocValue);
					instance.appendChild(assoc);
					outputElement.appendChild(instance);
	    		}
    		}
    		
    		// Save results in cache and return statistics information.
			return saveResult(doc, this.timeoutPeriod, this.entryID);
			
        }
        finally
        {
            // Free the local context.
            if(this.context != null)
            {
                this.context.free();
            }
        }
    }

    

}
