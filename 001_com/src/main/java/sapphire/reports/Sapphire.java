/*
 * Gathers the static settings and helpers that the console pages share; the static fields are read
 * once, at class load, from connection.SETTINGS. Most instance methods open and close their own
 * connection to the tenant's database. Those that read log any failure and return a fallback (0,
 * "Site", "" or an empty site map) instead of throwing. scheduleSaving and insertAuditLog take the
 * caller's connection and throw, so their writes share the caller's transaction. Every site helper
 * goes through getSites, which queries sitedetail afresh on each call, and the session-based ones
 * take the tenant from the session's TELANTNAME attribute.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.pririnia.tkd.model.AuditlogConfigDetail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Shared helpers of the web console: languages, sites, module access, schedules, the
 * replication of configuration SQL to site servers, site validation, database time, client
 * address and audit log. Settings come from the web program's
 * application.properties (mivivik.install-path, mivivik.is-server).
 */
@Component
public class Sapphire {

	private static final Log logger = LogFactory.getLog("itom.log");

	/** The session's LANGUAGE_UNICODE to its translations. */
	public static final Map<String, I18n> LANGUAGE_MAP = new HashMap<>();
	/** This install is the central server of several sites. */
	public static boolean isServer = Boolean.parseBoolean(connection.SETTINGS.getProperty("mivivik.is-server", "false"));

	/**
	 * The page sizes getPaginationSelectedList offers, in this order.
	 */
	private static final int[] PAGE_SIZES = { 10, 25, 50, 100 };

	static {
		// Only en_US is registered at class load, so any other language code maps to null;
		// FALLBACK makes the factory return a usable I18n even when no translation bundle is
		// found.
		LANGUAGE_MAP.put("en_US", I18nFactory.getI18n(Sapphire.class, Locale.US, I18nFactory.FALLBACK));
	}

	/**
	 * Read from the settings on each call; null when the property is absent.
	 */
	public static String getInstalledPath() {
		return connection.SETTINGS.getProperty("mivivik.install-path");
	}

