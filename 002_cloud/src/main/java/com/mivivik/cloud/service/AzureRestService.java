/*
 * Wraps a Spring WebClient that issues GET calls to the Azure management endpoint on behalf of one
 * profile and customer. The constructor picks the base URL and builds the client with logging and
 * error filters and a larger body buffer. getList and getObject each request a bearer token from
 * AuthService as they send a request, and they map JSON with a Jackson mapper that ignores unknown
 * fields. buildUriString produces the relative paths both methods expect.
 */
package com.mivivik.cloud.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivivik.cloud.config.ProgEnv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriComponentsBuilder;

public class AzureRestService {

    private static final Logger log = LoggerFactory.getLogger(AzureRestService.class);

    private int profileId;
    private int customerId;
    private String customerName;
    private WebClient webclient;
    private ObjectMapper objmap;
    private String azureUrl;

    public AzureRestService(int profileId, int customerId, String customerName) {

        this.profileId = profileId;
        this.customerId = customerId;
        this.customerName = customerName;

        objmap = new ObjectMapper();
        objmap.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Only the exact value "1" in the system property named by ProgEnv.AZURE_SIMULATION_PROP
        // selects plain HTTP on port 8080. An absent property defaults to "0" and, like any other
        // value, selects HTTPS.
        azureUrl = System.getProperty(ProgEnv.AZURE_SIMULATION_PROP, "0").compareTo("1") == 0 ? "http://management.azure.com:8080" :
                                                                                           "https://management.azure.com";
        webclient = WebClient.builder().baseUrl(azureUrl).
                filter(WebClientExchangeFilter.requestMsgLogger()).
                filter(WebClientExchangeFilter.responseMsgLogger()).
                filter(WebClientExchangeFilter.errorHandler()).
                exchangeStrategies(ExchangeStrategies.builder().
                codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(50 * 1024 * 1024)).build()).
                build();
    }

    public <T> List<T> getList(String uri, Class<T> classT) {

        final String VALUE = "value";
        List<String> value = new ArrayList<>();
        ObjectNode node;

        String uristr = uri;
        // Each page's "value" array is kept as raw JSON text, and the loop repeats while a page
        // carries "nextLink". For example, pages of 3 and 2 items give two strings, which parse
        // into 5 elements in page order.
        while (uristr != null) {
            node = webclient.get().uri(uristr).
                    headers(h -> h.setBearerAuth(AuthService.getAzureAccessToken(profileId, customerId, customerName))).
                    accept(MediaType.APPLICATION_JSON).
                    retrieve().bodyToMono(ObjectNode.class).block();
            if (node.has(VALUE)) {
                log.debug("value = {}", node.get(VALUE).toString());
                value.add(node.get(VALUE).toString());
            }
            // nextLink is an absolute URL. Stripping the base URL leaves a relative path that the
            // client resolves against baseUrl again.
            uristr = node.has("nextLink") ? node.get("nextLink").asText().replaceFirst(azureUrl, "") : null;
        }

        List<T> listT = new ArrayList<>();

        try {
            // Parsing waits until all pages have been fetched, so a parse failure on any page
            // discards everything and is rethrown with code -1.
            JavaType type = objmap.getTypeFactory().constructCollectionType(List.class,classT);
            for (String v : value) {
                listT.addAll(objmap.readValue(v, type));
            }
        } catch (JsonProcessingException e) {
            throw new CloudServiceException(e.getMessage(), -1);
        }

        return listT;
    }

    public <T> T getObject(String uri, Class<T> classT) {

        String json = webclient.get().uri(uri).
                headers(h -> h.setBearerAuth(AuthService.getAzureAccessToken(profileId, customerId, customerName))).
                accept(MediaType.APPLICATION_JSON).
                retrieve().bodyToMono(String.class).block();

        // A null body and a conversion failure raise different messages; both name the target
        // class.
        if (json != null) {
            try {
                return objmap.readValue(json, classT);
            } catch (IOException ioe) {
                throw new CloudServiceException("WebClient: Failed to convert JSON string to " + classT.getName(), -1);
            }
        } else {
            throw new CloudServiceException("WebClient: Failed to retrieve data for " + classT.getName(), -1);
        }
    }

    public String buildUriString(String template, MultiValueMap<String, String> queryParams, String... variables) {

        // For example, the disk resource-group template with ("sub1", "rg1") becomes
        // "/subscriptions/sub1/resourceGroups/rg1/providers/Microsoft.Compute/disks", followed by
        // the api-version query.
        return UriComponentsBuilder.newInstance()
                .path(template)
                .queryParams(queryParams)
                .buildAndExpand(variables)
                .toUriString();
    }
}
