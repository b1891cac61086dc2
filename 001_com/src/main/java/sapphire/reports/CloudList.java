/*
 * Adds or edits cloud discovery profiles, saves only their schedules, or lists them for the chosen
 * sites. The branch is chosen by which request parameter is present. Every branch first resolves
 * the target site, or a comma-separated site list, from the request or session, and opens a
 * connection for the session's tenant. The write branches turn off auto-commit and change the
 * profile master, profile value, scheduler detail and cloud config tables in one transaction; adds
 * and edits also write an audit entry, then commit and redirect. The listing branch joins each
 * profile with its config row and next run time, stores the rows in the session and forwards to a
 * view page, while errors roll back and redirect to that same view.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.pririnia.tkd.model.AuditlogConfigDetail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

/**
 * Holds no fields, so each request works only with local variables and its own connection.
 */
public class CloudList extends HttpServlet {

	/**
	 * GET takes the same path as POST, so every action, including the writes, can be triggered by
	 * either method.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {			
		doPost(request, response);
	}

	/**
	 * The branches are tried in order: discoveryName, then saveOnlySchedule, then actionType, and
	 * the first non-null one wins even if the others are also sent. The connection and statements
	 * are declared outside the try so the finally block can close them.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		Log logger = LogFactory.getLog("itom.log");
		Connection conn = null;
		PreparedStatement pstmt = null, pstmt1 = null, pstmt2 = null, pstmt3 = null;
		ResultSet rs = null, rs1 = null, rs2 = null;
		Pattern.compile("-?\\d+(\\.\\d+)?");	
		
		HttpSession session = request.getSession(true);
		
		Vector vector = new Vector();
		
		Sapphire sapphireObj = new Sapphire();
		
		String queryString = "";
		String selectedSite="";
		String cluster="0";
		String tenantName= (String)request.getSession().getAttribute("TELANTNAME");
		// selectedSite ends up as one site ID or a comma-separated list. The write branches parse
		// it as a single integer, so a list there throws NumberFormatException and the outer catch
		// rolls back.
		if(request.getParameter("SelectedSite")!=null){
			selectedSite = request.getParameter("SelectedSite");
			
			//"All" is expanded to the full list of sites of the logged-in user
			if(selectedSite.equalsIgnoreCase("All")){				
				selectedSite = new Sapphire().getAllSitesList((String)session.getAttribute("LOGGEDUSERID"), false ,tenantName);
			}
			
		}
		else{
			// With no SelectedSite parameter, the default site is read from the session for the
			// logged-in user.
			selectedSite = new Sapphire().getDefaultSelectedSiteFromSession((String)session.getAttribute("LOGGEDUSERID"), session, false);
		}
		
		try {
			ServletContext context = this.getServletContext();
			connection conf = new connection();
			conn = conf.getConnection(tenantName);
			response.setDateHeader("Expires", 0);	
			response.setContentType("text/html;charset=utf-8");
			
			AuditlogConfigDetail alcd = null;
			List<AuditlogConfigDetail> auditList = new ArrayList<AuditlogConfigDetail>();
			
			I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
			
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
			 
			String mysqlTimezone = (String)session.getAttribute("MYSQL_USER_TIMEZONE");		
			
			// NumberUtils.toInt returns 0 instead of throwing when the session holds no numeric
			// user ID, so the audit entry then carries user 0.
			int userID = NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID"));	
			// Read only by the add path, which parses it as an integer, so it must be present and
			// numeric there.
			String specifyrangesubnet = request.getParameter("specifyrangesubnet");;
			
			String ipAddress = sapphireObj.getClientIp(request);
			
			if(request.getParameter("discoveryName")!=null){				
					
				// With auto-commit off, the deletes, inserts, schedule save, config update and
				// audit log either commit together at the end of the branch or are rolled back
				// together by the outer catch.
				conn.setAutoCommit(false);
				
				String discoveryName = request.getParameter("discoveryName");
				int status=0;			
				int masterProfileID = 0;   
				int SchedulerId = 0;
				// discoveryEdit selects the edit path, which needs discoveryProfileID to name the
				// existing profile; without discoveryEdit a new profile is created.
				if(request.getParameter("discoveryEdit")!=null){  
					masterProfileID = Integer.parseInt(request.getParameter("discoveryProfileID"));	
					// The profile's credential values are deleted first and then re-inserted from
					// the submitted list, so the stored set ends up equal to the submitted one.
					pstmt = conn.prepareStatement("delete FROM imsprofilevalues where SiteID=?  and ProfileID=?");
					pstmt.setInt(1, Integer.parseInt(selectedSite));				 			
					pstmt.setInt(2, masterProfileID);
					pstmt.executeUpdate();
					pstmt.close();
					
					if(request.getParameter("specifycredentials_profileid")!=null){
						// Empty entries in the list are skipped. For example, "3,,7," splits into
						// "3", "" and "7", so only 3 and 7 become rows under the fixed column ID.
						String []ProfileID = request.getParameter("specifycredentials_profileid").split(",");
						for(int i=0; i < ProfileID.length; i++){
							if(!(ProfileID[i].equals(""))){
								pstmt2 = conn.prepareStatement("insert into imsprofilevalues(SiteID,ProfileID,ColumnID,ProfileValues) values(?, ?, ?, ?)");
								pstmt2.setInt(1, Integer.parseInt(selectedSite) );
								pstmt2.setInt(2, masterProfileID);
								pstmt2.setInt(3, 495);
								pstmt2.setString(4, ProfileID[i]);
								status = pstmt2.executeUpdate();
								pstmt2.close();
								
							}
						}
					}	
					//Insert or update process for schedule info 
					int isEdit =1;
					int int_SchedulerInfoID = 0;
					if(request.getParameter("discoveryEdit")!=null){
						isEdit = 1;
					}
					// SchedulerInfoID must be present. An empty value means there is no earlier
					// schedule and maps to 0; a non-empty one must be numeric.
					if(request.getParameter("SchedulerInfoID").equals("")){
						int_SchedulerInfoID = 0;
					}
					else{
						int_SchedulerInfoID =Integer.parseInt(request.getParameter("SchedulerInfoID"));
					}
					
					// Deleting old schedule data for the cloud profile
					pstmt = conn.prepareStatement("delete FROM schedulardetails where SiteID=?  and SchedularInfoID=?");
					pstmt.setInt(1, Integer.parseInt(selectedSite));	
					pstmt.setInt(2, int_SchedulerInfoID);
					pstmt.executeUpdate();
					pstmt.close() ;
					
					int isEnabled = 0;
					// enable must be present, and only the exact string "1" counts as enabled; any
					// other value gives 0.
					if(request.getParameter("enable").equals("1")){
						isEnabled = Integer.parseInt(request.getParameter("enable"));
					}
					else{
						isEnabled = 0;
					}
					int priority = 0;
					// A missing or empty priority defaults to 0, while a non-numeric one throws
					// and rolls the transaction back.
					if(request.getParameter("priority") != null && !request.getParameter("priority").isEmpty()){
						priority = Integer.parseInt(request.getParameter("priority"));
					}
					else{
						priority = 0;
					}
					
					// Checking enable or not for the new schedule
					int  return_ScheInfoID =0;
					// A schedule row is saved only for an enabled, repeating schedule. Disabled or
					// "once" requests leave return_ScheInfoID at 0, which the update below treats
					// as having no schedule.
					if(request.getParameter("enable").equals("1") && request.getParameter("sheduleRepeat") != null && !request.getParameter("sheduleRepeat").equalsIgnoreCase("once")){ 
						return_ScheInfoID = Sapphire.scheduleSaving(int_SchedulerInfoID, isEdit, discoveryName, request, conn, selectedSite);
					}
					
					String query="";
					
					// The two forms differ only in lastSubmittedTime: a saved schedule stamps the
					// current database time, otherwise the all-zero timestamp is bound. That
					// shifts each later parameter by one; for example, priority is parameter 2 in
					// the first form and 3 in the second.
					if(return_ScheInfoID != 0)
						query = "update cloud_config_master set schedularInfoID =?, lastSubmittedTime = now(), jobPriority = ?, isEnabled = ? where resourceProfileId = ? and find_in_set(siteId, ?)";
					else
						query = "update cloud_config_master set schedularInfoID =?, lastSubmittedTime = ?, jobPriority = ?,isEnabled = ?  where resourceProfileId = ? and find_in_set(siteId, ?)";
					
					pstmt2 = conn.prepareStatement(query);
					//Setting Values for the Query
					pstmt2.setInt(1, return_ScheInfoID);	
					//Checking for whether the schedule set or once time
					if(return_ScheInfoID != 0){
						pstmt2.setInt(2, priority);	
						pstmt2.setInt(3, isEnabled);
						pstmt2.setInt(4, masterProfileID);					
						// The site filter uses all of the user's sites rather than only
						// selectedSite, so every config row with this profile ID across those
						// sites is updated.
						pstmt2.setString(5, sapphireObj.getAllSitesList((String)session.getAttribute("LOGGEDUSERID"), false, tenantName));
					}
					else{
						pstmt2.setString(2, "0000-00-00 00:00:00");
						pstmt2.setInt(3, priority);
						pstmt2.setInt(4, isEnabled);
						pstmt2.setInt(5, masterProfileID);	
						pstmt2.setString(6, sapphireObj.getAllSitesList((String)session.getAttribute("LOGGEDUSERID"), false, tenantName));
					}
										
					status = pstmt2.executeUpdate();
					
					//insert audit logs
					alcd = new AuditlogConfigDetail(Integer.parseInt(selectedSite), 114, masterProfileID, "Azure Cloud discovery profile updated"
							, "--", "--", userID, ipAddress, 2,discoveryName);
					auditList.add(alcd);
					sapphireObj.insertAuditLog(auditList, conn);
					
					conn.commit();
					conn.setAutoCommit(true);	
					// The redirect re-enters this servlet with actionType=listing, so the browser
					// shows the refreshed list.
					response.sendRedirect("CloudList?actionType=listing&SelectedSite="+selectedSite);
				}
				else{
					pstmt = conn.prepareStatement("insert into imsprofilemaster(SiteID,TableID,ProfileName) values(?, 54, ?)");						
					pstmt.setInt(1, Integer.parseInt(selectedSite));
					pstmt.setString(2, discoveryName);					
					status = pstmt.executeUpdate();
					pstmt.close();
					// The new ID is read back as the highest ProfileID with this name, so if
					// several profiles share the name the newest is taken. A NULL max reads as 0.
					pstmt = conn.prepareStatement("SELECT max(ProfileID) FROM imsprofilemaster where ProfileName = ?");
					pstmt.setString(1 , discoveryName);
					rs = pstmt.executeQuery();
					if(rs.next())
						masterProfileID = rs.getInt(1);
					
					rs.close();
					pstmt.close();
					
					//Replicating the configuration 				
					queryString = "insert into imsprofilemaster(ProfileID,SiteID,TableID,ProfileName) values("+masterProfileID+", "+Integer.parseInt(selectedSite)+", 19,\""+escapeSqlLiteral(discoveryName)+"\")";
					sapphireObj.replicateConfigData(selectedSite, queryString, tenantName);	
					
					if(request.getParameter("specifycredentials_profileid") != null){
						String []ProfileID = request.getParameter("specifycredentials_profileid").split(",");
						for(int i=0; i < ProfileID.length; i++){
							if(!(ProfileID[i].equals(""))){
								pstmt2 = conn.prepareStatement("insert into imsprofilevalues(SiteID,ProfileID,ColumnID,ProfileValues) values(?, ?, ?, ?)");
								pstmt2.setInt(1, Integer.parseInt(selectedSite) );
								pstmt2.setInt(2, masterProfileID);
								pstmt2.setInt(3, 495);
								pstmt2.setString(4, ProfileID[i]);
								
								status = pstmt2.executeUpdate();
								pstmt2.close();
								
							}
						}
					}
					// The create path passes isEdit 0 to scheduleSaving, whereas the edit and
					// schedule-only paths pass 1.
					int isEdit =0;
					int isEnabled = 0;
					if(request.getParameter("enable").equals("1")){
						isEnabled = 1;
					}
					else{
						isEnabled = 0;
					}
					int int_SchedulerInfoID = 0;
					if(request.getParameter("SchedulerInfoID").equals("")){
						int_SchedulerInfoID = 0;
					}
					else{
						int_SchedulerInfoID =Integer.parseInt(request.getParameter("SchedulerInfoID"));
					}
					int  return_ScheInfoID =0;
					int priority = 0;
					if(request.getParameter("priority") != null && !request.getParameter("priority").isEmpty()){
						priority = Integer.parseInt(request.getParameter("priority"));
					}
					else{
						priority = 0;
					}
					if(request.getParameter("enable").equals("1") && request.getParameter("sheduleRepeat")!=null && !request.getParameter("sheduleRepeat").equalsIgnoreCase("once")){ 
						return_ScheInfoID = Sapphire.scheduleSaving(int_SchedulerInfoID, isEdit, discoveryName, request, conn, selectedSite);
					}
					String query="";
					// These mirror the update forms. With a saved schedule, lastSubmittedTime is
					// now() and 12 parameters are bound; otherwise the zero timestamp is parameter
					// 11, and priority and OnDemandRequired move to 12 and 13.
					if(return_ScheInfoID != 0)
						query = "insert into cloud_config_master(siteId, configName, lastCollectedTime, schedularInfoID, resourceProfileId, subscriptionProfileId, errorDesc, status, isEnabled, cloudType,lastSubmittedTime,jobPriority,OnDemandRequired) values(?, ?, ?, ?,?,?,?,?,?,?,now(),?,?)";
					else
						query = "insert into cloud_config_master(siteId, configName, lastCollectedTime, schedularInfoID, resourceProfileId, subscriptionProfileId, errorDesc, status, isEnabled, cloudType,lastSubmittedTime,jobPriority,OnDemandRequired) values(?, ?, ?, ?,?,?,?,?,?,?,?,?,?)";
					pstmt2 = conn.prepareStatement(query);
					
					// The first ten values are the same in both forms: the single site, name, zero
					// last-collected time, schedule ID, profile ID, specifyrangesubnet as
					// subscription profile ID, empty error text, status 0, enabled flag and cloud
					// type 1.
					pstmt2.setInt(1, Integer.parseInt(selectedSite));
					pstmt2.setString(2, discoveryName);
					pstmt2.setString(3, "0000-00-00 00:00:00");
					pstmt2.setInt(4, return_ScheInfoID);					
					pstmt2.setInt(5, masterProfileID);
					pstmt2.setInt(6, Integer.parseInt(specifyrangesubnet));
					pstmt2.setString(7, "");
					pstmt2.setInt(8, 0);
					pstmt2.setInt(9, isEnabled);
					pstmt2.setInt(10, 1);
					//Checking for whether the schedule set or once time
					if(return_ScheInfoID != 0){
						pstmt2.setInt(11, priority);						
						pstmt2.setInt(12, 0);						
					}
					else{
						pstmt2.setString(11, "0000-00-00 00:00:00");
						pstmt2.setInt(12, priority);
						pstmt2.setInt(13, 0);
					}
					
					status = pstmt2.executeUpdate();
					
					//insert audit logs
					alcd = new AuditlogConfigDetail(Integer.parseInt(selectedSite), 114, masterProfileID, "Azure Cloud discovery profile added"
							, "", "", userID, ipAddress, 1,discoveryName);
					auditList.add(alcd);
					sapphireObj.insertAuditLog(auditList, conn);
					
					conn.commit();
					conn.setAutoCommit(true);		
					
					response.sendRedirect("CloudList?actionType=listing&SelectedSite="+selectedSite);
				}
			}else if(request.getParameter("saveOnlySchedule")!=null){ 

				// Schedule-only saves change the scheduler link, submitted time, priority and
				// enabled flag of existing config rows, and touch no profile master or value rows.
				// They write no audit entry.
				conn.setAutoCommit(false);
				int isEdit =1;
				int masterProfileID = Integer.parseInt(request.getParameter("profileID"));
				int isEnabled = 0;
				if(request.getParameter("enable").equals("1")){
					isEnabled = 1;
				}
				else{
					isEnabled = 0;
				}

				int priority = 0;
				if(request.getParameter("priority") != null && !request.getParameter("priority").isEmpty()){
					priority = Integer.parseInt(request.getParameter("priority"));
				}
				else{
					priority = 0;
				}

				// The parameter here is spelt SchedularInfoID and is parsed directly, so unlike
				// the profile form an empty value throws.
				int int_SchedulerInfoID = Integer.parseInt(request.getParameter("SchedularInfoID"));
				int  return_ScheInfoID =0;
				if(request.getParameter("enable").equals("1") && request.getParameter("sheduleRepeat")!=null && !request.getParameter("sheduleRepeat").equalsIgnoreCase("once")){ 
					// The schedule name comes from the ProfileName parameter, because this path
					// has no discoveryName.
					return_ScheInfoID = Sapphire.scheduleSaving(int_SchedulerInfoID, isEdit, request.getParameter("ProfileName"), request, conn, selectedSite);
				}
				String query="";
				if(return_ScheInfoID != 0)
					query = "update cloud_config_master set schedularInfoID =?, lastSubmittedTime = now(), jobPriority = ?,isEnabled =?  where resourceProfileId = ? and find_in_set(siteId, ?)";
				else
					query = "update cloud_config_master set schedularInfoID =?, lastSubmittedTime = ?, jobPriority = ?,isEnabled =?  where resourceProfileId = ? and find_in_set(siteId, ?)";
				pstmt2 = conn.prepareStatement(query);

				//Setting Values for the Query
				pstmt2.setInt(1, return_ScheInfoID );	
				//Checking for whether the schedule set or once time
				if(return_ScheInfoID != 0){
					pstmt2.setInt(2, priority);	
					pstmt2.setInt(3, isEnabled);	
					pstmt2.setInt(4, masterProfileID);					
					pstmt2.setString(5, sapphireObj.getAllSitesList((String)session.getAttribute("LOGGEDUSERID"), false, tenantName));
				}
				else{
					pstmt2.setString(2, "0000-00-00 00:00:00");
					pstmt2.setInt(3, priority);	
					pstmt2.setInt(4, isEnabled);	
					pstmt2.setInt(5, masterProfileID);	
					pstmt2.setString(6, sapphireObj.getAllSitesList((String)session.getAttribute("LOGGEDUSERID"), false, tenantName));
				} 
				pstmt2.executeUpdate();

				conn.commit();
				conn.setAutoCommit(true);	 
				// The commit has already happened, so a failure while building this translated
				// message cannot undo the saved schedule.
				response.sendRedirect("./PopupSuccess.jsp?tabName="+i18n.tr("Configuration")+"&message="+ i18n.tr("Configuration saved successfully")+"&paramValue=topologyList");						 
			}
			else if(request.getParameter("actionType")!=null){				
				// Only actionType=listing produces output; any other value ends without a redirect
				// or forward.
				if(request.getParameter("actionType").equalsIgnoreCase("listing")){
					Vector vector1 = null;
					try{
						vector1 = new Vector();
						boolean siteNameReq = false; 
						String profileName="";
						String siteName="";
						String status ="";
						
						// A comma means several sites, and each profile name is then prefixed with
						// its site name, for example "SiteA --> prof1".
						if(selectedSite.contains(",")){
							siteNameReq = true;
						}
						
						response.setDateHeader("Expires", 0);		
						mysqlTimezone = (String)session.getAttribute("MYSQL_USER_TIMEZONE");		
						formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
						// These three statements are prepared once and rebound for each profile
						// row.
						pstmt = conn.prepareStatement("SELECT ProfileID,ProfileName,siteid FROM imsprofilemaster where find_in_set(SiteID, ?) and TableID=54 order by ProfileID desc");		
						
						//query to get last submitted time, schedular id, last discovery time, status
						pstmt1 = conn.prepareStatement("select cm.lastSubmittedTime,cm.schedularInfoID,DATE_FORMAT(convert_tz(cm.lastSubmittedTime,@@global.time_zone,?),'%Y-%m-%d %H:%i:%s'),cm.lastCollectedTime,cm.errorDesc  from cloud_config_master cm where resourceProfileId = ?  and siteId = ?");
						// GetNextScheduleTime is called twice with the same arguments. When it
						// gives '-1' the result is '--'; otherwise its value is converted from the
						// global time zone to the user's zone and formatted.
						pstmt2 = conn.prepareStatement("SELECT if(GetNextScheduleTime(?, ?, 0, ?)='-1','--',DATE_FORMAT(convert_tz(GetNextScheduleTime(?, ?, 0, ?),@@global.time_zone,?),'%Y-%m-%d %H:%i:%s'))");						

						pstmt.setString(1, selectedSite);
						rs = pstmt.executeQuery();
						// For each profile, the config row of the same profile and site is
						// fetched. A profile with no such row adds nothing to the list, because
						// entries are added only inside the inner loop.
						while(rs.next() ){ 
							pstmt1.setString(1,mysqlTimezone);
							pstmt1.setInt(2, rs.getInt(1));
							pstmt1.setInt(3, rs.getInt(3));
							rs1 = pstmt1.executeQuery();
							
							String LastSubmittedTime = "--";
							String nextScheduleTime = "--";
							
							// These defaults stand when the config row has NULL or empty values.
							String lastDiscoveryTime = "0000-00-00 00:00:00";
							int int_SchedularInfoID = 0;
							//Calculating lastSubmittedTime,nexScheduleTime from query 
							while(rs1.next() ){
								int_SchedularInfoID = rs1.getInt(2);
								lastDiscoveryTime = rs1.getString(4);
								status = rs1.getString(5);

								if(status == null || status.isEmpty()){
									status = "--";
								}
								
								if(lastDiscoveryTime == null || lastDiscoveryTime.isEmpty()){
									lastDiscoveryTime = "0000-00-00 00:00:00";
								}
								
								// Scheduler ID 0 marks a profile with no repeating schedule, so
								// both times are shown as "--".
								if(int_SchedularInfoID == 0){
									LastSubmittedTime = "--";
									nextScheduleTime = "--";
								}
								else {
									// Column 3 is the last submitted time already converted to the
									// user's zone. The raw column 1 value goes to the next-run
									// function together with the scheduler ID and the profile's
									// site.
									LastSubmittedTime = formatter.format(rs1.getTimestamp(3));
									pstmt2.setInt(1, rs1.getInt(2));
									pstmt2.setTimestamp(2, rs1.getTimestamp(1));
									pstmt2.setInt(3, rs.getInt(3));
									pstmt2.setInt(4, rs1.getInt(2));
									pstmt2.setTimestamp(5, rs1.getTimestamp(1));
									pstmt2.setInt(6, rs.getInt(3));
									pstmt2.setString(7, mysqlTimezone);
									
									rs2 = pstmt2.executeQuery();
									while(rs2.next()){
										nextScheduleTime = rs2.getString(1);
										if(nextScheduleTime.equals("-1")){
											nextScheduleTime = "--";
										}
									}
									rs2.close();
								}
								
								siteName = new Sapphire().getSiteName(rs.getString(3), tenantName);
								
								if(siteNameReq){
									profileName = siteName +" --> "+rs.getString(2);
								}else{
									profileName = rs.getString(2);	
								}
								// Each entry carries the profile ID, display name, last discovery
								// time, next run, an edit icon as HTML, status, site ID and site
								// name for the view.
								DomainsVector form = new DomainsVector(rs.getString(1), profileName,lastDiscoveryTime,nextScheduleTime,"<img src='editimage.png'>" ,status, rs.getString(3), siteName);
								vector.add(form);
							}
							rs1.close();
						}
						rs.close();
						pstmt.close();
						pstmt1.close();
						pstmt2.close();
						
						// The list is kept in the session under SAVEDCLOUDPROFILES, replacing any
						// earlier one, for the forwarded view to read.
						Vector checking = (Vector)session.getAttribute("SAVEDCLOUDPROFILES");
						if(checking != null) 
							session.removeAttribute("SAVEDCLOUDPROFILES");
						session.setAttribute("SAVEDCLOUDPROFILES",vector);  
						
						RequestDispatcher rd = (RequestDispatcher)context.getRequestDispatcher("/cloudDiscoveryListView.jsp?SelectedSite="+selectedSite);
						rd.forward(request,response);
					}catch(Exception Ex){
						logger.error("Cloud List.java(Error in Rollback of Connection) ::" + Ex.getMessage());
						response.sendRedirect("./cloudDiscoveryListView.jsp?SelectedSite="+selectedSite);
					}	
				}				
				
			}
		} 
		catch(Exception e){
			try {					
				// Rollback undoes the uncommitted writes of whichever write branch failed. If the
				// connection was never opened, this call throws and the failure is only logged.
				conn.rollback();
			}catch(Exception ex){
				logger.error("Cloud List.java(Error in Rollback of Connection) ::" + e.getMessage());
			}
			logger.error("Topology_List.java ::" + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			// The full stack trace is logged one frame per line.
			for(int i=0; i< stackTrace.length; i++){
				logger.error("---- "+stackTrace[i].toString());
			}
			response.sendRedirect("./cloudDiscoveryListView.jsp?SelectedSite="+selectedSite);
		}
		finally{
			// The statements and the connection are closed whichever branch ran, including after a
			// redirect or forward.
			try{
				if(pstmt!=null)
					pstmt.close();
				if(pstmt1!=null)
					pstmt1.close();
				if(pstmt2!=null)
					pstmt2.close();
				if(pstmt3!=null)
					pstmt3.close();
				if(conn!=null)
					conn.close(); 
			}catch(Exception e){
				logger.error("In finally catch of Topology_List.java ::"	+ e.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				for(int i=0; i< stackTrace.length; i++)
					logger.error("---- "+stackTrace[i].toString());
			}
		}
	}

	/**
	 * Prepares text for a double-quoted SQL literal by doubling each backslash and then each
	 * double quote, so a"b\c becomes a""b\\c. A null value becomes an empty string.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("\"", "\"\"");
	}
}
