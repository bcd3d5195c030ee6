<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Global forward "error" (and "failure"). --%>
<html><head><title>Receiver - Error</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Error</h2>
<p>The request could not be completed.</p>
<html:errors/>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
