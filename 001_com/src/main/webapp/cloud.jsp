<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The cloud summary: the way to the subscriptions. --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Azure Cloud</title><script src="grid.js"></script></head><body>
<h3>Azure Cloud</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<a id="subscriptions" href="getSubscriptionListView?siteID=<%= request.getAttribute("siteID") %>">Azure subscriptions</a>
</body></html>
