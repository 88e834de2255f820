package com.norberen.idm.rest.util;

/**
 * This class is used to report status to the Identity Manager engine.
 * <p/>
 * The level tells the engine whether to resend the data or not.
 * <p/>
 * The type tells the engine whether retrying should be delayed.
 * <p/>
 * The code is used to report the status.
 * <p/>
 * The string is used to display trace.
 * <p/>
 * <p/>
 * <p/>
 * The following example catches a general exception from the shim and throws a status exception.
 * <p/>
 * <code>
 * catch(Exception e)
 * {
 * throw new StatusException(StatusException.LEVEL_RETRY,
 * StatusException.TYPE_DRIVER_GENERAL, "-1",
 * &quot;General shim exception.&quot;,
 * e);
 * }
 * </code>
 */
public class StatusException extends Exception
{
	/** Level for warnings. */
	public static final int LEVEL_WARNING = 0;
	/** Level for non-fatal errors. */
	public static final int LEVEL_ERROR = 1;
	/** Level for fatal errors. */
	public static final int LEVEL_FATAL = 2;

	/** Level for retry errors. */
	public static final int LEVEL_RETRY = 3;

	/** General type. */
	public static final int TYPE_APP_GENERAL = 0;
	/** Authentication type. */
	public static final int TYPE_APP_AUTHENTICATION = 1;
	/** Connection type. */
	public static final int TYPE_APP_CONNECTION = 2;

	/** Plain driver general error */
	public static final int TYPE_DRIVER_GENERAL = 3;

	/** Password set exception */
	public static final int TYPE_PASSWORD_SET_OPERATION = 4;

	/**
	 * Level and type are fixed at construction. Values outside the defined constants are replaced
	 * by LEVEL_ERROR and TYPE_APP_GENERAL rather than rejected.
	 */
	private int m_level;
	private int m_type;
	private String m_code;

	/**
	 * Constructor.
	 *
	 * @param level   StatusException.LEVEL_SEVERITY
	 * @param type    StatusException.TYPE_...
	 * @param code    An error code
	 * @param message A message for the log and trace file.
	 */
	public StatusException(int level, int type, String code, String message)
	{
		super(message);
		m_level = LEVEL_ERROR;
		m_type = TYPE_APP_GENERAL;
		m_code = null;

		// Accepts 0 to 3, so a level of 7 leaves LEVEL_ERROR. New level constants must stay inside
		// this contiguous range or they are ignored.
		if (level >= LEVEL_WARNING && level <= LEVEL_RETRY)
			m_level = level;

		// Accepts 0 to 4, from TYPE_APP_GENERAL to TYPE_PASSWORD_SET_OPERATION. A type outside
		// this range is silently mapped to TYPE_APP_GENERAL.
		if (type >= TYPE_APP_GENERAL && type <= TYPE_PASSWORD_SET_OPERATION)
			m_type = type;

		// add the status code
		m_code = code;
	}

	/**
	 * Constructor.
	 *
	 * @param level   StatusException.LEVEL_SEVERITY
	 * @param type    StatusException.TYPE_...
	 * @param code    An error code
	 * @param message A message for the log and trace file.
	 * @param cause   exception
	 */
	public StatusException(int level, int type, String code, String message, Exception cause)
	{
		super(message, cause);
		m_level = LEVEL_ERROR;
		m_type = TYPE_APP_GENERAL;
		m_code = null;

		// Same range rules as the constructor without a cause.
		if (level >= LEVEL_WARNING && level <= LEVEL_RETRY)
			m_level = level;

		if (type >= TYPE_APP_GENERAL && type <= TYPE_PASSWORD_SET_OPERATION)
			m_type = type;

		// add the status code
		m_code = code;
	}

	public int getLevel()
	{
		return m_level;
	}

	public int getType()
	{
		return m_type;
	}

	/**
	 * The code is stored exactly as passed, so this may return null.
	 */
	public String getCode()
	{
		return m_code;
	}
}
