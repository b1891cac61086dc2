/*
 * Tests each job type of the OnDemandJob endpoint. Each test posts a form while a loopback UDP
 * socket waits for the signal, then checks the copied jobsmaster row and its jobsmasterdetail and
 * jobsmasterlookup rows. seed() records the highest SchedularID and ReplicationID before inserting
 * fixtures, so anything the endpoint adds can be found as the rows above those marks. cleanUp()
 * runs both before and after each test and deletes by the 'test-job' name prefix, so copies made
 * under new ids go too. assertReplicasGetTheSameRows deletes a copy and replays the queued SQL,
 * then checks that the same detail and lookup rows come back.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job type of OnDemandJob as the console posts it; the scheduler's signal on UDP 5001 and
 * the discovery service's on 5028 are received here.
 */
class OnDemandJobTest extends ConsoleTestBase {

	/**
	 * SchedularID of the seeded job; seed() also stores it as the rule value of profile 'p7001'.
	 */
	static final int JOB = 7001;
	/**
	 * Highest SchedularID before seeding; copy() treats only higher ids as copies.
	 */
	int maxJob;
	/**
	 * Highest ReplicationID before the test; queue rows above it are the ones this test caused.
	 */
	int maxQueue;

	@BeforeEach
	void seed() throws Exception {
		// Clears rows an aborted earlier run may have left, so the fixed ids 7001, 7002 and job
		// type 5001 can be inserted again without key clashes.
		cleanUp();
		// IFNULL turns an empty table into 0, so the mark is still a number and copy() finds every
		// copy.
		maxJob = jdbc.queryForObject("SELECT IFNULL(MAX(SchedularID), 0) FROM jobsmaster", Integer.class);
		maxQueue = jdbc.queryForObject("SELECT IFNULL(MAX(ReplicationID), 0) FROM replicationqueue", Integer.class);
		jdbc.update("INSERT INTO jobtypemaster (JobTypeID, JobTypeName, ConsiderSelectedSystemsForJobs) VALUES (5001, 'test', 0)");
		// Priority 5, no retries, NotifyID 4 and selectedSites '1'; the tests compare the copies
		// against these values.
		jdbc.update("INSERT INTO jobsmaster (SchedularID, SiteID, JobName, JobDescription, JobPriority, maxretrycount, jobretrytimeinterval, NotifyID, selectedSites) VALUES (?, 1, 'test-job', 'd', 5, 0, 15, 4, '1')", JOB);
		// Retries and priority of an LDAP import come from its "_Import" job
		jdbc.update("INSERT INTO jobsmaster (SchedularID, SiteID, JobName, JobPriority, maxretrycount, jobretrytimeinterval) VALUES (7002, 1, 'test-job_Import', 9, 3, 20)");
		// One task on SystemID 11 with UniqueKey 'k'; some tests add a second task to see both
		// copied.
		jdbc.update("INSERT INTO jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) VALUES (1, ?, 5001, 11, 2, 'k')", JOB);
		// Two lookup rows; the second value holds an escaped apostrophe, which the replayed SQL
		// must carry over for the row comparison in assertReplicasGetTheSameRows to pass.
		jdbc.update("INSERT INTO jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) VALUES (1, ?, 264, '1', 0), (1, ?, 100, 'it''s', 0)", JOB, JOB);
		// Ties profile 'p7001' to the job, so the fromdiscovery post with profileID "1||p7001" is
		// expected to copy JOB.
		jdbc.update("INSERT INTO discoveryrulevalues (SiteID, ProfileID, ColumnID, RuleValues) VALUES (1, 'p7001', 100, ?)", Integer.toString(JOB));
		signIn("admin");
	}

