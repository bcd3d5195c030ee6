<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Common page top (include with <jsp:include page="/WEB-INF/jsp/common/header.jsp"/>): receiver name, user, screen links. --%>
<% String ctx = request.getContextPath(); %>
<div class="header">
<b><%= session.getAttribute("catcherName") == null ? "Receiver" : session.getAttribute("catcherName") %></b>
<%= session.getAttribute("catcherIp") == null ? "" : "(" + session.getAttribute("catcherIp") + ")" %>
&nbsp; User: <%= request.getUserPrincipal() == null ? "" : request.getUserPrincipal().getName() %>
&nbsp; <a href="<%= ctx %>/logout.jsp">Logout</a>
<br>
<a href="<%= ctx %>/storagestatus.do">Storage Status</a> |
<a href="<%= ctx %>/exportqueue.do">Export Queue</a> |
<a href="<%= ctx %>/exportstatus.do">Export Status</a> |
<a href="<%= ctx %>/packagehistory.do">Package History</a> |
<a href="<%= ctx %>/settingsglobal.do">Global Settings</a> |
<a href="<%= ctx %>/settingsexport.do">Export Settings</a> |
<a href="<%= ctx %>/settingsnetwork.do">Network</a> |
<a href="<%= ctx %>/settingscatcher.do">Receiver</a> |
<a href="<%= ctx %>/users.do">Users</a> |
<a href="<%= ctx %>/notifications.do">Notifications</a> |
<a href="<%= ctx %>/mcsummary.do?tabName=mcsummary">Multi-Receiver</a> |
<a href="<%= ctx %>/mcconfiguration.do">Receivers</a>
</div>
<hr>
