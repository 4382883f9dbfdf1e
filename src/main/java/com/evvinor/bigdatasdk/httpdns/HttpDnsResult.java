package com.evvinor.bigdatasdk.httpdns;

import java.util.List;

/** The HTTP-DNS server's reply, {"code":0,"ipList":["..."]}; code 0 is success. JsonParser fills it. */
public class HttpDnsResult {
	private int code;
	private List<String> ipList;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<String> getIpList() {
		return ipList;
	}

	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}
}
