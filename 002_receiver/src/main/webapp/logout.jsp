<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Ends the session; also the "logout" view of the login Action (users of role 2 may not use the screens). --%>
<% session.invalidate(); %>
<html><head><title>Receiver - Logged out</title></head>
<body>
<h2>Logged out</h2>
<p><a href="<%= request.getContextPath() %>/login.do">Log in</a></p>
</body></html>
