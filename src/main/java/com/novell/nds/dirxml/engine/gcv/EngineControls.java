package com.novell.nds.dirxml.engine.gcv;

import org.w3c.dom.Document;

/**
 * The set of engine control values a driver keeps in <code>DirXML-EngineControlValues</code>.
 */
public class EngineControls extends GCDefinitions
{
    /**
     * Construct a new <CODE>EngineControls</CODE> from the <code>configuration-values</code>
     * document held by a driver.
     *
     * @throws GCVException if the document is not a valid set of definitions
     */
    public static EngineControls constructFromDocument(Document document)
          throws GCVException
    {
        return (EngineControls) construct(document, new EngineControls());
    }
}
