<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- packagehistorytrackingexportdetails.do "success": the export rows of a package (packagehistorytrackingexportdetailsForm). --%>
<html><head><title>Receiver - Export Details</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<bean:define id="f" name="packagehistorytrackingexportdetailsForm" type="com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingExportDetails.PackageHistoryTrackingExportDetailsForm"/>
<h2>Export details of <bean:write name="f" property="packageName" ignore="true"/> version <bean:write name="f" property="packageVersion"/></h2>
<p><a href="packagehistorytrackingexportdetails.do?actionField=actionExport&amp;packageID=<%= f.getPackageID() %>&amp;packageVersion=<%= f.getPackageVersion() %>">Export (tab-separated)</a></p>
<table border="1" cellpadding="3">
<tr><th>Content</th><th>Size</th><th>Encryption</th><th>Start</th><th>End</th><th>Result</th><th>Message</th></tr>
<logic:iterate id="v" name="f" property="packageHistoryTrackingExportValues" type="com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingExportValues">
<tr><td><bean:write name="v" property="contentName" ignore="true"/></td><td><bean:write name="v" property="exportSize"/></td>
<td><%= v.isEncryptionStatus() ? "Encrypted" : "Unencrypted" %></td>
<td><bean:write name="v" property="exportStartTime" ignore="true"/></td><td><bean:write name="v" property="exportEndTime" ignore="true"/></td>
<td><%= v.getExportResult() == 1 ? "Success" : v.getExportResult() == 0 ? "Fail" : v.getExportResult() == 2 ? "In Progress" : "" %></td>
<td><bean:write name="v" property="exportFailMsg" ignore="true"/></td></tr>
</logic:iterate>
</table>
<logic:empty name="f" property="packageHistoryTrackingExportValues"><p>This package contains no export information</p></logic:empty>
</body></html>
