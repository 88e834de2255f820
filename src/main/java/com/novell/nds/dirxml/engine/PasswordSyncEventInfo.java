package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.rules.RuleUtil;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
  Driver state associated with a password synchronization operation.
  Detects password sync events and commands, collects the status reported
  for them and records the combined status on the associated entry in the
  DirXML-PasswordSyncStatus attribute.
*/

class PasswordSyncEventInfo
{
    private Entry entry;
    private String password; // clear password or null
    /**
     * Integer.MAX_VALUE means no status has been received yet. Otherwise this holds the highest
     * level seen, which indexes statusTable.
     */
    private int statusLevel = Integer.MAX_VALUE;
    private String statusMessage = null;
    private EngineTrace tracer;

    private static final String PSS_OP_PROPERTY_NAME =
        "dirxml.engine.passwordstatus";
    private static final String PSS_HASH_KEY_NAME =
        "dirxml.engine.passwordhashkey";

    /**
     * The hash field is a four-digit type followed by a four-digit length. A 20-byte HMAC-SHA1
     * digest encodes to 40 hex characters, which matches "0040".
     */
    private static final String HASH_TYPE_NONE = "0000";
    private static final String HASH_TYPE_HMAC_SHA1 = "0001";
    private static final String HASH_LEN_NONE = "0000";
    private static final String HASH_LEN_HMAC_SHA1 = "0040";
    private static final String HASH_NONE = HASH_TYPE_NONE+HASH_LEN_NONE;
    private static final String HASH_HMAC_SHA1 =
                                    HASH_TYPE_HMAC_SHA1+HASH_LEN_HMAC_SHA1;

    /**
     * Always 17 digits wide, so the hash field that follows starts at a fixed offset after the
     * GUID.
     */
    private static final SimpleDateFormat dateFormat =
                            new SimpleDateFormat("yyyyMMddHHmmssSSS");
    // status codes written to the status value, indexed by status level
    private static final String[] statusTable =
    {
        "0004",
        "0002",
        "0001",
        "0000",
        "0003",
    };

