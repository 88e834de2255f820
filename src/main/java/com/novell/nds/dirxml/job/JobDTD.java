package com.novell.nds.dirxml.job;

/**
 * Abstract and holding only constants, so it is never instantiated. It names the elements,
 * attributes and values used in a job definition document.
 */
public abstract class JobDTD
{
    /**
     * Tag constants for Job DTD
     *
     * job-aggregation
     * job-definition
     * containment
     * java-class
     *
     */

    public static final String TAG_JOB_AGGREGATION = "job-aggregation";
    public static final String TAG_JOB_DEFINITION = "job-definition";
    public static final String TAG_CONTAINMENT = "containment";
    public static final String TAG_JAVA_CLASS = "java-class";

    /**
     * Attribute constants for Job DTD
     *
     * type
     * schedule
     * scope-required
     * disabled
     * auto-delete
     *
     */

    public static final String ATTR_TYPE = "type";
    public static final String ATTR_SCHEDULE = "schedule";
    public static final String ATTR_SCOPE_REQUIRED = "scope-required";
    public static final String ATTR_DISABLED = "disabled";
    public static final String ATTR_AUTO_DELETE = "auto-delete";

    /**
     * Value constants for Job DTD.
     *
     * Possible vaules are java, script, true, false.
     */

    public static final String VAL_JAVA = "java";
    public static final String VAL_SCRIPT = "script";
    public static final String VAL_TRUE = "true";
    public static final String VAL_FALSE = "false";
}
