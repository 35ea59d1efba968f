/*
 * Marker response query with only the inherited status, desc, timestamp and id.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ResponseQuery;

public class SpecialtyResponseQuery extends ResponseQuery {
}
