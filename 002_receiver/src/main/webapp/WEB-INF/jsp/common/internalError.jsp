<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Global forward "internalError". --%>
<html><head><title>Receiver - Internal error</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Internal error</h2>
<p>An internal error occurred.</p>
<html:errors/>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
