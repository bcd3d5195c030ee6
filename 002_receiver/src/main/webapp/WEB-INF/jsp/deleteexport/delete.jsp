<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- deleteexport.do "delete": confirm the removal of the selected queue rows (deleteexportForm). --%>
<html><head><title>Receiver - Delete Exports</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Remove from the Export Queue</h2>
<html:errors/>
<form method="post" action="deleteexport.do">
<input type="hidden" name="actionField" value="delete">
<table border="1" cellpadding="3">
<tr><th>Package</th><th>Version</th><th>Export location</th><th>Status</th></tr>
<logic:iterate id="q" name="deleteexportForm" property="packages" type="com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueueValues">
<tr><td><input type="hidden" name="checkbox_<%= q.getExportQId() %>" value="on"><bean:write name="q" property="packageName"/></td>
<td><bean:write name="q" property="packageVersion"/></td><td><bean:write name="q" property="exportLocationName" ignore="true"/></td>
<td><bean:write name="q" property="status" ignore="true"/></td></tr>
</logic:iterate>
</table>
<p><input type="submit" value="Remove"> <a href="exportqueue.do">Cancel</a></p>
</form>
</body></html>
