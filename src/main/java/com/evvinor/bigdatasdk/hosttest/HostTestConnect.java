/*
 * Checks whether an app-upgrade host is reachable by requesting its testConnection path on a new
 * background thread and reporting the outcome to a listener. The url goes through
 * HttpDNS.replaceHost first, so the host may be swapped for a resolved address. A non-empty body
 * counts as success, while an empty body or any thrown error counts as failure.
 */
package com.evvinor.bigdatasdk.hosttest;

import android.text.TextUtils;

import com.evvinor.bigdatasdk.httpdns.HttpDNS;
import com.evvinor.bigdatasdk.util.LogUtil;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class HostTestConnect {
	/**
	 * 测试host 连通行
	 */
	public static void testAppUpgradeHost(final IHostConnectListener hostConnectListener, final String host) {
		// A fresh thread is started for each call, so the listener callbacks run on that thread
		// rather than on the caller's.
		Thread connectThread = new Thread() {
			@Override
			public void run() {
				testAppUpgradeHostReal(hostConnectListener, host);
			}
		};
		connectThread.start();
	}

	private static void testAppUpgradeHostReal(IHostConnectListener hostConnectListener, String host) {
		String url = host + "/appupgrade/publicInterface/testConnection";
		try {
			url = HttpDNS.getInstance().replaceHost(url);
			RequestParams params = new RequestParams(url);
			String result = x.http().getSync(params, String.class);
			LogUtil.debug("testAppUpgradeHost [" + host + "] onSuccess : " + result);
			if (!TextUtils.isEmpty(result)) {
				if (hostConnectListener != null) {
					hostConnectListener.onConnectServerSuccess(host);
				}
			} else {
				if (hostConnectListener != null) {
					hostConnectListener.onConnectServerFailed(host, "server return null!");
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.debug("testAppUpgradeHost [" + host + "] onError : " + e.getMessage());
			if (hostConnectListener != null) {
				hostConnectListener.onConnectServerFailed(host, e.getMessage());
			}

		}
	}

}
