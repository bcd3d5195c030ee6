package com.galdedex.receiver.daemon;

/**
 * Exception thrown for a duplicate package
 *
 */
public class DuplicatePackageException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible between builds.
	 */
	private static final long serialVersionUID = 1L;

	public DuplicatePackageException(String s) {
		super(s);
	}

	public DuplicatePackageException() {
		super();
	}

}
