package com.evvinor.bigdatasdk.httpdns;

/** A host's last HTTP-DNS result: its address, when it was got (uptime ms) and whether it is one. */
public class DnsEntry {
	private String domain;
	private String ip;
	private long updateTime;
	private boolean success;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