	@AfterEach
	void cleanUp() {
		// Selects both the seeded ids and any copies, since copies keep the 'test-job' prefix but
		// get new ids.
		String copies = "SELECT SchedularID FROM jobsmaster WHERE JobName LIKE 'test-job%'";
		// Child rows go first, because the subquery finds ids through jobsmaster names; once
		// jobsmaster is emptied, it would match nothing.
		jdbc.update("DELETE FROM jobsmasterdetail WHERE SchedularID IN (" + copies + ")");
		jdbc.update("DELETE FROM jobsmasterlookup WHERE SchedularID IN (" + copies + ")");
		jdbc.update("DELETE FROM jobsmaster WHERE JobName LIKE 'test-job%'");
		// 5002 and 17036 are job types only fromItaCopiesTheJobsParametersOnceAndEachTasksOwn
		// inserts.
		jdbc.update("DELETE FROM jobtypemaster WHERE JobTypeID IN (5001, 5002, 17036)");
		jdbc.update("DELETE FROM discoveryrulevalues WHERE ProfileID='p7001'");
		jdbc.update("DELETE FROM JobNotificationProfile WHERE NotifyID=4");
		// Only queue rows added after seed() took its mark are removed.
		jdbc.update("DELETE FROM replicationqueue WHERE ReplicationID > ?", maxQueue);
		jdbc.update("DELETE FROM cloud_config_master WHERE configName='test-ondemand'");
	}

