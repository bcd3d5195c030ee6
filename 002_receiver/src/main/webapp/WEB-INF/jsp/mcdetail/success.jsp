<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- mcdetail.do "success": the packages of the managed receivers, as mcdetail.xsl made it (form property xsl), with
     the errors of an export or delete. --%>
<html><head><title>Receiver - Multi-Receiver Detail</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Multi-Receiver Packages</h2>
<p><a href="mcsummary.do">Summary</a></p>
<html:errors/>
<bean:write name="mcdetailForm" property="xsl" filter="false"/>
</body></html>
