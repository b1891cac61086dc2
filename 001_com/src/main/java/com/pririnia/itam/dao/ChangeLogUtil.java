package com.pririnia.itam.dao;

import IMSPackage.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Repository;

/**
 * Time zone helpers of the change log pages.
 */
@Repository
public class ChangeLogUtil {

	private static final Log logger = LogFactory.getLog("itom.log");

	/**
	 * The date ("yyyy-MM-dd HH:mm"), taken in the database's time zone, in the user's time zone;
	 * the date as given when it cannot be converted.
	 */
	public String getUserTimeZoneDate(String timezone, String date, String tenantName) {
		try (Connection conn = new connection().getConnection(tenantName);
				PreparedStatement pstmt = conn.prepareStatement("SELECT DATE_FORMAT(CONVERT_TZ(?, @@global.time_zone, ?), '%Y-%m-%d %H:%i')")) {
			pstmt.setString(1, date);
			pstmt.setString(2, timezone);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next() && rs.getString(1) != null) {
					return rs.getString(1);
				}
			}
		} catch (Exception e) {
			logger.error("ChangeLogUtil.getUserTimeZoneDate :: " + e.getMessage());
		}
		return date;
	}
}
