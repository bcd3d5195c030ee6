<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="com.galdedex.receiver.bean.receiver.ExportStatus.*, java.net.URLEncoder" %>
<%-- exportstatus.do "success": packages on disk with their queued exports and export history (exportstatusForm, request
     scope, so the sort, search and page state travel in the links). --%>
<bean:define id="es" name="exportstatusForm" type="com.galdedex.receiver.struts.receiver.receiverstatus.exportstatus.ExportStatusForm"/>
<% String state = "&amp;sort=" + es.getSort() + "&amp;sortOrder=" + es.getSortOrder() + "&amp;prevSort=" + es.getSort() + "&amp;prevSortOrder=" + es.getSortOrder()
       + (es.isSearch() ? "&amp;search=true&amp;pkgNameFilter=" + URLEncoder.encode(es.getPkgNameFilter(), "UTF-8") : ""); %>
<html><head><title>Receiver - Export Status</title>
<logic:notEmpty name="exportstatusForm" property="refresh">
<meta http-equiv="refresh" content="<bean:write name="exportstatusForm" property="refresh"/>;url=exportstatus.do?actionField=refresh<%= state.replace("&amp;", "&") %>&currentPage=<%= es.getCurrentPage() %>">
</logic:notEmpty>
</head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Export Status</h2>
<p>Available capacity: <bean:write name="exportstatusForm" property="capacity" ignore="true"/></p>
<html:errors/>
<form method="post" action="exportstatus.do"><input type="hidden" name="actionField" value="search">
Package name <input type="text" name="pkgNameFilter" value="<bean:write name="exportstatusForm" property="pkgNameFilter"/>"> <input type="submit" value="Search">
<a href="exportstatus.do?actionField=default">Show all</a></form>
<table border="1" cellpadding="3">
<tr><th><a href="exportstatus.do?actionField=sort&amp;sort=name&amp;prevSort=<%= es.getSort() %>&amp;prevSortOrder=<%= es.getSortOrder() %>">Package</a></th><th>Version</th>
<th><a href="exportstatus.do?actionField=sort&amp;sort=receive_time&amp;prevSort=<%= es.getSort() %>&amp;prevSortOrder=<%= es.getSortOrder() %>">Received</a></th>
<th>Queued exports</th><th>Export history</th><th>Export to</th></tr>
<logic:iterate id="pkg" name="exportstatusForm" property="packageList" type="com.galdedex.receiver.bean.receiver.ExportStatus.ExportStatusValues">
<% if (pkg != null) { %>
<tr><td><bean:write name="pkg" property="packageName"/></td><td><bean:write name="pkg" property="packageVersion"/></td>
<td><bean:write name="pkg" property="receivedTime"/></td>
<td><% for (PendingExport pe : pkg.getPendingExports()) { pageContext.setAttribute("pe", pe); %>
<form method="post" action="exportstatus.do"><input type="hidden" name="exportQueueId" value="<%= pe.getExportQId() %>">
#<%= pe.getPosition() %> <bean:write name="pe" property="name"/> (status <%= pe.getExportStatus() %>)
<button type="submit" name="actionField" value="delete">Delete</button><button type="submit" name="actionField" value="move_to_top">Move to top</button></form>
<% } %></td>
<td><% int n = 0; if (pkg.getExportHistory() != null) for (ExportStatusHistory h : pkg.getExportHistory()) { if (n++ >= es.getRowsForHistory()) break; pageContext.setAttribute("h", h); %>
<bean:write name="h" property="endTime"/> <bean:write name="h" property="name"/>: <%= "1".equals(h.getResult()) ? "Success" : "Fail" %> <bean:write name="h" property="reason"/><br>
<% } %></td>
<td><form method="post" action="exportstatus.do"><input type="hidden" name="actionField" value="actionExport">
<input type="hidden" name="exportPkgId" value="<%= pkg.getPackageId() %>"><input type="hidden" name="exportPkgVer" value="<%= pkg.getPackageVersion() %>">
<select name="exportLoc"><% for (ExportLocation l : es.getExportLocationsList()) { pageContext.setAttribute("l", l); %><option value="<%= l.getId() %>"><bean:write name="l" property="name"/></option><% }
 if (pkg.getIsVod() > 0) for (ExportLocation l : es.getAdiExpLocList()) { pageContext.setAttribute("l", l); %><option value="<%= l.getId() %>"><bean:write name="l" property="name"/></option><% } %></select>
<input type="submit" value="Export again"></form></td></tr>
<% } %>
</logic:iterate>
</table>
<p>Page <bean:write name="exportstatusForm" property="currentPage"/> of <bean:write name="exportstatusForm" property="pages"/>
<a href="exportstatus.do?actionField=actionPage<%= state %>&amp;currentPage=<bean:write name="exportstatusForm" property="prevPage"/>">Previous</a>
<a href="exportstatus.do?actionField=actionPage<%= state %>&amp;currentPage=<bean:write name="exportstatusForm" property="nextPage"/>">Next</a></p>
</body></html>
