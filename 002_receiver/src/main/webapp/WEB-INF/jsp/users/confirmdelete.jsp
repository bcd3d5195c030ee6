<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- users.do "confirmdelete": the users chosen for deletion (usersForm.deleteUserModel); "delete" deletes them. --%>
<html><head><title>Receiver - Delete Users</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Delete these users?</h2>
<ul>
<logic:iterate id="u" name="usersForm" property="deleteUserModel">
<li><bean:write name="u" property="loginName"/> (<bean:write name="u" property="emailAddress" ignore="true"/>)</li>
</logic:iterate>
</ul>
<form method="post" action="users.do"><button type="submit" name="actionField" value="delete">Delete</button>
<a href="users.do">Cancel</a></form>
</body></html>
