/*
 * Exercises AssetEditOperationDao against the real schema. Each test inserts its own rows through
 * JdbcTemplate, calls DAO methods, and checks the results both through the DAO and with direct
 * SQL. The class-level transaction rolls back after every test, so rows inserted in setup and in
 * the tests are never kept, and fixed ids such as 901 to 904 can be reused from test to test. The
 * @BeforeEach asset row has to exist first, because most other rows and DAO calls refer to its
 * assetId.
 */
package com.mivivik.cmdb.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pririnia.WebConsoleApplication;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * The DAO on the web program's SessionFactory, each test in a transaction that is rolled back.
 */
@SpringBootTest(classes = WebConsoleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@Transactional
class AssetEditOperationDaoTest {

	@Autowired
	AssetEditOperationDao dao;
	@Autowired
	JdbcTemplate jdbc;
	/**
	 * Id of the asset row inserted before each test. Most tests attach their own rows to this id.
	 */
	int assetId;

	@BeforeEach
	void asset() {
		// The asset starts with SystemName pc-1, location 901, department 902, project 903, user
		// 1, filter 6 and approval status 1. Later assertions read some of these back (filter 6,
		// location 901) or check that a call changes them (approval status to 0).
		jdbc.update("INSERT INTO assetmaster (SystemName, Location, Department, Project, UserID, FilterID, UserApproveStatus) VALUES ('pc-1', 901, 902, 903, 1, 6, 1)");
		// MAX(AssetID) picks the row just inserted, as long as ids increase. The query runs inside
		// the same transaction, so it can see the uncommitted row.
		assetId = jdbc.queryForObject("SELECT MAX(AssetID) FROM assetmaster", Integer.class);
	}

	/**
	 * Helper for queries that return one integer. It serves both COUNT(*) checks and reads of a
	 * single integer column.
	 */
	int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	@Test
	void assetUpdateAndItsOldValues() {
		// Lookup rows for the name getters. 903 is the asset's project, 904 is the site it is
		// given below, and 902 and 901 are its department and location.
		jdbc.update("INSERT INTO misc_details (CategoryID, CategoryValue) VALUES (903, 'Migration'), (904, 'Head office')");
		jdbc.update("INSERT INTO departmentmaster (DepartmentID, DepartmentName) VALUES (902, 'Finance')");
		jdbc.update("INSERT INTO Servicedesklocationmaster (LocationID, LocationName) VALUES (901, 'Building A')");
		// Before the update, the old-value getter returns the column exactly as it was inserted.
		assertEquals("pc-1", dao.getAssetOldvalue(assetId, "SystemName"));
		// The assertions below check the effects of this update: the name becomes pc-2, the user
		// becomes 2 and the site becomes 904, while location 901, department 902 and filter 6 stay
		// as inserted.
		dao.updateAssetSubmission(1, 3, 2, 77, 0, 0, 903, "pc-2", 901, 902, 904, "123", "k1", "k2", assetId);
		assertEquals("pc-2", dao.getAssetOldvalue(assetId, "SystemName"));
		assertEquals(2, dao.getAssetUserId(assetId));
		// The id getters return Object, so values are compared through Number.intValue, whatever
		// numeric type the driver hands back.
		assertEquals(904, ((Number) dao.getAssetSiteValue(assetId)).intValue());
		assertEquals("Head office", dao.getAssetSiteName(904));
		assertEquals("Migration", dao.getAssetProjectName(903));
		assertEquals(901, ((Number) dao.getAssetLocationId(assetId)).intValue());
		assertEquals("Building A", dao.getAssetLocationName(901));
		assertEquals(902, ((Number) dao.getAssetDeptid(assetId)).intValue());
		assertEquals("Finance", dao.getAssetDeptName(902));
		assertEquals(6, dao.getAssetFilterId(assetId));
		// This getter takes the SQL text itself, with one placeholder that is bound to the asset
		// id.
		assertEquals("pc-2", dao.getAssetPreShippedFiledOldValue("select SystemName from assetmaster where AssetID=?", assetId));
		// The reset reports one changed row and puts UserApproveStatus back from 1 to 0, as the
		// next assertion reads.
		assertEquals(1, dao.resetUserAcceptanceStatus(assetId));
		assertEquals(0, count("SELECT UserApproveStatus FROM assetmaster WHERE AssetID=?", assetId));
	}

	@Test
	void additionalFieldValues() {
		// Two rows for the same field 31 make it a multi-valued field.
		jdbc.update("INSERT INTO assetdetails (AssetID, ItemDetailsID, AssetValue) VALUES (?, 31, 'a'), (?, 31, 'b')", assetId, assetId);
		// The two stored values come back joined by a comma as a,b.
		assertEquals("a,b", dao.getAdditionalFieldOldvaluesList(assetId, 31));
		// The update reports 2, matching the two values c and d, and reading back afterwards gives
		// c,d.
		assertEquals(2, dao.updateAssetAdditionalFieldValue(assetId, 31, "c,d"));
		assertEquals("c,d", dao.getAdditionalFieldOldvaluesList(assetId, 31));
	}

	@Test
	void historyAndControlFlowDetails() {
		// Two fields of status 2 and one of status 3
		jdbc.update("INSERT INTO assetcontrolflowdetails (SiteID, AssetID, AssetStatus_ID, AssetDetailsID, AssetValue) VALUES (1, ?, 2, 40, 'In store'), (1, ?, 2, 41, 'Rack 4'), (1, ?, 3, 40, 'Shipped')", assetId, assetId, assetId);
		// Two history rows, so that one can be deleted by its own id and the other by asset id.
		jdbc.update("INSERT INTO assethistory (AssetID) VALUES (?), (?)", assetId, assetId);
		// One assetstatus row; getMaxHistoryId is expected to return its id.
		jdbc.update("INSERT INTO assetstatus (AssetID) VALUES (?)", assetId);
		// Only field 40 under status 2 is updated; field 41 of the same status keeps Rack 4, as
		// checked two lines below.
		dao.updateAssetControlFlowDetails(1, assetId, 2, 40, "Deployed", 0, 0, 0);
		// The lifecycle old value for status 2 now reads Deployed, not Rack 4 and not the status 3
		// value Shipped.
		assertEquals("Deployed", dao.getLifeCycleFiledOldvalues(assetId, 2));
		assertEquals("Rack 4", jdbc.queryForObject("SELECT AssetValue FROM assetcontrolflowdetails WHERE AssetID=? AND AssetDetailsID=41", String.class, assetId));
		// The three-argument overload takes value, status and field, with no asset or site, and
		// reports one changed row.
		assertEquals(1, dao.updateAssetControlFlowDetails("Retired", 2, 40));
		assertEquals("Retired", dao.getLifeCycleFiledOldvalues(assetId, 2));
		// The DAO's max history id equals MAX(AssetStatus_ID) in assetstatus for this asset, not
		// an assethistory id.
		assertEquals(jdbc.queryForObject("SELECT MAX(AssetStatus_ID) FROM assetstatus WHERE AssetID=?", Integer.class, assetId), ((Number) dao.getMaxHistoryId(assetId)).intValue());
		int historyId = jdbc.queryForObject("SELECT MIN(AssetHistoryID) FROM assethistory WHERE AssetID=?", Integer.class, assetId);
		// Deleting by the lower history id removes one row, which leaves exactly one for the
		// delete by asset id on the next line.
		assertEquals(1, dao.deleteAssetHistory(historyId));
		assertEquals(1, dao.deleteAssetHistoryByAssetId(assetId));
		// Deleting by status 2, site 1 and asset removes both status 2 rows. The status 3 row
		// survives, as the next two assertions show.
		assertEquals(2, dao.deleteAssetControlflowDetailsId(2, 1, assetId));
		assertNull(dao.getLifeCycleFiledOldvalues(assetId, 2));
		assertEquals("Shipped", dao.getLifeCycleFiledOldvalues(assetId, 3));
		// A notification lookup row whose ConfiguredValue is the asset id, under type 40.
		jdbc.update("INSERT INTO genericnotificationlookup (GenericNotifyID, Type, ConfiguredValue) VALUES (11, 40, ?)", assetId);
		dao.deleteGenericNotificationLookup(40, assetId);
		assertEquals(0, count("SELECT COUNT(*) FROM genericnotificationlookup WHERE ConfiguredValue=?", assetId));
	}

	@Test
	void attachments() {
		// The columns are name, asset, field (0 when there is none) and attach status.
		String insert = "INSERT INTO assetattachmentdetails (AttachmentName, AssetID, ItemDetailsID, AttachStatus) VALUES (?, ?, ?, ?)";
		jdbc.update(insert, "manual.pdf", assetId, 31, 0);
		jdbc.update("INSERT INTO assetdetails (AssetID, ItemDetailsID, AssetValue) VALUES (?, 31, 'manual.pdf')", assetId);
		int attachment = jdbc.queryForObject("SELECT MAX(AttachmentID) FROM assetattachmentdetails", Integer.class);
		// "1_<id>": an additional field's attachment, removed with its field value
		assertEquals(1, dao.removeAssetAttachment("1_" + attachment));
		// No assetdetails row is left for the asset, so the field value was removed together with
		// the attachment.
		assertEquals(0, count("SELECT COUNT(*) FROM assetdetails WHERE AssetID=?", assetId));

		jdbc.update(insert, "photo.png", assetId, 32, 0);
		jdbc.update("INSERT INTO assetdetails (AssetID, ItemDetailsID, AssetValue) VALUES (?, 32, 'photo.png')", assetId);
		// Removal during an asset edit takes the asset id as a string, the field id and an empty
		// third argument. The counts below show it deletes both the attachment and the field
		// value.
		assertEquals(1, dao.deleteAttachmentWhileModifyAsset(Integer.toString(assetId), 32, ""));
		assertEquals(0, count("SELECT COUNT(*) FROM assetattachmentdetails WHERE AssetID=?", assetId));
		assertEquals(0, count("SELECT COUNT(*) FROM assetdetails WHERE AssetID=?", assetId));

		// old.txt has AttachStatus 1 and kept.txt has 0; a status change deletes only old.txt.
		jdbc.update(insert, "old.txt", assetId, 0, 1);
		jdbc.update(insert, "kept.txt", assetId, 0, 0);
		assertEquals(1, dao.deleteAttachmentWhileChangeStatus(assetId));
		assertEquals(List.of("kept.txt"), jdbc.queryForList("SELECT AttachmentName FROM assetattachmentdetails WHERE AssetID=?", String.class, assetId));
	}

	@Test
	void usersAllocatedUserTicketsAndProblem() {
		// For user type 2 the fragment dmi matches within the login name admin. The result row for
		// user 1 is an Object array of id, login name and email.
		assertArrayEquals(new Object[] { 1, "admin", "admin@example.com" }, dao.getAllocateUserList("2", "dmi").get(0));
		// Type 0 matches on a different name, Administrator, rather than the login name; the
		// details lookups below show the same split between types 0 and 2.
		assertEquals(1, dao.getAllocateUserList("0", "Administrator").size());
		// The fragment former finds nobody for type 2.
		assertEquals(0, dao.getAllocateUserList("2", "former").size());
		assertEquals("Administrator admin@example.com", dao.getAllocatedUserDetails("0", 1));
		assertEquals("admin admin@example.com", dao.getAllocatedUserDetails("2", 1));
		// An unmatched type and user give an empty string, not null.
		assertEquals("", dao.getAllocatedUserDetails("3", 3));
		// The allocated user of the asset is 1, the UserID it was inserted with.
		assertEquals(1, ((Number) dao.getAlloctedUsetId(assetId)).intValue());
		jdbc.update("INSERT INTO sdservicereqmaster (RequestID, ProblemID) VALUES ('REQ-9001', 'PRB-7')");
		// The ticket search matches 9001 inside REQ-9001, and each result row is an array whose
		// first element is the request id.
		assertEquals("REQ-9001", dao.getTicketList("9001").get(0)[0]);
		assertEquals("PRB-7", dao.getProblemId("REQ-9001"));
	}

	@Test
	void dependentFieldQuery() {
		// One item type query for field 31 of item type 5, and one control flow query for field 40
		// of config 1.
		jdbc.update("INSERT INTO assetitemtype_configuration (ItemTypeID, ItemDetailsID, DependentFieldPopulaterQuery) VALUES (5, 31, 'select model from models')");
		jdbc.update("INSERT INTO assetcontrolflowconfig_additionalparams (ControlFlowConfigID, AssetDetailsID, DependentFieldPopulaterQuery) VALUES (1, 40, 'select state from states')");
		// With 0 as the second argument, the test expects the lookup to go by item type: type 5
		// finds its query, while type 6 finds none and gives an empty string. With config 1 and
		// item type 0, the control flow query is returned instead.
		assertEquals("select model from models", dao.getAssetDependentFieldPopulaterQuery(31, 0, 5));
		assertEquals("", dao.getAssetDependentFieldPopulaterQuery(31, 0, 6));
		assertEquals("select state from states", dao.getAssetDependentFieldPopulaterQuery(40, 1, 0));
	}

	@Test
	void argumentChecks() {
		// Each of these is expected to be refused with IllegalArgumentException: a negative asset
		// id, a null column, a zero asset id, a zero status, a null value and a null field value.
		assertThrows(IllegalArgumentException.class, () -> dao.getAssetOldvalue(-1, "SystemName"));
		assertThrows(IllegalArgumentException.class, () -> dao.getAssetOldvalue(assetId, null));
		assertThrows(IllegalArgumentException.class, () -> dao.getAssetPreShippedFiledOldValue("select 1", 0));
		assertThrows(IllegalArgumentException.class, () -> dao.updateAssetControlFlowDetails(1, assetId, 0, 40, "x", 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> dao.updateAssetControlFlowDetails(1, assetId, 2, 40, null, 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> dao.updateAssetAdditionalFieldValue(assetId, 31, null));
	}
}
