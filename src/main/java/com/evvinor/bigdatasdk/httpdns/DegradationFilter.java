package com.evvinor.bigdatasdk.httpdns;

/** Names the hosts that HttpDNS leaves to the system's DNS. */
public interface DegradationFilter {
	boolean shouldDegradeHttpDNS(String hostName);
}
