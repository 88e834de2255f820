package com.novell.nds.dirxml.job;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides methods to send electronic mail.
 *
 */

public interface JobEmail
{

    /**
     * Verifies the email configuration.
     *
     * @param defaultLocale - The locale to use for any available localization.
     * @return The results of the check.
     */
    public JobResult[] checkConfig(Locale defaultLocale);

    /**
     * Sends mail using a notification template.
     *
     * @param source - The sender of the mail message
     * @param subject - The subject of the mail message
     * @param to - The recipients of the mail message
     * @param cc - The carbon copy recipients of the mail message
     * @param bcc - The blind carbon copy recipients of the mail message
     * @param target - The target object of the mail message
     * @param parms - Parameters for the notification template
     * @param template - Name of the notification template
     * @param cmd - Additional commands for the mail message
     * @throws  IllegalArgumentException - If the arguments are not valid.
     * @return The result of sending the mail.
     */
    public JobResult sendMail(String source, String subject, String[] to, String[] cc, String[] bcc, DirectoryObject target, Map parms, String template, List cmd) throws IllegalArgumentException;

    /**
     * Sends out mail notification to the specified from and to address.
     *
     * @param from - The email address or friendly name of sender
     * @param subject - The subject of the email
     * @param sendTo - A list of the email addresses or friendly names of the
     * receipients.
     * @param cc - A list of the email address or friendly names of the carbon
     * copy receipients
     * @param bcc - A list of the email addresses or friendly names of the blind
     * carbon copy receipients
     * @param textBody - The text body text of the email
     * @param htmlBody - The html body text of the email.
     * @param htmlHeader - The header for the htmlBody
     * @param embedImage - A list of the embedded images
     * @param encodeEmailInUTF8 The email will be encoded in UTF-8, if TRUE
     * @throws  IllegalArgumentException - If the arguments are not valid.
     * @return The result of sending the mail.
     */
    public JobResult sendMail(String from, String subject, String[] sendTo, String[] cc, String[] bcc, String textBody, String htmlBody, String htmlHeader, List embedImage, boolean encodeEmailInUTF8) throws IllegalArgumentException;
}
