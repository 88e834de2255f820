package com.novell.nds.dirxml.util.mail;

/**
 * Reads the SMTP password that a send-mail action of a policy carries in its
 * <code>password</code> attribute. Here the attribute holds the password as written, so it is
 * taken unchanged.
 */
public class SMTPPassword
{
	public static String decode(String password)
	{
		return password;
	}
}
