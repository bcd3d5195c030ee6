<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- addreceiver.do "success" and "verify": a receiver to manage, by IP address, login and password on that receiver. --%>
<html><head><title>Receiver - Add Receiver</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Add Receiver</h2>
<html:errors/>
<p class="message"><bean:write name="addreceiverForm" property="message"/></p>
<html:form action="/addreceiver">
<table>
<tr><td>IP address</td><td><html:text property="ipAddress" size="40"/></td></tr>
<tr><td>Login</td><td><html:text property="login" size="20"/></td></tr>
<tr><td>Password</td><td><html:password property="password" size="20" redisplay="false"/></td></tr>
</table>
<button type="submit" name="actionField" value="create">Add</button>
<button type="submit" name="actionField" value="verify">Verify</button>
<button type="submit" name="actionField" value="cancel">Cancel</button>
</html:form>
</body></html>
