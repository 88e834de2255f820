package com.novell.nds.dirxml.driver.jdbc.util;

import java.text.ParseException;

/**
 * Represents a stored procedure in the database.
 */
public class JDBCProcedure extends JDBCStoredRoutine {

	/**
	 * The string in the signature before the procedure name.
	 */
	private static final String PREFIX = "{CALL ";

	/**
	 * The string in the signature after the procedure parameters.
	 */
	private static final String POSTFIX = ")}";



	/**
	 * Creates a new procedure object based on the supplied
	 * <code>StoredRoutine</code>.
	 * 
	 * @param routine The <code>StoredRoutine</code> upon which this procedure
	 * is based.
	 * @throws ParseException if the procedure does not have at least one
	 * parameter.
	 */
	public JDBCProcedure(JDBCStoredRoutine routine) throws ParseException {
		super(routine);
		
		// A procedure needs at least one parameter. A routine with none is rejected with error
		// offset 0, and no signature is built.
		if (noOfParams < 1)
			throw new ParseException("Malformed stored procedure signature.  Stored procedures must have at least 1 IN OUT parameter.", 0);
		else
			buildSignature();
	}


	
	/**
	 * Generates the call signature for this procedure.
	 */
	private void buildSignature() {
		StringBuffer strBuf = new StringBuffer(20);
		
		strBuf.append(PREFIX);
		strBuf.append(name);
		
		// The first placeholder opens the parameter list, so a procedure named P with 3 parameters
		// gives {CALL P(?,?,?)}.
		for (int i=1; i <= noOfParams; i++) {
			if (i == 1) {
				strBuf.append("(?");
			}
			else {
				strBuf.append(",?");
			}
		}
		
		strBuf.append(POSTFIX);
		signature = strBuf.toString();
	}

}
