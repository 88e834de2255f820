package com.novell.nds.dirxml.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Restricts the file permissions of trace files.
 */
public class DxPermSetter {

	private DxPermSetter() {
	}

	/**
	 * With ownerOnly set, makes each file readable and writable by its owner only. Files
	 * that are missing, or on a file system without POSIX permissions, are left as they are.
	 */
	public static void setTraceFilePermission(String[] files, boolean ownerOnly) {
		if (!ownerOnly)
			return;
		for (int i = 0; i < files.length; i++) {
			try {
				Files.setPosixFilePermissions(Paths.get(files[i]),
						PosixFilePermissions.fromString("rw-------"));
			} catch (IOException e) {
			} catch (UnsupportedOperationException e) {
			}
		}
	}
}
