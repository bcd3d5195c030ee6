<%@ page contentType="text/html; charset=UTF-8" %>
<%-- tapeimport.do "success": request attribute "usbimport" is "1" once a device import is scheduled (DEVICE_IMPORT_SCHEDULE). --%>
<html><head><title>Receiver - Tape Import</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Tape Import</h2>
<% Object r = request.getAttribute("usbimport"); %>
<p><%= "1".equals(r) ? "The device import is scheduled." : "0".equals(r) ? "A device import is already scheduled." : "The device import could not be scheduled." %></p>
<p><a href="storagestatus.do">Back to Storage Status</a></p>
</body></html>
