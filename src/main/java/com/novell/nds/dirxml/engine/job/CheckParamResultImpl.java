package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dirxml.job.CheckParamResult;

/**
 * A job result that names the job parameter it applies to and that parameter's value.
 */
class CheckParamResultImpl extends JobResultImpl implements CheckParamResult
{
	private String paramName = null;
	private String paramValue = null;

	public String getParamName() 
	{
		return paramName;
	}
	public void setParamName(String paramName) 
	{
		this.paramName = paramName;
	}

	public String getParamValue() 
	{
		return paramValue;
	}
	public void setParamValue(String paramValue) 
	{
		this.paramValue = paramValue;
	}
}
