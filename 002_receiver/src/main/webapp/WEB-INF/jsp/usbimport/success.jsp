<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.net.URLEncoder,com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.*" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- usbimport.do "success" (and its input): the USB device folder (usbimportForm, session scope), the selection, the bundle
     name for non-VOD files, import and cancel. Folder rows post checkbox_<path>; links carry dirPath, or remove=REMOVE. --%>
<%! static String q(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); }
    static String u(String s) throws java.io.UnsupportedEncodingException { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } %>
<% com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.USBImportForm f =
     (com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.USBImportForm) session.getAttribute("usbimportForm");
   String root = f.getRootUSBPath(), cur = f.getCurrentPath(), type = f.getPackageType(); %>
<html><head><title>Receiver - USB Import</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>USB Import</h2>
<html:errors/>
<form method="post" action="usbimport.do">
<input type="hidden" name="dirPath" value="<%= q(cur) %>">
<p>Package type:
<label><input type="radio" name="packageType" value="vod" <%= "vod".equals(type) ? "checked" : "" %>> VOD</label>
<label><input type="radio" name="packageType" value="nonvod" <%= "nonvod".equals(type) ? "checked" : "" %>> Non-VOD</label>
<button type="submit" name="actionField" value="SelectionMode">Change type (clears the selection)</button></p>
<p>Folder: <%= q(cur) %>
<% if (cur != null && root != null && !cur.equals(root) && cur.lastIndexOf('/') > 0) { %>
 <a href="usbimport.do?packageType=<%= u(type) %>&amp;dirPath=<%= u(cur.substring(0, cur.lastIndexOf('/'))) %>">Up</a>
<% } %></p>
<table border="1" cellpadding="3">
<tr><th></th><th>Name</th><th>Size</th><th>Modified</th></tr>
<% for (PackageFileDetails d : f.getPackageFileList()) { %>
<tr><td><input type="checkbox" name="checkbox_<%= q(d.getFilePath()) %>"></td>
<td><% if (d.getIsDirectory()) { %><a href="usbimport.do?packageType=<%= u(type) %>&amp;dirPath=<%= u(d.getFilePath()) %>"><%= q(d.getFileName()) %>/</a><% } else { %><%= q(d.getFileName()) %><% } %></td>
<td><%= q(d.getFileSize()) %></td><td><%= q(d.getLastModifiedDate()) %></td></tr>
<% } %>
</table>
<p><button type="submit" name="actionField" value="AddToSelection">Add to selection</button></p>
<h3>Selection</h3>
<table border="1" cellpadding="3">
<tr><th>Folder</th><th>Files</th><th></th></tr>
<% for (ImportSelectionValues s : f.getSelectionList()) {
     String first = s.getPackageFileList().isEmpty() ? "" : s.getPackageFileList().iterator().next().getFileName(); %>
<tr><td><%= q(s.getFilePath()) %></td><td><% for (PackageFileDetails d : s.getPackageFileList()) { %><%= q(d.getFileName()) %> <% } %></td>
<td><a href="usbimport.do?remove=REMOVE&amp;packageType=<%= u(type) %>&amp;dirPath=<%= u(cur) %>&amp;filePath=<%= u(s.getFilePath()) %>&amp;fileName=<%= u(first) %>">Remove</a></td></tr>
<% } %>
</table>
<% if ("nonvod".equals(type)) { %>
<p><label><input type="checkbox" name="bundleCheckBox" value="BUNDLE-NONVOD" <%= f.isBundleCheck() ? "checked" : "" %>> Bundle the files as one package named</label>
<input type="text" name="bundlePackageName" value="<%= q(f.getBundledPackageName()) %>" size="30"></p>
<% } %>
<p><button type="submit" name="actionField" value="Import">Import</button>
<button type="submit" name="actionField" value="CancelImport">Cancel</button></p>
</form>
</body></html>
