/*
 * Loads one Azure subscription with three virtual machines and one row of each other az_* resource
 * through SQL, signs in as admin, and queries the controller's JSON grids, paging and Excel
 * export. Every loaded row carries the id in SUB, so cleanUp can remove the data table by table.
 * cleanUp also runs at the start of load, which clears rows left behind by a run that stopped
 * before cleaning up. The grid and find helpers turn a response into a JSON tree and pick a row by
 * the text of one field.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The inventory grids and exports of CloudDiscoveryController on az_* rows loaded by SQL.
 */
class InventoryGridTest extends ConsoleTestBase {

	/**
	 * Subscription id stored on every loaded row; cleanUp deletes by it.
	 */
	static final String SUB = "test-sub-grid";
	/**
	 * Every table listed here needs a subscriptionId column, because cleanUp deletes from each of
	 * them by that column.
	 */
	static final String[] TABLES = { "az_subscriptions", "az_virtual_machines", "az_network_interfaces", "az_disks", "az_container_groups",
			"az_container_instances", "az_kubernetes_clusters", "az_k8s_node_pools", "az_k8s_nodes", "az_k8s_pods", "az_k8s_services", "az_k8s_storage" };

	@BeforeEach
	void load() throws Exception {
		cleanUp();
		jdbc.update("INSERT INTO az_subscriptions (subscriptionId, tenantId, displayName, state) VALUES (?, 't', 'Grid Sub', 'Enabled')", SUB);
		for (int i = 1; i <= 3; i++) {
			// Machine i points to nic-id-i and disk-id-i. Only the first NIC and disk are
			// inserted, which is all the summary grids below ask for.
			jdbc.update("INSERT INTO az_virtual_machines (name, resourceGroup, subscriptionId, location, vmSize, osType, provisioningState, networkIfId, diskId) VALUES (?, 'rg', ?, 'eastus', 'B1s', 'Linux', 'Succeeded', ?, ?)",
					"vm" + i, SUB, "nic-id-" + i, "disk-id-" + i);
		}
		jdbc.update("INSERT INTO az_network_interfaces (name, resourceGroup, subscriptionId, id, location, privateIp, publicIp) VALUES ('nic1', 'rg', ?, 'nic-id-1', 'eastus', '10.0.0.4', '20.0.0.1')", SUB);
		jdbc.update("INSERT INTO az_disks (name, resourceGroup, subscriptionId, id, location, diskSizeGB, diskState) VALUES ('disk1', 'rg', ?, 'disk-id-1', 'eastus', 64, 'Attached')", SUB);
		jdbc.update("INSERT INTO az_container_groups (name, resourceGroup, subscriptionId, location, osType) VALUES ('grid-cg', 'rg', ?, 'eastus', 'Linux')", SUB);
		// The container instance belongs to the group grid-cg by name; the container group grid is
		// queried by that name.
		jdbc.update("INSERT INTO az_container_instances (name, resourceGroup, subscriptionId, containerGroup, image, cpus, memoryGB) VALUES ('web', 'rg', ?, 'grid-cg', 'nginx', 1, 1.5)", SUB);
		// The node pool, node, pod, service and storage rows below refer to this cluster through
		// k8sClusterName grid-aks.
		jdbc.update("INSERT INTO az_kubernetes_clusters (name, resourceGroup, subscriptionId, location, k8sVersion, nodePools) VALUES ('grid-aks', 'rg', ?, 'eastus', '1.29', 1)", SUB);
		jdbc.update("INSERT INTO az_k8s_node_pools (name, resourceGroup, subscriptionId, k8sClusterName, nodeSize) VALUES ('pool1', 'rg', ?, 'grid-aks', 'DS2')", SUB);
		jdbc.update("INSERT INTO az_k8s_nodes (name, nodePoolName, resourceGroup, subscriptionId, k8sClusterName, status) VALUES ('node1', 'pool1', 'rg', ?, 'grid-aks', 'Ready')", SUB);
		jdbc.update("INSERT INTO az_k8s_pods (name, nodeName, resourceGroup, subscriptionId, k8sClusterName, namespace, restartCount) VALUES ('pod1', 'node1', 'rg', ?, 'grid-aks', 'default', 2)", SUB);
		jdbc.update("INSERT INTO az_k8s_services (name, resourceGroup, subscriptionId, k8sClusterName, namespace, type) VALUES ('svc1', 'rg', ?, 'grid-aks', 'default', 'ClusterIP')", SUB);
		jdbc.update("INSERT INTO az_k8s_storage (name, resourceGroup, subscriptionId, k8sClusterName, provisioner) VALUES ('sc1', 'rg', ?, 'grid-aks', 'disk.csi')", SUB);
		signIn("admin");
	}

	@AfterEach
	void cleanUp() {
		for (String table : TABLES) {
			// A table name cannot be bound as a parameter, so each one is joined into the SQL,
			// while the subscription id is bound.
			jdbc.update("DELETE FROM " + table + " WHERE subscriptionId=?", SUB);
		}
	}

	JsonNode grid(String path) throws Exception {
		HttpResponse<String> response = get(path);
		// The path is passed as the failure message, so it names the grid that failed.
		assertEquals(200, response.statusCode(), path);
		return new ObjectMapper().readTree(response.body());
	}

