<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- multicatchermetadataview.do "success": the files of a package on a managed receiver; an XML file is shown through
     mcdetail.do (Meta, NextGen: the receiver sends the file's content). --%>
<html><head><title>Receiver - Package Content</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Package <bean:write name="multicatchermetadataviewForm" property="packageName"/></h2>
<p>Receiver <bean:write name="multicatchermetadataviewForm" property="catcherIP"/>,
 id <bean:write name="multicatchermetadataviewForm" property="packageId"/>,
 status <bean:write name="multicatchermetadataviewForm" property="packageStatus"/></p>
<html:errors/>
<table border="1" cellpadding="3">
<tr><th>File</th><th>Size</th><th>Modified</th><th></th></tr>
<logic:notEmpty name="multicatchermetadataviewForm" property="packageFileList">
<logic:iterate id="f" name="multicatchermetadataviewForm" property="packageFileList" type="com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails">
<tr><td><bean:write name="f" property="fileName"/></td><td><bean:write name="f" property="fileSize"/></td>
<td><bean:write name="f" property="lastModifiedDate"/></td>
<td><logic:equal name="f" property="isXml" value="true"><form method="post" action="mcdetail.do">
<input type="hidden" name="optionSelected" value="Meta"><input type="hidden" name="catcherVersion" value="NextGen">
<input type="hidden" name="package" value="<bean:write name="multicatchermetadataviewForm" property="catcherIP"/>~<bean:write name="f" property="filePath"/>">
<input type="hidden" name="status" value="<bean:write name="multicatchermetadataviewForm" property="packageStatus"/>">
<input type="submit" value="View"></form></logic:equal></td></tr>
</logic:iterate>
</logic:notEmpty>
</table>
<p><a href="mcdetail.do">Back to packages</a></p>
</body></html>
