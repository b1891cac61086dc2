<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The container instances of a container group (getAzureContainerGroupGrid). --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Container Group Summary</title><script src="grid.js"></script></head><body>
<h3>Container Group Summary</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<p>Container group: <%= request.getAttribute("name") %></p>
<table id="grid" border="1"></table><p id="gridPager"></p>
<script>loadGrid('grid', 'getAzureContainerGroupGrid?subscriptionId=' + q('<%= sub %>') + '&name=' + q('<%= request.getAttribute("name") %>'));</script>
</body></html>
