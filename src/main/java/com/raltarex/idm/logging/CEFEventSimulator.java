/*
 * Runs one round trip through CEFSyslogTestAppender: init configures and activates it, append
 * publishes one fixed message, and stop closes the publisher.
 */
package com.raltarex.idm.logging;

public class CEFEventSimulator {


    public static void main(String[] args) {

        CEFSyslogTestAppender syslogTestAppender = new CEFSyslogTestAppender();
                
        syslogTestAppender.init();
        
        String logMessage = "logMessage";
        
        syslogTestAppender.append(logMessage);

        syslogTestAppender.stop();

    }

}
