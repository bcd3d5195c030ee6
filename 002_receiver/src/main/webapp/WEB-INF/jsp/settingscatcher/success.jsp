<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- settingscatcher.do "success": this receiver's attributes (form settingscatcherForm, session scope); "update" saves them. --%>
<html><head><title>Receiver - Receiver Settings</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Receiver Settings</h2>
<html:errors/>
<html:form action="/settingscatcher">
<html:hidden property="actionField" value="update"/>
<table>
<tr><td>IP address</td><td><bean:write name="settingscatcherForm" property="catcherIp.settingValue" ignore="true"/></td></tr>
<tr><td>Version</td><td><bean:write name="settingscatcherForm" property="catcherVersion.settingValue" ignore="true"/></td></tr>
<tr><td>Serial</td><td><html:text property="catcherSerial.settingValue"/></td></tr>
<tr><td>Address 1</td><td><html:text property="catcherAddress1.settingValue"/></td></tr>
<tr><td>Address 2</td><td><html:text property="catcherAddress2.settingValue"/></td></tr>
<tr><td>City</td><td><html:text property="catcherCity.settingValue"/></td></tr>
<tr><td>State</td><td><html:text property="catcherState.settingValue"/></td></tr>
<tr><td>Postal code</td><td><html:text property="catcherPostal.settingValue"/></td></tr>
<tr><td>Country</td><td><html:text property="catcherCountry.settingValue"/></td></tr>
<tr><td>Comment</td><td><html:textarea property="catcherComment" rows="3" cols="60"/></td></tr>
</table>
<html:submit value="Update"/>
</html:form>
</body></html>
