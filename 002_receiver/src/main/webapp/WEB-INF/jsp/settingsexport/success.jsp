<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- settingsexport.do "success" and input: the export locations and export settings (form settingsexportForm, session scope).
     Verbs: create (with method), edit/delete/delete_selected (with id), update. --%>
<html><head><title>Receiver - Export Settings</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Export Settings</h2>
<html:errors/>
<logic:notEmpty name="settingsexportForm" property="deleteMessage">
<p><b><bean:write name="settingsexportForm" property="deleteMessage"/></b>
<a href="settingsexport.do?actionField=delete_selected&amp;id=<bean:write name="settingsexportForm" property="deleteId"/>">Delete anyway</a>
| <a href="settingsexport.do">Cancel</a></p>
</logic:notEmpty>
<h3>Export locations</h3>
<table border="1" cellpadding="3">
<tr><th>Name</th><th>Method</th><th>Default</th><th></th></tr>
<logic:iterate id="loc" name="settingsexportForm" property="exportLocations" type="com.galdedex.receiver.bean.receiver.Settings.ExportLocationLite">
<tr><td><bean:write name="loc" property="name"/></td><td><bean:write name="loc" property="method"/></td>
<td><%= loc.isVodDefault() ? "VOD " : "" %><%= loc.isNonVodDefault() ? "non-VOD" : "" %></td>
<td><a href="settingsexport.do?actionField=edit&amp;id=<%= loc.getId() %>">Edit</a>
 <a href="settingsexport.do?actionField=delete&amp;id=<%= loc.getId() %>">Delete</a></td></tr>
</logic:iterate>
</table>
<form method="post" action="settingsexport.do"><input type="hidden" name="actionField" value="create">
New location: <select name="method"><option value="0">ADI</option><option value="1">FTP</option><option value="2">SSH</option><option value="3">Copy</option></select>
<input type="submit" value="Create"></form>
<h3>Export settings</h3>
<html:form action="/settingsexport">
<html:hidden property="actionField" value="update"/>
<table>
<tr><td>Auto export</td><td><html:select property="autoExport.settingValue"><html:optionsCollection property="autoExportColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Send export acknowledgement</td><td><html:select property="sendExportAck.settingValue"><html:optionsCollection property="sendExportAckColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Export VOD 2.0 as non-VOD</td><td><html:select property="exportVOD20AsNonVOD.settingValue"><html:optionsCollection property="exportVOD20AsNonVODColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Export dependency</td><td><html:select property="exportDependency.settingValue"><html:optionsCollection property="exportDependColl" label="variableName" value="variableValue"/></html:select></td></tr>
<tr><td>Retry interval (min)</td><td><html:text property="exportRetryInt.settingValue"/>
 (<bean:write name="settingsexportForm" property="exportRetryIntMinValue.settingValue" ignore="true"/>-<bean:write name="settingsexportForm" property="exportRetryIntMaxValue.settingValue" ignore="true"/>)</td></tr>
<tr><td>Maximum retries</td><td><html:text property="maxExportRetries.settingValue"/>
 (<bean:write name="settingsexportForm" property="maxExportRetriesMinValue.settingValue" ignore="true"/>-<bean:write name="settingsexportForm" property="maxExportRetriesMaxValue.settingValue" ignore="true"/>)</td></tr>
<tr><td>Simultaneous exports</td><td><html:text property="maxExports.settingValue"/>
 (<bean:write name="settingsexportForm" property="maxExportsMinValue.settingValue" ignore="true"/>-<bean:write name="settingsexportForm" property="maxExportsMaxValue.settingValue" ignore="true"/>)</td></tr>
</table>
<html:submit value="Update"/>
</html:form>
</body></html>
