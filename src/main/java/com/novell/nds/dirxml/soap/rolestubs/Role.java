/*
 * Holds the state of one role as a serializable value object: seventeen fields, each with a getter
 * and a setter, of the kind IRemoteRole.getRole returns. An object is built either empty with the
 * no-argument constructor and then filled through setters, or in one step with the full
 * constructor, which routes every argument through its setter. Setters store references as given,
 * so objects passed in stay shared with the caller. toString, equals and hashCode all read the
 * same fields, and hashCode is computed from the toString text, so all three must change together
 * when a field is added.
 */
package com.novell.nds.dirxml.soap.rolestubs;

public class Role implements java.io.Serializable
{

    /**
     * <br><h2>Summary</h2><b> Default Constructor: Class Role</b>
     */
    public Role()
    {
        // Leaves every reference field null and SystemRole false, the Java defaults, until setters
        // fill them in.
        super();
    } // end of Role()

    //****************************************************************
    //***********************Constructors*****************************
    //****************************************************************
    public Role(ApproverArray Approvers, DNStringArray AssociatedRoles, DNStringArray ChildRoles, String Description, EntitlementArray EntitlementRef, String EntityKey, DNStringArray ImplicitContainers, DNStringArray ImplicitGroups, String Name, DNStringArray Owners, DNStringArray ParentRoles, String Quorum, String RequestDef, RoleAssignmentArray RoleAssignments, CategoryKeyArray RoleCategoryKeys, RoleLevel RoleLevel, boolean SystemRole)
    {
        // Arguments go through the setters rather than straight into the fields, so any logic
        // later added to a setter also applies here; the order of calls does not matter because
        // each setter touches only its own field.
        super();

        setApprovers(Approvers);
        setAssociatedRoles(AssociatedRoles);
        setChildRoles(ChildRoles);
        setDescription(Description);
        setEntitlementRef(EntitlementRef);
        setEntityKey(EntityKey);
        setImplicitContainers(ImplicitContainers);
        setImplicitGroups(ImplicitGroups);
        setName(Name);
        setOwners(Owners);
        setParentRoles(ParentRoles);
        setQuorum(Quorum);
        setRequestDef(RequestDef);
        setRoleAssignments(RoleAssignments);
        setRoleCategoryKeys(RoleCategoryKeys);
        setRoleLevel(RoleLevel);
        // SystemRole is a primitive, so unlike the other arguments it can never be null here.
        setSystemRole(SystemRole);
    } // end of Role(ApproverArray, DNStringArray, DNStringArray, String, EntitlementArray, String, DNStringArray, DNStringArray, String, DNStringArray, DNStringArray, String, String, RoleAssignmentArray, CategoryKeyArray, RoleLevel, boolean)


    //****************************************************************
    //*****************Data and Data Methods**************************
    //****************************************************************
    private ApproverArray _Approvers;

    /**
     * Returns the stored reference itself, not a copy; every getter in this class works the same
     * way.
     */
    public ApproverArray getApprovers()
    {
        return _Approvers;
    } // end of getApprovers()

    /**
     * Accepts null; equals treats a null field as matching only another null, and toString prints
     * it as null.
     */
    public void setApprovers(ApproverArray ApproversVal)
    {
        _Approvers = ApproversVal;
    } //setApprovers()

    //****************************************************************
    private DNStringArray _AssociatedRoles;

    public DNStringArray getAssociatedRoles()
    {
        return _AssociatedRoles;
    } // end of getAssociatedRoles()

    public void setAssociatedRoles(DNStringArray AssociatedRolesVal)
    {
        _AssociatedRoles = AssociatedRolesVal;
    } //setAssociatedRoles()

    //****************************************************************
    private DNStringArray _ChildRoles;

    public DNStringArray getChildRoles()
    {
        return _ChildRoles;
    } // end of getChildRoles()

    public void setChildRoles(DNStringArray ChildRolesVal)
    {
        _ChildRoles = ChildRolesVal;
    } //setChildRoles()

