package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.IOException;

import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;

/**
 * This class encapsulates the Association subverb functionality:
 * migration between reference and no-reference associations and
 * operations on no-reference associations.
 */

public class AssociationSubVerb implements SubVerbHandler
{
	
    // Type of request we are processing
    private int version = -1;
	
    // Flags indicating the type of DN in the initial wire packet and count.
    private int dnFlags = -1;
    private int usrContDnFlags = -1;
    private int newDnFlags = -1;
    
    private int scope = -1;
    private int operation = -1;
    
    private int timeoutPeriod = 1;

    private long entryID;
    
    private String dsvrDN = null;
    private String usrContainer = null;
    private String newDrvDn = null;
    
    private String oldConnDn = null;
    private String newConnDn = null;
    
    /**
     * The possible values of operation are:
     * 
     * 0: Get no-ref associated User entries from the specified subtree.
     * 1: Delete the no-ref association of the User entries from the 
     * 		specified subtree which are being used by the driver with 
     * 		specified DN. 
     * 2: Migrate no-ref association so that association can be used 
     * 		by the driver with the new DN. 
     * 3: Migrate no-ref association so that association can continue 
     * 		to be used by the driver with the specified DN, with the
     * 		old connection DN replaced by the new connection DN.
     */
    public static final int ASSOC_OP_CHECK = 0;
    public static final int ASSOC_OP_REMOVE = 1;
    public static final int ASSOC_OP_REPLACE = 2;
    public static final int ASSOC_OP_CONN_DN_REPLACE = 3;


    /**
     * Instances are created through the Factory.
     */
    protected AssociationSubVerb()
    {
    }

