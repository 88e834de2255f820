/*
 * Converts one driver's associations under a container from reference form to no-reference form,
 * entry by entry, and lists each converted entry in an output document. For an entry with
 * association value v the output gains <instance src-dn="entry
 * DN"><association>v</association></instance>. The driver is marked only after the loop ends, so
 * an exception partway through leaves it unmarked. Changes already made to earlier entries are not
 * undone by this code.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.XdsUtil;

import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Moves a driver's associations in a subtree from the reference form
 * (DirXML-Associations) to the no-reference form (DirXML-AssociationsLite),
 * marks the driver as using no-reference associations, and returns the list of
 * migrated entries as a result.
 */
public class MigrateToNoRefAssoc extends AssociationUtil
{
	public MigrateToNoRefAssoc(String driverDn, String containerDn, int scope,
			int timeoutPeriod, int drvDnFlags, int contDnFlag, long entryID)
	{
		this.driverDn = driverDn;
		this.containerDn = containerDn;
		this.scope = scope;
		this.timeoutPeriod = timeoutPeriod;
		this.drvDnFlags = drvDnFlags;
		this.contDnFlag = contDnFlag;
		this.entryID = entryID;
	}

	public byte[] migrate() throws DSErr, JCException, JCEntryInfoEmptyFieldException
	{
		Element outputElement = NdsDtd.createDoc("output");
		Document doc = outputElement.getOwnerDocument();
		try
		{
			// The context is kept in the inherited field so the AssociationUtil helpers can use
			// it, and it is freed in the finally block.
			this.context = MiscDS.createLocalContext();
			long contEntryID = DirXMLVerbs.resolveDN(this.containerDn, this.contDnFlag);
			Entry[] entries = lookupRefAssocEntry(context, this.driverDn, contEntryID, this.scope);
			// A null lookup means no entries: the driver is still marked and an empty output
			// document is saved.
			if (entries != null)
			{
				for (int i = 0; i < entries.length; i++)
				{
					String value = entries[i].getAssociationValue();
					// The value is read before the removal so the same value and state can be
					// written in the new form.
					removeEntryRefAssociation(context, this.driverDn, entries[i], value, true);
					addEntryNoRefAssociation(context, this.driverDn, entries[i], value,
							entries[i].getAssociationState());
					Element instance = doc.createElementNS(null, "instance");
					instance.setAttribute("src-dn", MiscDS.getEntryDN(entries[i].getEntryID()));
					Element assoc = doc.createElementNS(null, "association");
					XdsUtil.setNodeText(assoc, value);
					instance.appendChild(assoc);
					outputElement.appendChild(instance);
				}
			}
			// The Entry is built from the driver DN and entryID, and the same entryID is passed to
			// saveResult.
			setDriverUseNoAssocRef(context, new Entry(this.driverDn, this.entryID));
			return saveResult(doc, this.timeoutPeriod, this.entryID);
		}
		finally
		{
			if (this.context != null)
				this.context.free();
		}
	}
}
