/*
 * Adds a role name to the inherited user fields, starting it as an empty string. toString builds a
 * text dump from the inherited getters.
 */
package com.galdedex.receiver.bean.receiver.User;

import java.io.Serializable;

public class UserModel extends User implements Serializable {

	private String roleName;


    public UserModel(){
    	this.roleName="";
    }
    
	public String getRoleName() {
		return roleName;
	}


	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("\nuserId : "+super.getUserId());
		sb.append("\nloginName : "+super.getLoginName());
		// Both password lines print a fixed mask and never read the stored values. Each entry
		// begins with a newline, so the result does too.
		sb.append("\nuserPw : ********");
		sb.append("\nuserPwAgain : ********");
		sb.append("\nuserName : "+super.getUserName());
		sb.append("\nemailAddress : "+super.getEmailAddress());
		sb.append("\nphoneNumber : "+super.getPhoneNumber());
		sb.append("\nstatus : "+super.getStatus());
		sb.append("\nrole : "+super.getRole());
		sb.append("\nrowsPerPage : "+super.getRowsPerPage());
		sb.append("\nrowsPerLogPage : "+super.getRowsPerLogPage());
		sb.append("\nrolename : "+this.roleName);
		
		return sb.toString();
		
	}
	
}
