/*
 * Starts the web program's Spring context without a web server and seeds one asset through
 * JdbcTemplate, with its additional field, life cycle, attachment, location and dependent-field
 * configuration rows. It then calls the DAO inside a single transaction and prints each result.
 * The seeding runs before and outside that transaction, and the deletes sit in a finally block, so
 * the seeded rows are removed whether the DAO calls commit or throw.
 */
package com.mivivik.cmdb.example;

import com.mivivik.cmdb.dao.AssetEditOperationDao;
import com.pririnia.WebConsoleApplication;

import java.util.Arrays;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Example of AssetEditOperationDao in the web program's context: inserts an asset with its rows,
 * calls one operation of each group inside a transaction, prints what comes back and removes the
 * rows again.
 */
public class AssetEditExample {

	public static void main(String[] args) {
		// WebApplicationType.NONE builds every bean of WebConsoleApplication but starts no servlet
		// container; the try-with-resources closes the context and its beans when main returns.
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(WebConsoleApplication.class)
				.web(WebApplicationType.NONE).run(args)) {
			JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
			AssetEditOperationDao dao = context.getBean(AssetEditOperationDao.class);
			// This resolves to the HibernateTransactionManager bean of WebConsoleApplication; an
			// exception thrown from the callback rolls back the work done in it before it
			// propagates.
			TransactionTemplate tx = new TransactionTemplate(context.getBean(org.springframework.transaction.PlatformTransactionManager.class));
			jdbc.update("INSERT INTO assetmaster (SystemName, Location, UserID) VALUES ('example-pc', 900, 1)");
			// The id is read back as the highest AssetID carrying this system name, so when
			// several rows share the name only one of them is used.
			int assetId = jdbc.queryForObject("SELECT MAX(AssetID) FROM assetmaster WHERE SystemName='example-pc'", Integer.class);
			jdbc.update("INSERT INTO Servicedesklocationmaster (LocationID, LocationName) VALUES (900, 'Example HQ')");
			// Item detail 31 and location 900 recur below: the DAO calls read and update these
			// same ids, and the cleanup deletes by them.
			jdbc.update("INSERT INTO assetdetails (AssetID, ItemDetailsID, AssetValue) VALUES (?, 31, '16 GB')", assetId);
			jdbc.update("INSERT INTO assetcontrolflowdetails (SiteID, AssetID, AssetStatus_ID, AssetDetailsID, AssetValue) VALUES (1, ?, 2, 40, 'In store')", assetId);
			jdbc.update("INSERT INTO assetattachmentdetails (AttachmentName, AssetID, ItemDetailsID, AttachStatus) VALUES ('invoice.pdf', ?, 0, 1)", assetId);
			jdbc.update("INSERT INTO assetitemtype_configuration (ItemTypeID, ItemDetailsID, DependentFieldPopulaterQuery) VALUES (900, 31, 'select 1')");
			try {
				tx.executeWithoutResult(status -> {
					dao.updateAssetSubmission(1, 3, 1, 0, 0, 0, 0, "example-pc-renamed", 900, 0, 1, "", "", "", assetId);
					System.out.println("asset update: system name " + dao.getAssetOldvalue(assetId, "SystemName") + ", location " + dao.getAssetLocationName(900));
					dao.updateAssetAdditionalFieldValue(assetId, 31, "32 GB");
					System.out.println("additional field: " + dao.getAdditionalFieldOldvalues(assetId, 31));
					dao.updateAssetControlFlowDetails(1, assetId, 2, 40, "Deployed", 0, 0, 0);
					System.out.println("control flow: " + dao.getLifeCycleFiledOldvalues(assetId, 2));
					System.out.println("attachments deleted on status change: " + dao.deleteAttachmentWhileChangeStatus(assetId));
					dao.getAllocateUserList("2", "adm").forEach(row -> System.out.println("user: " + Arrays.toString(row)));
					System.out.println("allocated user: " + dao.getAllocatedUserDetails("2", 1));
					System.out.println("dependent field query: " + dao.getAssetDependentFieldPopulaterQuery(31, 0, 900));
				});
			} finally {
				// Runs after the transaction has committed or rolled back, on the plain
				// JdbcTemplate, so the seeded rows go even when a DAO call failed; child rows are
				// deleted by the asset id, and the location and configuration rows by their fixed
				// id 900.
				jdbc.update("DELETE FROM assetmaster WHERE AssetID=?", assetId);
				jdbc.update("DELETE FROM assetdetails WHERE AssetID=?", assetId);
				jdbc.update("DELETE FROM assetcontrolflowdetails WHERE AssetID=?", assetId);
				jdbc.update("DELETE FROM assetattachmentdetails WHERE AssetID=?", assetId);
				jdbc.update("DELETE FROM Servicedesklocationmaster WHERE LocationID=900");
				jdbc.update("DELETE FROM assetitemtype_configuration WHERE ItemTypeID=900");
			}
		}
	}
}
