<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- mcsummary.do "success": the managed receivers' capacity and status, as mcsummary.xsl made it (form property xsl). --%>
<html><head><title>Receiver - Multi-Receiver Summary</title>
<logic:greaterThan name="mcsummaryForm" property="refreshTime" value="0">
<meta http-equiv="refresh" content="<bean:write name="mcsummaryForm" property="refreshTime"/>">
</logic:greaterThan>
</head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Multi-Receiver Summary</h2>
<p><a href="mcdetail.do">All packages</a></p>
<html:errors/>
<bean:write name="mcsummaryForm" property="xsl" filter="false"/>
</body></html>
