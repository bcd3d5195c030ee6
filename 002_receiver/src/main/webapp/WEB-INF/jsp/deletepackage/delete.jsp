<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- deletepackage.do "delete": confirm the delete of the delete-safe packages; the others are only listed (deletepackageForm). --%>
<html><head><title>Receiver - Delete Packages</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Delete Packages</h2>
<html:errors/>
<html:form action="/deletepackage">
<input type="hidden" name="actionField" value="update">
<p>These packages will be deleted:</p>
<table border="1" cellpadding="3">
<tr><th>Package</th><th>Version</th><th>Status</th></tr>
<logic:iterate id="pkg" name="deletepackageForm" property="deleteSafePackages" type="com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues">
<tr><td><input type="hidden" name="PACKAGE-ID_<%= pkg.getPackageId() %>PACKAGE-VERSION_<%= pkg.getPackageVersion() %>" value="on">
<bean:write name="pkg" property="packageName"/></td>
<td><bean:write name="pkg" property="packageVersion"/></td><td><bean:write name="pkg" property="packageStatus"/></td></tr>
</logic:iterate>
</table>
<logic:notEmpty name="deletepackageForm" property="nonDeleteSafePackages">
<p>These packages cannot be deleted in their present status:</p>
<table border="1" cellpadding="3">
<tr><th>Package</th><th>Version</th><th>Status</th></tr>
<logic:iterate id="pkg" name="deletepackageForm" property="nonDeleteSafePackages">
<tr><td><bean:write name="pkg" property="packageName"/></td>
<td><bean:write name="pkg" property="packageVersion"/></td><td><bean:write name="pkg" property="packageStatus"/></td></tr>
</logic:iterate>
</table>
</logic:notEmpty>
<logic:notEmpty name="deletepackageForm" property="deleteSafePackages"><html:submit value="Delete"/></logic:notEmpty>
<a href="storagestatus.do?actionField=actionPage">Cancel</a>
</html:form>
</body></html>
