package com.novell.nds.dirxml.driver.xds;

/**
 * A document that holds the results of a query.
 */
public interface QueryResultDocument extends WriteableDocument
{
}
