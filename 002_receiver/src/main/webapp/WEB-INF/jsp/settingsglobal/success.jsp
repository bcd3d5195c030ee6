<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- settingsglobal.do "success" and input: the global settings (form settingsglobalForm, session scope); "update" saves them. --%>
<html><head><title>Receiver - Global Settings</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Global Settings</h2>
<html:errors/>
<html:form action="/settingsglobal">
<html:hidden property="actionField" value="update"/>
<table>
<tr><td>IP address</td><td><bean:write name="settingsglobalForm" property="ip.settingValue" ignore="true"/></td></tr>
<tr><td>DNS name</td><td><bean:write name="settingsglobalForm" property="dns.settingValue" ignore="true"/></td></tr>
<tr><td>MSO</td><td><html:text property="mso.settingValue"/></td></tr>
<tr><td>USB device</td><td><html:text property="usbDevice.settingValue"/></td></tr>
<tr><td>DVD device</td><td><html:text property="dvdDevice.settingValue"/></td></tr>
<tr><td>Archive period (days)</td><td><html:text property="archivePeriod.settingValue"/></td></tr>
<tr><td>Purge period (days)</td><td><html:text property="purgePeriod.settingValue"/></td></tr>
<tr><td>Space management</td><td><html:select property="spaceMgmt.settingValue"><html:optionsCollection property="spaceMgmtColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Insufficient disk space</td><td><html:select property="insufficientDiskSpaceMgmt.settingValue"><html:optionsCollection property="insufficientDiskSpaceMgmtColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Minimum space list</td><td><html:text property="minimumSpaceList.settingValue"/></td></tr>
<tr><td>Mail server</td><td><html:text property="mail.settingValue"/></td></tr>
<tr><td>Sender address</td><td><html:text property="senderAddress.settingValue"/></td></tr>
<tr><td>Display name</td><td><html:text property="displayName.settingValue"/></td></tr>
<tr><td>Refresh time (s)</td><td><html:text property="refreshTime.settingValue"/></td></tr>
<tr><td>Multi-receiver</td><td><html:select property="multicatcher.settingValue"><html:optionsCollection property="multicatcherColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Inactive time (min)</td><td><html:text property="inactiveTime.settingValue"/></td></tr>
<tr><td>Applications</td><td><html:textarea property="applications" rows="3" cols="60"/></td></tr>
</table>
<html:submit value="Update"/>
</html:form>
</body></html>
