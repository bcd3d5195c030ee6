<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- manualexport.do "export": choose the VOD / non-VOD export location of the selected packages (manualexportForm). --%>
<html><head><title>Receiver - Manual Export</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Manual Export</h2>
<html:errors/>
<html:form action="/manualexport">
<input type="hidden" name="actionField" value="update">
<table border="1" cellpadding="3">
<tr><th>Package</th><th>Version</th><th>Status</th><th>VOD</th></tr>
<logic:iterate id="pkg" name="manualexportForm" property="packages" type="com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues">
<tr><td><input type="hidden" name="PACKAGE-ID_<%= pkg.getPackageId() %>PACKAGE-VERSION_<%= pkg.getPackageVersion() %>" value="on">
<bean:write name="pkg" property="packageName"/></td>
<td><bean:write name="pkg" property="majorPackageVersion"/>.<bean:write name="pkg" property="minorPackageVersion"/></td>
<td><bean:write name="pkg" property="packageStatus"/></td>
<td><%= pkg.getVodStatus() > 0 ? "VOD" : "non-VOD" %></td></tr>
</logic:iterate>
</table>
<logic:notEmpty name="manualexportForm" property="dependOnPackages">
<p>Not exported, because packages they depend on are neither exported nor selected:</p>
<ul><logic:iterate id="dep" name="manualexportForm" property="dependOnPackages">
<li><bean:write name="dep" property="key" filter="false"/> depends on <bean:write name="dep" property="value" filter="false"/></li>
</logic:iterate></ul>
</logic:notEmpty>
<bean:define id="mform" name="manualexportForm" type="com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.ManualExportForm"/>
<logic:equal name="manualexportForm" property="hasVod" value="true">
<p>VOD export location <html:select property="vodExportLocation" value="<%= mform.getDefaultVod() %>">
<html:optionsCollection property="vodExportLocations" label="name" value="id"/></html:select></p>
</logic:equal>
<logic:equal name="manualexportForm" property="hasNonVod" value="true">
<p>Non-VOD export location <html:select property="nonVodExportLocation" value="<%= mform.getDefaultNonVod() %>">
<html:optionsCollection property="nonVodExportLocations" label="name" value="id"/></html:select></p>
</logic:equal>
<html:submit value="Export"/> <a href="storagestatus.do?actionField=actionPage">Cancel</a>
</html:form>
</body></html>
