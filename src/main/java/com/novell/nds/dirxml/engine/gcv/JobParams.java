package com.novell.nds.dirxml.engine.gcv;

import com.novell.nds.dirxml.job.DirectoryObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A parameter set for jobs. It accepts every type code except gcv-ref.
 */
public class JobParams extends GCDefinitions
{
    // indexed by type code; only gcv-ref (7) is not allowed
    private static final boolean[] JOB_PARAM_ALLOWED_DEF_TYPES =
        { true, true, true, true, true, true, true,
          false, true, true, true, true, true };

    /**
     * Construct a new <CODE>JobParams</CODE> by parsing the given byte array into XML
     * and using that XML to construct a <CODE>JobParams</CODE>.
     *
     * @param externalForm a byte array containing the external form of a set of
     *                     <CODE>GCDefinition</CODE>s
     *
     * @return a <CODE>JobParams</CODE>
     *
     * @throws GCVException if there is any error parsing <CODE>byte[]</CODE> into
     *                      an internal XML form for GCVs
     */
    public static JobParams constructJobParams(byte[] externalForm)
          throws GCVException
    {
        // Parsing fills the JobParams created here, whose constructor has already installed the
        // allowed-type table.
        return (JobParams) construct(externalForm, new JobParams(), null);
    }

    /**
     * Construct a new <CODE>JobParams</CODE> by parsing the children of the given <code>Node</code> as XML
     * into a <CODE>JobParams</CODE>.
     *
     * @param definition a <CODE>Node</CODE> containing an XML representation
     *
     * @return a <CODE>JobParams</CODE>
     *
     * @throws GCVException if there is any error parsing <CODE>Node</CODE> into
     *                      an internal XML form for GCVs
     */
    public static JobParams constructJobParams(Node definition)
          throws GCVException
    {
        return (JobParams) construct(definition, new JobParams());
    }

    public JobParams()
    {
        // Replaces the inherited table and must be set before any parsing. Entries are indexed by
        // type code and follow the same 13-entry order as GCValue.
        allowedDefTypes = JOB_PARAM_ALLOWED_DEF_TYPES;
    }

