<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- metadata.do?task=showpage "success": the files of a package (metadataForm); an XML file opens with task=showxml. --%>
<% String status = request.getParameter("status") == null ? "" : request.getParameter("status"); %>
<html><head><title>Receiver - Package Files</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Files of <bean:write name="metadataForm" property="packageName" ignore="true"/></h2>
<p>Package <bean:write name="metadataForm" property="packageId" ignore="true"/> in <bean:write name="metadataForm" property="packagePath" ignore="true"/></p>
<html:errors/>
<table border="1" cellpadding="3">
<tr><th>File</th><th>Size</th><th>Last modified</th></tr>
<logic:iterate id="file" name="metadataForm" property="packageFileList" type="com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails">
<tr><td><% if (file.getIsXml()) { %><a href="metadata.do?task=showxml&amp;status=<%= java.net.URLEncoder.encode(status, "UTF-8") %>&amp;xml=<%= java.net.URLEncoder.encode(file.getFilePath(), "UTF-8") %>"><bean:write name="file" property="fileName"/></a><% } else { %><bean:write name="file" property="fileName"/><% } %></td>
<td><bean:write name="file" property="fileSize"/></td><td><bean:write name="file" property="lastModifiedDate"/></td></tr>
</logic:iterate>
</table>
<p><a href="storagestatus.do?actionField=actionPage">Back</a></p>
</body></html>