    //****************************************************************
    private String _Description;

    public String getDescription()
    {
        return _Description;
    } // end of getDescription()

    public void setDescription(String DescriptionVal)
    {
        _Description = DescriptionVal;
    } //setDescription()

    //****************************************************************
    private EntitlementArray _EntitlementRef;

    public EntitlementArray getEntitlementRef()
    {
        return _EntitlementRef;
    } // end of getEntitlementRef()

    public void setEntitlementRef(EntitlementArray EntitlementRefVal)
    {
        _EntitlementRef = EntitlementRefVal;
    } //setEntitlementRef()

    //****************************************************************
    private String _EntityKey;

    public String getEntityKey()
    {
        return _EntityKey;
    } // end of getEntityKey()

    public void setEntityKey(String EntityKeyVal)
    {
        _EntityKey = EntityKeyVal;
    } //setEntityKey()

    //****************************************************************
    private DNStringArray _ImplicitContainers;

    public DNStringArray getImplicitContainers()
    {
        return _ImplicitContainers;
    } // end of getImplicitContainers()

    public void setImplicitContainers(DNStringArray ImplicitContainersVal)
    {
        _ImplicitContainers = ImplicitContainersVal;
    } //setImplicitContainers()

    //****************************************************************
    private DNStringArray _ImplicitGroups;

    public DNStringArray getImplicitGroups()
    {
        return _ImplicitGroups;
    } // end of getImplicitGroups()

    public void setImplicitGroups(DNStringArray ImplicitGroupsVal)
    {
        _ImplicitGroups = ImplicitGroupsVal;
    } //setImplicitGroups()

    //****************************************************************
    private String _Name;

    public String getName()
    {
        return _Name;
    } // end of getName()

    public void setName(String NameVal)
    {
        _Name = NameVal;
    } //setName()

    //****************************************************************
    private DNStringArray _Owners;

    public DNStringArray getOwners()
    {
        return _Owners;
    } // end of getOwners()

    public void setOwners(DNStringArray OwnersVal)
    {
        _Owners = OwnersVal;
    } //setOwners()

    //****************************************************************
    private DNStringArray _ParentRoles;

    public DNStringArray getParentRoles()
    {
        return _ParentRoles;
    } // end of getParentRoles()

    public void setParentRoles(DNStringArray ParentRolesVal)
    {
        _ParentRoles = ParentRolesVal;
    } //setParentRoles()

    //****************************************************************
    private String _Quorum;

    public String getQuorum()
    {
        return _Quorum;
    } // end of getQuorum()

    public void setQuorum(String QuorumVal)
    {
        _Quorum = QuorumVal;
    } //setQuorum()

    //****************************************************************
    private String _RequestDef;

    public String getRequestDef()
    {
        return _RequestDef;
    } // end of getRequestDef()

    public void setRequestDef(String RequestDefVal)
    {
        _RequestDef = RequestDefVal;
    } //setRequestDef()

    //****************************************************************
    private RoleAssignmentArray _RoleAssignments;

    public RoleAssignmentArray getRoleAssignments()
    {
        return _RoleAssignments;
    } // end of getRoleAssignments()

    public void setRoleAssignments(RoleAssignmentArray RoleAssignmentsVal)
    {
        _RoleAssignments = RoleAssignmentsVal;
    } //setRoleAssignments()

    //****************************************************************
    private CategoryKeyArray _RoleCategoryKeys;

    public CategoryKeyArray getRoleCategoryKeys()
    {
        return _RoleCategoryKeys;
    } // end of getRoleCategoryKeys()

    public void setRoleCategoryKeys(CategoryKeyArray RoleCategoryKeysVal)
    {
        _RoleCategoryKeys = RoleCategoryKeysVal;
    } //setRoleCategoryKeys()

    //****************************************************************
    private RoleLevel _RoleLevel;

    public RoleLevel getRoleLevel()
    {
        return _RoleLevel;
    } // end of getRoleLevel()

