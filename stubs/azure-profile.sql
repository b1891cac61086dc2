-- Profile input for the Azure stand-in (not part of the product): the subscription profile 9001
-- (imsprofilevalues ColumnIDs 490 client id, 491 client secret encrypted with the development key,
-- 492 tenant, 493 subscription id) and the cloud discovery profile 9002 (resource types 1 virtual
-- machines, 2 Kubernetes, 3 containers in ColumnID 495) with its cloud_config_master row: enabled,
-- unscheduled and never submitted, so the next periodic discovery runs it.
-- Load it with: mariadb ims < stubs/azure-profile.sql
DELETE FROM imsprofilevalues WHERE ProfileID IN (9001, 9002);
DELETE FROM imsprofilemaster WHERE ProfileID IN (9001, 9002);
DELETE FROM cloud_config_master WHERE resourceProfileId = 9002;
INSERT INTO imsprofilemaster (ProfileID, SiteID, TableID, ProfileName) VALUES
  (9001, 1, 53, 'Contoso subscription'), (9002, 1, 54, 'Contoso discovery');
INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES
  (1, 9001, 490, 'd2b7c4e1-9f3a-4e8b-a6c5-7e1f2d3c4b5a'),
  (1, 9001, 491, 'NndFnO3ycSTYeIXtTCJNAtckSdA8PI24CS35qaug2lRQP+3QfRGfBhWj+CEmZw=='),
  (1, 9001, 492, '8a3e1f90-5c2b-4d7a-b1e4-0f9d6c2a1b33'),
  (1, 9001, 493, '6f1c2a7e-0b1d-4c3e-9a55-2d7f00c0ffee'),
  (1, 9002, 495, '1'), (1, 9002, 495, '2'), (1, 9002, 495, '3');
INSERT INTO cloud_config_master (siteId, configName, lastCollectedTime, schedularInfoID, resourceProfileId,
  subscriptionProfileId, errorDesc, status, isEnabled, cloudType, lastSubmittedTime, jobPriority, OnDemandRequired)
VALUES (1, 'Contoso discovery', '0000-00-00 00:00:00', 0, 9002, 9001, '', 0, 1, 1, '0000-00-00 00:00:00', 0, 0);
