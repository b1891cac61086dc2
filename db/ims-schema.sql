-- Schema of the IMS database `ims` (an MSP customer database has the same tables).
-- Plain form: the tables, columns and stored function that both programs read and write.

CREATE TABLE IF NOT EXISTS configsettings (
  settingKey VARCHAR(100) PRIMARY KEY,
  settingValue VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS customermaster (
  CustomerID INT AUTO_INCREMENT PRIMARY KEY,
  CustomerName VARCHAR(100), CustomerDescription VARCHAR(255), AliasName VARCHAR(100),
  IPAddress VARCHAR(100), Port VARCHAR(10), WarFileName VARCHAR(100), ContactNo VARCHAR(50),
  ContactName VARCHAR(100), ContactAddress VARCHAR(255), EmailAddress VARCHAR(100), DSNName VARCHAR(100),
  DBIPAddress VARCHAR(100), DBName VARCHAR(100), DBUID VARCHAR(100), DBPWD VARCHAR(255), DBPort VARCHAR(10),
  CustomerStatus INT DEFAULT 0, TimeZone VARCHAR(50), AddonId INT DEFAULT 0, IsSSLEnabled INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS sitedetail (
  SiteID INT PRIMARY KEY,
  SiteName VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS imsprofilemaster (
  ProfileID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  TableID INT,
  ProfileName VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS imsprofilevalues (
  SiteID INT,
  ProfileID INT,
  ColumnID INT,
  ProfileValues TEXT
);

CREATE TABLE IF NOT EXISTS cloud_config_master (
  configId INT AUTO_INCREMENT PRIMARY KEY,
  siteId INT,
  configName VARCHAR(255),
  lastCollectedTime DATETIME NULL,
  schedularInfoID INT DEFAULT 0,
  resourceProfileId INT,
  subscriptionProfileId INT,
  errorDesc TEXT,
  status INT DEFAULT 0,
  isEnabled INT DEFAULT 1,
  cloudType INT DEFAULT 0,
  lastSubmittedTime DATETIME NULL,
  jobPriority INT DEFAULT 0,
  OnDemandRequired INT DEFAULT 0
);

-- Schedules saved by Sapphire.scheduleSaving: RepeatType is hourly, daily or weekly, every
-- RepeatEvery units from StartTime.
CREATE TABLE IF NOT EXISTS schedularinfo (
  SchedularInfoID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularName VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS schedulardetails (
  SchedularDetailsID INT AUTO_INCREMENT PRIMARY KEY,
  SchedularInfoID INT,
  SiteID INT,
  RepeatType VARCHAR(20),
  RepeatEvery INT DEFAULT 1,
  StartTime DATETIME
);

CREATE TABLE IF NOT EXISTS inventorytablesmaster (
  InventoryTableID INT AUTO_INCREMENT PRIMARY KEY,
  InventoryTableName VARCHAR(100) UNIQUE
);

CREATE TABLE IF NOT EXISTS az_system_id (
  id INT AUTO_INCREMENT PRIMARY KEY,
  subscriptionId VARCHAR(64),
  tableId INT
);

CREATE TABLE IF NOT EXISTS changelog (
  ChangelogId INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  TableID INT,
  Alerttype INT,
  IsAlertRequired INT,
  ChangeTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS changelog_details (
  ChangelogDetailsId INT AUTO_INCREMENT PRIMARY KEY,
  ChangelogId INT,
  Siteid INT,
  ParamName VARCHAR(100),
  ParamValue TEXT,
  ChangeLogStatus INT
);

CREATE TABLE IF NOT EXISTS az_subscriptions (
  id INT AUTO_INCREMENT PRIMARY KEY,
  subscriptionId VARCHAR(64) UNIQUE,
  tenantId VARCHAR(100), displayName VARCHAR(255), state VARCHAR(50),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS az_resource_groups (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  location VARCHAR(100), tags TEXT,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, subscriptionId)
);

CREATE TABLE IF NOT EXISTS az_virtual_machines (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  id VARCHAR(500), location VARCHAR(100), tags TEXT, vmSize VARCHAR(100), osType VARCHAR(50),
  osSku VARCHAR(255), osVersion VARCHAR(255), osPublisher VARCHAR(255), diskId VARCHAR(500),
  networkIfId VARCHAR(500), licenseType VARCHAR(100), provisioningState VARCHAR(50),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId)
);

CREATE TABLE IF NOT EXISTS az_vm_sku (
  name VARCHAR(150) PRIMARY KEY, tier VARCHAR(50), size VARCHAR(50), maxResourceVolMB INT,
  osVHDdiskSizeMB INT, gpus INT, vcpus INT, vcpusAvailable INT, vcpusPerCore INT, memoryGB FLOAT,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS az_disks (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  id VARCHAR(500), location VARCHAR(100), tags TEXT, diskSizeGB INT, timeCreated DATETIME NULL,
  diskState VARCHAR(50), diskSku VARCHAR(50),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId)
);

CREATE TABLE IF NOT EXISTS az_network_interfaces (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  id VARCHAR(500), location VARCHAR(100), tags TEXT, privateIp VARCHAR(50), publicIp VARCHAR(50),
  dnsServers VARCHAR(255), macAddress VARCHAR(50), acclNetworkEnabled VARCHAR(10),
  ipForwardingEnabled VARCHAR(10),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId)
);

CREATE TABLE IF NOT EXISTS az_kubernetes_clusters (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  id VARCHAR(500), location VARCHAR(100), tags TEXT, powerState VARCHAR(50), k8sVersion VARCHAR(50),
  k8sRbac TINYINT(1), nodePools INT, nwFqdn VARCHAR(255), nwNetworkType VARCHAR(50),
  nwPodCidr VARCHAR(50), nwServiceCidr VARCHAR(50), nwDnsServiceIp VARCHAR(50),
  nwDockerBridgeCidr VARCHAR(50), nwNetworkPolicy VARCHAR(50), nwLoadBalancer VARCHAR(50),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId)
);

CREATE TABLE IF NOT EXISTS az_k8s_node_pools (
  name VARCHAR(100), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64), k8sClusterName VARCHAR(150),
  id VARCHAR(500), tags TEXT, provisioningState VARCHAR(50), powerState VARCHAR(50), nodeCount INT,
  maxPods INT, mode VARCHAR(20), k8sVersion VARCHAR(50), nodeSize VARCHAR(100), osDiskSzGB INT,
  osType VARCHAR(50), nodeImageVersion VARCHAR(150),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId, k8sClusterName)
);

CREATE TABLE IF NOT EXISTS az_k8s_nodes (
  name VARCHAR(150), nodePoolName VARCHAR(64), k8sClusterName VARCHAR(150), resourceGroup VARCHAR(150),
  subscriptionId VARCHAR(64), status VARCHAR(20), nodeImageVersion VARCHAR(150), internalIP VARCHAR(50),
  externalIP VARCHAR(50), kernelVersion VARCHAR(100), os VARCHAR(150), podCIDR VARCHAR(50),
  kubeletVersion VARCHAR(50), kubeProxyVersion VARCHAR(50), daemonEndpoints INT, machineId VARCHAR(100),
  systemUUID VARCHAR(100), bootId VARCHAR(100), containerRuntimeVer VARCHAR(100), creationTimestamp DATETIME NULL,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId, k8sClusterName, nodePoolName)
);

