/*
 * Starts on-demand runs of existing scheduled jobs by copying them, with the branch chosen by the
 * request's "type" parameter. A copying branch reads the old jobsmaster row, inserts a copy whose
 * name is the old name plus the database's now(), then copies the matching jobsmasterdetail and
 * jobsmasterlookup rows under the newly generated SchedularID and sends a SignalClient signal. The
 * "fromcloud" branch instead flags cloud_config_master rows and signals once. Several branches
 * also rebuild each insert as literal SQL carrying the generated keys and pass it to
 * Sapphire.replicateConfigData with the site and tenant. All branches share one tenant connection
 * and the same statement variables; failures are counted in updateFlag and returned as XML, except
 * "FromDatabaseMaintanance", which writes only true or false.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.tkd.sims.net.SignalLib.SignalClient;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each request builds its own connection, statements and result sets inside doPost, so concurrent
 * requests share only the static loggers.
 */
public class OnDemandJob extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Progress and error messages go to the "teckno.log" logger, while the requesting user is
	 * recorded through the separate "teckno.auditlog" logger below.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");
	private static final Log auditLogger = LogFactory.getLog("teckno.auditlog");
	private RequestDispatcher rd;

	/**
	 * GET is handled exactly like POST, so the same parameters may arrive in the query string.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// Declared outside the try so the finally blocks can close them; each branch reuses pst
		// and rs for a chain of statements, closing each one before the next assignment.
		Connection conn = null;
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		PreparedStatement pst2 = null;
		PreparedStatement pst3= null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		ResultSet rs1 = null;
		ResultSet rs3= null;

		try {
			getServletContext();
			HttpSession session = request.getSession(true);
			// The session's tenant name is passed to connection().getConnection to obtain this
			// request's connection, and later to every replicateConfigData call.
			String tenantName = (String) session.getAttribute("TELANTNAME");
			conn=new connection().getConnection(tenantName);
			// An Expires date of 0 marks the reply as already expired, so browsers and proxies do
			// not serve it from cache.
			response.setDateHeader("Expires", 0);
			response.setContentType("text/html;charset=utf-8");
			response.setCharacterEncoding("UTF-8");
			String username = (String) session.getAttribute("login");
			// userid is written into the userid column of every copied job; in the literal SQL
			// copies it is concatenated as text, so a missing session value becomes the word null
			// there.
			String userid   = (String) session.getAttribute("LOGGEDUSERID");
			
			// Only the audit line uses username, so a session without a login is recorded as
			// admin.
			if (username == null) {
				username = "admin";
			}
			auditLogger.info("In OnDemandJob.java ***** user: " + username );
			// Counts branches whose try block threw; the XML reply carries this number, so 0 means
			// no branch failed.
			int updateFlag = 0;
			// Each profileID entry is "site||profile", e.g. "3||abc,5||def" copies two jobs, the
			// first for site 3 and profile abc. Blank entries, such as after a trailing comma, are
			// skipped; an entry without "||" makes tmpArr[1] throw, which ends the whole loop
			// through the catch below.
			if (request.getParameter("type").equalsIgnoreCase("fromdiscovery")) {
				String profileID = request.getParameter("profileID");
				String[] profileIDArray = profileID.split("\\,");
				String selectedSite = "";
				String[] tmpArr = new String[0];
				Sapphire sapphireObj = new Sapphire();
				String queryString = "";

				try {
					for (int i = 0; i < profileIDArray.length; i++) {
						if (profileIDArray[i].trim().equalsIgnoreCase(""))
							continue;
						int OldSchedulerId = 0;
						int NewSchedulerId = 0;
						String DiscoveryJobName = "";

						tmpArr = profileIDArray[i].split("\\|\\|");
						selectedSite = tmpArr[0];
						profileID = tmpArr[1];
						
						// Finds the job tied to the profile: the discoveryrulevalues row with
						// ColumnID 100 stores the job's SchedularID in RuleValues, joined to
						// jobsmaster on site. If nothing matches, OldSchedulerId stays 0 and
						// DiscoveryJobName stays empty.
						pst = conn.prepareStatement("select dv.RuleValues, jm.JobName from discoveryrulevalues dv, Jobsmaster jm where jm.SiteID = dv.SiteID and jm.SiteID =? and dv.RuleValues = jm.SchedularID and dv.ColumnID = 100 and dv.ProfileID =?");
						pst.setInt(1, Integer.parseInt(selectedSite));
						pst.setString(2, profileID);
						rs = pst.executeQuery();
						if (rs.next()) {
							OldSchedulerId = rs.getInt(1);
							DiscoveryJobName = rs.getString(2);
						}
						rs.close();
						pst.close();

						String uniqueName = "";
						// The database clock, not the servlet's, supplies the suffix that makes
						// the copy's JobName unique: a job named Scan becomes "Scan_" followed by
						// the text of now().
						pst = conn.prepareStatement("select now()");
						rs = pst.executeQuery();
						if (rs.next()) {
							uniqueName = DiscoveryJobName + "_" + rs.getString(1);
						}
						rs.close();
						pst.close();
						
						// Copies the old job row with the new name and user, a priority 1000 above
						// the original, scheduled type 0 and ScheduledTime now(); the database
						// assigns the new SchedularID, read back through getGeneratedKeys. If no
						// row was inserted, NewSchedulerId stays 0.
						pst = conn
								.prepareStatement(
										"insert into jobsmaster (SiteID, JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible, JobConfigType,userid)"
												+ "	select ?, ?, JobDescription, JobPriority+1000, 0, now(), '0000-00-00 00:00:00', 0, 1, 1, 2, ?  from jobsmaster where Schedularid =?", Statement.RETURN_GENERATED_KEYS);
						pst.setString(1, selectedSite);
						pst.setString(2, uniqueName);
						pst.setString(3, userid);
						pst.setInt(4, OldSchedulerId);
						int status = pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								if (rs.next()) {
									NewSchedulerId = rs.getInt(1);
								}
						rs.close();
						pst.close();
						// Rebuilds the same insert as literal SQL, this time naming the
						// SchedularID just generated, so the statement handed to
						// replicateConfigData carries that key instead of letting a new one be
						// assigned.
						queryString = ("insert into jobsmaster (SiteID, SchedularID, JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible, JobConfigType,userid)   select ")
								+ selectedSite
								+ ", "
								+ NewSchedulerId
								+ ",  '"
								+ uniqueName
								+ "', JobDescription, JobPriority+1000, 0, now(), '0000-00-00 00:00:00', 0, 1, 1, 2,"+userid+"  from jobsmaster where Schedularid ="
								+ OldSchedulerId;
						sapphireObj.replicateConfigData(selectedSite,
								queryString, tenantName);
						
						String str_TaskID = "0";

						// Copies all task rows of the old job in one statement, ordered by TaskID,
						// so the generated keys come back in the same order the loop below walks
						// with "limit row,1".
						pst = conn
								.prepareStatement("Insert into jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) select ?, ?, JobTypeID, SystemID, CredentialProfileID, UniqueKey from jobsmasterdetail where Schedularid =? order by TaskID", Statement.RETURN_GENERATED_KEYS);
						pst.setString(1, selectedSite);
						pst.setInt(2, NewSchedulerId);
						pst.setInt(3, OldSchedulerId);
						status = pst.executeUpdate();
						rs = pst.getGeneratedKeys();
						// One key per copied row, in TaskID order: each row is replicated with its own
						for (int row = 0; rs.next(); row++) {
							str_TaskID = rs.getString(1);

							// Pairs each generated key with the old row at the same position: with
							// old tasks 7 and 9 and new keys 40 and 41, row 0 produces TaskID 40
							// copied from task 7 and row 1 produces 41 copied from task 9.
							queryString = ("Insert into jobsmasterdetail (SiteID, TaskID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) select ")
									+ selectedSite
									+ ", "
									+ str_TaskID
									+ ", "
									+ NewSchedulerId
									+ ", JobTypeID, SystemID, CredentialProfileID, UniqueKey from jobsmasterdetail where Schedularid ="
									+ OldSchedulerId + " order by TaskID limit " + row + ",1";
							sapphireObj.replicateConfigData(selectedSite,
									queryString, tenantName);
						}
						rs.close();
						pst.close();
						
						// Copies the job's parameter rows with TaskID forced to 0, ordered by
						// SlNo, so the generated SlNo keys line up with "order by SlNo limit
						// row,1" in the loop below.
						pst = conn
								.prepareStatement("insert into jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ?,?, JobParamID, JobParamValue, 0 from jobsmasterlookup where SchedularID = ? order by SlNo", Statement.RETURN_GENERATED_KEYS);
						pst.setString(1, selectedSite);
						pst
								.setInt(2, NewSchedulerId);
						pst.setInt(3, OldSchedulerId);
						status = pst.executeUpdate();
						
						String slNo = "0";

						rs = pst.getGeneratedKeys();
						// One key per copied row, in SlNo order: each row is replicated with its own
						for (int row = 0; rs.next(); row++) {
							slNo = rs.getString(1);
							queryString = ("insert into jobsmasterlookup (SiteID, SlNo, SchedularID, JobParamID, JobParamValue, TaskID) select ")
									+ selectedSite
									+ ", "
									+ slNo
									+ ", "
									+ NewSchedulerId
									+ ", JobParamID, JobParamValue, 0 from jobsmasterlookup where SchedularID = "
									+ OldSchedulerId + " order by SlNo limit " + row + ",1";
							sapphireObj.replicateConfigData(selectedSite,
									queryString, tenantName);
						}
						rs.close();
						pst.close();
						
						// Signals once per copied job, only after its master, detail and lookup
						// rows all exist.
						new SignalClient().SendSignal(5001, 5);
						logger.info("In OnDemandJob ***** After  placing job into jobsmaster table");

					}
				} catch (Exception e) {
					// A failure stops the remaining entries of this branch; jobs copied before it
					// stay in place, and the count reaches the XML reply.
					updateFlag = updateFlag + 1;
				}

			}
			// Copies nothing: for each "site||profile" entry it sets OnDemandRequired to 1 on the
			// cloud_config_master rows matched by resourceProfileId alone.
			if (request.getParameter("type").equalsIgnoreCase("fromcloud")) {
				String profileID = request.getParameter("profileID");
				String[] profileIDArray = profileID.split("\\,");
				String selectedSite = "";
				String[] tmpArr = new String[0];
				Sapphire sapphireObj = new Sapphire();
				String queryString = "";

				try {
					for (int i = 0; i < profileIDArray.length; i++) {
						if (profileIDArray[i].trim().equalsIgnoreCase(""))
							continue;

						tmpArr = profileIDArray[i].split("\\|\\|");
						selectedSite = tmpArr[0];
						profileID = tmpArr[1];
                        String query="update cloud_config_master set OnDemandRequired =? where resourceProfileId = ? ";
						pst = conn.prepareStatement(query);
						pst.setInt(1,1);
						pst.setString(2, profileID);
						pst.executeUpdate();
						pst.close();

					}
					// Sent once after the loop, so only when every profile was flagged; an
					// exception earlier skips the signal.
					new SignalClient().SendSignal(5028, "ondemand");
				} catch (Exception e) {
					updateFlag = updateFlag + 1;
				}

			}

			// Here each profileID entry is a SchedularID itself, not a "site||id" pair, and the
			// rows are copied locally without any replicateConfigData call.
			if (request.getParameter("type").equalsIgnoreCase("fromLdap")) {
				String profileID = request.getParameter("profileID");
				String[] profileIDArray = profileID.split("\\,");
				try {
					for (int i = 0; i < profileIDArray.length; i++) {
						if (profileIDArray[i].trim().equalsIgnoreCase(""))
							continue;
						int OldSchedulerId = 0;
						int NewSchedulerId = 0;
						String Config_Name = "";
						int retrycount = 0;
						int retryinterval = 15;
						
						// Looks the job up by SchedularID only; if absent, OldSchedulerId stays 0
						// and Config_Name stays empty, so the settings lookup below searches for
						// "_Import".
						pst = conn.prepareStatement("select SchedularID,JobName from jobsmaster where SchedularID=?");
						pst.setString(1, profileIDArray[i]);
						rs = pst.executeQuery();
						if (rs.next()) {
							OldSchedulerId = rs.getInt(1);
							Config_Name = rs.getString(2);
						}
						rs.close();
						pst.close();
						
						String uniqueName = "";
						// Retry count, retry interval and priority are taken from the job named
						// "<name>_Import" when one exists; otherwise the defaults of 0 retries,
						// interval 15 and priority 3000 apply.
						String config_name1 = Config_Name + "_Import";
						String priority  ="3000";
						pst = conn
								.prepareStatement("select maxretrycount,jobretrytimeinterval,jobpriority from jobsmaster where jobname like ?");
						pst.setString(1, config_name1);
						rs = pst.executeQuery();
						if (rs.next()) {
							retrycount = rs.getInt(1);
							retryinterval = rs.getInt(2);
							priority = rs.getString(3);
						}
						rs.close();
						pst.close();
						
						pst = conn.prepareStatement("select now()");
						rs = pst.executeQuery();
						if (rs.next()) {
							uniqueName = Config_Name + "_"+ rs.getString(1);
						}
						rs.close();
						pst.close();
						

						// Unlike the discovery copy, the new job gets the looked-up priority and
						// retry settings and IsVisible 0, and SiteID and JobConfigType are not set
						// here.
						pst = conn
								.prepareStatement(
										"insert into jobsmaster (JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible,maxretrycount,jobretrytimeinterval,userid)"
												+ "	select ?, JobDescription, ?, 0, now(), '0000-00-00 00:00:00', 0,1,0,?,?,? from jobsmaster where Schedularid =?", Statement.RETURN_GENERATED_KEYS);
						pst.setString(1, uniqueName);
						pst.setString(2, priority);
						pst.setInt(3,retrycount);
						pst.setInt(4,retryinterval);
						pst.setString(5,userid);
						pst.setInt(6, OldSchedulerId); 
						int status = pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								if (rs.next()) {
									NewSchedulerId = rs.getInt(1);
								}
						rs.close();
						pst.close();
						
						// Detail rows are inserted without a TaskID, while the lookup copy that
						// follows keeps the old TaskID values unchanged.
						pst = conn
								.prepareStatement("Insert into jobsmasterdetail (SchedularID, JobTypeID, SystemID, CredentialProfileID) select ?, JobTypeID, SystemID, CredentialProfileID from jobsmasterdetail where Schedularid =?");
						pst.setInt(1, NewSchedulerId);
						pst.setInt(2, OldSchedulerId);
						status = pst.executeUpdate();
						pst.close();

						pst = conn
								.prepareStatement("Insert into jobsmasterlookup (SchedularID, JobParamID, JobParamValue, TaskID) select ?,JobParamID, JobParamValue, TaskID from jobsmasterlookup where SchedularID =?");
						pst.setInt(1, NewSchedulerId);
						pst.setInt(2, OldSchedulerId);
						status = pst.executeUpdate();
						pst.close();
						// One signal per copied job, after its detail and lookup rows are written.
						new SignalClient().SendSignal(5001, 5);
					}
				} catch (Exception e) {

					updateFlag = updateFlag + 1;
				}

			}
			// Same copy as fromLdap, except that settings come from "<name>_Resync", the new name
			// puts "_RE SYNC_" before the timestamp, and JobParamID 264 is handled apart.
			if (request.getParameter("type").equalsIgnoreCase("fromLdapResync")) {
				String profileID = request.getParameter("profileID");
				String[] profileIDArray = profileID.split("\\,");
				try {
					for (int i = 0; i < profileIDArray.length; i++) {
						if (profileIDArray[i].trim().equalsIgnoreCase(""))
							continue;
						int OldSchedulerId = 0;
						int NewSchedulerId = 0;
						String Config_Name = "";
						int retrycount = 0;
						int retryinterval = 15;
						
						pst = conn.prepareStatement("select SchedularID,JobName from jobsmaster where SchedularID=?");
						pst.setString(1, profileIDArray[i]);
						rs = pst.executeQuery();
						if (rs.next()) {
							OldSchedulerId = rs.getInt(1);
							Config_Name = rs.getString(2);
						}
						rs.close();
						pst.close();

						String uniqueName = "";
						// As in fromLdap, a missing job leaves Config_Name empty, so the settings
						// lookup searches for "_Resync" and usually falls back to 0 retries,
						// interval 15 and priority 3000.
						String config_name1 = Config_Name + "_Resync";
						String priority = "3000";
						
						pst = conn
								.prepareStatement("select maxretrycount,jobretrytimeinterval,jobpriority from jobsmaster where jobname like ?");
						pst.setString(1, config_name1);
						rs = pst.executeQuery();
						if (rs.next()) {
							retrycount = rs.getInt(1);
							retryinterval = rs.getInt(2);
							priority = rs.getString(3);
						}
						rs.close();
						pst.close();
						
						
						pst = conn.prepareStatement("select now()");
						rs = pst.executeQuery();
						if (rs.next()) {
							uniqueName = Config_Name + "_RE SYNC_" + rs.getString(1);
						}
						rs.close();
						pst.close();

						
						

						pst = conn
								.prepareStatement(
										"insert into jobsmaster (JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible,maxretrycount,jobretrytimeinterval,userid)"
												+ "	select ?, JobDescription,?, 0, now(), '0000-00-00 00:00:00', 0,1,0,?,?,? from jobsmaster where Schedularid =?", Statement.RETURN_GENERATED_KEYS);
						pst.setString(1, uniqueName);
						pst.setString(2, priority);
						pst.setInt(3,retrycount);
						pst.setInt(4,retryinterval);
						pst.setString(5,userid);
						pst.setInt(6, OldSchedulerId);
						int status = pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								if (rs.next()) {
									NewSchedulerId = rs.getInt(1);
								}
						rs.close();
						pst.close();

						pst = conn
								.prepareStatement("Insert into jobsmasterdetail (SchedularID, JobTypeID, SystemID, CredentialProfileID) select ?, JobTypeID, SystemID, CredentialProfileID from jobsmasterdetail where Schedularid =?");
						pst.setInt(1, NewSchedulerId);
						pst.setInt(2, OldSchedulerId);
						status = pst.executeUpdate();
						pst.close();

						pst = conn
								.prepareStatement("Insert into jobsmasterlookup (SchedularID, JobParamID, JobParamValue, TaskID)select ?,JobParamID, JobParamValue, TaskID from jobsmasterlookup where JobParamID <> 264 and SchedularID =?");
						pst.setInt(1, NewSchedulerId);
						pst.setInt(2, OldSchedulerId);
						status = pst.executeUpdate();
						pst.close();
						
						pst = conn
								.prepareStatement("Insert into jobsmasterlookup (SchedularID, JobParamID, JobParamValue, TaskID)select ?,JobParamID, 2, TaskID from jobsmasterlookup where JobParamID = 264 and SchedularID =?");
						pst.setInt(1, NewSchedulerId);
						pst.setInt(2, OldSchedulerId);
						status = pst.executeUpdate();
						pst.close();

						new SignalClient().SendSignal(5001, 5);
					}
				} catch (Exception e) {

					updateFlag = updateFlag + 1;
				}

			}
			
			 
			// SchedularID holds "site$id" entries, e.g. "3$0042" gives site 3 and id "42", since
			// the parseInt round trip drops leading zeros. A SiteID of "All" is replaced by the
			// list returned from getAllSitesList for the logged-in user.
			if (request.getParameter("type").equalsIgnoreCase("fromITA")) {
				String queryString = ""; 
				Sapphire sapphireObj = new Sapphire();
				String str_TaskID = "0";
				String SchedularID = request.getParameter("SchedularID");
				String[] SchedularIDArray = SchedularID.split("\\,");
				String selectedSite = request.getParameter("SiteID");
				String selectedSchedularID="";
				String selectedSiteID="";
				String NotifyID="";
				if(selectedSite.equalsIgnoreCase("All"))
					selectedSite  = new Sapphire().getAllSitesList((String)session.getAttribute("LOGGEDUSERID"), false, tenantName);
				String selectedSiteArr[] = selectedSite.split(",");
				String uniqueName = "";
				int slno = 0;
				int NewSchedulerId = 0;
				String oldtaskid="";
				String oldtaskidarr[]=null;
				String jobid="";
			try{
				for (int i = 0; i < SchedularIDArray.length; i++) {
				if (!SchedularIDArray[i].trim().equalsIgnoreCase("")) {
						int Flag = 0;
						str_TaskID = "0";
						uniqueName = "";
						NotifyID="";
						NewSchedulerId = 0;
						// A non-numeric id makes parseInt throw, which ends the whole loop through
						// the catch below and counts one failure.
						selectedSchedularID =  String.valueOf(Integer.parseInt(SchedularIDArray[i].split("\\$")[1].trim()));
						selectedSiteID = SchedularIDArray[i].split("\\$")[0];
								
								/* Insertion...start */
								pst = conn.prepareStatement("select jobname,notifyID from jobsmaster where schedularid=? and siteid=?");
								pst.setString(1, selectedSchedularID);
								pst.setInt(2, Integer.parseInt(selectedSiteID));
								rs = pst.executeQuery();
								if(rs.next()){
									uniqueName = rs.getString(1);
									NotifyID= rs.getString(2);
								}
								rs.close();
								pst.close();
								
								// The copy keeps the old JobName and NotifyID, with the text of
								// now() appended; if the old job was not found the name is just
								// "_" plus the timestamp.
								pst = conn.prepareStatement("select now()");
								rs = pst.executeQuery();
								if (rs.next()) {
									uniqueName = uniqueName + "_" + rs.getString(1);
								}
								rs.close();
								pst.close();
								//Placing the job into Job master
								pst = conn.prepareStatement("insert into jobsmaster (SiteID, JobName, NotifyID ,JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible, JobConfigType,userid,selectedSites)"
												+ "	select ?, ?,?, JobDescription, 1000, 0, now(), '0000-00-00 00:00:00', 0, 1, 1, 2,?,selectedSites  from jobsmaster where Schedularid =? and siteid=?", Statement.RETURN_GENERATED_KEYS);
								// Inserted with fixed priority 1000 and the original's
								// selectedSites, matching the old row on both SchedularID and
								// SiteID.
								pst.setInt(1, Integer.parseInt(selectedSiteID));
								pst.setString(2, uniqueName);
								pst.setString(3, NotifyID);
								pst.setString(4, userid);
								pst.setString(5, selectedSchedularID);
								pst.setInt(6,Integer.parseInt(selectedSiteID));
								int status = pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								if (rs.next()) {
									NewSchedulerId = rs.getInt(1);
								}
								rs.close();
								pst.close();
								// The literal copy repeats the insert with the generated
								// SchedularID; NotifyID and userid are placed unquoted, so they go
								// in as SQL values rather than strings.
								queryString = ("insert into jobsmaster (Schedularid,SiteID, JobName, NotifyID ,JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible, JobConfigType,userid,selectedSites) "
										+"select "+NewSchedulerId +","
										+ selectedSiteID + ", '" + uniqueName + "',"
										+ NotifyID + ", JobDescription, 1000, 0, now(), '0000-00-00 00:00:00', 0, 1, 1, 2,"
										+ userid	+ ",selectedSites  from jobsmaster where Schedularid =" + selectedSchedularID + " and siteid="+selectedSiteID);
								sapphireObj.replicateConfigData(selectedSiteID, queryString, tenantName);
								
								//Placing the job details into Job master Details
								oldtaskid="";
								oldtaskidarr=null;
								// Collects the old job's distinct task ids as a comma list such as
								// "7,9". With no task rows the list stays empty, and splitting ""
								// yields one empty element, so the task loop below still runs
								// once.
								pst = conn.prepareStatement("select distinct taskid from jobsmasterdetail where schedularid=? and siteid=?");
								pst.setString(1, selectedSchedularID);
								pst.setInt(2, Integer.parseInt(selectedSiteID));
								rs = pst.executeQuery();
								while(rs.next()){
									if(oldtaskid.equals(""))
										oldtaskid = rs.getString(1);
									else
										oldtaskid = oldtaskid+","+rs.getString(1);
								}
								rs.close();
								pst.close();
								
								jobid="";
								// Only the first detail row's job type is read, and it decides
								// below how parameters are copied for every task of this job.
								pst = conn.prepareStatement("select jobtypeid from jobsmasterdetail where schedularid=? and siteid=?");
								pst.setString(1, selectedSchedularID);
								pst.setString(2,selectedSiteID);
								rs = pst.executeQuery();
								if (rs.next()) {
									jobid = rs.getString(1);
								}
								rs.close();
								pst.close();
								
								oldtaskidarr = oldtaskid.split(",");
								// Each old task is copied separately so its new TaskID is known;
								// if no key comes back, str_TaskID keeps the value from the
								// previous task, or 0 for the first.
								for(int k=0;k<oldtaskidarr.length;k++){
								pst = conn
										.prepareStatement("Insert into jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) select ?,?, JobTypeID, systemid, CredentialProfileID, UniqueKey from jobsmasterdetail where Schedularid =? and siteid=?  and taskid=?",Statement.RETURN_GENERATED_KEYS);
								pst.setInt(1, Integer.parseInt(selectedSiteID));
								pst.setInt(2, NewSchedulerId);
								pst.setString(3, selectedSchedularID);
								pst.setInt(4, Integer.parseInt(selectedSiteID));
								pst.setString(5, oldtaskidarr[k]);
								
								status = pst.executeUpdate();
								rs = pst.getGeneratedKeys();
								if (rs.next()) {
									str_TaskID = rs.getString(1);
								}
								rs.close();
								pst.close();
	
								queryString = ("Insert into jobsmasterdetail (SiteID, TaskID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) select ")
										+ selectedSiteID + ", "	+ str_TaskID + ", " + NewSchedulerId
										+ ", JobTypeID, systemid, CredentialProfileID, UniqueKey from jobsmasterdetail where Schedularid ="
										+ selectedSchedularID + " and siteid=" + selectedSiteID + " and taskid=" +oldtaskidarr[k];
								sapphireObj.replicateConfigData(selectedSiteID, queryString, tenantName);
								
								// The job type's ConsiderSelectedSystemsForJobs flag chooses the
								// path: 1 copies parameters per task, any other value copies the
								// distinct parameters once as job-level rows with TaskID 0.
								// Without a jobtypemaster row no parameters are copied for this
								// task.
								pst2 = conn.prepareStatement("SELECT ConsiderSelectedSystemsForJobs FROM jobtypemaster where jobTypeId=?");
								pst2.setString(1, jobid);
								rs = pst2.executeQuery();
								if (rs.next()) {
									int Flag1 = 0;
									if (rs.getInt(1) == 1) {
											slno = 0;
											// These two job types get no per-task parameter rows:
											// each distinct JobParamID of the old job has all its
											// rows copied with TaskID 0, and each new row's SlNo
											// is replicated with it.
											if(jobid.equals("17036") || jobid.equals("14009")){
												String[] JobParamID = null;
												String JobParamIDstr = "";
												pst = conn.prepareStatement("select distinct jobparamid from jobsmasterlookup where SchedularID=? and siteid=?");
												pst.setString(1, selectedSchedularID);
												pst.setInt(2, Integer.parseInt(selectedSiteID));
												rs = pst.executeQuery();
												while(rs.next()){
													if(JobParamIDstr.equals(""))
														JobParamIDstr = rs.getString(1);
													else
														JobParamIDstr = JobParamIDstr+","+rs.getString(1);
												}
												rs.close();
												pst.close();
												JobParamID = JobParamIDstr.split(",");
												
												// The job's parameters (TaskID 0) are copied with its first task only
												for(int j1=0;k==0 && j1<JobParamID.length;j1++){
													pst = conn
															.prepareStatement("insert into jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ?,?, JobParamID, JobParamValue,0 from jobsmasterlookup where SchedularID = ? and siteid=? and JobParamID=?", Statement.RETURN_GENERATED_KEYS);
													pst.setInt(1, Integer.parseInt(selectedSiteID));
													pst
															.setInt(2, NewSchedulerId);
													pst.setString(3, selectedSchedularID);
													pst.setInt(4, Integer.parseInt(selectedSiteID));
													pst.setString(5, JobParamID[j1]);
													status = pst.executeUpdate();
													rs2 = pst.getGeneratedKeys();
													if (rs2.next()) {
														slno = rs2.getInt(1);
													}
													rs2.close();
													pst.close();
													queryString = ("insert into jobsmasterlookup (slno,SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ")
															+ slno
															+ ","
															+ selectedSiteID
															+ ", "
															+ NewSchedulerId
															+ ", JobParamID, JobParamValue,0 from jobsmasterlookup where SchedularID = "
															+ selectedSchedularID + " and siteid="+selectedSiteID+" and JobParamID="+
															JobParamID[j1]
														;
													sapphireObj.replicateConfigData(selectedSiteID,	queryString, tenantName);
												}
											}
											else{
												// Other job types: for each distinct parameter, the
												// first task id the query returns decides the path.
												// A non-zero id means the parameter is per-task, so
												// the current old task's rows are copied under
												// str_TaskID; 0 means it is job-level and is copied
												// with TaskID 0.
												String[] JobParamID = null;
												String JobParamIDstr = "";
												String[] oldTaskIDArr = null;
												String oldTaskIDStr = "";
												pst = conn.prepareStatement("select distinct jobparamid from jobsmasterlookup where SchedularID=? and siteid=?");
												pst.setString(1, selectedSchedularID);
												pst.setInt(2, Integer.parseInt(selectedSiteID));
												rs1 = pst.executeQuery();
												while(rs1.next()){
														if(JobParamIDstr.equals(""))
															JobParamIDstr = rs1.getString(1);
														else
															JobParamIDstr = JobParamIDstr+","+rs1.getString(1);
													}
													rs1.close();
													pst.close();
												
												JobParamID = JobParamIDstr.split(",");
												
												for(int j1=0;j1<JobParamID.length;j1++){
													pst3 = conn.prepareStatement("select distinct taskid from jobsmasterlookup where SchedularID=? and siteid=? and JobParamID=?");
													pst3.setString(1, selectedSchedularID);
													pst3.setInt(2, Integer.parseInt(selectedSiteID));
													pst3.setString(3, JobParamID[j1]);
													rs1 = pst3.executeQuery();
													if (rs1.next()) {
														if(!rs1.getString(1).equals("0")){
															pst = conn
																	.prepareStatement("insert into jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ?, ?, JobParamID, JobParamValue, ? from jobsmasterlookup where SchedularID = ? and siteid=? and JobParamID=? and taskid=?", Statement.RETURN_GENERATED_KEYS);
															pst.setInt(1, Integer.parseInt(selectedSiteID));
															pst.setInt(2, NewSchedulerId);
															pst
																	.setString(3,	str_TaskID);
															pst.setString(4,selectedSchedularID);
															pst.setInt(5, Integer.parseInt(selectedSiteID));
															pst.setString(6, JobParamID[j1]);
															// The parameters of the old task that this new task copies
															pst.setString(7, oldtaskidarr[k]);
															status = pst.executeUpdate();
															rs2 = pst.getGeneratedKeys();
															if (rs2.next()) {
																slno = rs2.getInt(1);
															}
															rs2.close();
															pst.close();
															queryString = ("insert into jobsmasterlookup (slno,SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ")
																	+ slno
																	+ ","
																	+ selectedSiteID
																	+ ", "
																	+ NewSchedulerId
																	+ ", JobParamID, JobParamValue,"+str_TaskID+" from jobsmasterlookup where SchedularID = "
																	+ selectedSchedularID + " and siteid="+selectedSiteID+" and JobParamID="+
																	JobParamID[j1]+" and taskid="+oldtaskidarr[k]
																;
															sapphireObj.replicateConfigData(selectedSiteID,	queryString, tenantName);
														}
														else{
															// Because this loop runs once per old task, the
															// check against the new job keeps job-level rows
															// from being copied again for the second and later
															// tasks.
															pst = conn.prepareStatement("select slno from jobsmasterlookup where schedularid=? and siteid=? and jobparamid=? and taskid=0");
															pst.setInt(1, NewSchedulerId);
															pst.setInt(2, Integer.parseInt(selectedSiteID));
															pst.setString(3, JobParamID[j1]);
															rs = pst.executeQuery();
															if(!rs.next()){
																pst1 = conn.prepareStatement("insert into jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ?,?, JobParamID, JobParamValue,0 from jobsmasterlookup where SchedularID = ? and siteid=? and JobParamID=?", Statement.RETURN_GENERATED_KEYS);
																pst1.setInt(1, Integer.parseInt(selectedSiteID));
																pst1.setInt(2, NewSchedulerId);
																pst1.setString(3, selectedSchedularID);
																pst1.setInt(4, Integer.parseInt(selectedSiteID));
																pst1.setString(5, JobParamID[j1]);
																status = pst1.executeUpdate();
																rs2 = pst1.getGeneratedKeys();
																if (rs2.next()) {
																	slno = rs2.getInt(1);
																}
																rs2.close();	
																pst1.close();
																queryString = ("insert into jobsmasterlookup (slno,SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ")
																		+ slno
																		+ ","
																		+ selectedSiteID
																		+ ", "
																		+ NewSchedulerId
																		+ ", JobParamID, JobParamValue,0 from jobsmasterlookup where SchedularID = "
																		+ selectedSchedularID + " and siteid="+selectedSiteID+" and JobParamID="+
																		JobParamID[j1]
																	;
																sapphireObj.replicateConfigData(selectedSiteID,	queryString, tenantName);
															}
															rs.close();
															pst.close();
														
														}
													}
													rs1.close();
													pst3.close();
													
												}
											}
										} else {
											// Every distinct (parameter, value, task) row of the
											// old job is visited, but a parameter is inserted only
											// if the new job has none yet, so it takes the value
											// of the first row met. If (5,'a',7) is returned
											// before (5,'b',9), the new job gets only (5,'a',0),
											// and later tasks add nothing.
											slno=0;
											String taskid1="0";
											pst = conn.prepareStatement("select distinct jobparamid,jobparamvalue,taskid from jobsmasterlookup where schedularid=? and siteid=?");
											pst.setString(1, selectedSchedularID);
											pst.setInt(2, Integer.parseInt(selectedSiteID));
											rs1 = pst.executeQuery();
											while(rs1.next()){
												pst3 = conn.prepareStatement("select schedularid from jobsmasterlookup where schedularid=? and siteid=? and jobparamid=?");
												pst3.setInt(1, NewSchedulerId);
												pst3.setInt(2, Integer.parseInt(selectedSiteID));
												pst3.setString(3, rs1.getString(1));
												rs3 = pst3.executeQuery();
												if(!rs3.next())
												{
													pst1 = conn.prepareStatement("insert into jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ?,?,?,?,0 from jobsmasterlookup where SchedularID = ? and siteid=? and taskid=? and jobparamid=?", Statement.RETURN_GENERATED_KEYS);
													pst1.setInt(1, Integer.parseInt(selectedSiteID));
													pst1.setInt(2, NewSchedulerId);
													pst1.setString(3, rs1.getString(1));
													pst1.setString(4, rs1.getString(2));
													pst1.setString(5, selectedSchedularID);
													pst1.setInt(6, Integer.parseInt(selectedSiteID));
													pst1.setString(7, rs1.getString(3));
													pst1.setString(8, rs1.getString(1));
													status = pst1.executeUpdate();
													rs2 = pst1.getGeneratedKeys();
													if (rs2.next()) {
														slno = rs2.getInt(1);
													}
													rs2.close();	
													pst1.close();
													
													queryString = ("insert into jobsmasterlookup (slno,SiteID, SchedularID, JobParamID, JobParamValue, TaskID) select ")
															+ slno
															+ ","
															+ selectedSiteID
															+ ", "
															+ NewSchedulerId
															+ ", JobParamID, JobParamValue"
															+ ",0"
															+ " from jobsmasterlookup where SchedularID = "
															+ selectedSchedularID + " and siteid="+selectedSiteID+" and taskid="+
															rs1.getString(3)+" and jobparamid="+
															rs1.getString(1)
														;
													sapphireObj.replicateConfigData(selectedSiteID,	queryString, tenantName);
													Flag = 1;
												}
												rs3.close();
												pst3.close();
											}
											rs1.close();
											pst.close();
										}
								}
								rs.close();
								pst2.close();
								}
								
								/* Insertion...ends */
				}
						// Sent once per list entry, after all of that job's tasks and parameters
						// have been copied.
						new SignalClient().SendSignal(5001, 5);
						

			}}catch(Exception e){
				// Counts one failure for the whole fromITA branch, however many jobs were already
				// copied, and logs each stack frame as a separate error line.
				updateFlag = updateFlag + 1;
				logger.error("In OnDemandJob.java ***** :: Catch Block One ***** " + e.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				for (int i = 0; i < stackTrace.length; i++) 
					logger.error("In OnDemandJob.java ***** ::" + stackTrace[i].toString() );
			}finally{
				// Closes this branch's statements and the connection whether the copy succeeded or
				// not.
				try {
					if(pst!=null)
						pst.close();
					if(pst1!=null)
						pst1.close();
					if(pst2!=null)
						pst2.close();
					if(pst3!=null)
						pst3.close();
					if(conn!=null)
						conn.close();
				} catch (Exception e1) {
					logger.error("In finally(Block One) catch of OnDemandJob.java ***** ::" + e1.getMessage());
					e1.printStackTrace();
				}
			}
			
			}
			// SiteID_SchedularID holds "site||id" pairs that are first grouped by site:
			// "3||10,03||11,5||12" gives {3:"10,11", 5:"12"}, because parseInt turns "03" into
			// "3". HashMap iteration order then decides which site is processed first.
			if (request.getParameter("type").equalsIgnoreCase("FromDatabaseMaintanance")) {
				String[] schedularIDArray = new String[0];
				String queryString = "";
				boolean isUpdated = false;
				Sapphire sapphireObj = new Sapphire();
				try {
					String siteObj = request.getParameter("SiteID_SchedularID");
					String[] siteObjArr = siteObj.split(",");
					int OldSchedulerId = 0;
					int NewSchedulerId = 0;
					String uniqueName = "";
					int NotifyID = 0;
					int retrycount = 0;
					int retryinterval = 15;
					Map<String, String> map = new HashMap<String, String>();
					String schedulerID = "";
					for (int i = 0; i < siteObjArr.length; i++) {
						String[] SiteIDwithScheduler = siteObjArr[i].split("\\|\\|");
						SiteIDwithScheduler[0] = String.valueOf(Integer.parseInt(SiteIDwithScheduler[0].trim()));
						if(!map.containsKey(SiteIDwithScheduler[0]))
						{
							schedulerID =SiteIDwithScheduler[1];
							map.put(SiteIDwithScheduler[0],  schedulerID);
						}
						else
						{
							schedulerID = map.get(SiteIDwithScheduler[0]);
							schedulerID = schedulerID+","+SiteIDwithScheduler[1];
							map.put(SiteIDwithScheduler[0],  schedulerID);
						}
					}

					Set keyset = map.keySet();   
					Iterator iter = keyset.iterator();  
					
					while (iter.hasNext()) {
						Object siteIDObj = iter.next();
					
						schedularIDArray = map.get(siteIDObj).split(",");
						logger.info("siteIDObj:"+siteIDObj+"  map.get(siteIDObj):"+map.get(siteIDObj));
						
						for (int i = 0; i < schedularIDArray.length; i++) {
						
							if (schedularIDArray[i].trim().equalsIgnoreCase(""))
								continue;
							// These values are reset for each job so that a failed lookup cannot
							// carry over data from the previous job.
							OldSchedulerId = 0;
							NewSchedulerId = 0;
							String Config_Name = "";
							uniqueName = "";
							NotifyID = 0;
							retrycount = 0;
							retryinterval = 15;
						
							// The new name is built in SQL as jobname, "_" and now(), and retry
							// settings and NotifyID come from the same row; if nothing matches,
							// OldSchedulerId stays 0 and uniqueName stays empty.
							pst = conn
									.prepareStatement("select SchedularID, concat(jobname,concat('_',now())),maxretrycount,jobretrytimeinterval,NotifyID from jobsmaster where siteID =? and SchedularID=?");
							
							pst.setObject(1, siteIDObj);
							pst.setString(2, schedularIDArray[i]);
							rs = pst.executeQuery();
							if (rs.next()) {
								OldSchedulerId = rs.getInt(1);
								uniqueName = rs.getString(2);
								retrycount = rs.getInt(3);
								retryinterval = rs.getInt(4);
								NotifyID = rs.getInt("NotifyID");
							}
							rs.close();
							pst.close();
							// Keeps the original priority and NotifyID, with IsVisible 0 and the
							// retry settings read above, matching the old row on both SchedularID
							// and SiteID.
							pst = conn
									.prepareStatement(
											"insert into jobsmaster (siteID, JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible,NotifyID,maxretrycount,jobretrytimeinterval,userid)"
													+ " select ?,?, JobDescription, JobPriority, 0, now(), '0000-00-00 00:00:00', 0,1,0,NotifyID,?,?,? from jobsmaster where Schedularid =? and SiteID =?",
											Statement.RETURN_GENERATED_KEYS);
							pst.setObject(1, siteIDObj);
							pst.setString(2, uniqueName);
							pst.setInt(3, retrycount);
							pst.setInt(4, retryinterval);
							pst.setString(5, userid);
							pst.setInt(6, OldSchedulerId);
							pst.setObject(7, siteIDObj);
							int status = pst.executeUpdate();
									rs = pst.getGeneratedKeys();
									if (rs.next()) {
										NewSchedulerId = rs.getInt(1);
									}
							rs.close();
							pst.close();
							queryString = ("insert into jobsmaster (siteID, SchedularID, JobName, JobDescription, JobPriority, JobScheduledType, ScheduledTime, LastSubmittedTime, SchedularInfoID, IsDeletionAllowed, IsVisible,NotifyID,maxretrycount,jobretrytimeinterval,userid) select ")
									+ siteIDObj
									+ ", "
									+ NewSchedulerId
									+ ", '"
									+ uniqueName
									+ "', JobDescription, JobPriority, 0, now(), '0000-00-00 00:00:00', 0,1,0,"
									+ NotifyID+","+retrycount+","+retryinterval+","+userid+" from jobsmaster where Schedularid ="
									+ OldSchedulerId + " and SiteID = " + siteIDObj;
							sapphireObj.replicateConfigData(siteIDObj.toString(),
									queryString, tenantName);
							
							// taskID holds the first generated key, or 0 if none came back, and
							// that value is what the literal copy names as TaskID.
							int taskID = 0;
							pst = conn
									.prepareStatement("Insert into jobsmasterdetail (siteID, SchedularID, JobTypeID, SystemID, CredentialProfileID) select ?,?, JobTypeID, SystemID, CredentialProfileID from jobsmasterdetail where Schedularid =? and SiteID =?",
											Statement.RETURN_GENERATED_KEYS);
							pst.setObject(1, siteIDObj);
							pst.setInt(2, NewSchedulerId);
							pst.setInt(3, OldSchedulerId);
							pst.setObject(4, siteIDObj);
							status = pst.executeUpdate();
							rs = pst.getGeneratedKeys();
							if (rs.next()) {
								taskID = rs.getInt(1);
							}
							rs.close();
							pst.close();
							queryString = ("Insert into jobsmasterdetail (siteID, TaskID, SchedularID, JobTypeID, SystemID, CredentialProfileID) select ")
									+ siteIDObj
									+ ", "
									+ taskID
									+ ", "
									+ NewSchedulerId
									+ ", JobTypeID, SystemID, CredentialProfileID from jobsmasterdetail where Schedularid ="
									+ OldSchedulerId + " and SiteID = " + siteIDObj;
							sapphireObj.replicateConfigData(siteIDObj.toString(),
									queryString, tenantName);
							// Lookup rows keep their old TaskID values; the literal text is built
							// first but passed on only after the local insert has succeeded.
							queryString = ("Insert into jobsmasterlookup (siteID, SchedularID, JobParamID, JobParamValue, TaskID) select ")
								+ siteIDObj
								+ ", "
								+ NewSchedulerId
								+ ",JobParamID, JobParamValue, TaskID from jobsmasterlookup where SchedularID ="
								+ OldSchedulerId + " and SiteID = " + siteIDObj;
							pst = conn
									.prepareStatement("Insert into jobsmasterlookup (siteID, SchedularID, JobParamID, JobParamValue, TaskID) select ?,?,JobParamID, JobParamValue, TaskID from jobsmasterlookup where SchedularID =? and SiteID =?");
							pst.setObject(1, siteIDObj);
							pst.setInt(2, NewSchedulerId);
							pst.setInt(3, OldSchedulerId);
							pst.setObject(4, siteIDObj);
							status = pst.executeUpdate();
							pst.close();
							sapphireObj.replicateConfigData(siteIDObj.toString(),
									queryString, tenantName);
							// The next OperationID is the maximum plus one over the whole table,
							// e.g. 41 gives 42, and ifnull makes the first one 1 on an empty
							// table; the same number goes into both the local and the literal
							// insert.
							int jobNotifyId = 0;
							pst = conn
									.prepareStatement("select ifnull(max(operationID),0) from JobNotificationProfile");
							rs = pst.executeQuery();
							if (rs.next()) {
								jobNotifyId = rs.getInt(1);
							}
							rs.close();
							pst.close();
							jobNotifyId++;
							queryString = ("Insert into JobNotificationProfile (OperationID, SiteID, NotifyID) values ")
									+ "(" + jobNotifyId + "," + siteIDObj.toString()+ "," + NotifyID + " )";
							pst = conn
									.prepareStatement("Insert into JobNotificationProfile (OperationID, SiteID, NotifyID) values (?,?,?)");
							pst.setInt(1, jobNotifyId);
							pst.setObject(2, siteIDObj);
							pst.setInt(3, NotifyID);

							status = pst.executeUpdate();
							pst.close();

							sapphireObj.replicateConfigData(siteIDObj.toString(),
									queryString, tenantName);
							// One signal per copied job, after its notification row is written.
							new SignalClient().SendSignal(5001, 5);
							
						}
						// Set after each site's jobs are done, and reset to false by the catch, so
						// the reply is true only when no exception occurred.
						isUpdated = true;
					}
				} catch (Exception e) {
					isUpdated = false;
					logger.error("In OnDemandJob.java ***** :: Catch Block Two *****" + e.getMessage());
					StackTraceElement[] stackTrace = null;
					stackTrace = e.getStackTrace();
					for (int i = 0; i < stackTrace.length; i++) 
						logger.error("In OnDemandJob.java ***** ::" + stackTrace[i].toString() );
					
				} finally {
					// Written in finally, so this type always gets a plain "true" or "false" body,
					// even after a failure.
					response.getWriter().write(isUpdated+"");
				}

			}
			StringBuffer xml = new StringBuffer();
			// Every other type, including an unrecognised one, gets the XML reply; an unknown type
			// reports 0 because no branch ran, and one failed branch gives
			// <Row-Value>1</Row-Value>.
			if (!request.getParameter("type").equalsIgnoreCase("FromDatabaseMaintanance")) {
				xml.append("<?xml version=\"1.0\"?>\n");
				xml.append("<Root generated=\""
						+ System.currentTimeMillis()
						+ "\">\n");

				xml.append("<Row-Data>\n");
				xml.append("<Row-Value>");

				xml.append("" + updateFlag + "");

				xml.append("</Row-Value>");
				xml.append("</Row-Data>\n");

				xml.append("</Root>\n");

				String str_XMLData = xml.toString();

				response.setContentType("text/xml");
				response.getWriter().write(str_XMLData);
			}
		} catch (Exception e) {
			// Reached for failures outside the branch try blocks, such as a missing "type"
			// parameter, whose null makes the first comparison throw; in that case no reply body
			// is written.
			logger.error("In OnDemandJob.java ***** :: Catch Block Three ***** " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) 
				logger.error("In OnDemandJob.java ***** ::" + stackTrace[i].toString() );
			
		} finally {
			try {
				// Closing a JDBC statement or connection that is already closed has no effect, so
				// closing again after the fromITA branch does no harm.
				if(pst!=null)
					pst.close();
				if(conn!=null)
					conn.close();
			} catch (Exception e1) {
				logger.error("In finally(Block Three) catch of OnDemandJob.java ***** ::" + e1.getMessage());
				e1.printStackTrace();
			}
		}

	}
}
