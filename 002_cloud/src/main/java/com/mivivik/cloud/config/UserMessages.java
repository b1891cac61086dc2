/*
 * Holds fixed user-facing message texts; the last one ends in ": " so that a profile ID can be
 * appended.
 */
package com.mivivik.cloud.config;

public class UserMessages {
	
	public static final String NULL_ACCESS_TOKEN = "Received a null Access token";
	public static final String NULL_SUBSCRIPTION_ID = "Subscription ID is null";
	public static final String AZURE_CRED_NOT_FOUND = "Azure credentials are not found for the profileId: ";

}
