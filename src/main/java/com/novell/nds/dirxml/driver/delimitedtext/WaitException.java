package com.novell.nds.dirxml.driver.delimitedtext;

/**
 * This exception can optionally be thrown in the preProcessor interface implementation. 
 * If thrown, the document will not be processed further than the point in execution this exception is thrown.<br>
 * After this exception is thrown the driver switches to a wait state (reported to Designer).<br>
 * In the next polling interval the driver calls the nextInputFile function again.
 */
public class WaitException extends Exception {
}