    public void setRoleLevel(RoleLevel RoleLevelVal)
    {
        _RoleLevel = RoleLevelVal;
    } //setRoleLevel()

    //****************************************************************
    private boolean _SystemRole;

    /**
     * getSystemRole and isSystemRole both read the same field, so either naming convention for a
     * boolean property finds it.
     */
    public boolean getSystemRole()
    {
        return _SystemRole;
    } // end of getSystemRole()

    public boolean isSystemRole()
    {
        return _SystemRole;
    } // end of isSystemRole()

    public void setSystemRole(boolean SystemRoleVal)
    {
        _SystemRole = SystemRoleVal;
    } //setSystemRole()

    //****************************************************************
    //*************************Base Methods***************************
    //****************************************************************
    public String toString()
    {
        // Builds a fixed text form: the class name, then each field as _Name=value in declaration
        // order, separated by commas and wrapped in braces. StringBuffer.append prints a null
        // reference as null and the boolean as true or false, so a Role made with the no-argument
        // constructor ends with _RoleLevel=null,_SystemRole=false}.
        StringBuffer buff = new StringBuffer();

        buff.append("com.novell.nds.dirxml.soap.rolestubs.Role={");
        buff.append("_Approvers=");
        // Nested objects are printed through their own toString, and that text in turn feeds
        // hashCode.
        buff.append(_Approvers);
        buff.append(",");
        buff.append("_AssociatedRoles=");
        buff.append(_AssociatedRoles);
        buff.append(",");
        buff.append("_ChildRoles=");
        buff.append(_ChildRoles);
        buff.append(",");
        buff.append("_Description=");
        buff.append(_Description);
        buff.append(",");
        buff.append("_EntitlementRef=");
        buff.append(_EntitlementRef);
        buff.append(",");
        buff.append("_EntityKey=");
        buff.append(_EntityKey);
        buff.append(",");
        buff.append("_ImplicitContainers=");
        buff.append(_ImplicitContainers);
        buff.append(",");
        buff.append("_ImplicitGroups=");
        buff.append(_ImplicitGroups);
        buff.append(",");
        buff.append("_Name=");
        buff.append(_Name);
        buff.append(",");
        buff.append("_Owners=");
        buff.append(_Owners);
        buff.append(",");
        buff.append("_ParentRoles=");
        buff.append(_ParentRoles);
        buff.append(",");
        buff.append("_Quorum=");
        buff.append(_Quorum);
        buff.append(",");
        buff.append("_RequestDef=");
        buff.append(_RequestDef);
        buff.append(",");
        buff.append("_RoleAssignments=");
        buff.append(_RoleAssignments);
        buff.append(",");
        buff.append("_RoleCategoryKeys=");
        buff.append(_RoleCategoryKeys);
        buff.append(",");
        buff.append("_RoleLevel=");
        buff.append(_RoleLevel);
        buff.append(",");
        buff.append("_SystemRole=");
        buff.append(_SystemRole);
        buff.append("}");

        return buff.toString();
    } //toString()

