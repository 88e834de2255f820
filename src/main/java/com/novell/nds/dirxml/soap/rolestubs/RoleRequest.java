/*
 * Holds the data of a role request in eleven fields: six strings, three wrapper arrays from this
 * package, a numeric level and a system-role flag. The full constructor passes every argument
 * through its setter. toString renders all eleven fields into one string, and equals and hashCode
 * are computed from it, so two requests compare equal exactly when their renderings match.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RoleRequest data of the role service.
 */
public class RoleRequest implements Serializable {
	private ApproverArray _Approvers;
	private String _Container;
	private String _Description;
	private String _Name;
	private DNStringArray _Owners;
	private String _Quorum;
	private String _RequestDef;
	private String _RevokeRequestDef;
	private CategoryKeyArray _RoleCategoryKeys;
	/**
	 * A plain long with no range check. An instance made with the no-argument constructor has
	 * level 0 and a false system-role flag until they are set.
	 */
	private long _RoleLevel;
	private boolean _SystemRole;

	public RoleRequest() {
	}

	/**
	 * Each argument goes to its setter in declaration order. Every setter only stores its value,
	 * so the order of these calls changes nothing.
	 */
	public RoleRequest(ApproverArray ApproversVal, String ContainerVal, String DescriptionVal, String NameVal, DNStringArray OwnersVal, String QuorumVal, String RequestDefVal, String RevokeRequestDefVal, CategoryKeyArray RoleCategoryKeysVal, long RoleLevelVal, boolean SystemRoleVal) {
		setApprovers(ApproversVal);
		setContainer(ContainerVal);
		setDescription(DescriptionVal);
		setName(NameVal);
		setOwners(OwnersVal);
		setQuorum(QuorumVal);
		setRequestDef(RequestDefVal);
		setRevokeRequestDef(RevokeRequestDefVal);
		setRoleCategoryKeys(RoleCategoryKeysVal);
		setRoleLevel(RoleLevelVal);
		setSystemRole(SystemRoleVal);
	}

	public ApproverArray getApprovers() {
		return _Approvers;
	}

	public void setApprovers(ApproverArray ApproversVal) {
		this._Approvers = ApproversVal;
	}

	public String getContainer() {
		return _Container;
	}

	public void setContainer(String ContainerVal) {
		this._Container = ContainerVal;
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String DescriptionVal) {
		this._Description = DescriptionVal;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String NameVal) {
		this._Name = NameVal;
	}

	public DNStringArray getOwners() {
		return _Owners;
	}

	public void setOwners(DNStringArray OwnersVal) {
		this._Owners = OwnersVal;
	}

	public String getQuorum() {
		return _Quorum;
	}

	public void setQuorum(String QuorumVal) {
		this._Quorum = QuorumVal;
	}

	public String getRequestDef() {
		return _RequestDef;
	}

	public void setRequestDef(String RequestDefVal) {
		this._RequestDef = RequestDefVal;
	}

	public String getRevokeRequestDef() {
		return _RevokeRequestDef;
	}

	public void setRevokeRequestDef(String RevokeRequestDefVal) {
		this._RevokeRequestDef = RevokeRequestDefVal;
	}

	public CategoryKeyArray getRoleCategoryKeys() {
		return _RoleCategoryKeys;
	}

	public void setRoleCategoryKeys(CategoryKeyArray RoleCategoryKeysVal) {
		this._RoleCategoryKeys = RoleCategoryKeysVal;
	}

	public long getRoleLevel() {
		return _RoleLevel;
	}

	public void setRoleLevel(long RoleLevelVal) {
		this._RoleLevel = RoleLevelVal;
	}

	public boolean getSystemRole() {
		return _SystemRole;
	}

	public void setSystemRole(boolean SystemRoleVal) {
		this._SystemRole = SystemRoleVal;
	}

	public String toString() {
		// The nested wrappers appear through their own toString, and a null field shows as null. A
		// new field must also be appended here, or equals and hashCode will ignore it.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleRequest={_Approvers=" + _Approvers + ",_Container=" + _Container + ",_Description=" + _Description + ",_Name=" + _Name + ",_Owners=" + _Owners + ",_Quorum=" + _Quorum + ",_RequestDef=" + _RequestDef + ",_RevokeRequestDef=" + _RevokeRequestDef + ",_RoleCategoryKeys=" + _RoleCategoryKeys + ",_RoleLevel=" + _RoleLevel + ",_SystemRole=" + _SystemRole + "}";
	}

	public boolean equals(Object object) {
		// The other object may be a subclass. It counts as equal if its own toString output
		// matches this one character for character.
		return object != null && RoleRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		// The hash is derived from mutable fields, so a request must not be changed while it is a
		// key in a hash-based collection.
		return toString().hashCode();
	}
}
