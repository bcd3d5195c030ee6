<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- exportqueue.do "success" (deleteexport's input runs exportqueue.do): the export queue (exportqueueForm); rows are
     selected as checkbox_<queue id>. --%>
<html><head><title>Receiver - Export Queue</title>
<logic:notEmpty name="exportqueueForm" property="refresh">
<meta http-equiv="refresh" content="<bean:write name="exportqueueForm" property="refresh"/>;url=exportqueue.do">
</logic:notEmpty>
</head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Export Queue</h2>
<html:errors/>
<p>Exports are <logic:equal name="exportqueueForm" property="exportPaused" value="true">paused</logic:equal><logic:notEqual name="exportqueueForm" property="exportPaused" value="true">running</logic:notEqual>.</p>
<logic:notEmpty name="exportqueueForm" property="dependendPackageNames">
<p>Moved to the top, but it depends on packages not yet exported: <bean:write name="exportqueueForm" property="dependendPackageNames"/></p>
</logic:notEmpty>
<form method="post" action="exportqueue.do">
<table border="1" cellpadding="3">
<tr><th></th>
<th><a href="exportqueue.do?sort=PACKAGE_NAME">Package</a></th><th>Version</th><th>Export location</th>
<th><a href="exportqueue.do?sort=EXPORT_TYPE">Type</a></th>
<th><a href="exportqueue.do?sort=STATUS">Status</a></th>
<th><a href="exportqueue.do?sort=ATTEMPT_NUMBER">Attempts</a></th>
<th>Scheduled</th>
<th><a href="exportqueue.do?sort=EARLIEST_RETRY_TIME">Earliest retry</a></th><th>Last update</th></tr>
<logic:iterate id="q" name="exportqueueForm" property="exportQueue" type="com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueueValues">
<tr><td><input type="checkbox" name="checkbox_<%= q.getExportQId() %>"></td>
<td><bean:write name="q" property="packageName"/></td><td><bean:write name="q" property="packageVersion"/></td>
<td><bean:write name="q" property="exportLocationName" ignore="true"/></td>
<td><bean:write name="q" property="exportType" ignore="true"/></td><td><bean:write name="q" property="status" ignore="true"/></td>
<td><bean:write name="q" property="attemptNumber" ignore="true"/></td><td><bean:write name="q" property="scheduleTime" ignore="true"/></td>
<td><bean:write name="q" property="earliestRetryTime" ignore="true"/></td><td><bean:write name="q" property="lastUpdateTime" ignore="true"/></td></tr>
</logic:iterate>
</table>
<p>
<button type="submit" name="actionField" value="delete_selected">Delete selected</button>
<button type="submit" name="actionField" value="delete_all">Delete all</button>
<button type="submit" name="actionField" value="move_to_top">Move to top</button>
<logic:equal name="exportqueueForm" property="exportPaused" value="true"><button type="submit" name="actionField" value="unpause">Unpause</button></logic:equal>
<logic:notEqual name="exportqueueForm" property="exportPaused" value="true"><button type="submit" name="actionField" value="pause">Pause</button></logic:notEqual>
<input type="hidden" name="sort" value="<bean:write name="exportqueueForm" property="sort"/>">
</p>
</form>
</body></html>
