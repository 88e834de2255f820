/*
 * Holds the ConfigProperty result of getConfigProperty and returns the stored reference from
 * getResult. Responses are compared by text that embeds ConfigProperty's toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getConfigProperty operation.
 */
public class GetConfigPropertyResponse implements Serializable {
	private ConfigProperty _Result;

	public GetConfigPropertyResponse() {
	}

	public GetConfigPropertyResponse(ConfigProperty ResultVal) {
		setResult(ResultVal);
	}

	public ConfigProperty getResult() {
		return _Result;
	}

	public void setResult(ConfigProperty ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		// With no result set, the text reads ...={_Result=null}.
		return "com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetConfigPropertyResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
