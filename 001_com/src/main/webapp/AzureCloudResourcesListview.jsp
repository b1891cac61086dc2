<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Virtual machines, container groups or Kubernetes clusters of a subscription (getAzureResourceGroupDetailsListView). --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Azure Resources</title><script src="grid.js"></script></head><body>
<h3>Azure Resources</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<% String type = String.valueOf(request.getAttribute("type")); %>
<a id="export" href="getAzureResourceGroupDetailsListView?IsExcel=1&type=<%= java.net.URLEncoder.encode(type, "UTF-8") %>&subscriptionId=<%= sub %>">Export</a>
<table id="grid" border="1"></table><p id="gridPager"></p>
<script>
var type = '<%= type %>', sub = '<%= sub %>';
loadGrid('grid', 'getAzureResourceGroupDetailsListView?type=' + q(type) + '&subscriptionId=' + q(sub), function (r) {
  if (type == 'Virtual Machines') return 'azureSummaryview?subscriptionId=' + q(sub) + '&networkId=' + q(r.networkInterfaceId) + '&diskId=' + q(r.diskId);
  if (type == 'Container Groups') return 'AzureSummaryContainer?subscriptionId=' + q(sub) + '&name=' + q(r.name);
  return 'getAzureKubernetesClusterSummary?subscriptionId=' + q(sub) + '&name=' + q(r.hostName);
});
</script>
</body></html>
