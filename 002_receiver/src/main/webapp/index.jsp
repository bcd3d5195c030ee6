<%-- The application starts at the login Action (the container asks for the login first). --%>
<% response.sendRedirect(request.getContextPath() + "/login.do"); %>