	/** Posts the job and returns the answer and the datagram received on the port. */
	String[] postAndReceive(int port, String... form) throws Exception {
		// The socket is bound before the post, so a datagram sent while the request runs is not
		// lost.
		try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
			// If no datagram arrives within five seconds, receive throws SocketTimeoutException
			// and the test fails.
			socket.setSoTimeout(5000);
			HttpResponse<String> answer = post("OnDemandJob", form);
			// A datagram longer than 64 bytes is cut to 64.
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			socket.receive(packet);
			// Only getLength() bytes are decoded, not the whole 64-byte buffer.
			return new String[] { answer.body(), new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8) };
		}
	}

	Map<String, Object> copy() {
		// Ids 7001 and 7002 are excluded because they can lie above maxJob. queryForMap throws
		// unless exactly one row matches, so a missing copy or a second one fails the test.
		return jdbc.queryForMap("SELECT * FROM jobsmaster WHERE SchedularID > ? AND SchedularID NOT IN (7001, 7002) AND JobName LIKE 'test-job%'", maxJob);
	}

	int count(String table, Object schedularId) {
		// The table name is joined into the SQL, so callers pass only fixed names.
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE SchedularID=?", Integer.class, schedularId);
	}

	int replicated() {
		return jdbc.queryForObject("SELECT COUNT(*) FROM replicationqueue WHERE ReplicationID > ?", Integer.class, maxQueue);
	}

	/** The SQL kept for the site servers, run where the copy is missing: it must give the same rows. */
	void assertReplicasGetTheSameRows(Object schedularId) {
		// ORDER BY 1 sorts by the first column, so the lists before and after the replay come in
		// the same order.
		String rows = "SELECT * FROM %s WHERE SchedularID=? ORDER BY 1";
		// Snapshots are taken before the delete below and serve as the expected result.
		List<Map<String, Object>> details = jdbc.queryForList(String.format(rows, "jobsmasterdetail"), schedularId);
		List<Map<String, Object>> lookups = jdbc.queryForList(String.format(rows, "jobsmasterlookup"), schedularId);
		// Removes the copy from all three tables, as on a server that never received it.
		for (String table : new String[] { "jobsmaster", "jobsmasterdetail", "jobsmasterlookup" }) {
			jdbc.update("DELETE FROM " + table + " WHERE SchedularID=?", schedularId);
		}
		// Replays every statement queued since the mark, in the order it was queued.
		for (String sql : jdbc.queryForList("SELECT QueryString FROM replicationqueue WHERE ReplicationID > ? ORDER BY ReplicationID", String.class, maxQueue)) {
			jdbc.execute(sql);
		}
		// Only detail and lookup rows are compared; the jobsmaster row is deleted and replayed but
		// not checked.
		assertEquals(details, jdbc.queryForList(String.format(rows, "jobsmasterdetail"), schedularId));
		assertEquals(lookups, jdbc.queryForList(String.format(rows, "jobsmasterlookup"), schedularId));
	}

	static void assertAnswer(String xml) {
		// The answer must report a Row-Value of 0; fromItaCopiesTheJobOfEachSite expects 1 for a
		// bad id.
		assertTrue(xml.contains("<Row-Value>0</Row-Value>"), xml);
	}

	@Test
	void fromDiscoveryCopiesTheProfilesJob() throws Exception {
		// A second task, so the copy should carry two detail rows.
		jdbc.update("INSERT INTO jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) VALUES (1, ?, 5001, 12, 2, 'k2')", JOB);
		String[] result = postAndReceive(5001, "type", "fromdiscovery", "profileID", "1||p7001");
		assertAnswer(result[0]);
		assertEquals("5", result[1]);
		Map<String, Object> copy = copy();
		assertEquals(1005, copy.get("JobPriority"));
		assertEquals(2, count("jobsmasterdetail", copy.get("SchedularID")));
		assertEquals(2, count("jobsmasterlookup", copy.get("SchedularID")));
		// Five statements are expected in the replication queue for this copy.
		assertEquals(5, replicated());
		assertReplicasGetTheSameRows(copy.get("SchedularID"));
	}

	@Test
	void fromCloudFlagsTheProfilesAndSignalsDiscovery() throws Exception {
		// resourceProfileId 7777 is the id posted below as "1||7777,".
		jdbc.update("INSERT INTO cloud_config_master (siteId, configName, resourceProfileId, subscriptionProfileId, isEnabled) VALUES (1, 'test-ondemand', 7777, 9001, 1)");
		String[] result = postAndReceive(5028, "type", "fromcloud", "profileID", "1||7777,");
		assertAnswer(result[0]);
		assertEquals("ondemand", result[1]);
		// The post is expected to set OnDemandRequired on the matching cloud config.
		assertEquals(1, jdbc.queryForObject("SELECT OnDemandRequired FROM cloud_config_master WHERE configName='test-ondemand'", Integer.class));
	}

	@Test
	void fromLdapAndResyncCopyTheJob() throws Exception {
		String[] result = postAndReceive(5001, "type", "fromLdap", "profileID", Integer.toString(JOB));
		assertAnswer(result[0]);
		Map<String, Object> copy = copy();
		// 3 and 9 are the retry count and priority of job 7002, not the 0 and 5 of JOB.
		assertEquals(3, copy.get("maxretrycount"));
		assertEquals(9, copy.get("JobPriority"));
		assertEquals(2, count("jobsmasterlookup", copy.get("SchedularID")));
		// Deleting the first copy leaves copy() exactly one row to find after the resync.
		jdbc.update("DELETE FROM jobsmaster WHERE SchedularID=?", copy.get("SchedularID"));

		assertAnswer(postAndReceive(5001, "type", "fromLdapResync", "profileID", Integer.toString(JOB))[0]);
		copy = copy();
		// Param 264 is seeded as '1', and the resync copy is expected to hold '2'.
		assertEquals("2", jdbc.queryForObject("SELECT JobParamValue FROM jobsmasterlookup WHERE SchedularID=? AND JobParamID=264", String.class, copy.get("SchedularID")));
	}

	@Test
	void fromItaCopiesTheJobOfEachSite() throws Exception {
		// The form gives site and job as "1$7001".
		String[] result = postAndReceive(5001, "type", "fromITA", "SchedularID", "1$" + JOB, "SiteID", "1");
		assertAnswer(result[0]);
		Map<String, Object> copy = copy();
		assertEquals(1000, copy.get("JobPriority"));
		// The copy keeps the seeded selectedSites.
		assertEquals("1", copy.get("selectedSites"));
		assertEquals(1, count("jobsmasterdetail", copy.get("SchedularID")));
		assertTrue(replicated() > 0);
		assertReplicasGetTheSameRows(copy.get("SchedularID"));
		// A non-numeric job id is expected to answer Row-Value 1; no socket is bound because no
		// signal is awaited.
		assertTrue(post("OnDemandJob", "type", "fromITA", "SchedularID", "1$x", "SiteID", "1").body().contains("<Row-Value>1</Row-Value>"));
	}

	@Test
	void fromItaCopiesTheJobsParametersOnceAndEachTasksOwn() throws Exception {
		// Job type 17036 has parameters of the job; 5002 parameters of each task too
		jdbc.update("INSERT INTO jobtypemaster (JobTypeID, JobTypeName, ConsiderSelectedSystemsForJobs) VALUES (17036, 'test', 1), (5002, 'test', 1)");
		jdbc.update("UPDATE jobsmasterdetail SET JobTypeID=17036 WHERE SchedularID=?", JOB);
		jdbc.update("INSERT INTO jobsmasterdetail (SiteID, SchedularID, JobTypeID, SystemID, CredentialProfileID, UniqueKey) VALUES (1, ?, 17036, 12, 2, 'k2')", JOB);
		assertAnswer(postAndReceive(5001, "type", "fromITA", "SchedularID", "1$" + JOB, "SiteID", "1")[0]);
		Object copied = copy().get("SchedularID");
		// Two lookup rows over two tasks: the job's parameters are copied once, not once per task,
		// which would give four.
		assertEquals(2, count("jobsmasterlookup", copied));
		assertReplicasGetTheSameRows(copied);
		// Deleting the copy leaves copy() exactly one row to find after the second post.
		jdbc.update("DELETE FROM jobsmaster WHERE SchedularID=?", copied);

		// Moves the mark so the next replay runs only what the second post queued; the first post
		// has queued rows, so MAX is not null here.
		maxQueue = jdbc.queryForObject("SELECT MAX(ReplicationID) FROM replicationqueue", Integer.class);
		jdbc.update("UPDATE jobsmasterdetail SET JobTypeID=5002 WHERE SchedularID=?", JOB);
		// Adds a lookup with param 300 for each task, holding that task's UniqueKey and keyed by
		// its TaskID.
		jdbc.update("INSERT INTO jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue, TaskID) SELECT 1, SchedularID, 300, UniqueKey, TaskID FROM jobsmasterdetail WHERE SchedularID=?", JOB);
		assertAnswer(postAndReceive(5001, "type", "fromITA", "SchedularID", "1$" + JOB, "SiteID", "1")[0]);
		copied = copy().get("SchedularID");
		// Each copied task's param-300 value must join to its own detail through TaskID, which
		// gives "k" then "k2" when ordered by UniqueKey.
		assertEquals(List.of("k", "k2"), jdbc.queryForList("SELECT l.JobParamValue FROM jobsmasterdetail d JOIN jobsmasterlookup l ON l.TaskID=d.TaskID"
				+ " WHERE d.SchedularID=? AND l.JobParamID=300 ORDER BY d.UniqueKey", String.class, copied));
		assertReplicasGetTheSameRows(copied);
	}

	@Test
	void fromDatabaseMaintenanceAnswersTrueOrFalse() throws Exception {
		String[] result = postAndReceive(5001, "type", "FromDatabaseMaintanance", "SiteID_SchedularID", "1||" + JOB);
		// This job type answers with a plain "true" rather than XML.
		assertEquals("true", result[0]);
		Map<String, Object> copy = copy();
		// The copy keeps the seeded NotifyID.
		assertEquals(4, copy.get("NotifyID"));
		assertEquals(2, count("jobsmasterlookup", copy.get("SchedularID")));
		// A malformed SiteID_SchedularID answers "false".
		assertEquals("false", post("OnDemandJob", "type", "FromDatabaseMaintanance", "SiteID_SchedularID", "x").body());
	}
}
