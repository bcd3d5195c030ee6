<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- packagehistory.do "success" (and its input): the package history (packagehistoryForm, session scope). --%>
<html><head><title>Receiver - Package History</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Package History</h2>
<html:errors/>
<html:form action="/packagehistory">
<html:hidden property="actionField" value="search"/>
<p>Search
<html:select property="searchField">
  <html:option value="packageName">Package name</html:option>
  <html:option value="status">Status</html:option>
  <html:option value="product">Product</html:option>
</html:select>
<html:text property="valueField" size="20"/>
Status <html:select property="status"><html:option value="-1">any</html:option>
<logic:notEmpty name="packagehistoryForm" property="historyList">
<html:optionsCollection property="historyList" label="variableName" value="variableValue"/>
</logic:notEmpty>
</html:select>
From <html:text property="startDate" size="10"/> To <html:text property="endDate" size="10"/> (MM/dd/yyyy)
<html:submit value="Search"/>
<a href="packagehistory.do?actionField=default">Last 30 days</a>
<a href="packagehistory.do?actionField=export">Export this page (tab-separated)</a>
</p>
</html:form>
<logic:notEmpty name="packagehistoryForm" property="packageHistoryValue">
<table border="1" cellpadding="3">
<tr><th><a href="packagehistory.do?actionField=sort&amp;sort=name">Package</a></th><th>Version</th>
<th><a href="packagehistory.do?actionField=sort&amp;sort=product">Product</a></th><th>Encryption</th>
<th><a href="packagehistory.do?actionField=sort&amp;sort=status">Status</a></th>
<th><a href="packagehistory.do?actionField=sort&amp;sort=size">Size</a></th>
<th><a href="packagehistory.do?actionField=sort&amp;sort=receive_time">Received</a></th><th></th></tr>
<logic:iterate id="pkg" name="packagehistoryForm" property="packageHistoryValue.packageHistoryValues" type="com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryValues">
<tr><td><bean:write name="pkg" property="packageName"/></td>
<td><bean:write name="pkg" property="packageVersion"/> <bean:write name="pkg" property="packageVodVersion"/></td>
<td><bean:write name="pkg" property="packageType" ignore="true"/></td><td><%= pkg.getEncryptionStatus() == 1 ? "Encrypted" : "Unencrypted" %></td>
<td><bean:write name="pkg" property="packageStatus"/></td><td><bean:write name="pkg" property="packageSize"/></td>
<td><bean:write name="pkg" property="receiveTime"/></td>
<td><a href="packagetracking.do?packageID=<%= pkg.getPackageId() %>&amp;packageVersion=<%= pkg.getPackageVersion() %>">Tracking</a></td></tr>
</logic:iterate>
</table>
<p>Page <bean:write name="packagehistoryForm" property="currentPage"/> of <bean:write name="packagehistoryForm" property="pages"/>
<a href="packagehistory.do?actionField=actionPage&amp;currentPage=<bean:write name="packagehistoryForm" property="prevPage"/>">Previous</a>
<a href="packagehistory.do?actionField=actionPage&amp;currentPage=<bean:write name="packagehistoryForm" property="nextPage"/>">Next</a></p>
</logic:notEmpty>
</body></html>
