/*
 * Mutable record describing one resource. It holds three flags, descriptive strings, an
 * entitlement reference wrapper, approver wrappers and quorum strings for both grant and revoke,
 * owner DNs, parameters, request definitions and category keys. It serves as the payload of modify
 * requests and responses and as the element type of ResourceArray. toString renders all seventeen
 * fields in declaration order, nesting each wrapper's own text, and equals and hashCode compare or
 * hash that string, so the content of every field takes part in identity.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Resource data of the resource service.
 */
public class Resource implements Serializable {
	/**
	 * The three flags default to false when the no-argument constructor is used, since primitive
	 * booleans cannot be null.
	 */
	private boolean _Active;
	private boolean _AllowedMulty;
	private boolean _AllowOverride;
	private String _Description;
	private NrfEntitlementRefArray _EntitlementRef;
	private String _EntityKey;
	/**
	 * Grant and revoke each have their own approver wrapper and quorum string, and the two sets
	 * are independent fields.
	 */
	private ApproverArray _GrantApprovers;
	private String _GrantQuorum;
	private String _GrantRequestDef;
	private String _Name;
	private DNStringArray _Owners;
	private ResourceParameterArray _Parameters;
	private String _ProvisioningRequestDef;
	private CategoryKeyArray _ResourceCategoryKeys;
	private ApproverArray _RevokeApprovers;
	private String _RevokeQuorum;
	private String _RevokeRequestDef;

	public Resource() {
	}

	/**
	 * Takes all seventeen values in field order, with the three booleans first. The many String
	 * parameters share one type, so a misplaced argument is not caught by the compiler.
	 */
	public Resource(boolean ActiveVal, boolean AllowedMultyVal, boolean AllowOverrideVal, String DescriptionVal, NrfEntitlementRefArray EntitlementRefVal, String EntityKeyVal, ApproverArray GrantApproversVal, String GrantQuorumVal, String GrantRequestDefVal, String NameVal, DNStringArray OwnersVal, ResourceParameterArray ParametersVal, String ProvisioningRequestDefVal, CategoryKeyArray ResourceCategoryKeysVal, ApproverArray RevokeApproversVal, String RevokeQuorumVal, String RevokeRequestDefVal) {
		setActive(ActiveVal);
		setAllowedMulty(AllowedMultyVal);
		setAllowOverride(AllowOverrideVal);
		setDescription(DescriptionVal);
		setEntitlementRef(EntitlementRefVal);
		setEntityKey(EntityKeyVal);
		setGrantApprovers(GrantApproversVal);
		setGrantQuorum(GrantQuorumVal);
		setGrantRequestDef(GrantRequestDefVal);
		setName(NameVal);
		setOwners(OwnersVal);
		setParameters(ParametersVal);
		setProvisioningRequestDef(ProvisioningRequestDefVal);
		setResourceCategoryKeys(ResourceCategoryKeysVal);
		setRevokeApprovers(RevokeApproversVal);
		setRevokeQuorum(RevokeQuorumVal);
		setRevokeRequestDef(RevokeRequestDefVal);
	}

	public boolean getActive() {
		return _Active;
	}

	public void setActive(boolean ActiveVal) {
		this._Active = ActiveVal;
	}

	public boolean getAllowedMulty() {
		return _AllowedMulty;
	}

	public void setAllowedMulty(boolean AllowedMultyVal) {
		this._AllowedMulty = AllowedMultyVal;
	}

	public boolean getAllowOverride() {
		return _AllowOverride;
	}

	public void setAllowOverride(boolean AllowOverrideVal) {
		this._AllowOverride = AllowOverrideVal;
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String DescriptionVal) {
		this._Description = DescriptionVal;
	}

	public NrfEntitlementRefArray getEntitlementRef() {
		return _EntitlementRef;
	}

	public void setEntitlementRef(NrfEntitlementRefArray EntitlementRefVal) {
		this._EntitlementRef = EntitlementRefVal;
	}

