/*
 * Marker list response query that adds nothing beyond the inherited status and total fields.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.ListResponseQuery;

public class SchoolListResponseQuery extends ListResponseQuery {
}
