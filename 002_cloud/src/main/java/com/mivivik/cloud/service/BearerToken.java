/*
 * Lombok @Data generates accessors for the access token and its expiry fields.
 */
package com.mivivik.cloud.service;

import lombok.Data;

@Data
public class BearerToken {

    Integer expires_in;
    Integer expires_on;
    String access_token;

}
