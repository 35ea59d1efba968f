/*
 * Request that carries a Submit2RequestQuery and its own cache mode, and overrides the accessors
 * for both.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

import unnamed.CacheMode;

public class SettingRequest extends Request {

    /**
     * Each new instance starts at PRIORITY_COMMON; setCacheMode changes only that instance, and
     * the field carries notCombination and no name.
     */
    @JSONField(notCombination = true)
    protected CacheMode cacheMode = CacheMode.PRIORITY_COMMON;

    /**
     * Tagged with JSON name q and created eagerly, so getQuery is non-null unless setQuery is
     * given null.
     */
    @JSONField(name = "q")
    private Submit2RequestQuery query = new Submit2RequestQuery();

    @Override
    public CacheMode getCacheMode() {
        return cacheMode;
    }

    @Override
    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    @Override
    public Submit2RequestQuery getQuery() {
        return query;
    }

    public void setQuery(Submit2RequestQuery query) {
        this.query = query;
    }
}
