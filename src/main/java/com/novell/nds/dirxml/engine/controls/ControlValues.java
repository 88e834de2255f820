/*
 * Keeps one driver's ten engine control values and syncs them with the driver entry's
 * DirXML-EngineControlValues attribute, which is stored as a global configuration value document.
 * The constructor fills a fixed array from the index constants and builds name lookups over it.
 * readFromDriver then loads stored values over the built-in ones, and writeToDriver stores the
 * current set back whenever the stored set is absent, unreadable or incomplete. The getters read
 * the array by index and cast each slot to its concrete control class.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.gcv.EngineControls;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.io.JCIOException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import novell.jclient.JCContext;
import novell.jclient.JCException;

import org.w3c.dom.Document;

public class ControlValues {
	/**
	 * Each index constant picks its slot, so the order of the assignments below does not matter.
	 * Every slot below CONTROL_COUNT must be filled, or the name loop fails on a null entry.
	 */
	public ControlValues(EngineTrace tracer) {
		this.tracer = tracer;
		controlValues = new ControlValue[CONTROL_COUNT];
		controlValues[RETRY_INTERVAL] = new RetryInterval();
		controlValues[DN_VALUE_FORM] = new DNValueForm();
		controlValues[REPLICATION_WAIT] = new ReplicationWait();
		controlValues[XSLT_BROKEN_MODE] = new XSLTBrokenMode();
		controlValues[MAX_MIGRATE_COUNT] = new MaxMigrateCount();
		controlValues[SET_CREATORS_NAME] = new SetCreatorsName();
		controlValues[RENAME_VALUE_FORM] = new RenameNewNameForm();
		controlValues[USE_PENDING_ASSOC] = new UsePendingAssoc();
		controlValues[USE_PASSWORD_EVENT_VALUES] = new UsePasswordEventValues();
		controlValues[PWD_SYNC_STATUS] = new PasswordSyncStatus();
		valuesByName = new HashMap();
		nameToIndex = new HashMap();
		// Both maps are keyed by control name, so two controls with the same name would leave only
		// the later one reachable by name.
		for(int i = 0; i < controlValues.length; i++) {
			valuesByName.put(controlValues[i].getName(), controlValues[i]);
			nameToIndex.put(controlValues[i].getName(), new Integer(i));
		}
	} 

	public void readFromDriver(long driverEntryID) throws VRDException {
			JCContext context = null;
		try {
			try {
				context = MiscDS.createLocalContext();
				Entry driverEntry = new Entry(driverEntryID);
				Document defDoc = ConfigAbstraction.getAttributeXML(context,
						driverEntry, "DirXML-EngineControlValues", tracer);
				// With no stored document, the current values are written so the entry gets a full
				// set.
				if (defDoc == null)
					writeToDriver(driverEntryID);
				else {
					EngineControls controlDefs = EngineControls.constructFromDocument(defDoc);
					// examineControlDefs applies each valid stored value before it returns, so a
					// false result rewrites a set that already includes those values.
					if (!examineControlDefs(controlDefs,driverEntryID))
						writeToDriver(driverEntryID);
				}
			} catch (GCVException gcve) {
				// Unparsable or invalid stored XML is logged and then replaced by the current
				// values instead of failing the load.
				StatusLog.logWarning(Warnings.W_ECV_BAD_DEF_XML, 
					MiscDS.getEntryDN(driverEntryID), gcve.getMessage());
				writeToDriver(driverEntryID);
			} catch (VRDException vrde) {
				StatusLog.logWarning(Warnings.W_ECV_BAD_DEF_XML, 
					MiscDS.getEntryDN(driverEntryID), vrde.getMessage());
				writeToDriver(driverEntryID);
			} catch (JCIOException jcioe) {
				// The cause is cast without a check, so it must be a JCException.
				JCException jce = (JCException)jcioe.getCause();
				// A missing attribute keeps the current values and writes nothing. A missing value
				// writes the full set, and any other directory error is rethrown and then wrapped
				// by the outer catch.
				if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) {
					// No burn; it's normal
				} else if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE) {
					writeToDriver(driverEntryID);
				} else {
					throw jcioe;
				}
			}
		} catch (Throwable t) {
			throw new VRDException(t);
		} finally {
			// The context exists only if createLocalContext succeeded, so it is freed only then.
			if (context != null)
				context.free();
		}
	}
	
	public void writeToDriver(long driverEntryID) throws VRDException {
		JCContext context = null;
		try {
			if (tracer.getLevel() > 0)
				tracer.trace(UPDATING_CONTROL_VALUES, messageSource,
					MiscDS.getEntryDN(driverEntryID));
			try {
				EngineControls controlDefs = new EngineControls();
				// Values are appended in array index order, one GCV per control.
				for(int i = 0; i < controlValues.length; i++) {
					GCValue value = controlValues[i].createGCValue();
					controlDefs.appendValue(value);
				}
				Document defDoc = controlDefs.toXml();
				
				context = MiscDS.createLocalContext();
				Entry driverEntry = new Entry(driverEntryID);
				ConfigAbstraction.setAttributeXML(context, driverEntry,
						"DirXML-EngineControlValues", defDoc, tracer);
			} catch (JCIOException jcioe) {
				JCException jce = (JCException)jcioe.getCause();
				// A missing attribute on write is ignored, so the driver keeps running on its
				// current values.
				if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
					throw jcioe;
			}
		} catch (Throwable t) {
			throw new VRDException(t);
		} finally {
			if (context != null)
				context.free();
		}
	}
	
	/**
	 * Returns true only when every stored value names a known control and passes validation, and
	 * every control appears. For example, nine valid values plus one unknown name apply all nine,
	 * log one extra-definition warning and return false.
	 */
	private boolean examineControlDefs(EngineControls controlDefs,long driverEntryID) {
		boolean somethingBad = false;
		boolean[] seenTable = new boolean[controlValues.length];
		Arrays.fill(seenTable,false);
		Iterator it = controlDefs.iterator();
		while(it.hasNext()) {
			GCValue value = (GCValue)it.next();
			String name = value.getName();
			ControlValue controlValue = (ControlValue)valuesByName.get(name);
			if (controlValue == null) {
				StatusLog.logWarning(Warnings.W_ECV_EXTRA_DEF,
					new Object[] {MiscDS.getEntryDN(driverEntryID),
								name, value.getDisplayName()});
				somethingBad = true;
			} else {
				// nameToIndex maps the name to the same slot as valuesByName, so seenTable lines
				// up with controlValues.
				seenTable[((Integer)nameToIndex.get(name)).intValue()] = true;
				if (!controlValue.validateGCValue(value)) {
					StatusLog.logWarning(Warnings.W_ECV_BAD_DEF,
						new Object[] {MiscDS.getEntryDN(driverEntryID),
								name, value.getDisplayName()});
					somethingBad = true;
				} else
					controlValue.setFromGCValue(value);

			}
		}
		// One missing-definition warning is logged however many controls are absent, because the
		// loop stops at the first.
		for(int i = 0; i < seenTable.length; i++) {
			if (seenTable[i] == false) {
				StatusLog.logWarning(Warnings.W_ECV_MISSING_DEF,
					MiscDS.getEntryDN(driverEntryID));
				somethingBad = true;
				break;
			}
		}
		return !somethingBad;
	}
	
	public int getRetryInterval() {
		return controlValues[RETRY_INTERVAL].getIntValue();
	}
	
	public boolean getQualifiedDNValues() {
		// Each getter's cast must match the class the constructor put in that slot.
		return ((DNValueForm)controlValues[DN_VALUE_FORM]).getBooleanValue();
	}
	
	public int getReplicationWait() {
		return ((ReplicationWait) controlValues[REPLICATION_WAIT]).getIntValue();
	}
	
	public boolean getXSLTBrokenMode() {
		return ((XSLTBrokenMode) controlValues[XSLT_BROKEN_MODE]).getBooleanValue();
	}
	
	public int getMaxMigrateCount() {
		return ((MaxMigrateCount) controlValues[MAX_MIGRATE_COUNT]).getIntValue();
	}
	
	public boolean getSetCreatorsName() {
		return ((SetCreatorsName) controlValues[SET_CREATORS_NAME]).getBooleanValue();
	}

	public boolean getQualifiedRenameValues() {
		return ((RenameNewNameForm)controlValues[RENAME_VALUE_FORM]).getBooleanValue();
	}
	
	public boolean getUsePendingAssoc() {
		return ((UsePendingAssoc)controlValues[USE_PENDING_ASSOC]).getBooleanValue();
	}
	
	public boolean getUsePasswordEventValues() {
		return ((UsePasswordEventValues)controlValues[USE_PASSWORD_EVENT_VALUES]).getBooleanValue();
	}

	public boolean getPasswordSyncStatus() {
		return ((PasswordSyncStatus)controlValues[PWD_SYNC_STATUS]).getBooleanValue();
	}

	/**
	 * Unlike messageSource, this source reads the EngineControls bundle in the English locale.
	 */
	static LocalizedMessageSource getMessageSource() {
		return defaultMessageSource;
	}

	private static LocalizedMessageSource messageSource = 
		new LocalizedMessageSource("com.novell.nds.dirxml.engine.controls.ControlValues");

	/**
	 * These constants are the array slots. CONTROL_COUNT must stay one past the highest index, so
	 * adding a control needs a new index, a constructor assignment and a larger count.
	 */
	private final static int RETRY_INTERVAL = 0;
	private final static int DN_VALUE_FORM = 1;
	private final static int RENAME_VALUE_FORM = 2;
	private final static int REPLICATION_WAIT = 3;
	private final static int XSLT_BROKEN_MODE = 4;
	private final static int MAX_MIGRATE_COUNT = 5;
	private final static int SET_CREATORS_NAME = 6;
	private final static int USE_PENDING_ASSOC = 7;
	private final static int USE_PASSWORD_EVENT_VALUES = 8;
	private final static int PWD_SYNC_STATUS = 9;
	private final static int CONTROL_COUNT = 10;
	
	private final static String UPDATING_CONTROL_VALUES = "cvt_upd";
	
	private ControlValue[] controlValues;
	private Map valuesByName;
	private Map nameToIndex;
	private EngineTrace tracer;

	private static LocalizedMessageSource defaultMessageSource =
		new LocalizedMessageSource("com.novell.nds.dirxml.engine.gcv.EngineControls", Locale.ENGLISH);
}
