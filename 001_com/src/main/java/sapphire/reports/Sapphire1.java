package sapphire.reports;

import IMSPackage.connection;

import com.pririnia.tkd.model.AuditlogConfigDetail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

/**
 * Helpers of the web console: site validation, database time, client address and audit log.
 */
@Component
public class Sapphire1 {

	private static final Log logger = LogFactory.getLog("itom.log");

	/** The given sites that exist, or the user's default site when none does. */
	public String validateSiteId(Model model, HttpSession session, String siteId) {
		String userId = (String) session.getAttribute("LOGGEDUSERID");
		Sapphire sapphire = new Sapphire();
		List<String> sites = Arrays.asList(sapphire.getAllSitesList(userId, false, (String) session.getAttribute("TELANTNAME")).split(","));
		String valid = Arrays.stream(siteId.split(",")).map(String::trim).filter(sites::contains).collect(Collectors.joining(","));
		return valid.isEmpty() ? sapphire.getDefaultSelectedSiteFromSession(userId, session, false) : valid;
	}

	/** The database's current time in the user's time zone, "yyyy-MM-dd HH:mm:ss". */
	public String getCurrentDBTime(String timezone, String tenantName) {
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("SELECT DATE_FORMAT(IFNULL(CONVERT_TZ(NOW(), @@global.time_zone, ?), NOW()), '%Y-%m-%d %H:%i:%s')")) {
			pstmt.setString(1, timezone);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : "";
			}
		} catch (Exception e) {
			logger.error("Sapphire1.getCurrentDBTime :: " + e.getMessage());
			return "";
		}
	}

	public String getClientIp(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		return forwarded != null && !forwarded.isEmpty() ? forwarded.split(",")[0].trim() : request.getRemoteAddr();
	}

	/** Writes the entries on the caller's connection, inside its transaction. */
	public void insertAuditLog(List<AuditlogConfigDetail> auditList, Connection conn) throws Exception {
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
			pstmt.executeBatch();
		}
	}
}
