package com.galdedex.receiver.struts.Login;

import org.apache.struts.action.ActionForm;

/**
 * Form bean of the login page: the user name it posts, whether multi-receiver is offered, and the multi-receiver choice.
 */
public class LoginForm extends ActionForm {

	private String actionField = "";
	private String j_username = "";
	private String multicatcherValue;
	private boolean multicatcher;

	public String getActionField() { return actionField; }
	public void setActionField(String actionField) { this.actionField = actionField; }
	public String getJ_username() { return j_username; }
	public void setJ_username(String j_username) { this.j_username = j_username; }
	public String getMulticatcherValue() { return multicatcherValue; }
	public void setMulticatcherValue(String multicatcherValue) { this.multicatcherValue = multicatcherValue; }
	public boolean isMulticatcher() { return multicatcher; }
	public void setMulticatcher(boolean multicatcher) { this.multicatcher = multicatcher; }
}
