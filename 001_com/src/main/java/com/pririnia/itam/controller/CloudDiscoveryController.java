/*
 * Serves the cloud discovery screens: page views for subscriptions, resource types, virtual
 * machines, container groups, Kubernetes clusters and a subscription change log, plus JSON grid
 * endpoints behind them. Each handler reads tenant, user and language from the HTTP session and
 * flattens the request parameters with getParamsMap. It then resolves a site ID: a default site
 * when none is sent, an expanded site list for "all", and quote characters removed. Page handlers
 * fill the Spring Model and return a view name; grid handlers pass the enriched params map to
 * CloudDiscoveryService and return its map as JSON. When an IsExcel parameter is present, some
 * grid handlers stream an .xlsx workbook instead and return null.
 */
package com.pririnia.itam.controller;

import com.pririnia.itam.dao.ChangeLogUtil;
import com.pririnia.itam.model.ChangeLogsList;
import com.pririnia.itam.service.CloudDiscoveryService;
import com.pririnia.itam.util.JsonDateFotmatConverter;
import com.pririnia.tkd.service.ExportExcel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;

/**
 * Spring MVC controller whose only fields are injected collaborators and constants, so per-request
 * data travels in local params maps, session attributes and the Model rather than in instance
 * state.
 */
@Controller
public class CloudDiscoveryController {

    /**
     * Used for the module access check, site lookups and validation, the site selector content and
     * the current database time; the static Sapphire members supply the language map, the
     * pagination list and the isServer flag.
     */
    @Autowired
    private Sapphire       sapphire;

    /**
     * Returns the grid maps; the second argument is 1 for every on-screen grid request here, and 2
     * for some Excel exports.
     */
    @Autowired
    private CloudDiscoveryService cloudDiscoveryService;

    /**
     * Converts the change-log window bounds into the user's time zone before they reach the model.
     */
    @Autowired
    private ChangeLogUtil  changeLogUtil;

    /**
     * Passed unchanged as an argument to every getMultiSiteSelectList call in this controller, so
     * all site selectors built here receive the same value.
     */
    private static final String ON_CHANGE_FUNCTION = "changeSite()";
    /**
     * Passed to Sapphire.getPaginationSelectedList; the result is always stored in the model under
     * the lower-case key "removejerk".
     */
    private static final String REMOVE_JERK        = "removeJerk()";
    /**
     * All handlers log caught exceptions through this logger, which is looked up by the name
     * "itom.log" rather than by class.
     */
    private static final Log    logger             = LogFactory.getLog("itom.log");
    private static final String CLASS_NAME         = "com.pririnia.itam.controller.CloudDiscoveryController";

    /**
     * Module list page: after the access check it delegates site resolution and model filling to
     * setModelData and returns the "cloudDiscoveryListView" view; any exception is logged and null
     * is returned.
     */
    @GetMapping("getCloudDiscoveryListView")
    public String cloudDiscoveryProfileListView(HttpServletRequest request, Model model, HttpSession session) {

        try {

            // The flattened map is handed to setModelData, which reads only its "siteID" entry.
            Map<String, String> params = getParamsMap(request);

            String        tenantName   = (String) session.getAttribute("TELANTNAME");
            // The I18n is found by using the session's "LANGUAGE_UNICODE" attribute as the key
            // into Sapphire.LANGUAGE_MAP; setModelData uses it only for the site caption when
            // Sapphire.isServer is true.
            I18n               i18n    = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));

            // Access is checked for the "Settings" module with the session "login" and tenant; a
            // result of 0 forwards to the login page before any model data is built, and any other
            // value lets the request continue.
            if (sapphire.checkModuleAccess((String) session.getAttribute("login"), "Settings", tenantName) == 0) {
                return "forward:login_page.htm";
            }

