/*
 * Checked exception with a severity level (default 2), a type string (default "driver-general"),
 * an optional wrapped exception, a stack-trace flag, an XmlDocument and an ID for handlers to
 * read. Text added through appendMessage is kept apart from the constructor message and placed in
 * front of it by getMessage.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.XmlDocument;

public class JDBCException extends Exception {
	// types
	private static final String DEFAULT_TYPE = "driver-general";

	// levels
	private static final int DEFAULT_LEVEL  = 2;

	private int level;
	private String type;

	private Exception    throwable;
	private boolean   printStackTrace;
	private String    message;
	private XmlDocument doc;
	
	private String id;

	private void init(){
		type = DEFAULT_TYPE;
		throwable = null;
		printStackTrace = false;
		message = null;

		id = null;
		doc = null;
	}

	public JDBCException(String message){
		super(message);
		init();
		this.level = DEFAULT_LEVEL;
	}

	public JDBCException(String message, int level){
		super(message);
		init();
		this.level = level;
	}

	public void appendMessage(String append){
		// Each call prepends, e.g. "A" then "B" gives "B  A".
		if(message == null)
			message = append;
		else
		{
			// The extra 2 covers the two-space separator.
			StringBuffer temp = new StringBuffer(append.length() + message.length() + 2);
			temp.append(append);
			temp.append("  ");
			temp.append(message);
			message = temp.toString();
		}
	}

	public void setException(Exception e){
		throwable = e;
	}

	public void setPrintStackTrace(boolean u){
		printStackTrace = u;
	}

	public boolean getPrintStackTrace(){
		return printStackTrace;
	}

	public Exception getException(){
		return throwable;
	}

	public void setLevel(int level){
		this.level = level;
	}

	public int getLevel(){
		return level;
	}

	//  User configurable
	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public boolean getConnectivityRelated() {
		// True only when the type was set to "app-connection".
		return "app-connection".equals(type);
	}

	//  Appended messages come before the base message.
	public String getMessage(){
		if(message == null)
			return super.getMessage();

		// E.g. appended "B  A" and base "x" give "B  A  x".
		return message + "  " + super.getMessage();
	}

	//  What document were we working on when the error occurred?
	public void setDocument(XmlDocument doc) {
		this.doc = doc;
	}

	public XmlDocument getDocument() {
		return doc;
	}

	//  Driver IDs for ease of reference.
	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
