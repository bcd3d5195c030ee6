/*
 * Checked exception with no members of its own; only its type distinguishes it.
 */
package com.galdedex.receiver.mr.exceptions;

public class AuthenticationFailureException extends Exception {

	
}
