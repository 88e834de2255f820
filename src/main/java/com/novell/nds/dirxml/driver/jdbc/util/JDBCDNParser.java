/*
 * Parses the DN as soon as the object is constructed and records failures instead of throwing
 * them. A null DN, a JDBCException from parse, or an IOException each set the error flag and
 * message, which callers read through parseError and getErrorMessage. For a null DN, fields stays
 * null, so getValue and getSlashEscapedValue must not be called in that case.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.io.IOException;
import java.util.HashMap;

/**
	JDBCDNParser is a utility for parsing LDAP DNs into a schema name,
	a table name and key/value fields.
	
	Field values are returned by getValue(...); getSlashEscapedValue(...)
	returns them with slashes escaped.
	
	It is essentially usage of the DNTokenizer with schema, table and
	key=value extractions baked in.
**/
public class JDBCDNParser
	{
	protected String dn;
	protected String tableName;
	protected String schemaName;
	protected HashMap fields;
	protected boolean error;
	protected String errorMessage;
	
	public JDBCDNParser (String dn)
		{		
		schemaName = "";
		tableName = "";;
		this.dn = dn;

		if (dn == null)
			{
			error = true;
			errorMessage = "Null DN.";
			fields = null;		
			}
		else
			{
			error = false;
			errorMessage = "";
			fields = new HashMap ();
			
			try { parse (); }
			
			catch (JDBCException e)
				{
				error = true;
				errorMessage = "Malformed DN '" + this.dn + "'.  " + e.getMessage ();
				}
				
			catch (IOException e)
				{ error = true; errorMessage = e.toString(); }
			}
		}
		
	public boolean parseError ()
		{ return error; }
		
	public String getErrorMessage ()
		{ return errorMessage; }
	
	private void parse () throws JDBCException, IOException
		{
		DNTokenizer tokenizer = new DNTokenizer (dn);
		String field;
			
		field = tokenizer.left();
		
		while (field != null)
			{
			String value = tokenizer.right();
			
			// Keywords match case-insensitively, but other field names are stored with their exact
			// case. For the pairs (schema,hr), (table,emp), (id,5), the result is schema "hr",
			// table "emp" and fields {id=5}.
			if (field.equalsIgnoreCase (JDBCConstants.LDAP_DN_KEYWORD_SCHEMA))
				{
				// A duplicate is detected by the name still being empty, so a second schema pair
				// throws unless the first one had an empty value. Repeated non-keyword fields are
				// not checked: the later value overwrites the earlier one.
				if (schemaName.compareTo ("") == 0)
					schemaName = value;
				else
					throw new JDBCException ("Multiple schema RDNs.");
				}
			else if (field.equalsIgnoreCase (JDBCConstants.LDAP_DN_KEYWORD_TABLE))
				{
				if (tableName.compareTo ("") == 0)
					tableName = value;
				else
					throw new JDBCException ("Multiple table RDNs.");
				}
			else
				fields.put (field, value);
			
			field = tokenizer.left();
			}
		}
		
	HashMap getFields ()
		{
		return fields;
		}
		
	public String getSlashEscapedValue (String key)
		{
		String value = (String)fields.get (key);
		
		// A missing key returns an empty string rather than null.
		if (value == null)
			return "";
		else
			return JDBCLib.SlashEscape (value);
		}
		
	public String getValue (String key)
		{
		String value = (String)fields.get (key);
		
		if (value == null)
			return "";
		else
			return value;
		}
	
	public String getTableName ()
		{ return tableName; }
		
	public String getSchemaName ()
		{ return schemaName; }
	}
