<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- packagetracking.do "success": the PACKAGE_TRACK rows of a package (packagetrackingForm), with links to the import,
     export and delete detail screens. --%>
<bean:define id="pt" name="packagetrackingForm" type="com.galdedex.receiver.struts.receiver.receiverstatus.PackageTracking.PackageTrackingForm"/>
<% String ids = "packageID=" + pt.getPackageID() + "&amp;packageVersion=" + pt.getPackageVersion(); %>
<html><head><title>Receiver - Package Tracking</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Tracking of <bean:write name="pt" property="packageName"/></h2>
<p>Version <bean:write name="pt" property="packageVersion"/>, path <bean:write name="pt" property="packagePath" ignore="true"/>
<logic:equal name="pt" property="packageXMLSafe" value="true">
 <a href="metadata.do?task=showpage&amp;packageId=<%= pt.getPackageID() %>&amp;packageName=<%= java.net.URLEncoder.encode(String.valueOf(pt.getPackageName()), "UTF-8") %>&amp;packagePath=<%= java.net.URLEncoder.encode(String.valueOf(pt.getPackagePath()), "UTF-8") %>">Files and XML</a>
</logic:equal>
 <a href="packagetracking.do?actionField=actionExport&amp;<%= ids %>">Export (tab-separated)</a></p>
<table border="1" cellpadding="3">
<tr><th>Action</th><th>Type</th><th>Start</th><th>End</th><th>Result</th><th>Reason</th><th>Export location</th></tr>
<logic:iterate id="t" name="pt" property="packageHistoryTrackingValues" type="com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingValues">
<% String detail = t.getAction() == 1 ? "packagehistorytrackingimportdetails.do?" + ids : t.getAction() == 2 ? "packagehistorytrackingexportdetails.do?" + ids
       : t.getAction() == 3 ? "packagehistorytrackingdeletedetails.do?actionID=" + t.getActionID() : null; %>
<tr><td><% if (detail != null) { %><a href="<%= detail %>"><%= t.getActionString() %></a><% } else { %><%= t.getActionString() %><% } %></td>
<td><bean:write name="t" property="typeString" ignore="true"/></td>
<td><bean:write name="t" property="actionStart" ignore="true"/></td><td><bean:write name="t" property="actionEnd" ignore="true"/></td>
<td><%= t.getActionResult() == 1 ? "Success" : t.getActionResult() == 2 ? "Progress" : t.getActionResult() == 0 ? "Fail" : "None" %></td>
<td><bean:write name="t" property="actionMsg" ignore="true"/></td>
<td><bean:write name="t" property="exportLocationName" ignore="true"/> <bean:write name="t" property="exportType" ignore="true"/></td></tr>
</logic:iterate>
</table>
</body></html>
