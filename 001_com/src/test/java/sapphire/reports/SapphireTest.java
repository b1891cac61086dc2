/*
 * Checks the Sapphire helpers against the database. One test saves a two-weekly schedule through
 * scheduleSaving, saves it again with other repeat values, then reads the next run from the
 * GetNextScheduleTime function for several reference times. The other test checks site lists, the
 * site select list, site id checks against the session, and access to the Settings module by user.
 * The rows each test creates are removed in a finally block.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.ui.ExtendedModelMap;

/**
 * The rules the profile jobs rest on: the next run of a saved schedule, the site lists and module
 * access.
 */
class SapphireTest extends ConsoleTestBase {

	/**
	 * Used for the site and access methods; scheduleSaving is called statically.
	 */
	@Autowired
	Sapphire sapphire;

	@Test
	void nextScheduleTimeFollowsTheSavedSchedule() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The parameter names are the ones scheduleSaving reads, spelled as they are.
		request.setParameter("sheduleRepeat", "Weekly");
		request.setParameter("repeatEvery", "2");
		request.setParameter("scheduleStartTime", "2026-01-05T10:00");
		int id;
		try (var conn = jdbc.getDataSource().getConnection()) {
			// Id 0 with mode 0 saves a new schedule and returns its SchedularInfoID.
			id = Sapphire.scheduleSaving(0, 0, "test-next", request, conn, "1");
			request.setParameter("sheduleRepeat", "hourly");
			// Saving with the returned id and mode 1 is expected to update that schedule and
			// return the same id.
			assertEquals(id, Sapphire.scheduleSaving(id, 1, "test-next", request, conn, "1"));
			request.setParameter("sheduleRepeat", "weekly");
			// The last save restores the weekly repeat in lower case; the later checks expect
			// two-week steps, so this save is the one in effect.
			Sapphire.scheduleSaving(id, 1, "test-next", request, conn, "1");
		}
		try {
			String sql = "SELECT GetNextScheduleTime(?, ?, ?, 1)";
			// Three saves leave one details row, so an update replaces the row rather than adding
			// another.
			assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM schedulardetails WHERE SchedularInfoID=?", Integer.class, id));
			// Before the start: the start; after it: the next step of two weeks
			assertEquals("2026-01-05 10:00:00", jdbc.queryForObject(sql, String.class, id, "2026-01-01 00:00:00", 0));
			// A reference time equal to the start counts as past it, so the next run is 14 days
			// later, on 19 January.
			assertEquals("2026-01-19 10:00:00", jdbc.queryForObject(sql, String.class, id, "2026-01-05 10:00:00", 0));
			// 20 January is past the 19 January run, so the next one is two weeks on, on 2
			// February.
			assertEquals("2026-02-02 10:00:00", jdbc.queryForObject(sql, String.class, id, "2026-01-20 09:00:00", 0));
			// An unknown schedule id answers "-1".
			assertEquals("-1", jdbc.queryForObject(sql, String.class, -77, "2026-01-20 09:00:00", 0));
			// For the discovery service: overdue |0, due now |1, not yet |-1
			assertTrue(jdbc.queryForObject(sql, String.class, id, "2026-01-20 09:00:00", 1).endsWith("|0"));
			// An hourly schedule that started two minutes ago has a run due now.
			jdbc.update("UPDATE schedulardetails SET RepeatType='hourly', RepeatEvery=1, StartTime=NOW() - INTERVAL 2 MINUTE WHERE SchedularInfoID=?", id);
			assertTrue(jdbc.queryForObject(sql, String.class, id, "2000-01-01 00:00:00", 1).endsWith("|1"));
			assertTrue(jdbc.queryForObject("SELECT GetNextScheduleTime(?, NOW(), 1, 1)", String.class, id).endsWith("|-1"));
		} finally {
			// Details are deleted before the schedularinfo row they belong to.
			jdbc.update("DELETE FROM schedulardetails WHERE SchedularInfoID=?", id);
			jdbc.update("DELETE FROM schedularinfo WHERE SchedularInfoID=?", id);
		}
	}

	@Test
	void siteListsAndModuleAccess() {
		// INSERT IGNORE leaves an existing site 7 row in place; the finally block deletes site 7
		// either way.
		jdbc.update("INSERT IGNORE INTO sitedetail (SiteID, SiteName) VALUES (7, 'Branch')");
		try {
			assertEquals("1,7", sapphire.getAllSitesList("1", false, "ims"));
			// With true, each id is quoted for use in an SQL IN list.
			assertEquals("'1','7'", sapphire.getAllSitesList("1", true, "ims"));
			assertEquals("Branch", sapphire.getSiteName("7", "ims"));
			MockHttpServletRequest request = new MockHttpServletRequest();
			// The session carries the tenant name that the other calls take as an argument.
			request.getSession().setAttribute("TELANTNAME", "ims");
			String select = sapphire.getMultiSiteSelectList("1", "7", "changeSite()", "sites", false, request);
			assertTrue(select.contains("<option value=\"7\" selected>Branch</option>") && select.contains("onchange=\"changeSite()\""), select);
			MockHttpSession session = (MockHttpSession) request.getSession();
			// Id 99 is not a site, so it is dropped, and the remaining ids keep their order.
			assertEquals("7,1", sapphire.validateSiteId(new ExtendedModelMap(), session, "7,99,1"));
			// When no id given is a site, the answer falls back to "1".
			assertEquals("1", sapphire.validateSiteId(new ExtendedModelMap(), session, "99"));
			session.setAttribute("SELECTEDSITE", "7");
			// The SELECTEDSITE session attribute is expected to win over the "1" passed in.
			assertEquals("7", sapphire.getDefaultSelectedSiteFromSession("1", session, false));
		} finally {
			jdbc.update("DELETE FROM sitedetail WHERE SiteID=7");
		}
		// Only admin has Settings access; an unknown user gets 0 rather than an error.
		assertEquals(1, sapphire.checkModuleAccess("admin", "Settings", "ims"));
		assertEquals(0, sapphire.checkModuleAccess("viewer", "Settings", "ims"));
		assertEquals(0, sapphire.checkModuleAccess("former", "Settings", "ims"));
		assertEquals(0, sapphire.checkModuleAccess("nobody", "Settings", "ims"));
	}
}