    /**
     * This gets called when we are processing the verb. This method reads the wire
     * data and initializes the private/protected variables to their respective values.
     */
    protected void getWireData(
        long clientID, 
        PositionInputStream is) throws DSErr
    {
        try
        {

            // Grab the version of the verb. Versions 0 to 2 are supported, any other version
            // throws the appropriate error.
            this.version = DSWire.WGetInt32(is);

            if(this.version > 2)
            {
                // Return bad parms, since the client is sending illegal versions of the protocol.
                throw new DSErr(DSErr.ERR_INVALID_REQUEST);
            }

            this.scope = DSWire.WGetInt32(is);
            this.timeoutPeriod = DSWire.WGetInt32(is);
            
            // Get the flags that indicate what type of DN we have.
            this.dnFlags = DSWire.WGetInt32(is);
            
            // Grab the driver DN.
            this.dsvrDN = DSWire.WGetString(is);
            
            // Allign 32.
            DSWire.WGetAlign32(is);
            
            this.usrContDnFlags = DSWire.WGetInt32(is);
            
            // Grab the DN of the base user container
            this.usrContainer = DSWire.WGetString(is);

            if(this.version == 2)
            {
                // Align 32.
                DSWire.WGetAlign32(is);
                
    			this.operation = DSWire.WGetInt32(is);
            	if(this.operation == 2) {
            		this.newDnFlags = DSWire.WGetInt32(is);
    	
            		// Grab the new driver DN
            		this.newDrvDn = DSWire.WGetString(is);
            	} else if(this.operation == 3) {
            		// Allign 32.
                    DSWire.WGetAlign32(is);
                
            		this.oldConnDn= DSWire.WGetString(is);

            		// Allign 32.
                    DSWire.WGetAlign32(is);

                    this.newConnDn = DSWire.WGetString(is);
            	}
            }
            
            try 
            {
            	if(operation == ASSOC_OP_REPLACE){
            		// newDriverDn which will be used as driver Dn;
	                this.entryID = DirXMLVerbs.resolveDN(newDrvDn, newDnFlags);
	                this.newDrvDn = MiscDS.getEntryDN(this.entryID);
	        		XdsDN xdn = new XdsDN(this.dsvrDN, "00..+=*\\".toCharArray());
	        		// This should be short DN; try to get tree name
	        		xdn.setTreeName(MiscDS.getTreeName());
	                this.dsvrDN = xdn.getDN("00.\\+=*'".toCharArray());
            	} else if(operation == ASSOC_OP_REMOVE){
            		try {
            			this.entryID = DirXMLVerbs.resolveDN(this.dsvrDN, this.dnFlags);
               		} catch (DSErr ede) {	
    					if (ede.getCode() == DSErr.ERR_NO_SUCH_ENTRY) {
    						XdsDN xdn = new XdsDN(this.dsvrDN, "00..+=*\\".toCharArray());
    		        		// This should be short DN; try to get tree name
    		        		xdn.setTreeName(MiscDS.getTreeName());
    		                this.dsvrDN = xdn.getDN("00.\\+=*'".toCharArray());
    		                this.entryID = DirXMLVerbs.resolveDN(this.dsvrDN, this.dnFlags);
    					} else {
    						throw ede;
    					}
    				}
            		this.dsvrDN = MiscDS.getEntryDN(this.entryID);
            	} else {
	                this.entryID = DirXMLVerbs.resolveDN(this.dsvrDN, this.dnFlags);
	        		this.dsvrDN = MiscDS.getEntryDN(this.entryID);
            	}
            	
            }
            catch (DSErr derr)
            {
            	if (derr.getCode() != DSErr.ERR_NO_SUCH_ENTRY)  {
            		throw derr;
            	}
            	try {
	                this.entryID = MiscDS.getDriverSetID(MiscDS.createLocalContext());
					String dsDN = MiscDS.getEntryDN(this.entryID);
					dsDN = dsDN.toLowerCase();
					if (this.dsvrDN.toLowerCase().indexOf(dsDN) == -1) {
		                throw new DSErr(DSErr.ERR_NO_ACCESS);
					}
            	} catch (JCException ex) {
					// do nothing for this exception.
            	}
            }
            long rights = MiscDS.getAttributeRights(
            		this.entryID, 
                    clientID, 
                    "DirXML-AccessMigrate");

            // Check the access rights for the client making the request.
            if((rights & 4L) != 4L)
            {
                throw new DSErr(DSErr.ERR_NO_ACCESS);
            }

            if (DriverList.findEntry(entryID) != null) {
                StatusLog.logError(9218,getSubVerbName(),
                    DDSServ.getLocalEntryName(entryID, 0));
                throw new DSErr(9218);
            }

        }
        catch (IOException ioe)
        {
        		String msg = ioe.getLocalizedMessage();
                StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
                    getSubVerbName() + "::getWireData()", msg);
                throw new DSErr(Errors.E_SUBVERB_EXCEPTION);
        }
    }


    /**
     * @see SubVerbHandler#processSubVerb(long, int, PositionInputStream, byte[], int)
     */
    public byte[] processSubVerb( 
        long clientID, 
        int subVerb,
        PositionInputStream is,
        byte[] rawWireData,
        int maxOutSize) throws DSErr
    {
        // Grab the data associated with the wire.
        getWireData(clientID, is);

        switch(this.version)
        {
            case 0 :
                return migrateToNoRefAssoc();

            case 1 :
                return migrateToRefAssoc();

            case 2 :
                return associationOperations();     

        }

        return null;
    }

    
    private byte[] migrateToNoRefAssoc() throws DSErr {
		
    	MigrateToNoRefAssoc migrateObj = new MigrateToNoRefAssoc(
        		this.dsvrDN, this.usrContainer, this.scope, this.timeoutPeriod, 
        		this.dnFlags, this.usrContDnFlags, this.entryID);
    	
        try {
			return migrateObj.migrate();
		} catch (JCException e) {
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION, e);
		} catch (JCEntryInfoEmptyFieldException e) {
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION, e);
		}
	}

    private byte[] migrateToRefAssoc() throws DSErr {
    	
    	MigrateToRefAssoc migrateObj = new MigrateToRefAssoc(
        		this.dsvrDN, this.usrContainer, this.scope, this.timeoutPeriod, 
        		this.dnFlags, this.usrContDnFlags, this.entryID);
    	
        try {
			return migrateObj.migrate();
		} catch (JCException e) {
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION, e);
		} catch (JCEntryInfoEmptyFieldException e) {
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION, e);
		}
	}

    private byte[] associationOperations() throws DSErr {
    	
    	AssociationOperations assocObj = new AssociationOperations(
        		this.dsvrDN, this.usrContainer, this.scope, this.timeoutPeriod, 
        		this.dnFlags, this.usrContDnFlags, this.entryID, this.newDrvDn);
    	
        try {
        	switch (this.operation) {
        		case ASSOC_OP_CHECK: 
        			return assocObj.getNoRefEntries();

        		case ASSOC_OP_REMOVE: 
        			return assocObj.deleteNoRefEntries(false);

        		case ASSOC_OP_REPLACE: 
        			return assocObj.deleteNoRefEntries(true);

        		case ASSOC_OP_CONN_DN_REPLACE: 
        			assocObj.setOldConnDn(this.oldConnDn);
        			assocObj.setNewConnDn(this.newConnDn);
        			return assocObj.deleteNoRefEntries(1);
        	}
		} catch (JCException e) {
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION, e);
		} catch (JCEntryInfoEmptyFieldException e) {
            throw new DSErr(Errors.E_SUBVERB_EXCEPTION, e);
		}
		return null;
	}

	/**
     * @see SubVerbHandler#getSubVerbName()
     */
    public String getSubVerbName()
    {
        return "DSVR_ASSOCIATION_ACTION";
    }

    /**
     * Factory class which will be responsible for producing an instance
     * of a handler, whenever one is requested.
     */
    static class Factory implements SubVerbHandlerFactory
    {

        /**
         * @see SubVerbHandlerFactory#newHandler()
         */
        public SubVerbHandler newHandler()
        {
            return new AssociationSubVerb();
        }
    }
}
