<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- notifications.do "success": one user's notification choices (form notificationsForm); "update" saves them.
     The administrator (role 1) may choose the user. --%>
<html><head><title>Receiver - Notifications</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Notifications</h2>
<html:errors/>
<html:form action="/notifications">
<logic:equal name="notificationsForm" property="role" value="1">
User <html:select property="userName" onchange="this.form.submit()"><html:optionsCollection property="users" label="variableName" value="variableValue"/></html:select>
<noscript><button type="submit" name="actionField" value="">Show</button></noscript><br>
</logic:equal>
<logic:notEqual name="notificationsForm" property="role" value="1"><html:hidden property="userName"/></logic:notEqual>
<html:checkbox property="packageReceiveSuccesful"/> Package received<br>
<html:checkbox property="packageReceiveFailure"/> Package receive failed<br>
<html:checkbox property="packageExportSuccesful"/> Package exported<br>
<html:checkbox property="packageExportFailure"/> Package export failed<br>
<html:checkbox property="packageManualExportSuccesful"/> Manual export done<br>
<html:checkbox property="packageManualExportFailure"/> Manual export failed<br>
<html:checkbox property="packageForcedDelete"/> Package force-deleted<br>
<html:checkbox property="packageDelete"/> Package deleted<br>
<html:checkbox property="diskSpace"/> Disk space<br>
<button type="submit" name="actionField" value="update">Update</button>
</html:form>
</body></html>
