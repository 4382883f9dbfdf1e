/*
 * Resolves host names to IP addresses by an HTTP query to one of three fixed servers, and rewrites
 * urls to use the returned address. replaceHost is the entry point and acts only after
 * setUnknowHostHappend(true). It then asks getIpFromHttpDns, which consults dnsEntryMap (aged by
 * SystemClock uptime) and, on a miss or a stale entry, calls getIpByHostSync. That method checks
 * the optional DegradationFilter and the hostManager cache of HostObject entries (aged by
 * wall-clock seconds), and otherwise runs a QueryHostTask, which fills hostManager on success. A
 * fixed pool of five threads runs background refreshes and the blocking lookups of getIpByHost.
 */
package com.evvinor.bigdatasdk.httpdns;

import android.os.SystemClock;

import com.evvinor.bigdatasdk.util.LogUtil;
import com.evvinor.bigdatasdk.util.NetUtils;
import com.evvinor.tools.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpDNS {

	/**
	 * Matches a dotted quad with one to three digits per part. It is used both to skip hosts that
	 * are already addresses and to decide whether a saved result counts as a success.
	 */
	private static final String REGEX_IP = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
	private static final String HTTP_HEADER = "http://";
	private static final String DNS_ACTION = "/httpdns/publicInterface/getIp?";

	private static final String ISP_TELE = "dianxing";
	private static final String ISP_MOBILE = "yidong";
	private static final String ISP_UNICOM = "liantong";

	private static final String TELECOM_IP = "203.0.113.1";
	private static final String MOBILE_IP = "203.0.113.2";
	private static final String UNICOM_IP = "203.0.113.3";
	private static final int CODE_SUCCESS = 200;
	/**
	 * Every stored HostObject gets this lifetime in seconds, so a cached address expires 30 s
	 * after its query.
	 */
	private static final int EMPTY_RESULT_HOST_TTL = 30;
	private static final int RESOLVE_TIMEOUT_IN_SEC = 10;
	private static final int MAX_THREAD_NUM = 5;

	private static HttpDNS instance;

	/**
	 * When true, an expired HostObject is still returned and refreshed in the background instead
	 * of the caller waiting on a new query.
	 */
	private boolean isExpiredIpAvailable = false;
	/**
	 * Gates replaceHost: while false, urls pass through untouched and no resolution happens.
	 */
	private boolean isUnknowHostHappend = false;

	/**
	 * Written from pool threads and read by callers, hence a concurrent map. It is capped at
	 * MAX_HOLD_HOST_NUM entries by QueryHostTask.
	 */
	private ConcurrentMap<String, HostObject> hostManager = new ConcurrentHashMap<String, HostObject>();
	private ExecutorService pool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
	private DegradationFilter degradationFilter = null;
	
	private static final int THOUSAND = 1000;
	
	/**
	 * In milliseconds this is 172,800,000, which still fits in an int before widening to long.
	 */
	public static long TWO_DAY = 1000 * 60 * 60 * 24 * 2;

	/**
	 * In milliseconds this is 1,800,000.
	 */
	public static long MINUTE_30 = THOUSAND * 60 * 30;

	/**
	 * Holds the last replaceHost resolution for each host, keyed by host name. Failures are stored
	 * too, so a failed host is not retried for MINUTE_30.
	 */
	private Map<String, DnsEntry> dnsEntryMap = new HashMap<String, DnsEntry>();

	private static final int MAX_HOLD_HOST_NUM = 100;

	private HttpDNS() {

	}

	/**
	 * 
	 * @param isUnknowHostHappend
	 *            the isUnknowHostHappend to set
	 */
	public void setUnknowHostHappend(boolean isUnknowHostHappend) {
		this.isUnknowHostHappend = isUnknowHostHappend;
	}

	/**
	 * @return the isUnknowHostHappend
	 */
	public boolean isUnknowHostHappend() {
		return isUnknowHostHappend;
	}

	/**
	 * Lazily creates the single instance. The second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static HttpDNS getInstance() {
		if (instance == null) {
			synchronized (HttpDNS.class) {
				if (instance == null) {
					instance = new HttpDNS();
				}
			}

		}
		return instance;
	}

	public void setExpiredIpAvailable(boolean isExpiredIpAvailable) {
		this.isExpiredIpAvailable = isExpiredIpAvailable;
	}

	public boolean isExpiredIpAvailable() {
		return isExpiredIpAvailable;
	}

	/**
	 * There are three cases. With no entry, or with an expired one while expired addresses are not
	 * allowed, it queries on the pool and blocks for the result. With an expired entry that is
	 * allowed, it returns that address at once while a refresh runs in the background. With a live
	 * entry, it returns the address directly. A degraded host returns null before the cache is
	 * read.
	 */
	private String getIpByHost(String hostName) {
		String ip = null;
		if (degradationFilter != null && degradationFilter.shouldDegradeHttpDNS(hostName)) return null;

		HostObject hostObject = hostManager.get(hostName);
		if (hostObject == null || (hostObject.isExpired() && !isExpiredIpAvailable())) {
			LogUtil.log("[getIpByHost] - fetch result from network, host: " + hostName);

			/*query from the dns server and wait for the result*/
			Future<String> future = pool.submit(new QueryHostTask(hostName));
			try {
				// future.get has no timeout of its own, so the caller waits as long as the query
				// task runs.
				ip = future.get();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (hostObject.isExpired()) {
			/*fetch expired data from cache, update in the background*/
			LogUtil.log("[getIpByHost] - fetch result from cache, host: " + hostName);
			ip = hostObject.getIp();

			pool.submit(new QueryHostTask(hostName));

		} else {
			/*fetch data from cache*/
			LogUtil.log("[getIpByHost] - fetch result from cache, host: " + hostName);
			ip = hostObject.getIp();
		}

		return ip;
	}

	/**
	 * Makes the same decision as getIpByHost, except that a needed network query runs on the
	 * calling thread, so the caller blocks for the whole HTTP query.
	 */
	private String getIpByHostSync(String hostName) {
		String ip = null;

		LogUtil.log("HttpDNS.getIpByHostSync hostName : " + hostName);
		// A degraded host yields null, which getIpFromHttpDns then saves as a failed entry.
		if (degradationFilter != null && degradationFilter.shouldDegradeHttpDNS(hostName)) return null;

		HostObject hostObject = hostManager.get(hostName);
		if (hostObject == null || (hostObject.isExpired() && !isExpiredIpAvailable())) {
			LogUtil.log("[getIpByHostSync] - fetch result from network, host: " + hostName);

			/*query on the calling thread*/
			try {
				ip = new QueryHostTask(hostName).call();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (hostObject.isExpired()) {
			/*fetch expired data from cache, update in the background*/
			LogUtil.log("[getIpByHostSync] - fetch result from cache, host: " + hostName);
			ip = hostObject.getIp();

			pool.submit(new QueryHostTask(hostName));

		} else {
			/*fetch data from cache*/
			LogUtil.log("[getIpByHostSync] - fetch result from cache, host: " + hostName);
			ip = hostObject.getIp();
		}

		return ip;
	}

	public void setDegradationFilter(DegradationFilter degradationFilter) {
		this.degradationFilter = degradationFilter;
	}

	/**
	 * Once an unknown-host failure is flagged, puts the host's address from httpDns in place of
	 * the host; else, or when it has none, returns the url unchanged.
	 */
	public String replaceHost(String httpsUrl) {
		if (isUnknowHostHappend()) {
			try {
				URL url = new URL(httpsUrl);
				String ip = getIpFromHttpDns(url);
				if (ip != null) {
					return new URL(url.getProtocol(), ip, url.getPort(), url.getFile()).toString();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return httpsUrl;
		}
		LogUtil.log("no host resolve exception ,no need to replace host");
		return httpsUrl;
	}

	/**
	 * Resolves the url's host through httpDns, reusing a cached result while it is still valid.
	 */
	private String getIpFromHttpDns(URL url) {
		LogUtil.log("HttpDNS.getIpFromHttpDns ");
		// A host that is already a literal address returns null, so replaceHost leaves the url as
		// it is.
		if (url.getHost() != null && url.getHost().matches(REGEX_IP)) {
			LogUtil.log("HttpDNS.getIpFromHttpDns already is ip! " + url);
			return null;
		}
		DnsEntry dnsEntry = dnsEntryMap.get(url.getHost());
		if (dnsEntry != null) {
			// uptimeMillis stops during deep sleep, so the two-day and 30-minute windows measure
			// awake time, not calendar time.
			long updateTime = SystemClock.uptimeMillis();
			long updatePeriod = updateTime - dnsEntry.getUpdateTime();
			// A successful entry is reused for up to TWO_DAY. A failed one makes callers get null
			// for MINUTE_30 before a retry; for example, a failure saved at uptime 0 returns null
			// until 1,800,000 ms have passed.
			if (dnsEntry.isSuccess()) {
				if (updatePeriod >= TWO_DAY) {
					LogUtil.log("HttpDNS.getIpFromHttpDns time out, get ip again!");
					String ip = getIpByHostSync(url.getHost());
					saveDomain(url, ip);
					return ip;
				} else {
					LogUtil.log("HttpDNS.getIpFromHttpDns use ready ip");
					return dnsEntry.getIp();
				}
			} else {
				if (updatePeriod >= MINUTE_30) {
					LogUtil.log("HttpDNS.getIpFromHttpDns retry failed");
					String ip = getIpByHostSync(url.getHost());
					saveDomain(url, ip);
					return ip;
				} else {
					return null;
				}
			}
		} else {
			LogUtil.log("HttpDNS.getIpFromHttpDns first");
			String ip = getIpByHostSync(url.getHost());
			saveDomain(url, ip);
			return ip;
		}
	}

	/**
	 * A null result, or one that is not a dotted quad, is stored as a failure. The new entry
	 * replaces any earlier one for the host.
	 */
	private void saveDomain(URL url, String ip) {
		LogUtil.log("HttpDNS.saveDomain url : " + url + ",ip : " + ip);
		boolean isSuccess = false;
		if (ip != null) {
			if (ip.matches(REGEX_IP)) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		}
		DnsEntry dnsEntry = new DnsEntry();
		dnsEntry.setDomain(url.getHost());
		dnsEntry.setIp(ip);
		dnsEntry.setUpdateTime(SystemClock.uptimeMillis());
		dnsEntry.setSuccess(isSuccess);
		dnsEntryMap.put(url.getHost(), dnsEntry);

	}

	/**
	 * One resolved address in hostManager, stamped with its query time so that isExpired can age
	 * it.
	 */
	class HostObject {
		private String hostName;
		private String ip;

		private long ttl;
		private long queryTime;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("HostObject [hostName=").append(hostName).append(", ip=").append(ip).append(", ttl=").append(ttl).append(", queryTime=").append(queryTime).append("]");
			return sb.toString();
		}

		/**
		 * Example: an entry queried at 1,000 s with ttl 30 expires once the current time passes
		 * 1,030 s.
		 */
		public boolean isExpired() {
			/*queryTime and ttl are in seconds*/
			return getQueryTime() + getTtl() < System.currentTimeMillis() / 1000;
		}



		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getHostName() {
			return this.hostName;
		}

		public long getTtl() {
			return ttl;
		}

		public void setTtl(long ttl) {
			this.ttl = ttl;
		}

		public long getQueryTime() {
			return queryTime;
		}

		public void setQueryTime(long queryTime) {
			this.queryTime = queryTime;
		}
	}

	/**
	 * Performs one HTTP lookup for hostName. call returns the first address from the server's
	 * list, or null. It also stores the address in hostManager, which is why a background submit
	 * that ignores the result still refreshes the cache.
	 */
	class QueryHostTask implements Callable<String> {

		private String hostName;

		QueryHostTask(String hostName) {
			this.hostName = hostName;
		}

		@Override
		public String call() {
			String result = null;

			String buildUrl = getDnsUrl();
			// No server answered a ping, so no request is made and null is returned.
			if (null == buildUrl) return null;

			LogUtil.log("[QueryHostTask.call] - buildUrl: " + buildUrl);
			HttpURLConnection conn = null;
			try {
				URL url = new URL(buildUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(RESOLVE_TIMEOUT_IN_SEC * 1000);
				conn.setReadTimeout(RESOLVE_TIMEOUT_IN_SEC * 1000);

				int respCode = conn.getResponseCode();
				// Any status other than 200 leaves the result null, and the body is read only for
				// 200.
				if (respCode != CODE_SUCCESS) {
					LogUtil.logError("[QueryHostTask.call] - response code: " + conn.getResponseCode());
				} else {
					InputStream is = conn.getInputStream();
					String content = NetUtils.inputStream2String(is);
					HttpDnsResult httpDnsResult = JsonParser.parse(content, HttpDnsResult.class);

					// Success needs a parsed body with code 0 and a non-empty ipList, and only the
					// first address is kept.
					if (httpDnsResult != null && httpDnsResult.getCode() == 0 && httpDnsResult.getIpList() != null && httpDnsResult.getIpList().size() > 0) {
						String ip = httpDnsResult.getIpList().get(0);

						HostObject ho = new HostObject();
						LogUtil.log("[QueryHostTask.call] - resolve host:" + hostName + " ip:" + ip);
						ho.setHostName(hostName);
						ho.setTtl(EMPTY_RESULT_HOST_TTL);
						ho.setIp(ip);
						ho.setQueryTime(System.currentTimeMillis() / 1000);

						// Once 100 hosts are stored, nothing more is put, including refreshed
						// entries for hosts already present, so those keep their old expired
						// values.
						if (hostManager.size() < MAX_HOLD_HOST_NUM) {
							hostManager.put(hostName, ho);
						}
						result = ip;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Tries the three servers in a fixed order and uses the first one for which NetUtils.ping
		 * returns true, pairing it with its isp value.
		 */
		private String getDnsUrl() {
			if (NetUtils.ping(dnsServer(TELECOM_IP))) {
				// 电信服务器可连通
				LogUtil.log(" TELECOM_IP is ok !!!!");
				return getDnsUrl(ISP_TELE, dnsServer(TELECOM_IP));
			} else if (NetUtils.ping(dnsServer(MOBILE_IP))) {
				// 移动服务器可连通
				LogUtil.log(" MOBILE_IP is ok !!!!");
				return getDnsUrl(ISP_MOBILE, dnsServer(MOBILE_IP));
			} else if (NetUtils.ping(dnsServer(UNICOM_IP))) {
				// 联通服务器可连通
				LogUtil.log(" UNICOM_IP is ok !!!!");
				return getDnsUrl(ISP_UNICOM, dnsServer(UNICOM_IP));
			} else {
				return null;
			}
		}

		/** The server's address: ip, or the stand-in's host:port when the montage.server property names one. */
		private String dnsServer(String ip) {
			String server = System.getProperty("montage.server");
			return server == null ? ip : URI.create(server).getAuthority();
		}

		private String getDnsUrl(String ispType, String ipAddress) {
			StringBuilder builder = new StringBuilder();
			builder.append(HTTP_HEADER);
			builder.append(ipAddress);
			builder.append(DNS_ACTION);
			builder.append("dn");
			builder.append("=");
			builder.append(hostName);

			builder.append("&");
			builder.append("isp");
			builder.append("=");
			builder.append(ispType);
			return builder.toString();
		}
	}

}
