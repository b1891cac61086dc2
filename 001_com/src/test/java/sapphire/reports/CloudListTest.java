/*
 * Drives cloud discovery profiles through the running console over HTTP as a signed-in user. It
 * checks the rows the CloudList servlet writes to the database and the listing page it renders.
 * The tests share addProfile, which posts a new profile and returns its id, and nextRun, which
 * asks the database's own schedule function for the next run so the listing can be compared with
 * it. The base class starts a real server and nothing is rolled back, so cleanUp deletes, after
 * each test, the rows tied to the test profile name and every scheduler whose name starts with
 * test-.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CloudListTest extends ConsoleTestBase {

	/**
	 * Profile name used by every test; cleanUp finds the rows to delete through it.
	 */
	static final String NAME = "test-cloudlist";

	@AfterEach
	void cleanUp() {
		// Child rows are found only through ProfileID, so they are deleted profile by profile
		// before the master row that holds the name.
		List<Integer> ids = jdbc.queryForList("SELECT ProfileID FROM imsprofilemaster WHERE ProfileName=?", Integer.class, NAME);
		for (int id : ids) {
			jdbc.update("DELETE FROM imsprofilevalues WHERE ProfileID=?", id);
			jdbc.update("DELETE FROM cloud_config_master WHERE resourceProfileId=?", id);
			jdbc.update("DELETE FROM auditlogconfigdetails WHERE ProfileID=?", id);
		}
		jdbc.update("DELETE FROM imsprofilemaster WHERE ProfileName=?", NAME);
		jdbc.update("DELETE FROM schedulardetails WHERE SchedularInfoID IN (SELECT SchedularInfoID FROM schedularinfo WHERE SchedularName LIKE 'test-%')");
		jdbc.update("DELETE FROM schedularinfo WHERE SchedularName LIKE 'test-%'");
		// Replication queue rows are found by the profile name appearing inside their query text.
		jdbc.update("DELETE FROM replicationqueue WHERE QueryString LIKE ?", "%" + NAME + "%");
	}

	int addProfile() throws Exception {
		// The form gives site 1, subscription profile 9001, credentials 1 and 2 as a comma list,
		// enabled, priority 2, and an hourly schedule repeating every 2.
		HttpResponse<String> added = post("CloudList", "discoveryName", NAME, "SelectedSite", "1", "SchedulerInfoID", "", "specifyrangesubnet", "9001",
				"specifycredentials_profileid", "1,2", "enable", "1", "priority", "2", "sheduleRepeat", "hourly", "repeatEvery", "2",
				"scheduleStartTime", "2026-01-01T08:00");
		// A successful add answers with a 302 redirect to the listing of the selected site.
		assertEquals(302, added.statusCode());
		assertTrue(added.headers().firstValue("Location").get().endsWith("CloudList?actionType=listing&SelectedSite=1"));
		return jdbc.queryForObject("SELECT ProfileID FROM imsprofilemaster WHERE ProfileName=?", Integer.class, NAME);
	}

	String nextRun(int profileId) {
		// Computes the next run from the profile's scheduler, last submit time and site, in the
		// format the listing cell is compared with.
		return jdbc.queryForObject("SELECT DATE_FORMAT(GetNextScheduleTime(schedularInfoID, lastSubmittedTime, 0, siteId), '%Y-%m-%d %H:%i:%s') FROM cloud_config_master WHERE resourceProfileId=?", String.class, profileId);
	}

	@Test
	void addAndListAProfileWithItsSchedule() throws Exception {
		signIn("admin");
		// The add form must contain the discoveryName field before anything is posted.
		assertTrue(get("addCloudDiscoveryProfile?type=add").body().contains("name=\"discoveryName\""));
		int profileId = addProfile();
		Map<String, Object> config = jdbc.queryForMap("SELECT * FROM cloud_config_master WHERE resourceProfileId=?", profileId);
		assertEquals(9001, config.get("subscriptionProfileId"));
		assertEquals(2, config.get("jobPriority"));
		// Each comma-separated credential becomes its own imsprofilevalues row under column 495.
		assertEquals(List.of("1", "2"), jdbc.queryForList("SELECT ProfileValues FROM imsprofilevalues WHERE ProfileID=? AND ColumnID=495 ORDER BY 1", String.class, profileId));
		assertEquals(Map.of("RepeatType", "hourly", "RepeatEvery", 2), jdbc.queryForMap("SELECT RepeatType, RepeatEvery FROM schedulardetails WHERE SchedularInfoID=?", config.get("schedularInfoID")));
		// Adding writes one audit row with Action 1 and queues one replication row that mentions
		// the profile name.
		assertEquals(1, jdbc.queryForObject("SELECT Action FROM auditlogconfigdetails WHERE ProfileID=?", Integer.class, profileId));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM replicationqueue WHERE QueryString LIKE ?", Integer.class, "%" + NAME + "%"));

		// The controller's page loads the listing from the servlet
		assertTrue(get("getCloudDiscoveryListView").body().contains("url=CloudList?actionType=listing&SelectedSite=1"));
		String listing = get("CloudList?actionType=listing&SelectedSite=1").body();
		// The listing is cut at the profile's data-profile attribute, so the name and next-run
		// cell are searched from that row onward.
		String row = listing.substring(listing.indexOf("data-profile=\"" + profileId + "\""));
		assertTrue(row.contains(NAME));
		assertTrue(row.contains("<td class=\"next\">" + nextRun(profileId) + "</td>"), row);
	}

	@Test
	void editAProfileThenOnlyItsSchedule() throws Exception {
		signIn("admin");
		int profileId = addProfile();
		// The edit form offers the option to save only the schedule.
		assertTrue(get("addCloudDiscoveryProfile?type=edit&profileId=" + profileId).body().contains("name=\"saveOnlySchedule\""));
		// The edit replaces the credentials with 3, sets priority to 1 and switches the schedule
		// to once. The next assertions show this leaves schedularInfoID at 0.
		post("CloudList", "discoveryName", NAME, "discoveryEdit", "1", "discoveryProfileID", Integer.toString(profileId), "SelectedSite", "1",
				"SchedulerInfoID", "", "specifyrangesubnet", "9001", "specifycredentials_profileid", "3", "enable", "1", "priority", "1", "sheduleRepeat", "once");
		assertEquals(List.of("3"), jdbc.queryForList("SELECT ProfileValues FROM imsprofilevalues WHERE ProfileID=? AND ColumnID=495", String.class, profileId));
		assertEquals(Map.of("schedularInfoID", 0, "jobPriority", 1), jdbc.queryForMap("SELECT schedularInfoID, jobPriority FROM cloud_config_master WHERE resourceProfileId=?", profileId));
		// The edit adds an audit row with Action 2 next to the add's Action 1.
		assertEquals(List.of(1, 2), jdbc.queryForList("SELECT Action FROM auditlogconfigdetails WHERE ProfileID=? ORDER BY 1", Integer.class, profileId));
		// With no scheduler, the listing shows a zero last-run time and -- as the next run.
		assertTrue(get("CloudList?actionType=listing&SelectedSite=1").body().contains("data-profile=\"" + profileId + "\"><td>" + NAME + "</td><td>0000-00-00 00:00:00</td>\n<td class=\"next\">--</td>"));

		// Schedule-only save from scheduler id 0 with a daily repeat and priority 3. The
		// assertions below expect a scheduler row holding daily to be linked to the profile
		// afterwards.
		HttpResponse<String> saved = post("CloudList", "saveOnlySchedule", "1", "SelectedSite", "1", "profileID", Integer.toString(profileId), "SchedularInfoID", "0",
				"ProfileName", "test-schedule", "enable", "1", "priority", "3", "sheduleRepeat", "daily", "repeatEvery", "1", "scheduleStartTime", "2026-01-01T06:30");
		assertTrue(saved.headers().firstValue("Location").get().contains("PopupSuccess.jsp"));
		Map<String, Object> config = jdbc.queryForMap("SELECT schedularInfoID, jobPriority FROM cloud_config_master WHERE resourceProfileId=?", profileId);
		assertEquals(3, config.get("jobPriority"));
		assertEquals("daily", jdbc.queryForObject("SELECT RepeatType FROM schedulardetails WHERE SchedularInfoID=?", String.class, config.get("schedularInfoID")));
		// The next run keeps the start time of day, 06:30.
		assertTrue(nextRun(profileId).endsWith(" 06:30:00"));
	}

	@Test
	void aProfileOfASiteNotTheUsersIsNotChanged() throws Exception {
		signIn("admin");
		int profileId = addProfile();
		// Site 2 is none of the user's sites
		jdbc.update("UPDATE cloud_config_master SET siteId=2 WHERE resourceProfileId=?", profileId);
		// A full edit and a schedule-only save are both posted for the profile of the other site.
		post("CloudList", "discoveryName", NAME, "discoveryEdit", "1", "discoveryProfileID", Integer.toString(profileId), "SelectedSite", "1",
				"SchedulerInfoID", "", "specifyrangesubnet", "9001", "specifycredentials_profileid", "3", "enable", "1", "priority", "1", "sheduleRepeat", "once");
		post("CloudList", "saveOnlySchedule", "1", "SelectedSite", "1", "profileID", Integer.toString(profileId), "SchedularInfoID", "0",
				"ProfileName", "test-schedule", "enable", "0", "priority", "3");
		// Priority stays 2 and the profile stays enabled, so neither post changed a profile
		// outside the user's sites.
		assertEquals(Map.of("jobPriority", 2, "isEnabled", 1), jdbc.queryForMap("SELECT jobPriority, isEnabled FROM cloud_config_master WHERE resourceProfileId=?", profileId));
	}

	@Test
	void aUserWithoutAccessIsSentToSignIn() throws Exception {
		// Without a session, the page shows the sign-in form; the user viewer gets the same form
		// for both pages after signing in.
		assertTrue(get("getCloudDiscoveryListView").body().contains("Sign in"));
		signIn("viewer");
		assertTrue(get("getCloudDiscoveryListView").body().contains("Sign in"));
		assertTrue(get("addCloudDiscoveryProfile?type=add").body().contains("Sign in"));
		// Signing in as a user who is unknown or inactive redirects with that message in the
		// Location header.
		HttpResponse<String> refused = post("login_page.htm", "userName", "former", "tenant", "ims");
		assertTrue(refused.headers().firstValue("Location").get().contains("Unknown or inactive user"));
	}
}