	public String getEntityKey() {
		return _EntityKey;
	}

	public void setEntityKey(String EntityKeyVal) {
		this._EntityKey = EntityKeyVal;
	}

	public ApproverArray getGrantApprovers() {
		return _GrantApprovers;
	}

	public void setGrantApprovers(ApproverArray GrantApproversVal) {
		this._GrantApprovers = GrantApproversVal;
	}

	public String getGrantQuorum() {
		return _GrantQuorum;
	}

	public void setGrantQuorum(String GrantQuorumVal) {
		this._GrantQuorum = GrantQuorumVal;
	}

	public String getGrantRequestDef() {
		return _GrantRequestDef;
	}

	public void setGrantRequestDef(String GrantRequestDefVal) {
		this._GrantRequestDef = GrantRequestDefVal;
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
		// Owners are stored as the given wrapper reference, so later changes made through that
		// wrapper show up here.
		this._Owners = OwnersVal;
	}

	public ResourceParameterArray getParameters() {
		return _Parameters;
	}

	public void setParameters(ResourceParameterArray ParametersVal) {
		this._Parameters = ParametersVal;
	}

	public String getProvisioningRequestDef() {
		return _ProvisioningRequestDef;
	}

	public void setProvisioningRequestDef(String ProvisioningRequestDefVal) {
		this._ProvisioningRequestDef = ProvisioningRequestDefVal;
	}

	public CategoryKeyArray getResourceCategoryKeys() {
		return _ResourceCategoryKeys;
	}

	public void setResourceCategoryKeys(CategoryKeyArray ResourceCategoryKeysVal) {
		this._ResourceCategoryKeys = ResourceCategoryKeysVal;
	}

	public ApproverArray getRevokeApprovers() {
		return _RevokeApprovers;
	}

	public void setRevokeApprovers(ApproverArray RevokeApproversVal) {
		this._RevokeApprovers = RevokeApproversVal;
	}

	public String getRevokeQuorum() {
		return _RevokeQuorum;
	}

	public void setRevokeQuorum(String RevokeQuorumVal) {
		this._RevokeQuorum = RevokeQuorumVal;
	}

	public String getRevokeRequestDef() {
		return _RevokeRequestDef;
	}

	public void setRevokeRequestDef(String RevokeRequestDefVal) {
		this._RevokeRequestDef = RevokeRequestDefVal;
	}

	public String toString() {
		// Primitive flags print as true or false, and object fields print through their own
		// toString, with null shown as "null". The result can be long, because the entitlement
		// wrapper expands its whole array.
		return "com.novell.nds.dirxml.soap.resourcestubs.Resource={_Active=" + _Active + ",_AllowedMulty=" + _AllowedMulty + ",_AllowOverride=" + _AllowOverride + ",_Description=" + _Description + ",_EntitlementRef=" + _EntitlementRef + ",_EntityKey=" + _EntityKey + ",_GrantApprovers=" + _GrantApprovers + ",_GrantQuorum=" + _GrantQuorum + ",_GrantRequestDef=" + _GrantRequestDef + ",_Name=" + _Name + ",_Owners=" + _Owners + ",_Parameters=" + _Parameters + ",_ProvisioningRequestDef=" + _ProvisioningRequestDef + ",_ResourceCategoryKeys=" + _ResourceCategoryKeys + ",_RevokeApprovers=" + _RevokeApprovers + ",_RevokeQuorum=" + _RevokeQuorum + ",_RevokeRequestDef=" + _RevokeRequestDef + "}";
	}

	public boolean equals(Object object) {
		// For example, two resources that are equal in every field except that one has _Active
		// true and the other false render "_Active=true" and "_Active=false", and so compare
		// unequal.
		return object != null && Resource.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		// The full string is rebuilt on every call, so hashing a resource costs time in proportion
		// to its rendered size. Changing a field after the resource is put in a hash-based
		// collection changes its hash.
		return toString().hashCode();
	}
}
