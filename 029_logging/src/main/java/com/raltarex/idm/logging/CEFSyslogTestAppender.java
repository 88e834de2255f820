package com.raltarex.idm.logging;

public class CEFSyslogTestAppender extends CEFSyslogAppender {

    /**
     * Targets a fixed host on port 1514 over TCP. Activation errors are only printed, so the
     * caller continues either way.
     */
    public void init() {
    	
    	this.setSyslogHost("203.0.113.10"); /*IP address of syslog server*/
    	this.setSyslogPort("1514");
    	this.setSyslogProtocol("tcp");

        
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
