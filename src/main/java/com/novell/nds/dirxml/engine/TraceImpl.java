/*
 * Implements TraceInterface by forwarding every call to one EngineTrace chosen at construction.
 * The first choice is the tracer of the current thread's "channel" Transformer. Otherwise a
 * "default-tracer" is looked up in ThreadGroupLocal, then ThreadVars, then ThreadGroupVars, in
 * that order.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.ThreadGroupLocal;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;

public class TraceImpl implements TraceInterface
{
    public TraceImpl()
    {
        Transformer channel = (Transformer) ThreadVars.get("channel");
        if (channel != null)
        {
            tracer = channel.getTracer();
        }
        else
        {
            tracer = (EngineTrace) ThreadGroupLocal.get("default-tracer");
            if (tracer == null)
            {
                tracer = (EngineTrace) ThreadVars.get("default-tracer");
                if (tracer == null)
                {
                    tracer = (EngineTrace) ThreadGroupVars.get("default-tracer");
                    if (tracer == null)
                    {
                        // A default tracer has not been set up - create one from the global trace settings
                        tracer = new EngineTrace(-1);
                        tracer.setLevel(ConfigAbstraction.getGlobalTraceLevel());
                        tracer.setTraceFile(ConfigAbstraction.getGlobalTraceFilename());
                        tracer.setMaxTraceFileSize(ConfigAbstraction.getGlobalTraceSizeLimit());
                    }
                }
            }
        }
    }

    public void trace(int level, String message)
    {
        tracer.trace(level, message);
    }

    public void trace(int level, XmlDocument document)
    {
        tracer.trace(level, document);
    }

    public int getLevel()
    {
        return tracer.getLevel();
    }

    /**
     * Never null after construction, because every path through the constructor assigns it.
     */
    protected EngineTrace tracer;
}
