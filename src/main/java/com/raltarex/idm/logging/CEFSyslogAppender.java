/*
 * Sends string events to a syslog server through a MessagePublisher. Setters gather the host,
 * port, protocol, keystore and cache settings. activateOptions, which start runs, resolves the
 * target, checks the application name and obtains the publisher. append(String) then hands
 * non-empty messages to that publisher. stop closes the publisher and drops the reference, so
 * messages are discarded until the next activation.
 */
package com.raltarex.idm.logging;

import java.io.Serializable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.ErrorHandler;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;

public class CEFSyslogAppender implements Appender {
	

	/**
	 * Defaults for when no protocol or syslog port is set: TCP on port 514.
	 */
	private static String DEFAULT_SYSLOG_PROTOCOL = "tcp";
	private static String DEFAULT_SYSLOG_PORT = "514";
	
    private String m_component = null;
    private boolean m_started = false;
    private int m_groupId = 0;
    private String appenderName = "CEFSyslogAppender";
    private ErrorHandler errorHandler = null;
    private Layout layout = null;

    private String m_syslogProtocol = DEFAULT_SYSLOG_PROTOCOL;
    private String m_syslogSslKeystoreFile;
    private String m_syslogSslKeystorePassword;
    private String m_syslogHost;
    private String m_syslogPort;
    private String m_cacheDir;
    private String m_cacheRolloverSize;
    
    
    /**
     * Hold the resolved target. activateOptions overwrites both from the syslog port and host, so
     * values given to setPort or setHost do not survive activation.
     */
    private String m_port;
    private String m_host = null;
    private String m_applicationName = null;
    private MessagePublisher m_sender;

	private static final Logger LOGGER = LogManager.getLogger(CEFSyslogAppender.class.getName());
	
        
    public String getSyslogProtocol() {
		return m_syslogProtocol;
	}


	public void setSyslogProtocol(String syslogProtocol) {
		this.m_syslogProtocol = syslogProtocol;
	}


	public String getPort() {
        return m_port;
    }

    public void setPort(String port) {
        this.m_port = port;
    }

    public String getHost() {
        return m_host;
    }

    public void setHost(String host) {
        this.m_host = host;
    }

    
    public String getSyslogSslKeystoreFile() {
		return m_syslogSslKeystoreFile;
	}


	public void setSyslogSslKeystoreFile(String filePath) {
		this.m_syslogSslKeystoreFile = filePath;
	}


	public String getSyslogSslKeystorePassword() {
		return m_syslogSslKeystorePassword;
	}


	public void setSyslogSslKeystorePassword(String password) {
		this.m_syslogSslKeystorePassword = password;
	}


	public String getSyslogHost() {
		return m_syslogHost;
	}


	public void setSyslogHost(String syslogHost) {
		this.m_syslogHost = syslogHost;
	}


	public String getSyslogPort() {
		return m_syslogPort;
	}


	public void setSyslogPort(String syslogPort) {
		this.m_syslogPort = syslogPort;
	}


	public String getCacheDir() {
		return m_cacheDir;
	}


	public void setCacheDir(String cacheDir) {
		this.m_cacheDir = cacheDir;
	}


	public String getCacheRolloverSize() {
		return m_cacheRolloverSize;
	}


	public void setCacheRolloverSize(String cacheRolloverSize) {
		this.m_cacheRolloverSize = cacheRolloverSize;
	}


	public String getApplicationName() {
        return m_applicationName;
    }


    public void setApplicationName(String applicationName) {
        m_applicationName = applicationName;
    }


    /**
     * Example: with the syslog host set and the syslog port unset, the target becomes that host on
     * "514". A null or empty host, or a missing application name, throws LogConfigurationException
     * before any publisher is requested.
     */
    public void activateOptions() throws LogConfigurationException {
        LOGGER.debug("Initializing Syslog Appender...");
        
        LOGGER.debug("Syslog Protocol -->" + getSyslogProtocol() + ", Syslog Host --> " + m_syslogHost + " Host " + m_host + " Port " + m_syslogPort);
                
        m_port = m_syslogPort != null ? m_syslogPort : DEFAULT_SYSLOG_PORT;
        m_host = m_syslogHost;
        
        if (m_host != null && m_port != null && !m_host.isEmpty() && !m_port.isEmpty()) {
        	
        	if (m_applicationName == null || m_applicationName.isEmpty()) {
                LOGGER.error("Can't configure Syslog Appender, Application name not provided..");
                throw new LogConfigurationException("Can't configure Syslog Appender, Application name not provided..");
        	}
        	
        	initMessageSender();
        } else {
            LOGGER.error("Can't configure Syslog Appender, Incorrect Host Information");
            throw new LogConfigurationException("Can't configure Syslog Appender, Incorrect Host Information");
        }
    }


