/*
 * Struts form bean carrying one action field; it starts as an empty string, so the getter returns
 * no null until a setter is called.
 */
package com.galdedex.receiver.struts.receiver.receivernotification;

import org.apache.struts.action.ActionForm;

public class CatcherNotificationForm extends ActionForm {
  private String actionField = "";

  public CatcherNotificationForm() {
	super();
  }

  public String getActionField() {
	  return actionField;
  }

  public void setActionField(String actionField) {
	  this.actionField = actionField;
  }

  }
