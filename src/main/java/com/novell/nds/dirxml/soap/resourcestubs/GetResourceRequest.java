/*
 * Holds the containerName and resourceName arguments of getResource, in the order the interface
 * method takes them.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResource operation.
 */
public class GetResourceRequest implements Serializable {
	private String _ContainerName;
	private String _ResourceName;

	public GetResourceRequest() {
	}

	/**
	 * Sets the container first and then the resource name. The two setters are independent, so the
	 * order has no effect on the result.
	 */
	public GetResourceRequest(String ContainerNameVal, String ResourceNameVal) {
		setContainerName(ContainerNameVal);
		setResourceName(ResourceNameVal);
	}

	public String getContainerName() {
		return _ContainerName;
	}

	public void setContainerName(String ContainerNameVal) {
		this._ContainerName = ContainerNameVal;
	}

	public String getResourceName() {
		return _ResourceName;
	}

	public void setResourceName(String ResourceNameVal) {
		this._ResourceName = ResourceNameVal;
	}

	/**
	 * For example, container "C" and resource "R" print as ...={_ContainerName=C,_ResourceName=R}.
	 * Swapping the two values gives different text, and the requests are then unequal.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequest={_ContainerName=" + _ContainerName + ",_ResourceName=" + _ResourceName + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
