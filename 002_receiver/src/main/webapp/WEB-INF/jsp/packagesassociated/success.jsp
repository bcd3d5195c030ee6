<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- packagesassociated.do "success": the packages with the same asset/provider id (packagesassociatedForm). --%>
<html><head><title>Receiver - Associated Packages</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Packages associated with <bean:write name="packagesassociatedForm" property="packageName" ignore="true"/></h2>
<p>Asset ID <bean:write name="packagesassociatedForm" property="assetID" ignore="true"/>, provider ID <bean:write name="packagesassociatedForm" property="providerID" ignore="true"/></p>
<table border="1" cellpadding="3">
<tr><th>Package</th><th>Version</th><th>VOD version</th><th>Status</th><th>Received</th><th>Exported</th></tr>
<logic:iterate id="pkg" name="packagesassociatedForm" property="associatedPackageValues" type="com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues">
<tr><td><bean:write name="pkg" property="packageName"/></td><td><bean:write name="pkg" property="packageVersion"/></td>
<td><bean:write name="pkg" property="majorPackageVersion"/>.<bean:write name="pkg" property="minorPackageVersion"/></td>
<td><bean:write name="pkg" property="packageStatus"/></td><td><bean:write name="pkg" property="receiveTime"/></td>
<td><%= pkg.getPackageOnceExported() == 1 ? "yes" : "no" %></td></tr>
</logic:iterate>
</table>
</body></html>