	static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	JsonNode find(JsonNode rows, String key, String value) {
		for (JsonNode row : rows) {
			// path() returns a missing node rather than null for an absent key, and asText() on
			// that node gives an empty string, so rows without the key are skipped.
			if (value.equals(row.path(key).asText())) {
				return row;
			}
		}
		// When no row matches, the test fails with the whole row array in the message.
		throw new AssertionError(value + " not in " + rows);
	}

	@Test
	void everyGridReturnsItsRows() throws Exception {
		assertEquals("5", find(grid("getCloudGridData?rows=100").get("rows"), "subscriptionid", SUB).get("subscriptionCount").asText());
		// The per-type grid counts three virtual machines and one Kubernetes cluster for the
		// subscription.
		JsonNode types = grid("getAzureResourceSubscrptionGrid?subscriptionId=" + SUB).get("rows");
		assertEquals("3", find(types, "resourceType", "Virtual Machines").get("resourceGroupCount").asText());
		assertEquals("1", find(types, "resourceType", "Kubernetes Cluster").get("resourceGroupCount").asText());
		assertEquals("Grid Sub", find(grid("getAzureResourceGroupDetailsListView?type=" + enc("Virtual Machines") + "&subscriptionId=" + SUB).get("rows"), "virtualMachine", "vm2").get("subscriptionName").asText());
		// Type names that contain spaces are URL-encoded with enc before they go into the query
		// string.
		assertEquals("Linux", grid("getAzureResourceGroupDetailsListView?type=" + enc("Container Groups") + "&subscriptionId=" + SUB).get("rows").get(0).get("ostype").asText());
		assertEquals("grid-aks", grid("getAzureResourceGroupDetailsListView?type=" + enc("Kubernetes Cluster") + "&subscriptionId=" + SUB).get("rows").get(0).get("hostName").asText());
		// Summary grids pick the resource by id: the NIC through networkId and the disk through
		// diskId.
		assertEquals("20.0.0.1", grid("getAzureSummaryGrid?tabSelected=" + enc("Network Interface") + "&networkId=nic-id-1&subscriptionId=" + SUB).get("rows").get(0).get("publicIp").asText());
		assertEquals("64", grid("getAzureSummaryGrid?tabSelected=Disk&diskId=disk-id-1&subscriptionId=" + SUB).get("rows").get(0).get("diskSizeGB").asText());
		assertEquals("nginx", grid("getAzureContainerGroupGrid?name=grid-cg").get("rows").get(0).get("image").asText());
		String cluster = "&name=grid-aks&subscriptionId=" + SUB;
		assertEquals("svc1", grid("getAzureKubernetessCluster?tabType=services" + cluster).get("rows").get(0).get("name").asText());
		assertEquals("disk.csi", grid("getAzureKubernetessCluster?tabType=storage" + cluster).get("rows").get(0).get("provisioner").asText());
		assertEquals("DS2", grid("getAzureKubernetessCluster?tabType=nodePools" + cluster).get("rows").get(0).get("nodeSize").asText());
		assertEquals("Ready", grid("getAzureKubernetessCluster?tabType=nods" + cluster).get("rows").get(0).get("status").asText());
		assertEquals("2", grid("getAzureKubernetessCluster?tabType=pods" + cluster).get("rows").get(0).get("restartCount").asText());
	}

	@Test
	void gridsArePagedAndExportsHoldAllRows() throws Exception {
		String vms = "getAzureResourceGroupDetailsListView?type=" + enc("Virtual Machines") + "&subscriptionId=" + SUB;
		// rows sets the page size and page counts from 1. With three machines and two per page,
		// page 2 starts with vm3 while page 1 is full.
		JsonNode page2 = grid(vms + "&rows=2&page=2");
		assertEquals(1, page2.get("total").asInt());
		assertEquals("vm3", page2.get("rows").get(0).get("virtualMachine").asText());
		assertEquals(2, grid(vms + "&rows=2&page=1").get("rows").size());

		// IsExcel=1 turns the same grid URL into an xlsx download. The body is read as bytes
		// because it is binary.
		HttpResponse<byte[]> export = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + vms + "&IsExcel=1&rows=1")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		// The download is named after the sheet, Virtual Machine, in the Content-disposition
		// header.
		assertTrue(export.headers().firstValue("Content-disposition").get().contains("Virtual Machine.xlsx"));
		try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(export.body()))) {
			Sheet sheet = wb.getSheet("Virtual Machine");
			// Row 0 holds the header and data start at row 1; column 2 holds the subscription
			// name.
			assertEquals("Virtual Machine", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("vm1", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Grid Sub", sheet.getRow(1).getCell(2).getStringCellValue());
		}
	}

	@Test
	void pagesShowTheirModelAndTheChangeLogPeriod() throws Exception {
		// The page must embed the grid URL with the subscription id written in exactly as shown.
		assertTrue(get("resourceSubscriptionListView?subscriptionid=" + SUB).body().contains("getAzureResourceSubscrptionGrid?subscriptionId=' + q('" + SUB + "')"));
		assertTrue(get("getAzureKubernetesClusterSummary?name=grid-aks&subscriptionId=" + SUB).body().contains("tabType=pods"));
		// The change log period is passed as FROM and ToTime, and the page must echo both values
		// back into its inputs.
		String log = get("changeLogAzureSubscription?subscriptionid=" + SUB + "&FROM=" + enc("2026-01-01 10:00") + "&ToTime=" + enc("2026-01-02 10:00")).body();
		assertTrue(log.contains("value=\"2026-01-01 10:00\"") && log.contains("value=\"2026-01-02 10:00\""), log);
	}
}
