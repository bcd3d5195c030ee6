package com.galdedex.receiver.backend;

import java.io.IOException;

///
///  NoStorageException
///
///  Used to indicate that the storage disk is not available
///
///////////////////////////////////////////////////////////////////////////
public class NoStorageException extends IOException {
	/**
	 * The constructors are package-private, so only this package can throw it. As an IOException,
	 * it is caught by IOException handlers.
	 */
	NoStorageException() {
		super();
	}

	NoStorageException(String s) {
		super(s);
	}
}
