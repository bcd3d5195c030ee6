<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Global forward "loadError". --%>
<html><head><title>Receiver - Load error</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Load error</h2>
<p>The settings could not be loaded.</p>
<html:errors/>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
