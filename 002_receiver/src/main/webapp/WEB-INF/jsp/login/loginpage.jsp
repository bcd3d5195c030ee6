<%-- login.do "loginpage": opens the start screen the login Action chose in session "tabName" (storage or mcsummary). --%>
<%
  String tab = (String) session.getAttribute("tabName");
  String target = "mcsummary".equals(tab) ? "/mcsummary.do?tabName=mcsummary" : "/storagestatus.do?tabName=storage";
  response.sendRedirect(request.getContextPath() + target);
%>
