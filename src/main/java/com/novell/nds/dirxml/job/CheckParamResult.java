package com.novell.nds.dirxml.job;

// Result of a job parameter check, carrying the name and value of the
// parameter to which the result applies.


public interface CheckParamResult extends JobResult
{
    // Get the name of the parameter
    String getParamName();

    // Set the name of the parameter for which the result applies.
    void setParamName(String paramName);

    // Get the value of the parameter
    String getParamValue();

    // Set the value of the parameter for which the result applies.
    void setParamValue(String paramValue);
}
