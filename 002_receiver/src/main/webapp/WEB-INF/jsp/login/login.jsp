<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The container's FORM login page (web.xml form-login-page); the EtvJDBCRealm checks the password. --%>
<html><head><title>Receiver - Login</title></head>
<body>
<h2>Receiver Login</h2>
<form method="post" action="j_security_check">
<table>
<tr><td>User name</td><td><input type="text" name="j_username" autofocus></td></tr>
<tr><td>Password</td><td><input type="password" name="j_password"></td></tr>
<tr><td></td><td><input type="submit" value="Login"></td></tr>
</table>
</form>
</body></html>
