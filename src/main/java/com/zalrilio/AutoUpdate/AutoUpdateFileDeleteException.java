package com.zalrilio.AutoUpdate;

/**
 * Thrown when a file cannot be removed; the message is the file's path.
 */
public class AutoUpdateFileDeleteException extends Exception {
	public AutoUpdateFileDeleteException(String path) {
		super(path);
	}
}