CREATE TABLE IF NOT EXISTS az_k8s_pods (
  name VARCHAR(150), nodeName VARCHAR(150), k8sClusterName VARCHAR(150), resourceGroup VARCHAR(150),
  subscriptionId VARCHAR(64), namespace VARCHAR(100), ready VARCHAR(20), restartCount INT,
  podIP VARCHAR(50), creationTimestamp DATETIME NULL,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId, k8sClusterName, nodeName)
);

CREATE TABLE IF NOT EXISTS az_k8s_services (
  name VARCHAR(150), k8sClusterName VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  namespace VARCHAR(100), type VARCHAR(50), clusterIP VARCHAR(50), loadBalancerIP VARCHAR(50),
  externalName VARCHAR(255), ports VARCHAR(500), nodePorts VARCHAR(500), externalIPs VARCHAR(255),
  creationTimestamp DATETIME NULL,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId, k8sClusterName)
);

CREATE TABLE IF NOT EXISTS az_k8s_storage (
  name VARCHAR(150), k8sClusterName VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  provisioner VARCHAR(150), reclaimPolicy VARCHAR(50), volumeBindingMode VARCHAR(50),
  allowVolumeExpansion TINYINT(1), creationTimestamp DATETIME NULL,
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId, k8sClusterName)
);

CREATE TABLE IF NOT EXISTS az_container_groups (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64),
  id VARCHAR(500), location VARCHAR(100), tags TEXT, osType VARCHAR(50), ipAddress VARCHAR(50),
  fqdn VARCHAR(255), ports VARCHAR(500), ipAddressType VARCHAR(50), sku VARCHAR(50),
  provisioningState VARCHAR(50),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, resourceGroup, subscriptionId)
);