    static
    {
        // UTC keeps the timestamp independent of the server's default time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected static LocalizedMessageSource messageSource =
        new LocalizedMessageSource("com.novell.nds.dirxml.engine.PasswordSyncEventInfo");
    protected static final String EVENT_DETECTED = "psei_ed";
    protected static final String COMMAND_DETECTED = "psei_cd";
    protected static final String STATUS_DETECTED = "psei_sd";
    protected static final String ASSUMED_VETOED = "psei_av";
    protected static final String STATUS_RECORDED = "psei_sr";
    protected static final String STATUS_NOT_RECORDED = "psei_nr";


    private PasswordSyncEventInfo(Entry entry, String password, EngineTrace tracer)
    {
        this.entry = entry;
        this.password = password;
        this.tracer = tracer;
    }

    /**
     * Returns info for the first add or modify under input whose source entry resolves and that
     * has nspmDistributionPassword or Private Key; otherwise null. A Private Key alone gives no
     * password, so no hash is written.
     */
    static PasswordSyncEventInfo getPasswordSyncEventInfo(Document doc, EngineTrace tracer)
    {
        Element input = XdsUtil.getFirstElementByTagNameNS(doc, null, "input");
        if (input != null)
        {
            /* determine if this is a password synch event */
            Element[] events = XdsUtil.getChildElementsByTagNameNS(input, null,
                "*");
            for (int i=0; i<events.length; i++)
            {
                Element event = events[i];
                ExpandedQName opName = ((NodeImpl)event).getExpandedName();
                if (opName.equals(NdsDtd.EX_ADD) || opName.equals(NdsDtd.EX_MODIFY))
                {
                    try
                    {
                        /* determine the source entry of the event */
                        Entry opEntry = XdsUtil.getSrcEntry(event);
                        if (opEntry != null)
                        {
                            /* does this contain a distribution password? */
                            Element[] distPasswords = RuleUtil.getValues(event,
                                "nspmDistributionPassword", 1);
                            if (distPasswords != null)
                            {
                                tracer.trace(EVENT_DETECTED, messageSource);
                                // When several distribution password values are present, the last
                                // one is used as the clear password.
                                return new PasswordSyncEventInfo(opEntry,
                                    XdsUtil.getNodeText(distPasswords[distPasswords.length-1]),
                                    tracer);
                            }
                            else
                            {
                                /* does this contain a private key? */
                                Element[] privateKeys = RuleUtil.getValues(event,
                                    "Private Key", 1);
                                if (privateKeys != null)
                                {
                                    tracer.trace(EVENT_DETECTED, messageSource);
                                    return new PasswordSyncEventInfo(opEntry, null, tracer);
                                }
                            }
                        }
                    }
                    catch (VRDException vrde)
                    {
                        // skip events whose source entry can't be determined
                    }
                }
            }
        }

        return null;    // not a password synch operation
    }

    /**
     * Marks the operation as a password sync when it is tagged with the status property, is an add
     * or modify with a distribution password or Private Key, is an add with a password child, or
     * is modify-password. Otherwise opDataEntry is left unchanged. op must be a NodeImpl.
     */
    void checkCandidateOp(Element op, Subscriber.OperationDataEntry opDataEntry)
    {
        /* the operation was tagged as a password status operation */
        Element operationElement = opDataEntry.getOperationElement();
        if ((operationElement != null) &&
            (operationElement.getAttributeNS(null, PSS_OP_PROPERTY_NAME).equals("true")))
        {
            opDataEntry.setPasswordSyncOp(true);
            tracer.trace(COMMAND_DETECTED, messageSource);
            return;
        }

        /* if this is add/modify and we contains nspmDistributionPassword */
        /* and/or Private Key, then we can convert this to a password synch */
        ExpandedQName opName = ((NodeImpl)op).getExpandedName();
        if (opName.equals(NdsDtd.EX_ADD) || opName.equals(NdsDtd.EX_MODIFY))
        {
            Element[] distPasswords = RuleUtil.getValues(op,
                "nspmDistributionPassword", 1);
            if (distPasswords != null)
            {
                opDataEntry.setPasswordSyncOp(true);
                tracer.trace(COMMAND_DETECTED, messageSource);
                return;
            }
            else
            {
                // contains a private key
                Element[] privateKeys = RuleUtil.getValues(op,
                    "Private Key", 1);
                if (privateKeys != null)
                {
                    opDataEntry.setPasswordSyncOp(true);
                    tracer.trace(COMMAND_DETECTED, messageSource);
                    return;
                }
            }
        }

        /* if this is add with password or modify-password then it's a password sync */
        if ((opName.equals(NdsDtd.EX_ADD) &&
             XdsUtil.getFirstChildElementByTagNameNS(op, null, "password") != null) ||
            (opName.equals(NdsDtd.EX_MODIFY_PASSWORD)))
        {
            opDataEntry.setPasswordSyncOp(true);
            tracer.trace(COMMAND_DETECTED, messageSource);
            return;
        }
    }

    /**
     * Keeps the highest level and joins non-empty messages with newlines. For example, levels 1
     * then 3 leave 3.
     */
    void addStatus(Element status)
    {
        int thisLevel = NdsDtd.getStatusLevel(status);
        String thisMessage = PersistentLog.getMessage(status);

        tracer.trace(STATUS_DETECTED, messageSource);
        if (thisLevel == Integer.MAX_VALUE)
        {
            // An unknown level is mapped to 2 so it is not mistaken for the "no status yet"
            // marker, and it stays within statusTable.
            thisLevel = 2;            // default level for unknown status
        }

        // The sentinel test is needed because nothing compares greater than Integer.MAX_VALUE, so
        // the first status would never replace it.
        if (statusLevel == Integer.MAX_VALUE ||
            statusLevel < thisLevel)
        {
            statusLevel = thisLevel;
        }

        if (thisMessage != null && thisMessage.length() != 0)
        {
            if (statusMessage == null)
            {
                statusMessage = thisMessage;
            }
            else
            {
                statusMessage = statusMessage + "\n" + thisMessage;
            }
        }
    }

    /**
     * The exception's severity is used as-is. Unlike the element form, it is not remapped when
     * unknown.
     */
    void addStatus(VRDException vrde)
    {
        int thisLevel = vrde.getSeverity();
        String thisMessage = vrde.getLocalizedMessage();

        tracer.trace(STATUS_DETECTED, messageSource);
        if (statusLevel == Integer.MAX_VALUE ||
            statusLevel < thisLevel)
        {
            statusLevel = thisLevel;
        }

        if (thisMessage != null && thisMessage.length() != 0)
        {
            if (statusMessage == null)
            {
                statusMessage = thisMessage;
            }
            else
            {
                statusMessage = statusMessage + "\n" + thisMessage;
            }
        }
    }

    void addStatus(Document doc)
    {
        /* add status from the output document */
        if (doc != null)
        {
            Element output = XdsUtil.getFirstElementByTagNameNS(doc, null, "output");
            if (output != null)
            {
                /* add every status element with a non-zero level */
                Element[] statuses = XdsUtil.getChildElementsByTagNameNS(output, null, "status");
                for (int i=0; i<statuses.length; i++)
                {
                    // Level-0 statuses never change the state. If only those arrive,
                    // finishPasswordSyncStatus treats the event as having no status.
                    if (NdsDtd.getStatusLevel(statuses[i]) != 0)
                    {
                        addStatus(statuses[i]);
                    }
                }
            }
        }
    }

    /**
     * Writes a value made of driver GUID + UTC timestamp + hash field + status code + optional
     * message. Only values starting with this driver's GUID are replaced, so other drivers' status
     * values survive. The auxiliary class is added when the entry lacks it. JCException is
     * rethrown as VRDException.
     */
    void finishPasswordSyncStatus(JCContext baseContext, ConfigAbstraction registry)
                                throws VRDException
    {
        JCContext tmpContext = null;
        try
        {
            /* the driver GUID prefixes the status value */
            String guid = registry.getDriverGUIDAsciiHex();

            String value;
            synchronized (dateFormat)
            {
                value = guid + dateFormat.format(new Date());
            }

            value = value + buildPasswordHash(registry);

            /* build status information */
            if (statusLevel == Integer.MAX_VALUE)
            {
                /* no status information was received; assume the event
                   was vetoed */
                statusLevel = 2;
                // With no status received, level 2 and warning 8032 are recorded.
                statusMessage = Warnings.getMessage(Warnings.W_VETOED_BY_POLICY);
                tracer.trace(ASSUMED_VETOED, messageSource);
            }
            // statusLevel must be 0 to 4 here. Any other value throws
            // ArrayIndexOutOfBoundsException, which this method does not catch.
            value = value + statusTable[statusLevel];
            if (statusMessage != null)
            {
                value = value + statusMessage;
            }

            /* goto the associated entry */
            tmpContext = baseContext.duplicate();
            entry.goTo(tmpContext);

            /* read any existing status */
            JCValue[] values = null;
            try
            {
                values = JClient.readEntry(tmpContext, 1L, new JCReadFilter(
                    false, new JCTimestamp(), new String[]{"Object Class", "DirXML-PasswordSyncStatus"}));
            }
            catch (JCException jce)
            {
                // -603 (no such attribute) is expected when the entry
                // has no status yet
                if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE ||
                        jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                {
                    // rethrow the exception
                    throw jce;
                }
            }

            /* values to write */
            ArrayList writeValues = new ArrayList();

            /* remove an existing status written by this driver */
            boolean needAuxClass = true;
            // values stays null when the read error was swallowed. Nothing is then removed, and
            // the auxiliary class is added.
            if (values != null)
            {
                for (int i=0; i<values.length; i++)
                {
                    JCValue thisValue = values[i];
                    if (thisValue.attributeName.equals("DirXML-PasswordSyncStatus"))
                    {
                        String thisValueString = ((JCCIstringValue)thisValue).getString();
                        // The prefix match ignores case, so the hex case of the GUID does not
                        // matter.
                        if (StringUtil.startsWithIgnoreCase(thisValueString, guid))
                        {
                            /* we found the old status for this driver so wipe this one, but only if it has our driver's GUID */
                            thisValue.operation = 7;
                            writeValues.add(thisValue);
                        }
                    }
                    else if (thisValue.attributeName.equals("Object Class") &&
                             ((JCClassnameValue)thisValue).getClassname().equalsIgnoreCase("DirXML-PasswordSyncStatusUser"))
                    {
                        needAuxClass = false;
                    }
                }
            }

            /* if needed add the aux class */
            if (needAuxClass)
            {
                writeValues.add(0, new JCClassnameValue("Object Class",
                    5, 0L /*flags*/, new JCTimestamp(), "DirXML-PasswordSyncStatusUser"));
            }

            /* always add our current status information */
            writeValues.add(0, new JCCIstringValue("DirXML-PasswordSyncStatus",
                5, 0L /*flags*/, new JCTimestamp(), value));

            /* write all changes */
            JClient.modifyEntry(tmpContext, (JCValue[])writeValues.toArray(new JCValue[writeValues.size()]));
            tracer.trace(STATUS_RECORDED, messageSource);
        }
        catch (JCException jce)
        {
            tracer.trace(STATUS_NOT_RECORDED, messageSource);
            throw new VRDException(jce);
        }
        finally
        {
            if (tmpContext != null)
            {
                tmpContext.free();
            }
        }
    }

    /**
     * Returns "00010040" followed by 40 hex digits when a password and key are available,
     * otherwise "00000000". Any failure, including a missing key, falls back to no hash.
     */
    private String buildPasswordHash(ConfigAbstraction registry)
    {
        String hash = null;

        /* if password available */
        if (password != null)
        {
            try
            {
                /* get the password hash key from the registry */
                String keyString = registry.getNamedPassword(PSS_HASH_KEY_NAME);

                /* convert the key to SecretKey */
                SecretKey macKey = new SecretKeySpec(keyString.getBytes("UTF-8"), "HmacSHA1");

                /* calculate the password hash on encoded password */
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(macKey);
                byte[] hashBytes = mac.doFinal(password.getBytes("UTF-8"));
                hash = StringUtil.encodeAsciiHex(hashBytes);
            }
            catch (Exception e)
            {
                // just default not to supply hash on any exception
            }
        }

        /* prefix HMAC-SHA1 means we have a hash */
        if (hash != null)
        {
            hash = HASH_HMAC_SHA1 + hash;
        }
        else
        {
            hash = HASH_NONE;
        }

        return hash;
    }

    int getStatusLevel()
    {
        return statusLevel;
    }

    /**
     * The value must be 0 to 4, or Integer.MAX_VALUE for "none", or finishPasswordSyncStatus
     * cannot index statusTable.
     */
    void setStatusLevel (int statusLevel)
    {
        this.statusLevel = statusLevel;
    }
}
