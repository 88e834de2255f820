package com.novell.nds.dirxml.engine.gcv;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Defines the properties of an Group <code>GCParent</code> in a definition tree.
 * The group leader type is supported if the leader is of type <code>BOOLEAN</code>, <code>ENUM</code> or <code>STRING</code>
 * otherwise an exception is thrown.
 */
public class GCGroup extends GCParent
{
	/** Create a new empty group.
	 *
	 * @param owner
	 * @throws GCVArgumentException The group could not be created.
	 */
    protected GCGroup(final GCDefinitions owner) throws GCVArgumentException
    {
    	super(9, owner);
    }

	/** Create a group definition from the specified XML contained in the
	 * <code>definition</code> parameter.<br>
	 * The <code>definition</code> contains common attributes handled by the
	 * GCValue.
	 *
	 * @param definition
	 * @param owner
	 * @throws GCVException The XML is not well formed or not a proper leader type.
	 */
    protected GCGroup(Element definition, final GCDefinitions owner) throws GCVException
    {
    	super(9, definition, owner);

		// A leader should have been created. Test the type.
		GCValue value = (GCValue)defsList.get(0);
		// The first definition is the leader. Its type must be 1, 5 or 7 or the XML is rejected; a
		// null first entry is accepted.
		if (value != null && value.getType() != TYPE_BOOLEAN && value.getType() != TYPE_ENUM && value.getType() != TYPE_GCV_REF)
		{
			throw new GCVXmlParseException(GCVException.ERR_INVALID_GROUP_LEADER, definition);
		}
    }

	/** Get the leader for this Group
	 *
	 * @return The leader for this group.
	 */
	public GCValue getLeader()
	{
		return (GCValue)defsList.get(0);
	}

    // Writes the group as XML after checking the leader type.
    Element toXml(Node parentNode) throws GCVException
	{
		GCValue value = getLeader();
		// The same leader rule is enforced at write time, failing with a state exception instead
		// of a parse exception.
		if (value != null && value.getType() != TYPE_BOOLEAN && value.getType() != TYPE_ENUM && value.getType() != TYPE_GCV_REF)
			throw new GCVStateException(GCVException.ERR_INVALID_GROUP_LEADER);
		return super.toXml(parentNode);
	}
}
