<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The change log period of a subscription, in the user's time zone. --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Azure Cloud Subscription Change Log</title><script src="grid.js"></script></head><body>
<h3>Azure Cloud Subscription Change Log</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<% com.pririnia.itam.model.ChangeLogsList list = (com.pririnia.itam.model.ChangeLogsList) request.getAttribute("changelogList"); %>
<form method="get" action="changeLogAzureSubscription">
<input type="hidden" name="subscriptionid" value="<%= sub %>">
From <input name="FROM" id="from" value="<%= list == null ? "" : list.getFrom() %>">
To <input name="ToTime" id="to" value="<%= list == null ? "" : list.getToTime() %>">
<input type="submit" value="Show"></form>
<p>Current time: <span id="now"><%= request.getAttribute("curr_time") %></span>
Resource: <%= list == null ? "" : list.getDisplayName() %> <%= list == null ? "" : list.getResourceType() %></p>
</body></html>
