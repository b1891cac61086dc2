<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Subscriptions with their resource count (getCloudGridData). --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Azure Subscriptions</title><script src="grid.js"></script></head><body>
<h3>Azure Subscriptions</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<a id="export" href="getCloudGridData?IsExcel=1">Export</a>
<table id="grid" border="1"></table><p id="gridPager"></p>
<script>loadGrid('grid', 'getCloudGridData', function (r) { return 'resourceSubscriptionListView?subscriptionid=' + q(r.subscriptionid); });</script>
</body></html>
