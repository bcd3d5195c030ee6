package com.galdedex.receiver.struts.exceptions;

/**
 * Checked exception; the no-argument form leaves the message null.
 */
public class FinderException extends Exception {
  /**
   * Class constructor
   *
   * @param msg the detail message
   */
  public FinderException(String msg) {
    super(msg);
  }

  /**
   * Class constructor
   */
  public FinderException() {
    super();
  }

}
