/*
 * Builds IVirtualQueue instances backed by the package-private VirtualQueue, which gives code
 * outside this package a way to obtain one. The boolean constants name the two delete flags, so a
 * call site can read DELETE_FILE_ON_CONSTRUCT rather than a bare true.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.enumerations.ExecutionMode;

import java.io.File;

public class VirtualQueueFactory {
	
	public static final boolean DELETE_FILE_ON_CONSTRUCT = true;
	public static final boolean DO_NOT_DELETE_FILE_ON_CONSTRUCT = false;
	public static final boolean DELETE_FILE_ON_DESTROY = true;
	public static final boolean DO_NOT_DELETE_FILE_ON_DESTROY = false;
	
	/**
	 * Each argument is forwarded unchanged, and the byte sizing happens in the VirtualQueue
	 * constructor.
	 */
	public static IVirtualQueue getInstance(File fileDirectory,
											String strIdPostfix,
											long lBytesPerElement, 
											long lInitialElementCount, 
											long lExpandElementCount,
											boolean bDeleteFileOnConstruct,
											boolean bDeleteFileOnDestroy,
											ExecutionMode executionMode) throws Exception {
		
		return new VirtualQueue(fileDirectory,
								strIdPostfix,
								lBytesPerElement, 
								lInitialElementCount, 
								lExpandElementCount,
								bDeleteFileOnConstruct,
								bDeleteFileOnDestroy,
								executionMode);
	}
}
