package sapphire.reports;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One row of a profile listing, as CloudList builds it for cloudDiscoveryListView.jsp.
 */
@Data
@AllArgsConstructor
public class DomainsVector {
	private String profileId;
	private String profileName;
	private String lastDiscoveryTime;
	private String nextScheduleTime;
	private String edit;
	private String status;
	private String siteId;
	private String siteName;
}
