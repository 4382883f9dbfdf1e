package com.evvinor.bigdatasdk.dynamicload.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A downloaded dex jar of the SDK: its implementation version and the base (compatibility)
 * version it was built against. DexdbManager keeps them.
 */
@Table(name = "dexjarlib")
public class Dexjarlib {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "sdkimplversion")
	private int sdkimplversion;
	@Column(name = "sdkbaseversion")
	private int sdkbaseversion;

	public int getSdkimplversion() {
		return sdkimplversion;
	}

	public void setSdkimplversion(int sdkimplversion) {
		this.sdkimplversion = sdkimplversion;
	}

	public int getSdkbaseversion() {
		return sdkbaseversion;
	}

	public void setSdkbaseversion(int sdkbaseversion) {
		this.sdkbaseversion = sdkbaseversion;
	}
}