    public boolean equals(Object obj)
    {
        // A null argument is rejected first so that obj.getClass() below cannot throw.
        if (obj == null)
        {
            return false;
        } // end if

        // Passes when obj is a Role or any subclass of Role; any other type is unequal.
        if (!(Role.class.isAssignableFrom(obj.getClass())))
        {
            return false;
        } // end if

        // The cast cannot fail because the check above confirmed that obj's class is Role or a
        // subclass.
        Role cmp = (Role)obj;

        // Each reference field follows the same null-safe pattern: both null counts as a match,
        // null on one side only is a mismatch, otherwise the field's own equals decides. The
        // method returns false at the first field that differs, so later fields are not examined.
        if (_Approvers == null)
        {
            if (cmp._Approvers != null)
            {
                return false;
            } // end if
        }
        else
        {
            // Delegates to ApproverArray.equals, so whether two arrays with the same entries match
            // depends on how that class defines equals.
            if (!_Approvers.equals(cmp._Approvers))
            {
                return false;
            } // end if
        } // end if

        if (_AssociatedRoles == null)
        {
            if (cmp._AssociatedRoles != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_AssociatedRoles.equals(cmp._AssociatedRoles))
            {
                return false;
            } // end if
        } // end if

        if (_ChildRoles == null)
        {
            if (cmp._ChildRoles != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_ChildRoles.equals(cmp._ChildRoles))
            {
                return false;
            } // end if
        } // end if

        if (_Description == null)
        {
            if (cmp._Description != null)
            {
                return false;
            } // end if
        }
        else
        {
            // String fields such as Description compare by exact content, so a difference in case
            // or whitespace makes two Roles unequal.
            if (!_Description.equals(cmp._Description))
            {
                return false;
            } // end if
        } // end if

        if (_EntitlementRef == null)
        {
            if (cmp._EntitlementRef != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_EntitlementRef.equals(cmp._EntitlementRef))
            {
                return false;
            } // end if
        } // end if

        if (_EntityKey == null)
        {
            if (cmp._EntityKey != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_EntityKey.equals(cmp._EntityKey))
            {
                return false;
            } // end if
        } // end if

        if (_ImplicitContainers == null)
        {
            if (cmp._ImplicitContainers != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_ImplicitContainers.equals(cmp._ImplicitContainers))
            {
                return false;
            } // end if
        } // end if

        if (_ImplicitGroups == null)
        {
            if (cmp._ImplicitGroups != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_ImplicitGroups.equals(cmp._ImplicitGroups))
            {
                return false;
            } // end if
        } // end if

        if (_Name == null)
        {
            if (cmp._Name != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_Name.equals(cmp._Name))
            {
                return false;
            } // end if
        } // end if

        if (_Owners == null)
        {
            if (cmp._Owners != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_Owners.equals(cmp._Owners))
            {
                return false;
            } // end if
        } // end if

        if (_ParentRoles == null)
        {
            if (cmp._ParentRoles != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_ParentRoles.equals(cmp._ParentRoles))
            {
                return false;
            } // end if
        } // end if

        if (_Quorum == null)
        {
            if (cmp._Quorum != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_Quorum.equals(cmp._Quorum))
            {
                return false;
            } // end if
        } // end if

        if (_RequestDef == null)
        {
            if (cmp._RequestDef != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_RequestDef.equals(cmp._RequestDef))
            {
                return false;
            } // end if
        } // end if

        if (_RoleAssignments == null)
        {
            if (cmp._RoleAssignments != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_RoleAssignments.equals(cmp._RoleAssignments))
            {
                return false;
            } // end if
        } // end if

        if (_RoleCategoryKeys == null)
        {
            if (cmp._RoleCategoryKeys != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_RoleCategoryKeys.equals(cmp._RoleCategoryKeys))
            {
                return false;
            } // end if
        } // end if

        if (_RoleLevel == null)
        {
            if (cmp._RoleLevel != null)
            {
                return false;
            } // end if
        }
        else
        {
            // RoleLevel is compared through its own equals, like the array and key fields above.
            if (!_RoleLevel.equals(cmp._RoleLevel))
            {
                return false;
            } // end if
        } // end if

        // The one primitive field is compared with != because a boolean has no equals method.
        if (_SystemRole != cmp._SystemRole)
        {
            return false;
        } // end if

        // Reached only when all seventeen fields match; for example, two Roles made with the
        // no-argument constructor are equal, since every reference is null and both SystemRole
        // values are false.
        return true;
    } //equals()

    public int hashCode()
    {
        // Hashes the full toString text, so each call rebuilds that string and the result changes
        // whenever any field changes; a Role used as a hash key must not be modified while stored.
        // Equal Roles get equal hashes only as long as field values that compare equal also print
        // identical text.
        return this.toString().hashCode();
    } //hashCode()
} // end of class: Role
