/*
 * List request that holds its own cache mode behind an overridden getter and setter.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

import unnamed.CacheMode;

public class RegionListRequest extends ListRequest {
	
	/**
	 * Each new instance starts at PRIORITY_OCCASIONALLY; the field carries notCombination and no
	 * name.
	 */
	@JSONField(notCombination = true)
	protected CacheMode cacheMode = CacheMode.PRIORITY_OCCASIONALLY;
	
	@Override
	public CacheMode getCacheMode() {
		return cacheMode;
	}
	
	@Override
	public void setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
	}
}
