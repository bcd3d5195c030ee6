<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- Global forward "notAuthorized". --%>
<html><head><title>Receiver - Not authorized</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Not authorized</h2>
<p>Only an administrator may do this.</p>
<html:errors/>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