	/**
	 * Saves the schedule of the request (sheduleRepeat hourly, daily or weekly, every repeatEvery
	 * units from scheduleStartTime "yyyy-MM-dd HH:mm") under a new id, or under schedularInfoId
	 * when editing one, and returns that id.
	 */
	public static int scheduleSaving(int schedularInfoId, int isEdit, String name, HttpServletRequest request, Connection conn, String siteId) throws Exception {
		int id = schedularInfoId;
		// The update path needs both isEdit 1 and a nonzero id; an edit request with id 0 inserts
		// a new schedule instead.
		if (isEdit == 1 && schedularInfoId != 0) {
			try (PreparedStatement pstmt = conn.prepareStatement("UPDATE schedularinfo SET SchedularName=? WHERE SchedularInfoID=?")) {
				pstmt.setString(1, name);
				pstmt.setInt(2, schedularInfoId);
				pstmt.executeUpdate();
			}
		} else {
			try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO schedularinfo (SiteID, SchedularName) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
				pstmt.setInt(1, Integer.parseInt(siteId));
				pstmt.setString(2, name);
				pstmt.executeUpdate();
				try (ResultSet rs = pstmt.getGeneratedKeys()) {
					// id takes the key MySQL generated for the new schedularinfo row.
					rs.next();
					id = rs.getInt(1);
				}
			}
		}
		// Replaces rather than merges: the schedule's earlier details for this site are deleted,
		// so after the insert below it has exactly one details row for the site.
		try (PreparedStatement pstmt = conn.prepareStatement("DELETE FROM schedulardetails WHERE SchedularInfoID=? AND SiteID=?")) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, Integer.parseInt(siteId));
			pstmt.executeUpdate();
		}
		String every = request.getParameter("repeatEvery");
		try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO schedulardetails (SchedularInfoID, SiteID, RepeatType, RepeatEvery, StartTime) VALUES (?, ?, ?, ?, ?)")) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, Integer.parseInt(siteId));
			// sheduleRepeat and scheduleStartTime must be present; a missing one throws before
			// this insert, and the schedularinfo change and the delete above are then left to the
			// caller's transaction handling.
			pstmt.setString(3, request.getParameter("sheduleRepeat").toLowerCase());
			// An absent or empty repeatEvery means every 1 unit; a non-numeric one throws
			// NumberFormatException.
			pstmt.setInt(4, every == null || every.isEmpty() ? 1 : Integer.parseInt(every));
			// An HTML datetime-local value has a 'T' between date and time; replacing it gives the
			// stored "yyyy-MM-dd HH:mm" form.
			pstmt.setString(5, request.getParameter("scheduleStartTime").replace('T', ' '));
			pstmt.executeUpdate();
		}
		return id;
	}

	/** The page size chooser of the grids, the session's PAGINATION_SIZE selected. */
	public static String getPaginationSelectedList(HttpSession session, String onChange) {
		Object selected = session.getAttribute("PAGINATION_SIZE");
		StringBuilder html = new StringBuilder("<select id=\"pageSize\" name=\"rows\" onchange=\"").append(onChange).append("\">");
		for (int size : PAGE_SIZES) {
			// Values are compared as strings, so a PAGINATION_SIZE stored as an Integer or as a
			// String both match; when it is missing or not one of the sizes, no option is marked
			// and the browser shows 10.
			html.append("<option value=\"").append(size).append('"').append(String.valueOf(size).equals(String.valueOf(selected)) ? " selected" : "")
					.append('>').append(size).append("</option>");
		}
		return html.append("</select>").toString();
	}

	/** 1 when the user is active and allowed the module, else 0. */
	public int checkModuleAccess(String login, String module, String tenantName) {
		// FIND_IN_SET matches the module only as a whole element of the comma-separated
		// AllowedModules, so "asset" matches "cmdb,asset" but not "assets"; a database error also
		// yields 0 and so denies access.
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("SELECT COUNT(*) FROM userdetails WHERE UserName=? AND UserStatus=0 AND FIND_IN_SET(?, AllowedModules)")) {
			pstmt.setString(1, login);
			pstmt.setString(2, module);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0 ? 1 : 0;
			}
		} catch (Exception e) {
			logger.error("Sapphire.checkModuleAccess :: " + e.getMessage());
			return 0;
		}
	}

	private Map<String, String> getSites(String tenantName) {
		// Insertion order keeps the query's SiteID order, which the default site and the option
		// lists rely on; a failure part way through returns the sites read so far.
		Map<String, String> sites = new LinkedHashMap<>();
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("SELECT SiteID, SiteName FROM sitedetail ORDER BY SiteID");
				ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				sites.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			logger.error("Sapphire.getSites :: " + e.getMessage());
		}
		return sites;
	}

	/** The site chooser: "All" and every site, the given ones selected. */
	public String getMultiSiteSelectList(String userId, String siteId, String onChange, String name, boolean multiple, HttpServletRequest request) {
		List<String> selected = siteId == null ? new ArrayList<>() : Arrays.asList(siteId.split(","));
		Map<String, String> sites = getSites((String) request.getSession().getAttribute("TELANTNAME"));
		// "All" is marked selected whenever more than one site id is given.
		StringBuilder html = new StringBuilder("<select id=\"").append(name).append("\" name=\"").append(name).append("\" onchange=\"").append(onChange).append('"')
				.append(multiple ? " multiple" : "").append("><option value=\"All\"").append(selected.size() > 1 ? " selected" : "").append(">All</option>");
		// A site option is marked only when exactly one id is given and it matches: "2" selects
		// site 2, while "1,2" selects All alone.
		sites.forEach((id, siteName) -> html.append("<option value=\"").append(id).append('"').append(selected.size() == 1 && selected.contains(id) ? " selected" : "")
				.append('>').append(siteName).append("</option>"));
		return html.append("</select>").toString();
	}

	/** The ids of every site, comma separated; each in single quotes when quoted. */
	public String getAllSitesList(String userId, boolean quoted, String tenantName) {
		// With sites 1 and 2 this gives "1,2", or "'1','2'" when quoted; it gives an empty string
		// when no site is read.
		return String.join(",", getSites(tenantName).keySet().stream().map(id -> quoted ? "'" + id + "'" : id).toArray(String[]::new));
	}

	/** The first site. */
	public String getDefaultSelectedSite(String userId, String tenantName) {
		// The lowest SiteID in query order; "1" when no site is read, for example after a database
		// error.
		return getSites(tenantName).keySet().stream().findFirst().orElse("1");
	}

	/** The site the session chose (SELECTEDSITE), else the default site. */
	public String getDefaultSelectedSiteFromSession(String userId, HttpSession session, boolean quoted) {
		// SELECTEDSITE wins when set; with quoted true, site 3 comes back as "'3'".
		String site = (String) session.getAttribute("SELECTEDSITE");
		if (site == null) {
			site = getDefaultSelectedSite(userId, (String) session.getAttribute("TELANTNAME"));
		}
		return quoted ? "'" + site + "'" : site;
	}

	public String getSiteCaption(String tenantName) {
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("SELECT settingValue FROM configsettings WHERE settingKey='SITE_CAPTION'");
				ResultSet rs = pstmt.executeQuery()) {
			// "Site" both when no SITE_CAPTION row exists and when the query fails.
			return rs.next() ? rs.getString(1) : "Site";
		} catch (Exception e) {
			logger.error("Sapphire.getSiteCaption :: " + e.getMessage());
			return "Site";
		}
	}

	public String getSiteName(String siteId, String tenantName) {
		// Each call queries all sites again; an unknown id gives "".
		return getSites(tenantName).getOrDefault(siteId, "");
	}

	/**
	 * Keeps the configuration SQL for the site, where its site server collects it; it is not run
	 * here.
	 */
	public void replicateConfigData(String siteId, String sql, String tenantName) {
		// siteId is bound as text; a failure is only logged, so the caller cannot tell that the
		// SQL was not queued.
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("INSERT INTO replicationqueue (SiteID, QueryString) VALUES (?, ?)")) {
			pstmt.setString(1, siteId);
			pstmt.setString(2, sql);
			pstmt.executeUpdate();
		} catch (Exception e) {
			logger.error("Sapphire.replicateConfigData :: " + e.getMessage());
		}
	}

	/** The given sites that exist, or the user's default site when none does. */
	public String validateSiteId(Model model, HttpSession session, String siteId) {
		String userId = (String) session.getAttribute("LOGGEDUSERID");
		List<String> sites = Arrays.asList(getAllSitesList(userId, false, (String) session.getAttribute("TELANTNAME")).split(","));
		// Ids that are among the tenant's sites are trimmed and kept in the given order,
		// duplicates included: with sites 1, 2 and 3, "2, 5,3" gives "2,3", and "5" falls back to
		// the session's or default site. siteId must not be null.
		String valid = Arrays.stream(siteId.split(",")).map(String::trim).filter(sites::contains).collect(Collectors.joining(","));
		return valid.isEmpty() ? getDefaultSelectedSiteFromSession(userId, session, false) : valid;
	}

	/** The database's current time in the user's time zone, "yyyy-MM-dd HH:mm:ss". */
	public String getCurrentDBTime(String timezone, String tenantName) {
		// CONVERT_TZ returns NULL for a zone the server does not know, and IFNULL then falls back
		// to the database's own NOW(), unconverted; any error gives "".
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("SELECT DATE_FORMAT(IFNULL(CONVERT_TZ(NOW(), @@global.time_zone, ?), NOW()), '%Y-%m-%d %H:%i:%s')")) {
			pstmt.setString(1, timezone);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : "";
			}
		} catch (Exception e) {
			logger.error("Sapphire.getCurrentDBTime :: " + e.getMessage());
			return "";
		}
	}

	public String getClientIp(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		// Takes the first X-Forwarded-For entry, the client as the first proxy recorded it:
		// "client, proxy" gives "client"; without the header, the direct peer's address is
		// returned.
		return forwarded != null && !forwarded.isEmpty() ? forwarded.split(",")[0].trim() : request.getRemoteAddr();
	}

	/** Writes the entries on the caller's connection, inside its transaction. */
	public void insertAuditLog(List<AuditlogConfigDetail> auditList, Connection conn) throws Exception {
		// AuditTime comes from the database's NOW() at insert time, not from the entry.
		try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO auditlogconfigdetails (SiteID, ModuleID, ProfileID, Description, OldValue, NewValue, UserID, IPAddress, Action, Name, AuditTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW())")) {
			for (AuditlogConfigDetail a : auditList) {
				pstmt.setInt(1, a.getSiteId());
				pstmt.setInt(2, a.getModuleId());
				pstmt.setInt(3, a.getProfileId());
				pstmt.setString(4, a.getDescription());
				pstmt.setString(5, a.getOldValue());
				pstmt.setString(6, a.getNewValue());
				pstmt.setInt(7, a.getUserId());
				pstmt.setString(8, a.getIp());
				pstmt.setInt(9, a.getAction());
				pstmt.setString(10, a.getName());
				pstmt.addBatch();
			}
			// All entries go in one batch; the connection is neither committed nor closed here, so
			// the caller decides whether the entries persist.
			pstmt.executeBatch();
		}
	}
}
