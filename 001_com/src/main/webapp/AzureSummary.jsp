<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The network interface and the disk of a virtual machine (getAzureSummaryGrid). --%>
<% Object sub = request.getAttribute("subscriptionId") != null ? request.getAttribute("subscriptionId") : request.getAttribute("subscriptionid"); %>
<html><head><title>Virtual Machine Summary</title><script src="grid.js"></script></head><body>
<h3>Virtual Machine Summary</h3>
<p>Site: <%= request.getAttribute("siteSelectBox") %> Rows: <%= request.getAttribute("removejerk") %> <span id="tab"><%= request.getAttribute("tabSelected") %></span></p>
<h4>Network Interface</h4><table id="nic" border="1"></table>
<h4>Disk</h4><table id="disk" border="1"></table>
<script>
var sub = q('<%= sub %>');
loadGrid('nic', 'getAzureSummaryGrid?tabSelected=Network%20Interface&subscriptionId=' + sub + '&networkId=' + q('<%= request.getAttribute("networkId") %>'));
loadGrid('disk', 'getAzureSummaryGrid?tabSelected=Disk&subscriptionId=' + sub + '&diskId=' + q('<%= request.getAttribute("diskId") %>'));
</script>
</body></html>
