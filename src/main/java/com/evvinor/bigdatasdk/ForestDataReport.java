package com.evvinor.bigdatasdk;

import com.evvinor.bigdatasdk.httpdns.HttpDNS;
import com.evvinor.bigdatasdk.model.ActiveType;
import com.evvinor.bigdatasdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's data report: posts each event as JSON to the maker's report address, one at a time
 * on a background thread. The system property montage.server (a stand-in server's base URL, e.g.
 * http://127.0.0.1:8080) takes the place of the address's host.
 */
public class ForestDataReport {
	private static final String REPORT_URL = "https://report.example/bigdata/publicInterface/report";
	private static final int TIMEOUT_MS = 10 * 1000;
	private static ForestDataReport instance;

	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	private ForestDataReport() {
	}

	public static synchronized ForestDataReport getInstance() {
		if (instance == null) {
			instance = new ForestDataReport();
		}
		return instance;
	}

	/** Reports an activity event: {"activeType":..,"data":..,"time":..}; data is JSON text or null. */
	public void sendBootInfo(ActiveType activeType, String data) {
		JSONObject event = new JSONObject();
		try {
			event.put("activeType", activeType.name());
			event.put("data", data);
			event.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			LogUtil.logError("sendBootInfo " + e);
			return;
		}
		sender.execute(() -> post(event.toString()));
	}

	private static String reportUrl() {
		String server = System.getProperty("montage.server");
		return server == null ? REPORT_URL : server + URI.create(REPORT_URL).getPath();
	}

	private void post(String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpDNS.getInstance().replaceHost(reportUrl())).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			LogUtil.log("report " + body + " -> " + conn.getResponseCode());
		} catch (UnknownHostException e) {
			// From now on the maker's hosts are resolved through HttpDNS.
			LogUtil.logError("report " + e);
			HttpDNS.getInstance().setUnknowHostHappend(true);
		} catch (IOException e) {
			LogUtil.logError("report " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
