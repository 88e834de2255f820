/*
 * Writes log lines to a size-rolled file by configuring a log4j RollingFileAppender and delegating
 * to it. Setters collect the name, layout, trigger policy and rollover strategy in a builder.
 * activateOptions, which start calls, creates the file if it is missing, validates it and the
 * application name, and builds the delegate once from those builder values. String messages become
 * SimpleMessage events, at DEBUG level by default. LogEvent appends pass through only when they
 * carry an ObjectMessage. Most getters and the filter and handler methods dereference the built
 * delegate, so they need a successful activation first.
 */
package com.raltarex.idm.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.ErrorHandler;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.ObjectMessage;
import org.apache.logging.log4j.message.SimpleMessage;

public class CEFFileAppender implements Appender {


    /**
     * Holds configuration until activation and is never built itself; activateOptions copies its
     * name, layout, policy and strategy into a fresh builder.
     */
    private RollingFileAppender.Builder rollingFilebuilder = RollingFileAppender.newBuilder();
    private RollingFileAppender m_log4jFileAppender = null;
    private String m_component = null;
    private boolean m_started = false;
    private int m_groupId = 0;
    private String m_file;
    private String m_applicationName = null;
    private FileWriter writer = null;  
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, which the constructor passes to the size policy as the
     * string "10485760".
     */
    private long m_maxRollOverSize = 10*1024*1024; //10 MB
    /**
     * Appended to the file path to name rolled files, so app.log rolls to app.log.1.gz,
     * app.log.2.gz and so on. %i is the rollover index, and the .gz suffix makes log4j compress
     * each rolled file.
     */
    private String filepattern = ".%i.gz";
    
    
	private static final Logger LOGGER = LogManager.getLogger(CEFFileAppender.class.getName());
    
    /**
     * Seeds the builder with the default pattern layout and the 10 MB size policy, so an appender
     * given only a file and an application name still rolls.
     */
    public  CEFFileAppender() {

        setLayout(PatternLayout.createDefaultLayout());
        
        setMaxRollOverSize(m_maxRollOverSize);
        
    }
        
    
    public String getFile() {
		return m_file;
	}


	public void setFile(String file) {
		
        rollingFilebuilder.withFileName(file);
		m_file = file;
	}





	public String getApplicationName() {
        return m_applicationName;
    }


    public void setApplicationName(String applicationName) {
        m_applicationName = applicationName;
    }


    /**
     * Throws LogConfigurationException for a null or empty path, a missing application name, or a
     * path that is not a writable regular file. The file is created before the application name is
     * checked, so it can exist on disk even when activation fails. A later call after a success
     * keeps the delegate built the first time.
     */
    public void activateOptions() throws LogConfigurationException {
        LOGGER.debug("Initializing File Appender...");
        
        if (m_file != null && !m_file.isEmpty()) {
        	
        	createLogFile();
        	
        	if (m_applicationName == null || m_applicationName.isEmpty()) {
                LOGGER.error("Can't configure File Appender, Application name not provided..");
                throw new LogConfigurationException("Can't configure File Appender, Application name not provided..");
        	}
        	
        	// Runs after creation, so a path that names a directory, or whose creation failed, is
        	// rejected here rather than at the first write.
        	if (Files.isRegularFile(Paths.get(m_file)) == false || Files.isWritable(Paths.get(m_file)) == false) {
                LOGGER.error("Can't configure File Appender, File detail is incorrect or not writable..");
                throw new LogConfigurationException("Can't configure File Appender, File detail is incorrect or not writable..");	
        	}
        	
	       	if (m_log4jFileAppender == null) {
	        		        		
	       		// Default delegate name, used when setName was never called.
	       		if (rollingFilebuilder.getName() == null)		
	       			rollingFilebuilder.setName("CEFAppender");
	       		
	       		// Name, layout, policy and strategy are read from rollingFilebuilder here. setName,
	       		// setLayout, setMaxRollOverSize and setMaxBackupFiles therefore only take effect when
	       		// called before the first activation.
	       		m_log4jFileAppender = RollingFileAppender.newBuilder()
	    			   .withName(rollingFilebuilder.getName())
	    			   .withFileName(m_file)
	    			   .withAppend(true)
	    			   .withBufferedIo(true)
	    			   .withFilePattern(m_file + filepattern)
	    			   .withCreateOnDemand(false)
	    			   .setLayout(rollingFilebuilder.getLayout())
	    			   .withPolicy(rollingFilebuilder.getPolicy())
	    			   .withStrategy(rollingFilebuilder.getStrategy())
	    			   .build();
	       		
	       		// Moves the delegate to the INITIALIZED lifecycle state, which getState then
	       		// reports.
	       		m_log4jFileAppender.initialize();
	       		
	    	}
        } else {
            LOGGER.error("Can't configure File Appender, Incorrect file Information");
            throw new LogConfigurationException("Can't configure File Appender, Incorrect file Information");
        }
    }


    private void initMessageSender() {
        LOGGER.debug("File Appender - " + getFile());

        try {
        	writer = new FileWriter(m_file, true);
        	
        } catch(Exception e) {
        	LOGGER.debug("Error while initializing message sender in File Appender, " + e.getMessage());
        }
    }
    
    /**
     * Creates an empty file at m_file when none exists. An IOException is only logged at debug
     * level, which leaves the later isRegularFile check to reject the path.
     */
    private File createLogFile() {
    	
    	File file = Paths.get(m_file).toFile();
    	
    	if (file != null) {
    		if (file.exists() == false) {
    			// file does not exists, lets create it
    			try {
    				file.createNewFile();
				} catch (IOException e) {
					LOGGER.debug("Error while creating file to log messages in File Appender, " + e.getMessage());
				}
    		}
    	}
    	return file;
    }




