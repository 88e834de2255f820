// Stand-in for the directory server's PersistentLog host natives: the stand-in host has no
// separate audit/log service.
package com.novell.nds.dirxml.engine;

public class PersistentLogNatives
{
	public static boolean isOntarioAvailable()
	{
		return false;
	}

	public static void writeToLogService(String component, long eventID, long level, String originator,
		long originatorType, String target, long targetType, String subTarget, String text1, String text2,
		String text3, long v1, long v2, long v3, long groupID, long mimeType, byte[] blob)
	{
	}
}
