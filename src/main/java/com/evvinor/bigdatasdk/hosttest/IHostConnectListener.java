package com.evvinor.bigdatasdk.hosttest;

/** The outcome of HostTestConnect's check of a host, on the checking thread. */
public interface IHostConnectListener {
	void onConnectServerSuccess(String host);

	void onConnectServerFailed(String host, String errorMsg);
}
