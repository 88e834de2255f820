package com.raltarex.idm.logging;

public class CEFSyslogTestAppender extends CEFSyslogAppender {

    /**
     * Targets the host and port named by the system properties cef.syslog.host and
     * cef.syslog.port (default port 1514) over TCP. Activation errors are only printed, so the
     * caller continues either way.
     */
    public void init() {
    	
    	this.setSyslogHost(System.getProperty("cef.syslog.host", "203.0.113.10")); /*IP address of syslog server*/
    	this.setSyslogPort(System.getProperty("cef.syslog.port", "1514"));
    	this.setSyslogProtocol("tcp");
    	this.setApplicationName("CEFEventSimulator");

        
        try {
			this.activateOptions();
		} catch (LogConfigurationException e) {
			e.printStackTrace();
		}

    }
 
    
    @Override
    public void append(String event) {
    	
    	super.append(event);
    	
    }
    	
	
}
