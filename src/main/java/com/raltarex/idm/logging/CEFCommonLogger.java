/*
 * Wraps a log4j core Logger and sends debug calls that carry a throwable to a delegate. The
 * delegate is the logger passed to the constructor or, if that was null, one looked up lazily
 * under this class's name.
 */
package com.raltarex.idm.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class CEFCommonLogger extends Logger {
		
    private Logger m_logger = null;

    public CEFCommonLogger(Logger logger) {

        super(LoggerContext.getContext(false), CEFCommonLogger.class.getName(), null);

        m_logger = logger;
    }
    
    public Logger getLogger() {
        if (m_logger == null) {
            m_logger = (Logger) LogManager.getLogger(CEFCommonLogger.class.getName());
        }

        return m_logger;

    }


    public void debug(String message, Throwable t) {

        getLogger().debug(message, t);

    }

	
}
