<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Resource types of one subscription (getAzureResourceSubscrptionGrid). --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Azure Resource Types</title><script src="grid.js"></script></head><body>
<h3>Azure Resource Types</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<a id="export" href="getAzureResourceSubscrptionGrid?IsExcel=1&subscriptionId=<%= sub %>">Export</a>
<a href="changeLogAzureSubscription?subscriptionid=<%= sub %>">Change log</a>
<table id="grid" border="1"></table><p id="gridPager"></p>
<script>loadGrid('grid', 'getAzureResourceSubscrptionGrid?subscriptionId=' + q('<%= sub %>'),
  function (r) { return 'resourceGroupSubscrptionDetailListView?type=' + q(r.resourceType) + '&subscriptionid=' + q(r.subscriptionid); });</script>
</body></html>
