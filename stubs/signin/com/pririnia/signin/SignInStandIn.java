package com.pririnia.signin;

import IMSPackage.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * Stand-in for the product's sign-in page login_page.htm (not part of the product, and not a real
 * sign-in: no password). It signs in an active user of the tenant's userdetails and sets the session
 * attributes the console reads: login, LOGGEDUSERID, TELANTNAME, LANGUAGE_UNICODE and
 * MYSQL_USER_TIMEZONE (the user's usermgmt_master TimeZone, else +00:00).
 */
@Controller
public class SignInStandIn {

	@GetMapping("login_page.htm")
	@ResponseBody
	public String page(@RequestParam(defaultValue = "") String message) {
		return "<html><body><h3>Sign in</h3><p>" + HtmlUtils.htmlEscape(message) + "</p>"
				+ "<form method='post' action='login_page.htm'>User name <input name='userName'> Tenant <input name='tenant' value='ims'>"
				+ " <input type='submit' value='Sign in'></form></body></html>";
	}

	@PostMapping("login_page.htm")
	public String signIn(@RequestParam String userName, @RequestParam(defaultValue = "ims") String tenant, HttpServletRequest request) throws Exception {
		try (Connection conn = new connection().getConnection(tenant);
				PreparedStatement pstmt = conn.prepareStatement("SELECT ud.UserID, ud.UserName, IFNULL(um.TimeZone, '+00:00') FROM userdetails ud"
						+ " LEFT JOIN usermgmt_master um ON um.UserID = ud.UserID WHERE ud.UserName = ? AND ud.UserStatus = 0")) {
			pstmt.setString(1, userName);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next()) {
					return "redirect:login_page.htm?message=Unknown or inactive user";
				}
				HttpSession session = request.getSession(true);
				session.setAttribute("LOGGEDUSERID", rs.getString(1));
				session.setAttribute("login", rs.getString(2));
				session.setAttribute("MYSQL_USER_TIMEZONE", rs.getString(3));
				session.setAttribute("TELANTNAME", tenant);
				session.setAttribute("LANGUAGE_UNICODE", "en_US");
				return "redirect:getCloudDiscoveryListView";
			}
		}
	}
}
