/*
 * Parses a DN string into an optional schema RDN, an optional table RDN and any number of field
 * RDNs, each built as a JDBCRDN with identifiers tied to the given metadata. Parsing happens once,
 * in the public constructor. Afterwards `rdns` holds every part in the order schema, table,
 * fields, while `schema`, `table` and `fields` hold each part on its own. The key classes read the
 * field RDNs to match DN values to key columns by name. `toString` and `toNormalCase` rebuild a DN
 * from the separate parts.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class encapsulates the parsing of an LDAP DN String, where the convention
 * for DN's is CN=field-name,CN=table-name,CN=schema-name, but fields can also be greater
 * than one, as in CN=field-name1+CN=field-name2+...+CN=field-namex,CN=table-name...
 *
 */
public class JDBCLDAPDN 
{
	/**
	 * Keeps instances from being made without a DN to parse.
	 */
	private JDBCLDAPDN() { }

	/**
	 * Accepts a String containing an LDAP DN and parses it into its schema, table
	 * and field RDN's.
	 *
	 */
	public JDBCLDAPDN(String aDN, JDBCMetaData aMetaData) throws JDBCException
	{
		this.metaData = aMetaData;
		this.literal = aDN;
		this.dn = null;
		this.schema = null;
		this.table = null;
		this.fields = new ArrayList(2);
		this.rdns = new ArrayList(4);

		// A parse failure becomes a JDBCException carrying the parser's message, before any RDN is
		// built.
		JDBCDNParser parser = new JDBCDNParser(aDN);
		if(parser.parseError())
		{
			throw new JDBCException(parser.getErrorMessage());
		}

		String s = parser.getSchemaName();
		// An empty schema name means the DN had none, so `schema` stays null and `hasSchemaRDN`
		// returns false.
		if(s.compareTo("") != 0)
		{
			JDBCIdentifier id = new JDBCIdentifier(s, this.metaData);
			// The RDN's attribute name is the metadata's schema keyword, just as the table RDN
			// below uses the table keyword.
			this.schema = new JDBCRDN(this.metaData.getSchemaKeyword(), id);
			this.rdns.add(this.schema);
		}

		s = parser.getTableName();
		if(s.compareTo("") != 0)
		{
			JDBCIdentifier id = new JDBCIdentifier(s, this.metaData);
			this.table = new JDBCRDN(this.metaData.getTableKeyword(), id);
			this.rdns.add(this.table);
		}

		// Field RDNs follow HashMap key order, so their order need not match the DN text; JDBCKey
		// looks columns up by name, so it does not rely on that order.
		HashMap fields = parser.getFields();
		for (Iterator i = fields.keySet().iterator(); i.hasNext();)
		{
			String fieldName = (String) i.next();
			String fieldValue = (String) fields.get(fieldName);

			JDBCIdentifier attrIdentifier = new JDBCIdentifier(fieldName, this.metaData);
			JDBCRDN newRDN = new JDBCRDN(attrIdentifier, fieldValue);
			this.fields.add(newRDN);
			this.rdns.add(newRDN);
		}
	}
	public boolean hasSchemaRDN()
	{
		return this.schema != null;
	}

	public boolean hasTableRDN()
	{
		return this.table != null;
	}

	public boolean hasFieldRDNs()
	{
		return ! this.fields.isEmpty();
	}

	public boolean hasMultipleFieldRDNs()
	{
		return this.fields.size() > 1;
	}

	public JDBCRDN getRDNAtIndex(int i)
	{
		try
		{
			// The index runs over schema, table, then fields. For example, with a schema, a table
			// and two fields, index 2 is the first field and index 4 returns null rather than
			// throwing.
			return (JDBCRDN) this.rdns.get(i);
		}
		catch(IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public JDBCRDN getFieldRDNAtIndex(int i)
	{
		try
		{
			return (JDBCRDN) this.fields.get(i);
		}
		catch(IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public JDBCIdentifier getTableName()
	{
		if(this.table == null)
		{
			return null;
		}
		else
		{
			return this.table.getIdentifierValue();
		}
	}

	public int getNoOfFieldRDNs()
	{
		return this.fields.size();
	}

	public JDBCRDN getTableRDN()
	{
		return this.table;
	}

	/**
	 * Only `table` is replaced; `rdns` is not touched, so `size` and `getRDNAtIndex` still show
	 * the parsed parts while `toString` shows the new one.
	 */
	void setTableRDN(JDBCRDN aTableRDN)
	{
		this.table = aTableRDN;
	}

	public JDBCIdentifier getSchemaName()
	{
		if(this.schema == null)
		{
			return null;
		}
		else
		{
			return this.schema.getIdentifierValue();
		}
	}

	public JDBCRDN getSchemaRDN()
	{
		return this.schema;
	}

	void setSchemaRDN(JDBCRDN aSchemaRDN)
	{
		this.schema = aSchemaRDN;
	}

	public List getFieldRDNs()
	{
		return this.fields;
	}

	void setFieldRDNs(ArrayList aFieldsArray)
	{
		this.fields = aFieldsArray;
	}

	JDBCMetaData getMetaData()
	{
		return this.metaData;
	}

	public String toString()
	{
		// The literal's length only sets the starting capacity.
		StringBuffer aBuff = new StringBuffer(this.literal.length());
		boolean first = true;
		ListIterator iter = this.fields.listIterator();
		while(iter.hasNext())
		{
			if(first == true)
			{
				first = false;
			}
			else
			{
				aBuff.append('+');
			}
			aBuff.append(((JDBCRDN)iter.next()).toString());
		}
		if(this.table != null)
		{
			// Output order is the fields joined by '+', then ',' and the table RDN, then ',' and
			// the schema RDN.
			aBuff.append(',' + this.table.toString());
		}
		if(this.schema != null)
		{
			aBuff.append(',' + this.schema.toString());
		}
		return aBuff.toString();
	}

	String toNormalCase()
	{
		StringBuffer aBuff = new StringBuffer(this.literal.length());
		boolean first = true;
		ListIterator iter = this.fields.listIterator();
		while(iter.hasNext())
		{
			if(first == true)
			{
				first = false;
			}
			else
			{
				aBuff.append('+');
			}
			// Same layout as `toString`, but each RDN is written in its `toNormalCase` form.
			aBuff.append(((JDBCRDN)iter.next()).toNormalCase());
		}
		if(this.table != null)
		{
			aBuff.append(',' + this.table.toNormalCase());
		}
		if(this.schema != null)
		{
			aBuff.append(',' + this.schema.toNormalCase());
		}
		return aBuff.toString();
	}

	public int size()
	{
		// Counts schema, table and field RDNs together, unlike `getNoOfFieldRDNs`.
		return this.rdns.size();
	}

	public String toLiteralString()
	{
		return this.literal;
	}

	public boolean isComplete()
	{
		return this.hasSchemaRDN() && this.hasTableRDN() && this.hasFieldRDNs();
	}

	protected ArrayList rdns;

	protected JDBCRDN schema;

	protected JDBCRDN table;

	protected ArrayList fields;

	protected String dn;

	protected String literal;

	protected JDBCMetaData metaData;
}
