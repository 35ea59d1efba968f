/*
 * Marker list response query that adds nothing to the status and total it inherits from
 * ListResponseQuery.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ListResponseQuery;

public class RecordListResponseQuery extends ListResponseQuery {
}
