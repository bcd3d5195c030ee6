<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- settingsexportdetail.do "success", "create" and input: one export location (form settingsexportdetailForm, request scope)
     by method (0 ADI, 1 FTP, 2 SSH, 3 copy). Verbs: update (save), verify (ADI: package factory status), cancel. --%>
<%@ page import="com.galdedex.receiver.struts.receiver.settings.export.SettingsExportDetailViewForm" %>
<% SettingsExportDetailViewForm f = (SettingsExportDetailViewForm) request.getAttribute("settingsexportdetailForm");
   String m = f.getExportMethod() == null ? "" : f.getExportMethod().trim();
   if (m.length() == 0 || m.equals("-1")) m = request.getParameter("method") == null ? "" : request.getParameter("method"); %>
<html><head><title>Receiver - Export Location</title></head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Export Location <%= f.getId() < 0 ? "(new)" : "" %></h2>
<html:errors/>
<html:form action="/settingsexportdetail">
<html:hidden property="id"/>
<html:hidden property="exportMethod" value="<%= m %>"/>
<html:hidden property="vodDefault"/>
<html:hidden property="nonVodDefault"/>
<table>
<% if ("0".equals(m)) { %>
<tr><td>Method</td><td>ADI</td></tr>
<tr><td>Name</td><td><html:text property="adiName"/></td></tr>
<tr><td>User</td><td><html:text property="adiUser"/></td></tr>
<tr><td>Password</td><td><html:password property="adiUserPw"/></td></tr>
<tr><td>Protocol</td><td><% if (f.getProtocolColl().isEmpty()) { %><html:text property="adiProtocol"/><% } else { %>
<html:select property="adiProtocol"><html:optionsCollection property="protocolColl" label="variableName" value="variableValue"/></html:select><% } %></td></tr>
<tr><td>ISA version</td><td><% if (f.getIsaColl().isEmpty()) { %><html:text property="adiIsa"/><% } else { %>
<html:select property="adiIsa"><html:optionsCollection property="isaColl" label="variableName" value="variableValue"/></html:select><% } %></td></tr>
<tr><td>Remote path</td><td><html:text property="ftpRemotePath"/></td></tr>
<% String st = f.getStatus() == null ? "" : f.getStatus(); String key = st.split(" ")[0]; %>
<tr><td>Package factory status</td><td><% if (key.startsWith("settings.")) { %><bean:message key="<%= key %>"/><%= st.substring(key.length()) %><% } else { %><%= st %><% } %>
 <html:submit property="actionField" value="verify"/></td></tr>
<% } else if ("1".equals(m)) { %>
<tr><td>Method</td><td>FTP</td></tr>
<tr><td>Name</td><td><html:text property="ftpName"/></td></tr>
<tr><td>Host</td><td><html:text property="ftpRemoteHost"/></td></tr>
<tr><td>User</td><td><html:text property="ftpUser"/></td></tr>
<tr><td>Password</td><td><html:password property="ftpUserPw"/></td></tr>
<tr><td>Remote path</td><td><html:text property="ftpRemotePath"/></td></tr>
<% } else if ("2".equals(m)) { %>
<tr><td>Method</td><td>SSH</td></tr>
<tr><td>Name</td><td><html:text property="sshName"/></td></tr>
<tr><td>Host</td><td><html:text property="sshRemoteHost"/></td></tr>
<tr><td>User</td><td><html:text property="sshUser"/></td></tr>
<tr><td>Password</td><td><html:password property="sshUserPw"/></td></tr>
<tr><td>Remote path</td><td><html:text property="sshRemotePath"/></td></tr>
<% } else if ("3".equals(m)) { %>
<tr><td>Method</td><td>Copy</td></tr>
<tr><td>Name</td><td><html:text property="copyName"/></td></tr>
<tr><td>Destination path</td><td><html:text property="mountCopyRemotePath"/></td></tr>
<% } %>
</table>
<html:submit property="actionField" value="update"/> <html:submit property="actionField" value="cancel"/>
</html:form>
</body></html>
