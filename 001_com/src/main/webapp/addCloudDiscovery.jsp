<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Add (type=add) or edit (type=edit, profileId) a cloud discovery profile; posts to CloudList.
     In edit mode a second form saves only the schedule. --%>
<% boolean edit = "edit".equalsIgnoreCase(request.getParameter("type"));
   String site = request.getAttribute("siteID") != null ? (String) request.getAttribute("siteID") : request.getParameter("siteID");
   String profileId = request.getParameter("profileId"); %>
<html><head><title><%= edit ? "Edit" : "Add" %> Cloud Discovery Profile</title></head><body>
<h3><%= edit ? "Edit" : "Add" %> Cloud Discovery Profile</h3>
<% if (request.getAttribute("siteSelectBox") != null) { %><%= request.getAttribute("siteSelectBox") %><% } %>
<form id="profileForm" method="post" action="CloudList">
<input type="hidden" name="SelectedSite" value="<%= site %>">
<input type="hidden" name="SchedulerInfoID" value="">
<% if (edit) { %><input type="hidden" name="discoveryEdit" value="1"><input type="hidden" name="discoveryProfileID" value="<%= profileId %>"><% } %>
Name <input name="discoveryName"><br>
Subscription profile ID <input name="specifyrangesubnet" value="0"><br>
Resource types <input type="hidden" name="specifycredentials_profileid" id="types" value="1,2,3">
<label><input type="checkbox" value="1" checked> Virtual machines</label>
<label><input type="checkbox" value="2" checked> Kubernetes</label>
<label><input type="checkbox" value="3" checked> Containers</label><br>
Enabled <select name="enable"><option value="1">Yes</option><option value="0">No</option></select>
Priority <input name="priority" value="0"><br>
Repeat <select name="sheduleRepeat"><option>once</option><option>hourly</option><option>daily</option><option>weekly</option></select>
every <input name="repeatEvery" value="1"> from <input type="datetime-local" name="scheduleStartTime"><br>
<input type="submit" value="Save" onclick="document.getElementById('types').value=Array.from(document.querySelectorAll('input[type=checkbox]:checked')).map(c=>c.value).join(',')">
</form>
<% if (edit) { %>
<h4>Schedule only</h4>
<form id="scheduleForm" method="post" action="CloudList">
<input type="hidden" name="saveOnlySchedule" value="1"><input type="hidden" name="SelectedSite" value="<%= site %>">
<input type="hidden" name="profileID" value="<%= profileId %>"><input type="hidden" name="SchedularInfoID" value="0">
Name <input name="ProfileName"> Enabled <select name="enable"><option value="1">Yes</option><option value="0">No</option></select>
Priority <input name="priority" value="0">
Repeat <select name="sheduleRepeat"><option>once</option><option>hourly</option><option>daily</option><option>weekly</option></select>
every <input name="repeatEvery" value="1"> from <input type="datetime-local" name="scheduleStartTime">
<input type="submit" value="Save schedule">
</form>
<% } %>
</body></html>
