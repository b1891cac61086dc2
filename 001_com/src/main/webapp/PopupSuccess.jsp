<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The message of a saved configuration. --%>
<html><head><title><%= org.springframework.web.util.HtmlUtils.htmlEscape(String.valueOf(request.getParameter("tabName"))) %></title></head>
<body><p id="message"><%= org.springframework.web.util.HtmlUtils.htmlEscape(String.valueOf(request.getParameter("message"))) %></p>
<a href="getCloudDiscoveryListView">Back to the profiles</a></body></html>