    public final String getComponent() {
        return m_component;
    }

    public final int getGroupId() {
        return m_groupId;
    }

  
        
    public void append(String eventMessage) {
    	
    	append(eventMessage, Level.DEBUG);
    }
    
    
    /**
     * Drops null or empty messages. Any other text is wrapped as a SimpleMessage event under this
     * class's logger name and written straight to the delegate, so it skips the ObjectMessage
     * check in append(LogEvent).
     */
    public void append(String eventMessage, Level logLevel) {

        if(null == eventMessage || eventMessage.isEmpty()) return;

        LogEvent event = Log4jLogEvent.newBuilder()
                .setLevel(logLevel)
                .setLoggerName(CEFFileAppender.class.getName())
                .setMessage(new SimpleMessage(eventMessage))
                .build();
        
        
        m_log4jFileAppender.append(event);

    }

    
    /**
     * Configuration errors are logged, not thrown, and the appender then stays not started.
     */
    public void start() {

    	try {
			activateOptions();
		} catch (LogConfigurationException e) {
			LOGGER.error("Error while starting file appender", e);
			return;
		}
        
        m_started = true;
    }

    /**
     * Stops the delegate and closes the writer if one was opened. The delegate is dereferenced
     * unconditionally, so activation must have built it.
     */
    public void stop() {
    	
    	m_log4jFileAppender.stop();
    	closeFile();
    }

    
    private void closeFile() {
	    	
	    try {
		   	if (writer != null)
		   		writer.close();
		} catch (IOException e) {
			LOGGER.error("Error while closing file", e);			
		}
	    	
	}
    
    /**
     * Returns true once start has succeeded or the delegate reports STARTED; that result is
     * latched into m_started.
     */
    @Override
    public boolean isStarted() {
    	if (getState() == State.STARTED) {
    		m_started = true;
    	}
        return m_started;
    }

    public Level getAppenderLevel() {
        return Level.ALL;
    }

    
	public void addFilter(Filter newFilter) {
		m_log4jFileAppender.addFilter(newFilter);
		
	}


	public Filter getFilter() {
		return m_log4jFileAppender.getFilter();
	}


	public void clearFilters() {
		
		m_log4jFileAppender.removeFilter(m_log4jFileAppender.getFilter());
	}

	public void close() {
		m_log4jFileAppender.stop();
	}

	public String getName() {
		return m_log4jFileAppender.getName();
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		m_log4jFileAppender.setHandler(errorHandler);
	}

	public ErrorHandler getErrorHandler() {
		return m_log4jFileAppender.getHandler();
	}

	public void setLayout(Layout layout) {
		rollingFilebuilder.setLayout(layout);
		
	}

	public Layout getLayout() {
		return m_log4jFileAppender.getLayout();
	}

	public void setName(String name) {
		rollingFilebuilder.setName(name);
		
	}
	
	/**
	 * Reads the threshold back from the built delegate's manager rather than from the builder,
	 * casting its policy to SizeBasedTriggeringPolicy. With the constructor default it returns
	 * 10485760.
	 */
	public long getMaxRollOverSize() {
		
		RollingFileManager rfManager = m_log4jFileAppender.getManager();
		
		return ((SizeBasedTriggeringPolicy) rfManager.getTriggeringPolicy()).getMaxFileSize();
	}
	
	
	
	/**
	 * Passes the byte count to createPolicy as a string, e.g. "5242880" for 5 MB.
	 */
	public void setMaxRollOverSize(long maxRollOverSize) {
		rollingFilebuilder.withPolicy( SizeBasedTriggeringPolicy.createPolicy(String.valueOf(maxRollOverSize)));
	}
	
	
	/**
	 * Returns the strategy's max index when it is a DefaultRolloverStrategy, and Integer.MAX_VALUE
	 * otherwise.
	 */
	public long getMaxBackupFiles() {
		
		RollingFileManager rfManager = m_log4jFileAppender.getManager();
		RolloverStrategy rStrategy = rfManager.getRolloverStrategy();
		
		if (rStrategy instanceof DefaultRolloverStrategy) {
			DefaultRolloverStrategy drStrategy = (DefaultRolloverStrategy)rStrategy;
		
			return drStrategy.getMaxIndex();
		}
		
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Sets the strategy's max index to maxFiles; for example, 5 keeps app.log.1.gz through
	 * app.log.5.gz.
	 */
	public void setMaxBackupFiles(int maxFiles) {
		
		rollingFilebuilder.withStrategy(DefaultRolloverStrategy.newBuilder().withMax(Integer.toString(maxFiles)).build()); 

	}
	
	/**
	 * Reports INITIALIZED until activation has built the delegate, and the delegate's own state
	 * after that.
	 */
	public State getState() {
        return m_log4jFileAppender == null ? State.INITIALIZED : m_log4jFileAppender.getState();
	}


	public void initialize() {
		m_log4jFileAppender.initialize();
		
	}


	public boolean isStopped() {
		
		if (getState() == State.STOPPED) {
			return true;
		}
		return false;
	}


	/**
	 * Forwards only events whose message is an ObjectMessage; all other events, and null, are
	 * dropped silently.
	 */
	@Override
	public void append(LogEvent event) {
		
	       if (event != null && event.getMessage() != null && event.getMessage() instanceof ObjectMessage) {

	           m_log4jFileAppender.append(event);
	       }
	       
	}


	@Override
	public boolean ignoreExceptions() {
		return false;
	}


	@Override
	public ErrorHandler getHandler() {
		return m_log4jFileAppender.getHandler();
	}


	@Override
	public void setHandler(ErrorHandler handler) {
		m_log4jFileAppender.setHandler(handler);
		
	}

}
