/*
 * Supplies three filter functions for a WebClient. The two logging filters write the request
 * method and URL, or the raw response status, at debug level and pass the exchange on unchanged.
 * The error filter turns any 4xx or 5xx response into a failed Mono carrying
 * CloudServiceException, with the raw status in the message and as its code.
 */
package com.mivivik.cloud.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

import reactor.core.publisher.Mono;

/**
 * Filters shared by the WebClients that call Azure: request and response logging, and the
 * mapping of an error status to CloudServiceException.
 */
public class WebClientExchangeFilter {

    private static final Logger log = LoggerFactory.getLogger(WebClientExchangeFilter.class);

    public static ExchangeFilterFunction requestMsgLogger() {
        return ExchangeFilterFunction.ofRequestProcessor(request -> {
            log.debug("Request: {} {}", request.method(), request.url());
            return Mono.just(request);
        });
    }

    public static ExchangeFilterFunction responseMsgLogger() {
        return ExchangeFilterFunction.ofResponseProcessor(response -> {
            log.debug("Response status: {}", response.rawStatusCode());
            return Mono.just(response);
        });
    }

    public static ExchangeFilterFunction errorHandler() {
        return ExchangeFilterFunction.ofResponseProcessor(response -> {
            if (response.statusCode().isError()) {
                // Without defaultIfEmpty, an error response with no body would make bodyToMono
                // complete empty. flatMap would then never run, and no error would be raised.
                return response.bodyToMono(String.class).defaultIfEmpty("")
                        .flatMap(body -> Mono.error(new CloudServiceException(
                                "Azure returned " + response.rawStatusCode() + ": " + body, response.rawStatusCode())));
            }
            return Mono.just(response);
        });
    }
}
