<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- users.do "success": the users (form usersForm, session scope). Rows are selected as checkbox_<login>;
     verbs changeStatus, confirmdelete, sort (sort=LOGIN|EMAIL_ADDRESS). --%>
<html><head><title>Receiver - Users</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Users</h2>
<html:errors/>
<form method="post" action="users.do">
<table border="1" cellpadding="3">
<tr><th></th><th><a href="users.do?actionField=sort&amp;sort=LOGIN">Login</a></th><th>Name</th>
<th><a href="users.do?actionField=sort&amp;sort=EMAIL_ADDRESS">Email</a></th><th>Phone</th><th>Role</th><th>Status</th></tr>
<logic:iterate id="u" name="usersForm" property="usersModels" type="com.galdedex.receiver.bean.receiver.User.UserModel">
<tr><td><input type="checkbox" name="checkbox_<%= u.getLoginName() %>"></td>
<td><a href="useradd.do?actionField=edit&amp;loginName=<%= java.net.URLEncoder.encode(u.getLoginName(), "UTF-8") %>"><bean:write name="u" property="loginName"/></a></td>
<td><bean:write name="u" property="userName" ignore="true"/></td><td><bean:write name="u" property="emailAddress" ignore="true"/></td>
<td><bean:write name="u" property="phoneNumber" ignore="true"/></td><td><bean:write name="u" property="roleName" ignore="true"/></td>
<td><%= "A".equals(u.getStatus()) ? "Active" : "Inactive" %></td></tr>
</logic:iterate>
</table>
<logic:equal name="usersForm" property="admin" value="true">
<button type="submit" name="actionField" value="changeStatus">Activate / deactivate</button>
<button type="submit" name="actionField" value="confirmdelete">Delete</button>
<a href="useradd.do?actionField=create">New user</a>
</logic:equal>
</form>
</body></html>
