package com.mivivik.cloud.resource;

/**
 * Metadata of a Kubernetes service: name, namespace and creation time, as for a pod.
 */
public class AzK8sServicesMetadata extends AzK8sPodMetadata {
}
