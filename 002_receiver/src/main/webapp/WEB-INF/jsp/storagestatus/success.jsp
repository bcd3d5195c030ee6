<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- storagestatus.do "success" (and the input of storagestatus, manualexport and deletepackage): the package list of
     this receiver (form storagestatusForm, session scope). Rows are selected as PACKAGE-ID_<id>PACKAGE-VERSION_<version>. --%>
<html><head><title>Receiver - Storage Status</title>
<logic:notEmpty name="storagestatusForm" property="refresh">
<meta http-equiv="refresh" content="<bean:write name="storagestatusForm" property="refresh"/>;url=storagestatus.do?actionField=actionPage">
</logic:notEmpty>
</head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Storage Status</h2>
<p>Available capacity: <bean:write name="storagestatusForm" property="capacity" ignore="true"/></p>
<html:errors/>
<html:form action="/storagestatus">
<html:hidden property="actionField" value="search"/>
<p>Search
<html:select property="searchField">
  <html:option value="packageName">Package name</html:option>
  <html:option value="status">Status</html:option>
  <html:option value="product">Product</html:option>
</html:select>
<html:text property="valueField" size="20"/>
Status <html:select property="status"><html:option value="-1">any</html:option>
<logic:notEmpty name="storagestatusForm" property="statusList">
<html:optionsCollection property="statusList" label="variableName" value="variableValue"/>
</logic:notEmpty>
</html:select>
From <html:text property="startDate" size="10"/> To <html:text property="endDate" size="10"/> (MM/dd/yyyy)
<html:submit value="Search"/>
<a href="storagestatus.do?actionField=default">Show all</a>
| <logic:equal name="storagestatusForm" property="hideIncoming" value="true"><a href="storagestatus.do?actionField=unHideIncomingPackages">Show incoming packages</a></logic:equal>
<logic:equal name="storagestatusForm" property="hideIncoming" value="false"><a href="storagestatus.do?actionField=hideIncomingPackages">Hide incoming packages</a></logic:equal>
</p>
</html:form>

<form method="post" action="manualexport.do">
<table border="1" cellpadding="3">
<tr><th></th>
<th><a href="storagestatus.do?actionField=sort&amp;sort=name">Package</a></th>
<th><a href="storagestatus.do?actionField=sort&amp;sort=version">Version</a></th>
<th><a href="storagestatus.do?actionField=sort&amp;sort=status">Status</a></th>
<th><a href="storagestatus.do?actionField=sort&amp;sort=product">Product</a></th>
<th><a href="storagestatus.do?actionField=sort&amp;sort=size">Size</a></th>
<th><a href="storagestatus.do?actionField=sort&amp;sort=receive_time">Received</a></th>
<th></th></tr>
<logic:iterate id="pkg" name="storagestatusForm" property="storageStatusValue.storageStatusValues" type="com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues">
<tr>
<td><input type="checkbox" name="PACKAGE-ID_<%= pkg.getPackageId() %>PACKAGE-VERSION_<%= pkg.getPackageVersion() %>"></td>
<td><bean:write name="pkg" property="packageName"/></td>
<td><bean:write name="pkg" property="packageVersion"/></td>
<td><bean:write name="pkg" property="packageStatus"/></td>
<td><bean:write name="pkg" property="packageType" ignore="true"/></td>
<td><bean:write name="pkg" property="packageSize"/></td>
<td><bean:write name="pkg" property="receiveTime"/></td>
<td><a href="metadata.do?task=showpage&amp;status=<%= java.net.URLEncoder.encode(String.valueOf(pkg.getPackageStatus()), "UTF-8") %>&amp;packageId=<%= pkg.getPackageId() %>&amp;packageName=<%= java.net.URLEncoder.encode(String.valueOf(pkg.getPackageName()), "UTF-8") %>&amp;packagePath=<%= java.net.URLEncoder.encode(String.valueOf(pkg.getPackagePath()), "UTF-8") %>">Files</a>
 <a href="packagetracking.do?packageID=<%= pkg.getPackageId() %>&amp;packageVersion=<%= pkg.getPackageVersion() %>">History</a>
 <a href="packagesassociated.do?packageId=<%= pkg.getPackageId() %>&amp;packageVersion=<%= pkg.getPackageVersion() %>&amp;packageName=<%= java.net.URLEncoder.encode(String.valueOf(pkg.getPackageName()), "UTF-8") %>">Associated</a></td>
</tr>
</logic:iterate>
</table>
<% com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.StorageStatusForm sf =
     (com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.StorageStatusForm) session.getAttribute("storagestatusForm");
   long cur = Long.parseLong(sf.getCurrentPage()); %>
<p>Page <%= cur %> of <%= Math.max(1, sf.getPages()) %>
<% if (cur > 1) { %><a href="storagestatus.do?actionField=actionPage&amp;currentPage=<%= sf.getPrevPage() %>">Previous</a><% } %>
<% if (cur < sf.getPages()) { %><a href="storagestatus.do?actionField=actionPage&amp;currentPage=<%= sf.getNextPage() %>">Next</a><% } %>
</p>
<p>
<button type="submit" formaction="manualexport.do">Export</button>
<button type="submit" formaction="deletepackage.do">Delete</button>
<button type="submit" formaction="storagestatus.do" name="actionField" value="USBImport">USB Import</button>
<button type="submit" formaction="storagestatus.do" name="actionField" value="DVDImport">DVD Import</button>
<a href="tapeimport.do">Tape Import</a>
</p>
</form>
</body></html>
