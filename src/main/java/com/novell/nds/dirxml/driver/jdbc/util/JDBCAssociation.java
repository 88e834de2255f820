package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class JDBCAssociation {

	/**
	 * Builds one naming RDN from the normalized column name and the key's association value, e.g.
	 * column "id" with value 7 gives "id=7".
	 */
	private static String MakeRDN(JDBCField key) {
		return key.getColumnName().toNormalCase() + '=' + key.getAssociationValue();
	}
	
	private String association;	//	The entire association attribute value
	private String suffix;  //  The "table=<name>[,schema=<qualifier>]" suffix of the association
	private JDBCMetaData metaData;  //  The related meta-data
	private JDBCParentTable parentTable;    //  The related parent table
	private LinkedList keys; //  A native association in the form of JDBCFields

	//	Use The Meta-Data to Parse an Association to JDBCFields
	public JDBCAssociation(JDBCLDAPDN associationRef) throws JDBCException {
		this.metaData = associationRef.getMetaData();
		keys = new LinkedList();
		validate(associationRef);
		// Sort by column position so the association string is the same whatever order the RDNs
		// were given in.
		Collections.sort(keys,JDBCConstants.POSITION_COMPARATOR);
		generateSuffix(associationRef.getSchemaName(),associationRef.getTableName());
		generateAssociation();
	}
	
	private void validate(JDBCLDAPDN associationRef) throws JDBCException {
		try {
			//  Make sure this is a parent table association
			if (associationRef.getTableRDN() == null) {
				throw new JDBCException("Missing table RDN.");
			}
			
			//  Get the key values and names
			List fieldRDNs = associationRef.getFieldRDNs();
			if (fieldRDNs == null) {
				throw new JDBCException("Missing naming RDN(s).");
			}
			
			//  Get the table metaData
			parentTable = metaData.getParentTable(associationRef.getTableName());
			if (parentTable == null) {
				throw new JDBCException("Table '" + associationRef.getTableName() + "' is undefined or not a parent table.");
			}

			// The number of RDNs must equal the number of primary-key columns, and each RDN must
			// name one of those columns.
			if (fieldRDNs.size() != parentTable.getPrimaryKey().size()) {
				throw new JDBCException("Should have '" + parentTable.getPrimaryKey().size() + "' key(s).");
			}
				
			for (ListIterator iter = fieldRDNs.listIterator(); iter.hasNext(); ) {
				validateNamingRDN((JDBCRDN)iter.next(),parentTable);
			}
		}

		catch (JDBCException e) {
			e.appendMessage("Invalid association.");
			throw e;
        }
	}
	
	public JDBCParentTable getParentTable() {
		return parentTable;
	}

	private void validateNamingRDN(JDBCRDN namingRDN, JDBCParentTable parentTable) throws JDBCException {
		//  Make sure the key appears in the table meta-data
		JDBCColumn keyColumn = parentTable.getPrimaryKey().getColumn(namingRDN.getName());
		if (keyColumn == null) {
			throw new JDBCException("JDBCColumn '" + namingRDN.getName() + "' is undefined.");
		}
		//  Add the key to the list of keys
		keys.add(new JDBCField(keyColumn,namingRDN.getLiteralValue()));
	}

	//	Use TableName and List of fields; the keys are not validated
	public JDBCAssociation(JDBCParentTable table, LinkedList key) throws JDBCException {
		parentTable = table;
		keys = key;
		metaData = table.getMetaData();
		Collections.sort(keys,JDBCConstants.POSITION_COMPARATOR);
		generateSuffix(table.getName().getQualifier(),table.getName());
		generateAssociation();
	}
	
	public LinkedList getKeys() {
		return keys;
	}
	
	public JDBCField getKey(JDBCIdentifier name) {
		JDBCField key = null;
		ListIterator keysIterator = keys.listIterator();
		while (keysIterator.hasNext()) {
			key = (JDBCField)keysIterator.next();
			if (key.hasName(name)) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * The suffix follows the keys in the association, e.g. table "emp" in schema "hr" gives
	 * "table=emp,schema=hr".
	 */
	private void generateSuffix(JDBCIdentifier schemaName, JDBCIdentifier tableName) {
		if (schemaName == null) {
			suffix = "table" + '=' + tableName.toNormalCase();
		}
		else {
			suffix = "table" + '=' + tableName.toNormalCase() + ',' +
					"schema" + '=' + schemaName.toNormalCase();
		}
	}
	
	/**
	 * The given list is sorted in place and kept, so later changes by the caller also change this
	 * association's keys.
	 */
	public void setKeys(LinkedList keys) {
		this.keys = keys;
		Collections.sort(this.keys,JDBCConstants.POSITION_COMPARATOR);
		generateAssociation();
	}
	
	//	Remap keys using the map supplied by the caller
	public void setKeys(HashMap keyMap) {
		LinkedList key2s = new LinkedList();
		ListIterator keysIterator = keys.listIterator();
		while (keysIterator.hasNext()) {
			JDBCField key = (JDBCField)keysIterator.next();
			JDBCField key2 = (JDBCField)keyMap.get(key.getName());
			if (key2 == null) {
				key2s.add(key);
			}
			else {
				key2s.add(key2);
			}
		}
		keys = key2s;
		generateAssociation();
	}

	/**
	 * The key list must not be empty, since the first next() has no hasNext() check. For example,
	 * keys a=1 and b=2 on table t give "a=1+b=2,table=t".
	 */
	private void generateAssociation() {
		ListIterator keysIterator = keys.listIterator();
		JDBCField key = (JDBCField)keysIterator.next();
		//	Generate the rdns
		//	Generate the first rdn
		association = MakeRDN(key);
		//	Generate subsequent rdns, if any
		while (keysIterator.hasNext()) {
			key = (JDBCField)keysIterator.next();
			association = association + '+' + MakeRDN(key);
		}
		//	Finally add the suffix
		association = association + ',' + suffix;
	}

	//	Return the Association value
	public String toString() {
		return association;
	}

}
