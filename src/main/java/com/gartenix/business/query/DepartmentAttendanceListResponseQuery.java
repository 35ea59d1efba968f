package com.gartenix.business.query;

/**
 * Answer of DepartmentAttendanceList; it carries the same departments list as
 * DepartmentListResponseQuery.
 */
public class DepartmentAttendanceListResponseQuery extends DepartmentListResponseQuery {
}
