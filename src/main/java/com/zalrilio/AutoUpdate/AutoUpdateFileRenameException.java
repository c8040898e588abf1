package com.zalrilio.AutoUpdate;

/**
 * Thrown when a file cannot be renamed; the message is the file's path.
 */
public class AutoUpdateFileRenameException extends Exception {
	public AutoUpdateFileRenameException(String path) {
		super(path);
	}
}
