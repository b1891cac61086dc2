<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Node pools, nodes, pods, services and storage of a cluster (getAzureKubernetessCluster). --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Kubernetes Cluster Summary</title><script src="grid.js"></script></head><body>
<h3>Kubernetes Cluster Summary</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<p>Cluster: <%= request.getAttribute("name") %></p>
<% for (String tab : new String[] { "nodePools", "nods", "pods", "services", "storage" }) { %>
<h4><%= tab %></h4><table id="<%= tab %>" border="1"></table><p id="<%= tab %>Pager"></p>
<script>loadGrid('<%= tab %>', 'getAzureKubernetessCluster?tabType=<%= tab %>&subscriptionId=' + q('<%= sub %>') + '&name=' + q('<%= request.getAttribute("name") %>'));</script>
<% } %>
</body></html>
