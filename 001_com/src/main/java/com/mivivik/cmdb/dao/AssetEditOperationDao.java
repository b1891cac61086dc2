/*
 * Reads and rewrites asset records while an asset is being edited: master fields, additional field
 * values, life cycle (control flow) values, history rows, attachments and user lookups for
 * allocation. Most methods check that ids are not negative, bind them into one native SQL or HQL
 * statement on the current Hibernate session, and return the single value, the row list or the
 * affected row count. Failures are logged and rethrown, except in the three attachment methods,
 * which log, swallow and return a 0 or 1 flag. The injected SessionFactory is the only shared
 * state. Callers must invoke these methods where a current session is bound, and all writes join
 * that session's work.
 */
package com.mivivik.cmdb.dao;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AssetEditOperationDao {

	private static final long serialVersionUID = -7388359466078974343L;
	/**
	 * The logger is looked up by the fixed name "ITSM.log" rather than by class, so every entry
	 * lands under whatever appender configuration that name has.
	 */
	private static final Log logger = LogFactory.getLog("ITSM.log");

	/**
	 * Every method asks this factory for getCurrentSession, so no session is opened or closed
	 * here; the surrounding context owns it.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Overwrites the editable master columns of one assetmaster row and stamps its last update
	 * time; nothing is returned, so a missing assetId silently updates zero rows.
	 */
	public void updateAssetSubmission(int siteId, int itemTypeid, int alloctedUserId, int systemId, int isChild,
			int parentAsset, int project, String systemName, int location, int department, int siteName, String extensionNo,
			String mappingOnevalue, String mappingKeyTwoValue, int assetId) {
		try {
			StringBuilder query = new StringBuilder();
			// Placeholders are positional and zero based. The setter indexes below must follow the
			// column order in this text, not the order of the method parameters.
			query.append(
					"UPDATE assetmaster set SiteID=?, ItemTypeID=?, SystemID=?,IsChildAsset=?, ParentAsset=?, Project=?,");
			query.append(
					" SystemName=?, Location=?, Department=?,SiteName=?,ExtensionNo=?,MappingKeyValueOne=?,MappingKeyValueTwo=?, userId=?, Lastupdatedtime=? ");
			query.append(" where assetId=?");
			Query exeQuery = sessionFactory.getCurrentSession().createSQLQuery(query.toString());
			exeQuery.setInteger(0, siteId);
			exeQuery.setInteger(1, itemTypeid);
			exeQuery.setInteger(2, systemId);
			exeQuery.setInteger(3, isChild);
			exeQuery.setInteger(4, parentAsset);
			exeQuery.setInteger(5, project);
			exeQuery.setString(6, systemName);
			exeQuery.setInteger(7, location);
			exeQuery.setInteger(8, department);
			exeQuery.setInteger(9, siteName);
			exeQuery.setString(10, extensionNo);
			exeQuery.setString(11, mappingOnevalue);
			exeQuery.setString(12, mappingKeyTwoValue);
			// alloctedUserId comes second in the parameter list but fills position 13, the userId
			// column, because that is where it appears in the SET clause.
			exeQuery.setInteger(13, alloctedUserId);
			// The time stamp is taken from the application clock at the moment of the call, not
			// from the database.
			exeQuery.setTimestamp(14, new Date());
			exeQuery.setInteger(15, assetId);
			exeQuery.executeUpdate();
		} catch (org.hibernate.HibernateException he) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetSubmission "
					+ he.getMessage(), he);
			// The Hibernate exception is rethrown unchanged after logging, so the caller's
			// transaction handling still sees the original failure.
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetSubmission " + e.getMessage(),
					e);
			// The try body throws no checked exceptions, so Java's precise rethrow lets this
			// Exception be rethrown without a throws clause; in practice only runtime exceptions
			// arrive here.
			throw e;
		}
	}

	/**
	 * Returns the current value of one named column for an asset, or null when no row has that
	 * assetId. colName becomes part of the statement text, so it must be a real assetmaster
	 * column; only assetId is bound.
	 */
	public Object getAssetOldvalue(int assetId, String colName) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetid can not be less than  zero");
		if (colName == null)
			throw new IllegalArgumentException("column name can not be null");
		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select " + colName + " from assetmaster where assetId=:assetId");
			query.setInteger("assetId", assetId);
			// Hibernate's uniqueResult throws when more than one row comes back. Limiting the
			// query to one row makes it return the first row instead, or null when there is none.
			return query.setMaxResults(1).uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetOldvalue " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getAssetOldvalue " + e.getMessage(),
					e);
			throw e;
		}
	}

	/**
	 * Looks up a misc_details categoryvalue by category id. Unlike getAssetSiteName, which runs
	 * the same query, it returns an empty string instead of null when no row matches.
	 */
	public Object getAssetProjectName(int categoryId) {
		if (categoryId < 0)
			throw new IllegalArgumentException("category id can not be less than  zero");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select categoryvalue  from misc_details where categoryid=:categoryId");
			query.setInteger("categoryId", categoryId).setMaxResults(1);
			// The query runs twice on a hit: once for this null test and again to produce the
			// returned value.
			if (query.uniqueResult() == null)
				return "";
			else
				return query.uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetProjectName "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getAssetProjectName "
					+ e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Same misc_details lookup as getAssetProjectName, but a missing category gives null, so
	 * callers must handle null themselves.
	 */
	public Object getAssetSiteName(int categoryId) {
		if (categoryId < 0)
			throw new IllegalArgumentException("category id can not be less than  zero");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select categoryvalue  from misc_details where categoryid=:categoryId");
			query.setInteger("categoryId", categoryId).setMaxResults(1);
			return query.uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetSiteName " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getAssetSiteName " + e.getMessage(),
					e);
			throw e;
		}
	}

	/**
	 * Returns the raw sitename column of an asset. It is an id-like value that callers can pass to
	 * getAssetSiteName; the result is null when the asset does not exist.
	 */
	public Object getAssetSiteValue(int assetId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");

		String sql = "select sitename from assetmaster where assetid=:assetId";

		try {

			Query query = sessionFactory.getCurrentSession().createSQLQuery(sql);
			query.setInteger("assetId", assetId).setMaxResults(1);
			return query.uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetSiteValue " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetSiteValue " + e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * Returns the stored location column of an asset, or null for an unknown asset;
	 * getAssetLocationName turns it into a name.
	 */
	public Object getAssetLocationId(int assetId) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");

		String sql = "select location from assetmaster where assetid=:assetId";

		try {

			Query query = sessionFactory.getCurrentSession().createSQLQuery(sql);
			query.setInteger("assetId", assetId);
			return query.setMaxResults(1).uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetLocationId "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetLocationId " + e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Returns the department column of an asset, or null for an unknown asset; pair it with
	 * getAssetDeptName to get the display name.
	 */
	public Object getAssetDeptid(int assetId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");

		String sql = "select department from assetmaster where assetid=:assetId";

		try {

			Query query = sessionFactory.getCurrentSession().createSQLQuery(sql);
			query.setInteger("assetId", assetId);
			return query.setMaxResults(1).uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getAssetDeptid " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getAssetDeptid " + e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Resolves a department id to its departmentname from departmentmaster; null when the id is
	 * unknown.
	 */
	public Object getAssetDeptName(int departmentid) {

		if (departmentid < 0)
			throw new IllegalArgumentException("departmentid id can not be less than  zero");

		try {

			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select departmentname from departmentmaster where departmentid=:departmentid");
			query.setInteger("departmentid", departmentid);
			return query.setMaxResults(1).uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetDeptName " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetDeptName " + e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * Uses HQL, not native SQL, so Servicedesklocationmaster, locationName and locationId are a
	 * mapped entity and its properties; renaming the mapping would break this query, not a table
	 * change.
	 */
	public Object getAssetLocationName(int locationid) {

		if (locationid < 0)
			throw new IllegalArgumentException("locationid id can not be less than  zero");

		try {

			Query query = sessionFactory.getCurrentSession().createQuery(
					"select locationName from Servicedesklocationmaster where locationId=:locationid");
			query.setInteger("locationid", locationid);
			return query.setMaxResults(1).uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetLocationName "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetLocationName " + e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Runs a caller-built native SQL statement that must contain exactly one positional
	 * placeholder, which receives assetId, and returns the first column of the first row or null.
	 */
	public Object getAssetPreShippedFiledOldValue(String query1, int assetId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");

		if (query1 == null)
			throw new IllegalArgumentException("query1  can not be null");

		if (query1 == null)
			throw new IllegalArgumentException("query1 can not be null");

		// Together with the checks above, this rejects a null query1 and any assetId of zero or
		// below, so assetId 0 fails here even though the first check passed it.
		if (assetId <= 0)
			throw new IllegalArgumentException("assetId can not be less than or equal to zero");

		try {
			Query query = sessionFactory.getCurrentSession().createSQLQuery(query1);
			query.setInteger(0, assetId);
			return query.setMaxResults(1).uniqueResult();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetPreShippedFiledOldValue "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetPreShippedFiledOldValue "
							+ e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Returns one AssetValue for an asset and field id pair. If several rows exist for the pair,
	 * only the first returned by the database is seen; getAdditionalFieldOldvaluesList reads them
	 * all.
	 */
	public Object getAdditionalFieldOldvalues(int assetId, int itemDetailsId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");
		if (itemDetailsId < 0)
			throw new IllegalArgumentException("itemDetailsId id can not be less than  zero");
		try {
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"select AssetValue from assetdetails where AssetID=:AssetID and ItemDetailsID=:ItemDetailsID");
			query.setInteger("AssetID", assetId);
			query.setInteger("ItemDetailsID", itemDetailsId);

			return query.setMaxResults(1).uniqueResult();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAdditionalFieldOldvalues "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAdditionalFieldOldvalues "
							+ e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Rewrites the stored value of one additional field and returns how many rows changed. It
	 * never inserts, so a field that has no row yet gives 0.
	 */
	public int updateAssetAdditionalFieldValue(int assetId, int itemDetailsId, String assetvalue) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");

		if (itemDetailsId < 0)
			throw new IllegalArgumentException("itemDetailsId  can not be less than  zero");

		if (assetvalue == null)
			throw new IllegalArgumentException("assetvalue  can not be null");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("update assetdetails set assetvalue=? where itemdetailsid=? and assetid=?");
			query.setString(0, assetvalue);
			query.setInteger(1, itemDetailsId);
			query.setInteger(2, assetId);
			return query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetAdditionalFieldValue "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetAdditionalFieldValue "
							+ e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Deletes a single assethistory row by its own id and returns the count, 0 when the id is
	 * unknown.
	 */
	public int deleteAssetHistory(int id) {

		if (id < 0)
			throw new IllegalArgumentException("id  can not be less than  zero");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("delete from assethistory where assethistoryid=?");
			query.setInteger(0, id);
			return query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetHistory " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetHistory " + e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Removes one attachment record and, where it belongs to a field, the field value that holds
	 * its file name. It returns 1 when every statement ran and 0 when any step threw; errors are
	 * only logged.
	 */
	public int removeAssetAttachment(String attachmentId) {
		int successFlag = 0;
		Query qry = null;
		try {
			String originalName = "";
			String assetId = "";
			String fieldId = "";

			qry = sessionFactory.getCurrentSession().createQuery(
					"select sda.attachmentName , sda.assetId ,sda.itemDetailsId from Assetattachmentdetails sda where sda.attachmentId=:attachmentId");
			// attachmentId is expected as "<prefix>_<number>". For "0_15", for example, split
			// gives ["0","15"] and NumberUtils.toInt gives 15. A non-numeric second part becomes
			// 0, and a string without "_" throws, which the catch turns into a 0 result.
			qry.setInteger("attachmentId", NumberUtils.toInt(attachmentId.split("_")[1]));
			List<Object[]> list = qry.list();
			// The name, asset and field are read before the row is deleted, because the dependent
			// delete below needs them. If several rows matched, the last one wins.
			for (Object[] row : list) {
				originalName = row[0].toString();
				assetId = row[1].toString();
				fieldId = row[2].toString();
			}

			qry = sessionFactory.getCurrentSession()
					.createQuery("delete from Assetattachmentdetails sda where sda.attachmentId=:attachmentId");
			qry.setInteger("attachmentId", NumberUtils.toInt(attachmentId.split("_")[1]));
			qry.executeUpdate();

			// A field id of "0" means the attachment is not tied to a field, so no field value is
			// removed.
			if (!fieldId.equals("0")) {
				String query2 = "";
				// The prefix picks the table: "0" targets life cycle values in
				// Assetcontrolflowdetails, and any other prefix targets additional field values in
				// Assetdetails, in both cases matched by field, asset and stored file name.
				if (attachmentId.split("_")[0].equals("0"))
					query2 = "delete from Assetcontrolflowdetails sdap where sdap.assetDetailsId=:fieldId and sdap.assetId=:assetId and sdap.assetValue=:originalFileName";
				else
					query2 = "delete from Assetdetails sdap where sdap.itemDetailsId=:fieldId and sdap.assetId=:assetId and sdap.assetValue=:originalFileName";
				qry = sessionFactory.getCurrentSession().createQuery(query2);
				qry.setString("fieldId", fieldId);
				qry.setString("assetId", assetId);
				qry.setString("originalFileName", originalName);
				qry.executeUpdate();
			}
			// Only reached when all statements succeeded; the earlier deletes are not undone here
			// if a later one fails, that is left to the caller's transaction.
			successFlag = 1;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in removeAssetAttachment "
					+ e.getMessage());
			e.printStackTrace();
		}
		return successFlag;
	}

	/**
	 * Sets the life cycle value of one field for one asset at one status. siteId, globalAsset,
	 * controlConfigId and groupType are only range-checked; the update filters on asset, status
	 * and detail ids alone.
	 */
	public void updateAssetControlFlowDetails(int siteId, int assetId, int assetStatusId, int assetDetailsId,
			String assetValue, int globalAsset, int controlConfigId, int groupType ) {
		if (siteId < 0)
			throw new IllegalArgumentException("siteId can not be less than  zero");

		// assetId and assetStatusId must be strictly positive, while the other ids may be zero.
		if (assetId <= 0)
			throw new IllegalArgumentException("assetId can not be less than or equal to zero");

		if (assetStatusId <= 0)
			throw new IllegalArgumentException("assetStatusId can not be less than or equal to zero");

		if (assetDetailsId < 0)
			throw new IllegalArgumentException("assetDetailsId can not be less than ");

		if (assetValue == null)
			throw new IllegalArgumentException("assetValue can not be null");

		if (globalAsset < 0)
			throw new IllegalArgumentException("globalAsset can not be less than   zero");

		if (controlConfigId < 0)
			throw new IllegalArgumentException("controlConfigId can not be less zero");
		
		
		if (groupType < 0)
			throw new IllegalArgumentException("groupType can not be less than   zero");

		
		try {
			// Nothing is returned and the row count is ignored, so a missing row updates nothing
			// without any signal to the caller.
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"update assetcontrolflowdetails set AssetValue=? where AssetID =? and AssetStatus_ID=? and AssetDetailsID=?");
			query.setString(0, assetValue);
			query.setInteger(1, assetId);
			query.setInteger(2, assetStatusId);
			query.setInteger(3, assetDetailsId);
			query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetControlFlowDetails "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetControlFlowDetails "
							+ e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Reads one life cycle AssetValue for an asset at a given status. No field id is in the
	 * filter, so with several fields at that status only the first row the database returns is
	 * seen.
	 */
	public Object getLifeCycleFiledOldvalues(int assetId, int AssetStatusID) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		if (AssetStatusID < 0)
			throw new IllegalArgumentException("AssetStatusID  can not be less than  zero");
		try {
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"select AssetValue from assetcontrolflowdetails where AssetID=:AssetID and AssetStatus_ID=:AssetStatus_ID");
			query.setInteger("AssetID", assetId);
			query.setInteger("AssetStatus_ID", AssetStatusID);

			return query.setMaxResults(1).uniqueResult();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getLifeCycleFiledOldvalues "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getLifeCycleFiledOldvalues "
							+ e.getMessage(),
					e);
			throw e;
		}
	}
	
	/**
	 * Returns the filterid of an asset as a primitive int.
	 */
	public int getAssetFilterId(int assetId) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select filterid from assetmaster where assetid=?");
			query.setInteger(0, assetId);
			// The cast unboxes through Integer: no matching row gives null and a
			// NullPointerException, and a driver that returns another numeric type gives a
			// ClassCastException; both are logged and rethrown.
			return (int) query.setMaxResults(1).uniqueResult();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetFilterId "+ he.getMessage(),he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetFilterId "+ e.getMessage(),
					e);
			throw e;
		}
	}

	/**
	 * Removes the generic notification lookups that tie a field to an asset, limited to rows whose
	 * GenericNotifyID is 11.
	 */
	public void deleteGenericNotificationLookup(int itemDetailsId, int assetId) {
		if (itemDetailsId < 0)
			throw new IllegalArgumentException("itemDetailsId  can not be less than  zero");
		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {

			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"delete from genericnotificationlookup where GenericNotifyID=11 and Type=? and ConfiguredValue=?");
			// Type receives the field id and ConfiguredValue the asset id; swapping these setters
			// would delete other rows.
			query.setInteger(0, itemDetailsId);
			query.setInteger(1, assetId);
			query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteGenericNotificationLookup "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in deleteGenericNotificationLookup "
									+ e.getMessage(),
							e);
			throw e;
		}
	}
	/**
	 * Updates the value of one field at a given status for every asset, because no asset filter is
	 * applied, and returns the number of rows changed.
	 */
	public int updateAssetControlFlowDetails(String parameterValue, int assetStatusId, int itemDetailsId) {
		if (parameterValue == null)
			throw new IllegalArgumentException("parameterValue  can not be null");

		if (assetStatusId < 0)
			throw new IllegalArgumentException("assetStatusId  can not be less than  zero");

		if (itemDetailsId < 0)
			throw new IllegalArgumentException("itemDetailsId  can not be less than  zero");

		try {

			// Named parameters here are bound by name, so the order of the set calls below does
			// not matter, unlike the positional queries in this class.
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"update assetcontrolflowdetails set AssetValue=:parameterValue where AssetStatus_ID=:previousAssetStatus and AssetDetailsID=:itemDetailsid");

			query.setString("parameterValue", parameterValue);
			query.setInteger("previousAssetStatus", assetStatusId);
			query.setInteger("itemDetailsid", itemDetailsId);
			return query.executeUpdate();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetControlFlowDetails "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in updateAssetControlFlowDetails " + e.getMessage(),
							e);
			throw e;
		}
	}

	/**
	 * Deletes the life cycle rows of one asset at one status on one site and returns the count.
	 * assetId has no range check, so a negative id just matches nothing.
	 */
	public int deleteAssetControlflowDetailsId(int statusId, int siteId, int assetId) {

		if (statusId < 0)
			throw new IllegalArgumentException("statusId  can not be less than  zero");
		if (siteId < 0)
			throw new IllegalArgumentException("siteId  can not be less than  zero");
		try {

			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("delete from assetcontrolflowdetails where SiteID=? and AssetID=? and AssetStatus_ID=?");

			query.setInteger(0, siteId);
			query.setInteger(1, assetId);
			query.setInteger(2, statusId);
			return query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetControlflowDetailsId "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetControlflowDetailsId " + e.getMessage(),
							e);
			throw e;
		}
	}

	/**
	 * Returns the highest AssetStatus_ID recorded for an asset. An aggregate always yields one
	 * row, so an asset without status rows gives null, not an exception.
	 */
	public Object getMaxHistoryId(int assetId) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");
		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select max(AssetStatus_ID) from assetstatus where assetid=?");
			query.setInteger(0, assetId);
			query.setMaxResults(1);
			return query.uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getMaxHistoryId " + he.getMessage(), he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getMaxHistoryId " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Returns the assetmaster userId of an asset as a raw object, or null for an unknown asset;
	 * getAssetUserId reads the same column but casts to int.
	 */
	public Object getAlloctedUsetId(int assetId) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");
		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select userId from assetmaster where assetId=:assetId");
			query.setInteger("assetId", assetId);
			return query.setMaxResults(1).uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAlloctedUsetId " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAlloctedUsetId " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Searches active users (UserStatus 0) for the allocation picker. Each row holds the user id
	 * followed by two display columns chosen by allocateDisplay.
	 */
	public List<Object[]> getAllocateUserList(String allocateDisplay, String searchTxt) {
		try {
			String strquery = "";
			// Mode "0" shows name and email, "1" employee id and email, "2" user name and email,
			// and any other string name and user name. A null allocateDisplay throws from the
			// string switch and is logged and rethrown.
			switch (allocateDisplay) {
			case "0":// Name--- Email
				strquery = "select um.UserId,FullName,EmailAddress from usermgmt_master um,userdetails ud where um.UserID=ud.UserID and ud.UserStatus=0 and (um.FullName like ?) order by FullName";
				break;
			case "1":// UserID---Email
				strquery = "select um.UserId,EmployeeID,EmailAddress from usermgmt_master um,userdetails ud where um.UserID=ud.UserID and ud.UserStatus=0 and (EmployeeID<>'' or EmployeeID<>0) and um.EmployeeID like ? order by EmployeeID";
				break;
			case "2":// Username---Email
				strquery = "select um.UserId,ud.UserName,EmailAddress from usermgmt_master um,userdetails ud where um.UserID=ud.UserID and ud.UserStatus=0 and ud.UserName like ? order by ud.UserName";
				break;
			default:// Name--- Username
				strquery = "select um.UserId,FullName,ud.UserName from usermgmt_master um,userdetails ud where um.UserID=ud.UserID and ud.UserStatus=0 and um.FullName like ? order by FullName";
				break;
			}
			Query query = sessionFactory.getCurrentSession().createSQLQuery(strquery);
			// The search text is wrapped in % for a contains match, so "an" finds "Anand" and
			// "Jonathan"; an empty text matches every user.
			query.setString(0, "%" + searchTxt + "%");
			// At most 100 rows come back, taken after the ORDER BY, so the alphabetically first
			// matches are kept.
			query.setMaxResults(100);
			return query.list();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAllocateUserList " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAllocateUserList " + e.getMessage(),
					e);
			throw e;
		}
	}
	
	/**
	 * Same column as getAlloctedUsetId, returned as int; the same null and ClassCastException
	 * cases as getAssetFilterId apply, and the log text carries the getAssetFilterId name.
	 */
	public int getAssetUserId(int assetId) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("select UserID from assetmaster where assetid=?").setMaxResults(1);
			query.setInteger(0, assetId);
			return (int) query.uniqueResult();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetFilterId "+ he.getMessage(),he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in getAssetFilterId "+ e.getMessage(),
					e);
			throw e;
		}
	}

	/**
	 * Deletes every life cycle row of an asset across all statuses and sites, and returns how many
	 * were removed.
	 */
	public int deleteAssetControlflowDetailsByAssetId(int assetId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {

			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("delete from assetcontrolflowdetails where assetId=?");

			query.setInteger(0, assetId);
			return query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetControlflowDetailsByAssetId "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetControlflowDetailsByAssetId " + e.getMessage(),
							e);
			throw e;
		}
	}

	/**
	 * Deletes the whole history of an asset, unlike deleteAssetHistory, which removes one row by
	 * its own id.
	 */
	public int deleteAssetHistoryByAssetId(int assetId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {
			Query query = sessionFactory.getCurrentSession()
					.createSQLQuery("delete from assethistory where assetId=?");
			query.setInteger(0, assetId);
			return query.executeUpdate();

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetHistoryByAssetId "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAssetHistoryByAssetId " + e.getMessage(),
							e);
			throw e;
		}
	}

	/**
	 * HQL search over service request ids with a contains match, capped at 100 rows; each row
	 * holds requestId twice.
	 */
	public List<Object[]> getTicketList(String searchString) {
		try {
			String strquery = "";
			strquery = "Select requestId,requestId from SdServiceReqMaster where requestId like ?";
			Query query = sessionFactory.getCurrentSession().createQuery(strquery);
			query.setString(0, "%" + searchString + "%");
			query.setMaxResults(100);
			return query.list();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getTicketList " + he.getMessage(), he);
			throw he;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getTicketList " + e.getMessage(),
					e);
			throw e;
		}
	}
	
	
	/**
	 * Returns the problemId of the service request with this exact requestId, or null when no
	 * request matches.
	 */
	public Object getProblemId(String requestid) {
		try {
			String query = "select problemId from SdServiceReqMaster where requestId=:requestId";
			org.hibernate.Query sqlQuery = sessionFactory.getCurrentSession().createQuery(query);
			sqlQuery.setString("requestId", requestid);
			sqlQuery.setMaxResults(1);
			return sqlQuery.uniqueResult();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getProblemId " + he.getMessage(), he);
			throw he;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in getProblemId " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Resets the user approval status of an asset to 0 and refreshes its last update time in one
	 * HQL update; the id is the asset id and the result is the row count.
	 */
	public int resetUserAcceptanceStatus(int id) {
		if (id < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {
			Query qry = null;
			qry = sessionFactory.getCurrentSession().createQuery(
					"update Assetmaster set userApproveStatus=0 , lastupdatedtime= :lastupdatedtime where assetId=:assetId");
			qry.setTimestamp("lastupdatedtime", new java.util.Date());
			qry.setInteger("assetId", id);
			return qry.executeUpdate();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in resetUserAcceptanceStatus "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in resetUserAcceptanceStatus " + e.getMessage(),
							e);
			throw e;
		}

	}
	
	/**
	 * Touches only the last update time of an asset. The log text reuses the
	 * resetUserAcceptanceStatus name, so search the logs for that name.
	 */
	public int resetLastUpdatedTime(int assetId) {
		if (assetId < 0)
			throw new IllegalArgumentException("assetId  can not be less than  zero");

		try {
			Query qry = null;
			qry = sessionFactory.getCurrentSession()
					.createQuery("update Assetmaster set lastupdatedtime= :lastupdatedtime where assetId=:assetId");
			qry.setTimestamp("lastupdatedtime", new java.util.Date());
			qry.setInteger("assetId", assetId);
			return qry.executeUpdate();
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in resetUserAcceptanceStatus "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
							"AssetEditOperationDao :: (--Exception Caught--) occured in resetUserAcceptanceStatus " + e.getMessage(),
							e);
			throw e;
		}

	}
	/**
	 * Deletes an asset's attachment records, and then the field values given by deleteQuery. It
	 * returns 1 on success and 0 after any failure, which is logged and not rethrown.
	 */
	public int deleteAttachmentWhileModifyAsset(String assetId, int fieldID, String deleteQuery) {
		Query qry = null;
		int deleteStatus = 0;
		try {

			// An empty deleteQuery falls back to deleting Assetdetails rows of the asset and
			// field. A custom query must still declare both :assetId and :fieldID, because both
			// are always bound below.
			if (deleteQuery.isEmpty())
				deleteQuery = "delete from Assetdetails sda where sda.assetId=:assetId and sda.itemDetailsId=:fieldID";

			int attachId = 0;
			// fieldID 0 selects every attachment of the asset; any other value limits the
			// selection to that field.
			if (fieldID == 0) {
				qry = sessionFactory.getCurrentSession().createQuery(
						"select sda.attachmentId from Assetattachmentdetails sda where sda.assetId=:assetId");
				// assetId arrives as text and NumberUtils.toInt turns anything non-numeric into 0,
				// which then matches no asset.
				qry.setInteger("assetId", NumberUtils.toInt(assetId));
			} else {
				qry = sessionFactory.getCurrentSession().createQuery(
						"select sda.attachmentId from Assetattachmentdetails sda where sda.assetId=:assetId and sda.itemDetailsId=:fieldID");
				qry.setInteger("assetId", NumberUtils.toInt(assetId));
				qry.setInteger("fieldID", fieldID);
			}
			List<Integer> list = qry.list();
			// Attachments are deleted one statement per id, so a list of five ids runs five
			// deletes before the field values are removed.
			for (Integer integer : list) {
				attachId = integer;
				qry = sessionFactory.getCurrentSession()
						.createQuery("delete from Assetattachmentdetails sda where sda.attachmentId=:attachmentId");
				qry.setInteger("attachmentId", attachId);
				qry.executeUpdate();
			}

			// With fieldID 0 and the default query, the delete filters on itemDetailsId 0, not on
			// every field of the asset.
			qry = sessionFactory.getCurrentSession().createQuery(deleteQuery);
			qry.setInteger("assetId", NumberUtils.toInt(assetId));
			qry.setInteger("fieldID", fieldID);
			qry.executeUpdate();
			
			deleteStatus = 1;
		} catch (Exception e) {
			logger.error("AssetEditOperationDao :: (--Exception Caught--) occured in deleteAttachmentWhileModifyAsset "
					+ e.getMessage());
			e.printStackTrace();
		}
		return deleteStatus;
	}
	
	/**
	 * Joins all stored values of one field into a single string; an empty result list gives "".
	 */
	public Object getAdditionalFieldOldvaluesList(int assetId, int itemDetailsId) {

		if (assetId < 0)
			throw new IllegalArgumentException("assetId id can not be less than  zero");
		if (itemDetailsId < 0)
			throw new IllegalArgumentException("itemDetailsId id can not be less than  zero");
		try {
			List<Object> list = null;
			String value = "";
			Query query = sessionFactory.getCurrentSession().createSQLQuery(
					"select AssetValue from assetdetails where AssetID=:AssetID and ItemDetailsID=:ItemDetailsID");
			query.setInteger("AssetID", assetId);
			query.setInteger("ItemDetailsID", itemDetailsId);
			list = query.list();
			for (Object val : list) {
				// A value without a comma is appended with a comma separator, but a value that
				// already holds a comma replaces everything collected so far. For example, rows
				// "a","b" give "a,b"; rows "a","x,y" give "x,y"; and rows "x,y","b" give "x,y,b".
				if (!(String.valueOf(val).indexOf(",") != (-1))) {
					if (value.equals(""))
						value = String.valueOf(val);
					else
						value = value + "," + String.valueOf(val);
				} else {
					value = String.valueOf(val);
				}
			}
			return value;

		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAdditionalFieldOldvaluesList "
							+ he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAdditionalFieldOldvaluesList "
							+ e.getMessage(),
					e);
			throw e;
		}

	}

	/**
	 * Removes the asset's attachments whose attachStatus is 1 and leaves the others. It returns 1
	 * on success and 0 when the delete threw, with the error only logged.
	 */
	public int deleteAttachmentWhileChangeStatus(int assetId) {
		Query qry = null;
		int deleteStatus = 0;
		try {
			qry = sessionFactory.getCurrentSession().createQuery(
					"delete from Assetattachmentdetails sda where sda.attachStatus=1 and sda.assetId=:assetId");
			qry.setInteger("assetId", assetId);
			qry.executeUpdate();

			deleteStatus = 1;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in deleteAttachmentWhileChangeStatus "
							+ e.getMessage());
			e.printStackTrace();
		}
		return deleteStatus;
	}
	
	/**
	 * Fetches the stored populater query text of a dependent field, from life cycle configuration
	 * or item type configuration.
	 */
	@SuppressWarnings("unchecked")
	public String getAssetDependentFieldPopulaterQuery(int fieldId, int isLifeCycleField, int assetTypeId) {
		try {
			String strQry = "";
			// A flag of 1 reads the life cycle configuration keyed only by field id; otherwise the
			// item type configuration keyed by field and item type is read.
			if (isLifeCycleField == 1)
				strQry = "SELECT sa.dependentFieldPopulaterQuery FROM AssetcontrolflowconfigAdditionalparams sa WHERE sa.id.assetDetailsId = :fieldId ";
			else
				strQry = " SELECT sa.dependentFieldPopulaterQuery FROM AssetitemtypeConfiguration sa WHERE sa.id.itemDetailsId = :fieldId and sa.id.itemTypeId=:itemTypeId";

			Query query = sessionFactory.getCurrentSession().createQuery(strQry);
			query.setInteger("fieldId", fieldId);
			// itemTypeId is bound only when the flag is 0, the case in which the second query
			// needs it.
			if (isLifeCycleField == 0)
				query.setInteger("itemTypeId", assetTypeId);
			// The query is listed twice: once to test for no rows, returning "", and again to take
			// the first value, which is cast to String.
			if (query.list().isEmpty())
				return "";
			return (String) query.list().get(0);
		} catch (Exception e) {
			logger.error(
					"AssetOperationsDao :: (--Exception Caught--) occured in getAssetDependentFieldPopulaterQuery "
							+ e.getMessage());
			throw e;
		}

	}
	
	/**
	 * Builds a display string for one allocated user from the same four allocateDisplay modes as
	 * getAllocateUserList, but through HQL on UserMgmtMaster.
	 */
	public String getAllocatedUserDetails(String allocateDisplay, int userId) {
		try {
			String strquery = "";
			String allocatedValue = "";
			switch (allocateDisplay) {
				case "0":// Name--- Email
					strquery = "select um.fullName,um.emailAddress from UserMgmtMaster um where um.userDetails.userStatus=0 and um.userDetails.userId = ? ";
					break;
				case "1":// UserID---Email
					strquery = "select um.employeeId,um.emailAddress from UserMgmtMaster um where um.userDetails.userStatus=0 and (um.employeeId<>'' or um.employeeId<>0) and um.userDetails.userId = ?";
					break;
				case "2":// Username---Email
					strquery = "select um.userDetails.userName,um.emailAddress from UserMgmtMaster um where um.userDetails.userStatus=0 and um.userDetails.userId = ? ";
					break;
				default:// Name--- Username
					strquery = "select um.fullName,um.userDetails.userName from UserMgmtMaster um where um.userDetails.userStatus=0 and um.userDetails.userId = ? ";
					break;
			}
			Query query = sessionFactory.getCurrentSession().createQuery(strquery);
			query.setInteger(0, userId);
			Object[] obj;
			List<Object[]> list = query.list();
			// The two display columns are joined with a space, so mode "0" yields "full name
			// email". If several rows match, the last one wins, and no match or an inactive user
			// leaves "".
			for (Iterator<Object[]> it = list.iterator(); it.hasNext();) {
				obj = it.next();
				allocatedValue = obj[0] + " " + obj[1];
			}
			return allocatedValue;
		} catch (org.hibernate.HibernateException he) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAllocatedUserDetails " + he.getMessage(),
					he);
			throw he;
		} catch (Exception e) {
			logger.error(
					"AssetEditOperationDao :: (--Exception Caught--) occured in getAllocatedUserDetails " + e.getMessage(), e);
			throw e;
		}
	}

}