    /**
     * Parses the port here, so a non-numeric value raises NumberFormatException. That error, like
     * any failure in getInstance, is only logged and leaves m_sender unchanged.
     */
    private void initMessageSender() {
        LOGGER.debug("et - " + getSyslogSslKeystoreFile());
        
        LOGGER.debug("Cache Dir " + m_cacheDir + " Cache Roll Over Size " + m_cacheRolloverSize);

        try {
            m_sender = MessagePublisher.getInstance(m_host, getSyslogProtocol(), Integer.parseInt(m_port),
            		getSyslogSslKeystoreFile(), getSyslogSslKeystorePassword(), m_cacheDir, m_cacheRolloverSize, m_applicationName );

        } catch(Exception e) {
        	LOGGER.error("Error while initializing message sender in Syslog Appender, " + e.getMessage(), e);
        }
    }




    public final String getComponent() {
        return m_component;
    }

    public final int getGroupId() {
        return m_groupId;
    }

  
        
    public void append(String eventMessage) {
    	
    	
        if(null == eventMessage || eventMessage.isEmpty()) return;

        sendMessage(eventMessage); 
    }


    
    /**
     * A message is dropped quietly when there is no publisher. Publishing failures are logged at
     * debug and error level and not rethrown, so callers never see them.
     */
    private void sendMessage(String cefEvent) {

        if (m_sender != null)
        try {

            m_sender.publishEvent(cefEvent, false);

        } catch (Exception e) {
            LOGGER.debug("Error while sending Syslog Event" + e.getMessage());
            LOGGER.error("Error while sending Syslog Event", e);
        }

    }

    
    public void start() {

    	try {
			activateOptions();
		} catch (LogConfigurationException e) {
			LOGGER.error("Error while starting syslog Appender", e);
		}
        
        m_started = true;
    }

    /**
     * Clears the started flag first. The publisher reference is nulled only if close returns
     * without throwing; a failing close leaves the reference in place and is logged at debug
     * level.
     */
    public void stop() {
    	m_started = false;
        try {
            if (m_sender != null) {
                m_sender.close();
                m_sender = null;
            }
        } catch (Exception e) {
        	LOGGER.debug("Error while closing MessagePublisher "+ e);
        }
    }

    
    @Override
    public boolean isStarted() {
    	
        return m_started;
    }

    public void setAppenderLevel(Level threshold) {
    	
    }
    
    
    public Level getAppenderLevel() {
        return Level.ALL;
    }


	/**
	 * Passes on only non-null events that carry a message, handing them to append(LogEvent).
	 */
	public void doAppend(LogEvent event) {

		if (event != null && event.getMessage() != null) {

			append(event);
		}

	}


	public String getName() {
		return appenderName;
	}

	public void setName(String name) {
		appenderName = name;

	}

	/**
	 * isStopped always returns false here, so the result is STARTED when the started flag is set
	 * and STARTING otherwise, including after stop.
	 */
	@Override
	public State getState() {
	
		State state = State.STARTING;
		
        if (isStopped()) {
            state = State.STOPPED;
        } else if (isStarted()) {
        	state = State.STARTED;
        }
		return state;
	}

	@Override
	public void initialize() {
		
	}

	@Override
	public boolean isStopped() {

		return false;
	}

	
	@Override
	public void append(LogEvent event) {
	}

	@Override
	public Layout<? extends Serializable> getLayout() {
		return layout;
	}

	@Override
	public boolean ignoreExceptions() {
		return false;
	}

	@Override
	public ErrorHandler getHandler() {
		return errorHandler;
	}

	@Override
	public void setHandler(ErrorHandler handler) {
		this.errorHandler = handler;
		
	}

}