CREATE TABLE IF NOT EXISTS az_container_instances (
  name VARCHAR(150), resourceGroup VARCHAR(150), subscriptionId VARCHAR(64), containerGroup VARCHAR(150),
  image VARCHAR(255), cpus INT, memoryGB FLOAT, ports VARCHAR(500), startTime DATETIME NULL,
  currentState VARCHAR(50),
  last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (name, containerGroup, resourceGroup, subscriptionId)
);

-- The next run of schedule schedularInfoId after lastSubmittedTime. With x = 0 (the console's
-- listing) it returns that time, or '-1' when there is no schedule; otherwise (the discovery
-- service, x = cloudType) it appends '|1' when the run is due within the last five minutes, '|0'
-- when it is overdue, and '|-1' when it is not yet due.
DROP FUNCTION IF EXISTS GetNextScheduleTime;
DELIMITER //
CREATE FUNCTION GetNextScheduleTime(schedularInfoId INT, lastSubmittedTime VARCHAR(30), x INT, siteId INT)
RETURNS VARCHAR(40) READS SQL DATA
BEGIN
  DECLARE vType VARCHAR(20);
  DECLARE vEvery INT;
  DECLARE vStart DATETIME;
  DECLARE vLast DATETIME;
  DECLARE vStep INT;
  DECLARE vNext DATETIME;
  SELECT RepeatType, GREATEST(IFNULL(RepeatEvery, 1), 1), StartTime INTO vType, vEvery, vStart
    FROM schedulardetails d WHERE d.SchedularInfoID = schedularInfoId AND d.SiteID = siteId LIMIT 1;
  IF vStart IS NULL THEN
    RETURN '-1';
  END IF;
  SET vStep = vEvery * CASE LOWER(vType) WHEN 'hourly' THEN 60 WHEN 'weekly' THEN 10080 ELSE 1440 END;
  SET vLast = IFNULL(CAST(lastSubmittedTime AS DATETIME), vStart - INTERVAL 1 SECOND);
  IF vLast < vStart THEN
    SET vNext = vStart;
  ELSE
    SET vNext = vStart + INTERVAL ((FLOOR(TIMESTAMPDIFF(MINUTE, vStart, vLast) / vStep) + 1) * vStep) MINUTE;
  END IF;
  IF x = 0 THEN
    RETURN DATE_FORMAT(vNext, '%Y-%m-%d %H:%i:%s');
  END IF;
  RETURN CONCAT(DATE_FORMAT(vNext, '%Y-%m-%d %H:%i:%s'), '|',
    IF(vNext > NOW(), -1, IF(TIMESTAMPDIFF(MINUTE, vNext, NOW()) < 5, 1, 0)));
END //
DELIMITER ;

INSERT IGNORE INTO configsettings (settingKey, settingValue) VALUES ('SIMS_INSTALL_TYPE', '1');
INSERT IGNORE INTO sitedetail (SiteID, SiteName) VALUES (1, 'Main Site');
INSERT IGNORE INTO inventorytablesmaster (InventoryTableName) VALUES
  ('az_subscriptions'), ('az_resource_groups'), ('az_virtual_machines'), ('az_disks'),
  ('az_network_interfaces'), ('az_kubernetes_clusters'), ('az_k8s_node_pools'), ('az_k8s_nodes'),
  ('az_k8s_pods'), ('az_k8s_services'), ('az_k8s_storage'), ('az_container_groups'),
  ('az_container_instances'), ('az_vm_sku');

