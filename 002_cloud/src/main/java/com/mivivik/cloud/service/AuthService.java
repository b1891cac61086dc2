/*
 * Gets Azure bearer tokens with the client-credentials grant and caches them per cloud profile.
 * getAzureAccessToken returns a cached token while it still has more than ABOUT_TO_EXPIRE_IN_SECS
 * left. Otherwise it loads the profile's credentials through AuthUtil, posts them as form data to
 * the tenant's token endpoint, caches the response and returns its access token. The cache is a
 * static map shared by all callers and guarded by the class lock of the synchronized method.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.config.ProgEnv;
import com.mivivik.cloud.config.StaticAppContextAccessor;
import com.mivivik.cloud.config.UserMessages;
import com.mivivik.cloud.util.AuthUtil;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

public class AuthService {
    
    // We will consider that the access token is about expire when 
    // it is within 10 minutes from the expiry duration
    private static final Integer ABOUT_TO_EXPIRE_IN_SECS = 10*60;
    
    /**
     * Keyed by profile id alone; customerId and customerName play no part in the lookup. A
     * refreshed token overwrites the old entry, and entries are never removed.
     */
    private static Map<Integer,BearerToken> accessTokens = new HashMap<>();

    /**
     * Fetch Azure access token using client app credentials from the remote provider
     * 
     * @param profileId - Cloud Profile Id
     * @param customerId - Customer's Id
     * @param customerName - Customer's name
     * @return Azure access token
     * 
     * @throws CloudServiceException on API errors or credential retrieval error
     */
    public static synchronized String getAzureAccessToken(int profileId, int customerId, String customerName) {
        AuthUtil authUtil = StaticAppContextAccessor.getBean(AuthUtil.class);
        BearerToken bt = accessTokens.get(profileId);
        
        if (bt != null) {
            // Reuse only while more than ten minutes remain: with expires_on at 5000 the cached
            // token is returned while now is below 4400, and from 4400 on a new one is fetched.
            if ((bt.expires_on - ABOUT_TO_EXPIRE_IN_SECS) > (int)Instant.now().getEpochSecond()) {
                return bt.getAccess_token();
            }
        }
        
        HashMap<AuthUtil.AuthKeys,String> map = new HashMap<>();
        // Fills map with the client id, secret and tenant id for the profile; false means no
        // credential was found, which ends the call before any request.
        boolean ok = authUtil.getAzureCredential(profileId, customerId, customerName, map);
        if (!ok) throw new CloudServiceException(UserMessages.AZURE_CRED_NOT_FOUND + profileId, -1);
        
        MultiValueMap<String,String> bodyValues = new LinkedMultiValueMap<String,String>();
        bodyValues.add("grant_type", "client_credentials");
        bodyValues.add("client_id", map.get(AuthUtil.AuthKeys.CLIENT_ID));
        bodyValues.add("client_secret", map.get(AuthUtil.AuthKeys.CLIENT_SECRET));
        bodyValues.add("resource", "https://management.azure.com/");
        // When the simulation system property is "1", the request goes over plain HTTP on port
        // 8080 of the same host; when the property has any other value or is absent, it goes over
        // HTTPS.
        String url = (System.getProperty(ProgEnv.AZURE_SIMULATION_PROP,"0").compareTo("1") == 0) 
                ? "http://login.microsoftonline.com:8080" 
                : "https://login.microsoftonline.com";
        
        // block() waits for the response while the class lock is held, so callers for every
        // profile wait behind this request.
        bt = WebClient.builder()
                  .baseUrl(url)
                  .filter(WebClientExchangeFilter.requestMsgLogger())
                  .filter(WebClientExchangeFilter.responseMsgLogger())
                  .filter(WebClientExchangeFilter.errorHandler())
                  .build()
                  .post()
                  .uri("{tenantId}/oauth2/token", map.get(AuthUtil.AuthKeys.TENANT_ID))
                  .header(HttpHeaders.CONTENT_TYPE, "application/json")
                  .body(BodyInserters.fromFormData(bodyValues))
                  .retrieve()
                  .bodyToMono(BearerToken.class)
                  .block();
        
        // An empty response body comes back as null, which is reported as an error rather than
        // cached.
        if (bt != null) {
            accessTokens.put(profileId, bt);
            return bt.getAccess_token();
        }
        throw new CloudServiceException(UserMessages.NULL_ACCESS_TOKEN, -1);
    }
    

}
