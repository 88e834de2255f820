package com.novell.nds.dirxml.driver.soap.util;

/**
 *
 *	The StatusException class is thrown by the driver and extensions and is
 *	interpreted by the driver to provide status back to the engine.
 *
 */
public class StatusException extends Exception
{
	// level
	public  static final int LEVEL_WARNING = 0;
	public  static final int LEVEL_ERROR = 1;
	public  static final int LEVEL_FATAL = 2;
	/**
	 * The constructor's range check assumes levels run contiguously up to LEVEL_RETRY; a level
	 * outside that span is silently dropped.
	 */
	public  static final int LEVEL_RETRY = 3;
	
	// type
	public static final int TYPE_APP_GENERAL = 0;
	public static final int TYPE_APP_AUTHENTICATION = 1;
	public static final int TYPE_APP_CONNECTION = 2;
	public static final int TYPE_DRIVER_GENERAL = 3;
	public static final int TYPE_PASSWORD_SET_OPERATION = 4;

	private int level = LEVEL_ERROR;
	private int type = TYPE_APP_GENERAL;
	private String code = null;
	
		
	public StatusException(int level, int type, String code, String data)
	{
		super(data);
		
		// An out-of-range level or type is ignored, keeping the defaults LEVEL_ERROR and
		// TYPE_APP_GENERAL.
		if (level >= LEVEL_WARNING && level <= LEVEL_RETRY)
			this.level = level;
		if (type >= TYPE_APP_GENERAL && type <= TYPE_PASSWORD_SET_OPERATION)
			this.type = type;
		
	 	this.code = code;
	 			
		return;
	}

	public int getLevel()
	{
		return level;
	}
	public int getType()
	{
		return type;
	}
	public String getCode()
	{
		return code;
	}
}
