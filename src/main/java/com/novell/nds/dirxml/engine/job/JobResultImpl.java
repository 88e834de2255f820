/*
 * Mutable holder for one job result's level, code, message and directory object, read and written
 * through the JobResult getters and setters.
 */
package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dirxml.job.DirectoryObject;
import com.novell.nds.dirxml.job.JobResult;

class JobResultImpl implements JobResult
{
	/**
	 * Until set, level and code stay 0 and message and object stay null.
	 */
	private int level = 0;
	private int code = 0;
	private String message = null;
	private DirectoryObject object = null;

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level) throws IllegalArgumentException
	{
		// Only levels 0 through 3 are accepted; a value such as 4 or -1 throws before assignment,
		// so the previous level is kept.
		if (level < 0 || level > 3)
			throw new IllegalArgumentException("'level' parameter is invalid");

		this.level = level;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public DirectoryObject getObject()
	{
		return object;
	}

	public void setObject(DirectoryObject object)
	{
		this.object = object;
	}

}
