<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- login.do "login_page": after the container login. With multi-receiver on, the user picks the start screen;
     otherwise the login Action is called again at once with the user name, which starts on storage status. --%>
<logic:equal name="loginForm" property="multicatcher" value="false">
<jsp:forward page="/login.do"><jsp:param name="j_username" value="<%= request.getUserPrincipal().getName() %>"/></jsp:forward>
</logic:equal>
<html><head><title>Receiver - Start</title></head>
<body>
<h2>Receiver</h2>
<html:form action="/login">
<input type="hidden" name="j_username" value="<%= request.getUserPrincipal().getName() %>">
<p><label><input type="checkbox" name="multicatcher" value="on"> Start with the multi-receiver summary</label></p>
<html:submit value="Continue"/>
</html:form>
</body></html>
