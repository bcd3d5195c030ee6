<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- packagehistorytrackingdeletedetails.do "success": one delete row of PACKAGE_TRACK, by actionID (packagehistorytrackingdeletedetailsForm). --%>
<html><head><title>Receiver - Delete Details</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Delete details</h2>
<logic:present name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues">
<table border="1" cellpadding="3">
<tr><th>Action</th><td><bean:write name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues.actionID"/></td></tr>
<tr><th>Delete type</th><td><bean:write name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues.deleteID"/></td></tr>
<tr><th>Package metadata version</th><td><bean:write name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues.packageMetaVersion" ignore="true"/></td></tr>
<tr><th>System metadata version</th><td><bean:write name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues.systemMetaVersion" ignore="true"/></td></tr>
<tr><th>Message</th><td><bean:write name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues.deleteMsg" ignore="true"/></td></tr>
</table>
</logic:present>
<logic:notPresent name="packagehistorytrackingdeletedetailsForm" property="packageHistoryTrackingDeleteValues"><p>No delete information</p></logic:notPresent>
</body></html>