            setModelData(model, session, i18n, request, params);
            return "cloudDiscoveryListView";

        } catch (Exception exception) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (cloudDiscoveryProfileListView method)" + exception.getMessage(), exception);
            return null;
        }

    }



    /**
     * Profile editor page: it uses the same access gate as the list view and always returns the
     * "addCloudDiscovery" view unless an exception occurs.
     */
    @GetMapping("addCloudDiscoveryProfile")
    public String addCloudDiscoveryProfile(HttpServletRequest request, Model model, HttpSession session) {

        try {

            Map<String, String> params = getParamsMap(request);

            String        tenantName   = (String) session.getAttribute("TELANTNAME");
            I18n                 i18n   = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));

            if (sapphire.checkModuleAccess((String) session.getAttribute("login"), "Settings", tenantName) == 0) {
                return "forward:login_page.htm";
            }

            // The "type" parameter is required: when it is absent, params.get returns null and the
            // call throws, which the catch turns into a logged error and a null return. Only
            // "add", in any letter case, fills the model; any other type returns the view with no
            // model attributes.
            if (params.get("type").equalsIgnoreCase("add")) {
                setModelData(model, session, i18n, request, params);
                // The add path fixes profileId at "0"; no other path in this method sets it.
                model.addAttribute("profileId", "0");
            }

            return "addCloudDiscovery";
        } catch (Exception exception) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (cloudDiscoveryProfileListView method)" + exception.getMessage(), exception);
            return null;
        }

    }

    /**
     * Summary page: no access check is made, and setBasicAttributes receives the fixed site ID
     * "1", an empty tab name and type "1", whatever the request parameters are.
     */
    @GetMapping("getCloudSummaryDeatils")
    public String getCloudSummaryDetailsListView(HttpServletRequest request, Model model, HttpSession session) {

        try {

            String        tenantName   = (String) session.getAttribute("TELANTNAME");

            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            // The flattened map is not kept, so request parameters do not influence this view.
            getParamsMap(request);
            setBasicAttributes(model, "1", session, "", i18n, request, "1", tenantName);
            return "cloud";

        } catch (Exception exception) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (cloudDiscoveryProfileListView method)" + exception.getMessage(), exception);
            return null;
        }



    }

    /**
     * Adds the five attributes shared by the simpler views: siteID, tabSelected, the site selector
     * built for the given siteID, the pagination list and the isServer flag as "yes" or "no". The
     * site ID is stored exactly as passed, without the quote stripping or validation done
     * elsewhere.
     */
    private void setBasicAttributes(Model model, String siteID, HttpSession session, String tabSelected, I18n i18n, HttpServletRequest request, String type, String tenantName) {

        getParamsMap(request);
        // The selector is built for the logged-in user from the "LOGGEDUSERID" session attribute,
        // not from the "login" attribute used by the access check.
        String        loggedInUserID        = (String) session.getAttribute("LOGGEDUSERID");
        model.addAttribute("siteID", siteID);
        model.addAttribute("tabSelected", tabSelected);
        model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false,request));
        model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
        model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");

    }

    /**
     * Resolves the site ID and adds siteID, siteSelectBox, removejerk and, on a server install,
     * siteCaption and siteName to the model. Resolution order: a non-empty "siteID" parameter
     * equal to "All" in any case becomes the user's full site list; any other non-empty value is
     * kept; a null or empty value is replaced by the session's default site. Quote characters are
     * then removed and validateSiteId has the final say.
     */
    public void setModelData(Model model, HttpSession session, I18n i18n, HttpServletRequest request, Map<String, String> params) {
        String tenantName = (String) session.getAttribute("TELANTNAME");
        String                            siteID = params.get("siteID");
        // Null and the empty string are treated alike here, so "?siteID=" falls back to the
        // session default; the per-handler code further down treats an empty value as a real site
        // ID instead.
        if ( (siteID != null) && !siteID.equals("") ) {
            if ( siteID.equalsIgnoreCase("All") ) {
                siteID = sapphire.getAllSitesList((String) session.getAttribute("LOGGEDUSERID"), false,tenantName);
            }
        } else {
            // The default comes from getDefaultSelectedSiteFromSession, unlike the other handlers,
            // which use getDefaultSelectedSite with the tenant name.
            siteID = sapphire.getDefaultSelectedSiteFromSession((String) session.getAttribute("LOGGEDUSERID"), session, false);
        }

        // Strip quote characters from the site ID
        siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
        // validateSiteId receives the model and session as well as the cleaned ID, and its return
        // value replaces siteID, so the selector and the "siteID" attribute below both use the
        // validated value. Example: a parameter of "'7'" is cleaned to "7" before validation.
        siteID = sapphire.validateSiteId(model, session, siteID);
        if ( Sapphire.isServer ) {
            // The caption text is passed through i18n.tr, so a null I18n (an unknown language key)
            // makes this line throw on a server install only.
            model.addAttribute("siteCaption", i18n.tr(sapphire.getSiteCaption(tenantName))); model.addAttribute("siteName", sapphire.getSiteName(siteID,tenantName));
        }
        model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList((String) session.getAttribute("LOGGEDUSERID"), siteID, ON_CHANGE_FUNCTION, "sites", false,request));
        model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
        model.addAttribute("siteID", siteID);
    }

    /**
     * Turns the servlet's multi-valued parameter map into one string per name: a single value is
     * kept as is, and repeated values are joined with commas. Example: "?siteID=1&siteID=2" gives
     * "siteID" -> "1,2". Names keep their exact case, so "subscriptionid" and "subscriptionId" are
     * different keys. Callers then put their own entries into the returned map, overwriting any
     * request value with the same name.
     */
    private Map<String, String> getParamsMap(HttpServletRequest request) {
        Map<String, String>                                          params = new LinkedHashMap<>();
        for ( Map.Entry<String, String[]> entry : request.getParameterMap().entrySet() ) {
            String temp = "";
            for ( String s : entry.getValue() ) {
                // The empty check is on the accumulated text, not on a counter, so empty values at
                // the front are absorbed. Example: values ["", "a"] give "a", while ["a", "", "b"]
                // give "a,,b". A name with no values maps to "".
                if ( temp.isEmpty() )
                    temp = s;
                else
                    temp = temp + "," + s;
            }
            params.put(entry.getKey(), temp);
        }
        return params;
    }

    /**
     * Subscription list page. The steps that repeat across the view handlers below: read tenant,
     * user id and login from the session; add them to the params map; resolve siteID; then fill
     * the model with a one-entry sub-navigation map, the selected tab, the site selector, the
     * pagination list and isServer. Exceptions are logged and the view name is still returned, so
     * the page may render with whatever attributes were set before the failure.
     */
    @GetMapping("getSubscriptionListView")
    public String getCloudData(Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            // Only a missing parameter triggers the default site here; an empty "siteID=" is kept
            // as the empty string. A null default from getDefaultSelectedSite would make the quote
            // check below throw, which ends in the catch.
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            // The "all" test runs after quote removal and ignores case, so "'ALL'" also expands to
            // the user's full site list.
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            // The key is the translated label shown to the user and the value is the fixed
            // identifier; LinkedHashMap keeps insertion order, so tabs appear in the order they
            // are put.
            subNavigationBar.put(i18n.tr("Subscription List"), "Subscription List");
            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            // tabSelected holds the untranslated identifier, which matches the map's value, not
            // its key.
            model.addAttribute("tabSelected", "Subscription List");
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (getCloudData method)" + e.getMessage(), e);
        }

        return "AzureSubscriptionlistview";
    }



    /**
     * Resource-type page for one subscription. It follows the same steps as getCloudData, but the
     * translated "Resource Type" label maps to the identifier "Resource Group Subscription View".
     */
    @GetMapping("resourceSubscriptionListView")
    public String getResourceSubscriptionList(Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            subNavigationBar.put(i18n.tr("Resource Type"), "Resource Group Subscription View");
            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            model.addAttribute("tabSelected", "Resource Type");
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
            // The subscription is read from the all-lowercase "subscriptionid" parameter; a
            // request that sends "subscriptionId" leaves this attribute null.
            model.addAttribute("subscriptionId", params.get("subscriptionid"));
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (getResourceSubscriptionList method)" + e.getMessage(), e);
        }

        return "AzureResourceGroupSubscription";
    }

    /**
     * Virtual machine summary page. Its tab label is not translated, and three identifiers are
     * passed through from camel-case parameters for the view to use.
     */
    @GetMapping("azureSummaryview")
    public String getAzureSummaryTab (Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            subNavigationBar.put("Virtual Machine Summary", "Virtual Machines Summary");
            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            model.addAttribute("tabSelected", "Virtual Machine Summary");
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
            // Keys are case-sensitive: "subscriptionId", "networkId" and "diskId" must match the
            // request exactly or the attribute is null.
            model.addAttribute("subscriptionId", params.get("subscriptionId"));
            model.addAttribute("networkId", params.get("networkId"));
            model.addAttribute("diskId", params.get("diskId"));
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (getAzureSummaryTab method)" + e.getMessage(), e);
        }

        return "AzureSummary";

    }



    /**
     * Container group summary page. It follows the shared view steps, with an untranslated tab
     * label, and passes the "name" and "subscriptionId" parameters straight to the view.
     */
    @GetMapping("AzureSummaryContainer")
    public String AzureSummaryContainer (Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            subNavigationBar.put("Container Groups Summary", "Container Groups Summary");
            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            model.addAttribute("tabSelected", "Container Groups Summary");
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
            model.addAttribute("name", params.get("name"));
            model.addAttribute("subscriptionId", params.get("subscriptionId"));
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (AzureSummaryContainer method)" + e.getMessage(), e);
        }

        return "AzureSummaryContainer";

    }


    /**
     * Kubernetes cluster summary page. It follows the same steps as the container summary and uses
     * the same "name" and camel-case "subscriptionId" parameters.
     */
    @GetMapping("getAzureKubernetesClusterSummary")
    public String getAzureKubernetesClusterSummary (Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            subNavigationBar.put("Kubernetes Cluster Summary", "Kubernetes Cluster Summary");
            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            model.addAttribute("tabSelected", "Kubernetes Cluster Summary");
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
            model.addAttribute("name", params.get("name"));
            model.addAttribute("subscriptionId", params.get("subscriptionId"));
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (getAzureKubernetesClusterSummary method)" + e.getMessage(), e);
        }

        return "AzureKubernetesClusterSummary";

    }


    /**
     * Subscription change-log page. Besides the shared view steps, it builds a ChangeLogsList
     * holding the time window, and adds the current database time so the view can show both.
     */
    @GetMapping("changeLogAzureSubscription")
    public String getChangeLogAzureSubscriptionList(Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);

            // Display name and resource type start empty, so the view's filters open with no value
            // selected.
            String displayName = "";
            String resourceType = "";
            ChangeLogsList changelogList = new ChangeLogsList();
            // Default bounds are formatted to minute precision in the JVM's default time zone,
            // then handed to getUserTimeZoneDate with the user's database time zone for
            // conversion.
            DateFormat                    df1          = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String mySqlTimezone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            long TimeInLong = c.getTimeInMillis();
            // 3 * 60 * 60 * 1000 = 10,800,000 ms, which fits in int arithmetic before widening. c
            // keeps the current time and c1 is three hours earlier, so with the clock at 14:30 the
            // default window runs from 11:30 to 14:30 before conversion.
            TimeInLong = TimeInLong - 3 * 60 * 60 * 1000;
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(TimeInLong);

            changelogList.setDisplayName(displayName);
            changelogList.setResourceType(resourceType);

            // Validation happens after params already holds the unvalidated site ID; only the
            // model's "siteID" and the selector use the validated value.
            siteID = sapphire.validateSiteId(model, session, siteID);

            // An explicit "FROM" parameter replaces the three-hour default start; the upper-case
            // name is read from the request directly, not from the flattened params map.
            if (request.getParameter("FROM") != null) {
                changelogList.setFrom(changeLogUtil.getUserTimeZoneDate(mySqlTimezone, request.getParameter("FROM"), tenantName));
            } else {
                changelogList.setFrom(changeLogUtil.getUserTimeZoneDate(mySqlTimezone, df1.format(c1.getTime()), tenantName));
            }

            // Likewise "ToTime" replaces the default end, which is the current time held in c.
            if ( request.getParameter("ToTime") != null ) {
                changelogList.setToTime(changeLogUtil.getUserTimeZoneDate(mySqlTimezone, request.getParameter("ToTime"), tenantName));
            } else {
                changelogList.setToTime(changeLogUtil.getUserTimeZoneDate(mySqlTimezone, df1.format(c.getTime()), tenantName));
            }
            model.addAttribute("changelogList", changelogList);
            // curr_time is fetched from the database for the user's time zone, not derived from c,
            // so it can differ from the default end bound.
            model.addAttribute("curr_time", sapphire.getCurrentDBTime(mySqlTimezone, tenantName));
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            subNavigationBar.put("Azure Cloud Subscription Change Log", "Azure Cloud Subscription Change Log");
            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            model.addAttribute("tabSelected", "Azure Cloud Subscription Change Log");
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
            model.addAttribute("name", params.get("name"));
            model.addAttribute("subscriptionid", params.get("subscriptionid"));
            // The model's "type" comes from the lowercase "from" parameter, which is a different
            // key from the "FROM" used for the window start.
            model.addAttribute("type", params.get("from"));
            model.addAttribute("resourceType", params.get("resourceType"));
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (getChangeLogAzureSubscriptionList method)" + e.getMessage(), e);
        }

        return "AzuresubscriptionChangeLog";
    }


    /**
     * Resource list page for one subscription; the required "type" parameter chooses the single
     * sub-navigation tab. A missing type throws on the first comparison, and after the catch the
     * view name is still returned.
     */
    @GetMapping("resourceGroupSubscrptionDetailListView")
    public String getResourceGroupSubscriptionList(Model model, HttpServletRequest request, HttpSession session) {

        try {
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            String   tenantName   = (String) session.getAttribute("TELANTNAME");
            String   loggedInUserID = (String) session.getAttribute("LOGGEDUSERID");
            String   userName = (String) session.getAttribute("login");
            Map<String, String> params = getParamsMap(request);
            params.put("userID", loggedInUserID);
            params.put("tenantName", tenantName);
            params.put("userName", userName);
            String siteID  = params.get("siteID") == null ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            Map<String, String> subNavigationBar = new LinkedHashMap<>();
            // The checks ignore case, and anything other than the first two labels, including
            // unknown values, gets the "Container Groups" tab. Example: type "virtual machines"
            // gives the tab "Virtual Machines", while tabSelected keeps the raw "virtual
            // machines".
            if (params.get("type").equalsIgnoreCase("Virtual Machines")) {
                subNavigationBar.put(i18n.tr("Virtual Machines"), "Virtual Machines");
                model.addAttribute("type", params.get("type"));

            } else if (params.get("type").equalsIgnoreCase("Kubernetes Cluster")) {
                subNavigationBar.put(i18n.tr("Kubernetes Cluster"), "Kubernetes Cluster");
                model.addAttribute("type", params.get("type"));

            } else {
                subNavigationBar.put(i18n.tr("Container Groups"), "Container Groups");
                model.addAttribute("type", params.get("type"));
            }

            model.addAttribute("subTabNavigationBar", subNavigationBar);
            model.addAttribute("siteID", siteID);
            // tabSelected is the raw request value, so it matches the navigation identifier only
            // when the caller sends the exact label spelling.
            model.addAttribute("tabSelected", params.get("type"));
            model.addAttribute("siteSelectBox", sapphire.getMultiSiteSelectList(loggedInUserID, siteID, ON_CHANGE_FUNCTION, "sites", false, request));
            model.addAttribute("removejerk", Sapphire.getPaginationSelectedList(session, REMOVE_JERK));
            model.addAttribute("isServer", Sapphire.isServer ? "yes" : "no");
            model.addAttribute("subscriptionId", params.get("subscriptionid"));
        } catch (Exception e) {
            logger.error("Exception occurred at com.pririnia.itam.controller.CloudDiscoveryController  (getResourceGroupSubscriptionList method)" + e.getMessage(), e);
        }

        return "AzureCloudResourcesListview";
    }


    /**
     * JSON grid for the subscription list. Mode 1 feeds the on-screen grid. When "IsExcel" is
     * present with any value, mode 2 rows are written as an .xlsx attachment and null is returned,
     * because the body has already been written. Any exception is logged and null is returned.
     */
    @GetMapping("getCloudGridData")
    @ResponseBody
    public Map<String, Object> getCloudGridData(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        Map<String, Object> gridMap = new LinkedHashMap<>();

        try {
            String tenantName = (String) session.getAttribute("TELANTNAME");
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            Map<String, String> params = getParamsMap(request);
            params.put("tenantName", tenantName);
            String                 loggedInUserID         = (String) session.getAttribute("LOGGEDUSERID");
            // Site resolution matches the view handlers: a missing parameter gets the default
            // site, "all" expands, and quotes are removed. userID is added after siteID so the
            // service sees both.
            String siteID = (params.get("siteID") == null) ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            // Strip quote characters from the site ID
            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            params.put("userID", loggedInUserID);

            // This mode 1 query runs even for an export, and its result is replaced by the mode 2
            // query below.
            gridMap = cloudDiscoveryService.getCloudGridData(params, 1);
            if (params.get("IsExcel") == null) {
                return gridMap;
            }

            ExportExcel excel = new ExportExcel();

            // Header texts and columnNames are parallel arrays: the header at index i titles the
            // column filled from row key columnNames[i]. Example: the "Resource Count" column
            // reads each row's "subscriptionCount".
            String[]                                 header  = { i18n.tr("Subscription Name"), i18n.tr("Subscription ID"), i18n.tr("Resource Count") };
            String[]                            columnNames  = { "name", "subscriptionid", "subscriptionCount" };
            gridMap  = cloudDiscoveryService.getCloudGridData(params, 2);
            JsonConfig jsonConfig  = new JsonConfig();
            JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
            // Registering the converter for java.util.Date makes JSONArray.fromObject format any
            // Date values in the rows through JsonDateFotmatConverter before they reach the
            // workbook.
            jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
            // The rows are taken from the "rows" entry of the mode 2 map; the sheet is named with
            // the translated "Subscription List" label.
            Workbook wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows"), jsonConfig), i18n.tr("Subscription List"), columnNames);
            // The download file name is the translated label plus ".xlsx", so it varies with the
            // user's language.
            response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Subscription List") + ".xlsx");
            // try-with-resources closes the servlet output stream after the workbook is written
            // and flushed.
            try (ServletOutputStream out = response.getOutputStream()) {
                wb.write(out); out.flush();
            }

            return null;
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.controller.CloudDiscoveryController  (getCloudGridData method)" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * JSON grid of resource types per subscription. It uses the same flow as getCloudGridData but
     * calls getCloudGridDataResourceGroup, mode 1 for the grid and mode 2 for the export.
     */
    @GetMapping("getAzureResourceSubscrptionGrid")
    @ResponseBody
    public Map<String, Object> getResourceGroupGridData(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        Map<String, Object> gridMap = new LinkedHashMap<>();

        try {
            String tenantName = (String) session.getAttribute("TELANTNAME");
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            Map<String, String> params = getParamsMap(request);
            params.put("tenantName", tenantName);
            String                 loggedInUserID         = (String) session.getAttribute("LOGGEDUSERID");
            String siteID = (params.get("siteID") == null) ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            // Strip quote characters from the site ID
            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            params.put("userID", loggedInUserID);

            gridMap = cloudDiscoveryService.getCloudGridDataResourceGroup(params, 1);
            if (params.get("IsExcel") == null) {
                return gridMap;
            }

            ExportExcel excel = new ExportExcel();

            // Four parallel columns. Example: "Resource Count" reads "resourceGroupCount", and the
            // subscription columns read "name" and "subscriptionid".
            String[]                                 header  = { i18n.tr("Resource Type"), i18n.tr("Resource Count"), i18n.tr("Subscription Name"), i18n.tr("Subscription ID") };
            String[]                            columnNames  = { "resourceType", "resourceGroupCount", "name", "subscriptionid" };
            gridMap  = cloudDiscoveryService.getCloudGridDataResourceGroup(params, 2);
            JsonConfig jsonConfig  = new JsonConfig();
            JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
            jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
            Workbook wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows"), jsonConfig), i18n.tr("Resource Type"), columnNames);
            response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Resource Type") + ".xlsx");
            try (ServletOutputStream out = response.getOutputStream()) {
                wb.write(out); out.flush();
            }

            return null;
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.controller.CloudDiscoveryController  (getResourceGroupGridData method)" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * JSON grid of resources of one type. It adds the user's database time zone to params and
     * dispatches on the required "type" parameter; a missing type throws and the handler returns
     * null.
     */
    @GetMapping("getAzureResourceGroupDetailsListView")
    @ResponseBody
    public Map<String, Object> getAzureResourceListview(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        Map<String, Object> gridMap = new LinkedHashMap<>();

        try {
            String tenantName = (String) session.getAttribute("TELANTNAME");
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            Map<String, String> params = getParamsMap(request);
            params.put("tenantName", tenantName);
            String                 loggedInUserID         = (String) session.getAttribute("LOGGEDUSERID");
            String siteID = (params.get("siteID") == null) ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            // Strip quote characters from the site ID
            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            params.put("userID", loggedInUserID);
            params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));
            // Case-insensitive dispatch: "Virtual Machines" and "Container Groups" have their own
            // queries, and every other value, including "Kubernetes Cluster", goes to the
            // Kubernetes query.
            if (params.get("type").equalsIgnoreCase("Virtual Machines")) {
                gridMap = cloudDiscoveryService.getCloudGridVirtualMachinelistview(params, 1);
            } else if (params.get("type").equalsIgnoreCase("Container Groups")) {
                gridMap = cloudDiscoveryService.getCloudGridContainersListView(params, 1);
            } else {
                gridMap = cloudDiscoveryService.getCloudDiscoveryKubernetesCluster(params, 1);
            }

            if (params.get("IsExcel") == null) {
                return gridMap;
            }

            ExportExcel excel = new ExportExcel();

            // All three start as null and each export branch assigns header, columnNames and wb
            // before the shared write below.
            String[]                            header   = null;
            String[]                     columnNames     = null;
            Workbook wb = null;
            JsonConfig jsonConfig  = new JsonConfig();
            JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
            jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
            // The export repeats the same type dispatch and queries with mode 1, the same mode as
            // the on-screen grid.
            if (params.get("type").equalsIgnoreCase("Virtual Machines")) {
                gridMap = cloudDiscoveryService.getCloudGridVirtualMachinelistview(params, 1);
                header  = new String[] { i18n.tr("Virtual Machine"), i18n.tr("Resource Group"), i18n.tr("Subscription Name"), i18n.tr("Subscription ID"), i18n.tr("VM Size"), i18n.tr("OS Type") };
                // Example mapping: the "OS Type" header reads each row's lowercase "ostype" key,
                // while "Subscription ID" reads camel-case "subscriptionId".
                columnNames  = new String[] { "virtualMachine", "resourceGroup", "subscriptionName", "subscriptionId", "vmSize", "ostype" };

                wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows"), jsonConfig), i18n.tr("Virtual Machine"), columnNames);
                response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Virtual Machine") + ".xlsx");
            } else if (params.get("type").equalsIgnoreCase("Container Groups")) {
                gridMap = cloudDiscoveryService.getCloudGridContainersListView(params, 1);
                header  = new String[] { i18n.tr("Name"), i18n.tr("Resource Group"), i18n.tr("Subscription Name"), i18n.tr("Subscription ID"), i18n.tr("OS Type") };
                columnNames  = new String[] { "name", "resourceGroup", "subscriptionName", "subscriptionId", "ostype" };

                wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows"), jsonConfig), i18n.tr("Container Groups"), columnNames);
                response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Container Groups") + ".xlsx");
            } else {
                gridMap = cloudDiscoveryService.getCloudDiscoveryKubernetesCluster(params, 1);
                header  = new String[] { i18n.tr("Name"), i18n.tr("Resource Group"), i18n.tr("Subscription Name"), i18n.tr("Subscription ID"), i18n.tr("Version"), i18n.tr("Node Pools") };
                // The Kubernetes "Name" column reads "hostName", and "Node Pools" reads
                // "nodePools".
                columnNames  = new String[] { "hostName", "resourceGroup", "subscriptionName", "subscriptionId", "k8sVersion", "nodePools" };

                wb = excel.prepareWorkbook(header, JSONArray.fromObject(gridMap.get("rows"), jsonConfig), i18n.tr("Kubernetes Cluster"), columnNames);
                response.setHeader("Content-disposition", "attachment; filename=" + i18n.tr("Kubernetes Cluster") + ".xlsx");
            }
            // The workbook chosen by the branch above is written and the stream is closed by
            // try-with-resources.
            try (ServletOutputStream out = response.getOutputStream()) {
                wb.write(out); out.flush();
            }

            return null;
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.controller.CloudDiscoveryController  (getAzureResourceListview method)" + e.getMessage(), e);
            return null;
        }
    }



    /**
     * JSON summary grid for virtual machines. It adds the user's time zone to params and returns
     * the mode 1 service result when no "IsExcel" parameter is present.
     */
    @GetMapping("getAzureSummaryGrid")
    @ResponseBody
    public Map<String, Object> getAzureSummaryGrid(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        Map<String, Object> gridMap = new LinkedHashMap<>();

        try {
            String tenantName = (String) session.getAttribute("TELANTNAME");
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            Map<String, String> params = getParamsMap(request);
            params.put("tenantName", tenantName);
            String                 loggedInUserID         = (String) session.getAttribute("LOGGEDUSERID");
            String siteID = (params.get("siteID") == null) ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            // Strip quote characters from the site ID
            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            params.put("userID", loggedInUserID);
            // The timezone entry holds the session's "MYSQL_USER_TIMEZONE" value, or null if that
            // attribute is not set.
            params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));

            // The service result is returned as is, so an empty map from the service reaches the
            // client as an empty JSON object.
            gridMap = cloudDiscoveryService.getAzureSummaryGrid(params, 1);
            if (params.get("IsExcel") == null) {
                return gridMap;
            }

            ExportExcel excel = new ExportExcel();

            gridMap  = cloudDiscoveryService.getCloudGridDataResourceGroup(params, 2);
            JsonConfig jsonConfig  = new JsonConfig();
            JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
            jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
            try (ServletOutputStream out = response.getOutputStream()) {
                out.flush();
            }

            return null;
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.controller.CloudDiscoveryController  (getAzureSummaryGrid method)" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * JSON grid for container groups. It uses the same parameter preparation as
     * getAzureSummaryGrid and returns getAzureContainerGroupGrid's mode 1 result when "IsExcel" is
     * absent.
     */
    @GetMapping("getAzureContainerGroupGrid")
    @ResponseBody
    public Map<String, Object> getAzureContainerGroupGrid(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        Map<String, Object> gridMap = new LinkedHashMap<>();

        try {
            String tenantName = (String) session.getAttribute("TELANTNAME");
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            Map<String, String> params = getParamsMap(request);
            params.put("tenantName", tenantName);
            String                 loggedInUserID         = (String) session.getAttribute("LOGGEDUSERID");
            String siteID = (params.get("siteID") == null) ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            // Strip quote characters from the site ID
            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            params.put("userID", loggedInUserID);
            params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));

            // Mode 1 selects the on-screen form of the data, as in the other grid handlers.
            gridMap = cloudDiscoveryService.getAzureContainerGroupGrid(params, 1);
            if (params.get("IsExcel") == null) {
                return gridMap;
            }

            ExportExcel excel = new ExportExcel();

            gridMap  = cloudDiscoveryService.getCloudGridDataResourceGroup(params, 2);
            JsonConfig jsonConfig  = new JsonConfig();
            JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
            jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
            try (ServletOutputStream out = response.getOutputStream()) {
                out.flush();
            }

            return null;
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.controller.CloudDiscoveryController  (getAzureContainerGroupGrid method)" + e.getMessage(), e);
            return null;
        }
    }


    /**
     * JSON grid for the tabs of a Kubernetes cluster. It prepares params as the other grid
     * handlers do, then picks the service query from the required "tabType" parameter.
     */
    @GetMapping("getAzureKubernetessCluster")
    @ResponseBody
    public Map<String, Object> getAzureKubernetesCluster(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        Map<String, Object> gridMap = new LinkedHashMap<>();

        try {
            String tenantName = (String) session.getAttribute("TELANTNAME");
            I18n i18n = Sapphire.LANGUAGE_MAP.get(request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
            Map<String, String> params = getParamsMap(request);
            params.put("tenantName", tenantName);
            String                 loggedInUserID         = (String) session.getAttribute("LOGGEDUSERID");
            String siteID = (params.get("siteID") == null) ? sapphire.getDefaultSelectedSite(loggedInUserID, tenantName) : params.get("siteID");

            // Strip quote characters from the site ID
            siteID = (!siteID.contains("'") && !siteID.contains("\"")) ? siteID : siteID.replace("'", "").replace("\"", "");
            siteID = siteID.equalsIgnoreCase("all") ? sapphire.getAllSitesList(loggedInUserID, false, tenantName) : siteID;
            params.put("siteID", siteID);
            params.put("userID", loggedInUserID);
            params.put("timezone", (String) session.getAttribute("MYSQL_USER_TIMEZONE"));

            // Matching ignores case, and the accepted values are "services", "storage",
            // "nodePools", "nods" and "pods". An unmatched tabType leaves gridMap as the empty map
            // created at the top, so the client receives {}; a missing tabType throws and the
            // handler returns null.
            if (params.get("tabType").equalsIgnoreCase("services")) {
                gridMap = cloudDiscoveryService.getCloudGridServices(params, 1);
            } else if (params.get("tabType").equalsIgnoreCase("storage")) {
                gridMap = cloudDiscoveryService.getCloudGridStorage(params, 1);
            } else if (params.get("tabType").equalsIgnoreCase("nodePools")) {
                gridMap = cloudDiscoveryService.getCloudGridNodePools(params, 1);
            } else if (params.get("tabType").equalsIgnoreCase("nods")) {
                gridMap = cloudDiscoveryService.getCloudGridNodes(params, 1);
            } else if (params.get("tabType").equalsIgnoreCase("pods")) {
                gridMap = cloudDiscoveryService.getCloudGridPods(params, 1);
            }
            // Without "IsExcel", whichever tab map was chosen above is returned directly as the
            // JSON body.
            if (params.get("IsExcel") == null) {
                return gridMap;
            }

            ExportExcel excel = new ExportExcel();

            gridMap  = cloudDiscoveryService.getCloudGridDataResourceGroup(params, 2);
            JsonConfig jsonConfig  = new JsonConfig();
            JsonValueProcessor jsonprocessor = new JsonDateFotmatConverter();
            jsonConfig.registerJsonValueProcessor(Date.class, jsonprocessor);
            try (ServletOutputStream out = response.getOutputStream()) {
                out.flush();
            }

            return null;
        } catch (Exception e) {
            logger.error("Exception occurred at  com.pririnia.itam.controller.CloudDiscoveryController  (getAzureKubernetesCluster method)" + e.getMessage(), e);
            return null;
        }
    }



}
