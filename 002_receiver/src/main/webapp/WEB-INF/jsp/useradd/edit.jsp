<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- useradd.do "create", "edit" and input: one user with notification choices (form useraddForm, session scope).
     A new user (id 0) is posted with "save", an existing one with "update". --%>
<html><head><title>Receiver - User</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>User</h2>
<html:errors/>
<html:form action="/useradd">
<logic:equal name="useraddForm" property="user.userId" value="0">
<html:hidden property="actionField" value="save"/>
<table><tr><td>Login</td><td><html:text property="user.loginName"/></td></tr>
</logic:equal>
<logic:notEqual name="useraddForm" property="user.userId" value="0">
<html:hidden property="actionField" value="update"/>
<table><tr><td>Login</td><td><bean:write name="useraddForm" property="user.loginName"/></td></tr>
</logic:notEqual>
<tr><td>Name</td><td><html:text property="user.userName"/></td></tr>
<tr><td>Password</td><td><html:password property="user.userPw"/></td></tr>
<tr><td>Password again</td><td><html:password property="user.userPwAgain"/></td></tr>
<tr><td>Email</td><td><html:text property="user.emailAddress"/></td></tr>
<tr><td>Phone</td><td><html:text property="user.phoneNumber"/></td></tr>
<tr><td>Role</td><td><html:select property="user.role"><html:optionsCollection property="roles" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Status</td><td><html:select property="user.status"><html:option value="A">Active</html:option><html:option value="I">Inactive</html:option></html:select></td></tr>
<tr><td>Rows per page</td><td><html:text property="user.rowsPerPage"/></td></tr>
<tr><td>Rows per history page</td><td><html:text property="user.rowsPerLogPage"/></td></tr>
<tr><td>Refresh time (s)</td><td><html:text property="user.refreshtime"/></td></tr>
</table>
<h3>Notifications</h3>
<html:checkbox property="packageReceiveSuccesful"/> Package received<br>
<html:checkbox property="packageReceiveFailure"/> Package receive failed<br>
<html:checkbox property="packageExportSuccesful"/> Package exported<br>
<html:checkbox property="packageExportFailure"/> Package export failed<br>
<html:checkbox property="packageManualExportSuccesful"/> Manual export done<br>
<html:checkbox property="packageManualExportFailure"/> Manual export failed<br>
<html:checkbox property="packageForcedDelete"/> Package force-deleted<br>
<html:checkbox property="packageDelete"/> Package deleted<br>
<html:checkbox property="diskSpace"/> Disk space<br>
<html:submit value="Save"/> <a href="users.do">Cancel</a>
</html:form>
</body></html>
