package com.novell.nds.dirxml.driver.delimitedtext;

/**
 * This exception can be thrown in the preProcessor interface implementation. 
 * If thrown, the document will not be processed by Delimited Text.
 */
public class SkipFileException extends Exception {
}
