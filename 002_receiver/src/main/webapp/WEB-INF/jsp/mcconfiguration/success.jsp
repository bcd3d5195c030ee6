<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- mcconfiguration.do "success": the managed receivers of one page (form mcconfigurationForm); sort by IP (1) or login (2). --%>
<% String page0 = request.getParameter("location"); int pg = 1; try { pg = Integer.parseInt(page0); } catch (Exception e) {}
   if (pg < 1) pg = 1; String sort = request.getParameter("sortOrder") == null ? "1" : request.getParameter("sortOrder"); %>
<html><head><title>Receiver - Managed Receivers</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Managed Receivers</h2>
<html:errors/>
<p class="message"><bean:write name="mcconfigurationForm" property="message"/></p>
<form method="post" action="mcconfiguration.do">
<input type="hidden" name="location" value="<%= pg %>">
<input type="hidden" name="sortOrder" value="<bean:write name="mcconfigurationForm" property="sortOrder"/>">
<table border="1" cellpadding="3">
<tr><th></th><th><a href="mcconfiguration.do?sortOrder=1&amp;location=<%= pg %>">IP address</a></th>
<th><a href="mcconfiguration.do?sortOrder=2&amp;location=<%= pg %>">Login</a></th></tr>
<% com.galdedex.receiver.struts.multireceiver.configuration.ConfigurationForm cf =
     (com.galdedex.receiver.struts.multireceiver.configuration.ConfigurationForm) request.getAttribute("mcconfigurationForm");
   java.util.Enumeration en = cf.getCatchers(); int shown = 0; int max = 0;
   try { max = Integer.parseInt(cf.getLocation()); } catch (Exception e) {}
   while (en != null && en.hasMoreElements() && shown < max) { com.galdedex.receiver.mr.MCAgent a = (com.galdedex.receiver.mr.MCAgent) en.nextElement(); shown++; %>
<tr><td><input type="radio" name="ipAddress" value="<%= a.getIpAddress() %>"></td>
<td><%= a.getIpAddress() %></td><td><%= a.getLogin() %></td></tr>
<% } %>
</table>
<p><button type="submit" name="actionField" value="create">Add receiver</button>
<button type="submit" name="actionField" value="verify">Verify</button>
<button type="submit" name="actionField" value="confirmdelete">Delete</button></p>
</form>
<% if (pg > 1) { %><a href="mcconfiguration.do?location=<%= pg - 1 %>&amp;sortOrder=<%= sort %>">Previous</a><% } %>
<% if (en != null && en.hasMoreElements()) { %><a href="mcconfiguration.do?location=<%= pg + 1 %>&amp;sortOrder=<%= sort %>">Next</a><% } %>
</body></html>