    /**
     * Convert this <code>GCDefinitions</code> to a <code>Map</code>
     * of job parameters. The map is cleared first.
     *  <ul>
     *    <li>
     *      <code>string</code>, <code>dn</code> and
     *      <code>enum</code> are processed by calling <code>getValue()</code>.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as a <code>String</code>.</dd>
     *        <dt>Preventing XML Injection Attacks</dt>
     *        <dd>
     *          The string may contain XML markup characters. The caller must
     *          prevent XML injection attacks by using <code>XMLUtil.encode()</code>
     *          before inserting the <code>String</code> into an XML element or
     *          attribute value.
     *        </dd>
     *      </dl>
     *    </li>
     *    <li>
     *      <code>integer</code> is processed by calling <code>getIntegerValue()</code>.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as an <code>Integer</code>.</dd>
     *      </dl>
     *    </li>
     *    <li>
     *      <code>real</code> is processed by calling <code>getRealValue()</code>.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as a <code>Double</code>.</dd>
     *      </dl>
     *    </li>
     *    <li>
     *      <code>boolean</code> is processed by calling <code>getBooleanValue()</code>.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as a <code>Boolean</code>.</dd>
     *      </dl>
     *    </li>
     *    <li>
     *      <code>list</code> is processed by calling <code>iterator()</code>
     *      and collecting each <code>String</code> item.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as an array of <code>String</code>.</dd>
     *        <dt>Preventing XML Injection Attacks</dt>
     *        <dd>
     *          The string may contain XML markup characters. The caller must
     *          prevent XML injection attacks by using <code>XMLUtil.encode()</code>
     *          before inserting the <code>String</code> into an XML element or
     *          attribute value.
     *        </dd>
     *      </dl>
     *    </li>
     *    <li>
     *      <code>dn-ref</code> is processed by asking <code>refResolver</code>
     *      for the objects referenced by the value's attribute name.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as an array of {@link DirectoryObject}, empty if
     *        none are returned.</dd>
     *      </dl>
     *    </li>
     *    <li>
     *      <code>password-ref</code> is processed by calling
     *      <code>getPasswordValue()</code> on <code>refResolver</code> with the value.
     *      <dl>
     *        <dt>Mapped To</dt>
     *        <dd>Represented as a <code>char[]</code>.</dd>
     *        <dt>Secure Erasure After Use</dt>
     *        <dd>
     *          The caller of this method is responsible for securely erasing the
     *          returned <CODE>char[]</CODE> after use.
     *        </dd>
     *      </dl>
     *    </li>
     *    <li>
     *     <code>gcv-ref</code> is not allowed in this context.
     *   </li>
     *   <li>
     *     Other types are not added to the map.
     *   </li>
     * </ul>
     *
     * @param map a <CODE>Map</CODE> to which to write parameters
     * @param refResolver a <CODE>JobParams.ReferenceResolver</CODE> that resolves certain
     *                    reference types to values or objects in the background
     *                    <CODE>Engine</CODE> context
     *
     * @return <code>map</code>, populated with the job parameters
     */
    public Map toJobParamsMap(Map map, ReferenceResolver refResolver)
    {
        // Any entries the caller put in the map beforehand are lost.
        map.clear();
        // Header, group, subordinates and gcv-ref entries match no case and are skipped.
        for (Iterator it = iterator(); it.hasNext();) {
            GCValue value = (GCValue) it.next();
            String key = value.getName();
            switch (value.getType()) {
                case GCValue.TYPE_BOOLEAN:
                    // Scalars are boxed, so callers must cast to Boolean, Integer or Double rather
                    // than String.
                    Boolean boolVal = Boolean.valueOf(((GCBooleanValue) value).getBooleanValue());
                    map.put(key, boolVal);
                    break;
                case GCValue.TYPE_INTEGER:
                    Integer intVal = Integer.valueOf(((GCIntegerValue) value).getIntegerValue());
                    map.put(key, intVal);
                    break;
                case GCValue.TYPE_REAL:
                    Double doubleVal = Double.valueOf(((GCRealValue) value).getRealValue());
                    map.put(key, doubleVal);
                    break;
                case GCValue.TYPE_STRING:
                case GCValue.TYPE_DN:
                case GCValue.TYPE_ENUM:
                    map.put(key, value.getValue());
                    break;
                case GCValue.TYPE_PASSWORD_REF:
                    // refResolver is used only for password-ref and dn-ref entries. The stored
                    // string value is the name handed to it.
                    char[] pwdValue = refResolver.getPasswordValue(value.getValue());
                    map.put(key, pwdValue);
                    break;
                case GCValue.TYPE_LIST:
                    // The items are copied in iteration order, so items "a" then "b" become new
                    // String[] { "a", "b" }. A non-String item throws ClassCastException.
                    List list = new LinkedList();
                    for (Iterator it2 = ((GCListValue) value).iterator(); it2.hasNext();) {
                        list.add((String) it2.next());
                    }
                    String[] values = new String[list.size()];

                    int i = 0;
                    for (Iterator it2 = list.iterator(); it2.hasNext();) {
                        values[i++] = (String) it2.next();
                    }
                    map.put(key, values);
                    break;
                case GCValue.TYPE_DN_REF:
                    DirectoryObject[] objects =
                        refResolver.getReferencedObjects(((GCDnRefValue) value).getAttrName());
                    // A null result becomes an empty array, so a dn-ref entry is never mapped to
                    // null.
                    if (objects == null) {
                        objects = new DirectoryObject[0];
                    }
                    map.put(key, objects);
                    break;
            }
        }
        return map;
    }

    /**
     * An interface for resolving certain specific parameter types
     * to background <CODE>Engine</CODE> context values and objects.
     */
    public interface ReferenceResolver
    {
        /**
         * Return the directory objects referenced through the given attribute.
         *
         * @param attrName the name of the attribute from which the objects will be referenced
         *
         * @return the referenced directory objects
         */
        public DirectoryObject[] getReferencedObjects(String attrName);

        /**
         * Retrieve the value associated with a named password reference parameter
         * from the background <CODE>Engine</CODE> context.
         *
         * @param parameterName the name of the password reference to resolve
         *
         * @return the value associated with the given name
         */
        public char[] getPasswordValue(String parameterName);
    }

}
