<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- packagehistorytrackingimportdetails.do "success": the import rows of a package (packagehistorytrackingimportdetailsForm). --%>
<html><head><title>Receiver - Import Details</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<bean:define id="f" name="packagehistorytrackingimportdetailsForm" type="com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingImportDetails.PackageHistoryTrackingImportDetailsForm"/>
<h2>Import details of <bean:write name="f" property="packageName" ignore="true"/> version <bean:write name="f" property="packageVersion"/></h2>
<p><a href="packagehistorytrackingimportdetails.do?actionField=actionExport&amp;packageID=<%= f.getPackageID() %>&amp;packageVersion=<%= f.getPackageVersion() %>">Export (tab-separated)</a></p>
<table border="1" cellpadding="3">
<tr><th>Content</th><th>Size</th><th>Encryption</th><th>CRC</th><th>MD5</th></tr>
<logic:iterate id="v" name="f" property="packageHistoryTrackingImportDetailValues" type="com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingImportValues">
<tr><td><bean:write name="v" property="contentName" ignore="true"/></td><td><bean:write name="v" property="contentSize"/></td>
<td><%= v.isContentEncryptionStatus() ? "Encrypted" : "Unencrypted" %></td><td><bean:write name="v" property="contentCRC"/></td><td><bean:write name="v" property="contentMD5" ignore="true"/></td></tr>
</logic:iterate>
</table>
<logic:empty name="f" property="packageHistoryTrackingImportDetailValues"><p>This package contains no content information</p></logic:empty>
</body></html>