-- Web console: users and their modules, audit log, configuration SQL kept for site servers.
CREATE TABLE IF NOT EXISTS userdetails (
  UserID INT AUTO_INCREMENT PRIMARY KEY,
  UserName VARCHAR(100) UNIQUE,
  UserStatus INT DEFAULT 0,
  AllowedModules VARCHAR(255) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS usermgmt_master (
  UserID INT PRIMARY KEY,
  FullName VARCHAR(255),
  EmailAddress VARCHAR(255),
  EmployeeID VARCHAR(50),
  TimeZone VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS auditlogconfigdetails (
  AuditID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT, ModuleID INT, ProfileID INT, Description VARCHAR(255), OldValue TEXT, NewValue TEXT,
  UserID INT, IPAddress VARCHAR(64), Action INT, Name VARCHAR(255), AuditTime DATETIME
);

CREATE TABLE IF NOT EXISTS replicationqueue (
  ReplicationID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID VARCHAR(255),
  QueryString TEXT,
  CreatedTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

INSERT IGNORE INTO userdetails (UserID, UserName, UserStatus, AllowedModules) VALUES
  (1, 'admin', 0, 'Settings,Inventory'), (2, 'viewer', 0, 'Inventory'), (3, 'former', 1, 'Settings,Inventory');
INSERT IGNORE INTO usermgmt_master (UserID, FullName, EmailAddress, EmployeeID, TimeZone) VALUES
  (1, 'Administrator', 'admin@example.com', '1001', '+00:00'), (2, 'Viewer', 'viewer@example.com', '1002', '+00:00'),
  (3, 'Former User', 'former@example.com', '1003', '+00:00');

-- Jobs of the job scheduler service, copied by OnDemandJob for on-demand runs.
CREATE TABLE IF NOT EXISTS jobsmaster (
  SchedularID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  JobName VARCHAR(255),
  JobDescription VARCHAR(255),
  JobPriority INT DEFAULT 0,
  JobScheduledType INT DEFAULT 0,
  ScheduledTime DATETIME NULL,
  LastSubmittedTime DATETIME NULL,
  SchedularInfoID INT DEFAULT 0,
  IsDeletionAllowed INT DEFAULT 1,
  IsVisible INT DEFAULT 1,
  JobConfigType INT DEFAULT 0,
  userid INT,
  maxretrycount INT DEFAULT 0,
  jobretrytimeinterval INT DEFAULT 15,
  NotifyID INT DEFAULT 0,
  selectedSites VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS jobsmasterdetail (
  TaskID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  JobTypeID INT,
  SystemID INT,
  CredentialProfileID INT,
  UniqueKey VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS jobsmasterlookup (
  SlNo INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  JobParamID INT,
  JobParamValue VARCHAR(255),
  TaskID INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS discoveryrulevalues (
  SiteID INT,
  ProfileID VARCHAR(50),
  ColumnID INT,
  RuleValues VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS jobtypemaster (
  JobTypeID INT PRIMARY KEY,
  JobTypeName VARCHAR(100),
  ConsiderSelectedSystemsForJobs INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS JobNotificationProfile (
  OperationID INT,
  SiteID INT,
  NotifyID INT
);

-- Assets, edited through AssetEditOperationDao (Hibernate).
CREATE TABLE IF NOT EXISTS assetmaster (
  AssetID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT, ItemTypeID INT, SystemID INT, IsChildAsset INT, ParentAsset INT, Project INT,
  SystemName VARCHAR(255), Location INT, Department INT, SiteName INT, ExtensionNo VARCHAR(50),
  MappingKeyValueOne VARCHAR(255), MappingKeyValueTwo VARCHAR(255), UserID INT, FilterID INT DEFAULT 0,
  UserApproveStatus INT DEFAULT 0, Lastupdatedtime DATETIME NULL
);

CREATE TABLE IF NOT EXISTS assetdetails (
  AssetDetailsID INT AUTO_INCREMENT PRIMARY KEY,
  AssetID INT, ItemDetailsID INT, AssetValue TEXT
);

CREATE TABLE IF NOT EXISTS assetcontrolflowdetails (
  AssetControlFlowDetailsID INT AUTO_INCREMENT PRIMARY KEY,
  SiteID INT, AssetID INT, AssetStatus_ID INT, AssetDetailsID INT, AssetValue TEXT
);

CREATE TABLE IF NOT EXISTS assetattachmentdetails (
  AttachmentID INT AUTO_INCREMENT PRIMARY KEY,
  AttachmentName VARCHAR(255), AssetID INT, ItemDetailsID INT, AttachStatus INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS assethistory (
  AssetHistoryID INT AUTO_INCREMENT PRIMARY KEY,
  AssetID INT
);

CREATE TABLE IF NOT EXISTS assetstatus (
  AssetStatus_ID INT AUTO_INCREMENT PRIMARY KEY,
  AssetID INT
);

CREATE TABLE IF NOT EXISTS assetcontrolflowconfig_additionalparams (
  ControlFlowConfigID INT, AssetDetailsID INT, DependentFieldPopulaterQuery TEXT,
  PRIMARY KEY (ControlFlowConfigID, AssetDetailsID)
);

CREATE TABLE IF NOT EXISTS assetitemtype_configuration (
  ItemTypeID INT, ItemDetailsID INT, DependentFieldPopulaterQuery TEXT,
  PRIMARY KEY (ItemTypeID, ItemDetailsID)
);

CREATE TABLE IF NOT EXISTS misc_details (
  CategoryID INT PRIMARY KEY,
  CategoryValue VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS departmentmaster (
  DepartmentID INT PRIMARY KEY,
  DepartmentName VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS Servicedesklocationmaster (
  LocationID INT PRIMARY KEY,
  LocationName VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS genericnotificationlookup (
  GenericNotifyID INT, Type INT, ConfiguredValue INT
);

CREATE TABLE IF NOT EXISTS sdservicereqmaster (
  RequestID VARCHAR(50) PRIMARY KEY,
  ProblemID VARCHAR(50)
);
