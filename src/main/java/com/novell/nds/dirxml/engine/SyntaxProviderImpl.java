/*
 * Gives the rules utilities an attribute's syntax number by looking up its definition in
 * SchemaCache. It returns -1 when no definition is found for the name.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.engine.rules.util.SyntaxProvider;

import novell.jclient.JCAttributeDef;

public class SyntaxProviderImpl implements SyntaxProvider
{
    public SyntaxProviderImpl()
    {
    }

    public int getSyntax(String schemaName)
    {
        JCAttributeDef attributeDef = SchemaCache.getAttributeDef(schemaName);
        if (attributeDef != null)
        {
            return attributeDef.getSyntax();
        }
        else
        {
            return -1;
        }
    }
}
