<%@ page contentType="text/html;charset=UTF-8" import="java.util.Vector,sapphire.reports.DomainsVector" %>
<%-- Cloud discovery profiles. Opened by the controller (getCloudDiscoveryListView), it loads the
     listing from CloudList, which forwards back here with the rows in SAVEDCLOUDPROFILES. --%>
<% boolean listing = request.getAttribute("javax.servlet.forward.request_uri") != null
        && ((String) request.getAttribute("javax.servlet.forward.request_uri")).endsWith("CloudList");
   String site = request.getParameter("SelectedSite") != null ? request.getParameter("SelectedSite") : (String) request.getAttribute("siteID"); %>
<html><head><title>Cloud Discovery Profiles</title>
<% if (!listing) { %><meta http-equiv="refresh" content="0;url=CloudList?actionType=listing&SelectedSite=<%= site %>"><% } %>
<script>function changeSite(){location='CloudList?actionType=listing&SelectedSite='+document.getElementById('sites').value;}</script>
</head><body>
<h3>Cloud Discovery Profiles</h3>
<% if (request.getAttribute("siteSelectBox") != null) { %><%= request.getAttribute("siteSelectBox") %><% } else { %>
<select id="sites" onchange="changeSite()"><option value="All">All</option><option value="<%= site %>" selected><%= site %></option></select><% } %>
<a id="add" href="addCloudDiscoveryProfile?type=add&siteID=<%= site %>">Add profile</a>
<% if (listing) { Vector rows = (Vector) session.getAttribute("SAVEDCLOUDPROFILES"); %>
<table id="profiles" border="1">
<tr><th>Profile</th><th>Last discovery</th><th>Next schedule</th><th>Status</th><th>Edit</th><th>On demand</th></tr>
<% if (rows != null) for (Object o : rows) { DomainsVector row = (DomainsVector) o; %>
<tr data-profile="<%= row.getProfileId() %>"><td><%= row.getProfileName() %></td><td><%= row.getLastDiscoveryTime() %></td>
<td class="next"><%= row.getNextScheduleTime() %></td><td><%= row.getStatus() %></td>
<td><a href="addCloudDiscoveryProfile?type=edit&profileId=<%= row.getProfileId() %>&siteID=<%= row.getSiteId() %>"><%= row.getEdit() %></a></td>
<td><form method="post" action="OnDemandJob"><input type="hidden" name="type" value="fromcloud"><input type="hidden" name="profileID" value="<%= row.getSiteId() %>||<%= row.getProfileId() %>"><input type="submit" value="Run now"></form></td></tr>
<% } %>
</table>
<% } %>
</body></html>
