/*
 * Carries one role assignment request as a serializable value object, the argument type of
 * IRemoteRole.requestRolesAssignment. It has ten fields, each with a getter and a setter; the full
 * constructor fills nine of them through their setters and leaves Originator null until
 * setOriginator is called. Setters store references as given, so Calendar and array objects stay
 * shared with whoever passed them in. toString, equals and hashCode read all ten fields, and
 * hashCode is derived from the toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.util.Calendar;

public class RoleAssignmentRequest implements java.io.Serializable
{

    /**
     * <br><h2>Summary</h2><b> Default Constructor: Class RoleAssignmentRequest</b>
     */
    public RoleAssignmentRequest()
    {
        // All ten fields start null.
        super();
    } // end of RoleAssignmentRequest()

    //****************************************************************
    //***********************Constructors*****************************
    //****************************************************************
    public RoleAssignmentRequest(RoleAssignmentActionType ActionType, RoleAssignmentType AssignmentType, String CorrelationID, Calendar EffectiveDate, Calendar ExpirationDate, String Identity, String Reason, DNStringArray Roles, SodJustificationArray SodOveridesRequested)
    {
        super();

        // Originator has no constructor parameter, so callers who need it must call setOriginator
        // afterwards; otherwise it stays null and prints as null in toString.
        setActionType(ActionType);
        setAssignmentType(AssignmentType);
        setCorrelationID(CorrelationID);
        setEffectiveDate(EffectiveDate);
        setExpirationDate(ExpirationDate);
        setIdentity(Identity);
        setReason(Reason);
        setRoles(Roles);
        setSodOveridesRequested(SodOveridesRequested);
    } // end of RoleAssignmentRequest(RoleAssignmentActionType, RoleAssignmentType, String, Calendar, Calendar, String, String, DNStringArray, SodJustificationArray)


    //****************************************************************
    //*****************Data and Data Methods**************************
    //****************************************************************
    private RoleAssignmentActionType _ActionType;

    public RoleAssignmentActionType getActionType()
    {
        return _ActionType;
    } // end of getActionType()

    public void setActionType(RoleAssignmentActionType ActionTypeVal)
    {
        _ActionType = ActionTypeVal;
    } //setActionType()

    //****************************************************************
    private RoleAssignmentType _AssignmentType;

    public RoleAssignmentType getAssignmentType()
    {
        return _AssignmentType;
    } // end of getAssignmentType()

    public void setAssignmentType(RoleAssignmentType AssignmentTypeVal)
    {
        _AssignmentType = AssignmentTypeVal;
    } //setAssignmentType()

    //****************************************************************
    private String _CorrelationID;

    public String getCorrelationID()
    {
        return _CorrelationID;
    } // end of getCorrelationID()

    public void setCorrelationID(String CorrelationIDVal)
    {
        _CorrelationID = CorrelationIDVal;
    } //setCorrelationID()

    //****************************************************************
    private Calendar _EffectiveDate;

    /**
     * Returns the same Calendar the setter stored, not a copy, so modifying it changes this
     * request's dates, its equality and its hash.
     */
    public Calendar getEffectiveDate()
    {
        return _EffectiveDate;
    } // end of getEffectiveDate()

    /**
     * No check ties EffectiveDate to ExpirationDate; either may be null and the two are never
     * compared with each other here.
     */
    public void setEffectiveDate(Calendar EffectiveDateVal)
    {
        _EffectiveDate = EffectiveDateVal;
    } //setEffectiveDate()

    //****************************************************************
    private Calendar _ExpirationDate;

    public Calendar getExpirationDate()
    {
        return _ExpirationDate;
    } // end of getExpirationDate()

    public void setExpirationDate(Calendar ExpirationDateVal)
    {
        _ExpirationDate = ExpirationDateVal;
    } //setExpirationDate()

    //****************************************************************
    private String _Identity;

    public String getIdentity()
    {
        return _Identity;
    } // end of getIdentity()

    public void setIdentity(String IdentityVal)
    {
        _Identity = IdentityVal;
    } //setIdentity()

    //****************************************************************
    private String _Originator;

    /**
     * Originator is the one field the full constructor does not set.
     */
    public String getOriginator()
    {
        return _Originator;
    } // end of getOriginator()

    public void setOriginator(String OriginatorVal)
    {
        _Originator = OriginatorVal;
    } //setOriginator()

    //****************************************************************
    private String _Reason;

    public String getReason()
    {
        return _Reason;
    } // end of getReason()

    public void setReason(String ReasonVal)
    {
        _Reason = ReasonVal;
    } //setReason()

    //****************************************************************
    private DNStringArray _Roles;

    public DNStringArray getRoles()
    {
        return _Roles;
    } // end of getRoles()

    public void setRoles(DNStringArray RolesVal)
    {
        _Roles = RolesVal;
    } //setRoles()

    //****************************************************************
    private SodJustificationArray _SodOveridesRequested;

    public SodJustificationArray getSodOveridesRequested()
    {
        return _SodOveridesRequested;
    } // end of getSodOveridesRequested()

    public void setSodOveridesRequested(SodJustificationArray SodOveridesRequestedVal)
    {
        _SodOveridesRequested = SodOveridesRequestedVal;
    } //setSodOveridesRequested()

    //****************************************************************
    //*************************Base Methods***************************
    //****************************************************************
    public String toString()
    {
        // Writes the fields in declaration order, with Originator between Identity and Reason; a
        // null field prints as null, and a Calendar prints its own toString form.
        StringBuffer buff = new StringBuffer();

        buff.append("com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest={");
        buff.append("_ActionType=");
        buff.append(_ActionType);
        buff.append(",");
        buff.append("_AssignmentType=");
        buff.append(_AssignmentType);
        buff.append(",");
        buff.append("_CorrelationID=");
        buff.append(_CorrelationID);
        buff.append(",");
        buff.append("_EffectiveDate=");
        buff.append(_EffectiveDate);
        buff.append(",");
        buff.append("_ExpirationDate=");
        buff.append(_ExpirationDate);
        buff.append(",");
        buff.append("_Identity=");
        buff.append(_Identity);
        buff.append(",");
        buff.append("_Originator=");
        buff.append(_Originator);
        buff.append(",");
        buff.append("_Reason=");
        buff.append(_Reason);
        buff.append(",");
        buff.append("_Roles=");
        buff.append(_Roles);
        buff.append(",");
        buff.append("_SodOveridesRequested=");
        buff.append(_SodOveridesRequested);
        buff.append("}");

        return buff.toString();
    } //toString()

    /**
     * Compares all ten fields. Two nulls count as equal; null against non-null makes the requests
     * unequal.
     */
    public boolean equals(Object obj)
    {
        // A null argument is rejected first so that obj.getClass() below cannot throw.
        if (obj == null)
        {
            return false;
        } // end if

        // Accepts this class or any subclass; any other type is unequal.
        if (!(RoleAssignmentRequest.class.isAssignableFrom(obj.getClass())))
        {
            return false;
        } // end if

        RoleAssignmentRequest cmp = (RoleAssignmentRequest)obj;

        if (_ActionType == null)
        {
            if (cmp._ActionType != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_ActionType.equals(cmp._ActionType))
            {
                return false;
            } // end if
        } // end if

        if (_AssignmentType == null)
        {
            if (cmp._AssignmentType != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_AssignmentType.equals(cmp._AssignmentType))
            {
                return false;
            } // end if
        } // end if

        if (_CorrelationID == null)
        {
            if (cmp._CorrelationID != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_CorrelationID.equals(cmp._CorrelationID))
            {
                return false;
            } // end if
        } // end if

        if (_EffectiveDate == null)
        {
            if (cmp._EffectiveDate != null)
            {
                return false;
            } // end if
        }
        else
        {
            // Calendar.equals compares the time value together with calendar settings such as the
            // time zone, so two Calendars for the same instant in different zones make the
            // requests unequal.
            if (!_EffectiveDate.equals(cmp._EffectiveDate))
            {
                return false;
            } // end if
        } // end if

        if (_ExpirationDate == null)
        {
            if (cmp._ExpirationDate != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_ExpirationDate.equals(cmp._ExpirationDate))
            {
                return false;
            } // end if
        } // end if

        if (_Identity == null)
        {
            if (cmp._Identity != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_Identity.equals(cmp._Identity))
            {
                return false;
            } // end if
        } // end if

        // Written as a single conditional expression, but with the same rule as the other fields:
        // null matches only null, otherwise String.equals decides.
        if (_Originator == null ? cmp._Originator != null : !_Originator.equals(cmp._Originator))
        {
            return false;
        } // end if

        if (_Reason == null)
        {
            if (cmp._Reason != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_Reason.equals(cmp._Reason))
            {
                return false;
            } // end if
        } // end if

        if (_Roles == null)
        {
            if (cmp._Roles != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_Roles.equals(cmp._Roles))
            {
                return false;
            } // end if
        } // end if

        if (_SodOveridesRequested == null)
        {
            if (cmp._SodOveridesRequested != null)
            {
                return false;
            } // end if
        }
        else
        {
            if (!_SodOveridesRequested.equals(cmp._SodOveridesRequested))
            {
                return false;
            } // end if
        } // end if

        // Reached only when all ten fields match; two requests built with the full constructor
        // from the same nine arguments are equal, but calling setOriginator with a non-null value
        // on only one of them makes them unequal.
        return true;
    } //equals()

    public int hashCode()
    {
        // Rebuilds the toString text on each call, including both Calendars' text; changing a date
        // or any other field after the request is placed in a hash-based collection changes its
        // hash.
        return this.toString().hashCode();
    } //hashCode()
} // end of class: RoleAssignmentRequest
