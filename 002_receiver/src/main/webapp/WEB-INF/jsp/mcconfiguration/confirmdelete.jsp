<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- mcconfiguration.do "confirmdelete": asks before the selected receiver (ipAddress) leaves the managed list. --%>
<html><head><title>Receiver - Delete Receiver</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Delete Receiver</h2>
<p>Stop managing receiver <bean:write name="mcconfigurationForm" property="ipAddress"/>?</p>
<form method="post" action="mcconfiguration.do">
<input type="hidden" name="ipAddress" value="<bean:write name="mcconfigurationForm" property="ipAddress"/>">
<button type="submit" name="actionField" value="delete">Delete</button>
<button type="submit" name="actionField" value="cancel">Cancel</button>
</form>
</body></html>
