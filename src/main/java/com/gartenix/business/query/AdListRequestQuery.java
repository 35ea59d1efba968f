package com.gartenix.business.query;

/**
 * Query of AdList and TaskList. Its only own member, schoolId, is already in ListRequestQuery2,
 * so this adds nothing to it.
 */
public class AdListRequestQuery extends ListRequestQuery2 {
}
