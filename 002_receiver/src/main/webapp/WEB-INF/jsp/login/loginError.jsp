<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The container's FORM login error page (web.xml form-error-page). --%>
<html><head><title>Receiver - Login failed</title></head>
<body>
<h2>Receiver Login</h2>
<p class="error">Login failed: wrong user name or password, or the user is inactive.</p>
<p><a href="<%= request.getContextPath() %>/login.do">Try again</a></p>
</body></html>
